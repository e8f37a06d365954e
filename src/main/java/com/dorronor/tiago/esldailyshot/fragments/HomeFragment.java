package com.dorronor.tiago.esldailyshot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.adapters.CategoriesRecyclerAdapter;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.util.ArrayList;

/**
 * The home screen: the console on top and the grid of active categories below it.
 */
public class HomeFragment extends Fragment implements CategoriesRecyclerAdapter.OnItemClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private static final int SPAN_COUNT = 2;
    private static final int ROW_CATEGORY = 1;
    private static final int ROW_FOOTER = 2;

    /**
     * Set when a category opens its instructions dialog, so a second tap does not open another
     * one. The dialog clears it when its view goes away.
     */
    public static boolean buttonWasClicked = false;

    private CategoriesRecyclerAdapter mAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ((MainActivity) getActivity()).initBottomPanel(true, false, false);

        if (getChildFragmentManager().findFragmentById(R.id.console_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.console_container, new ConsoleFragment())
                    .commit();
        }

        RecyclerView myRecyclerView = rootView.findViewById(R.id.home_categories_RV);
        // The enclosing scroll view does the scrolling.
        myRecyclerView.setNestedScrollingEnabled(false);

        mAdapter = new CategoriesRecyclerAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // The footer takes a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == ROW_FOOTER ? SPAN_COUNT : 1;
            }
        });
        myRecyclerView.setLayoutManager(gridLayoutManager);
        myRecyclerView.setAdapter(mAdapter);
        myRecyclerView.setFocusable(false);
        myRecyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<Pillcase> list = ((MainActivity) getActivity()).getActivePillcasesList();
        int position = 0;
        for (Pillcase pillcase : list) {
            mAdapter.add(ROW_CATEGORY, position++, pillcase.getName(), pillcase.getConsumeCount());
        }
        // Empty room at the end so the last row clears the bottom panel. The adapter looks up
        // colour and max for every name it gets, so the footer carries a real category name.
        String footerName = getResources().getStringArray(R.array.pillcase_list)[0];
        mAdapter.add(ROW_FOOTER, position, footerName, 0);

        MyApplication.getInstance().trackScreenView("Home");

        ((MainActivity) getActivity()).updateNavSelection();

        return rootView;
    }

    @Override
    public void onItemClick(CategoriesRecyclerAdapter.ItemHolder item, int position) {
        if (mAdapter.getItemViewType(position) != ROW_CATEGORY || buttonWasClicked)
            return;

        String name = item.getItemName().toString();
        ((MainActivity) getActivity()).startNewSession(name);

        if (MainActivity.sHidePillcaseIntro) {
            ((MainActivity) getActivity()).inflateViewerFragment(name, "source_legacy", true);
        } else {
            buttonWasClicked = true;
            ((MainActivity) getActivity()).showInstructionsDialogFrag();
        }
    }

    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).lockAppBarClosed(getString(R.string.app_name));
        // The console's views are attached by now, so its icons can be brought up to date.
        ((MainActivity) getActivity()).refreshConsole();
    }
}
