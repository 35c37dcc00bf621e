/*
 * Drives the intro screen under Robolectric. A click on NEXT while the terms checkbox is unchecked
 * must raise the slide's error toast and leave the pager on that slide. Once the box is checked,
 * the next NEXT click reaches the start button, and clicking it finishes the activity with
 * RESULT_OK.
 */
package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zallavan.chattyradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The intro's NEXT button (the AppIntro stand-in's bar). */
    private static View next(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text as a substring, ignoring case, across the whole decor
        // view, and the first match is taken, so an empty result throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, "NEXT", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void theTermsSlideRefusesToPassUntilCheckedAndSetupEndsTheIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        CheckBox terms = intro.findViewById(R.id.checkBox);
        next(intro).performClick();
        assertEquals(intro.getString(R.string.message_intro_slide3_error), ShadowToast.getTextOfLatestToast());
        // A checkbox that is still shown proves the refused click kept the pager on the terms
        // slide.
        assertTrue(terms.isShown());

        terms.setChecked(true);
        next(intro).performClick();
        assertTrue(intro.findViewById(R.id.start_button).isShown());
        intro.findViewById(R.id.start_button).performClick();
        assertTrue(intro.isFinishing());
        // The result code is read from the activity's shadow, because finishing only records it
        // and nothing receives it here.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }
}
