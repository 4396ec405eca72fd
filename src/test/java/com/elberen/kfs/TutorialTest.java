/*
 * Runs TutorialActivity under Robolectric and pages it with the Next button and Back, checking
 * each page's drawable, that nothing is started early, and that the click past the last page
 * finishes it and starts MainMenu.
 */
package com.elberen.kfs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial's Next (the layout's button) and Back. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void nextStepsThroughImagesToMenuAndBackNeverLeaves() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ImageView image = tutorial.findViewById(R.id.imageTut);
        // Found by position: Next must stay the second child of the image's parent.
        View next = ((ViewGroup) image.getParent()).getChildAt(1);
        int[] pages = {R.drawable.tut01, R.drawable.tut02, R.drawable.tut03,
                R.drawable.tut04, R.drawable.tut05, R.drawable.tut06};
        // After one Next the two Backs must bring the first page back without finishing, as the
        // loop's first check shows.
        next.performClick();
        tutorial.onBackPressed();
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        for (int page : pages) {
            assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertNull(shadowOf(tutorial).getNextStartedActivity());
            next.performClick();
        }
        assertTrue(tutorial.isFinishing());
        assertEquals(MainMenu.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }
}
