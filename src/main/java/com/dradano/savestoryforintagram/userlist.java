/*
 * Main screen after login. It sets up the toolbar and navigation drawer, and chooses a banner and
 * interstitial ad network from the ads string resource ("1", "2" or "3"). It then loads the
 * accounts that have stories into a RecyclerView. The static AsyncTask userlistData calls
 * instagram.getUserList in the background and, on success, binds a userlista adapter over
 * instagram.userList. The search box filters that same list and swaps in a new adapter on every
 * keystroke. The recycler view, progress dialog and ad objects are static fields, so the static
 * task can reach them; each onCreate overwrites them, so they refer to the latest instance.
 */
package com.dradano.savestoryforintagram;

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
        implements NavigationView.OnNavigationItemSelectedListener,
        SearchView.OnQueryTextListener {

    static StartAppAd startAppAd;
    static RecyclerView mRecyclerView;
    FirebaseAnalytics mFirebaseAnalytics;
    static InterstitialAd interstitialAdFB;
    static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Appended by userDataa with each download id it starts; public and static so other screens
     * can read it without a reference to this activity.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();
    static ProgressDialog prgDialog;

    static int counter = 10, adsInterDisplay = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView =  navigationView.getHeaderView(0);
        TextView nav_user = (TextView)hView.findViewById(R.id.usernames);
        // Shows "@" followed by the stored username, or "@" alone when none is stored.
        nav_user.setText("@" + getaway.sharedPref.getString("uname",""));

        //FIREBASE ANALYTICS
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //ADS SYSTEM
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            try
            {
                Random random = new Random();
                // nextInt(2) returns 0 or 1 with equal chance, so each layout path is tried about
                // half the time.
                switch (random.nextInt(2))
                {
                    case 0: {
                        LinearLayout ads = (LinearLayout)findViewById(R.id.unitads);
                        admob.admobBannerCall(this,ads);
                        break; }

                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int widthPixels = metrics.widthPixels;
                        if(getResources().getString(R.string.admobNative).toLowerCase().equals("on"))
                        {
                            // The screen width in dp minus 70 must reach 280. For example, if
                            // convertPixelsToDp returns 360, then 360 - 70 = 290 passes; 340 gives
                            // 270 and falls back to the banner.
                            if((allinone.convertPixelsToDp(widthPixels,this) - 70) >= 280)
                            {
                                LinearLayout adsContainer = (LinearLayout) findViewById(R.id.unitads);
                            }
                            else
                            {
                                LinearLayout ads = (LinearLayout)findViewById(R.id.unitads);
                                admob.admobBannerCall(this,ads);
                            }

                        }else{
                            LinearLayout ads = (LinearLayout)findViewById(R.id.unitads);
                            admob.admobBannerCall(this,ads);
                        }
                        break;
                }
            }catch (Exception e)
            {
                // If anything in the random choice throws, the plain banner is tried once more,
                // and a second failure is dropped.
                try
                {
                    LinearLayout ads = (LinearLayout)findViewById(R.id.unitads);
                    admob.admobBannerCall(this,ads);

                }catch (Exception j)
                {
                    j.getStackTrace();
                }
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // The SDK is initialised before the Banner view is created and added to the
                // container.
                StartAppSDK.init(this, startapp.startappID, true);
                LinearLayout forStartAPP = (LinearLayout)findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                forStartAPP.addView(startAppBanner);


            } catch (Exception e) {
                e.getStackTrace();
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try{
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.unitads);
                // Uses the fixed 320x50 banner size regardless of screen width.
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        // Checks the same ads value again, so only the network chosen for the banner gets an
        // interstitial object, and the other fields are left as they were.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(admob.interstitial);
            // Requests a fresh ad whenever one is closed, so there is normally one loaded and
            // waiting.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    requestNewInterstitial();

                }
            });
            requestNewInterstitial();
        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Inter Ads
            startAppAd = new StartAppAd(this);

        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // Audience network
            interstitialAdFB = new InterstitialAd(getApplicationContext(), facebookAudienceNetwork.fbInterstitialID);
            interstitialAdFB.loadAd();

        }

        //ADS END

        prgDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; it is closed by userlistData when loading
        // finishes.
        prgDialog.setCancelable(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.userlist);

        // setHasFixedSize tells RecyclerView that item changes do not resize the list view itself,
        // so it can skip that layout work.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadUserList();

    }


    void loadUserList(){

        // Passes the activity through a WeakReference, so the running task does not keep a closed
        // activity alive.
        new userlistData(new WeakReference<Activity>(this)).execute();

    }
    /**
     * Static, so it holds no implicit reference to the activity; it reaches the screen through the
     * static fields and the weak reference instead.
     */
    public static class userlistData extends AsyncTask<String, String, Boolean>{

        private WeakReference<Activity> mWeakContext;

        userlistData(WeakReference<Activity> ctx)
        {
            mWeakContext = ctx;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // aBoolean is the result of instagram.getUserList, and only a true result replaces the
            // adapter.
            if(aBoolean)
            {
                // Each branch dismisses the dialog only if it is showing, so a dialog that was
                // never shown is left alone.
                if(prgDialog != null && prgDialog.isShowing())
                {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }

                // Wraps instagram.userList directly, which is the same list that onQueryTextChange
                // filters.
                RecyclerView.Adapter mAdapter = new userlista(mWeakContext.get(), instagram.userList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            else {
                if(prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("fail");
                    prgDialog.dismiss();
                }
            }

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs on a background thread, and its boolean result goes to onPostExecute on the
            // main thread.
            return instagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // The ad object is called only for network "2", the only value under which onCreate
            // assigns startAppAd.
            if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                startAppAd.onBackPressed();
            }
            super.onBackPressed();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Registers this activity as the query listener, so typing reaches onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The options item opens its activity and still falls through to the superclass for
        // default handling.
        if (id == R.id.whatsapp) {
            Intent whatsappe = new Intent(this, whatsappapi.class);
            startActivity(whatsappe);
        }

        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.queue) {
            startActivity(new Intent(this, queue.class));
        } else if (id == R.id.myvideo) {
            startActivity(new Intent(this, recyclerview.class));
        } else if (id == R.id.rateus) {

            try{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
            }catch(ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } else if (id == R.id.sharethisapp) {

            allinone.textShare("best downloader for #androidapps #instagram \n https://play.google.com/store/apps/details?id="+ getPackageName() +" \n", this);


        } else if (id == R.id.moreapp){

            try { // more apps

                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            } catch (android.content.ActivityNotFoundException anfe) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }

        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        else if (id == R.id.help) {
            // Finishes this screen before starting the intro, so back from the intro does not
            // return here.
            finish();
            startActivity(new Intent(this, IntroActivity.class));
        }
        else if (id == R.id.feedback) {
            try
            {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:feedback@mail.example?subject="
                                + Uri.encode(getPackageName())));
                startActivity(emailIntent);

            }catch (Exception e)
            {
                e.getStackTrace();
            }

        }
        else if (id == R.id.privacy) {

            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://policy.example/pages/privacy-policy"));
                startActivity(intent);
            }catch (Exception e)
            {
                e.getStackTrace();
            }

        }
        else if (id == R.id.logout) {

            // Logout overwrites every stored login value with an empty string, then resets the
            // in-memory user and session ids before opening the login screen.
            getaway.sharedPref.edit().putString("user_id","").putString("sessionID","").putString("cookies","").
                    putString("csrf","").putString("uname","").putString("passwd","").apply();
            instagram.setUserID("");
            instagram.setSessionID("");

            Intent loginpage = new Intent(this, LoginPage.class);
            startActivity(loginpage);
            finish();

        }

        else if (id == R.id.quit) {
            finish();
            // Ends the whole process after finishing, not just this activity.
            System.exit(0);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Reached for every item except quit, and returning true marks the selection as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Relies on mInterstitialAd having been created, which onCreate does only when ads is "1".
     */
    static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default behaviour, since filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Case-insensitive substring match on username or full name. For example, "ann" matches a
        // full name "Joanna". Empty text matches every entry because contains("") is always true.
        // A new adapter is built on every call.
        ArrayList<instagram.usermap> newfilter = new ArrayList<>();

        for(int i=0; i<instagram.userList.size(); i++)
        {

            if( instagram.userList.get(i).getUsername().toLowerCase().contains(newText.toLowerCase()) ||
                    instagram.userList.get(i).fullname.toLowerCase().contains(newText.toLowerCase()))
            {
                newfilter.add(instagram.userList.get(i));
            }

        }

        RecyclerView.Adapter mAdapter = new userlista(this, newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return false;
    }
}
