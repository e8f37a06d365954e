package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsTopFragment;
import com.dorronor.tiago.esldailyshot.fragments.BrowserFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-16: browser, comments, laboratory, leaderboard, feedback and redeem code. */
public class CommunityJobsTest extends AppTestBase {

    @Test
    public void browserLoadsTheChosenSourceForThePillWordsAndRemembersIt() {
        MainActivity activity = launch(false);
        openViewer(activity);
        viewerMenu(activity, R.id.web_search_button_TV);
        assertTrue(currentFragment(activity) instanceof BrowserFragment);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        ChipCloud chips = (ChipCloud) activity.findViewById(R.id.chip_cloud);
        assertEquals("Jokes", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("http://en.m.wikipedia.org/wiki/jokes", web.getUrl());

        String word = ((TextView) chips.getChildAt(1)).getText().toString();
        chips.getChildAt(1).performClick();
        activity.findViewById(R.id.define_button_RL).performClick();
        assertEquals("http://www.google.com/#q=define+" + word, web.getUrl());
        activity.findViewById(R.id.images_button_RL).performClick();
        assertTrue(web.getUrl().endsWith("tbm=isch&source=hp&q=" + word));

        // No language saved yet: translate asks for one; OK without a choice changes nothing.
        activity.findViewById(R.id.translate_button_RL).performClick();
        AlertDialog languages = (AlertDialog) latestDialog();
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", Config.newInstance(activity).getTranslateLang());
        activity.findViewById(R.id.translate_button_RL).performClick();
        languages = (AlertDialog) latestDialog();
        ListView list = languages.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://translate.google.com/#en/fr/" + word, web.getUrl());

        // Back to the viewer and into the browser again: source and language are remembered.
        activity.onBackPressed();
        idle();
        viewerMenu(activity, R.id.web_search_button_TV);
        web = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://translate.google.com/#en/fr/Jokes", web.getUrl());
        assertEquals("fr", Config.newInstance(activity).getTranslateLang());
    }


    @Test
    public void commentsArePostedStarredReportedDeletedAndAnswered() {
        MainActivity activity = launch(false);
        openViewer(activity);
        String pill = MainActivity.dbList.get(MainActivity.listPos).get_id();
        activity.findViewById(R.id.comment_btn_RL).performClick();
        idle();
        View fab = activity.findViewById(R.id.fab);
        fab.performClick(); // signed out: the sign-in dialog comes instead of the form
        String ann = signIn("Ann");

        fab.performClick();
        assertEquals("Please write something here.", postComment(""));
        assertEquals("Please write a longer comment.", postComment("nice"));
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                postComment("What a BULLSHIT joke"));
        assertEquals(null, postComment("What a funny joke"));
        Map<String, Object> byPill = (Map<String, Object>) read("release/comment/" + pill);
        String key = byPill.keySet().iterator().next();
        assertEquals(byPill.get(key), read("release/all-comments/" + key));
        assertEquals(1L, read("release/users/" + ann + "/comment"));
        RecyclerView recent = list(activity.getSupportFragmentManager(), CommentsRecentFragment.class);
        RecyclerView top = list(activity.getSupportFragmentManager(), CommentsTopFragment.class);
        assertTrue(row(top, "What a funny joke") != null);

        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        idle();
        assertEquals("You can\u00b4t rate you own comments.", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, read("release/comment/" + pill + "/" + key + "/starCount"));

        FirebaseAuth.getInstance().signOut();
        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        String bob = signIn("Bob");
        View star = row(recent, "What a funny joke").findViewById(R.id.star_layout);
        star.performClick();
        idle();
        assertEquals(1L, read("release/comment/" + pill + "/" + key + "/starCount"));
        assertEquals(1L, read("release/all-comments/" + key + "/starCount"));
        assertEquals(1L, read("release/users/" + ann + "/reputation"));
        assertEquals("1", ((TextView) row(recent, "What a funny joke").findViewById(R.id.star_count_TV)).getText());
        row(recent, "What a funny joke").findViewById(R.id.star_layout).performClick();
        idle();
        assertEquals(0L, read("release/comment/" + pill + "/" + key + "/starCount"));
        assertEquals(0L, read("release/users/" + ann + "/reputation"));

        row(recent, "What a funny joke").performLongClick();
        chooseItem("Report a problem");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must have at least 10 reputation"));
        assertEquals(null, read("release/report"));

        row(recent, "What a funny joke").performClick();
        idle();
        DialogFragment reply = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dev_reply");
        assertEquals("What a funny joke", ((TextView) reply.getDialog().findViewById(R.id.post_text_a_TV)).getText().toString());
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                postComment("You bastard"));
        assertEquals(null, postComment("Thanks, Ann"));
        assertEquals("Developer: Thanks, Ann", ((TextView) row(recent, "What a funny joke")
                .findViewById(R.id.post_body_TV)).getText().toString());

        fab.performClick();
        assertEquals(null, postComment("Bob was here too"));
        assertEquals(1L, read("release/users/" + bob + "/comment"));
        row(recent, "Bob was here too").performLongClick();
        chooseItem("Delete comment");
        assertEquals("Post deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) read("release/comment/" + pill)).size());
        assertEquals(null, row(recent, "Bob was here too"));
    }

    // ---- helpers ----

    /** Home → first category (Jokes) → instructions dialog → start. */
    private void openViewer(MainActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.home_categories_RV);
        grid.getChildAt(0).performClick();
        idle();
        DialogFragment instructions = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("instructions");
        instructions.getDialog().findViewById(R.id.startBT).performClick();
        idle();
    }

    private void viewerMenu(MainActivity activity, int itemId) {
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
        dialog.findViewById(R.id.sign_in_BT).performClick();
        dialog.dismiss();
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Submits the text form (comment, reply, feedback) that is showing; the field's error, or null once it is gone. */
    private String postComment(String text) {
        Dialog dialog = latestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.field_name);
        field.setText(text);
        dialog.findViewById(R.id.submit_BT).performClick();
        idle();
        return dialog.isShowing() ? String.valueOf(field.getError()) : null;
    }

    private void chooseItem(String label) {
        idle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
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
                return (RecyclerView) fragment.getView().findViewById(R.id.messages_list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row whose title is the given one, or null. */
    private View row(RecyclerView list, String title) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.post_title_TV)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private void drawer(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static Object read(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }
}
