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

import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.SuggestionsTopFragment;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.dialogs.SuggestionFragmentDialog;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;

/**
 * The Laboratory: recent and top suggestions as two tabs, plus a button that opens the form for
 * posting a suggestion.
 */
public class LabFragment extends Fragment {
    private final String TAG = LabFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private FloatingActionButton fab;

    public static LabFragment newInstance() {
        return new LabFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);

        ((MainActivity) getActivity()).initBottomPanel(false, false, false);

        fab = rootView.findViewById(R.id.fab);
        fab.setContentDescription("Post a suggestion");

        TextView mPrimaryTV = (TextView) rootView.findViewById(R.id.comment_primary_TV);
        mPrimaryTV.setText(TextHelper.getSuggestExampleText());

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

        mPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            private final Fragment[] mFragments = new Fragment[]{
                    new SuggestionsRecentFragment(),
                    new SuggestionsTopFragment(),
            };
            private final String[] mFragmentNames = new String[]{
                    "Recent",
                    "Top"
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

        MyApplication.getInstance().trackScreenView("Laboratory");

        return rootView;
    }

    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).lockAppBarClosed("Laboratory");
    }
}
