/*
 * Binds a list of strings to text rows, using the inflated row itself as the TextView. The list is
 * held by reference, so after setItems the next bind and count read the new list.
 */
package com.ixnonor.crafts.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import java.util.ArrayList;

/**
 * The search screen's results: one row of text per item.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultHolder> {
    ArrayList<String> items;
    Activity activity;

    public SearchResultsAdapter(ArrayList<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * This only swaps the reference, so the caller must notify the adapter before the visible rows
     * refresh.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        ResultHolder(TextView itemView) {
            super(itemView);
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of search_result_item must be a TextView, or this cast throws.
        return new ResultHolder((TextView) LayoutInflater.from(activity).inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
