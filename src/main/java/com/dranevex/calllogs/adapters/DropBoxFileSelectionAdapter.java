/*
 * Shows a list of DropBoxFileData names and keeps one row marked as selected. Each bind sets the
 * file name, adds a click handler that stores the tapped row in selectedPosition, and paints that
 * row light gray and every other row white. A tap rebinds the whole list, which clears the
 * previous highlight.
 */
package com.dranevex.calllogs.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first row shows as selected before any tap. It is public, so other code
     * can read or set it, and a change shows on the next bind.
     */
    public int selectedPosition = 0;

    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured when this row was bound. notifyDataSetChanged
                // rebinds every visible row, so the old selection turns white and this one turns
                // gray.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both colors are set in every case because a recycled row keeps the background from its
        // last binding.
        if (selectedPosition == position) {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        } else {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return dropBoxFileDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtFileName;
        private RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

}
