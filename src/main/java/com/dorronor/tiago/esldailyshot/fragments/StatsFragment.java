/*
 * Builds the statistics screen once per view creation by reading the signed-in Firebase user, the
 * user helper, Config counters and static values in Variables and FireDatabase, then writing them
 * as newline-joined text into the inflated TextViews. When no Firebase user is signed in, fixed
 * name and reputation text are shown and the note view ps_TV is made visible. After the text is
 * filled, it asks MainActivity to set up the bottom panel, app bar and navigation, and it records
 * the screen view.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.UserHelper;
import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class StatsFragment extends Fragment {

    private static final String TAG = StatsFragment.class.getSimpleName();

    private UserHelper userHelper;

    private TextView mSupporterTV, mPsTV, mPatientTV, mConsumptionTV, mActivityTV, mInfoSupporterTV;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);

        ((MainActivity) getActivity()).initBottomPanel(false, false, false);

        // The helper is kept for the life of the fragment instance, so a rebuilt view reuses it
        // without calling initUser again.
        if (userHelper == null) {
            userHelper = new UserHelper();
            userHelper.initUser(getActivity());
        }

        mInfoSupporterTV = rootView.findViewById(R.id.stats_support_help_TV);
        mSupporterTV = rootView.findViewById(R.id.stats_supporter_TV);
        mPatientTV = rootView.findViewById(R.id.stats_patient_tv);
        mPsTV = rootView.findViewById(R.id.ps_TV);
        mActivityTV = rootView.findViewById(R.id.stats_activity_tv);
        mConsumptionTV = rootView.findViewById(R.id.stats_consumption_tv);



        String mPatientName;
        String mReputation;

        // The asterisked name and reputation go with the note made visible below; a signed-in user
        // instead gets their display name and the reputation held in Variables.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            mPatientName = "John Doe*";
            mReputation = "very little*";
            mPsTV.setVisibility(View.VISIBLE);
        } else {
            mPatientName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
            mReputation = String.valueOf(Variables.currentUserReputation);
        }

        String mSuggestionsCount;
        String mCommentsCount;

        // When the activity reports no authentication, both counter strings are empty, so the
        // activity text ends after the prescriptions line.
        if (((MainActivity) getActivity()).isAuthenticated(false)) {
            mSuggestionsCount = "\nSuggestions sent: " +
                    String.valueOf(FireDatabase.suggestionsCount);
        } else {
            mSuggestionsCount = "";
        }

        if (((MainActivity) getActivity()).isAuthenticated(false)) {
            mCommentsCount = "\nComments posted: "+
                    String.valueOf(FireDatabase.commentsCount);
        } else {
            mCommentsCount = "";
        }

        // Pro or supporter users get the yes label and the help text hidden; everyone else keeps
        // the help text, and a tap on it opens the remove-banners dialog.
        if (Variables.isPro || Variables.isSupporter) {
            mSupporterTV.setText("Supporter: yes");
            mInfoSupporterTV.setVisibility(View.GONE);
        } else {
            mInfoSupporterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showRemoveBannersDialog(getActivity());
                }
            });
        }


        String patientText = "Name: " + mPatientName +
                "\nLevel: " + userHelper.getUserLevel() +
                "\nTickets: " + userHelper.getCurrency() +
                "\nReputation: " + mReputation;



        mPatientTV.setText(patientText);

        // Each Config value is read through a new Config instance built from the activity.
        String activityText = "Total tickets spent: " + userHelper.getCurrencySpent() +
                "\nSessions completed: " + userHelper.getSessionsCompleted() +
                "\nQuiz attempts: " +
                Config.newInstance(getActivity()).getQuizAttempts() +
                "\nQuiz answered correctly: " +
                Config.newInstance(getActivity()).getQuizCorrect() +
                "\nPrescriptions followed correctly: " + Config.newInstance(getActivity()).getPrescriptionsFollowed()
                + mSuggestionsCount + mCommentsCount;

        mActivityTV.setText(activityText);

        // append adds to whatever text the layout gives this view, so the total pills line follows
        // any text it already holds.
        mConsumptionTV.append("Total pills consumed: " + userHelper.getTotalPillsConsumed());

        // The active pillcase list goes through the activity's sort before the loop, which adds
        // one newline and one statistics line per pillcase.
        ArrayList<Pillcase> list = ((MainActivity) getActivity()).getActivePillcasesList();

        ((MainActivity) getActivity()).sortPillcases(list);

        for (Pillcase item : list) {

            mConsumptionTV.append("\n" +item.getStatistics());
        }

        // set app tracker
        MyApplication.getInstance().trackScreenView("Statistics");
        // set toolbar image and title
        ((MainActivity) getActivity()).unlockAppBarOpen("Statistics", R.drawable.bg_stats);

        ((MainActivity) getActivity()).updateNavSelection();

        return rootView;
    }

}
