/*
 * Binds a list of articles to cards in a RecyclerView and sends each tap either to the article
 * reader or, for locked items, to a purchase screen. The layout comes from the section tag
 * together with the view type, and only position 0 gets the "first" variant. Binding reads three
 * subscription flags from the package-named preferences file to set the lock icon, and the click
 * listener reads the same flags again when the card is tapped. Opening an article needs a
 * connection: with one, it calls loadArticle on the hosting MainActivity with the article id;
 * without one, it shows a retry dialog that keeps coming back until the network returns or the
 * user cancels.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.Random;

public class ArticleContentAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    /**
     * Stored by reference as passed to the constructor, not copied; every count, bind and click
     * reads it by position.
     */
    ArrayList<Article> articles;
    Context context;
    /**
     * Read only in onCreateViewHolder, by substring match, to pick a layout family.
     */
    String sectionTag = "";

    public ArticleContentAdapter(Context context, ArrayList<Article> articles, String sectionTag) {
        this.context = context;
        this.articles = articles;
        this.sectionTag = sectionTag;
    }
    /**
     * Builds the dialog but does not show it. It is not cancelable, so only its two buttons close
     * it. Retry checks the network again: if it is up, the article at position is loaded through
     * the host activity; otherwise a fresh dialog is built and shown, which repeats until a
     * connection exists or Cancel is pressed. Returns null if building fails, after printing the
     * stack trace.
     */
    private AlertDialog createRetryDialog(final Context ctx, final String url, final int position){
        AlertDialog retryDialog = null;
        try {
            retryDialog = new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(ctx.getString(R.string.no_connection))
                    .setMessage(ctx.getString(R.string.no_internet))
                    .setPositiveButton(ctx.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // The context must be a MainActivity; any other context makes the
                                // cast throw, and the catch below only logs it.
                                if(isNetworkAvailable(ctx)) {

                                    ((MainActivity) ctx).loadArticle("" + articles.get(position).getId(), false);
                                }else{
                                    createRetryDialog(ctx,url,position).show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Cancel only closes the dialog; nothing is loaded.
                                dialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    })
                    .create();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return retryDialog;

    }
    @Override
    public int getItemCount() {
        return articles.size();
    }

    /** Position 0 has a view type of its own, so only it gets a "first" layout. */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Shared by the card click listener: it loads the article when online and shows the retry
     * dialog when offline. The url is only handed on to the dialog; the load itself goes by the
     * article id, so for an article with id 42, loadArticle receives the string "42" and false.
     */
    public void openArticle(Context context, String url, int position) {
        try {
            if (isNetworkAvailable(context)) {
                ((MainActivity) context).loadArticle("" + articles.get(position).getId(), false);
            } else {
                createRetryDialog(context, url, position).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, final int position) {
        // A null or empty image URL loads the default tile resource itself; any other URL loads
        // with the same tile as a placeholder until the image arrives.
        if(this.articles.get(position).getImage()!=null&&!this.articles.get(position).getImage().equals("")){
            Glide.with(context).load(this.articles.get(position).getImage()).placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.tile_default,null)).into(holder.imageView);
        }else{
            Glide.with(context).load(R.drawable.tile_default).placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.tile_default,null)).into(holder.imageView);
        }
        // Logging only: positions 0 and 1 are labelled "first", and all later positions "second".
        if(position>1){
            Log.d("articletitel","" + position + " second" + " is : " + this.articles.get(position).getTitle());
        }else{
            Log.d("articletitel","" + position + " first" + " is : " + this.articles.get(position).getTitle());

        }
        if (position != articles.size()) {
            // The three flags come from the preferences file named after the package; when none is
            // true, the user counts as unsubscribed.
            if (!(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false))
                    && !(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false))
                    && !(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false))
                ) {
                // only the first two articles are free without a subscription
                if (position > 1) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                }

            } else {
                // With any flag set, this branch hides the premium badge and leaves the lock icon
                // untouched.
                holder.premiumBadge.setVisibility(View.INVISIBLE);
            }
        }
        holder.titleView.setText(this.articles.get(position).getTitle());
        holder.authorView.setText(this.articles.get(position).getAuthor());

        // The flags are read again on each tap, so a purchase made after binding takes effect
        // without a rebind.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Subscribers fall through the empty branch straight to opening the article;
                    // unsubscribed users reach the same code for positions 0 and 1.
                    if ((context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false))
                            || (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false))
                            || (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false))) {
                    } else {
                        if (position > 1) {
                            // locked article: send the user to one of the purchase screens
                            Random rand = new Random();
                            // nextInt(3) yields 0, 1 or 2: values 0 and 1 (two chances in three)
                            // open the onboarding screen, and 2 restarts MainActivity with the
                            // one-time-article extra.
                            int num = rand.nextInt(3);
                            Log.d("randomnum", "num: " + num);
                            if (num == 0 || num==1) {
                                try {
                                    Intent intent = new Intent(context, OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                try {
                                    // Sets appOpenedtime to 1 in the package preferences before
                                    // starting MainActivity with fromOneTimeArticle set to true.
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("fromOneTimeArticle", true);
                                    context.startActivity(intent);


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Returning here keeps a locked article from opening, whichever screen
                            // was chosen.
                            return;
                        }
                    }
                    // The reading-room address gets the article id appended as its id query
                    // parameter; openArticle uses it only as the retry dialog's url.
                    String feedUltTemp = "https://articles.example/RIA/play/readingRoom.html?id=" + articles.get(position).getId();
                    openArticle(context, feedUltTemp, position);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Reports a connection only when an active network exists and is connected. If the lookup
     * throws, it returns true, so callers go on to try the load instead of showing the retry
     * dialog.
     */
    public boolean isNetworkAvailable(Context context)
    {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * Picks the layout by substring of sectionTag, checked in this order, and the first match
     * wins. "discover" and "popularCategories" use the trending-now layouts. Every other tag uses
     * the content-new layouts. View type 0, which only position 0 has, takes the "first" variant.
     */
    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v =null;
        // the first position of a section uses the "first" layout variant
        if (sectionTag.contains("newlyAdded")) {
            if (viewType != 0) {
                v = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            }
        }else if(sectionTag.contains("discover")){
            if(viewType == 0){
                v = LayoutInflater.from(context).inflate(R.layout.article_trending_now_first, viewGroup, false);
            }else {
                v = LayoutInflater.from(context).inflate(R.layout.article_trending_now, viewGroup, false);
            }
        }else if(sectionTag.contains("trendingCategories")){
            if (viewType != 0) {
                v = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            }
        }else if(sectionTag.contains("popularCategories")) {
            if(viewType == 0){
                v = LayoutInflater.from(context).inflate(R.layout.article_trending_now_first, viewGroup, false);
            }else {
                v = LayoutInflater.from(context).inflate(R.layout.article_trending_now, viewGroup, false);
            }
            Log.d("thearticl","popularFlag is true: ");
        }else{
            // Both remaining branches inflate the same content-new pair as "newlyAdded", so
            // "morecategory" and unmatched tags look the same.
            if(sectionTag.contains("morecategory")){
                if (viewType != 0) {
                    v = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
                }
            }else{
                if (viewType != 0) {
                    v = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
                }

            }
        }

        Log.d("thearticl","from viewholder");
        // Every branch assigns v, so the holder always wraps an inflated view that is not yet
        // attached to the parent.
        return new ArticleViewHolder(v);
    }    }
