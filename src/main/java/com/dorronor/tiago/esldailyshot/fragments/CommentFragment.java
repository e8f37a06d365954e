/*
 * Supplies TabsFragment with the content of the comments screen: a title, intro text, two pages
 * for recent and top comments with matching tab names, and a floating button for writing a
 * comment. The button opens the submit form through MainActivity, but only when the activity's
 * authentication check passes.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorronor.tiago.esldailyshot.Firebase.CommentsRecentFragment;
import com.dorronor.tiago.esldailyshot.Firebase.CommentsTopFragment;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.IconicsHelper;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;

public class CommentFragment extends TabsFragment {

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    protected String getTitle() {
        return "Comments";
    }

    @Override
    protected String getIntroText() {
        return TextHelper.getCommentText();
    }

    @Override
    protected Fragment[] createPages() {
        // New page instances are created on each call. Index 0 is recent and index 1 is top,
        // matching the order in getPageNames.
        return new Fragment[]{new CommentsRecentFragment(), new CommentsTopFragment()};
    }

    @Override
    protected String[] getPageNames() {
        // The titles line up with the pages by index.
        return new String[]{getString(R.string.heading_recent_comments), getString(R.string.heading_top_comment)};
    }

    @Override
    protected void setupButton(FloatingActionButton fab) {
        fab.setImageDrawable(IconicsHelper.getPenIcon(getActivity()));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isAuthenticated(true) returns false, this handler does nothing else.
                if (((MainActivity)getActivity()).isAuthenticated(true)) {
                    ((MainActivity)getActivity()).showSubmitCommentFrag();
                }
            }
        });
    }
}
