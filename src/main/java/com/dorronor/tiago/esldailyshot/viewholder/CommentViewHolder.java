/*
 * Binds one Comment to a comment row. The constructor looks up the row's views once, and
 * bindToPost fills them each time the adapter reuses the row for another comment. The star click
 * handler comes from the caller, and the star and author images are left for the caller to set.
 */
package com.dorronor.tiago.esldailyshot.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.models.Comment;

/**
 * One comment row of item_comment. Built reflectively by FirebaseRecyclerAdapter.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {

    public final ImageView starIV;
    public final ImageView photoIV;
    public final TextView authorTV;
    public final TextView titleTV;
    public final TextView replyTV;
    public final TextView starCountTV;
    public final View starLayout;

    public CommentViewHolder(View itemView) {
        super(itemView);

        starIV = itemView.findViewById(R.id.star_IV);
        photoIV = itemView.findViewById(R.id.author_photo_IV);
        authorTV = itemView.findViewById(R.id.author_TV);
        titleTV = itemView.findViewById(R.id.post_title_TV);
        // The reply goes into the post_body view of the shared layout, so this row shows no
        // comment body.
        replyTV = itemView.findViewById(R.id.post_body_TV);
        starCountTV = itemView.findViewById(R.id.star_count_TV);
        starLayout = itemView.findViewById(R.id.star_layout);
    }

    public void bindToPost(Comment model, View.OnClickListener starClickListener) {
        authorTV.setText(model.author);
        titleTV.setText(model.title);
        // The developer's answer (DevReplyFragmentDialog) shows under the comment.
        if (TextUtils.isEmpty(model.reply)) {
            replyTV.setVisibility(View.GONE);
        } else {
            replyTV.setVisibility(View.VISIBLE);
            // A reply of "Thanks!" shows as "Developer: Thanks!".
            replyTV.setText("Developer: " + model.reply);
        }
        // String.valueOf is needed because an int passed to setText would be taken as a string
        // resource id.
        starCountTV.setText(String.valueOf(model.starCount));

        starLayout.setOnClickListener(starClickListener);
    }
}
