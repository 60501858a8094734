/*
 * Lets the user browse device storage and returns a chosen directory or file path to the calling
 * activity. onCreate reads options from intent extras keyed by String.valueOf of the
 * directoryPickerConfig numbers, builds the list of storage roots for the spinner, wires the
 * buttons and loads the first root. LoadDirectory refills the shared directory_list and installs a
 * fresh MyAdapter over it; the adapter's taps call LoadDirectory again or finish with a file, and
 * the search box filters the same list. Every exit that returns a path calls setResult with
 * SEND_REQUEST_CODE_TO_ACTIVITY and the path under the GET_DIRECTORY_FROM_RESULTS key, then
 * finish.
 */
package com.valdatia.directorypicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class directoryPicker extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Static so MyAdapter can send it as the result code. A launch that omits
     * ACTIVITY_CODE_REQUEST sends Activity.RESULT_OK.
     */
    static int SEND_REQUEST_CODE_TO_ACTIVITY = 0;
    /**
     * Shows currentDirectory; LoadDirectory updates it on every load.
     */
    TextView location;
    /**
     * LoadDirectory makes this unclickable in files-only mode, where the list is already the whole
     * tree below the loaded directory.
     */
    ImageButton back;
    RecyclerView mRecyclerView;
    /**
     * Root chosen in the spinner; the back button never climbs to a parent whose path does not
     * start with it. While it is still empty, any parent passes that check.
     */
    String baseDirectory = "";
    String newFolder = "";
    /**
     * Directory currently listed, and the path the confirm button returns.
     */
    String currentDirectory = "";
    /**
     * Rebuilt in place by LoadDirectory and handed to each new MyAdapter; search filters copy from
     * it without changing it.
     */
    ArrayList<directory> directory_list = new ArrayList<>();
    ArrayList<String> allAvailableDirectory = new ArrayList<>();
    /**
     * When true, LoadDirectory lists files, searching subdirectories recursively, instead of
     * listing subdirectories.
     */
    boolean ALLOWED_FILES_ONLY = false;
    /**
     * Extensions without the leading dot; an empty array accepts every file.
     */
    String[] ALLOWED_FILES_ONLY_WITH_SPECIFIC = new String[]{};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directorypicker);
        back = findViewById(R.id.back);
        Button cancel = findViewById(R.id.cancel);
        Button confirm = findViewById(R.id.confirm);
        location = findViewById(R.id.location);
        // Only the first true flag in this chain counts: external, then SD card, then both; with
        // none set, only primary external storage is offered.
        if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), false)) {
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
        } else if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_SDCARD_STORAGE), false)) {
            // Unset variables arrive as empty strings and are skipped. A value with a colon holds
            // several paths, so "/a:/b" is split and each part is checked on its own; only
            // existing paths are added, once each.
            for (String sdcard : sdCardDirectory()) {
                if (!sdcard.isEmpty()) {
                    // An SD-card-only launch with no existing candidate leaves the root list
                    // empty, so nothing is loaded.
                    if (sdcard.split(":").length <= 1) {
                        if (new File(sdcard).exists()) {
                            if (!allAvailableDirectory.contains(sdcard)) {
                                allAvailableDirectory.add(sdcard);
                            }
                        }
                    } else {
                        for (String sdDirectory : sdcard.split(":")) {
                            if (new File(sdDirectory).exists()) {
                                if (!allAvailableDirectory.contains(sdDirectory)) {
                                    allAvailableDirectory.add(sdDirectory);
                                }
                            }
                        }
                    }
                }
            }
        } else if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE), false)) {
            for (String sdcard : sdCardDirectory()) {
                if (!sdcard.isEmpty()) {
                    if (sdcard.split(":").length <= 1) {
                        if (new File(sdcard).exists()) {
                            if (!allAvailableDirectory.contains(sdcard)) {
                                allAvailableDirectory.add(sdcard);
                            }
                        }
                    } else {
                        for (String sdDirectory : sdcard.split(":")) {
                            if (new File(sdDirectory).exists()) {
                                if (!allAvailableDirectory.contains(sdDirectory)) {
                                    allAvailableDirectory.add(sdDirectory);
                                }
                            }
                        }
                    }
                }
            }
            // In the combined mode primary storage is added after the SD card roots, with no
            // existence check.
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
        } else {
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());

        }
        if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME))) {
            // Only prefills the create-folder dialog; no folder is created here.
            newFolder = getIntent().getStringExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME));
        }
        if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY))) {
            ALLOWED_FILES_ONLY = getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY), false);
        }
        if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC))) {
            ALLOWED_FILES_ONLY_WITH_SPECIFIC = getIntent().getStringArrayExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC));
        }
        if (getIntent().hasExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST))) {
            // Stored in a static field, so both branches assign it to keep a code from an earlier
            // launch from being reused.
            SEND_REQUEST_CODE_TO_ACTIVITY = getIntent().getIntExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), 0);
        } else {
            SEND_REQUEST_CODE_TO_ACTIVITY = RESULT_OK;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.selectfolder));
        }

        mRecyclerView = findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Steps to the parent only inside the chosen root: with root "/storage/emulated/0" and
        // current "/storage/emulated/0/DCIM", the parent is the root and loads; from the root
        // itself, the parent "/storage/emulated" fails the prefix test and a toast is shown.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (new File(currentDirectory).exists()) {
                    if (new File(currentDirectory).getParent().startsWith(baseDirectory)) {
                        LoadDirectory(new File(currentDirectory).getParent());
                    } else {
                        Toast.makeText(directoryPicker.this, "Can't back to the root.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          finish();

                                      }
                                  }
        );
        // Returns the directory being shown, not a tapped entry; it stays empty only when no root
        // was ever loaded.
        confirm.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           if (!currentDirectory.isEmpty()) {
                                               Intent intent = new Intent();
                                               intent.putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), currentDirectory);
                                               setResult(SEND_REQUEST_CODE_TO_ACTIVITY, intent);
                                               finish();
                                           } else {
                                               Toast.makeText(directoryPicker.this, "Please Choose a Directory.", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }
        );


        //remove duplicates from allAvailableDirectory
        Set<String> sDirectory = new HashSet<>();
        // Copying through a HashSet drops duplicates but leaves the spinner order to the set's
        // iteration order, not insertion order.
        sDirectory.addAll(allAvailableDirectory);
        allAvailableDirectory.clear();
        allAvailableDirectory.addAll(sDirectory);

        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allAvailableDirectory);
        spinner.setAdapter(mAdapter);
        // Choosing a root resets the back-button limit and lists that root.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                baseDirectory = allAvailableDirectory.get(position);
                LoadDirectory(allAvailableDirectory.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loads the first root directly; baseDirectory changes only when the spinner reports a
        // selection.
        if (allAvailableDirectory.size() > 0) {
            LoadDirectory(allAvailableDirectory.get(0));
        }

    }

    /**
     * Clears and refills directory_list in place, sorts it by name and sets a new adapter, so any
     * search filter shown before is replaced by the full list.
     */
    public void LoadDirectory(String directoryPath) {
        currentDirectory = directoryPath;
        location.setText(currentDirectory);
        directory_list.clear();
        if (ALLOWED_FILES_ONLY) {
            back.setClickable(false);
            // listFiles returns null for a path that is not a readable directory; the list then
            // stays empty.
            if (new File(directoryPath).listFiles() != null) {
                for (File directory_i : new File(directoryPath).listFiles()) {
                    if (directory_i.isFile()) {
                        // Top-level files go through the same extension test that extractFiles
                        // applies deeper down.
                        if (ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0) {
                            for (String ext : ALLOWED_FILES_ONLY_WITH_SPECIFIC) {
                                // The name must end in ".ext", case-sensitive. With "pdf", "a.pdf"
                                // matches and "a.pdf.txt" does not; a name is added once, for the
                                // first entry it matches.
                                if (directory_i.getName().endsWith("." + ext)) {
                                    directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                                    break;
                                }
                            }
                        } else {
                            directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                        }
                    } else {
                        // Subdirectories are not listed themselves; their matching files are
                        // appended, so the list flattens the whole tree below directoryPath.
                        extractFiles(directory_i);
                    }
                }
            }
        } else {

            if (new File(directoryPath).listFiles() != null) {
                for (File directory_i : new File(directoryPath).listFiles()) {
                    // Only subdirectories are listed, so in this mode every tap in MyAdapter
                    // navigates rather than returning a file.
                    if (directory_i.isDirectory()) {
                        directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                    }

                }
            }
        }

        try {
            // String.compareTo is case-sensitive: "Zed" sorts before "apps", since uppercase
            // letters come first.
            Collections.sort(directory_list, new Comparator<directory>() {
                @Override
                public int compare(directory m1, directory m2) {
                    return m1.getName().compareTo(m2.getName());
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
        // specify an adapter
        RecyclerView.Adapter<MyAdapter.ViewHolder> mAdapter = new MyAdapter(this, directory_list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Text typed here drives onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's home arrow behaves like the system back key and leaves the
                // picker without sending a result.
                onBackPressed();
                return true;

            default:
                // Opens a dialog that creates a folder inside currentDirectory, prefilled with
                // newFolder.
                if (item.getItemId() == R.id.createfodler) {
                    final EditText input = new EditText(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(lp);

                    input.setText(newFolder);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.createfodler)
                            .setView(input)
                            .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Rejects names made only of spaces, line feeds and carriage
                                    // returns: "  \n" counts as empty. Tabs are not stripped.
                                    if (!input.getText().toString().isEmpty() && !input.getText().toString().replace(" ", "").replace("\n", "").replace("\r", "").isEmpty()) {
                                        // Line feeds become spaces and carriage returns are
                                        // dropped, so "a\r\nb" becomes "a b".
                                        File mBaseDir = new File(currentDirectory + File.separator + input.getText().toString().replace("\n", " ").replace("\r", ""));
                                        if (!mBaseDir.exists()) {
                                            // mkdir creates just the last path segment and reports
                                            // false on failure instead of throwing.
                                            boolean isDirCreated = mBaseDir.mkdir();
                                            if (isDirCreated) {
                                                // Reloads so the new folder shows up in the sorted
                                                // list.
                                                LoadDirectory(currentDirectory);
                                                Toast.makeText(directoryPicker.this, "Created successful.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(directoryPicker.this, "Couldn't Create Directory please try again .", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            Toast.makeText(directoryPicker.this, "Sorry. The Directory is exists.", Toast.LENGTH_SHORT).show();
                                        }


                                    } else {
                                        Toast.makeText(directoryPicker.this, "please insert name.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                return super.onOptionsItemSelected(item);
        }
    }

    // Candidate SD card locations: storage environment variables first, then common mount points
    String[] sdCardDirectory() {
        return new String[]{
                System.getenv("SECONDARY_STORAGE") != null ? System.getenv("SECONDARY_STORAGE") : "",
                System.getenv("EXTERNAL_STORAGE_DOCOMO") != null ? System.getenv("EXTERNAL_STORAGE_DOCOMO") : "",
                System.getenv("EXTERNAL_SDCARD_STORAGE") != null ? System.getenv("EXTERNAL_SDCARD_STORAGE") : "",
                System.getenv("EXTERNAL_SD_STORAGE") != null ? System.getenv("EXTERNAL_SD_STORAGE") : "",
                "/storage/extSdCard", "/storage/sdcard1", "/storage/usbcard1", "/storage/sdcard0"};
    }

    /**
     * Depth-first: files are appended to directory_list as found, and each subdirectory is
     * searched in turn, to any depth. Entries that are neither file nor directory are ignored.
     */
    void extractFiles(File directories) {
        if (directories != null && directories.listFiles() != null) {
            for (File file :
                    directories.listFiles()) {
                if (file.isFile()) {
                    if (ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0) {
                        for (String ext : ALLOWED_FILES_ONLY_WITH_SPECIFIC) {
                            // Case-sensitive suffix match on ".ext"; break keeps a file matching
                            // two extensions from being added twice.
                            if (file.getName().endsWith("." + ext)) {
                                directory_list.add(new directory(file.getName(), file.getAbsolutePath()));
                                break;
                            }
                        }
                    } else {
                        directory_list.add(new directory(file.getName(), file.getAbsolutePath()));
                    }
                } else if (file.isDirectory()) {

                    extractFiles(file);
                }
            }

        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each change, so submit is left to the default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on names: "dc" keeps "DCIM", and empty text keeps every
        // entry. The result is a new list, so clearing the query restores directory_list in full.
        ArrayList<directory> newfilter = new ArrayList<>();
        for (int i = 0; i < directory_list.size(); i++) {
            if (directory_list.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                newfilter.add(directory_list.get(i));
            }
        }
        // The filtered adapter resolves taps against its own list, so positions refer to filtered
        // entries.
        RecyclerView.Adapter<MyAdapter.ViewHolder> mAdapter = new MyAdapter(this, newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return false;
    }

}
