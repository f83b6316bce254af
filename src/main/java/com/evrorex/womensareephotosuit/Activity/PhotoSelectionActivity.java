/*
 * Asks the system picker for an image, then, once the result comes back, decodes it and draws it
 * under the frame drawable picked by AppState.selectedPosition. The combined picture is saved as a
 * PNG, and its location is recorded in AppState for the share screen, which is opened next. Saving
 * is the step between framing and sharing: ShareActivity starts only once both have succeeded.
 * Every result, whether picked, cancelled or failed, ends with the screen finishing.
 */
package com.evrorex.womensareephotosuit.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.womensareephotosuit.Utility.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for a photo, puts it under the frame chosen on the grid, saves the picture and moves on to
 * the share screen.
 */
public class PhotoSelectionActivity extends AppCompatActivity {
    /**
     * Request code of the picker launch, matched again in onActivityResult.
     */
    static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker started by the first instance is not launched a second time;
        // its result is delivered to the new instance.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick just closes the screen
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // framePhoto and savePicture both throw IOException, so a failure in either skips
                // the start of ShareActivity.
                savePicture(framePhoto(data.getData()));
                startActivity(new Intent(PhotoSelectionActivity.this, ShareActivity.class));
            } catch (IOException e) {
                // Only logged; AppState keeps whatever picture location it held before, because
                // savePicture sets it after writing.
                Log.e("PhotoSelection", "Picture not saved: " + e);
            }
        }
        // Runs on every result, so backing out of the share screen does not return here.
        finish();
    }

    // Draws the photo over the whole frame, then the frame over it: the photo shows where the
    // frame is transparent. Frame n is saree{n+1}, the grid's order.
    private Bitmap framePhoto(Uri photoUri) throws IOException {
        // The lookup is by name, so position 4 asks for drawable saree5.
        int frameId = getResources().getIdentifier("saree" + (AppState.selectedPosition + 1), "drawable", getPackageName());
        Bitmap frame = BitmapFactory.decodeResource(getResources(), frameId);
        Bitmap photo;
        try (InputStream in = getContentResolver().openInputStream(photoUri)) {
            photo = BitmapFactory.decodeStream(in);
        }
        // decodeStream answers null for bytes that are not a decodable image; turning that into
        // IOException routes it to the caller's catch.
        if (photo == null) {
            throw new IOException("not an image: " + photoUri);
        }
        // The output has the frame's size, not the photo's; a 20×20 photo is stretched to the
        // frame's full width and height, and its aspect ratio is not kept.
        Bitmap picture = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawBitmap(photo, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
        // Drawn last, so opaque frame pixels cover the photo.
        canvas.drawBitmap(frame, 0, 0, null);
        return picture;
    }

    // From API 29 the picture goes to MediaStore's Pictures, before to the app's Pictures folder,
    // which the FileProvider serves.
    private void savePicture(Bitmap picture) throws IOException {
        // Millisecond time in the name keeps successive saves from reusing one name.
        String name = "saree_" + System.currentTimeMillis() + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH exists only from API 29, which is why it sits inside this branch.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + name);
            }
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AppState.imageUri = uri;
        } else {
            // App-specific external storage needs no storage permission.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AppState.imagePath = file.getAbsolutePath();
        }
    }
}
