/*
 * A RecyclerView adapter that lists Dropbox file entries by name and keeps one highlighted row.
 * Tapping a row stores its position in selectedPosition and then rebinds every row. Each bind
 * paints a row light gray if its position matches selectedPosition and white otherwise, so at most
 * one row looks selected.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    private Activity activity;
    /**
     * Starts at 0, so the first row shows as selected before any tap. It is public, so code
     * outside the adapter can read or change the chosen index.
     */
    public int selectedPosition = 0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.drop_box_files_list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position captured when this row was bound. notifyDataSetChanged then
                // rebinds every row, which repaints the previously highlighted one white.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set a colour because holders are recycled and would otherwise keep a stale
        // highlight from an earlier row.
        if (selectedPosition == position) {
            viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        } else {
            viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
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
            txtFileName = itemView.findViewById(R.id.txtFileName);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
