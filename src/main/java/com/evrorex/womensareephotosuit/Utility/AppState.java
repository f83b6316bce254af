package com.evrorex.womensareephotosuit.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.evrorex.womensareephotosuit.model.ShareItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the chosen frame, the saved picture and the recommended apps.
 */
public class AppState {
    // Position of the frame tapped on the grid
    public static int selectedPosition;
    // The saved picture: a content Uri from API 29, a file path before
    public static Uri imageUri;
    /**
     * Set only below API 29; from API 29 imageUri is set instead.
     */
    public static String imagePath;
    // Recommended apps, set once the feed has been read
    public static volatile List<ShareItem> shareItems;

    /**
     * True only when there is an active network and it is connected. No network gives a null
     * NetworkInfo, which counts as false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads the feed, a JSON array of {label, image, link}, on a background thread into shareItems;
     * a feed that can't be read or parsed leaves shareItems as it was.
     */
    public static void loadShareItems(final String feedUrl) {
        // Each call starts its own thread. Two calls race, and the last one to finish sets
        // shareItems.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        // Runs even when reading fails, so the connection is always released.
                        connection.disconnect();
                    }
                    // The body is decoded as UTF-8 whatever charset the server names.
                    JSONArray feed = new JSONArray(body.toString("UTF-8"));
                    List<ShareItem> items = new ArrayList<>();
                    for (int i = 0; i < feed.length(); i++) {
                        JSONObject item = feed.getJSONObject(i);
                        // getString throws on a missing key. That exception is caught below, so
                        // one bad entry drops the whole feed.
                        items.add(new ShareItem(item.getString("label"), item.getString("image"), item.getString("link")));
                    }
                    // The list is filled before this single assignment, so readers never see it
                    // half-built.
                    shareItems = items;
                } catch (Exception e) {
                    Log.e("AppState", "Recommended apps not loaded: " + e);
                }
            }
        }).start();
    }
}
