/*
 * Checks the rating dialog's show rules and the once-a-day answers of CheckAndSave, calling them
 * directly after one launch. shows() clears and seeds the rating preferences and sets
 * RateDialog.canShowRatingDialog. It then compares the latest dialog before and after showAfter(5)
 * to tell whether a new one appeared.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorronor.tiago.esldailyshot.dialogs.RateDialog;
import com.dorronor.tiago.esldailyshot.helpers.CheckAndSave;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules under the rating dialog and the daily checks. */
public class DailyRulesTest extends AppTestBase {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    private SharedPreferences ratePrefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    /** Stores the launches counted so far and the first launch's age, then runs one start's check. */
    private boolean shows(MainActivity activity, int launches, long daysAgo, boolean allowed) {
        // Clearing first stops a disabled flag from an earlier case carrying over; daysAgo is in
        // milliseconds and callers pass multiples of DAY.
        ratePrefs().edit().clear().putInt("first_launch_count", launches)
                .putLong("first_launch_date", System.currentTimeMillis() - daysAgo).commit();
        // The assertion messages treat false here as the case of fewer than 3 sessions.
        RateDialog.canShowRatingDialog = allowed;
        Dialog before = ShadowDialog.getLatestDialog();
        new RateDialog(activity, activity, false).showAfter(5);
        Dialog after = ShadowDialog.getLatestDialog();
        // A new dialog object that is showing means the prompt appeared; an unchanged latest
        // dialog means it did not.
        return after != before && after.isShowing();
    }

    @Test
    public void ratingDialogNeedsSessionsLaunchesAndDays() {
        MainActivity activity = launch(false);
        assertFalse("fewer than 3 sessions", shows(activity, 9, 9 * DAY, false));
        // 9 stored plus this start gives 10, even though the dialog stayed hidden.
        assertEquals("the launch is still counted", 10, ratePrefs().getInt("first_launch_count", 0));
        assertFalse("4th launch", shows(activity, 3, 9 * DAY, true));
        // One minute short of three days is too soon. Exactly three days with 4 stored is enough,
        // and showing then resets both the count and the date to 0.
        assertFalse("under 3 days", shows(activity, 9, 3 * DAY - 60_000, true));
        assertTrue(shows(activity, 4, 3 * DAY, true));
        assertEquals("counting starts again", 0, ratePrefs().getInt("first_launch_count", -1));
        assertEquals(0, ratePrefs().getLong("first_launch_date", -1));

        ratePrefs().edit().clear().commit();
        // With nothing stored, the start dates the first launch to now, checked to within a
        // second.
        assertFalse(shows(activity, 0, 0, true));
        assertEquals("first launch dated now", System.currentTimeMillis(), ratePrefs().getLong("first_launch_date", 0), 1000);

        // disabled outweighs the 9 launches and the very old date, and it also stops the counting.
        ratePrefs().edit().putBoolean("disabled", true).putInt("first_launch_count", 9)
                .putLong("first_launch_date", 1).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        new RateDialog(activity, activity, false).showAfter(5);
        assertTrue("disabled: never", before == ShadowDialog.getLatestDialog());
        assertEquals("disabled: not counted", 9, ratePrefs().getInt("first_launch_count", 0));
    }

    @Test
    public void dailyChecksAnswerOncePerDay() {
        Context app = RuntimeEnvironment.getApplication();
        // The first call prepares today's tip and answers false, the second finds it prepared, and
        // an old date makes a new day again.
        assertFalse("today's tip not yet prepared", CheckAndSave.dailyTipAvailable(app));
        assertTrue(CheckAndSave.dailyTipAvailable(app));
        Config.newInstance(app).setLastDailyTip("Mon, 01 Jan 2001");
        assertFalse("a new day", CheckAndSave.dailyTipAvailable(app));

        // firstPillOfTheDay answers true once per day and again once the stored date is old.
        assertTrue(CheckAndSave.firstPillOfTheDay(app));
        assertFalse(CheckAndSave.firstPillOfTheDay(app));
        Config.newInstance(app).setLastDailyPill("Mon, 01 Jan 2001");
        assertTrue("a new day", CheckAndSave.firstPillOfTheDay(app));
        TimeZone zone = TimeZone.getDefault();
        try { // the same moment is a day later at +14:00 than at -12:00
            // The two offsets fall on different local dates for the same instant, so switching
            // between them passes midnight. Restoring the default in finally keeps later tests in
            // their usual zone.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            CheckAndSave.firstPillOfTheDay(app);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            assertTrue("the day turned while the app ran", CheckAndSave.firstPillOfTheDay(app));
        } finally {
            TimeZone.setDefault(zone);
        }

        assertTrue(CheckAndSave.checkIfFirstLaunch(app));
        // The first-launch check records 55 as the installed version, and a second call answers
        // false.
        assertEquals("a fresh install skips the changelog", 55, Config.newInstance(app).getInstalledVersion());
        assertFalse(CheckAndSave.checkIfFirstLaunch(app));
    }
}
