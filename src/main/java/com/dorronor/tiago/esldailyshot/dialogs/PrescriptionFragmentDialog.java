/*
 * Shows the day's prescription, built from static Variables fields: how many of which pillcase
 * type to consume, then either progress or a completion message. It also shows the signed-in
 * user's name, or a placeholder, with today's date. The go button closes the dialog and starts a
 * session through MainActivity. It then opens the viewer directly if
 * MainActivity.sHidePillcaseIntro is set, and shows the instructions dialog otherwise.
 */
package com.dorronor.tiago.esldailyshot.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PrescriptionFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = PrescriptionFragmentDialog.class.getSimpleName();
    private TextView pillTV;
    private TextView dateTV;
    private TextView progressTV;
    private TextView mPsTV;
    private Button goBT;

    public PrescriptionFragmentDialog() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_prescription, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close this dialog.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        pillTV = view.findViewById(R.id.pillTV);
        dateTV = view.findViewById(R.id.dateTV);
        progressTV = view.findViewById(R.id.progressTV);
        goBT = view.findViewById(R.id.goBT);
        mPsTV = view.findViewById(R.id.ps_TV);

        final String[] pillcases = getResources().getStringArray(R.array.pillcase_list);
        // prescriptionType is a 1-based index into pillcase_list: type 1 picks the first entry. A
        // value of 0, or one past the array length, throws ArrayIndexOutOfBoundsException.
        final String pillType = pillcases[Variables.prescriptionType - 1];

        // For example, a repeat of 3 with type "Jokes" reads "Consume 3 Jokes today."
        String TVtext = "Consume " + Variables.prescriptionRepeat + " " + pillType + " today.";
        pillTV.setText(TVtext);
        pillTV.setTypeface(MainActivity.titleFont3, Typeface.ITALIC);

        LinearLayout rewardLL = view.findViewById(R.id.rewardLL);

        // A completed prescription hides the button and the reward row. Otherwise the dialog shows
        // progress such as "Progress: 1 / 3" for count 1 and repeat 3.
        if (Variables.prescriptionComplete) {
            progressTV.setText("You've completed today's prescription.\nCome back tomorrow for more!");
            progressTV.setTextColor(getResources().getColor(R.color.supporter_color));
            goBT.setVisibility(View.GONE);
            rewardLL.setVisibility(View.GONE);
        } else {
            rewardLL.setVisibility(View.VISIBLE);
            progressTV.setVisibility(View.VISIBLE);
            goBT.setVisibility(View.VISIBLE);
            String text = "Progress: " + Variables.prescriptionCount + " / " + Variables.prescriptionRepeat;
            progressTV.setText(text);
        }

        goBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrescriptionFragmentDialog.this.dismiss();
                ((MainActivity)getActivity()).startNewSession(pillType);

                // sHidePillcaseIntro is the flag the instructions dialog's checkbox sets; when it
                // is true the instructions step is skipped.
                if (MainActivity.sHidePillcaseIntro){
                    ((MainActivity)getActivity()).inflateViewerFragment(
                            pillType, "source_legacy", true);
                } else {
                    ((MainActivity) getActivity()).showInstructionsDialogFrag();
                }
            }
        });

        setNameAndDate();

        return view;
    }

    private void setNameAndDate() {

        String mPatientName;

        // A signed-out user gets a placeholder name marked with an asterisk, and mPsTV is made
        // visible.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            mPatientName = "Name: John Doe *\n";
            mPsTV.setVisibility(View.VISIBLE);
        } else {
            mPatientName = "Name: " + FirebaseAuth.getInstance().getCurrentUser().getDisplayName() + "\n";
        }

        long date = System.currentTimeMillis();

        // Locale.US keeps the full month name in English whatever the device locale; the day is
        // two digits and the year four.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        String dateString = sdf.format(date);

        String text = mPatientName + "Date:  " + dateString;
        dateTV.setText(text);
    }
}
