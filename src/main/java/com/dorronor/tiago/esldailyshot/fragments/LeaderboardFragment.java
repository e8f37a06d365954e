package com.dorronor.tiago.esldailyshot.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardCategoryFragment;
import com.dorronor.tiago.esldailyshot.Firebase.LeaderboardGlobalFragment;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;

/**
 * The Leaderboard: global and per-category high scores as two tabs.
 */
public class LeaderboardFragment extends Fragment {
    private final String TAG = LeaderboardFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mPagerAdapter;

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);

        ((MainActivity) getActivity()).initBottomPanel(false, false, false);

        // Nothing to post here.
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        TextView mPrimaryTV = (TextView) rootView.findViewById(R.id.comment_primary_TV);
        mPrimaryTV.setText("Players who consumed the most pills. Finish a session while signed in to send your score.");

        mPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            private final Fragment[] mFragments = new Fragment[]{
                    new LeaderboardGlobalFragment(),
                    new LeaderboardCategoryFragment(),
            };
            private final String[] mFragmentNames = new String[]{
                    "Global",
                    "Categories"
            };
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
            @Override
            public int getCount() {
                return mFragments.length;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        };
        mViewPager = (ViewPager) rootView.findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        MyApplication.getInstance().trackScreenView("Leaderboard");

        return rootView;
    }

    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).lockAppBarClosed("Leaderboard");
    }
}
