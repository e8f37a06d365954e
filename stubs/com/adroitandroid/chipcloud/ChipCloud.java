// Small replacement of the ChipCloud library (com.adroitandroid:chipcloud): a flow layout of
// selectable text chips, configured through ChipCloud.Configure.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ChipCloud extends FlowLayout implements View.OnClickListener {

    /** SINGLE: at most one chip selected. REQUIRED: exactly one, the selected chip can't be undone. */
    public enum Mode {
        SINGLE,
        REQUIRED
    }

    /**
     * Chip colours are fixed in this stub, while the library's Configure takes selected and
     * deselected background and font colours.
     */
    private static final int SELECTED_COLOR = 0xFF3F51B5;
    private static final int SELECTED_FONT_COLOR = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR = 0xFFE0E0E0;
    private static final int UNSELECTED_FONT_COLOR = 0xFF333333;

    private Mode mMode = Mode.SINGLE;
    private ChipListener mChipListener;
    private int mSelectedIndex = -1;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setMode(Mode mode) {
        mMode = mode;
    }

    void setChipListener(ChipListener chipListener) {
        mChipListener = chipListener;
    }

    void addChips(String[] labels) {
        for (String label : labels) addChip(label);
    }

    private void addChip(String label) {
        float density = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = Math.round(12 * density);
        int padV = Math.round(6 * density);
        chip.setPadding(padH, padV, padH, padV);
        chip.setOnClickListener(this);
        addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        paintChip(chip, false);
    }

    public void setSelectedChip(int index) {
        if (index < 0 || index >= getChildCount() || index == mSelectedIndex) return;
        int previous = mSelectedIndex;
        if (previous >= 0) {
            mSelectedIndex = -1;
            paintChip(getChildAt(previous), false);
            if (mChipListener != null) mChipListener.chipDeselected(previous);
        }
        mSelectedIndex = index;
        paintChip(getChildAt(index), true);
        if (mChipListener != null) mChipListener.chipSelected(index);
    }

    @Override
    public void onClick(View view) {
        int index = indexOfChild(view);
        if (index != mSelectedIndex) {
            setSelectedChip(index);
        } else if (mMode != Mode.REQUIRED) {
            mSelectedIndex = -1;
            paintChip(view, false);
            if (mChipListener != null) mChipListener.chipDeselected(index);
        }
    }

    private void paintChip(View view, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        background.setColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        view.setBackground(background);
        view.setSelected(selected);
        ((TextView) view).setTextColor(selected ? SELECTED_FONT_COLOR : UNSELECTED_FONT_COLOR);
    }

    public static class Configure {
        private ChipCloud mChipCloud;
        private String[] mLabels;
        private Mode mMode;
        private FlowLayout.Gravity mGravity;
        private ChipListener mChipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            mChipCloud = chipCloud;
            return this;
        }

        public Configure labels(String[] labels) {
            mLabels = labels;
            return this;
        }

        public Configure mode(Mode mode) {
            mMode = mode;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            mGravity = gravity;
            return this;
        }

        public Configure chipListener(ChipListener chipListener) {
            mChipListener = chipListener;
            return this;
        }

        public void build() {
            if (mMode != null) mChipCloud.setMode(mMode);
            if (mGravity != null) mChipCloud.setGravity(mGravity);
            mChipCloud.setChipListener(mChipListener);
            if (mLabels != null) mChipCloud.addChips(mLabels);
        }
    }
}
