/*
 * Drives whole user flows through launched MainActivity instances under Robolectric and reads the
 * results back from shared preferences, dialogs, toasts, started intents and the Firebase
 * database. Most tests seed preferences or a database before calling launch. They then click
 * views, dialog buttons and navigation items and advance the main looper, with idle for pending
 * work or idleFor to pass timed cooldowns and the prescription countdown. The helpers build on
 * each other: openCategory finds the instructions dialog through dialogView, and rate builds on
 * rateDialogOnStart. State carries across launches in one test through preferences and static
 * fields such as Variables.prescriptionReady.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorronor.tiago.esldailyshot.helpers.PrescriptionHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily prescription, the rating dialog, the changelog, sign-in, the banner, Pro, rewarded
 * video and sharing, from the app's start.
 */
public class DailyJobsTest extends AppTestBase {

    private void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task that falls
        // due within it, so the app's timers fire without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View dialogView(MainActivity activity, String tag) {
        // Pending main-thread work runs first because a dialog fragment shown by a click is only
        // attached once the looper runs its transaction.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        // Returns the dialog window's root view, so callers can look up buttons and texts in the
        // fragment's own layout.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Opens the category from the home grid and starts its session from the instructions dialog. */
    private void openCategory(MainActivity activity, int number) {
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);
        // Categories are numbered from 1 but grid positions from 0, so category 3 is position 2.
        // Scrolling first lets the holder be bound before findViewHolderForAdapterPosition looks
        // it up.
        grid.scrollToPosition(number - 1);
        idle();
        grid.findViewHolderForAdapterPosition(number - 1).itemView.performClick();
        dialogView(activity, "instructions").findViewById(R.id.startBT).performClick();
        idle();
    }

    /** Waits out each page's cooldown, page after page, until count pills were consumed. */
    private int consume(MainActivity activity, int count) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        int done = 0;
        // page and done advance together, one pill per page, so the loop stops at count or at the
        // adapter's last page. The returned done can be below count when the pages run out, which
        // is why callers loop on it.
        for (int page = 0; page < pager.getAdapter().getCount() && done < count; page++, done++) {
            pager.setCurrentItem(page);
            idleFor(5000);
        }
        return done;
    }

    @Test
    public void dailyPrescriptionIsRolledRestoredReadyAndCompletedOnce() {
        // Dating the last prescription in the past makes this launch roll a fresh one, whose
        // stored type and repeat are then range-checked.
        prefs().edit().putString("last_prescription", "Mon, 01 Jan 2001").commit();
        MainActivity first = launch(false);
        int type = prefs().getInt("prescriptionType", 0);
        int repeat = prefs().getInt("prescriptionRepeat", 0);
        assertTrue("type " + type, type >= 1 && type <= 8);
        assertTrue("repeat " + repeat, repeat >= 15 && repeat <= 30);
        // Not ready yet: the icon tells the time left and opens nothing, and pills don't count.
        first.findViewById(R.id.PRESCRIPTIONICON_IV).performClick();
        idle();
        assertNull(first.getSupportFragmentManager().findFragmentByTag("prescription"));
        // The countdown text must read four minutes and some seconds, such as 4:59.
        assertTrue(PrescriptionHelper.clock, PrescriptionHelper.clock.matches("4:[0-5][0-9]"));
        assertEquals("Your prescription will be ready in " + PrescriptionHelper.clock + ".",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString());
        // Working through the prescribed category before it is ready must leave prescriptionCount
        // at 0.
        openCategory(first, type);
        consume(first, 1);
        assertEquals(0, prefs().getInt("prescriptionCount", -1));
        // Five seconds in consume plus these 55 make a minute, so a countdown that began under
        // five minutes leaves at most 240000 ms when paused.
        idleFor(55_000);
        // Pausing the activity is what stores prescriptionTimeLeft for the next launch.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        long left = prefs().getLong("prescriptionTimeLeft", 0);
        assertTrue("left " + left, left <= 240_000 && left > 200_000);

        // The second launch must keep the same type and repeat instead of rolling again, and
        // resume counting down from the saved time.
        MainActivity activity = launch(false);
        assertEquals(type, prefs().getInt("prescriptionType", 0));
        assertEquals(repeat, prefs().getInt("prescriptionRepeat", 0));
        // Stopping 2 s short and then stepping 3 s pins the moment it becomes ready between left −
        // 2000 and left + 1000 ms.
        idleFor(left - 2000);
        assertFalse(Variables.prescriptionReady);
        idleFor(3000);
        assertTrue(Variables.prescriptionReady);
        clickText(activity.getWindow().getDecorView(), "OPEN");
        // The name array is zero-based, so type 3 reads index 2.
        String name = activity.getResources().getStringArray(R.array.pillcase_list)[type - 1];
        View dialog = dialogView(activity, "prescription");
        assertNotNull(findText(dialog, "Consume " + repeat + " " + name + " today."));

        // Pills of another category don't count.
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("prescription")).dismiss();
        // type % 8 + 1 picks the next category and wraps 8 back to 1, so it is never the
        // prescribed one.
        openCategory(activity, type % 8 + 1);
        consume(activity, 1);
        assertEquals(0, prefs().getInt("prescriptionCount", -1));

        // Consumes repeat + 1 pills, one more than prescribed, to show completion is rewarded only
        // once. Each round reopens the prescription's go button into the instructions dialog, and
        // consume's return lets the loop carry on when the pager runs out of pages.
        int done = 0;
        while (done < repeat + 1) {
            activity.showPrescriptionDialogFrag();
            dialogView(activity, "prescription").findViewById(R.id.goBT).performClick();
            dialogView(activity, "instructions").findViewById(R.id.startBT).performClick();
            idle();
            done += consume(activity, repeat + 1 - done);
        }
        assertEquals(repeat + 1, prefs().getInt("prescriptionCount", 0));
        assertTrue(prefs().getBoolean("prescriptionComplete", false));
        assertEquals(1, prefs().getInt("prescriptionsFollowed", 0));
        // its tickets once, besides tier 2's two at the category's 25th pill
        assertEquals(Constants.PRESCRIPTION_REWARD + (repeat + 2 >= 25 ? 2 : 0), prefs().getInt("currencyCount", 0));
    }

    /** A later start with 3 completed sessions, 5 launches counted and the first one 4 days ago. */
    private AlertDialog rateDialogOnStart(int sessions) {
        // The rating counters are kept in the preferences file named after the package.
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName(), 0);
        // The stored 4 is the count before this start, which adds one to make the 5 in the
        // description; the date is exactly four days back.
        rate.edit().putInt("first_launch_count", 4)
                .putLong("first_launch_date", System.currentTimeMillis() - 4 * 24 * 3600_000L).commit();
        prefs().edit().putInt("sessionsCompleted", sessions).commit();
        launch(false);
        Dialog dialog = latestDialog();
        // Returns null when the latest dialog is not a showing AlertDialog, so callers can assert
        // that no prompt appeared.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Sets the stars, presses one button and, for the positive one, also confirms the follow-up
     * dialog. Returns the next activity the application started, or null if there was none.
     */
    private Intent rate(float stars, int button) {
        AlertDialog dialog = rateDialogOnStart(3);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(button).performClick();
        idle();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void ratingDialogAfterThreeSessionsAndItsButtons() {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Two sessions fail the threshold even with the launches and days met.
        assertNull("two sessions are not enough", rateDialogOnStart(2));

        // Five stars lead to the store page for this package; two stars lead instead to a chooser
        // around a mail intent.
        Intent store = rate(5, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertTrue(rate.getBoolean("disabled", false));
        assertNull("disabled after rating", rateDialogOnStart(3));

        // Clearing the file lifts disabled, so each case starts from no stored history.
        rate.edit().clear().commit();
        Intent chooser = rate(2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        rate.edit().clear().commit();
        // The negative button leaves the prompt enabled, so it comes back on the next start.
        rate(3, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.getBoolean("disabled", false));
        rate(3, DialogInterface.BUTTON_NEUTRAL); // shown again after "not now"

        // Unlike the negative button, the neutral one disables further prompts.
        assertTrue(rate.getBoolean("disabled", false));
    }

    private MenuItem navItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @Test
    public void changelogOnceAfterUpdateThenSignInMakesPostingPossible() {
        // Marking this as not the first launch, with a lower stored build number, makes the start
        // show the changelog.
        prefs().edit().putBoolean("first_launch_ever", false).putInt("latestBuildNumber", 54).commit();
        MainActivity activity = launch(true);
        AlertDialog changelog = (AlertDialog) latestDialog();
        assertEquals("Changelog", ((TextView) changelog.findViewById(R.id.alertTitle)).getText().toString());
        // Closing the changelog brings up the sign-in dialog.
        changelog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog signIn = latestDialog();
        assertTrue(signIn.isShowing());

        Button button = signIn.findViewById(R.id.sign_in_BT);
        // An empty name is refused and no user is created.
        button.performClick();
        assertNull("no name, no user", FirebaseAuth.getInstance().getCurrentUser());
        ((EditText) signIn.findViewById(R.id.sign_in_name_ET)).setText("Ana Lee");
        button.performClick();
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A one-element array lets the anonymous listener hand its snapshot out; the callback only
        // runs once the looper is idled.
        DataSnapshot[] user = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("release/users/" + uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) { user[0] = snapshot; }
                    public void onCancelled(DatabaseError error) { }
                });
        idle();
        assertEquals("Ana Lee", user[0].child("username").getValue());

        // Once signed in, the lab screen's floating button opens the suggestion dialog.
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_lab));
        idle();
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SuggestionFragmentDialog"));

        // Keeping the latest dialog lets the next launch prove it opened none: the same object
        // must still be latest.
        Dialog suggestion = latestDialog();
        launch(true);
        assertSame("changelog only once", suggestion, latestDialog());
    }

    private void buyProFromRemoveBannerDialog() {
        AlertDialog removeBanner = (AlertDialog) latestDialog();
        // The removal dialog's positive button reads SEE PRICE, and pressing it must leave
        // Variables.isPro false.
        assertEquals("SEE PRICE", removeBanner.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        removeBanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Variables.isPro);
    }

    @Test
    public void bannerShowsItsNoAdMessageAndBuyingProIsNotPurchased() {
        MainActivity activity = launch(false);
        View noAd = activity.findViewById(R.id.no_banner_TV);
        idle(); // no ad loads
        assertTrue("no-ad message", noAd.isShown());

        // Three entry points reach the same removal dialog: the no-ad message, the tips' neutral
        // button and the stats support text.
        noAd.performClick();
        buyProFromRemoveBannerDialog();
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_clinic));
        idle();
        RecyclerView clinic = activity.findViewById(R.id.categories_RV);
        // Study Tips, added first with the others put before it, is the last row
        clinic.findViewHolderForAdapterPosition(clinic.getAdapter().getItemCount() - 1).itemView.performClick();
        AlertDialog unlockTips = (AlertDialog) latestDialog();
        unlockTips.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        buyProFromRemoveBannerDialog();
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_stats));
        idle();
        activity.findViewById(R.id.stats_support_help_TV).performClick();
        buyProFromRemoveBannerDialog();
        // None of them buys anything, so the banner stays and the tip stays locked.
        assertTrue("banner stays", activity.findViewById(R.id.banner_RL).isShown());
        assertFalse(Config.newInstance(activity).getTipUnlocked());

        // A supporter code removes it.
        FirebaseDatabase.getInstance().getReference().child("release/promo-codes/SUPPORT2024")
                .setValue(new java.util.HashMap<String, Object>() {{
                    put("reward", "supporter"); put("redeem_count", 0); put("redeem_max", 5); put("message", ""); }});
        // The code written above carries reward supporter with room for five redemptions; checking
        // it through the redeem dialog hides the banner.
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_redeem));
        View redeem = dialogView(activity, "redeem_code");
        ((EditText) redeem.findViewById(R.id.code_ET)).setText("SUPPORT2024");
        redeem.findViewById(R.id.check_code_BT).performClick();
        idle();
        assertFalse("banner hidden for a supporter", activity.findViewById(R.id.banner_RL).isShown());
        // A fresh launch keeps the banner hidden, so the supporter state outlives this activity.
        assertFalse(launch(false).findViewById(R.id.banner_RL).isShown());
    }

    @Test
    public void rewardedVideoGivesATicket() {
        MainActivity activity = launch(false);
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_video));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancelled: nothing", 0, Config.newInstance(activity).getCurrencyCount());
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_video));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, Config.newInstance(activity).getCurrencyCount());
        assertEquals("1", ((TextView) activity.findViewById(R.id.currency_TV)).getText().toString());
    }

    @Test
    public void oldFavouritesAreRewardedOnce() {
        // Creates allPills.db at version 16 with three rows in favs2TABLE before launch, so the
        // app finds old favourites on its first start.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("allPills.db"), null);
        old.execSQL("CREATE TABLE favs2TABLE (_id INTEGER PRIMARY KEY, pill TEXT)");
        for (int i = 1; i <= 3; i++) {
            old.execSQL("INSERT INTO favs2TABLE (pill) VALUES (?)", new Object[]{"pill " + i});
        }
        old.setVersion(16);
        old.close();

        MainActivity activity = launch(false);
        AlertDialog reward = (AlertDialog) latestDialog();
        assertEquals("New favorites", ((TextView) reward.findViewById(R.id.alertTitle)).getText().toString());
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Three old rows give 3 tickets.
        assertEquals(3, Config.newInstance(activity).getCurrencyCount());

        launch(false);
        // A relaunch shows no new reward dialog and the count stays at 3.
        assertSame("given once", reward, latestDialog());
        assertEquals(3, Config.newInstance(activity).getCurrencyCount());
    }

    @Test
    public void shareTheAppAndAScreenshot() {
        MainActivity activity = launch(false);
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_share));
        // The share item starts a chooser wrapping a text intent that names the package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        openCategory(activity, 1);
        // The dots button opens a popup menu whose share entry sends a PNG screenshot as a stream
        // extra.
        activity.findViewById(R.id.dots_btn).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.share_button_TV).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent screenshot = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", screenshot.getType());
        assertNotNull(screenshot.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
