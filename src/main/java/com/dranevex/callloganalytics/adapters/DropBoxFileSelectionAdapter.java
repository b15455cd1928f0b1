/*
 * Shows a list of DropBox file entries by name and keeps one single-choice selection highlighted.
 * selectedPosition is the shared state: tapping a row sets it and redraws every row, and each bind
 * paints the row light gray when it matches and white otherwise. Because it starts at 0, the first
 * file is shown as selected before any tap.
 */
package com.dranevex.callloganalytics.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Public so the hosting screen can read which file was picked. It is an index into
     * dropBoxFileDataList and stays 0 until a row is tapped.
     */
    public int selectedPosition = 0;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        return new DropBoxFileSelectionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder holder, final int position) {

        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time becomes the selection. notifyDataSetChanged
                // rebinds all rows, and that is what clears the previous row's highlight, since
                // only the bind below sets colors.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both branches are needed because recycled holders keep their last background, so a row
        // that is not selected must be reset to white explicitly.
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
        private RelativeLayout mainLayout;
        private TextView txtFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        }
    }
}
