/*
 * Looks up each card view once when the holder is created, so binding code reuses the references.
 * In a layout that lacks one of these ids, findViewById leaves that field null, so binders must
 * check before using it.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

/**
 * The views of one article card, found in each of the article layouts.
 */
public class ArticleViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View lockIcon;
    public View premiumBadge;
    public TextView titleView;
    public TextView authorView;
    public View cardView;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.article_image);
        lockIcon = itemView.findViewById(R.id.article_lock);
        premiumBadge = itemView.findViewById(R.id.article_premium);
        titleView = itemView.findViewById(R.id.article_title);
        authorView = itemView.findViewById(R.id.article_author);
        cardView = itemView.findViewById(R.id.article_card);
    }
}
