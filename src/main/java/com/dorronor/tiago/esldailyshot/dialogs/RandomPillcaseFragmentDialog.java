/*
 * Runs a slot-machine style spin through pillcase names, then lets the user take the one it stops
 * on or spin again. prepareTheWheel builds and shuffles the list, resets the counters and calls
 * spinTheWheel. That method shows one name per step and reposts itself on mHandler with a growing
 * delay until onWheelStopped shows the buttons. The static isSpinning flag tells the key listener
 * to ignore back while the names are changing. onDestroyView removes any pending step.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.util.ArrayList;
import java.util.Collections;

public class RandomPillcaseFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = RandomPillcaseFragmentDialog.class.getSimpleName();
    private Button mSubmitButton, mAgainBT;
    TextView randomPillcaseTV;
    ArrayList<Pillcase> pillcaseList;
    /**
     * Delay in milliseconds between the first name changes.
     */
    private final int INITIAL_INTERVAL = 40;
    /**
     * mPosition is the index of the next name, mInterval the current delay, and mBrakingTheWheelIn
     * counts the slow-braking steps, up to 20.
     */
    int mPosition, mInterval, mBrakingTheWheelIn;
    Runnable mRunnable;
    final Handler mHandler = new Handler();
    static boolean isSpinning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_random_pillcase, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        randomPillcaseTV = rootview.findViewById(R.id.random_pillcase_TV);
        mSubmitButton = rootview.findViewById(R.id.submit_BT);
        mAgainBT = rootview.findViewById(R.id.again_BT);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptSuggestion();
            }
        });
        mAgainBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareTheWheel();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event is swallowed by default. Only a released back key while the
                // wheel is stopped dismisses the dialog and is passed on.
                boolean consumed = true;

                //do not listen to back button if it's still spinning
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !isSpinning) {
                    getDialog().dismiss();
                    consumed = false;
                }
                return consumed;
            }
        });


        prepareTheWheel();

        return rootview;
    }


    private void acceptSuggestion() {
        //create a new Pillcase
        ((MainActivity) getActivity()).startNewSession(randomPillcaseTV.getText().toString());
        ((MainActivity) getActivity()).inflateViewerFragment(Pillcase.getCurrentPillcase().getName(), "source_legacy", true);
        dismiss();
    }

    private void prepareTheWheel() {
        mAgainBT.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        // When the user's currency reaches the unlock price, the eight locked pillcases (ids 9 to
        // 16) are added so the wheel can also land on them.
        pillcaseList = ((MainActivity) getActivity()).getActivePillcasesList();
        //add the locked pillcases when the user can afford a new unlock.
        if (MainActivity.userHelper.getCurrency()>= TiagoUtils.getNewUnlockPrice(getActivity())) {
            pillcaseList.add(new Pillcase(9, "Opposite Adjectives", Variables.adjTaken, TiagoUtils.getMaxPills(getActivity(), 9)));
            pillcaseList.add(new Pillcase(10, "Oxymora", Variables.oxymTaken, TiagoUtils.getMaxPills(getActivity(), 10)));
            pillcaseList.add(new Pillcase(11, "Palindromes", Variables.palinTaken, TiagoUtils.getMaxPills(getActivity(), 11)));
            pillcaseList.add(new Pillcase(12, "Philosophy Questions", Variables.philoTaken, TiagoUtils.getMaxPills(getActivity(), 12)));
            pillcaseList.add(new Pillcase(13, "Abbreviations", Variables.abbrTaken, TiagoUtils.getMaxPills(getActivity(), 13)));
            pillcaseList.add(new Pillcase(14, "Silent Letters", Variables.silentTaken, TiagoUtils.getMaxPills(getActivity(), 14)));
            pillcaseList.add(new Pillcase(15, "Phrasal Verbs", Variables.phrasalTaken, TiagoUtils.getMaxPills(getActivity(), 15)));
            pillcaseList.add(new Pillcase(16, "Irregular Verbs", Variables.verbTaken, TiagoUtils.getMaxPills(getActivity(), 16)));
        }

        // Shuffling gives a new order on each spin, and the counters are reset so every spin has
        // the same length.
        Collections.shuffle(pillcaseList);
        mPosition = 0;
        mBrakingTheWheelIn=0;
        mInterval=INITIAL_INTERVAL;
        spinTheWheel();
    }

    private void spinTheWheel() {
        //disable user cancel exit while it's spinning
        getDialog().setCanceledOnTouchOutside(false);
        isSpinning=true;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // if there is no more items, start from the beginning
                if (mPosition >= pillcaseList.size()) {
                    mPosition = 0;
                }
                // show the current pillcase
                Pillcase pillcase = pillcaseList.get(mPosition);
                randomPillcaseTV.setText(pillcase.getName());

                if (mPosition < pillcaseList.size()){
                    mPosition++;
                }else{
                    mPosition=0;
                }

                // Timing from 40 ms: the first 20 steps add 1 ms each, reaching 60. Each later
                // step adds 10 ms: 70, 80, and so on up to 200. That makes 34 names shown, and the
                // last one is the result.
                if (mBrakingTheWheelIn<20){
                    mBrakingTheWheelIn++;
                    mInterval++; //let's decrease the speed gradually.
                }else{
                    mInterval+=10; //let's decrease the speed quickly
                }

                //once the interval reaches 200ms, we stop looping
                if (mInterval < 200) {
                    mHandler.postDelayed(mRunnable, mInterval);
                } else {
                    onWheelStopped();
                }
            }
        };
        // kick off the loop
        mRunnable.run();

    }

    private void onWheelStopped() {
//re-enable user to cancel
        getDialog().setCanceledOnTouchOutside(true);
        isSpinning=false;
        if (mAgainBT !=null) {
            mAgainBT.setVisibility(View.VISIBLE);
        }
        if (mSubmitButton!=null) {
            mSubmitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wheel stops with the dialog's view
        mHandler.removeCallbacks(mRunnable);
    }

}
