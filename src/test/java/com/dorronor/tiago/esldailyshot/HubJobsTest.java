package com.dorronor.tiago.esldailyshot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.fragments.EndSessionFragment;
import com.dorronor.tiago.esldailyshot.fragments.ViewerFragment;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6-10: quiz, random category wheel, clinic, favourites and statistics, each reached from
 * MainActivity the way a user reaches it.
 */
public class HubJobsTest extends AppTestBase {

    /** The app's short sounds play as on a device (Robolectric has no media unless told of it). */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    /** Opens a category from the home grid and presses start in its instructions dialog. */
    private ViewerFragment openFromHome(MainActivity activity, String category) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.home_categories_RV);
        String[] names = activity.getResources().getStringArray(R.array.pillcase_list);
        int position = java.util.Arrays.asList(names).indexOf(category);
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        clickText(latestDialog().getWindow().getDecorView(), "Start");
        return (ViewerFragment) currentFragment(activity);
    }

    /** Taps the card of the end-session screen that shows this text. */
    private void clickCard(MainActivity activity, String text) {
        View view = findText(activity.findViewById(R.id.main_container), text);
        while (view.getId() != R.id.suggestion_CV) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private Object read(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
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

    private RadioButton option(View quiz, String text) {
        return (RadioButton) findText(quiz, text);
    }

    private String rightAnswer() {
        QuizModel quiz = QuizModel.getCurrentQuiz();
        return "Palindromes".equals(quiz.getCategory()) ? quiz.getYesno() : quiz.getAa();
    }

    @Test
    public void quizGivesTicketsForARightAnswerAndShowsTheRightOneForAWrongOne() {
        prefs().edit().putInt("jokeTaken", 300).commit(); // level 2 opens the quiz
        MainActivity activity = launch(false);
        openFromHome(activity, "Jokes");
        activity.findViewById(R.id.viewer_fab).performClick();
        assertTrue(currentFragment(activity) instanceof EndSessionFragment);

        String id = QuizModel.getCurrentQuiz().get_id();
        DatabaseReference counts = FirebaseDatabase.getInstance().getReference().child("release/quiz").child(id);
        counts.child("correct").setValue(2);
        counts.child("incorrect").setValue(2);

        // Skip asks first; "back" keeps the quiz open.
        clickCard(activity, "Answer the quiz to earn a ticket");
        Dialog quiz = latestDialog();
        View quizView = quiz.getWindow().getDecorView();
        clickText(quizView, "Skip");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(quiz.isShowing());

        option(quizView, rightAnswer()).setChecked(true);
        clickText(quizView, "Check");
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
            RadioButton button = (RadioButton) quizView.findViewById(i);
            if (button.isShown() && !rightAnswer().contentEquals(button.getText())) {
                button.setChecked(true);
                break;
            }
        }
        clickText(quizView, "Check");
        assertTrue(option(quizView, rightAnswer()).isChecked());
        assertEquals(Constants.CURRENCY_MULTIPLIER, prefs().getInt("currencyCount", 0));
        assertEquals(2, prefs().getInt("quizAttempts", 0));
        assertEquals(3L, read(counts.child("incorrect")));
        String category = QuizModel.getCurrentQuiz().getCategory();
        clickText(quizView, "Go there");
        assertEquals(category, Pillcase.getCurrentPillcase().getName());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), category));
    }
}
