/*
 * Binds one Suggestion to a row of the same item_comment layout used for comments. The constructor
 * looks up the views once, and bindToPost fills the text, hides an empty body and wires the star
 * click handler passed in by the caller. photoIV and starIV are exposed for the caller to set.
 */
package com.dorronor.tiago.esldailyshot.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.models.Suggestion;

/**
 * One suggestion row of item_comment. Built reflectively by FirebaseRecyclerAdapter.
 */
public class SuggestionViewHolder extends RecyclerView.ViewHolder {

    public final ImageView starIV;
    public final ImageView photoIV;
    public final TextView authorTV;
    public final TextView titleTV;
    public final TextView bodyTV;
    public final TextView starCountTV;
    public final View starLayout;

    public SuggestionViewHolder(View itemView) {
        super(itemView);

        starIV = itemView.findViewById(R.id.star_IV);
        photoIV = itemView.findViewById(R.id.author_photo_IV);
        authorTV = itemView.findViewById(R.id.author_TV);
        titleTV = itemView.findViewById(R.id.post_title_TV);
        // Here post_body_TV shows the suggestion's body, while CommentViewHolder uses the same
        // view for the developer's reply.
        bodyTV = itemView.findViewById(R.id.post_body_TV);
        starCountTV = itemView.findViewById(R.id.star_count_TV);
        starLayout = itemView.findViewById(R.id.star_layout);
    }

    public void bindToPost(Suggestion model, View.OnClickListener starClickListener) {
        authorTV.setText(model.author);
        titleTV.setText(model.title);
        // The body is optional; an empty one hides its line.
        if (TextUtils.isEmpty(model.body)) {
            // GONE, not INVISIBLE, removes the line's space. The VISIBLE branch brings it back on
            // a recycled row.
            bodyTV.setVisibility(View.GONE);
        } else {
            bodyTV.setVisibility(View.VISIBLE);
            bodyTV.setText(model.body);
        }
        // String.valueOf keeps setText from treating the int as a string resource id.
        starCountTV.setText(String.valueOf(model.starCount));

        starLayout.setOnClickListener(starClickListener);
    }
}
