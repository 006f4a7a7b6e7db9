/*
 * Turns BannerItem entries into home cells. Each bind sizes and spaces the cell, paints a diagonal
 * gradient from the item's two colours, sets the name and loads the image with Glide. The
 * constructor keeps only the items, the sizes, the typefaces and the activity.
 */
package com.ixnonor.crafts.banner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

/**
 * The home grid: each category's name and image on its start/end colours. A tap opens the
 * category's link in the web view screen, titled with its name.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    ArrayList<BannerItem> items;
    int width;
    int padding;
    int margin;
    Typeface regularTypeface;
    Typeface boldTypeface;
    Activity activity;

    public BannerAdapter(ArrayList<BannerItem> items, int width, int height, int padding, int margin,
                         ArrayList<Integer> adIndexes, Typeface regularTypeface, Typeface boldTypeface,
                         boolean adsEnabled, int memoryClass, Resources resources, String packageName,
                         Activity activity, Object listener, View progressView, boolean showNames,
                         RecyclerView recyclerView) {
        this.items = items;
        this.width = width;
        this.padding = padding;
        this.margin = margin;
        this.regularTypeface = regularTypeface;
        this.boldTypeface = boldTypeface;
        this.activity = activity;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        BannerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.banner_image);
            nameView = itemView.findViewById(R.id.banner_name);
        }
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(activity).inflate(R.layout.banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        final BannerItem item = items.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Height is the width less two margins, and each side gets half a margin. For example,
        // width 300 and margin 20 give a cell 260 high with 10 on every side.
        params.height = width - 2 * margin;
        params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        // Color.parseColor throws for a null colour or one it cannot parse, so both colours must
        // be valid strings such as "#FF8800".
        holder.itemView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(item.getStartColor()), Color.parseColor(item.getEndColor())}));
        holder.nameView.setText(item.getName());
        // Positions 0, 3, 6 and so on, every third cell, use the bold typeface.
        holder.nameView.setTypeface(position % 3 == 0 ? boldTypeface : regularTypeface);
        holder.nameView.setPadding(padding, padding, padding, padding);
        // Glide ties the load to the activity's lifecycle and cancels any earlier load into this
        // recycled ImageView.
        Glide.with(activity).load(item.getImageUrl()).into(holder.imageView);
        // The listener is set again on every bind and captures the final item. This way a recycled
        // holder opens its current item's link and name, not those of an earlier item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SecondMainActivity.class);
                intent.putExtra("url", item.getLink());
                intent.putExtra("title", item.getName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
