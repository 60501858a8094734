/*
 * Login screen that runs two background tasks in a chain. A click on sign-in locks the inputs and
 * shows a shared progress dialog. initInsta then sets up the instagram cookie manager, and its
 * onPostExecute starts login, which checks both fields and calls instagram.getLoginInstagram with
 * them. On success the inputs are unlocked and userlist opens; on failure they are unlocked and an
 * alert asks the user to check the credentials. The tasks reach the activity and its fields only
 * through weak references.
 */
package com.dradano.savestoryforintagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.lang.ref.WeakReference;

public class LoginPage extends AppCompatActivity {
    EditText editUsername;
    EditText editPassword;
    /**
     * Static so the static nested tasks can reset the sign-in button; each onCreate replaces them,
     * so they point at the most recently created LoginPage.
     */
    static ActionProcessButton btnSignIn, whatsapp;
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);

        try {
            //get full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // A new dialog is made on each onCreate, and since it cannot be cancelled by the user,
        // only login.onPostExecute closes it, on both outcomes.
        prgDialog = new ProgressDialog(LoginPage.this);
        prgDialog.setCancelable(false);
        // Find Edit View control by ID
        editUsername = (EditText) findViewById(R.id.username);
        editPassword = (EditText) findViewById(R.id.password);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        whatsapp = (ActionProcessButton) findViewById(R.id.whatsapp);

        btnSignIn.setMode(ActionProcessButton.Mode.PROGRESS);
        btnSignIn.setProgress(0);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prgDialog.setMessage("preparing ...");
                prgDialog.show();
                // In PROGRESS mode 70 shows a partly filled bar, and login resets it to 0.
                // Disabling the button and fields stops a second chain from starting and keeps the
                // text fixed while login reads it.
                btnSignIn.setProgress(70);
                btnSignIn.setEnabled(false);
                editUsername.setEnabled(false);
                editPassword.setEnabled(false);
                new LoginPage.initInsta(new WeakReference<Activity>(LoginPage.this), new WeakReference<EditText>(editUsername),
                        new WeakReference<EditText>(editPassword)).execute();
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsappe = new Intent(LoginPage.this, whatsappapi.class);
                startActivity(whatsappe);
            }
        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    protected void onPause() {
        super.onPause();
    }


    /**
     * First step of the sign-in chain: doInBackground prepares the cookie manager off the main
     * thread, and onPostExecute passes the same activity and fields on to login.
     */
    public static class initInsta extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;
        private WeakReference<EditText> editusers;
        private WeakReference<EditText> editpassw;

        initInsta(WeakReference<Activity> ctx, WeakReference<EditText> user, WeakReference<EditText> pass) {

            mWeakContext = ctx;
            editusers = user;
            editpassw = pass;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Activity activity = mWeakContext.get();
            // If the activity was destroyed or is finishing by the time the request returns, the
            // chain stops here and login never runs.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.setMessage("Loading ...");
            }

            // login is started only from here, after the cookie manager has been set, because its
            // request passes instagram.getCookiesManagers().
            new login(new WeakReference<>(mWeakContext.get()), new WeakReference<>(editusers.get()),
                    new WeakReference<>(editpassw.get())).execute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The result is always true, so onPostExecute moves on to login unless the activity is
            // gone.
            instagram.setCookiesManagers(instagram.initInstagramCookies("https://www.instagram.com/"));
            return true;
        }
    }

    /**
     * Second step: checks and submits the typed credentials in the background, then updates the UI
     * on the main thread.
     */
    public static class login extends AsyncTask<String, String, Boolean> {

        private final WeakReference<Activity> mWeakContext;
        private final WeakReference<EditText> editusers;
        private final WeakReference<EditText> editpassw;

        login(WeakReference<Activity> ctx, WeakReference<EditText> user, WeakReference<EditText> pass) {
            mWeakContext = ctx;
            editusers = user;
            editpassw = pass;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Activity activity = mWeakContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            // Both branches dismiss the dialog and restore the button and fields, so the user can
            // sign in again after returning or after closing the alert.
            if (aBoolean) {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("get user info ...");
                    prgDialog.dismiss();
                }
                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);
                Intent userlist = new Intent(mWeakContext.get(), userlist.class);
                userlist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakContext.get().startActivity(userlist);
            } else {
                if (prgDialog != null && prgDialog.isShowing())
                    prgDialog.dismiss();
                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);
                AlertDialog.Builder alert = new AlertDialog.Builder(mWeakContext.get())
                        .setCancelable(true)
                        .setMessage("Please check your username & password.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();

            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // An empty username or password short-circuits to false with no network call, and
            // onPostExecute then shows the same alert as for a rejected login. For example, user
            // "a" with an empty password gives false at once.
            return (!editusers.get().getText().toString().isEmpty() && !editpassw.get().getText().toString().isEmpty()) &&
                    instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/",
                            instagram.getCookiesManagers(),
                            editusers.get().getText().toString(),
                            editpassw.get().getText().toString());
        }
    }

}
