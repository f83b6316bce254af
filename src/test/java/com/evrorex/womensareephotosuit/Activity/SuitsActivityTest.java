/*
 * Tests SuitsActivity, reached the way a launcher reaches it, through the manifest's launch
 * intent. One test checks the title, the count of 30 frames, the cell size derived from the screen
 * width, and that Up closes. The other taps a cell and expects its position in AppState, a start
 * of PhotoSelectionActivity and the screen finishing.
 */
package com.evrorex.womensareephotosuit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrorex.womensareephotosuit.Utility.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuitsActivityTest {

    // Starts the launcher activity that the manifest names, as the launcher does
    private SuitsActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the cast below fails if the manifest names a different
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (SuitsActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void browseShowsThirtyFramesInCellsOfHalfWidthAndUpCloses() throws Exception {
        SuitsActivity activity = launch();
        assertEquals("Women Sarees", activity.getSupportActionBar().getTitle());
        assertEquals(30, activity.recyclerView.getAdapter().getItemCount());
        SuitsActivity.SuitsAdapter.SuitViewHolder cell =
                (SuitsActivity.SuitsAdapter.SuitViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(1);
        int width = activity.screenWidth;
        // Both sizes use integer division: a 480-pixel screen gives a cell 240 wide and 240 + 60 =
        // 300 high.
        assertEquals(width / 2, cell.innerLayout.getWidth());
        assertEquals(width / 2 + width / 8, cell.innerLayout.getHeight());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFrameStoresItsPositionAndOpensPhotoSelection() throws Exception {
        SuitsActivity activity = launch();
        // Position 3 is stored as is, which PhotoSelectionActivity turns into drawable saree4.
        activity.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals(3, AppState.selectedPosition);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
