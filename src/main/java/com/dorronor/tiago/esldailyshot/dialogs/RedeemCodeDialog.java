/*
 * Lets the user enter a promo code, reads it once under release/promo-codes in a Firebase Realtime
 * Database, and grants the reward it names. Input from the check button or an Enter or
 * D-pad-center key goes through validatePost, which rejects empty or short codes before calling
 * submitPromoCode. submitPromoCode swaps the input for a progress bar and compares the code with
 * the device's local list of used codes and with the node's redeem_count and redeem_max. On
 * success it marks the code used locally, increments the server count in a transaction and applies
 * a ticket or supporter reward. Each result ends in onCodeAccepted or onCodeRefused, which set
 * which views are visible.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.models.Reward;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

public class RedeemCodeDialog extends AppCompatDialogFragment {

    private static final String TAG = RedeemCodeDialog.class.getSimpleName();
    private static final String REQUIRED_TITLE = "paste your code here first";
    private static final String REQUIRED_LONGER_TITLE = "your code must have 8 characters";
    private DatabaseReference mDatabase;
    private EditText mCodeET;
    private Button mCheckCodeBT;
    private Button mCloseBT;
    private TextView mRewardTV;
    private TextView mMessageTV;
    private ProgressBar mProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title area; theme 0 keeps the default.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootview = inflater.inflate(R.layout.dialog_redeem_code, container, false);
        // All paths below are relative to this node, so a code lives at
        // release/promo-codes/<code>.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("release");

        //display dialog clarifying where to get codes
        TextView helpTV = rootview.findViewById(R.id.redeem_help_TV);
        helpTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                String title = "Earning codes";
                String message = TextHelper.getEarnCodesHelpText();
                DialogHelper.showTipDialog(getActivity(), title, message, IconicsHelper.getHelpIcon(getActivity()));
            }
        });

        mProgressBar = rootview.findViewById(R.id.submit_code_PB);
        mRewardTV = rootview.findViewById(R.id.reward_TV);
        mMessageTV = rootview.findViewById(R.id.message_text_TV);

        mCodeET = rootview.findViewById(R.id.code_ET);
        //GET PROMO CODE
        mCodeET.setOnKeyListener(new View.OnKeyListener() {
            // Only key-down is handled, so one press submits once rather than again on key-up;
            // other keys return false and reach the field normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            validatePost();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mCloseBT = rootview.findViewById(R.id.close_BT);
        mCloseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        mCheckCodeBT = rootview.findViewById(R.id.check_code_BT);
        mCheckCodeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePost();
            }
        });

        return rootview;
    }

    private void validatePost() {

        // Trimmed first, so surrounding spaces neither count toward the minimum nor reach the
        // database path; "  abc  " becomes "abc", length 3, and gets the 8-character error.
        String mPromoCode = mCodeET.getText().toString().trim();

        if (TextUtils.isEmpty(mPromoCode)){
            mCodeET.setError(REQUIRED_TITLE);
        } else if (mPromoCode.length() < 8) {
            mCodeET.setError(REQUIRED_LONGER_TITLE);
        } else {
            submitPromoCode(mPromoCode);
        }

    }

    public void submitPromoCode(final String promoCode) {

        // Start request visuals
        onSubmittingCode();

        // Runs once with the code's node; a missing node has a null value and gets the
        // invalid-code message.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Get Reward object and use the values to update the UI
                if (dataSnapshot.getValue() != null){

                    Reward reward = dataSnapshot.getValue(Reward.class);

                    // Two checks must pass: this device has not used the code before, and the
                    // server count is below its maximum; count 9 with max 10 passes, while 10 with
                    // max 10 is refused as used up.
                    boolean wasRedeemed = Config.newInstance(getActivity()).isPromoCodeConsumed(promoCode);
                        if (!wasRedeemed && reward.getRedeem_count() < reward.getRedeem_max()) {

                        //save in the memory of the device and the server
                        Config.newInstance(getActivity()).setConsumedPromoCode(promoCode);
                        // The local mark is set before the server increment, which runs as a
                        // transaction so that redemptions from different devices each add one.
                        incrementRedeemCount(mDatabase.child("promo-codes").child(promoCode).child("redeem_count"));

                        //colect message and reward
                        String devMessage = reward.getMessage();
                        String rewardText = "";
                        // An empty server message is replaced by a default thank-you, while a null
                        // message is passed on unchanged.
                        if("".equals(devMessage)) devMessage = "Here is your reward, thanks for supporting English Pills!";

                        //set reward
                        if (reward.getReward().matches("[0-9]+")) {

                            ((MainActivity) getActivity()).addCurrency(Integer.valueOf(reward.getReward()), "Use these tickets wisely!");
                            rewardText = "Received " + reward.getReward() + " tickets.";

                        } else if ("supporter".equals(reward.getReward())) {

                            Config.newInstance(getActivity()).setRewardedByDev(true);
                            Variables.isSupporter = true;
                            rewardText = "Ads removed permanently";
                            ((MainActivity) getActivity()).updateMainUi();
                        }

                        //notify UI
                        onCodeAccepted(devMessage, rewardText);


                    } else onCodeRefused("This code has already been used up.");



                } else {
                    onCodeRefused("This is not a valid code.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onCodeRefused("Not possible to access server, please check your connection.");
            }
        };
        // A single-value read runs the listener at most once and does not stay attached, so later
        // server changes do not grant the reward again.
        mDatabase.child("promo-codes").child(promoCode).addListenerForSingleValueEvent(postListener);

    }

    /**
     * Reads the current count, treating a missing value as 0, and writes count + 1; the database
     * may rerun doTransaction on a conflict, which is why the increment works from mutableData and
     * not from the earlier read.
     */
    private void incrementRedeemCount(DatabaseReference postRef) {

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                int redeem_count = 0;
                if (mutableData.getValue() != null){
                    redeem_count = mutableData.getValue(Integer.class);
                }
                // Set value and report transaction success
                redeem_count += 1;
                mutableData.setValue(redeem_count);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Hides the input and check button while waiting for the reply; onCodeAccepted keeps them
     * hidden and shows the close button, while onCodeRefused brings them back for another try.
     */
    public void onSubmittingCode(){

        mProgressBar.setVisibility(View.VISIBLE);
        mCheckCodeBT.setVisibility(View.GONE);
        mCodeET.setVisibility(View.GONE);
    }

    public void onCodeAccepted(String devMessage, String rewardText){

        mProgressBar.setVisibility(View.GONE);
        mCloseBT.setVisibility(View.VISIBLE);
        mMessageTV.setText(devMessage);

        mRewardTV.setText(rewardText);
        mRewardTV.setVisibility(View.VISIBLE);

    }

    public void onCodeRefused(String error){

        // The toast uses the application context, but getActivity must still be non-null at this
        // point because it is called here.
        Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        mProgressBar.setVisibility(View.GONE);
        mCheckCodeBT.setVisibility(View.VISIBLE);
        mCodeET.setVisibility(View.VISIBLE);

    }


}
