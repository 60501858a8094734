/*
 * Start-up router. onCreate opens the "instastory" preferences into the static sharedPref that
 * other screens use, and writes empty defaults on the first run. It sends the user to
 * IntroActivity until the intro flag is set. After that it needs a network: with no stored user id
 * or session it opens LoginPage; otherwise it loads both into instagram and runs checkLogin in the
 * background. A valid session leads to userlist. A failed one runs giveATry, which logs in again
 * with the stored uname and passwd, then opens userlist or clears them and opens LoginPage.
 */
package com.dradano.savestoryforintagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class getaway extends AppCompatActivity {
    /**
     * Set in onCreate and read by IntroActivity, dimageview and dplayer; the last two open the
     * same preferences themselves when it is still null.
     */
    static SharedPreferences sharedPref;
    /**
     * Static so the nested static tasks can dismiss it when they finish.
     */
    static ProgressDialog prgDialog;
    private boolean checking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gataway);
        sharedPref = getSharedPreferences("instastory", Context.MODE_PRIVATE);
        // isFistTime defaults to true, so this block runs only until the apply below stores false.
        if (sharedPref.getBoolean("isFistTime", true)) {
            String folderName = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();
            // On API 23 and above the default save folder is created and stored here. On older
            // versions pref_dir stays unset, and dimageview or dplayer fill it in on the first
            // download.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String mBaseFolderPath = android.os.Environment.getExternalStorageDirectory() + File.separator + folderName;

                    if (!new File(mBaseFolderPath).exists()) {
                        new File(mBaseFolderPath).mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
                } catch (Exception e) {
                    e.getMessage();
                }
            }


            // Every session and credential key starts empty, and intro starts false, so the check
            // just below opens the intro on first run.
            editor
                    .putBoolean("isFistTime", false)
                    .putString("user_id", "")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .putBoolean("intro", false);
            editor.apply();

        }
        // The default of true means a missing key counts as intro already seen. After the first
        // run the key exists, so this branch opens IntroActivity until Skip or Done stores true.
        if (!sharedPref.getBoolean("intro", true)) {
            Intent intodaction = new Intent(getaway.this, IntroActivity.class);
            startActivity(intodaction);
            finish();
        } else {
            // Instantiate Progress Dialog object
            prgDialog = new ProgressDialog(getaway.this);
            prgDialog.setCancelable(false);
            // Show Progress Dialog
            if (instagram.isNetworkConnected(getApplicationContext())) {
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                /*
                check if user has logged to instagram or not
                 */

                if (sharedPref.getString("user_id", "").isEmpty() ||
                        sharedPref.getString("sessionID", "").isEmpty()) {
                    // An empty user id or an empty session id counts as logged out.
                    Intent logingpage = new Intent(getaway.this, LoginPage.class);
                    startActivity(logingpage);
                    finish();
                } else {
                    // The values are given to instagram before checkLogin runs, because
                    // checkLogin's background call takes no arguments.
                    instagram.setSessionID(sharedPref.getString("sessionID", ""));
                    instagram.setUserID(sharedPref.getString("user_id", ""));

                    checking = true;
                    new checkLogin(new WeakReference<Activity>(getaway.this)).execute();
                }
            } else {
                // With no network the dialog stays up with this message and cannot be cancelled. A
                // check is started in onPostResume only if a network is present on a later resume.
                prgDialog.setMessage("NO CONNEXTION SERVICE");
                prgDialog.show();
            }
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (instagram.isNetworkConnected(getApplicationContext())) {

            // A check already started by onCreate is not started a second time.
            if (sharedPref.getBoolean("intro", false) && !checking) {
                // The message is set before the visibility check, so a dialog that is already
                // showing is updated in place.
                prgDialog.setMessage("Loading...");
                if (prgDialog != null && !prgDialog.isShowing())
                    prgDialog.show();

                Log.e("sf", "op");
                checking = true;
                new checkLogin(new WeakReference<Activity>(this)).execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fallback for a failed session check: logs in again with the saved uname and passwd, then
     * routes on the result.
     */
    static class giveATry extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakActivity;

        giveATry(WeakReference<Activity> act) {
            mWeakActivity = act;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Activity activity = mWeakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if (aBoolean) {
                Intent userlist = new Intent(mWeakActivity.get(), userlist.class);
                userlist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakActivity.get().startActivity(userlist);
                mWeakActivity.get().finish();
            } else {
                // Clearing the saved credentials means the next failed session check goes straight
                // to LoginPage without another login request.
                sharedPref.edit().putString("uname", "").apply();
                sharedPref.edit().putString("passwd", "").apply();
                Intent logingpage = new Intent(mWeakActivity.get(), LoginPage.class);
                logingpage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakActivity.get().startActivity(logingpage);
                mWeakActivity.get().finish();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // An empty saved username or password returns false without sending a login request.
            return (!sharedPref.getString("uname", "").isEmpty() && !sharedPref.getString("passwd", "").isEmpty()) &&
                    instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/",
                            instagram.getCookiesManagers(),
                            sharedPref.getString("uname", ""),
                            sharedPref.getString("passwd", ""));
        }
    }

    /**
     * Checks the session held by instagram in the background. Success opens userlist and finishes
     * the launching activity; failure closes the dialog and chains into giveATry with the same
     * activity.
     */
    static class checkLogin extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        checkLogin(WeakReference<Activity> ctx) {
            mWeakContext = ctx;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Activity activity = mWeakContext.get();
            // A destroyed or finishing activity ends the chain here, so neither userlist nor
            // giveATry is started.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if (aBoolean) {

                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }

                Intent userlist = new Intent(mWeakContext.get(), userlist.class);
                userlist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakContext.get().startActivity(userlist);
                mWeakContext.get().finish();
            } else {

                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                new getaway.giveATry(new WeakReference<Activity>(mWeakContext.get())).execute();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            return instagram.checkLoginUserSessionID();
        }
    }

}
