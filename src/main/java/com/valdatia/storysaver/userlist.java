/*
 * Lists the accounts in the signed-in user's story tray and hosts the app's navigation. onCreate
 * sets up the toolbar and drawer, shows the stored user name in the drawer header, and places one
 * banner plus one interstitial chosen by R.string.ads. It then assigns the RecyclerView and starts
 * userlistData. That task calls instagram.getUserList in the background and, on success, attaches
 * a userlista adapter over the shared instagram.userList. Typing in the search box replaces that
 * adapter with one over a filtered copy. The RecyclerView, progress dialog, ad objects and
 * download id list are static fields, so the static task and other classes reach them without
 * holding this activity. Drawer items open other screens, store pages or a share sheet, log out by
 * clearing stored credentials, or quit the process.
 */
package com.valdatia.storysaver;

import com.dradano.savestoryforintagram.instagram;
import com.dradano.savestoryforintagram.recyclerview;
import com.dradano.savestoryforintagram.SettingsActivity;
import Utils.allinone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class userlist extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {
    /**
     * This is static so the static userlistData task can set adapters without an activity
     * reference. It always points at the list of the most recently created instance.
     */
    static RecyclerView mRecyclerView;
    FirebaseAnalytics mFirebaseAnalytics;

    static int adsInterDisplay = 10;
    static int counter = 10;
    static StartAppAd startAppAd;
    static InterstitialAd interstitialAdFB;
    /**
     * This is set only when R.string.ads is "1". requestNewInterstitial reads it, so that method
     * depends on the same mode.
     */
    static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * userDataa appends the id of each download it queues here. Being public and static, the list
     * is shared across screens for the life of the process.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();

    /**
     * This is recreated in every onCreate and made non-cancelable. userlistData only touches it
     * when it is non-null and showing.
     */
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Show user name on nav drawer header
        View headerView = navigationView.getHeaderView(0);
        TextView nav_user = headerView.findViewById(R.id.usernames);
        // The header reads the stored "uname". With nothing stored, the "" default makes it show
        // just "@".
        nav_user.setText("@" + getaway.sharedPref.getString("uname", ""));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Ad  and  @1 is admob ad 2 is start app ad 3 is FB ad

        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {

                Random random = new Random();
                // nextInt(2) yields 0 or 1 with equal odds. Case 0 always places an AdMob banner,
                // and case 1 does too unless admobNative is "on" and the screen is wide enough.
                switch (random.nextInt(2)) {

                    case 0:
                        //admob banner call
                        LinearLayout linearlayout = findViewById(R.id.unitads);
                        admob.admobBannerCall(userlist.this, linearlayout);
                        break;

                    case 1:

                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The width is converted to dp, then 70 is subtracted and the result
                            // is compared with 280. For example, a 360 dp wide screen gives 290
                            // and takes the first branch, while a 320 dp screen gives 250 and
                            // falls back to the banner.
                            if (allinone.convertPixelsToDp(width, userlist.this) - 70 >= 280) {

                                LinearLayout ourAdd = findViewById(R.id.unitads);

                            } else {

                                LinearLayout linearlayout2 = findViewById(R.id.unitads);
                                admob.admobBannerCall(userlist.this, linearlayout2);

                            }

                        } else {

                            LinearLayout linearlayout2 = findViewById(R.id.unitads);
                            admob.admobBannerCall(userlist.this, linearlayout2);

                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown while choosing or placing the ad falls back to a plain
                // AdMob banner. That attempt is itself guarded so onCreate continues.
                try {

                    LinearLayout linearlayout2 = findViewById(R.id.unitads);
                    admob.admobBannerCall(userlist.this, linearlayout2);

                } catch (Exception j) {
                    j.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {

                // The StartApp SDK is initialised here, before both this banner and the StartAppAd
                // created further down.
                StartAppSDK.init(userlist.this, startapp.startappID, true);
                LinearLayout forStartAPP = findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(userlist.this);
                forStartAPP.addView(startAppBanner);

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {

                //Facebook Banner code
                LinearLayout linearLayout = findViewById(R.id.unitads);
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                // Add the ad view to your activity layout
                linearLayout.addView(adView);
                // Request an ad
                adView.loadAd();

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // Create the InterstitialAd and set the adUnitId.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(admob.interstitial);
            // Reloading when the ad closes keeps a fresh interstitial loaded after each one is
            // dismissed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // This runs only after mInterstitialAd is assigned above, since requestNewInterstitial
            // uses the static field.
            requestNewInterstitial();
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            startAppAd = new StartAppAd(userlist.this);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // Instantiate an InterstitialAd object.
            interstitialAdFB = new InterstitialAd(getApplicationContext(), facebookAudienceNetwork.fbInterstitialID);
            // The Facebook interstitial is built with the application context and starts loading
            // immediately.
            interstitialAdFB.loadAd();

        }


        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);



        // mRecyclerView must be assigned before loadUserList, because the task's onPostExecute
        // sets its adapter through this static field.
        mRecyclerView = findViewById(R.id.userlist);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadUserList();

    }

    void loadUserList() {
        // The activity is passed weakly, and the task class is static, so a running fetch does not
        // keep a closed activity alive.
        new userlistData(new WeakReference<Activity>(this)).execute();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // startAppAd exists only in ads mode "2", which is exactly when it is used here. Other
            // modes go straight to the default back handling.
            if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                startAppAd.onBackPressed();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Query callbacks come back to this activity's onQueryTextSubmit and onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.whatsapp) {
            Intent whatsappe = new Intent(this, whatsappapi.class);
            startActivity(whatsappe);
        }

        // The whatsapp item starts its screen and then still falls through to the superclass
        // handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.queue) {
            startActivity(new Intent(this, queue.class));
        } else if (id == R.id.myvideo) {
            startActivity(new Intent(this, recyclerview.class));
        } else if (id == R.id.rateus) {
            final String app_package_id = getPackageName();
            try {
                // The market: URI opens the store app. If no app can handle it,
                // ActivityNotFoundException triggers the web page for the same package id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_id)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_id)));
            }
        } else if (id == R.id.sharethisapp) {

            allinone.textShare("best downloader for #androidapps #instagram \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", this);
        } else if (id == R.id.moreapp) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.help) {
            // The activity is finished and then IntroActivity is started, so back from the intro
            // does not return here.
            finish();
            startActivity(new Intent(this, IntroActivity.class));
        } else if (id == R.id.feedback) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode(getPackageName())));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (id == R.id.privacy) {
            try {
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW);
                privacyPolicy.setData(Uri.parse("http://policy.example/pages/privacy-policy"));
                startActivity(privacyPolicy);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (id == R.id.logout) {
            // The six stored login keys are overwritten with empty strings rather than removed.
            // The static ids held by instagram are reset too, so neither the preferences nor that
            // in-memory state still carries the old session.
            getaway.sharedPref.edit().putString("user_id", "").putString("sessionID", "").putString("cookies", "").putString("csrf", "").putString("uname", "").putString("passwd", "").apply();
            instagram.setUserID("");
            instagram.setSessionID("");
            Intent loginpage = new Intent(this, LoginPage.class);
            startActivity(loginpage);
            finish();

        } else if (id == R.id.quit) {
            finish();
            // System.exit ends the whole process after finish, so all static state, including
            // downloadid and the ad objects, is gone too.
            System.exit(0);
        }

        // The drawer is closed for every item, including the ones above that already finished the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Request a new interstitial ad from AdMob
    static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling. Filtering is done
        // entirely in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke rebuilds the matches with a case-insensitive substring test on username
        // or full name. For example, "ann" matches the username "Joanna". Empty text matches every
        // user, since contains("") is always true. Results go into a new list, so
        // instagram.userList itself is never altered here.
        final ArrayList<instagram.usermap> newfilter = new ArrayList<>();
        for (int i = 0; i < instagram.userList.size(); i++) {
            if (instagram.userList.get(i).getUsername().toLowerCase().contains(newText.toLowerCase()) ||
                    instagram.userList.get(i).fullname.toLowerCase().contains(newText.toLowerCase())) {
                newfilter.add(instagram.userList.get(i));
            }
        }
        // A fresh adapter is attached on each change rather than updating the existing one.
        RecyclerView.Adapter<userlista.ViewHolder> mAdapter = new userlista(this, newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    //using AsyncTask
    public static class userlistData extends AsyncTask<String,String,Boolean> {
        private WeakReference<Activity> mWeakContext;
        //Constructor
        userlistData(WeakReference<Activity> ctx){
            mWeakContext = ctx;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On failure the list is left as it was, which on the first load means empty.
            if(aBoolean){
                if(prgDialog != null && prgDialog.isShowing()){
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }

                // The adapter wraps the shared instagram.userList itself, not a copy.
                RecyclerView.Adapter<userlista.ViewHolder> mAdapter = new userlista(mWeakContext.get(), instagram.userList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }else{
                if(prgDialog != null && prgDialog.isShowing()){
                    prgDialog.setMessage("fail");
                    prgDialog.dismiss();
                }
            }
        }
        @Override
        protected Boolean doInBackground(String... rl) {
           // Only the boolean result of getUserList is used to pick the onPostExecute branch. The
           // rows shown afterwards are read from instagram.userList.
           return instagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
        }
    }
}
