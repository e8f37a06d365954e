/*
 * Runs a small console panel with icons for the daily tip, prescriptions, developer messages and
 * text-to-speech settings. Icon clicks either close the panel or fill it through
 * showMessageConsole, whose type argument decides which of the action, dismiss, hide, fix and
 * next-tip buttons appear. Its content comes from shared static state: the daily tip and tips list
 * in Variables and MainActivity, and the developer message, action and consumed flag in
 * MessageHelper. Many paths end with MainActivity.refreshConsole, including every call to
 * showMessageConsole.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;
import com.dorronor.tiago.esldailyshot.helpers.MessageHelper;

public class ConsoleFragment extends Fragment {
    private static final String TAG = ConsoleFragment.class.getSimpleName();
    /**
     * Static, so the position in the tips list carries over to new fragment instances while the
     * process lives. It starts at 1, the same index randomTip uses for the daily tip.
     */
    private static int tipIndex=1;
    private TextView mTipIcon;
    private ImageView mPrescriptionIcon;
    private LinearLayout mConsoleLayout;
    private Button actionBtn, dismissBtn, hideBtn, fixBtn, nextTipBtn;
    private TextView consoleTitleTV, consoleTextTV, consoleHeadingTV;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.include_console_fragment, container, false);

        mTipIcon = rootView.findViewById(R.id.TIPICON_IV);
        mPrescriptionIcon = rootView.findViewById(R.id.PRESCRIPTIONICON_IV);
        TextView mMessageIcon = rootView.findViewById(R.id.MESSAGE_IV);
        TextView mAlertIcon = rootView.findViewById(R.id.ALERT_IV);
        mConsoleLayout = rootView.findViewById(R.id.consoleRL);
        nextTipBtn = rootView.findViewById(R.id.NEXT_TIP_BT);
        actionBtn = rootView.findViewById(R.id.ACTION_BT);
        dismissBtn = rootView.findViewById(R.id.DISMISS_BTN);
        hideBtn = rootView.findViewById(R.id.HIDE_BTN);
        fixBtn = rootView.findViewById(R.id.FIX_BTN);
        consoleTitleTV = rootView.findViewById(R.id.consoleTitleTV);
        consoleTextTV = rootView.findViewById(R.id.consoleTextTV);
        consoleHeadingTV = rootView.findViewById(R.id.consoleHeadingTV);


        ((MainActivity)getActivity()).refreshConsole();


        mTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Among the showMessageConsole types, only type 2 (tips) makes the next-tip button
                // visible. So when a tip is on an open panel, a second tap closes the panel
                // instead of redrawing it.
                if(nextTipBtn.getVisibility()==View.VISIBLE && mConsoleLayout.getVisibility()==View.VISIBLE){
                    mConsoleLayout.setVisibility(View.GONE);
                }else {
                    clickShowTip();
                    ((MainActivity) getActivity()).refreshConsole();
                }
            }
        });

        //show the prescription dialog and hide the console
        mPrescriptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showPrescriptionDialogFrag();
                mConsoleLayout.setVisibility(View.GONE);
            }
        });

        mMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action and dismiss buttons are made visible only for a developer message,
                // either by type 3 or after its action is performed. With the panel open this tap
                // closes the message; otherwise the message is shown again.
                if((actionBtn.getVisibility() == View.VISIBLE || dismissBtn.getVisibility() == View.VISIBLE) && mConsoleLayout.getVisibility() == View.VISIBLE){
                    mConsoleLayout.setVisibility(View.GONE);
                }else{
                    showMessageConsole("Message from the developer", "", MessageHelper.devNewMessage, 3);
                    ((MainActivity) getActivity()).refreshConsole();
                }
            }
        });

        mAlertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity)getActivity()).openTtsSettings();

                if(mConsoleLayout != null) {
                    mConsoleLayout.setVisibility(View.GONE);
                }
                ((MainActivity)getActivity()).refreshConsole();
            }
        });

        nextTipBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cycling tips requires either the tip unlock stored in Config or Pro. Without
                // either, the unlock dialog appears and the displayed tip stays as it is.
                if(!Config.newInstance(getActivity()).getTipUnlocked() && !Variables.isPro) {
                    //ask user to unlock tips first
                    ((MainActivity)getActivity()).dialogHelper.showUnlockTipsDialog(getActivity());
                }else{
                    randomTip();
                }
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the pending action first, then hides the panel whether or not an action
                // applied.
                performSelectedAction();
                mConsoleLayout.setVisibility(View.GONE);
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageHelper messageHelper = new MessageHelper(getContext());
                messageHelper.dismissDevMessage();
                mConsoleLayout.setVisibility(View.GONE);
            }
        });

        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConsoleLayout.setVisibility(View.GONE);
            }
        });

        // The fix button behaves like the hide button: it only closes the panel.
        fixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConsoleLayout.setVisibility(View.GONE);
            }
        });


        return rootView;
    }

    private void performSelectedAction() {
        // Runs only while the developer action is unconsumed and the action string is all digits.
        // For example, "25" grants 25 tickets with devNewToast as the message, while a non-numeric
        // action does nothing and leaves the buttons as they were.
        if(!MessageHelper.devActionConsumed && MessageHelper.devNewAction.matches("[0-9]+")){
            //add points to current user
            int tickets = Integer.valueOf(MessageHelper.devNewAction);

            ((MainActivity) getActivity()).addCurrency(tickets, MessageHelper.devNewToast);

            MessageHelper messageHelper = new MessageHelper(getContext());
            // consumeAction is called right after the grant, and the guard above reads
            // MessageHelper.devActionConsumed on every tap. The buttons then switch to dismiss,
            // matching what type 3 shows for a consumed action.
            messageHelper.consumeAction();
            actionBtn.setVisibility(View.GONE);
            dismissBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onResume() {
        super.onResume();
    }

    private void showMessageConsole(String title, String heading, String message, int type){

        // Text views are touched only once they are bound. An empty string for title, heading or
        // message hides that view instead of leaving a blank line.
        if (consoleTitleTV != null) {
            mConsoleLayout.setVisibility(View.VISIBLE);
            //Only show title above if not empty
            if(!"".equals(title)) {
                consoleTitleTV.setVisibility(View.VISIBLE);
                consoleTitleTV.setText(title);
            }else{
                consoleTitleTV.setVisibility(View.GONE);
            }
            //Only show heading if not empty
            if(!"".equals(heading)) {
                consoleHeadingTV.setText(heading);
                consoleHeadingTV.setVisibility(View.VISIBLE);
            }else{
                consoleHeadingTV.setVisibility(View.GONE);
            }
            //Only show message if not empty
            if(!"".equals(message)) {
                consoleTextTV.setText(message);
                consoleTextTV.setVisibility(View.VISIBLE);
            }else{
                consoleTextTV.setVisibility(View.GONE);
            }
        }

        //1 is dev help, 2 is tips, 3 is message, 4 leaves buttons unchanged, anything else is off
        switch(type){
            // Type 1 shows the fix button and hides next-tip and action, but leaves the hide and
            // dismiss buttons in whatever state they had.
            case 1:
                if (mConsoleLayout != null) {
                    fixBtn.setVisibility(View.VISIBLE);
                }
                if (mConsoleLayout != null) {
                    nextTipBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    actionBtn.setVisibility(View.GONE);
                }
                break;
            // Type 2 is the tip layout: next-tip is the only button left visible among those set
            // here.
            case 2:
                if (mConsoleLayout != null) {
                    hideBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    fixBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    actionBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    dismissBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    nextTipBtn.setVisibility(View.VISIBLE);
                }
                break;
            // Type 3 hides the hide, fix and next-tip buttons, then shows exactly one of action or
            // dismiss, depending on the consumed flag.
            case 3:
                if (mConsoleLayout != null) {
                    hideBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    fixBtn.setVisibility(View.GONE);
                }
                if (mConsoleLayout != null) {
                    nextTipBtn.setVisibility(View.GONE);
                }

                //if message has action associated, show the action button
                if(!MessageHelper.devActionConsumed)  {
                    actionBtn.setVisibility(View.VISIBLE);
                    dismissBtn.setVisibility(View.GONE);
                }else{
                    actionBtn.setVisibility(View.GONE);
                    dismissBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                //nothing here yet
                break;
            // Any other type, such as 0, hides the whole panel, even though its text was already
            // set above.
            default:
                //off
                if(mConsoleLayout != null) {
                    mConsoleLayout.setVisibility(View.GONE);
                }
        }

        ((MainActivity) getActivity()).refreshConsole();


    }

    private void clickShowTip() {
        // Shows the stored daily tip, with its type as the title line and its title as the
        // heading, then records that it was seen.
        showMessageConsole(Variables.dailyTipType, Variables.dailyTipTitle, Variables.dailyTipText ,2);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        Variables.tipWasSeen = true;
        editor.putBoolean("tipWasSeen", true);
        // apply writes to disk asynchronously, so the static flag is set directly and code reading
        // Variables.tipWasSeen sees the change at once.
        editor.apply();

        ((MainActivity) getActivity()).refreshConsole();
    }

    private void randomTip() {

        //cycle through list using tipIndex, or load the tips if the list is empty
        if(MainActivity.tipsList != null && MainActivity.tipsList.size()!=0){
            // Wraps to 0 after the last index. With 3 tips, tipIndex moves 1, 2, 0, 1 and so on.
            // The list is not reloaded while it has entries.
            if (tipIndex == MainActivity.tipsList.size() - 1) {
                tipIndex = 0;
            } else {
                tipIndex++;
            }
        } else {
            // When the list is null or empty, getTips is called and tipIndex is left unchanged.
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getActivity());
            databaseAccess.getTips();
        }

        //Make Tip1 always fixed (Daily tip)
        Variables.dailyTipTitle = MainActivity.tipsList.get(1).getTitle();
        Variables.dailyTipText = MainActivity.tipsList.get(1).getTip();
        Variables.dailyTipType = MainActivity.tipsList.get(1).getType();

        // The tip shown is the one at tipIndex, while the daily tip fields above are always
        // refreshed from index 1, so these reads require at least two entries in the list.
        String tipTitle = MainActivity.tipsList.get(tipIndex).getTitle();
        String tipText = MainActivity.tipsList.get(tipIndex).getTip();
        String tipType = MainActivity.tipsList.get(tipIndex).getType();

        // Shown as type 2, so the next-tip button stays visible for the following tap.
        showMessageConsole(tipType, tipTitle, tipText,2);

    }
}
