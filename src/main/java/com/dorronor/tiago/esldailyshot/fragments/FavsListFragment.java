/*
 * Lists the saved favourite pills, narrowed by a category spinner and a text box. Both filters
 * live in static fields, so they outlive this fragment and are restored into the widgets each time
 * the view is created. A change to either one calls loadFavs. loadFavs has DatabaseAccess rebuild
 * MainActivity.dbList for "source_fav" and copies the result into the list the adapter shows. A
 * tap records the position in MainActivity.listPos, starts a session and opens the viewer on the
 * same source.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.adapters.FavsRecyclerAdapter;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved favourites, narrowed by a text filter (MainActivity.filterText) and a category filter
 * (selectedPillcaseFilter). A click opens the pill in the viewer.
 */
public class FavsListFragment extends Fragment implements FavsRecyclerAdapter.OnItemClickListener {
    private static final String TAG = FavsListFragment.class.getSimpleName();

    /**
     * Label of spinner index 0; choosing it is stored as the empty filter, never as this text.
     */
    private static final String FILTER_ALL = "All";

    /**
     * Category name the favourites are narrowed to; empty means every category. DatabaseAccess
     * reads it when loading "source_fav".
     */
    public static String selectedPillcaseFilter = "";

    /**
     * The single list instance given to FavsRecyclerAdapter; loadFavs clears and refills it in
     * place rather than replacing it, then notifies the adapter.
     */
    private final List<DatabaseModel> mFavsList = new ArrayList<>();
    private FavsRecyclerAdapter mAdapter;
    private TextView mCountTV;
    private TextView mEmptyTV;

    public static FavsListFragment newInstance() {
        return new FavsListFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favs_list, container, false);

        ((MainActivity) getActivity()).initBottomPanel(false, false, false);

        // filterText is written into the EditText below, so a null is turned into empty text
        // first.
        if (MainActivity.filterText == null)
            MainActivity.filterText = "";

        // These two views and mAdapter must be set before loadFavs first runs, since it writes to
        // all three.
        mCountTV = rootView.findViewById(R.id.favs_count_TV);
        mEmptyTV = rootView.findViewById(R.id.favs_empty_TV);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.favs_RV);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FavsRecyclerAdapter(getActivity(), mFavsList);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // "All" first, then the categories in room order.
        final List<String> filters = new ArrayList<>();
        filters.add(FILTER_ALL);
        filters.addAll(Arrays.asList(getResources().getStringArray(R.array.pillcase_list)));

        Spinner mPillcaseSpinner = rootView.findViewById(R.id.favs_pillcase_SP);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, filters);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPillcaseSpinner.setAdapter(spinnerAdapter);
        // The empty filter and a name no longer in the list both give -1, and "All" is 0, so each
        // of these selects position 0. Example: a stored second category sits at index 2, after
        // "All" and the first category.
        int selected = filters.indexOf(selectedPillcaseFilter);
        mPillcaseSpinner.setSelection(selected > 0 ? selected : 0, false);
        mPillcaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores the empty string, so the loader sees no category filter rather
                // than the literal "All".
                selectedPillcaseFilter = position == 0 ? "" : filters.get(position);
                loadFavs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditText mFilterET = rootView.findViewById(R.id.favs_filter_ET);
        mFilterET.setText(MainActivity.filterText);
        mFilterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke updates the shared filter and reloads the list at once.
                MainActivity.filterText = s.toString();
                loadFavs();
            }
        });

        // The first load, run after both filters have been restored into their widgets.
        loadFavs();

        MyApplication.getInstance().trackScreenView("Favorites");

        ((MainActivity) getActivity()).updateNavSelection();

        return rootView;
    }

    /**
     * Loads the favourites through DatabaseAccess, which fills MainActivity.dbList with the pills
     * that pass both filters. With no favourites saved there is nothing to query.
     */
    private void loadFavs() {
        mFavsList.clear();
        // The database is queried only when at least one favourite is saved. Otherwise the list
        // stays empty and dbList, which may still hold pills from another source, is not read.
        if (MainActivity.favsList != null && !MainActivity.favsList.isEmpty()) {
            DatabaseAccess.getInstance(getActivity()).initialiseDatabase("source_fav");
            if (MainActivity.dbList != null)
                mFavsList.addAll(MainActivity.dbList);
        }
        mAdapter.notifyDataSetChanged();

        // Example: 3 of 10 saved favourites pass the filters with a capacity of 20, giving
        // "Showing 3 of 10 favorites (20 slots)".
        int saved = MainActivity.favsList == null ? 0 : MainActivity.favsList.size();
        mCountTV.setText("Showing " + mFavsList.size() + " of " + saved + " favorites (" +
                MainActivity.userHelper.getTotalFavsCapacity() + " slots)");
        // The empty view shows both when nothing is saved and when the filters exclude every
        // favourite.
        mEmptyTV.setVisibility(mFavsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(FavsRecyclerAdapter.ViewHolder item, int position) {
        // The viewer reloads the same filtered list for "source_fav" and keeps this position.
        MainActivity.listPos = position;
        ((MainActivity) getActivity()).startNewSession("Favorites");
        ((MainActivity) getActivity()).inflateViewerFragment("Favorites", "source_fav", true);
    }

    /**
     * Sets the app bar title each time the screen comes back, not only on first creation.
     */
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).lockAppBarClosed("Favorites");
    }
}
