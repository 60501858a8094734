/*
 * Shows the saved download folder and lets the user replace it: the Change button opens the
 * directory picker for a result, and onActivityResult writes the chosen path to the "instastory"
 * preferences and to the label. The up arrow closes the screen.
 */
package com.dradano.savestoryforintagram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dradano.directorypicker.directoryPicker;
import com.dradano.directorypicker.directoryPickerConfig;

/**
 * The one setting: the download folder, kept under R.string.pref_dir in getaway's "instastory"
 * preferences. The folder picker chooses a new one.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Sent both as the request code and as the picker's ACTIVITY_CODE_REQUEST extra; the picker
     * tests show it returns that number as its result code.
     */
    static final int REQUEST_DIRECTORY = 8730;
    SharedPreferences preferences;
    TextView folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.mn_settings);
        }
        preferences = getSharedPreferences("instastory", Context.MODE_PRIVATE);
        folder = (TextView) findViewById(R.id.folder);
        // The label is empty when no folder has been saved yet.
        folder.setText(preferences.getString(getString(R.string.pref_dir), ""));
        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pre = new Intent(SettingsActivity.this, directoryPicker.class);
                pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
                startActivityForResult(pre, REQUEST_DIRECTORY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are tested: the picker's result code can be
        // this request code rather than RESULT_OK, and a cancel sends no intent, which leaves the
        // saved folder as it was.
        if (requestCode == REQUEST_DIRECTORY && data != null) {
            String chosen = data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS));
            // apply writes the preference in the background while the label changes at once.
            preferences.edit().putString(getString(R.string.pref_dir), chosen).apply();
            folder.setText(chosen);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
