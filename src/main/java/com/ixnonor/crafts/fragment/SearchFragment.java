/*
 * Builds a search screen whose list shows the entries of the hosting MainActivity's
 * searchSuggestions that contain the typed text. onCreateView inflates the layout only once and
 * caches it in rootView, so later calls return the same view with its adapter and text listener
 * already wired. Each text change reruns filterResults, which swaps in a new filteredItems list,
 * then passes that list to the adapter and shows the no-results view when it is empty.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.adapter.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchFragment extends Fragment {
    RecyclerView recyclerView;

    View rootView;

    AppConfig searchHelper;

    /**
     * Replaced by a new list on every filter, never cleared in place, so a reference taken earlier
     * keeps the previous results.
     */
    public ArrayList<String> filteredItems = new ArrayList<>();
    EditText searchBox;

    SearchResultsAdapter resultsAdapter;
    TextView noResultsView;

    // Case-insensitive substring match against the activity's item list.
    private void filterResults(String query) {
        try {
            String lowerCase = query.toLowerCase();
            // The new list is assigned before the activity is read, so if the cast or lookup
            // throws, filteredItems ends up empty rather than stale.
            this.filteredItems = new ArrayList<>();
            Iterator<String> it = ((MainActivity) getActivity()).searchSuggestions.iterator();
            while (it.hasNext()) {
                String next = it.next();
                // An empty query matches everything, since every string contains "". For example,
                // the query "Ba" becomes "ba" and matches "Baking" but not "Knitting".
                if (next.toLowerCase().contains(lowerCase)) {
                    this.filteredItems.add(next);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.search_fragment, viewGroup, false);
            try {
                this.searchHelper = ((MainActivity) getActivity()).appConfig;
                // Falls back to an AppConfig built with null arguments when the activity has none
                // or is not a MainActivity.
                if (this.searchHelper == null) {
                    this.searchHelper = new AppConfig(getActivity(), null, null);
                }
            } catch (Exception e) {
                this.searchHelper = new AppConfig(getActivity(), null, null);
            }
            this.recyclerView = this.rootView.findViewById(R.id.recyclerView);
            this.searchBox = this.rootView.findViewById(R.id.search_box);
            this.noResultsView = this.rootView.findViewById(R.id.noresults);
            // A span count of 1 gives a single-column list.
            this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));
            try {
                // Loads the full item list before the adapter is created.
                filterResults("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.resultsAdapter = new SearchResultsAdapter(this.filteredItems, getActivity());
            this.recyclerView.setAdapter(this.resultsAdapter);
            this.searchBox.setHint("Search here");
            this.searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        SearchFragment.this.filterResults(charSequence.toString().toLowerCase());
                        // setItems is required because filterResults rebound filteredItems to a
                        // new object that the adapter did not yet hold.
                        SearchFragment.this.resultsAdapter.setItems(SearchFragment.this.filteredItems);
                        SearchFragment.this.resultsAdapter.notifyDataSetChanged();
                        try {
                            if (SearchFragment.this.filteredItems.size() < 1) {
                                SearchFragment.this.noResultsView.setVisibility(View.VISIBLE);
                            } else {
                                SearchFragment.this.noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return this.rootView;
    }
}
