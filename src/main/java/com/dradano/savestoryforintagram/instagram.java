/*
 * Blocking HTTP client for Instagram's web and app endpoints, with login state held in static
 * fields shared by every screen. initInstagramCookies fetches the home page for the csrf cookie,
 * getLoginInstagram posts the form with it and stores the session and user ids, and later calls
 * send those ids as cookies. getUserList and getUserData refill the public lists userList and
 * userResults, which screens read after the call returns. Every request goes through open, which
 * applies the server override, timeouts and user agent, and read, which turns an error status into
 * an exception.
 */
package com.dradano.savestoryforintagram;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Instagram client: cookies and csrf token, sign in, session check, the reels tray and one
 * user's story items. All calls block, so the screens run them from AsyncTasks.
 * <p>
 * The system property "instagram.server" (for example http://127.0.0.1:8765) sends every www. and
 * i. request to that server instead; unset, the URLs are used as given.
 */
public class instagram {
    private static final String SERVER_PROPERTY = "instagram.server";
    private static final String USER_AGENT = "Instagram 10.26.0 Android";
    private static final String CURRENT_USER_URL = "https://i.instagram.com/api/v1/accounts/current_user/";
    private static final String REEL_MEDIA_URL = "https://i.instagram.com/api/v1/feed/user/%s/reel_media/";
    private static final String HOME_URL = "https://www.instagram.com/";

    /**
     * Each fetch clears its list first, so a failed fetch leaves it empty or only partly filled.
     */
    public static ArrayList<usermap> userList = new ArrayList<>();
    public static ArrayList<usermapdata> userResults = new ArrayList<>();

    private static CookieManager cookiesManagers;
    /**
     * Empty until login or setSessionID; sent as it is in every session request.
     */
    private static String sessionID = "";
    private static String userID = "";

    public static void setCookiesManagers(CookieManager manager) {
        cookiesManagers = manager;
    }

    public static CookieManager getCookiesManagers() {
        return cookiesManagers;
    }

    public static void setSessionID(String id) {
        sessionID = id;
    }

    public static void setUserID(String id) {
        userID = id;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network it reports offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fetches the page and keeps the cookies it sets, the csrf token among them; null on failure.
     */
    public static CookieManager initInstagramCookies(String url) {
        try {
            HttpURLConnection connection = open(url);
            CookieManager manager = new CookieManager();
            // Cookies are filed under the home URI whatever url was fetched, so cookie() and
            // cookieHeader() find them there.
            manager.put(URI.create(HOME_URL), connection.getHeaderFields());
            // The body is discarded, but read throws on an error status, so a 4xx or 5xx page
            // gives null.
            read(connection);
            return manager;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Posts the credentials with the csrf token. On success the session and user ids are kept and
     * saved with the credentials in getaway's preferences.
     */
    public static boolean getLoginInstagram(String url, CookieManager cookies, String user, String pass) {
        try {
            if (cookies == null) {
                // If this fetch fails, cookies stays null and cookie() throws, which the catch
                // turns into false.
                cookies = initInstagramCookies(HOME_URL);
                setCookiesManagers(cookies);
            }
            String csrf = cookie(cookies, "csrftoken");
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Cookie", cookieHeader(cookies));
            connection.setRequestProperty("X-CSRFToken", csrf);
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.setRequestProperty("Referer", HOME_URL);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // URL-encoding keeps an & or = in the password from splitting the form.
            String form = "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Writing the output sends the request; the response's Set-Cookie headers, the new
            // sessionid among them, are merged into the same manager before the body is read.
            cookies.put(URI.create(HOME_URL), connection.getHeaderFields());
            JSONObject answer = new JSONObject(read(connection));
            String session = cookie(cookies, "sessionid");
            // Login counts only when the JSON says authenticated and a sessionid cookie arrived; a
            // missing flag reads as false.
            if (!answer.optBoolean("authenticated", false) || session.isEmpty()) {
                return false;
            }
            setSessionID(session);
            // A missing userId throws into the catch and returns false after sessionID has already
            // been set.
            setUserID(answer.getString("userId"));
            // The csrf value is read again here, after the login response may have replaced the
            // token.
            getaway.sharedPref.edit()
                    .putString("user_id", userID)
                    .putString("sessionID", sessionID)
                    .putString("cookies", cookieHeader(cookies))
                    .putString("csrf", cookie(cookies, "csrftoken"))
                    .putString("uname", user)
                    .putString("passwd", pass)
                    .apply();
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * True only while the server still accepts the session id.
     */
    public static boolean checkLoginUserSessionID() {
        try {
            JSONObject answer = new JSONObject(read(openWithSession(CURRENT_USER_URL)));
            // An error status, a timeout or a body that is not JSON all end in false, the same as
            // a rejected session.
            return "ok".equals(answer.optString("status"));
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Fills userList, cleared first, with the accounts of the reels tray.
     */
    public static boolean getUserList(String url) {
        userList.clear();
        try {
            // A response without "tray" throws and returns false with userList empty.
            JSONArray tray = new JSONObject(read(openWithSession(url))).getJSONArray("tray");
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                // pk and username are required for each entry; the other fields default to "" or
                // false when absent.
                userList.add(new usermap(user.getString("pk"), user.getString("username"),
                        user.optString("full_name"), user.optString("profile_pic_url"),
                        user.optBoolean("is_verified")));
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Fills userResults, cleared first, with the user's story items; true with an empty list for an
     * empty story, false when the request fails.
     */
    public static boolean getUserData(String userId) {
        userResults.clear();
        try {
            JSONObject reel = new JSONObject(read(openWithSession(String.format(REEL_MEDIA_URL, userId))));
            JSONArray items = reel.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // media_type 2 is treated as a video; any other value is taken as a picture with
                // an empty video link.
                boolean isVideo = item.getInt("media_type") == 2;
                // The first candidate and the first video version are taken; an item lacking them
                // throws, so the call returns false with the earlier items left in userResults.
                String picture = item.getJSONObject("image_versions2").getJSONArray("candidates")
                        .getJSONObject(0).getString("url");
                String video = isVideo ? item.getJSONArray("video_versions").getJSONObject(0).getString("url") : "";
                userResults.add(new usermapdata(item.getJSONObject("user").getString("username"), isVideo, picture, video));
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    private static HttpURLConnection openWithSession(String url) throws Exception {
        HttpURLConnection connection = open(url);
        // Session calls send only these two cookies, not the csrf or other cookies held in
        // cookiesManagers.
        connection.setRequestProperty("Cookie", "sessionid=" + sessionID + "; ds_user_id=" + userID);
        return connection;
    }

    private static HttpURLConnection open(String url) throws Exception {
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (!server.isEmpty()) {
            url = url.replaceFirst("^https?://(www\\.|i\\.)instagram\\.com", server);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s connect and read timeouts bound each blocking call.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * The response body; an error status throws, so callers fail.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        // Any status of 400 or above throws, so callers see a failure and never parse an error
        // body.
        if (connection.getResponseCode() >= 400) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
            // across reads stays intact.
            return body.toString("UTF-8");
        } finally {
            // Disconnects even when reading throws.
            connection.disconnect();
        }
    }

    private static String cookie(CookieManager cookies, String name) {
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            // The first cookie with this name wins, from any domain in the store; "" when there is
            // none.
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return "";
    }

    private static String cookieHeader(CookieManager cookies) throws Exception {
        // CookieManager.get builds a Cookie request header from the stored cookies that match the
        // home URI, and its values are joined with "; ".
        Map<String, List<String>> header = cookies.get(URI.create(HOME_URL), new HashMap<String, List<String>>());
        List<String> values = header.get("Cookie");
        return values == null ? "" : TextUtils.join("; ", values);
    }

    /**
     * One account of the reels tray.
     */
    public static class usermap {
        private final String id, username, profile_pic;
        public final String fullname;
        private final boolean verify;

        usermap(String id, String username, String fullname, String profile_pic, boolean verify) {
            this.id = id;
            this.username = username;
            this.fullname = fullname;
            this.profile_pic = profile_pic;
            this.verify = verify;
        }

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullname;
        }

        public String getProfile_pic() {
            return profile_pic;
        }

        public boolean getVerify() {
            return verify;
        }
    }

    /**
     * One story item: its owner, and its picture and, for a video, the video link.
     */
    public static class usermapdata {
        private final String username, picture, video;
        private final boolean isVideo;

        usermapdata(String username, boolean isVideo, String picture, String video) {
            this.username = username;
            this.isVideo = isVideo;
            this.picture = picture;
            this.video = video;
        }

        public String getUsername() {
            return username;
        }

        public boolean getIsVideo() {
            return isVideo;
        }

        public String getPicture() {
            return picture;
        }

        public String getVideo() {
            return video;
        }
    }
}
