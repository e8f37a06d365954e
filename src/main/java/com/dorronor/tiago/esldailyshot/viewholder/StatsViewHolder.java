/*
 * Binds one leaderboard Stats entry to a row. The rank is supplied by the caller rather than
 * stored in the model.
 */
package com.dorronor.tiago.esldailyshot.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.models.Stats;

/**
 * One leaderboard row of item_stats. Built reflectively by FirebaseRecyclerAdapter.
 */
public class StatsViewHolder extends RecyclerView.ViewHolder {

    public final View colorV;
    public final TextView rankTV;
    public final ImageView photoIV;
    public final TextView authorTV;
    public final TextView categoryTV;
    public final TextView countTV;

    public StatsViewHolder(View itemView) {
        super(itemView);

        colorV = itemView.findViewById(R.id.stats_color_V);
        rankTV = itemView.findViewById(R.id.stats_rank_TV);
        photoIV = itemView.findViewById(R.id.stats_photo_IV);
        authorTV = itemView.findViewById(R.id.stats_author_TV);
        categoryTV = itemView.findViewById(R.id.stats_category_TV);
        countTV = itemView.findViewById(R.id.stats_count_TV);
    }

    /**
     * rank is whatever the adapter passes. The numbers go through String.valueOf because
     * setText(int) would look up a resource.
     */
    public void bindToStats(Stats model, int rank) {
        rankTV.setText(String.valueOf(rank));
        authorTV.setText(model.author);
        categoryTV.setText(model.category);
        countTV.setText(String.valueOf(model.count));
        // A null colour skips the call and leaves the row's current background. parseColor accepts
        // "#RRGGBB" text such as Pillcase.getColor returns and throws IllegalArgumentException for
        // text it cannot parse.
        if (model.color != null) {
            colorV.setBackgroundColor(Color.parseColor(model.color));
        }
    }
}
