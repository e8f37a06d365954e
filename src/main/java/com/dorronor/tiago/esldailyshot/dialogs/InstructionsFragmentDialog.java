/*
 * Shows a no-title dialog that describes the pillcase returned by Pillcase.getCurrentPillcase().
 * The dialog shows the pillcase's name on a bar in its colour, a line giving its size, and a
 * definition followed by optional Synonyms, Example and Benefits rows. The unlock state decides
 * which buttons appear. An unlocked pillcase gets a start button that opens the viewer normally on
 * tap and in presentation mode on long press. A locked one gets unlock and try buttons, which
 * report an analytics event first. Each route that opens the viewer goes through
 * MainActivity.inflateViewerFragment, and when the view is torn down the shared
 * HomeFragment.buttonWasClicked flag is cleared.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.fragments.HomeFragment;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireAnalytics;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

public class InstructionsFragmentDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private static final String TAG = InstructionsFragmentDialog.class.getSimpleName();

    private LinearLayout mContainerLLayout;
    private TextView mPrimaryText;
    private TextView mTitleTV;
    private TextView mContainsTextView;
    private Button mStartButton;
    private Button mTryButton;
    private Button mUnlockButton;
    private Button mOptionsButton;

    /**
     * Read by both the start tap and the start long press; it is looked up after those listeners
     * are registered, but before the view is returned, so it is set before any click can arrive.
     */
    private CheckBox mShowIntroCbox;

    public InstructionsFragmentDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme while dropping the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_instructions, container);
        // Also removes the title feature from the dialog's window itself, not only through the
        // fragment style.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mTitleTV = view.findViewById(R.id.title_textview);
        mContainsTextView = view.findViewById(R.id.contains_textview);
        mPrimaryText = view.findViewById(R.id.main_text_tv);

        mOptionsButton = view.findViewById(R.id.settingsBT);
        mStartButton = view.findViewById(R.id.startBT);
        mUnlockButton = view.findViewById(R.id.unlockBT);
        mTryButton = view.findViewById(R.id.tryBT);

        // Picks the button set from the unlock state: unlocked shows only start, while locked
        // hides start and wires up unlock and try.
        if (Pillcase.getCurrentPillcase().isUnlocked()){
            mStartButton.setOnClickListener(this);
            mStartButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press turns presentation mode on, whereas a plain tap (see onClick)
                    // turns it off.
                    Variables.sPresentationMode = true;

                    // The checkbox can only set the shared flag to true; leaving it unchecked
                    // never clears a value set earlier.
                    if (mShowIntroCbox.isChecked()){
                        MainActivity.sHidePillcaseIntro = true;
                    }

                    ((MainActivity)getActivity()).inflateViewerFragment(
                            Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
                    InstructionsFragmentDialog.this.dismiss();
                    return false;
                }
            });

            mUnlockButton.setVisibility(View.GONE);
            mTryButton.setVisibility(View.GONE);

        } else {
            mUnlockButton.setOnClickListener(this);
            mTryButton.setOnClickListener(this);

            mStartButton.setVisibility(View.GONE);
        }

        // Color.parseColor throws IllegalArgumentException if the pillcase's colour string is not
        // a format it accepts.
        mTitleTV.setBackgroundColor(Color.parseColor(Pillcase.getCurrentPillcase().getColor()));
        mContainerLLayout = view.findViewById(R.id.container_instructions);
        mShowIntroCbox = view.findViewById(R.id.show_intro_CB);

        mOptionsButton.setOnClickListener(this);

        mTitleTV.setText(Pillcase.getCurrentPillcase().getName());

        // Runs last because it writes into mPrimaryText, mContainsTextView and mContainerLLayout,
        // which must all be looked up first.
        initInstructions();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the static HomeFragment flag however the dialog closes, whether by a button, the
        // back key or an outside touch.
        HomeFragment.buttonWasClicked = false;
    }

    @Override
    public void onClick(View v) {
        // The first switch only handles the options button; its id matches no case in the second
        // switch, so it falls straight through.
        switch(v.getId()) {
            case R.id.settingsBT:
                showPopUp(mOptionsButton);
                break;
        }

        switch(v.getId()) {
            case R.id.startBT:
                Variables.sPresentationMode = false;

                if (mShowIntroCbox.isChecked()){
                    MainActivity.sHidePillcaseIntro = true;
                }
                ((MainActivity)getActivity()).inflateViewerFragment(
                        Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
                dismiss();
                break;

            case R.id.unlockBT:
                // The "unlock?" label separates this event from the "try" event sent for the same
                // pillcase.
                FireAnalytics.sendUnlockCategoryEvents(getActivity(),
                        Pillcase.getCurrentPillcase().getName(),
                        "unlock?");
                dismiss();
                ((MainActivity)getActivity()).dialogHelper.unlockPillcaseDialog(getActivity());

                break;
            // Try opens the viewer for a locked pillcase without touching presentation mode or the
            // intro flag.
            case R.id.tryBT:
                FireAnalytics.sendUnlockCategoryEvents(getActivity(),
                        Pillcase.getCurrentPillcase().getName(),
                        "try");
                ((MainActivity)getActivity()).inflateViewerFragment(
                        Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
                dismiss();
                break;
        }
    }

    /**
     * Texts are chosen by an exact, case-sensitive match on the pillcase name. A name with no case
     * leaves the layout's default primary text and adds no extra rows. Rows are always added in
     * the order Synonyms, Example, Benefits. For example, "Murphy's Laws" sets an example and
     * benefits but no synonyms, so it gets an Example row and then a Benefits row.
     */
    private void initInstructions() {

        String exampleText = "";
        String synonymsText = "";
        String benefitsText = "";

        switch (Pillcase.getCurrentPillcase().getName()) {
            case "Jokes":
                mPrimaryText.setText(getString(R.string.joke_def_simple));
                synonymsText = getString(R.string.joke_syn);
                benefitsText = getString(R.string.joke_ben);
                break;

            case "Proverbs":
                mPrimaryText.setText(getString(R.string.proverb_def));
                synonymsText = getString(R.string.proverb_syn);
                benefitsText = getString(R.string.proverb_ben);
                break;

            case "Riddles":
                mPrimaryText.setText(getString(R.string.riddle_def));
                synonymsText = getString(R.string.riddle_syn);
                benefitsText = getString(R.string.riddle_ben);
                break;

            // Tongue-Twisters sets neither synonyms nor an example, so only a Benefits row follows
            // its definition.
            case "Tongue-Twisters":
                mPrimaryText.setText(getString(R.string.ttwister_def));
                benefitsText = getString(R.string.ttwister_ben);
                break;

            case "Idioms":
                mPrimaryText.setText(getString(R.string.idiom_def_simple));
                synonymsText = getString(R.string.idiom_syn);
                benefitsText = getString(R.string.idiom_ben);
                break;

            case "Quotes":
                mPrimaryText.setText(getString(R.string.quote_def));
                synonymsText = getString(R.string.quote_syn);
                benefitsText = getString(R.string.quote_ben);
                break;

            case "Murphy's Laws":
                mPrimaryText.setText(getString(R.string.murphy_def));
                exampleText = getString(R.string.murphy_example);
                benefitsText = getString(R.string.murphy_ben);
                break;

            case "Symbols":
                mPrimaryText.setText(getString(R.string.symbol_def));
                synonymsText = getString(R.string.symbol_syn);
                benefitsText = getString(R.string.symbol_ben);
                break;

            case "Opposite Adjectives":
                mPrimaryText.setText(getString(R.string.adj_def));
                benefitsText = getString(R.string.adj_ben);
                break;

            case "Oxymora":
                mPrimaryText.setText(getString(R.string.oxymoron_def_simple));
                exampleText = getString(R.string.oxymoron_example);
                benefitsText = getString(R.string.oxymoron_ben);
                break;

            case "Palindromes":
                mPrimaryText.setText(getString(R.string.palindrome_def_simple));
                exampleText = getString(R.string.palindrome_examples);
                benefitsText = getString(R.string.palindrome_ben);
                break;

            case "Philosophy Questions":
                mPrimaryText.setText(getString(R.string.philosophy_def_simple));
                benefitsText = getString(R.string.philosophy_ben);
                break;

            case "Abbreviations":
                mPrimaryText.setText(getString(R.string.abbreviation_def_simple));
                benefitsText = getString(R.string.abbreviation_ben);
                break;

            case "Silent Letters":
                mPrimaryText.setText(getString(R.string.silent_def_simple));
                exampleText = getString(R.string.silent_example);
                benefitsText = getString(R.string.silent_ben);
                break;

            case "Phrasal Verbs":
                mPrimaryText.setText(getString(R.string.phrasal_def_simple));
                exampleText = getString(R.string.phrasal_example);
                benefitsText = getString(R.string.phrasal_ben);
                break;

            case "Irregular Verbs":
                mPrimaryText.setText(getString(R.string.irregular_verb_def_simple));
                exampleText = getString(R.string.irregular_verb_example);
                benefitsText = getString(R.string.irregular_verb_ben);
                break;
        }

        writeContainsText();

        // The trim check also skips text that contains only whitespace, not just empty text.
        if (!"".equals(synonymsText.trim()))
            createField("Synonyms", synonymsText);

        if (!"".equals(exampleText.trim()))
            createField("Example", exampleText);

        if (!"".equals(benefitsText.trim()))
            createField("Benefits", benefitsText);
    }

    /**
     * Unlocked pillcases show two lines: the maximum count, then an unlocked count that
     * TiagoUtils.getUnlockedCount derives from the consume count. Both lines end in the literal
     * token "{cmd-pill}". Locked pillcases show only the maximum, followed by " pills".
     */
    private void writeContainsText() {

        String contains;

        if (Pillcase.getCurrentPillcase().isUnlocked()){
            contains = "contains: " + Pillcase.getCurrentPillcase().getMaxPills() +
                    " {cmd-pill}" + "\nunlocked: " +
                    TiagoUtils.getUnlockedCount(Pillcase.getCurrentPillcase().getConsumeCount()) + " {cmd-pill}";


        } else {
            contains = "contains: " + Pillcase.getCurrentPillcase().getMaxPills() + " pills";
        }

        mContainsTextView.setText(contains);
    }

    /**
     * Inflates one title/text row and appends it to mContainerLLayout. Each call adds a new row,
     * so calling initInstructions twice would duplicate the fields.
     */
    private void createField(String title, String text) {

        // Both the inflater and the include_instruction_RL parent come from the host activity, not
        // from this dialog's view.
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = layoutInflater.inflate(R.layout.include_instruction_fields, (ViewGroup) getActivity().findViewById(R.id.include_instruction_RL));

        TextView mTitleTV = childLayout.findViewById(R.id.include_instruction_title_TV);
        TextView mTextTV = childLayout.findViewById(R.id.include_instruction_text_TV);

        // A colon is added to the label, so "Benefits" is shown as "Benefits:".
        mTitleTV.setText(title + ":");
        mTextTV.setText(text);

        mContainerLLayout.addView(childLayout);


    }

    /**
     * Builds a popup from fragment_pillcase_options, the same layout that
     * PillcaseOptionsFragmentDialog inflates, sized to wrap its content. Because it is focusable
     * and outside-touchable, a touch outside it or the back key closes it.
     */
    private void showPopUp(View anchorView) {

        PopupWindow popup = new PopupWindow(getActivity());

        RelativeLayout mParentRL = getActivity().findViewById(R.id.intructions_popup_parent_RL);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_pillcase_options, mParentRL, false);

        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Show anchored to button
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getBottom()-60);
        popup.showAsDropDown(anchorView);
    }
}
