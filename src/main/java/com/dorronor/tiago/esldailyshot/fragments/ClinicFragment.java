/*
 * Builds the Clinic screen: a two-column staggered grid of the categories the user can still
 * unlock with tickets. While tips are locked and the user is not Pro, a Study Tips entry is added
 * as well. onCreateView fills a ClinicRecyclerAdapter and registers the fragment as its click
 * listener, so taps come back to onItemClick, which branches on the row type each item was added
 * with. It also sets the ticket price message, wires the help link, records a screen view and asks
 * MainActivity to update its app bar, bottom panel and navigation selection.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.adapters.ClinicRecyclerAdapter;
import com.dorronor.tiago.esldailyshot.helpers.DialogHelper;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;

/**
 * Implements the adapter's click interface, so one instance both builds the list and handles taps
 * on its rows.
 */
public class ClinicFragment extends Fragment implements ClinicRecyclerAdapter.OnItemClickListener {
    private static final String TAG = ClinicFragment.class.getSimpleName();

    /**
     * Takes no arguments; all content is read from the activity and shared state when the view is
     * created.
     */
    public static ClinicFragment newInstance() { return new ClinicFragment();}

    //This method is called to do all the work the very first time that a fragment's user interface is
    // to be displayed
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_clinic, container, false);

        ((MainActivity)getActivity()).initBottomPanel(true,false,false);

        //Presents how tickets are used
        TextView mMessageTV = rootView.findViewById(R.id.clinic_message_TV);
        // The price is read from TiagoUtils.getNewUnlockPrice each time the view is built, so a
        // return of 50 gives "Unlock a new category for 50 tickets."
        mMessageTV.setText("Unlock a new category for "+TiagoUtils.getNewUnlockPrice(getActivity())+" tickets.");

        //RecyclerView is a more advanced and flexible version of ListView
        RecyclerView myRecyclerView = rootView.findViewById(R.id.categories_RV);
        // Takes the RecyclerView out of nested scrolling, so a scrolling parent handles the drag
        // instead of the list scrolling on its own.
        myRecyclerView.setNestedScrollingEnabled(false);

        //layout manager to position items
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        myRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        //adapter wiring
        ClinicRecyclerAdapter myClinicRecyclerAdapter = new ClinicRecyclerAdapter(getActivity());
        // Routes row taps back to onItemClick below.
        myClinicRecyclerAdapter.setOnItemClickListener(this);
        myRecyclerView.setAdapter(myClinicRecyclerAdapter);
        myRecyclerView.setFocusable(false);

        //animation
        myRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Tip production are locked unless user purchased Pro or button to unlock
        if(Config.newInstance(getActivity()).getTipUnlocked() || Variables.isPro){
            //do nothing
        }else {
            // Row type 0 marks the tips item. onItemClick reads the clicked row's type to decide
            // what a click does.
            myClinicRecyclerAdapter.add(0,0,"Study Tips", getResources().getString(R.string.btnDisabled));
        }

        //Only add pillcases that where not yet purchased
        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Silent Letters")) {
            // Each pillcase follows the same pattern. It is skipped once unlocked; otherwise it is
            // added as row type 1 with a colour looked up from its screen number. The same literal
            // name is used for the unlock check, the colour lookup and the row label, which
            // onItemClick later reads back through getItemName for startNewSession.
            myClinicRecyclerAdapter.add(1,0,"Silent Letters",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Silent Letters")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Abbreviations")) {
            myClinicRecyclerAdapter.add(1,0,"Abbreviations",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Abbreviations")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Philosophy Questions")) {
            myClinicRecyclerAdapter.add(1,0,"Philosophy Questions",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Philosophy Questions")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Palindromes")) {
            myClinicRecyclerAdapter.add(1,0,"Palindromes",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Palindromes")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Oxymora")) {
            myClinicRecyclerAdapter.add(1,0,"Oxymora",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Oxymora")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Opposite Adjectives")) {
            myClinicRecyclerAdapter.add(1,0,"Opposite Adjectives",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Opposite Adjectives")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Phrasal Verbs")) {
            myClinicRecyclerAdapter.add(1,0,"Phrasal Verbs",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Phrasal Verbs")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Irregular Verbs")) {
            myClinicRecyclerAdapter.add(1,0,"Irregular Verbs",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Irregular Verbs")));
        }

        if(!TiagoUtils.isPillcaseUnlocked(getActivity(), "Foreign Words")) {
            myClinicRecyclerAdapter.add(1,0,"Foreign Words",TiagoUtils.getColorByNumber(getActivity(),TiagoUtils.getScreenNumberByName(getActivity(), "Foreign Words")));
        }


        //Opens popup window showing help text on how to earn tickets
        TextView mInfoTicketsTV = rootView.findViewById(R.id.info_earn_currency_TV);
        mInfoTicketsTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogHelper.showTipDialog(getActivity(),"Tickets",TextHelper.getEarnTicketHelpText(), IconicsHelper.getHelpIcon(getActivity()));

            }

        });

        // Reports the screen as Clinic each time onCreateView runs, including when the fragment's
        // view is recreated.
        MyApplication.getInstance().trackScreenView("Clinic");

        ((MainActivity)getActivity()).unlockAppBarOpen("Clinic", R.drawable.bg_clinic);

        //refresh navigation selection
        ((MainActivity)getActivity()).updateNavSelection();

        return rootView;
    }

    // Click on category items
    public void onItemClick(ClinicRecyclerAdapter.ItemHolder item, int position) {

        //1 is pillcase, 0 is tips
        int type = item.getItemViewType();

        // In this fragment row type 0 is only ever the Study Tips row, which is added only while
        // tips are locked, so this branch offers the unlock dialog. Every other row here is a
        // pillcase added with type 1.
        if(type==0){
            //do add new tips
            ((MainActivity)getActivity()).dialogHelper.showUnlockTipsDialog(getActivity());

        }else{
            ((MainActivity)getActivity()).startNewSession(item.getItemName().toString());

            //let user decide to start that session or not
            ((MainActivity)getActivity()).showInstructionsDialogFrag();

        }

    }


    /**
     * Adds nothing to the default. The list is built only in onCreateView, so unlocks made
     * elsewhere show up the next time the view is created.
     */
    public void onResume() {
        super.onResume();
    }
}
