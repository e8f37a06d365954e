/*
 * Shows a single quiz question taken from QuizModel.getCurrentQuiz() and grades the user's choice.
 * onCreateView fills in the question, builds either yes/no or three shuffled answers, wires the
 * buttons and resets the shared counters. Picking a radio button records quizChosenAnswer and
 * shows Check. onCheckClicked compares that with quizCorrectAnswer, updates the Config counters,
 * currency and FireDatabase, locks the options and swaps Check and Skip for Close. The answer and
 * counter fields are public static, so their values outlive each dialog instance and can be set
 * from outside this class.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.Constants;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;

public class QuizFragmentDialog extends AppCompatDialogFragment {


    Button mBTcheck;
    Button mBTclose;
    Button mGoBT;
    Button mBTskip;
    Button mBTnext;
    RadioGroup answersRG;
    RadioButton RBoption1, RBoption2, RBoption3;
    /**
     * 0 means nothing picked yet; 1 to 3 match RBoption1 to RBoption3, the same numbering
     * quizCorrectAnswer uses.
     */
    public static int quizChosenAnswer = 0;
    public static int quizCorrectAnswer = 1; //1=option1, 2=option2, 3=option3
    /**
     * -1 means the count is unknown; the increment methods only add to a count that has already
     * been set to 0 or more.
     */
    public static int globalCountCorrect = -1;
    public static int globalCountIncorrect = -1;
    TextView questionTV, pillTV, mStatusTV, helpTV;
    TextView mPercentTV;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; theme 0 lets the fragment pick its default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_quiz, container);
        //set respective elements
        getDialog().setCanceledOnTouchOutside(false);
        // Neither touching outside nor normal cancelling closes the dialog, so the user leaves
        // through Skip, Close, Go or the back handling in onCreateDialog.
        getDialog().setCancelable(false);
        pillTV = view.findViewById(R.id.pillTV);



        // Quotes are shown wrapped in quotation marks; every other category shows the question
        // text as is.
        if (QuizModel.getCurrentQuiz().getCategory().equals("Quotes")) {
            pillTV.setText("\"" + QuizModel.getCurrentQuiz().getQuestion() + "\"");
        } else {
            pillTV.setText(QuizModel.getCurrentQuiz().getQuestion());
        }

        mPercentTV = view.findViewById(R.id.quiz_percent_TV);


        questionTV = view.findViewById(R.id.questionTV);
        questionTV.setTypeface(MainActivity.titleFont2);
        RBoption1 = view.findViewById(R.id.option1RB);
        RBoption2 = view.findViewById(R.id.option2RB);
        RBoption3 = view.findViewById(R.id.option3RB);

        // Palindromes get a yes/no question; the other categories get three answers, and a
        // category missing from the switch keeps the layout's default heading.
        if (QuizModel.getCurrentQuiz().getCategory().equals("Palindromes")) {
            questionTV.setText("Is this a palindrome?");
            setYesNoQuizAnswers();
        } else {
            switch (QuizModel.getCurrentQuiz().getCategory()) {
                case "Symbols":
                    questionTV.setText("Which symbol is this?");
                    break;
                case "Opposite Adjectives":
                    questionTV.setText("Which is the opposite?");
                    break;
                case "Idioms":
                    questionTV.setText("What does it mean?");
                    break;
                case "Silent Letters":
                    questionTV.setText("Which letter is silent?");
                    break;
                case "Quotes":
                    questionTV.setText("Who is the author?");
                    break;
                default:
                    break;
            }
            setMultiQuizAnswers();
        }

        TiagoUtils.setQuizQuestionSize(pillTV, QuizModel.getCurrentQuiz().getQuestion(), QuizModel.getCurrentQuiz().getCategory());


        answersRG = view.findViewById(R.id.answersRG);
        mBTskip = view.findViewById(R.id.skipBT);
        mGoBT = view.findViewById(R.id.goBT);
        mBTclose = view.findViewById(R.id.closeBT);
        mBTnext = view.findViewById(R.id.nextBT);
        mBTcheck = view.findViewById(R.id.checkBT);

        mBTcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckClicked();
            }
        });
        mBTskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserClosingDialog();
            }
        });

        // Go is only made visible by onQuizIncorrect when the quiz belongs to a different section
        // than the current pillcase, and it opens that section.
        mGoBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create a new Pillcase
                ((MainActivity) getActivity()).startNewSession(QuizModel.getCurrentQuiz().getCategory());

                ((MainActivity) getActivity()).showInstructionsDialogFrag();

                dismiss();
            }
        });
        //closeBT
        mBTclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Turns the checked button id into the 1-to-3 index. This also fires when onQuizIncorrect
        // checks the correct option from code, which then overwrites quizChosenAnswer and shows
        // Check again.
        answersRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // find which radio button is selected
                switch (checkedId) {
                    case R.id.option1RB:
                        quizChosenAnswer = 1;
                        break;
                    case R.id.option2RB:
                        quizChosenAnswer = 2;
                        break;
                    case R.id.option3RB:
                        quizChosenAnswer = 3;
                        break;
                }
                mBTcheck.setVisibility(View.VISIBLE);
            }
        });

        mStatusTV = view.findViewById(R.id.quiz_status_TV);
        helpTV = view.findViewById(R.id.quiz_help_TV);
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pillcase = QuizModel.getCurrentQuiz().getCategory();
                String helpMessage = TextHelper.getQuizHelpText(pillcase);
                DialogHelper.showTipDialog(getActivity(), pillcase, helpMessage, IconicsHelper.getHelpIcon(getActivity()));
            }
        });

        //reset the user results.
        globalCountCorrect = -1;
        // Both counts go back to -1 before the server request, so numbers left from an earlier
        // quiz are never shown for this one.
        globalCountIncorrect = -1;
        FireDatabase fireDatabase = new FireDatabase();
        //retrieve number of correct questions for this quiz from the server
        fireDatabase.retrieveQuizResult(QuizModel.getCurrentQuiz().get_id(), "correct");
        return view;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back handling on the fragment's own dialog so back can be routed to the skip
        // confirmation.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                //ask for confirmation while the quiz is still unanswered
                if (mBTskip.getVisibility()==View.VISIBLE){
                    onUserClosingDialog();
                }else{
                    super.onBackPressed();
                }
            }};
    }


    /**
     * Asks for confirmation before leaving an unanswered quiz. "yes" closes both the alert and
     * this dialog; "back" closes only the alert.
     */
    private void onUserClosingDialog() {
        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setTitle("Skip this quiz?");
        ad.setMessage("You'll miss the chance to earn tickets that you can use to unlock new content and functions.");
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();  dismiss();
            }});
        ad.setButton(DialogInterface.BUTTON_NEGATIVE,"back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});
        ad.show();
    }

    private void onCheckClicked() {
        //increment number of quiz attempts
        Config.newInstance(getActivity()).setQuizAttempts(Config.newInstance(getActivity()).getQuizAttempts() + 1);
        //check if user is correct
        if (quizChosenAnswer == quizCorrectAnswer) {
            onQuizCorrect();
        } else {
            onQuizIncorrect();
        }

        showUserPercentage();
    }

    private void showUserPercentage(){
        // Shows the percentage only once both counts are known. If either is still -1, the text
        // view stays hidden.
        if (globalCountCorrect!=-1 &&globalCountIncorrect!=-1) {
            TextHelper pt = new TextHelper();
            mPercentTV.setText(pt.getPercentageText(globalCountCorrect, globalCountIncorrect));
            mPercentTV.setVisibility(View.VISIBLE);
        }
    }


    private void onQuizCorrect() {
        // For example, a count of 5 becomes 6, so the answer just given is included in the
        // percentage. A count of -1 stays -1.
        if (globalCountCorrect >= 0) {
            globalCountCorrect += 1;
        } //so that it will only increase if the counting has commenced

        Config.newInstance(getActivity()).setQuizCorrect(Config.newInstance(getActivity()).getQuizCorrect()+1);//increment number of correct answers
        //add tickets for user to use to unlock new quizzes
        ((MainActivity) getActivity()).addCurrency(Constants.CURRENCY_MULTIPLIER, TextHelper.getCorrectQuizMessage(getActivity()));  //increases quiz tickets
        //save to database
        FireDatabase fireDatabase = new FireDatabase();
        fireDatabase.sendQuizResult(QuizModel.getCurrentQuiz().get_id(), true);
        // Here the chosen answer equals the correct one, so only that option stays enabled.
        if (quizCorrectAnswer == 1) {
            RBoption2.setEnabled(false);
            RBoption3.setEnabled(false);
        } else if (quizCorrectAnswer == 2) {
            RBoption1.setEnabled(false);
            RBoption3.setEnabled(false);
        } else if (quizCorrectAnswer == 3) {
            RBoption1.setEnabled(false);
            RBoption2.setEnabled(false);
        }
        mBTclose.setVisibility(View.VISIBLE);
        mBTcheck.setVisibility(View.GONE);
        mBTskip.setVisibility(View.GONE);

    }

    private void onQuizIncorrect() {
        if (globalCountIncorrect >= 0) {
            globalCountIncorrect += 1;
        } //so that it will only increase if the counting has commenced

        //indicate user's choice as being incorrect
        switch (quizChosenAnswer) {
            case 1:
                RBoption1.setTextColor(Color.RED);
                break;
            case 2:
                RBoption2.setTextColor(Color.RED);
                break;
            case 3:
                RBoption3.setTextColor(Color.RED);
                break;
            default:
                break;
        }

        // Checking the correct option from code also makes Check visible again through the
        // listener, which is why the visibility changes come after this switch.
        switch (quizCorrectAnswer) {
            case 1:
                RBoption1.setChecked(true);
                RBoption2.setEnabled(false);
                RBoption3.setEnabled(false);
                break;
            case 2:
                RBoption2.setChecked(true);
                RBoption1.setEnabled(false);
                RBoption3.setEnabled(false);
                break;
            case 3:
                RBoption3.setChecked(true);
                RBoption1.setEnabled(false);
                RBoption2.setEnabled(false);
                break;
            default:
                break;
        }
        ((MainActivity) getActivity()).showToastMessage(TextHelper.getIncorrectQuizMessage(getActivity()), false, 0);
        //save to database
        FireDatabase fireDatabase = new FireDatabase();
        fireDatabase.sendQuizResult(QuizModel.getCurrentQuiz().get_id(), false);
        mBTskip.setVisibility(View.GONE);
        mBTclose.setVisibility(View.VISIBLE);
        mBTcheck.setVisibility(View.GONE);
        // If the quiz's category differs from the pillcase being viewed, the user is offered Go to
        // open that section. Otherwise they get a general encouragement.
        if (!QuizModel.getCurrentQuiz().getCategory().equals(Pillcase.getCurrentPillcase().getName())) {
            mGoBT.setVisibility(View.VISIBLE);
            mStatusTV.setText("Visit the " + QuizModel.getCurrentQuiz().getCategory() + " section to learn more.");
        } else {
            mStatusTV.setText("Don't worry, take a few more pills to learn more and do your best!");
        }
        mStatusTV.setVisibility(View.VISIBLE);

    }


    public void setMultiQuizAnswers() {
        // getAa is always placed in the slot chosen here, so it is the correct answer and Bb and
        // Cc fill the other two slots. For example, 2 gives option1=Bb, option2=Aa, option3=Cc.
        quizCorrectAnswer = TiagoUtils.getRandomInt(1, 3);

        //order the answers randomly and set the correct answer
        switch (quizCorrectAnswer) {
            case 1:
                RBoption1.setText(QuizModel.getCurrentQuiz().getAa());
                RBoption2.setText(QuizModel.getCurrentQuiz().getBb());
                RBoption3.setText(QuizModel.getCurrentQuiz().getCc());
                break;
            case 2:
                RBoption1.setText(QuizModel.getCurrentQuiz().getBb());
                RBoption2.setText(QuizModel.getCurrentQuiz().getAa());
                RBoption3.setText(QuizModel.getCurrentQuiz().getCc());
                break;
            case 3:
                RBoption1.setText(QuizModel.getCurrentQuiz().getCc());
                RBoption2.setText(QuizModel.getCurrentQuiz().getBb());
                RBoption3.setText(QuizModel.getCurrentQuiz().getAa());
                break;
            default:
                break;
        }
    }

    public void setYesNoQuizAnswers() {
        // A value of exactly "yes" makes option 1 correct; any other value makes "no" (option 2)
        // correct. Option 3 is hidden, so only two choices remain.
        quizCorrectAnswer = (QuizModel.getCurrentQuiz().getYesno().equals("yes")) ? 1 : 2;
        RBoption3.setVisibility(View.GONE);
        RBoption1.setText("yes");
        RBoption2.setText("no");
    }


}
