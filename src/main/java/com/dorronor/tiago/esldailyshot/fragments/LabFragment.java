/*
 * Fills TabsFragment's template for the Laboratory. The intro text comes from TextHelper, and the
 * two pages are the recent and top suggestion lists, with matching tab names. The floating button
 * gets a pen icon; a tap opens SuggestionFragmentDialog only when
 * MainActivity.isAuthenticated(true) returns true.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsTopFragment;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.dialogs.SuggestionFragmentDialog;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;

/**
 * The Laboratory: recent and top suggestions as two tabs, plus a button that opens the form for
 * posting a suggestion.
 */
public class LabFragment extends TabsFragment {

    @Override
    protected String getTitle() {
        return "Laboratory";
    }

    @Override
    protected String getIntroText() {
        return TextHelper.getSuggestExampleText();
    }

    @Override
    protected Fragment[] createPages() {
        // Order must match getPageNames, since tab i takes its title from the same index.
        return new Fragment[]{new SuggestionsRecentFragment(), new SuggestionsTopFragment()};
    }

    @Override
    protected String[] getPageNames() {
        return new String[]{"Recent", "Top"};
    }

    @Override
    protected void setupButton(FloatingActionButton fab) {
        // The button shows only an icon, so this text is what accessibility services announce.
        fab.setContentDescription("Post a suggestion");
        fab.setImageDrawable(IconicsHelper.getPenIcon(getActivity()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a signed-in user.
                if (((MainActivity) getActivity()).isAuthenticated(true)) {
                    new SuggestionFragmentDialog().show(getActivity().getSupportFragmentManager(), "SuggestionFragmentDialog");
                }
            }
        });
    }
}
