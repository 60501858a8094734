/*
 * Lets the user browse storage and send back a folder or, in files-only mode, a file. onCreate
 * reads the intent extras into the storage roots, the suggested folder name, the file filter and
 * the result code. It then wires the buttons and the storage spinner and loads the first root.
 * Every navigation step (back, spinner, card tap, folder creation) goes through LoadDirectory,
 * which resets currentDirectory and refills directory_list. Search shows a filtered copy without
 * changing directory_list, and confirm returns currentDirectory through setResult.
 */
package com.dradano.directorypicker;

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
     * This is sent back as the result code of setResult, not as a request code. A launch whose
     * intent omits ACTIVITY_CODE_REQUEST sends Activity.RESULT_OK.
     */
    static int SEND_REQUEST_CODE_TO_ACTIVITY = 0;
    /**
     * Shows directory_list; LoadDirectory and onQueryTextChange give it a new adapter each time.
     */
    RecyclerView mRecyclerView;
    ImageButton back;
    /**
     * Root the back button may not climb above; only the spinner's selection listener sets it.
     */
    String baseDirectory = "";
    TextView location;
    /**
     * Suggested name to prefill in the create-folder dialog; it stays empty unless the caller
     * passes one.
     */
    String newFolder = "";
    /**
     * Folder now shown and the value confirm returns; it stays empty when no storage root was
     * found, which blocks confirm.
     */
    String currentDirectory = "";
    /**
     * Entries of the current view, cleared and rebuilt on each LoadDirectory call. The adapter
     * holds this same list.
     */
    ArrayList<directory> directory_list = new ArrayList<>();
    /**
     * Storage roots offered in the spinner, built once in onCreate.
     */
    ArrayList<String> allAvailableDirectory = new ArrayList<>();
    /**
     * When true, the list shows files from the whole folder tree instead of the direct subfolders.
     */
    boolean ALLOWED_FILES_ONLY = false;
    /**
     * Extensions written without the leading dot, e.g. "pdf"; when empty, every file passes.
     */
    String [] ALLOWED_FILES_ONLY_WITH_SPECIFIC = new String[]{};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directorypicker);
        back  = (ImageButton) findViewById(R.id.back);
        Button cancel = (Button)findViewById(R.id.cancel);
        Button confirm = (Button)findViewById(R.id.confirm);
        location = (TextView)findViewById(R.id.location);
        // Extras are keyed by the decimal string of a config constant, e.g. "1001". The first flag
        // that is present and true wins, in the order external, SD card, both. With no flag the
        // external root is used.
        String [] sdDirectory ;
        // check allowance 1) SDcard only , 2) External Storage only ,3)  both
       if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE),false)){
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
        }else if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_SDCARD_STORAGE),false)){
           // Blank entries (unset environment variables) are skipped; in this mode the list can
           // end up empty if none of the paths exist.
           sdDirectory = sdCardDirectory();
            for (String sdcard : sdDirectory) {
                if(!sdcard.isEmpty()){
                    // A value without ':' is checked as one path; one that splits into more
                    // parts, e.g. "/a:/b", is checked part by part. Only existing paths not
                    // already listed are added.
                    if(sdcard.split(":").length <= 1){
                        if(new File(sdcard).exists() && !allAvailableDirectory.contains(sdcard)){
                            allAvailableDirectory.add(sdcard);
                        }
                    }else{
                        for (String directory:sdcard.split(":")) {
                            if(new File(directory).exists() && !allAvailableDirectory.contains(directory)){
                                allAvailableDirectory.add(directory);
                            }
                        }
                    }
                }
            }
        }else if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE),false)){
           // Same SD-card scan as the branch above, followed by the primary external storage root.
           sdDirectory = sdCardDirectory();
            for (String sdcard : sdDirectory) {
                if(!sdcard.isEmpty()){
                    if(sdcard.split(":").length <= 1){
                        if(new File(sdcard).exists() && !allAvailableDirectory.contains(sdcard)){
                            allAvailableDirectory.add(sdcard);
                        }

                    }else{
                        for (String directory:sdcard.split(":")) {
                            if(new File(directory).exists() && !allAvailableDirectory.contains(directory)){
                                allAvailableDirectory.add(directory);
                            }
                        }
                    }
                }
            }
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());

        }else{
           allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
       }

       // check for create new  folder
        if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME))){
            newFolder = getIntent().getStringExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME));
        }
        // check for allow all kind of files extension
        if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY))){
            ALLOWED_FILES_ONLY = getIntent().getBooleanExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY),false);
        }
        // check for specific type of extension
        if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC))){
            // Any extensions passed here only take effect when ALLOW_FILES_ONLY is also true,
            // because LoadDirectory reads them only in files-only mode.
            ALLOWED_FILES_ONLY_WITH_SPECIFIC = getIntent().getStringArrayExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC));
        }


        // check for result requesting from activity
        if(getIntent().hasExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST))){
            // Stored in a static field, so the value is shared with MyAdapter and with every later
            // instance of this activity.
            SEND_REQUEST_CODE_TO_ACTIVITY = getIntent().getIntExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST),0);
        }else{
            SEND_REQUEST_CODE_TO_ACTIVITY = RESULT_OK;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.selectfolder));
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves up one level only while the parent path still starts with baseDirectory.
                // For example, with base "/storage/emulated/0", going back from ".../0/DCIM" loads
                // the base. Going back from the base tests "/storage/emulated", which fails the
                // prefix check and shows the toast.
                if(new File(currentDirectory).exists()){
                    if(new File(currentDirectory).getParent().startsWith(baseDirectory)){
                        LoadDirectory(new File(currentDirectory).getParent());
                    }else{
                        Toast.makeText(directoryPicker.this,"Can't back to the root.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default canceled result.
                directoryPicker.this.finish();
            }
        });

         confirm.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Returns the folder now shown, not a tapped row; a tap on a folder card only
                 // opens it.
                 if(!currentDirectory.isEmpty()){
                     Intent intent = new Intent();
                     intent.putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS),currentDirectory);
                     directoryPicker.this.setResult(SEND_REQUEST_CODE_TO_ACTIVITY,intent);
                     directoryPicker.this.finish();
                 }else{
                     Toast.makeText(directoryPicker.this,"Please Choose a Directory.",Toast.LENGTH_SHORT).show();
                 }
             }
         });

        // Removes duplicate roots, e.g. a path found both by the SD-card scan and as primary
        // external storage. HashSet order is not defined, so the order of spinner items and the
        // first root loaded may differ from the order they were added.
        Set<String> sDirectory = new HashSet<>();
        sDirectory.addAll(allAvailableDirectory);
        allAvailableDirectory .clear();
        allAvailableDirectory .addAll(sDirectory);

        // STORAGE SPINNER
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allAvailableDirectory);
        spinner.setAdapter(mAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a root also makes it the new limit for the back button.
                baseDirectory = allAvailableDirectory.get(position);
                LoadDirectory(allAvailableDirectory.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Guards against an empty root list, which can happen in SD-card-only mode;
        // currentDirectory then stays empty.
        if(allAvailableDirectory.size() > 0){
            LoadDirectory(allAvailableDirectory.get(0));
        }
    }

    public void LoadDirectory(String path) {
        currentDirectory = path;
        location.setText(currentDirectory);
        directory_list.clear();
        // In files-only mode the list is flattened: it holds the files of path plus, through
        // extractFiles, the files of every subfolder at any depth. The back button is made
        // unclickable.
        if(ALLOWED_FILES_ONLY){
            back.setClickable(false);
            // listFiles returns null for a path that is not a readable folder, which leaves the
            // list empty.
            if (new File(path).listFiles() != null) {
                for (File directory_i : new File(path).listFiles()) {
                    // -- extract all Accepted File extension ...
                    if (directory_i.isFile()) {
                        // The test is case-sensitive, so "A.PDF" does not match "pdf".
                        if(ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0){
                            for (String ext : ALLOWED_FILES_ONLY_WITH_SPECIFIC){
                                // The name must end in ".ext", so "a.txt.bak" fails for "txt". A
                                // name is added once, for the first entry it matches.
                                if(directory_i.getName().endsWith("." + ext)){
                                    directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                                    break;
                                }
                            }
                        }else{
                            directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                        }
                    }else{
                        // -- extract all files from folder ...
                        extractFiles(directory_i);
                    }
                }

            }
        }else{
            // In folder mode only the direct subfolders are listed, and files are left out.
            if (new File(path).listFiles() != null) {
                for (File directory_i : new File(path).listFiles()) {
                    // -- extract all folders ...
                    if (directory_i.isDirectory()) {
                        directory_list.add(new directory(directory_i.getName(),directory_i.getAbsolutePath()));
                    }
                }
            }
        }
        try {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". Any exception
            // here is swallowed, and the list keeps its unsorted order.
            Collections.sort(directory_list, new Comparator<directory>() {
                @Override
                public int compare(final directory object1, final directory object2) {
                    return object1.getName().compareTo(object2.getName());
                }
            });
        } catch (final Exception e) {
            e.getStackTrace();
        }

        // A fresh adapter replaces any filtered adapter from an earlier search, so the full list
        // shows again after navigation.
        RecyclerView.Adapter<MyAdapter.ViewHolder> mAdapter = new MyAdapter(this,directory_list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view must be attached here for onQueryTextChange to receive input.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Opens a dialog prefilled with newFolder. Its positive button creates one folder
                // inside currentDirectory.
                if (itemId == R.id.createfodler) {
                    // Set an EditText view to get user input
                    final EditText input = new EditText(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(params);
                    input.setText(newFolder);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.createfodler)
                            .setView(input)
                            .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // Rejects names made only of spaces and line breaks. Otherwise
                                    // "\n" becomes a space and "\r" is removed, so "new\nfolder"
                                    // becomes "new folder".
                                    if (!(input.getText().toString().isEmpty() || input.getText().toString().replace(" ", "").replace("\n", "").replace("\r", "").isEmpty())) {
                                        File mBaseDir = new File(currentDirectory + File.separator + input.getText().toString().replace("\n", " ").replace("\r", ""));
                                        if (!mBaseDir.exists()) {
                                            // mkdir creates a single level, so a name containing a
                                            // separator only works if the folders before it
                                            // already exist.
                                            boolean isDirCreated = mBaseDir.mkdir();
                                            if (isDirCreated) {
                                            // Reloading shows the new folder in the list and keeps
                                            // currentDirectory unchanged.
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
                    builder.create().show();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives eight candidate SD-card locations: four environment variables (blank when unset)
     * followed by four fixed paths. An environment value may hold a colon-separated list, which
     * onCreate splits into separate paths.
     */
    String [] sdCardDirectory(){
        return new String[]{
                (System.getenv("SECONDARY_STORAGE") != null ?  System.getenv("SECONDARY_STORAGE") :""),
                (System.getenv("EXTERNAL_STORAGE_DOCOMO") != null ?  System.getenv("EXTERNAL_STORAGE_DOCOMO") :""),
                (System.getenv("EXTERNAL_SDCARD_STORAGE") != null ?  System.getenv("EXTERNAL_SDCARD_STORAGE") :""),
                (System.getenv("EXTERNAL_SD_STORAGE") != null ?  System.getenv("EXTERNAL_SD_STORAGE") :""),
                "/storage/extSdCard", "/storage/sdcard1", "/storage/usbcard1", "/storage/sdcard0"

        };
    }

    /**
     * Recursive helper for files-only mode. It adds the matching files of every folder below file
     * straight into directory_list and applies the same extension rule as LoadDirectory.
     */
    void extractFiles(File file){
        File [] arr;
        if(file !=null){
            if((arr = file.listFiles()) != null ){
                for (File directory_i : arr) {
                    if (directory_i .isFile()) {
                        // -- extract all Accepted File extension ...
                        if(ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0){
                            for (String ext : ALLOWED_FILES_ONLY_WITH_SPECIFIC){
                                if(directory_i.getName().endsWith("." + ext)){
                                    directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                                    break;
                                }
                            }
                        }else{
                            directory_list.add(new directory(directory_i.getName(), directory_i.getAbsolutePath()));
                        }
                    }else  if (directory_i .isDirectory()) {
                        // -- extract all files from folder ...
                        extractFiles(directory_i);
                    }
                }
            }
        }
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default action on submit; filtering
        // happens as the text changes.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match over the current directory_list, so empty text keeps
        // every entry. The result goes into a new list, which leaves directory_list whole for the
        // next query.
        ArrayList<directory> newfilter = new ArrayList<>();
        for (int i = 0; i < directory_list.size(); i++) {
            if (directory_list.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                newfilter.add(directory_list.get(i));
            }
        }
        RecyclerView.Adapter<MyAdapter.ViewHolder> mAdapter = new MyAdapter(this,newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return false;
    }
}
