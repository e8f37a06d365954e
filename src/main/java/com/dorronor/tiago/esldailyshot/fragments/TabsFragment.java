/*
 * Lays out a tabbed list screen for its subclasses. onCreateView lets the subclass set up or hide
 * the floating button, shows its intro text and builds the pages once. It then pages them through
 * a ViewPager that the TabLayout follows. createPages and getPageNames are read together by index.
 * getTitle names the screen both for the screen-view log and for the app bar set on every resume.
 */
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

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;

/**
 * Two list tabs under an intro text and a button: the Comments, the Laboratory and the
 * Leaderboard.
 */
public abstract class TabsFragment extends Fragment {

    protected abstract String getTitle();

    protected abstract String getIntroText();

    protected abstract Fragment[] createPages();

    protected abstract String[] getPageNames();

    /** Sets up the screen's button, or hides it. */
    protected abstract void setupButton(FloatingActionButton fab);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every subclass shares this layout, which must hold the fab, intro text, pager and tabs
        // views looked up below.
        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);

        ((MainActivity) getActivity()).initBottomPanel(false, false, false);

        setupButton((FloatingActionButton) rootView.findViewById(R.id.fab));

        TextView mPrimaryTV = rootView.findViewById(R.id.comment_primary_TV);
        mPrimaryTV.setText(getIntroText());

        // The pages belong to this screen, so they go with it when it is replaced.
        final Fragment[] mFragments = createPages();
        final String[] mFragmentNames = getPageNames();
        ViewPager mViewPager = rootView.findViewById(R.id.container);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances made once above rather than new ones on each call.
                return mFragments[position];
            }
            @Override
            public int getCount() {
                // The count comes from createPages alone; a shorter names array makes getPageTitle
                // throw ArrayIndexOutOfBoundsException.
                return mFragments.length;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        });

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        MyApplication.getInstance().trackScreenView(getTitle());

        return rootView;
    }

    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).lockAppBarClosed(getTitle());
    }
}
