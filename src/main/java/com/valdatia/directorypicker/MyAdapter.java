package com.valdatia.directorypicker;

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

/**
 * Binds the list it is given, not a copy, so a later clear or refill of that list in
 * directoryPicker changes what this adapter shows.
 */
class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private ArrayList<directory> directoryList;
    private Activity activity;

    // Provide a suitable constructor (depends on the kind of dataset)
    MyAdapter(Activity activity, ArrayList<directory> dirList) {
        directoryList = dirList;
        this.activity = activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directory_children, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.folder.setText(directoryList.get(position).getName());

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView folder;
        private CardView card_view;

        ViewHolder(View v) {
            super(v);
            folder = (TextView) v.findViewById(R.id.folder);
            card_view = (CardView) v.findViewById(R.id.card_view);
            card_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A directory row reloads the picker inside it. A file row returns that file's path as
            // the result and closes. Any other path (neither file nor directory) does nothing.
            if (v.getId() == R.id.card_view) {
                if (new File(directoryList.get(getAdapterPosition()).getPath()).isDirectory()) {
                    ((directoryPicker) activity).LoadDirectory(directoryList.get(getAdapterPosition()).getPath());
                } else if (new File(directoryList.get(getAdapterPosition()).getPath()).isFile()) {
                    Intent intent = new Intent();
                    // The extra key is the config int as text, for example 1006 becomes "1006",
                    // which matches the key the confirm button uses.
                    intent.putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), directoryList.get(getAdapterPosition()).getPath());
                    // The result code is the request code the caller passed in, or RESULT_OK if none
                    // was given.
                    activity.setResult(directoryPicker.SEND_REQUEST_CODE_TO_ACTIVITY, intent);
                    activity.finish();
                }
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return directoryList.size();
    }
}
