/*
 * Drives the quiz, the random-category wheel, the clinic unlock, favourites and the statistics
 * screen through MainActivity, checking shared preferences, Firebase database nodes and visible
 * views after each user-like step. Several tests put values into preferences or the database
 * before launch(false), so the screens start from known ticket counts, pill counts and quiz
 * counters. The private helpers turn a user action into a view lookup and a click: opening a
 * category from the home grid, tapping an end-session card, choosing a drawer item, reading an
 * alert or a toast. Steps inside a test depend on their order, because later ticket totals and
 * counters build on earlier clicks. Calls to idle() or a main-looper idleFor let posted and
 * delayed work run before the next assertion reads its result.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.dialogs.NewLevelFragmentDialog;
import com.dorronor.tiago.esldailyshot.fragments.EndSessionFragment;
import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quiz, random category wheel, clinic, favourites and statistics, each reached from
 * MainActivity the way a user reaches it.
 */
public class HubJobsTest extends AppTestBase {

    /** Opens a category from the home grid and presses start in its instructions dialog. */
    private ViewerFragment openFromHome(MainActivity activity, String category) {
        // The adapter position comes from the category's index in the pillcase_list string array,
        // so this helper needs the grid to list categories in that array's order. indexOf gives -1
        // for a name not in the array, and the view-holder lookup below then fails.
        RecyclerView grid = activity.findViewById(R.id.home_categories_RV);
        String[] names = activity.getResources().getStringArray(R.array.pillcase_list);
        int position = Arrays.asList(names).indexOf(category);
        // RecyclerView binds holders only for laid-out positions, and
        // findViewHolderForAdapterPosition returns null for any other position. Scrolling and then
        // idling lets the layout pass run first.
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Tapping the cell opens the category's instructions dialog, and pressing "Start" there
        // moves to the viewer. The cast to ViewerFragment therefore fails for a category that does
        // not show this dialog first.
        clickText(latestDialog().getWindow().getDecorView(), "Start");
        return (ViewerFragment) currentFragment(activity);
    }

    /** Taps the card of the end-session screen that shows this text. */
    private void clickCard(MainActivity activity, String text) {
        // The click listener sits on the enclosing card, not on its text, so the walk climbs
        // parents until it reaches the view with id suggestion_CV. If the text is not inside such
        // a card, the walk runs past the root and ends in an exception.
        View view = findText(activity.findViewById(R.id.main_container), text);
        while (view.getId() != R.id.suggestion_CV) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private RadioButton option(View quiz, String text) {
        return (RadioButton) findText(quiz, text);
    }

    /**
     * The correct answer is stored in a different field depending on the category: the yes/no
     * field for Palindromes and the getAa field for every other category.
     */
    private String rightAnswer() {
        QuizModel quiz = QuizModel.getCurrentQuiz();
        return "Palindromes".equals(quiz.getCategory()) ? quiz.getYesno() : quiz.getAa();
    }

    @Test
    public void quizGivesTicketsForARightAnswerAndShowsTheRightOneForAWrongOne() {
        prefs().edit().putInt("jokeTaken", 300).commit(); // level 2 opens the quiz
        MainActivity activity = launch(false);
        openFromHome(activity, "Jokes");
        // The viewer's floating button ends the session, and the end-of-session screen is where
        // the quiz card is offered.
        activity.findViewById(R.id.viewer_fab).performClick();
        assertTrue(currentFragment(activity) instanceof EndSessionFragment);

        String id = QuizModel.getCurrentQuiz().get_id();
        // Seeds this quiz's counters under release/quiz/<id> with 2 correct and 2 incorrect. One
        // more right answer makes 3 correct out of 5, which is the 60.0% figure asserted below.
        DatabaseReference counts = FirebaseDatabase.getInstance().getReference().child("release/quiz").child(id);
        counts.child("correct").setValue(2);
        counts.child("incorrect").setValue(2);

        // Skip asks first; "back" keeps the quiz open.
        clickCard(activity, "Answer the quiz to earn a ticket");
        Dialog quiz = latestDialog();
        View quizView = quiz.getWindow().getDecorView();
        clickText(quizView, "Skip");
        // The negative button of the confirmation alert is the "back" choice. idle() lets its
        // handling finish before the test checks that the quiz dialog is still open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(quiz.isShowing());

        // option matches the radio button whose text equals the answer exactly, so any change to
        // label formatting breaks this lookup.
        option(quizView, rightAnswer()).performClick();
        clickText(quizView, "Check");
        // Tickets start from zero here, so a single right answer should leave exactly
        // CURRENCY_MULTIPLIER tickets.
        assertEquals(Constants.CURRENCY_MULTIPLIER, prefs().getInt("currencyCount", 0));
        assertEquals(1, prefs().getInt("quizCorrect", 0));
        assertEquals(3L, read(counts.child("correct")));
        assertEquals("60.0% of the patients answered this quiz correctly.",
                ((TextView) quizView.findViewById(R.id.quiz_percent_TV)).getText().toString());
        clickText(quizView, "Close");

        // Again, as the end screen opens it, answered wrong: the right one is shown, go there.
        activity.showQuizDialogFrag();
        quizView = latestDialog().getWindow().getDecorView();
        for (int i : new int[]{R.id.option1RB, R.id.option2RB, R.id.option3RB}) {
            RadioButton button = quizView.findViewById(i);
            // Picks the first visible option whose text is not the right answer. isShown skips
            // options that are hidden for quizzes with fewer choices.
            if (button.isShown() && !rightAnswer().contentEquals(button.getText())) {
                button.performClick();
                break;
            }
        }
        clickText(quizView, "Check");
        // After a wrong check, the right option is shown checked. Tickets stay at one multiplier,
        // attempts reach 2 across both answers, and incorrect goes from 2 to 3.
        assertTrue(option(quizView, rightAnswer()).isChecked());
        assertEquals(Constants.CURRENCY_MULTIPLIER, prefs().getInt("currencyCount", 0));
        assertEquals(2, prefs().getInt("quizAttempts", 0));
        assertEquals(3L, read(counts.child("incorrect")));
        // The category is read before "Go there" so the test can confirm that the opened pillcase
        // and its dialog match the quiz's category.
        String category = QuizModel.getCurrentQuiz().getCategory();
        clickText(quizView, "Go there");
        assertEquals(category, Pillcase.getCurrentPillcase().getName());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), category));
    }

    private void navigate(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the activity's drawer callback directly with the menu item, so the drawer's
        // opening and closing are not exercised.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    private AlertDialog alert() {
        return (AlertDialog) latestDialog();
    }

    private String toast() {
        // Reads the message from the txtMessage view inside the latest toast's custom view. A
        // toast without that view makes this return fail.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.txtMessage)).getText().toString();
    }

    @Test
    public void wheelSpinsStopsOnACategoryAndAcceptStartsIt() {
        MainActivity activity = launch(false);
        // A long press on the viewer's random button opens the category wheel dialog, which begins
        // spinning at once.
        openFromHome(activity, "Proverbs").getView().findViewById(R.id.random_btn).performLongClick();
        Dialog wheel = latestDialog();
        View view = wheel.getWindow().getDecorView();
        TextView name = view.findViewById(R.id.random_pillcase_TV);
        String first = name.getText().toString();
        // The submit button stays hidden while the wheel spins.
        assertFalse(view.findViewById(R.id.submit_BT).isShown());
        // Back while it spins is ignored.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(wheel.isShowing());

        // Advancing the main-looper clock by five seconds lets the spin's delayed steps finish,
        // and the submit button then appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(view.findViewById(R.id.submit_BT).isShown());
        // "Again" starts a new spin, which hides the submit button until that spin stops.
        clickText(view, "Again");
        assertFalse(view.findViewById(R.id.submit_BT).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        String chosen = name.getText().toString();
        List<String> active = new ArrayList<>();
        // Both the first name shown and the final name must come from the activity's active
        // pillcases.
        for (Pillcase pillcase : activity.getActivePillcasesList()) active.add(pillcase.getName());
        assertTrue(active.contains(first) && active.contains(chosen));
        clickText(view, "Accept");
        assertFalse(wheel.isShowing());
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertEquals(chosen, Pillcase.getCurrentPillcase().getName());
        // Accepting starts a session on the chosen category, so the first pill's type equals the
        // chosen name.
        assertEquals(chosen, MainActivity.dbList.get(0).getType());
    }

    @Test
    public void levelRewardsAndTheWheelStopWhenTheActivityIsDestroyed() {
        MainActivity activity = launch(false);
        // Opens the level-2 reward dialog and starts the wheel, then destroys the activity while
        // both have work pending. The ten-second idle runs their delayed callbacks, and the test
        // passes only if none of them throws after the activity is gone.
        NewLevelFragmentDialog.newInstance(2).show(activity.getSupportFragmentManager(), "new_level");
        activity.showRandomPillcaseFrag();
        idle();
        controller.pause().stop().destroy(); // while rewards are pending and the wheel spins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // nothing runs on the gone dialogs
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void clinicUnlocksOxymoraOnlyWithEnoughTickets() {
        // 19 tickets is one short of the 20 that the clinic message asks for.
        prefs().edit().putInt("currencyCount", 19).commit();
        MainActivity activity = launch(false);
        navigate(activity, R.id.nav_clinic);
        RecyclerView list = activity.findViewById(R.id.categories_RV);
        assertEquals("Unlock a new category for 20 tickets.",
                ((TextView) activity.findViewById(R.id.clinic_message_TV)).getText().toString());
        assertNotNull(findText(list, "Study Tips"));
        assertNotNull(findText(list, "Silent Letters"));
        assertNotNull(findText(list, "Foreign Words"));
        assertEquals(10, list.getAdapter().getItemCount());

        // 19 tickets: nothing is spent and the user is told so.
        list.findContainingViewHolder(findText(list, "Oxymora")).itemView.performClick();
        // "Unlock" opens a confirmation alert, and its positive button tries the purchase.
        clickText(latestDialog().getWindow().getDecorView(), "Unlock");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("You need 20 tickets, you have 19.", toast());
        assertEquals(19, prefs().getInt("currencyCount", 0));
        assertFalse(prefs().getBoolean("oxymUnlocked", false));

        // One ticket from a rewarded video, then the unlock goes through.
        navigate(activity, R.id.nav_video);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(20, prefs().getInt("currencyCount", 0));
        navigate(activity, R.id.nav_clinic);
        list = activity.findViewById(R.id.categories_RV);
        list.findContainingViewHolder(findText(list, "Oxymora")).itemView.performClick();
        clickText(latestDialog().getWindow().getDecorView(), "Unlock");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default of -1 makes a missing key fail this check. Spending moves all 20 tickets
        // into currencySpent and opens a session on Oxymora.
        assertEquals(0, prefs().getInt("currencyCount", -1));
        assertEquals(20, prefs().getInt("currencySpent", 0));
        assertTrue(prefs().getBoolean("oxymUnlocked", false));
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertEquals("Oxymora", MainActivity.dbList.get(0).getType());
        assertTrue(MainActivity.dbList.size() > 1);
        // now it is on home
        navigate(activity, R.id.nav_home);
        assertTrue(homeCategories(activity).contains("Oxymora"));
    }

    @Test
    public void favouriteAddedInTheViewerIsListedFilteredAndOpened() {
        MainActivity activity = launch(false);
        openFromHome(activity, "Jokes");
        // The joke's text is read before its favourite tap, and the proverb's text after. Both are
        // the first pill of their session's list.
        String joke = MainActivity.dbList.get(0).getPillA();
        activity.findViewById(R.id.fav_btn).performClick();
        navigate(activity, R.id.nav_home);
        openFromHome(activity, "Proverbs");
        activity.findViewById(R.id.fav_btn).performClick();
        String proverb = MainActivity.dbList.get(0).getPillA();

        navigate(activity, R.id.nav_favorites);
        RecyclerView list = activity.findViewById(R.id.favs_RV);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(findText(list, joke));

        EditText filter = activity.findViewById(R.id.favs_filter_ET);
        // A filter that matches no pill empties the list and shows the empty-state view.
        filter.setText("no pill says this");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.favs_empty_TV).isShown());
        // Uses the first twelve characters of the proverb, or all of it if shorter, which should
        // match only that favourite. A five-character proverb, for example, is used whole.
        filter.setText(proverb.substring(0, Math.min(12, proverb.length())));
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The filter is cleared first, so the category spinner alone narrows the list to the joke.
        filter.setText("");
        Spinner category = activity.findViewById(R.id.favs_pillcase_SP);
        category.setSelection(1); // Jokes
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(findText(list, joke));

        // Opening a favourite starts the viewer on the Favorites pillcase, with listPos pointing
        // at that joke in dbList.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(currentFragment(activity) instanceof ViewerFragment);
        assertEquals("Favorites", Pillcase.getCurrentPillcase().getName());
        assertEquals(joke, MainActivity.dbList.get(MainActivity.listPos).getPillA());
    }

    @Test
    public void statisticsShowWhatWasMade() {
        // Seeds 300 jokes and 30 proverbs, which the consumption text sums to 330, along with 4
        // tickets and quiz counts of 3 attempts and 2 correct.
        prefs().edit().putInt("jokeTaken", 300).putInt("provTaken", 30).putInt("currencyCount", 4)
                .putInt("quizAttempts", 3).putInt("quizCorrect", 2).commit();
        MainActivity activity = launch(false);
        navigate(activity, R.id.nav_stats);
        TextView patient = activity.findViewById(R.id.stats_patient_tv);
        // Signed out: a placeholder name, and the note saying why.
        assertTrue(patient.getText().toString().startsWith("Name: John Doe*"));
        assertTrue(activity.findViewById(R.id.ps_TV).isShown());

        // Signs in as Ana and writes reputation 7 under release/users/<uid>, then launches again
        // so the statistics screen reads the signed-in user.
        String uid = FirebaseAuth.getInstance().signIn("Ana", "").getUid();
        FirebaseDatabase.getInstance().getReference().child("release/users").child(uid).child("reputation").setValue(7);
        activity = launch(false);
        // The rewarded video adds one ticket, taking the count from 4 to the 5 shown in the
        // patient text.
        navigate(activity, R.id.nav_video); // a ticket made now
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        navigate(activity, R.id.nav_stats);
        assertEquals("Name: Ana\nLevel: 2\nTickets: 5\nReputation: 7",
                ((TextView) activity.findViewById(R.id.stats_patient_tv)).getText().toString());
        String activityText = ((TextView) activity.findViewById(R.id.stats_activity_tv)).getText().toString();
        // Passing the text as the assertion message prints the whole statistics block if the check
        // fails.
        assertTrue(activityText, activityText.contains("Quiz attempts: 3\nQuiz answered correctly: 2"));
        assertTrue(activityText, activityText.contains("Comments posted: 0"));
        String consumption = ((TextView) activity.findViewById(R.id.stats_consumption_tv)).getText().toString();
        assertTrue(consumption, consumption.startsWith("Total pills consumed: 330\nJokes: 300 pills (level 5)\nProverbs: 30 pills (level 2)\n"));
    }
}
