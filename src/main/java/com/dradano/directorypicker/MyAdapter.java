/*
 * Shows a list of name/path entries as cards and turns a tap into navigation or a result.
 * onBindViewHolder writes each entry's name into its row, and every ViewHolder listens for clicks
 * on its card. A tap on a folder asks the host activity to load that folder. A tap on a file sends
 * its path back and closes the activity.
 */
package com.dradano.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Rows in display order; the adapter only reads this list, so changes the host makes to the
     * same list show up on the next refresh.
     */
    private ArrayList<directory> directoryList;
    /**
     * Must be a directoryPicker, because onClick casts it to reach LoadDirectory when a folder is
     * tapped.
     */
    private Activity activity;

    MyAdapter(Activity activity, ArrayList<directory> directoryList) {
        this.directoryList = directoryList;
        this.activity = activity;

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new VIEW.
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directory_children, parent, false);
        // SET THE VIEW AND PROVIDE THE RESPECTIVE HOLDER CLASS TO IT.
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.folder.setText(directoryList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    // INNER CLASS WITH THE PROVIDED VIEW HOLDER EXTENDS WITCH ALLOWS ROW ACCESSING ELEMENTS.
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView folder;
        private CardView card_view;

        ViewHolder(View v) {
            super(v);
            folder =  v.findViewById(R.id.folder);
            card_view = v.findViewById(R.id.card_view);
            card_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.card_view) {
                // The position is read afresh on each tap. A path that is now neither folder nor
                // file, such as one deleted after loading, does nothing.
                if(new File(directoryList.get(getAdapterPosition()).getPath()).isDirectory()) {
                   ((directoryPicker)activity).LoadDirectory(directoryList.get(getAdapterPosition()).getPath());
                }else  if(new File(directoryList.get(getAdapterPosition()).getPath()).isFile()){
                    Intent intent = new Intent();
                    // Uses the same extra key and result code as the picker's confirm button, so
                    // the caller reads a chosen file the same way as a chosen folder.
                    intent.putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS),directoryList.get(getAdapterPosition()).getPath());
                    activity.setResult(directoryPicker.SEND_REQUEST_CODE_TO_ACTIVITY,intent);
                    activity.finish();
                }
            }
        }
    }
}
