/*
 * Robolectric tests of the survey screen's Get started button. The helper checks the level, reason
 * and gender radio buttons and can pick an age. It then clicks the button and returns the
 * activity. With every answer given, the tests expect the start screen to open. With the age left
 * out, they expect a toast and no new screen.
 */
package com.elnodor.greenglishgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.elnodor.greenglishgame.game.GameStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    private SurveyActivity answer(boolean withAge) {
        SurveyActivity activity = Robolectric.setupActivity(SurveyActivity.class);
        ((RadioButton) activity.findViewById(R.id.levelAdvanced)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.whyExam)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.genderOther)).setChecked(true);
        // Position 2 is the item shown as 18–24. Leaving the spinner untouched is how the second
        // test makes an answer missing.
        if (withAge)
            activity.ageSpinner.setSelection(2);
        // A spinner delivers its item-selected callback through the main looper, so it is drained
        // before the click reads the answers.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.getStartedButton).performClick();
        // Draining again lets whatever the click posts, such as the toast or the next activity,
        // settle before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void allAnswersOpenTheStartScreen() {
        SurveyActivity activity = answer(true);
        assertEquals("18–24", activity.ageTextView.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameStartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMissingAnswerGivesTheToast() {
        SurveyActivity activity = answer(false);
        assertEquals("Please enter all the information", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
