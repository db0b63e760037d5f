/*
 * Checks the prompter's visit counting and its spacing in weeks, all through stored preferences.
 * Each visit builds a new prompter, bumps the stored count and asks whether to prompt, so nothing
 * carries over in the objects. recordPrompt stores the current week and raises the delay, and
 * disablePrompt turns prompting off.
 */
package com.pellevex.bearingcompass;

import static com.pellevex.bearingcompass.PreferenceStore.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class ReviewPrompterTest {
    /**
     * A fresh prompter on every call means the count and the decision can only come from the
     * stored preferences.
     */
    private static boolean visit() {
        ReviewPrompter prompter = new ReviewPrompter(TestSupport.context());
        prompter.incrementCounter();
        return prompter.shouldPrompt();
    }

    /**
     * A count of 8 makes the increment land on 9, a prompting visit. The stored delay in weeks and
     * the week of the last prompt then decide the answer.
     */
    private static boolean asks(int delay, int lastWeek) {
        PreferenceStore prefs = TestSupport.prefs();
        prefs.putInt(nbVisitsKey, 8);
        prefs.putInt(feedbackDelayKey, delay);
        prefs.putInt(lastFeedbackDateKey, lastWeek);
        return visit();
    }

    /** Of 30 visits, every tenth asks (9th, 19th, 29th); none once disabled. */
    @Test
    public void asksEveryTenthVisitUntilDisabled() {
        List<Integer> asked = new ArrayList<>();
        for (int visit = 1; visit <= 30; visit++) {
            if (visit()) {
                asked.add(visit);
            }
        }
        // Prompts fall on visits 9, 19 and 29, where the count is 9 modulo 10.
        assertEquals(Arrays.asList(9, 19, 29), asked);
        new ReviewPrompter(TestSupport.context()).disablePrompt();
        // 38 makes the next visit 39, which would otherwise prompt, so the false here comes from
        // disablePrompt alone.
        TestSupport.prefs().putInt(nbVisitsKey, 38);
        assertFalse(visit());
    }

    /** The week gap grows 0, 1, 2 with each prompt and counts across a new year. */
    @Test
    public void weekGapsGrowAndSpanANewYear() {
        // The current week comes from the default GregorianCalendar, the same number recordPrompt
        // is checked to store.
        int week = new GregorianCalendar().get(Calendar.WEEK_OF_YEAR);
        assertTrue(asks(0, 0));
        new ReviewPrompter(TestSupport.context()).recordPrompt();
        assertEquals(week, TestSupport.prefs().getInt(lastFeedbackDateKey, 0));
        assertEquals(1, TestSupport.prefs().getInt(feedbackDelayKey, 0));
        // A delay of 1 with the last prompt this week is too soon; one week back is enough.
        assertFalse(asks(1, week));
        assertTrue(asks(1, week - 1));
        new ReviewPrompter(TestSupport.context()).recordPrompt();
        assertEquals(2, TestSupport.prefs().getInt(feedbackDelayKey, 0));
        assertFalse(asks(2, week - 1));
        assertTrue(asks(2, week - 2));
        // A stored week above the current one stands for a prompt late in the previous year, for
        // example week 52 seen from week 1, and counts as far enough apart.
        assertTrue(asks(2, week + 1));
    }
}
