/*
 * Drives PhotoSelectionActivity through its picker request and result under Robolectric. One test
 * answers with a blue image, then reads back the saved PNG, the Uri recorded in AppState, the
 * ShareActivity start and the finish. The other cancels and checks that nothing was inserted or
 * started. ShareActivityTest also uses the bluePhoto and answerPick helpers.
 */
package com.evrorex.womensareephotosuit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrorex.womensareephotosuit.R;
import com.evrorex.womensareephotosuit.Utility.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode gives decoded and drawn bitmaps real pixel values, which the pixel asserts
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectionActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity whose onCreate
     * has already started the picker.
     */
    PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
    ContentResolver resolver = activity.getContentResolver();

    @Before
    public void reset() {
        // AppState is static and outlives a test; clearing it keeps an earlier test's value from
        // satisfying the assertions.
        AppState.imageUri = null;
        AppState.imagePath = null;
    }

    // A blue photo as a content Uri that the picker hands back
    static Uri bluePhoto(ContentResolver resolver) {
        // Smaller than the frame, so framePhoto has to stretch it.
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/blue");
        // Opening this Uri through the resolver yields these PNG bytes, as a real picker's content
        // Uri would.
        shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    // Answers the started photo selection's request for an image
    static void answerPick(PhotoSelectionActivity activity, int resultCode, Intent result) {
        // Takes the request that onCreate started; the two asserts confirm it is the image picker.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("image/*", request.getType());
        // Delivered with the request's code, so onActivityResult sees PICK_PHOTO.
        shadowOf(activity).receiveResult(request, resultCode, result);
    }

    @Test
    public void pickedPhotoIsPutIntoTheChosenFrameSavedAndShared() {
        // Maps to drawable saree5, which the pixel checks decode below.
        AppState.selectedPosition = 4;
        // the first insert of a resolver here gets id 1
        Uri savedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures the bytes that savePicture compresses into the inserted row.
        shadowOf(resolver).registerOutputStream(savedUri, saved);

        answerPick(activity, Activity.RESULT_OK, new Intent().setData(bluePhoto(resolver)));

        assertEquals(savedUri, AppState.imageUri);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.saree5);
        Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // At the centre the frame is transparent, so the photo's blue must show; at (1, 1) the
        // picture must equal the frame's own pixel.
        int x = frame.getWidth() / 2, y = frame.getHeight() / 2;
        assertEquals(0, Color.alpha(frame.getPixel(x, y)));
        assertEquals(Color.BLUE, picture.getPixel(x, y));
        assertEquals(frame.getPixel(1, 1), picture.getPixel(1, 1));
    }

    @Test
    public void cancelledPickSavesNothingAndCloses() {
        answerPick(activity, Activity.RESULT_CANCELED, null);

        // No insert statement means savePicture never ran.
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
        assertNull(AppState.imageUri);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
