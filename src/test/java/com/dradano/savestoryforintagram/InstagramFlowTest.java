/*
 * Runs the app's sign-in and story flow end to end under Robolectric. The screens talk to a local
 * HTTP server, started on a free port from a temporary copy of data.txt, and its address reaches
 * the app through the instagram.server system property. setUp also clears the static session state
 * in instagram and points getaway.sharedPref at the test's preferences, because both outlive a
 * single test. The app's network work ends on other threads and posts back to the main looper. For
 * that reason, the helpers poll: they sleep briefly and advance the main looper in a loop until a
 * condition holds or a deadline passes.
 */
package com.dradano.savestoryforintagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import instagramserver.InstagramServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Start, intro, sign in, resume, user list, a user's story and logout, run through the screens against
 * the Instagram stand-in (stubs/instagramserver, its data.txt: storyfan follows natgeo, chef_anna,
 * daily_clips, which have items, and quiet_sam, who has none).
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramFlowTest {
    /**
     * Each test gets its own folder, so edits one test makes to the data file do not reach the
     * others.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private File data;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        data = new File(tmp.getRoot(), "data.txt");
        // The server reads the copy rather than the checked-in file, because
        // tappingACardOpensItsStoryElseAnAlert rewrites it during the test.
        Files.copy(Paths.get("stubs/instagramserver/data.txt"), data.toPath());
        // Port 0 lets the server choose a free port, which the next line reads back.
        server = InstagramServer.start(0, data.getPath());
        System.setProperty("instagram.server", "http://127.0.0.1:" + server.getAddress().getPort());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("instastory", Context.MODE_PRIVATE);
        getaway.sharedPref = prefs;
        // The instagram class keeps its cookies manager, session, user id and result lists in
        // static fields; resetting them stops a login from one test leaking into the next.
        instagram.setCookiesManagers(null);
        instagram.setSessionID("");
        instagram.setUserID("");
        instagram.userList.clear();
        instagram.userResults.clear();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without a grace period for open exchanges.
        server.stop(0);
        System.clearProperty("instagram.server");
    }

    @Test
    public void firstStartSetsUpAndOpensIntroOnce() {
        // First start, with no isFistTime or intro keys yet. The checks below expect getaway to
        // create StorySaver on external storage, save it as pref_dir, set isFistTime to false and
        // open the intro exactly once.
        Robolectric.buildActivity(getaway.class).setup();
        assertEquals(IntroActivity.class.getName(), opens(IntroActivity.class).getComponent().getClassName());
        File folder = new File(Environment.getExternalStorageDirectory(), "StorySaver");
        assertEquals(folder.getPath(), prefs.getString("pref_dir", ""));
        assertTrue(folder.isDirectory());
        assertFalse(prefs.getBoolean("isFistTime", true));

        // With the intro marked as seen, a second start goes to login, and pref_dir keeps the same
        // folder.
        prefs.edit().putBoolean("intro", true).apply();
        Robolectric.buildActivity(getaway.class).setup();
        opens(LoginPage.class);
        assertEquals(folder.getPath(), prefs.getString("pref_dir", ""));
    }

    @Test
    public void introSkipAndDoneMarkItSeenAndGoBack() {
        // Each button is tried on a fresh intro, with intro reset to false first, so the flag
        // being true afterwards comes from that click.
        for (int button : new int[]{R.id.skip, R.id.done}) {
            prefs.edit().putBoolean("intro", false).apply();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(4);
            intro.findViewById(button).performClick();
            opens(getaway.class);
            assertTrue(prefs.getBoolean("intro", false));
            assertTrue(intro.isFinishing());
        }
    }

    @Test
    public void signInOpensListAndSavesSession() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("storyfan");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        // The sign-in request goes to the local server; opens waits for the list screen and fails
        // if any screen is started a second time.
        login.findViewById(R.id.btnSignIn).performClick();
        opens(userlist.class);
        assertEquals("storyfan", prefs.getString("uname", ""));
        assertEquals("secret123", prefs.getString("passwd", ""));
        assertEquals("1", prefs.getString("user_id", ""));
        String session = prefs.getString("sessionID", "");
        assertFalse(session.isEmpty());
        assertFalse(prefs.getString("csrf", "").isEmpty());
        // The saved cookie string must carry both the csrf token and the session id under their
        // cookie names, matching the values stored under the separate keys.
        assertTrue(prefs.getString("cookies", "").contains("csrftoken=" + prefs.getString("csrf", "")));
        assertTrue(prefs.getString("cookies", "").contains("sessionid=" + session));
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsAlert() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("storyfan");
        // A wrong password and an empty one both give the same alert, and the button stays enabled
        // for another try.
        for (String password : new String[]{"secret124", ""}) {
            ((EditText) login.findViewById(R.id.password)).setText(password);
            assertEquals("Please check your username & password.", alertAfter(login.findViewById(R.id.btnSignIn)));
            assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
        }
        // After the failures, no session is stored and no screen has been started.
        assertEquals("", prefs.getString("sessionID", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A last click followed by finish checks that a sign-in ending after the screen is gone
        // shows no alert on it.
        login.findViewById(R.id.btnSignIn).performClick(); // then the screen is left
        login.finish();
        assertNoAlertAfterItsTasks();
    }

    @Test
    public void resumeUsesSavedSessionElseSavedCredentials() {
        // With a saved session and both first-start flags set, getaway resumes straight into the
        // list.
        signIn();
        prefs.edit().putBoolean("isFistTime", false).putBoolean("intro", true).apply();
        Robolectric.buildActivity(getaway.class).setup();
        opens(userlist.class);

        // The server rejects this session, so getaway signs in again with the saved name and
        // password, stores a new session and still opens the list.
        prefs.edit().putString("sessionID", "dead").apply();
        Robolectric.buildActivity(getaway.class).setup();
        opens(userlist.class);
        assertNotEquals("dead", prefs.getString("sessionID", ""));
        assertEquals("storyfan", prefs.getString("uname", ""));

        // When the saved password fails too, name and password are cleared to empty strings and
        // login opens; the x default shows the keys still exist, holding empty values.
        prefs.edit().putString("sessionID", "dead").putString("passwd", "forgotten").apply();
        Robolectric.buildActivity(getaway.class).setup();
        opens(LoginPage.class);
        assertEquals("", prefs.getString("uname", "x"));
        assertEquals("", prefs.getString("passwd", "x"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getaway shows a progress dialog with its no-connection message
        // and starts no screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(getaway.class).setup();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("NO CONNEXTION SERVICE", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void listShowsFollowedAccountsWithStoriesAndSearchNarrowsIt() {
        userlist list = showList();
        RecyclerView cards = list.findViewById(R.id.userlist);
        // Three cards for four followed accounts: the account whose story has no items gets no
        // card.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("National Geographic", ((TextView) card(cards, "natgeo").findViewById(R.id.fname)).getText().toString());
        assertEquals("Anna Rossi", ((TextView) card(cards, "chef_anna").findViewById(R.id.fname)).getText().toString());
        // Only the verified account shows the badge.
        assertEquals(View.VISIBLE, card(cards, "natgeo").findViewById(R.id.verfiy).getVisibility());
        assertEquals(View.GONE, card(cards, "chef_anna").findViewById(R.id.verfiy).getVisibility());
        assertEquals(View.GONE, card(cards, "daily_clips").findViewById(R.id.verfiy).getVisibility());
        View header = ((NavigationView) list.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("@storyfan", ((TextView) header.findViewById(R.id.usernames)).getText().toString());

        // The query matches a full name regardless of case and leaves one card; the filter settles
        // on the main looper, so the test waits instead of checking at once.
        list.onQueryTextChange("ROSSI");
        waitFor(() -> cards.getChildCount() == 1 && card(cards, "chef_anna") != null);
        // An empty query brings back all three cards.
        list.onQueryTextChange("");
        assertEquals(3, cards.getAdapter().getItemCount());
        waitFor(() -> cards.getChildCount() == 3);

        // Binding the verified card's holder to an unverified account must hide the badge again,
        // so a recycled view does not keep it.
        View recycled = StorageJobsTest.rebound(cards, cards.getChildAdapterPosition(card(cards, "natgeo")),
                cards.getChildAdapterPosition(card(cards, "chef_anna")));
        assertEquals(View.GONE, recycled.findViewById(R.id.verfiy).getVisibility());
    }

    @Test
    public void tappingACardOpensItsStoryElseAnAlert() throws Exception {
        userlist list = showList();
        RecyclerView cards = list.findViewById(R.id.userlist);
        // A card with story items opens the story screen, titled with the username after an @ and
        // showing one row per item, two here.
        card(cards, "natgeo").performClick();
        Intent story = opens(userData.class);
        userData screen = Robolectric.buildActivity(userData.class, story).setup().get();
        assertEquals("@natgeo", screen.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.userdata)).getAdapter().getItemCount());

        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Rewrites the served data so no line reads item followed by that account; the next tap on
        // its card must then give the empty-story alert.
        Files.write(data.toPath(), text.replace("item chef_anna", "#").getBytes(StandardCharsets.UTF_8));
        assertEquals("This user has empty story.", alertAfter(card(cards, "chef_anna")));

        // With the server stopped the request fails, and that gives the other alert.
        server.stop(0);
        assertEquals("This user has not story yet.", alertAfter(card(cards, "daily_clips")));

        // A last click followed by finish: a request ending after the list is gone must show no
        // alert and start no screen.
        card(cards, "daily_clips").performClick(); // then the list is left
        list.finish();
        assertNoAlertAfterItsTasks();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutClearsSavedValuesAndOpensLogin() {
        userlist list = showList();
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        opens(LoginPage.class);
        assertTrue(list.isFinishing());
        // Each saved key must hold an empty string rather than be missing, and the static session
        // check must report no login.
        for (String key : new String[]{"user_id", "sessionID", "cookies", "csrf", "uname", "passwd"}) {
            assertEquals(key, "", prefs.getString(key, "x"));
        }
        assertFalse(instagram.checkLoginUserSessionID());
    }

    private void signIn() {
        // Signs in without the UI, so a test can start from a logged-in state; the assertion fails
        // the test if the server refuses the login.
        assertTrue(instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", null, "storyfan", "secret123"));
    }

    private userlist showList() {
        signIn();
        userlist list = Robolectric.buildActivity(userlist.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.userlist);
        // The list loads on other threads, so the test waits until all three cards are laid out.
        waitFor(() -> cards.getChildCount() == 3);
        return list;
    }

    /**
     * The card of that username among the laid-out cards, or null.
     */
    private static View card(RecyclerView cards, String username) {
        // Only laid-out children are searched, so a card outside the visible area also gives null.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.uname)).getText().toString().equals(username)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Waits for the app to open that screen, lets the tasks still pending end, and checks they do
     * not open it, or another screen, again.
     */
    private static Intent opens(Class<? extends Activity> screen) {
        Intent first = null;
        long end = System.currentTimeMillis() + 10000;
        // The loop runs until 10 s pass or, once a start is seen, 15 rounds in a row see no new
        // start; quiet resets on each start. Each round sleeps 20 ms, so the quiet stretch is at
        // least about 300 ms of real time and 750 ms of looper time.
        for (int quiet = 0; System.currentTimeMillis() < end && (first == null || quiet < 15); quiet++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                assertEquals(screen.getName(), next.getComponent().getClassName());
                // Any second start fails the test, even one of the same screen.
                assertNull(screen.getSimpleName() + " opened twice", first);
                first = next;
                quiet = 0;
            }
            idle();
        }
        assertNotNull(screen.getSimpleName() + " not opened", first);
        return first;
    }

    /**
     * Clicks and returns the message of the alert that shows.
     */
    private static String alertAfter(View view) {
        // Keeps the dialog shown before the click, so it is not mistaken for the new alert; the
        // wait also passes over progress dialogs, since they are not support AlertDialogs.
        final Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The text sits in the platform's message view inside the alert.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the screen's tasks end, and checks they show no alert on it. */
    private static void assertNoAlertAfterItsTasks() {
        // Idles for 1.5 s of real time, then requires the latest dialog to be unchanged, so no
        // task posted an alert after the screen finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before the first round, so one already true returns at once;
        // otherwise the test fails with timed out after 10 s.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        try {
            // The real sleep gives background threads time to finish; idleFor then advances the
            // paused main looper by 50 ms and runs what those threads posted.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
