/*
 * Decides when to ask the user for a review, from a visit counter, an enabled flag, a prompt count
 * and the week of the last prompt. All four are loaded from the preference store at construction
 * and each is written back when it changes. Callers increment the counter per visit, check
 * shouldPrompt, and call recordPrompt after prompting.
 */
package com.pellevex.bearingcompass;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReviewPrompter {

  private PreferenceStore prefs;
  private int counter;
  private boolean enabled;
  private int promptCount;
  private int lastPromptWeek;

  public ReviewPrompter(Context context) {
    this.prefs = new PreferenceStore(context);
    this.counter = this.prefs.getInt(PreferenceStore.nbVisitsKey, 0);
    this.enabled = this.prefs.getBoolean(PreferenceStore.askFeedbackKey, true);
    this.promptCount = this.prefs.getInt(PreferenceStore.feedbackDelayKey, 0);
    this.lastPromptWeek = this.prefs.getInt(PreferenceStore.lastFeedbackDateKey, 0);
  }

  private int currentWeek() {
    Calendar cal = new GregorianCalendar();

    cal.setTime(new Date());

    return cal.get(Calendar.WEEK_OF_YEAR);
  }

  public void disablePrompt() {
    this.enabled = false;
    this.prefs.putBoolean(PreferenceStore.askFeedbackKey, false);
  }

  public boolean shouldPrompt() {

    int currentWeek = currentWeek();

    // Only prompt on every tenth visit while prompting is enabled.
    if (((this.counter % 10) != 9) || !this.enabled) return false;

    // Never prompted before.
    if (this.promptCount == 0) return true;

    // Example: last prompt in week 50, now week 2, gives 2 + 52 - 50 = 4 weeks, enough when
    // promptCount is 2.
    if (currentWeek < this.lastPromptWeek) {
      // The week number wrapped around at the start of a new year.
      currentWeek = currentWeek + 52;
      if ((currentWeek - this.lastPromptWeek) >= this.promptCount) return true;
    }
    else {
      if ((currentWeek - this.lastPromptWeek) >= this.promptCount) return true;
    }

    return false;
  }

  public void recordPrompt() {
    lastPromptWeek = currentWeek();
    this.prefs.putInt(PreferenceStore.lastFeedbackDateKey, this.lastPromptWeek);

    // The count stops at 2, so the weeks needed between prompts go from one to two, then stay.
    if (this.promptCount < 2) {
      this.promptCount++;
      this.prefs.putInt(PreferenceStore.feedbackDelayKey, promptCount);
    }
  }

  public void incrementCounter() {
    this.counter++;
    this.prefs.putInt(PreferenceStore.nbVisitsKey, this.counter);
  }
}
