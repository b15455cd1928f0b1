/*
 * Lists DropBox file entries by name in a RecyclerView and keeps one row highlighted. A tap stores
 * that row's position in selectedPosition and rebinds every row, and binding paints the stored row
 * light gray and all others white, so the public field names the row that looks selected.
 */
package com.dranevex.callmanage.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    private Activity activity;
    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    public int selectedPosition=0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public DropBoxFileSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, viewGroup, false);
        return new DropBoxFileSelectionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder viewHolder, int i) {
        viewHolder.txtFileName.setText(dropBoxFileDataList.get(i).getFileName());
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = i;
                // A full rebind is needed because the previously highlighted row must also be
                // redrawn white, not just the tapped one.
                notifyDataSetChanged();
            }
        });
        // Both branches set a color because holders are recycled, and a holder painted gray for an
        // earlier position must be reset.
        if (selectedPosition == i){
            viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        }else {
            viewHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return dropBoxFileDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtFileName;
        private RelativeLayout mainLayout;


        public ViewHolder(View view) {
            super(view);
            txtFileName = view.findViewById(R.id.txtFileName);
            mainLayout = view.findViewById(R.id.mainLayout);

        }
    }
}
