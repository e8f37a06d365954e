/*
 * Runs the tutorial, the home console, the instructions dialog, a viewer session and the
 * end-of-session screen through MainActivity and TutorialActivity. Each test seeds preferences and
 * database nodes before launch, then checks preference values, fragments found by tag and visible
 * views. The viewer and end-session tests depend on advancing the main-looper clock: the
 * assertions expect a pill to count only after it has stayed on screen for about five seconds. The
 * number of seconds idled between page changes therefore decides which pills are counted. The
 * helpers near the end turn taps on cards, popup menu items and dialog fragments into lookups, and
 * today() formats the date used by the seeded prescription keys.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.dialogs.FeedbackFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.InstructionsFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.NewLevelFragmentDialog;
import com.dorronor.tiago.esldailyshot.dialogs.PrescriptionFragmentDialog;
import com.dorronor.tiago.esldailyshot.fragments.BrowserFragment;
import com.dorronor.tiago.esldailyshot.fragments.ClinicFragment;
import com.dorronor.tiago.esldailyshot.fragments.EndSessionFragment;
import com.dorronor.tiago.esldailyshot.fragments.HomeFragment;
import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tutorial, home console, instructions, viewer session and end of session, each run
 * from MainActivity as a user reaches it.
 */
public class SessionJobsTest extends AppTestBase {

    @Test
    public void tutorialGoesForwardAndBackAndClosesOnTheLastPage() {
        // On a first launch, MainActivity starts the tutorial, and that same intent is reused to
        // build TutorialActivity.
        Intent intent = shadowOf(launch(true)).getNextStartedActivity();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        Button previous = tutorial.findViewById(R.id.previous_btn);
        Button next = tutorial.findViewById(R.id.next_btn);

        previous.performClick(); // nothing before the first page
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Four presses move from page 0 to page 4, the last page, where "next" reads "close" and
        // skip is hidden.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            idle();
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals("close", next.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.skip_btn).getVisibility());
        previous.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(">>", next.getText().toString());
        assertFalse(tutorial.isFinishing());
        // From page 3, the first press goes to the last page and the second press, now acting as
        // "close", finishes the activity.
        next.performClick();
        next.performClick();
        idle();
        assertTrue(tutorial.isFinishing());

        // A fresh tutorial built from the same intent finishes at once when skip is pressed.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        again.findViewById(R.id.skip_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeShowsCountsAndTheConsoleServesTipsPrescriptionMessageAndSpeechAlert() {
        // Seeds 30 jokes taken, 5 tickets, and a prescription marked ready and dated today.
        prefs().edit().putInt("jokeTaken", 30).putInt("currencyCount", 5).putString("last_prescription", today())
                .putInt("prescriptionType", 1).putInt("prescriptionRepeat", 15).putBoolean("prescriptionReady", true).commit();
        // A developer message with id m1. The assertions below expect its action to raise tickets
        // from 5 to 8 and its id to be recorded as consumed, then as dismissed.
        Map<String, Object> message = new HashMap<>();
        message.put("id", "m1");
        message.put("message", "Hello from the developer");
        message.put("action", "3");
        message.put("toast", "A gift");
        FirebaseDatabase.getInstance().getReference().child("release").child("message").setValue(message);
        MainActivity activity = launch(false);
        View root = activity.getWindow().getDecorView();

        // Finds the jokes row as the parent of its title text, which assumes the count views are
        // siblings of that title.
        View jokesRow = (View) findText(root, "Jokes").getParent();
        assertEquals("30", ((TextView) jokesRow.findViewById(R.id.seen1TV)).getText().toString());
        // The unlock column shows pills taken over the maximum that TiagoUtils.getMaxPills gives
        // for tier 1.
        assertEquals("30 / " + TiagoUtils.getMaxPills(activity, 1), ((TextView) jokesRow.findViewById(R.id.unlock1TV)).getText().toString());
        // the categories open to this user, the locked ones left to the clinic
        String[] categories = activity.getResources().getStringArray(R.array.pillcase_list);
        // Home lists only the first eight categories of pillcase_list; the rest are left to the
        // clinic.
        assertEquals(Arrays.asList(categories).subList(0, 8), homeCategories(activity));

        // daily tip, then next tip: locked, and 5 tickets are too few
        activity.findViewById(R.id.TIPICON_IV).performClick();
        idle();
        TextView consoleText = activity.findViewById(R.id.consoleTextTV);
        // The tip icon shows the text stored under dailyTip2 and marks the tip as seen.
        assertEquals(prefs().getString("dailyTip2", ""), consoleText.getText().toString());
        assertTrue(prefs().getBoolean("tipWasSeen", false));
        activity.findViewById(R.id.NEXT_TIP_BT).performClick();
        AlertDialog unlock = (AlertDialog) latestDialog();
        // Confirming the unlock with 5 tickets changes nothing: the tip stays locked and the count
        // stays at 5.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("tipUnlocked", false));
        assertEquals(5, prefs().getInt("currencyCount", 0));

        prefs().edit().putInt("currencyCount", 25).commit();
        // After raising the stored count to 25, initUser runs again so the user helper reads the
        // new value before the next tap. The unlock then takes the count from 25 down to 5.
        MainActivity.userHelper.initUser(activity);
        activity.findViewById(R.id.NEXT_TIP_BT).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("tipUnlocked", false));
        assertEquals(5, prefs().getInt("currencyCount", 0));
        // Once unlocked, two taps in a row must show different tips.
        activity.findViewById(R.id.NEXT_TIP_BT).performClick();
        String shown = consoleText.getText().toString();
        activity.findViewById(R.id.NEXT_TIP_BT).performClick();
        assertFalse(shown.equals(consoleText.getText().toString()));

        activity.findViewById(R.id.PRESCRIPTIONICON_IV).performClick();
        idle();
        // The prescription icon opens the dialog tagged "prescription", which is dismissed before
        // the message checks.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("prescription") instanceof PrescriptionFragmentDialog);
        ((PrescriptionFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("prescription")).dismiss();
        idle();

        // developer message: collect its reward once, then dismiss it for good
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MESSAGE_IV).getVisibility());
        activity.findViewById(R.id.MESSAGE_IV).performClick();
        idle();
        assertEquals("Hello from the developer", consoleText.getText().toString());
        // The action button collects the reward, moving tickets from 5 to 8, and stores m1 as
        // consumed.
        activity.findViewById(R.id.ACTION_BT).performClick();
        idle();
        assertEquals(8, prefs().getInt("currencyCount", 0));
        assertEquals("m1", prefs().getString("dev_action_consumed", ""));
        // Opened again, the message hides its action button because m1 is already consumed.
        // Dismissing it stores m1 and hides the message icon.
        activity.findViewById(R.id.MESSAGE_IV).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ACTION_BT).getVisibility());
        activity.findViewById(R.id.DISMISS_BTN).performClick();
        idle();
        assertEquals("m1", prefs().getString("dev_message_dismissed", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.MESSAGE_IV).getVisibility());

        // The speech alert icon opens the text-to-speech settings screen and then hides itself.
        activity.findViewById(R.id.ALERT_IV).performClick();
        idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.ALERT_IV).getVisibility());
    }

    @Test
    public void categoryOpensItsInstructionsThenTheViewer() {
        // A prescription dated today and marked ready. Its "go" button later leads to the locked
        // Oxymora category.
        prefs().edit().putString("last_prescription", today()).putInt("prescriptionType", 10)
                .putInt("prescriptionRepeat", 20).putBoolean("prescriptionReady", true).commit();
        MainActivity activity = launch(false);
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);

        // The grid's first child is the Jokes cell, matching the dialog title asserted below.
        grid.getChildAt(0).performClick();
        View dialog = instructions(activity);
        assertEquals("Jokes", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.contains_textview)).getText().toString().contains("unlocked: 15"));
        grid.getChildAt(0).performClick(); // a second tap while it is open opens no second one
        idle();
        int open = 0;
        // Counts every InstructionsFragmentDialog held by the fragment manager, so a duplicate
        // opened by the second tap would show up here.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InstructionsFragmentDialog) open++;
        }
        assertEquals(1, open);
        // The settings button shows a popup whose content holds options_CV.
        dialog.findViewById(R.id.settingsBT).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.options_CV));
        // A long press on start enters the viewer in presentation mode, while the plain press
        // below enters it without that mode.
        dialog.findViewById(R.id.startBT).performLongClick();
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertTrue(Variables.sPresentationMode);

        activity.onBackPressed();
        idle();
        ((RecyclerView) activity.findViewById(R.id.home_categories_RV)).getChildAt(1).performClick();
        dialog = instructions(activity);
        ((CheckBox) dialog.findViewById(R.id.show_intro_CB)).setChecked(true);
        dialog.findViewById(R.id.startBT).performClick();
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertFalse(Variables.sPresentationMode);
        assertEquals("Proverbs", Pillcase.getCurrentPillcase().getName());
        activity.onBackPressed();
        idle();
        ((RecyclerView) activity.findViewById(R.id.home_categories_RV)).getChildAt(0).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("instructions"));
        assertTrue(currentFragment(activity) instanceof ViewerFragment);

        // a locked category (today's prescription): unlocking without tickets fails, trying works
        MainActivity.sHidePillcaseIntro = false;
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.PRESCRIPTIONICON_IV).performClick();
        idle();
        prescriptionDialog(activity).findViewById(R.id.goBT).performClick();
        dialog = instructions(activity);
        // For a locked category, the start button is hidden and unlock and try are offered
        // instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.startBT).getVisibility());
        // No tickets are seeded in this test, so confirming the unlock fails, leaves Oxymora
        // locked and returns to home.
        dialog.findViewById(R.id.unlockBT).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("oxymUnlocked", false));
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        activity.findViewById(R.id.PRESCRIPTIONICON_IV).performClick();
        idle();
        prescriptionDialog(activity).findViewById(R.id.goBT).performClick();
        // "Try" opens an Oxymora session anyway, with the viewer's unlock button visible.
        instructions(activity).findViewById(R.id.tryBT).performClick();
        idle();
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertEquals("Oxymora", MainActivity.dbList.get(0).getType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_btn).getVisibility());
    }

    @Test
    public void viewerSessionCountsPillsAndOffersItsActions() {
        // Seeds 24 jokes, 225 proverbs and one purchased favourite slot, and signs in as Tester.
        prefs().edit().putInt("jokeTaken", 24).putInt("provTaken", 225).putInt("purchasedFavSlots", 1).commit();
        FirebaseAuth.getInstance().signIn("Tester", "");
        MainActivity activity = launch(false);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Completes the text-to-speech initialisation by hand so the speak button below has a
        // ready engine.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        MainActivity.sHidePillcaseIntro = true;
        ((RecyclerView) activity.findViewById(R.id.home_categories_RV)).getChildAt(0).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        HashSet<String> ids = new HashSet<>();
        for (DatabaseModel pill : MainActivity.dbList) ids.add(pill.get_id());
        // 22 distinct ids equal to a list size of 22 shows the session list has no duplicate
        // pills.
        assertEquals(22, ids.size()); // tiers 0 and 1
        assertEquals(22, MainActivity.dbList.size()); // each pill once

        View favourite = activity.findViewById(R.id.fav_btn);
        String firstId = MainActivity.dbList.get(0).get_id();
        // The favourite button toggles: two taps add and then remove the pill, and a third adds it
        // back, leaving exactly that one id.
        favourite.performClick();
        favourite.performClick();
        assertFalse(Config.newInstance(activity).getFavs().contains(firstId));
        favourite.performClick();
        assertEquals(Arrays.asList(firstId), Config.newInstance(activity).getFavs());
        idleFor(2);
        pager.setCurrentItem(1); // left too soon: the first pill does not count
        idle();
        // With the one slot already taken, a second favourite opens an offer to buy more.
        // Confirming it leaves purchased slots at 1.
        favourite.performClick(); // one slot, and it is taken
        AlertDialog expand = (AlertDialog) latestDialog();
        expand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, Config.newInstance(activity).getPurchasedFavSlots());
        expand.dismiss();
        // The second pill has been on screen since the move to page 1. After 3 seconds it has not
        // counted; after 2 more it has, giving 25 jokes and a consume list holding only that
        // pill's id.
        idleFor(3);
        assertEquals(24, prefs().getInt("jokeTaken", 0));
        idleFor(2);
        assertEquals(25, prefs().getInt("jokeTaken", 0));
        assertEquals(Arrays.asList(MainActivity.dbList.get(1).get_id()), Config.newInstance(activity).getGlobalPillConsumeList());
        idleFor(5); // the level-up dialog hands out its tickets
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("new_level") instanceof NewLevelFragmentDialog);
        assertEquals(2 + 1 + 2, prefs().getInt("currencyCount", 0)); // tier 2, daily ticket, level 2
        // The consume counter on screen shows the new joke total.
        assertEquals("25", ((TextView) activity.findViewById(R.id.consume_TV)).getText().toString());

        // Speak reads the current pill's first field, and the current pill is at index 1.
        activity.findViewById(R.id.speak_button_tv).performClick();
        assertEquals(MainActivity.dbList.get(1).getPillA(),
                shadowOf(tts).getLastSpokenText());

        // Pages 2 to 15 are 14 more pills, each left for five seconds, so the total goes from 25
        // to 39. The floating button stays hidden until the fifteenth counted pill.
        for (int page = 2; page <= 15; page++) {
            assertEquals(View.GONE, activity.findViewById(R.id.viewer_fab).getVisibility());
            pager.setCurrentItem(page);
            // The pause and resume restarts the countdown, and the five seconds idled afterwards
            // still let page 2 count.
            if (page == 2) { // left the app during the countdown and came back: it starts again
                idleFor(2);
                controller.pause().resume();
            }
            idleFor(5);
        }
        assertEquals(39, prefs().getInt("jokeTaken", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewer_fab).getVisibility());
        // Tickets stay at 5 after 14 more pills, since the daily ticket was already given.
        assertEquals(5, prefs().getInt("currencyCount", 0)); // one daily ticket a day

        // Copy, share, feedback and web search all act on the pill now shown, which is at index
        // 15.
        menu(activity, R.id.copy_text_button_TV);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(MainActivity.dbList.get(15).getPillA()));
        menu(activity, R.id.share_button_TV);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        menu(activity, R.id.feedback_button_TV);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("feedback") instanceof FeedbackFragmentDialog);
        ((FeedbackFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("feedback")).dismiss();
        menu(activity, R.id.web_search_button_TV);
        assertTrue(currentFragment(activity) instanceof BrowserFragment);
    }

    @Test
    public void endOfSessionOffersItsCardsAndPostsTheScoreWhenSignedIn() {
        // One session of 15 jokes is counted on top of the 1000 seeded proverbs.
        prefs().edit().putInt("provTaken", 1000).putInt("currencyCount", 19).commit(); // level 4
        MainActivity activity = launch(false);
        MainActivity.sHidePillcaseIntro = true;
        ((RecyclerView) activity.findViewById(R.id.home_categories_RV)).getChildAt(0).performClick();
        countFifteenPills(activity);
        activity.findViewById(R.id.viewer_fab).performClick();
        assertTrue(currentFragment(activity) instanceof EndSessionFragment);
        View screen = activity.findViewById(R.id.actions_main_LL);
        // Not signed in, so no high score is posted, and with 19 tickets the clinic card is not
        // offered.
        assertNull(findText(screen, "Take me to the clinic")); // 19 tickets, 20 needed
        assertNotNull(findText(screen, "Take me to the Laboratory"));
        assertNull(node("hiscores-global")); // signed out: no score
        assertEquals(1, prefs().getInt("sessionsCompleted", 0));

        // The sign-in card opens a dialog where Tester is entered and submitted, and a second
        // Jokes session is then started from its card.
        card(screen, "Sign in to receive a daily ticket and much more");
        Dialog signIn = latestDialog();
        ((EditText) signIn.findViewById(R.id.sign_in_name_ET)).setText("Tester");
        signIn.findViewById(R.id.sign_in_BT).performClick();
        card(screen, "Start another Jokes session");
        countFifteenPills(activity);
        activity.findViewById(R.id.viewer_fab).performClick();
        idle();
        screen = activity.findViewById(R.id.actions_main_LL);
        assertNull(findText(screen, "Sign in to receive a daily ticket and much more"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The posted count is 1000 proverbs plus 15 jokes from each of the two sessions: 1000 + 15
        // + 15 = 1030.
        assertEquals(1030L, ((Map<?, ?>) node("hiscores-global/" + uid)).get("count"));

        // Each card opens its own destination: the quiz dialog, the category wheel, a share
        // chooser, the store page and the clinic.
        card(screen, "Answer the quiz to earn a ticket");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("quiz"));
        card(screen, "Suggest me another category");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("random_pillcase"));
        card(screen, "Recommend English Pills to a friend in need");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        card(screen, "Rate English Pills");
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        card(screen, "Take me to the clinic"); // 22 tickets now
        assertTrue(currentFragment(activity) instanceof ClinicFragment);
    }

    private void countFifteenPills(MainActivity activity) {
        // Each of the 15 pages is left for five seconds, which the viewer tests expect to be long
        // enough for every pill to count.
        idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int page = 0; page < 15; page++) {
            pager.setCurrentItem(page);
            idleFor(5);
        }
    }

    private void card(View screen, String text) {
        // Walks up from the text to the enclosing suggestion_CV card, which holds the click
        // listener. If no such ancestor exists, the walk ends in an exception.
        View view = findText(screen, text);
        while (view.getId() != R.id.suggestion_CV) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private Object node(String path) {
        // Reads a node below release, such as a high score entry for a user id.
        return read(FirebaseDatabase.getInstance().getReference().child("release").child(path));
    }

    private void menu(MainActivity activity, int item) {
        // Opens the viewer's dots popup and clicks the item in the latest popup window shown.
        activity.findViewById(R.id.dots_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String today() {
        // Formats today in the "EEE, dd MMM yyyy" pattern with Locale.US, so day and month names
        // are English whatever the default locale is.
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
    }

    private View instructions(MainActivity activity) {
        // Idles first so the dialog fragment is committed. findFragmentByTag returns null before
        // that, and getView would then fail.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("instructions").getView();
    }

    private View prescriptionDialog(MainActivity activity) {
        // Unlike instructions, this helper does not idle first, so callers idle after opening the
        // dialog.
        return activity.getSupportFragmentManager().findFragmentByTag("prescription").getView();
    }
}
