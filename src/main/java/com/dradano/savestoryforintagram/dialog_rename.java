/*
 * A dialog fragment that receives the file path through its arguments, shows the current name in
 * an edit box, and on Rename moves the file to the new name in the same folder. Failures only show
 * a toast; success shows one and then calls the hosting activity, which must implement
 * OnCompleteListener or the cast throws.
 */
package com.dradano.savestoryforintagram;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Renames one file inside its own folder, then tells the hosting activity through
 * OnCompleteListener so it can reload its list.
 */
public class dialog_rename extends DialogFragment {
    private static final String FILE_PATH = "filePath";

    public interface OnCompleteListener {
        void renameFromDialog();
    }

    /**
     * Keeping the path in the arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static dialog_rename newInstance(String filePath) {
        dialog_rename dialog = new dialog_rename();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString(FILE_PATH));
        final EditText input = new EditText(getActivity());
        input.setText(file.getName());
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rename")
                .setView(input)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // trim drops the spaces around the name, so "  a.jpg " becomes "a.jpg" and
                        // a blank entry becomes empty.
                        rename(file, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private void rename(File file, String name) {
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), "please insert name.", Toast.LENGTH_SHORT).show();
            return;
        }
        File renamed = new File(file.getParentFile(), name);
        // An existing target is refused so another file is not replaced; a false from renameTo
        // also ends here with the file unchanged.
        if (renamed.exists() || !file.renameTo(renamed)) {
            Toast.makeText(getActivity(), "Sorry we can't rename file. try again!", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getActivity(), "Renamed Successful.", Toast.LENGTH_SHORT).show();
        ((OnCompleteListener) getActivity()).renameFromDialog();
    }
}
