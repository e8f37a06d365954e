/*
 * Shows or hides a content view when its handle view is clicked, and tells an optional listener
 * after each change. The constructor reads two optional view ids from XML attributes.
 * onFinishInflate resolves the two views, hides the content and attaches the click handler. Each
 * click flips the content's visibility and the shared expanded flag.
 */
package com.dorronor.tiago.esldailyshot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorronor.tiago.esldailyshot.R;

/**
 * A handle and a content view. Clicking the handle shows or hides the content; the panel starts
 * collapsed. The two views are named by the app:handle and app:content attributes, or else are the
 * first and second child.
 */
public class ExpandablePanel extends LinearLayout {

    /**
     * Ids from the app:handle and app:content attributes; getResourceId returns 0 when an
     * attribute is absent, and 0 makes onFinishInflate use child positions instead.
     */
    private final int mHandleId;
    private final int mContentId;

    /**
     * Null until onFinishInflate resolves them; the click handler relies on both being set by
     * then.
     */
    private View mHandle;
    private View mContent;
    /**
     * Starts false to match the GONE visibility set in onFinishInflate; it is the only record of
     * the state, and visibility is never read back.
     */
    private boolean mExpanded = false;
    /**
     * A no-op default, so the click handler can call the listener without checking whether one was
     * set.
     */
    private OnExpandListener mListener = new DefaultOnExpandListener();

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The TypedArray must be recycled once both ids are read, which happens before the
        // constructor returns.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
        mHandleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
        mContentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
        a.recycle();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById searches the whole subtree, so a named view may be nested; without ids, a
        // panel with fewer than two children gets a null and throws below.
        mHandle = mHandleId != 0 ? findViewById(mHandleId) : getChildAt(0);
        mContent = mContentId != 0 ? findViewById(mContentId) : getChildAt(1);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("ExpandablePanel needs a handle and a content view");
        }

        mContent.setVisibility(GONE);
        mHandle.setOnClickListener(new PanelToggler());
    }

    private class PanelToggler implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Visibility changes before the listener is called, so a listener sees the new state;
            // the flag flips only after the listener returns.
            if (mExpanded) {
                mContent.setVisibility(GONE);
                mListener.onCollapse(mHandle, mContent);
            } else {
                mContent.setVisibility(VISIBLE);
                mListener.onExpand(mHandle, mContent);
            }
            mExpanded = !mExpanded;
        }
    }

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    /**
     * Both methods are empty and used only until setOnExpandListener replaces this default.
     */
    private static class DefaultOnExpandListener implements OnExpandListener {
        public void onCollapse(View handle, View content) {
        }

        public void onExpand(View handle, View content) {
        }
    }
}
