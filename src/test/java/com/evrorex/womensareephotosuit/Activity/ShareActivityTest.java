/*
 * Robolectric tests of ShareActivity, seen from outside. reset puts a green PNG behind a
 * MediaStore-style Uri in AppState and empties shareItems. Tests then install fake apps that
 * accept image sends and open the activity. The checks cover the preview and Up, the order and
 * limit of share targets, the chooser intents, the store link behind More, the file-provider path
 * below API 29, and the recommended-apps grid, both fed from a local HTTP feed and hidden when no
 * feed arrives.
 */
package com.evrorex.womensareephotosuit.Activity;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.evrorex.womensareephotosuit.R;
import com.evrorex.womensareephotosuit.Utility.AppState;
import com.evrorex.womensareephotosuit.model.ShareItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Activities use the same package manager and content resolver, so installs and registered
     * streams made through this context are visible to ShareActivity.
     */
    Context context = RuntimeEnvironment.getApplication();

    // A green picture saved by photo selection
    @Before
    public void reset() {
        AppState.imageUri = Uri.parse("content://media/external/images/media/1");
        // Nothing loaded; an empty list, as an earlier test's activity may still lay out its grid
        AppState.shareItems = new ArrayList<>();
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A supplier hands out a new stream on each open, so the picture can be read more than
        // once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(AppState.imageUri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    // An app that takes ACTION_SEND of image/*, as a phone would have it
    private void install(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        // This label is what targetLabels compares against.
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private ShareActivity open() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private List<String> targetLabels(ShareActivity activity) {
        List<String> labels = new ArrayList<>();
        // Test and activity share a package, so the target list is read directly.
        for (ShareActivity.AppInfo target : activity.shareTargets) {
            labels.add(target.getLabel());
        }
        return labels;
    }

    // Taps the icon of the share grid's entry at position; returns the intent the chooser offers
    private Intent share(ShareActivity activity, int position) {
        // getView builds a cell without a layout pass; clicking its icon starts the share.
        View cell = activity.shareGrid.getAdapter().getView(position, null, activity.shareGrid);
        cell.findViewById(R.id.shareicon).performClick();
        // The send intent travels inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("store/apps/details?id="));
        return send;
    }

    @Test
    public void previewShowsTheSavedPictureAndUpCloses() throws Exception {
        ShareActivity activity = open();
        assertEquals("Share Image", activity.getSupportActionBar().getTitle());
        // The preview is decoded off the main thread. The loop polls up to 50 times, sleeping 100
        // ms each time, about 5 s in all, and idles the main looper so the posted result can run.
        for (int i = 0; i < 50 && activity.savedImage.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) activity.savedImage.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Up arrives as android.R.id.home and must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void targetsFollowThePriorityUpToThreeThenMoreAndShareThePicture() throws Exception {
        // Six apps accept images, installed in an order unlike the expected one.
        install("com.pinterest", "Pinterest");
        install("com.whatsapp.w4b", "WhatsApp Business");
        install("com.example.notes", "Notes");
        install("com.google.android.gm", "Gmail");
        install("com.instagram.android", "Instagram");
        install("com.facebook.katana", "Facebook");

        ShareActivity activity = open();
        // Only three named targets appear, in the activity's priority order rather than install
        // order, followed by More; Notes matches no target name.
        assertEquals(Arrays.asList("WhatsApp Business", "Gmail", "Facebook", "More"), targetLabels(activity));

        // Entry 1 targets Gmail's package, while entry 3, More, leaves the package unset so the
        // chooser lists every app; both carry the saved picture's Uri.
        Intent toGmail = share(activity, 1);
        assertEquals("com.google.android.gm", toGmail.getPackage());
        assertEquals(AppState.imageUri, toGmail.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent toAll = share(activity, 3);
        assertNull(toAll.getPackage());
        assertEquals(AppState.imageUri, toAll.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aLabelMustStartWithATargetNameElseOnlyShareIsListed() throws Exception {
        // "My Gmail" contains a target name but does not start with one, so it is not listed.
        install("com.example.mygmail", "My Gmail");
        install("com.example.notes", "Notes");

        assertEquals(Arrays.asList("Share"), targetLabels(open()));
    }

    @Test
    public void moreOpensTheStoreSearch() {
        ShareActivity activity = open();
        // Clicking the More header must open the store search given below.
        activity.moreTitleLayout.performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Example+Studio", store.getDataString());
    }

    @Test
    public void belowApi29ThePictureSavedByPhotoSelectionIsSharedThroughTheFileProvider() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forced to 28 so PhotoSelectionActivity takes the file-path branch; the finally block
        // restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            PhotoSelectionActivity selection = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
            Uri photo = PhotoSelectionActivityTest.bluePhoto(selection.getContentResolver());
            // Saves the framed PNG under the app's Pictures folder and sets AppState.imagePath.
            // imageUri from reset is still set, so the share must be taking the path below API 29.
            PhotoSelectionActivityTest.answerPick(selection, Activity.RESULT_OK, new Intent().setData(photo));

            Uri shared = share(open(), 0).getParcelableExtra(Intent.EXTRA_STREAM);
            // The authority is the package name plus ".provider"; decoding the opened stream shows
            // the provider serves the saved file.
            assertEquals(context.getPackageName() + ".provider", shared.getAuthority());
            try (InputStream in = context.getContentResolver().openInputStream(shared)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void recommendedAppsFromTheFeedAreShownAndATapOpensTheirLink() throws Exception {
        // Port and path come from the app's feed URL, so the local server answers the very request
        // the app makes.
        URL feed = new URL(context.getString(R.string.recommend_feed_url));
        byte[] body = ("[{\"label\": \"Photo Frames\", \"image\": \"http://localhost:" + feed.getPort() + "/none.png\","
                + " \"link\": \"market://details?id=com.example.frames\"}]").getBytes(UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", feed.getPort()), 0);
        // Replies to any request on that path with a one-item JSON array.
        server.createContext(feed.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ShareActivity activity = open();
            // Each round sleeps 100 ms of real time for the feed thread and advances the looper by
            // 1 s. Twenty rounds reach at most 20 s, short of the 25 s after which an empty grid
            // is hidden.
            for (int i = 0; i < 20 && activity.recyclerViewRecommend.getAdapter() == null; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(View.VISIBLE, activity.recyclerViewRecommend.getVisibility());
            assertEquals(1, activity.recyclerViewRecommend.getAdapter().getItemCount());
            ShareActivity.RecommendAdapter.RecommendViewHolder item = (ShareActivity.RecommendAdapter.RecommendViewHolder)
                    activity.recyclerViewRecommend.findViewHolderForAdapterPosition(0);
            assertEquals("Photo Frames", item.label.getText().toString());

            // A tap opens the item's link with ACTION_VIEW.
            item.itemView.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=com.example.frames", opened.getDataString());
        } finally {
            // Stopping at once frees the port for later runs.
            server.stop(0);
        }
    }

    @Test
    public void withNoFeedTheRecommendedGridIsGoneAfterTwentyFiveChecks() {
        ShareActivity activity = open();
        // After 24 s of looper time the grid is still visible and at 25 s it is gone, consistent
        // with twenty-five checks one second apart.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertEquals(View.VISIBLE, activity.recyclerViewRecommend.getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.recyclerViewRecommend.getVisibility());

        // The checks have stopped: items arriving later are not shown
        AppState.shareItems = new ArrayList<>(Arrays.asList(new ShareItem("Late", "", "")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.recyclerViewRecommend.getVisibility());
    }
}
