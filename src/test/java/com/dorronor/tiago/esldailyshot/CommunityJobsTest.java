/*
 * Drives community features through the UI of a launched app and checks both the screens and the
 * values stored under release/ paths of the in-memory database. Tests seed data with
 * db(...).setValue, usually before launch, then move through the app with openViewer, viewerMenu
 * and drawer. Signing in, posting and choosing menu items go through whatever dialog is latest,
 * via helpers that idle the main looper so writes and listeners finish before an assertion reads
 * them. Rows are found by their shown title in the RecyclerViews of tab fragments, so only rows
 * that are laid out can be found.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsTopFragment;
import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardCategoryFragment;
import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardGlobalFragment;
import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsTopFragment;
import com.dorronor.tiago.esldailyshot.fragments.BrowserFragment;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Stats;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browser, comments, laboratory, leaderboard, feedback and redeem code. */
public class CommunityJobsTest extends AppTestBase {

    @Test
    public void browserLoadsTheChosenSourceForThePillWordsAndRemembersIt() {
        // Launching with false skips the tutorial, so the home grid is showing.
        MainActivity activity = launch(false);
        openViewer(activity);
        viewerMenu(activity, R.id.web_search_button_TV);
        assertTrue(currentFragment(activity) instanceof BrowserFragment);
        WebView web = activity.findViewById(R.id.webView);
        ChipCloud chips = activity.findViewById(R.id.chip_cloud);
        // The first chip holds the category name, and the page first loads the lowercase form of
        // that name.
        assertEquals("Jokes", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("http://en.m.wikipedia.org/wiki/jokes", web.getUrl());

        // The second chip's word is read before the click, because the expected define, images and
        // translate URLs are built from it.
        String word = ((TextView) chips.getChildAt(1)).getText().toString();
        chips.getChildAt(1).performClick();
        activity.findViewById(R.id.define_button_RL).performClick();
        assertEquals("http://www.google.com/#q=define+" + word, web.getUrl());
        activity.findViewById(R.id.images_button_RL).performClick();
        assertTrue(web.getUrl().endsWith("tbm=isch&source=hp&q=" + word));

        // No language saved yet: translate asks for one.
        assertEquals("", Config.newInstance(activity).getTranslateLang());
        activity.findViewById(R.id.translate_button_RL).performClick();
        AlertDialog languages = (AlertDialog) latestDialog();
        ListView list = languages.getListView();
        // Picks the third language entry and confirms; the asserted URL shows that choice as
        // French, with "fr" in the path.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://translate.google.com/#en/fr/" + word, web.getUrl());

        // Back to the viewer and into the browser again: source and language are remembered.
        activity.onBackPressed();
        idle();
        viewerMenu(activity, R.id.web_search_button_TV);
        web = activity.findViewById(R.id.webView);
        // On a new browser visit the first chip is selected again, but the translate source and
        // the saved language stay in use.
        assertEquals("https://translate.google.com/#en/fr/Jokes", web.getUrl());
        assertEquals("fr", Config.newInstance(activity).getTranslateLang());
    }


    @Test
    public void commentsArePostedStarredReportedDeletedAndAnswered() {
        MainActivity activity = launch(false);
        openViewer(activity);
        // The id of the pill shown in the viewer keys the comment node in the database.
        String pill = MainActivity.dbList.get(MainActivity.listPos).get_id();
        activity.findViewById(R.id.comment_btn_RL).performClick();
        idle();
        View fab = activity.findViewById(R.id.fab);
        // With no user signed in, the button opens the sign-in dialog instead of the form, which
        // signIn then fills.
        fab.performClick(); // signed out: the sign-in dialog comes instead of the form
        String ann = signIn("Ann");

        fab.performClick();
        // Checks run in this order: empty text, then short text, then vocabulary; a null result
        // means the form closed, so the comment was accepted.
        assertEquals("Please write something here.", postComment(""));
        assertEquals("Please write a longer comment.", postComment("nice"));
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                postComment("What a BULLSHIT joke"));
        assertEquals(null, postComment("What a funny joke"));
        // The comment is stored under a generated key for this pill and copied under all-comments
        // with the same key; the author's comment counter becomes 1.
        Map<String, Object> byPill = (Map<String, Object>) read("release/comment/" + pill);
        String key = byPill.keySet().iterator().next();
        assertEquals(byPill.get(key), read("release/all-comments/" + key));
        assertEquals(1L, read("release/users/" + ann + "/comment"));
        FragmentManager tabs = currentFragment(activity).getChildFragmentManager();
        RecyclerView recent = list(tabs, CommentsRecentFragment.class);
        RecyclerView top = list(tabs, CommentsTopFragment.class);
        assertTrue(row(top, "What a funny joke") != null);

        // The author tapping their own star is refused with a toast, and the count stays 0.
        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        idle();
        assertEquals("You can\u00b4t rate you own comments.", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, read("release/comment/" + pill + "/" + key + "/starCount"));

        // After signing out, a star tap brings up the sign-in dialog, and a second user signs in
        // through it.
        FirebaseAuth.getInstance().signOut();
        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        String bob = signIn("Bob");
        View star = row(recent, "What a funny joke").findViewById(R.id.star_layout);
        // A star from another user raises both stored copies and the author's reputation by one; a
        // second tap takes the star back and brings both to 0.
        star.performClick();
        idle();
        assertEquals(1L, read("release/comment/" + pill + "/" + key + "/starCount"));
        assertEquals(1L, read("release/all-comments/" + key + "/starCount"));
        assertEquals(1L, read("release/users/" + ann + "/reputation"));
        assertEquals("1", ((TextView) row(recent, "What a funny joke").findViewById(R.id.star_count_TV)).getText().toString());
        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        idle();
        assertEquals(0L, read("release/comment/" + pill + "/" + key + "/starCount"));
        assertEquals(0L, read("release/users/" + ann + "/reputation"));

        // Real touch events are sent instead of performLongClick, to check that holding the row
        // does not also count as a click that opens the reply dialog.
        longPress(row(recent, "What a funny joke"));
        assertEquals("a long press opens no reply", null, activity.getSupportFragmentManager().findFragmentByTag("dev_reply"));
        chooseItem("Report a problem");
        // Reporting needs at least 10 reputation, so the report is refused and nothing is stored
        // under release/report.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must have at least 10 reputation"));
        assertEquals(null, read("release/report"));

        // A plain click on a row opens the reply dialog, which quotes the comment.
        row(recent, "What a funny joke").performClick();
        idle();
        DialogFragment reply = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dev_reply");
        assertEquals("What a funny joke", ((TextView) reply.getDialog().findViewById(R.id.post_text_a_TV)).getText().toString());
        // Replies go through the same vocabulary check; an accepted reply shows in the row's body
        // with a "Developer: " prefix.
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                postComment("You bastard"));
        assertEquals(null, postComment("Thanks, Ann"));
        assertEquals("Developer: Thanks, Ann", ((TextView) row(recent, "What a funny joke")
                .findViewById(R.id.post_body_TV)).getText().toString());

        // The second user posts a comment of their own, so their counter also becomes 1.
        fab.performClick();
        assertEquals(null, postComment("Bob was here too"));
        assertEquals(1L, read("release/users/" + bob + "/comment"));
        row(recent, "Bob was here too").performLongClick();
        // Deleting leaves only the first comment under the pill and removes the row from the list.
        chooseItem("Delete comment");
        assertEquals("Post deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) read("release/comment/" + pill)).size());
        assertEquals(null, row(recent, "Bob was here too"));
    }


    @Test
    public void commentsOpenAgainAfterLeavingAndAPostSurvivesItsFormClosing() {
        MainActivity activity = launch(false);
        openViewer(activity);
        // After this call a sign-in dialog is showing, which signIn fills.
        activity.isAuthenticated(true);
        signIn("Ann");
        activity.findViewById(R.id.comment_btn_RL).performClick();
        idle();
        activity.findViewById(R.id.fab).performClick();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.field_name)).setText("Posted as it closed");
        // Submitting and dismissing the form at once checks that a post still arrives when its
        // dialog is gone before the save completes.
        form.findViewById(R.id.submit_BT).performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("comment")).dismissAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions(); // gone before the user's record is read
        RecyclerView recent = list(currentFragment(activity).getChildFragmentManager(), CommentsRecentFragment.class);
        assertTrue(row(recent, "Posted as it closed") != null);

        // The old adapter is kept so the test can check that it is emptied once pause and resume
        // build a new list.
        RecyclerView.Adapter<?> replaced = recent.getAdapter();
        controller.pause().resume(); // away from the app and back: the list is built again
        idle();
        assertEquals("the replaced list stops following the database", 0, replaced.getItemCount());
        assertTrue(row(recent, "Posted as it closed") != null);

        // Going back must drop both comment tab fragments; opening comments again must show the
        // stored post.
        activity.onBackPressed();
        idle();
        for (Fragment left : activity.getSupportFragmentManager().getFragments()) {
            assertFalse("tabs left behind", left instanceof CommentsRecentFragment || left instanceof CommentsTopFragment);
        }
        activity.findViewById(R.id.comment_btn_RL).performClick();
        idle();
        recent = list(currentFragment(activity).getChildFragmentManager(), CommentsRecentFragment.class);
        assertTrue(row(recent, "Posted as it closed") != null);
    }

    @Test
    public void laboratorySuggestionsArePostedListedStarredDeletedAndReported() {
        Map<String, Object> zoe = new HashMap<>();
        zoe.put("uid", "zoe");
        zoe.put("author", "Zoe");
        zoe.put("title", "A quiz about idioms");
        zoe.put("starCount", 3);
        // A suggestion by another user with 3 stars exists before launch, so the lists have
        // something to rank the new one against.
        db("release/suggestion/-Aaaaaaaaaaaaaaaaaaa").setValue(zoe);
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_lab);
        View fab = activity.findViewById(R.id.fab);
        // Signed out, the button shows the sign-in dialog first.
        fab.performClick();
        String ann = signIn("Ann");

        fab.performClick();
        Dialog form = latestDialog();
        EditText title = form.findViewById(R.id.field_name);
        form.findViewById(R.id.submit_BT).performClick();
        // An empty title keeps the form open and sets an error on the title field.
        assertEquals("Please write a suggestion.", String.valueOf(title.getError()));
        title.setText("More riddles please");
        ((EditText) form.findViewById(R.id.field_body)).setText("They are fun");
        form.findViewById(R.id.submit_BT).performClick();
        idle();
        // The seeded suggestion plus the new one make 2; the poster's suggestion counter becomes
        // 1.
        assertEquals(2, ((Map<?, ?>) read("release/suggestion")).size());
        assertEquals(1L, read("release/users/" + ann + "/suggestion"));

        FragmentManager tabs = currentFragment(activity).getChildFragmentManager();
        RecyclerView recent = list(tabs, SuggestionsRecentFragment.class);
        RecyclerView top = list(tabs, SuggestionsTopFragment.class);
        assertTrue(row(recent, "More riddles please") != null);
        // The top tab orders by stars, so the 3-star suggestion sits above the new one with 0;
        // getTop compares screen positions.
        assertTrue(row(top, "A quiz about idioms").getTop() < row(top, "More riddles please").getTop());

        row(top, "A quiz about idioms").findViewById(R.id.star_layout).performClick();
        idle();
        // One star takes the count from 3 to 4 and gives its author 1 reputation; the recent tab's
        // row shows the new count.
        assertEquals(4L, read("release/suggestion/-Aaaaaaaaaaaaaaaaaaa/starCount"));
        assertEquals(1L, read("release/users/zoe/reputation"));
        assertEquals("4", ((TextView) row(recent, "A quiz about idioms").findViewById(R.id.star_count_TV)).getText().toString());

        row(recent, "A quiz about idioms").performLongClick();
        chooseItem("Report a problem");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must have at least 10 reputation"));
        row(recent, "More riddles please").performLongClick();
        // The user's own suggestion can be deleted, leaving only the seeded one.
        chooseItem("Delete this suggestion");
        assertEquals(null, row(recent, "More riddles please"));
        assertEquals(1, ((Map<?, ?>) read("release/suggestion")).size());

        // Deleted by its author while shown here: a long press offers nothing to report.
        Dialog lastMenu = latestDialog();
        View deleted = row(recent, "A quiz about idioms");
        db("release/suggestion/-Aaaaaaaaaaaaaaaaaaa").setValue(null);
        deleted.performLongClick();
        // The menu dialog from the delete step is still the latest one, so the long press opened
        // no new menu.
        assertTrue(lastMenu == latestDialog());
    }

    @Test
    public void leaderboardShowsASubmittedScoreInOrder() {
        // Seeds two global scores, and one score under each of two categories, before launch.
        db("release/hiscores-global/zed").setValue(new Stats("zed", "", "Zed", "Global", 2000, "#e4e6e5", "false"));
        db("release/hiscores-global/amy").setValue(new Stats("amy", "", "Amy", "Global", 300, "#e4e6e5", "false"));
        db("release/hiscores/Jokes").setValue(new Stats("amy", "", "Amy", "Jokes", 200, "#e4e6e5", "false"));
        db("release/hiscores/Proverbs").setValue(new Stats("zed", "", "Zed", "Proverbs", 1500, "#e4e6e5", "false"));
        prefs().edit().putInt("jokeTaken", 1200).commit(); // level 4: scores are sent
        MainActivity activity = launch(false);
        activity.isAuthenticated(true);
        String ann = signIn("Ann");
        openViewer(activity);
        activity.findViewById(R.id.viewer_fab).performClick(); // end of session sends the score
        idle();

        // A later change to the user's node writes no earlier score again.
        new FireDatabase().submitScore(activity, "Jokes", 1250);
        idle();
        final List<Object> counts = new ArrayList<>();
        // The listener first gets the current value; later writes to the user's reputation must
        // not add more entries, so the list holds only 1250.
        db("release/user-stats/" + ann + "/Jokes/count").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                counts.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        db("release/users/" + ann + "/reputation").setValue(1);
        idle();
        assertEquals(Arrays.<Object>asList(1250L), counts);

        drawer(activity, R.id.nav_leaderboard);
        FragmentManager tabs = currentFragment(activity).getChildFragmentManager();
        // Each tab's rows are read from the top down as rank, name and count; the signed-in user's
        // 1200 ranks between 2000 and 300.
        assertEquals(Arrays.asList("1 Zed 2000", "2 Ann 1200", "3 Amy 300"),
                ranks(list(tabs, LeaderboardGlobalFragment.class)));
        assertEquals(Arrays.asList("1 Zed 1500", "2 Ann 1250"),
                ranks(list(tabs, LeaderboardCategoryFragment.class)));
    }

    @Test
    public void feedbackIsStoredWhenSignedInAndMailedOtherwise() {
        MainActivity activity = launch(false);
        openViewer(activity);
        String pill = MainActivity.dbList.get(MainActivity.listPos).get_id();
        viewerMenu(activity, R.id.feedback_button_TV);
        // When signed out, feedback has a length check; once accepted it goes to a mail chooser
        // and nothing is stored.
        assertEquals("Please write longer feedback.", postComment("typo"));
        assertEquals(null, postComment("There is a typo here"));
        // getNextStartedActivity removes the intent it returns, so the null check at the end means
        // that signed-in feedback started nothing new.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // The decoded mailto URI ends with the typed feedback after a fixed label.
        assertTrue(Uri.decode(mail.getData().toString()).endsWith("Your feedback:\nThere is a typo here"));
        assertEquals(null, read("release/feedback"));

        activity.isAuthenticated(true);
        String ann = signIn("Ann");
        viewerMenu(activity, R.id.feedback_button_TV);
        // When signed in, feedback goes through the vocabulary check and is stored under the
        // pill's id with its title and the user's uid.
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                postComment("This is bullshit"));
        assertEquals(null, postComment("There is a typo here"));
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) read("release/feedback/" + pill);
        Map<String, Object> feedback = stored.values().iterator().next();
        assertEquals("There is a typo here", feedback.get("title"));
        assertEquals(ann, feedback.get("uid"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void redeemCodesGiveTheirRewardOnce() {
        // TICKETS5 gives 5 tickets up to 10 times; USEDUP10 copies it but has already reached its
        // maximum; SUPPORT1 gives the supporter reward once and carries a message.
        Map<String, Object> tickets = new HashMap<>();
        tickets.put("reward", "5");
        tickets.put("redeem_max", 10);
        db("release/promo-codes/TICKETS5").setValue(tickets);
        Map<String, Object> usedUp = new HashMap<>(tickets);
        usedUp.put("redeem_count", 10);
        db("release/promo-codes/USEDUP10").setValue(usedUp);
        Map<String, Object> supporter = new HashMap<>();
        supporter.put("reward", "supporter");
        supporter.put("redeem_max", 1);
        supporter.put("message", "Thank you!");
        db("release/promo-codes/SUPPORT1").setValue(supporter);
        MainActivity activity = launch(false);
        int before = MainActivity.userHelper.getCurrency();

        // Field checks come before any lookup: an empty code, then any length other than 8
        // characters, as with the 6-character TICKET.
        assertEquals("paste your code here first", redeem(activity, ""));
        assertEquals("your code must have 8 characters", redeem(activity, "TICKET"));
        redeem(activity, "NOSUCHCODE");
        assertEquals("This is not a valid code.", ShadowToast.getTextOfLatestToast());
        redeem(activity, "USEDUP10");
        assertEquals("This code has already been used up.", ShadowToast.getTextOfLatestToast());

        // An accepted code adds its tickets and raises redeem_count from absent to 1.
        assertEquals("Received 5 tickets.", redeem(activity, "TICKETS5"));
        assertEquals(before + 5, MainActivity.userHelper.getCurrency());
        assertEquals(1L, read("release/promo-codes/TICKETS5/redeem_count"));
        // A second try of the same code is refused with the used-up toast and adds no tickets.
        redeem(activity, "TICKETS5");
        assertEquals("This code has already been used up.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 5, MainActivity.userHelper.getCurrency());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_RL).getVisibility());
        // The supporter reward hides the banner and stores the rewarded flag in Config.
        assertEquals("Ads removed permanently", redeem(activity, "SUPPORT1"));
        assertEquals(View.GONE, activity.findViewById(R.id.banner_RL).getVisibility());
        assertTrue(Config.newInstance(activity).getRewardedByDev());
    }

    // ---- helpers ----

    /** Home → first category (Jokes) → instructions dialog → start. */
    private void openViewer(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);
        // Child 0 of the grid is the first category.
        grid.getChildAt(0).performClick();
        idle();
        DialogFragment instructions = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("instructions");
        instructions.getDialog().findViewById(R.id.startBT).performClick();
        idle();
    }

    private void viewerMenu(MainActivity activity, int itemId) {
        // The dots button opens a popup window, and the item is looked up in the latest popup's
        // content view.
        activity.findViewById(R.id.dots_btn).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        idle();
    }


    /** Types a name into the sign-in dialog that is showing and presses its button; the new uid. */
    private String signIn(String name) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.sign_in_name_ET)).setText(name);
        // The dialog is dismissed after the click so a later latestDialog call finds the next
        // dialog instead of this one.
        dialog.findViewById(R.id.sign_in_BT).performClick();
        dialog.dismiss();
        idle();
        // Throws a NullPointerException if no user is signed in once the looper is idle.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Submits the text form (comment, reply, feedback) that is showing; the field's error, or null once it is gone. */
    private String postComment(String text) {
        Dialog dialog = latestDialog();
        EditText field = dialog.findViewById(R.id.field_name);
        field.setText(text);
        dialog.findViewById(R.id.submit_BT).performClick();
        idle();
        // A dialog that is still showing means the text was refused; String.valueOf turns a
        // missing error into the text "null".
        return dialog.isShowing() ? String.valueOf(field.getError()) : null;
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time; idleFor moves the clock a second forward, past the
        // long-press timeout, so the view's pending long-press check runs before the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private void chooseItem(String label) {
        idle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched on the String.valueOf of each adapter item, and the click uses a
            // view taken from the adapter.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private RecyclerView list(FragmentManager fragments, Class<?> type) {
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment)) {
                // Takes the first fragment of the given type; its layout must contain a
                // messages_list RecyclerView.
                return (RecyclerView) fragment.getView().findViewById(R.id.messages_list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row whose title is the given one, or null. */
    private View row(RecyclerView list, String title) {
        idle();
        // Only attached children are searched, so a row scrolled out of view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.post_title_TV)).getText().toString())) {
                return row;
            }
        }
        return null;
    }


    /** Opens the redeem dialog from the drawer and checks a code: the field's error or the reward text. */
    private String redeem(MainActivity activity, String code) {
        drawer(activity, R.id.nav_redeem);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("redeem_code");
        EditText field = dialog.getDialog().findViewById(R.id.code_ET);
        field.setText(code);
        dialog.getDialog().findViewById(R.id.check_code_BT).performClick();
        idle();
        // A field error takes priority over the reward text; the dialog is closed afterwards, so
        // each call opens a new one.
        CharSequence result = field.getError() != null ? field.getError()
                : ((TextView) dialog.getDialog().findViewById(R.id.reward_TV)).getText();
        dialog.dismiss();
        idle();
        return result.toString();
    }

    /** "rank author count" of each leaderboard row, top of the screen first. */
    private List<String> ranks(RecyclerView list) {
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Rows are sorted by their top edge, so the order matches the screen and not the child
        // order.
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getTop() - b.getTop();
            }
        });
        List<String> result = new ArrayList<>();
        for (View row : rows) {
            result.add(((TextView) row.findViewById(R.id.stats_rank_TV)).getText() + " "
                    + ((TextView) row.findViewById(R.id.stats_author_TV)).getText() + " "
                    + ((TextView) row.findViewById(R.id.stats_count_TV)).getText());
        }
        return result;
    }

    private void drawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the activity's menu handler directly with the drawer's item; the drawer is never
        // opened.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    private static DatabaseReference db(String path) {
        // A path with slashes gives a nested reference under the database root.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static Object read(String path) {
        return read(db(path));
    }
}
