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

import com.dorronor.tiago.esldailyshot.Firebase.CommentsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsTopFragment;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;

/**
 * Shows recent and top comments as two tabs, plus a button that opens the form for writing a
 * comment.
 */
public class CommentFragment extends Fragment {
    private final String TAG = CommentFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private FloatingActionButton fab;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    //This method is called to do all the work the very first time that a fragment's user interface is
    // to be displayed
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);

        ((MainActivity)getActivity()).initBottomPanel(false,false,false);

        fab = rootView.findViewById(R.id.fab);

        TextView mPrimaryTV = (TextView) rootView.findViewById(R.id.comment_primary_TV);
        mPrimaryTV.setText(TextHelper.getCommentText());

        fab.setImageDrawable(IconicsHelper.getPenIcon(getActivity()));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit form opens only when isAuthenticated(true) returns true.
                if (((MainActivity)getActivity()).isAuthenticated(true)) {
                    ((MainActivity)getActivity()).showSubmitCommentFrag();
                }
            }
        });

        // Both pages are created once per onCreateView, and getItem hands back those same
        // instances. They are managed by this fragment's child fragment manager.
        mPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            private final Fragment[] mFragments = new Fragment[]{
                    new CommentsRecentFragment(),
                    new CommentsTopFragment(),
            };
            // The titles line up with mFragments by index. Both arrays need the same length and
            // order, or getPageTitle throws for the extra position.
            private final String[] mFragmentNames = new String[]{
                    getString(R.string.heading_recent_comments),
                    getString(R.string.heading_top_comment)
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

        //after everything is wired up, hook the TabLayout into the ViewPager
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // This runs after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(mViewPager);

        MyApplication.getInstance().trackScreenView("Comments");

        return rootView;
    }

    /**
     * The app bar is locked closed on every resume, so it is set again whenever the user returns
     * to this screen.
     */
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).lockAppBarClosed("Comments");
    }
}
