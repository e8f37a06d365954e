/*
 * Fills TabsFragment's template for the Leaderboard. It supplies a fixed intro text and the global
 * and per-category score lists as its two tabs, and hides the shared floating button.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardCategoryFragment;
import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardGlobalFragment;

/**
 * The Leaderboard: global and per-category high scores as two tabs.
 */
public class LeaderboardFragment extends TabsFragment {

    @Override
    protected String getTitle() {
        return "Leaderboard";
    }

    @Override
    protected String getIntroText() {
        return "Players who consumed the most pills. Finish a session while signed in to send your score.";
    }

    @Override
    protected Fragment[] createPages() {
        // Page order matches getPageNames index by index, so "Global" titles the first page.
        return new Fragment[]{new LeaderboardGlobalFragment(), new LeaderboardCategoryFragment()};
    }

    @Override
    protected String[] getPageNames() {
        return new String[]{"Global", "Categories"};
    }

    @Override
    protected void setupButton(FloatingActionButton fab) {
        // Nothing to post here.
        fab.setVisibility(View.GONE);
    }
}
