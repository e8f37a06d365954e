/*
 * Backs a list of colored, named rows that all use one layout, each with a "Contains:" count.
 * add() fills four parallel lists at the same index. Rows named "Study Tips" get a fixed maximum
 * of 50, and other rows get the maximum looked up by name. The stored row type picks which icon
 * token follows the count, and clicks are forwarded to a listener set on the adapter.
 */
package com.dorronor.tiago.esldailyshot.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;

import java.util.ArrayList;
import java.util.List;

public class ClinicRecyclerAdapter extends RecyclerView.Adapter<ClinicRecyclerAdapter.ItemHolder> {

    private static final String TAG = ClinicRecyclerAdapter.class.getSimpleName();

    private final List<String> itemsName;
    private final List<Integer> itemsRowType;
    private final List<String> itemsColor;
    private final List<Integer> itemsMaxToUnlock;
    private final LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private Context context;


    public ClinicRecyclerAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        itemsName = new ArrayList<>();
        itemsRowType = new ArrayList<>();
        itemsColor = new ArrayList<>();
        itemsMaxToUnlock = new ArrayList<>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Every view type inflates the same layout; the type only changes the text chosen in
        // setPillcase.
        itemView = layoutInflater.inflate(R.layout.item_row_pillcase_clinic, parent, false);
        return new ItemHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.setPillcase(itemsName.get(position), itemsColor.get(position), itemsMaxToUnlock.get(position));
    }

    @Override
    public int getItemCount() {
        return itemsName.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the stored type is what makes the holder's getItemViewType in setPillcase see
        // the value passed to add().
        return itemsRowType.get(position);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Inserts at position in all four lists, so position must be between 0 and the current size,
     * and later rows shift down.
     */
    public void add(int type, int position, String _name, String _color) {
        itemsName.add(position, _name);
        itemsRowType.add(position, type);
        itemsColor.add(position, _color); //item color
        // The match is exact and case-sensitive; any other spelling falls through to the name
        // lookup.
        if (_name.equals("Study Tips")) {
            itemsMaxToUnlock.add(position, 50);
        } else {
            itemsMaxToUnlock.add(position, TiagoUtils.getMaxPills(context, TiagoUtils.getScreenNumberByName(context, _name))); //max pills of the pillcase
        }

        notifyItemInserted(position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ClinicRecyclerAdapter parent;
        final TextView textItemName;
        final TextView unlockCountTV;

        public ItemHolder(View itemView, ClinicRecyclerAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.parent = parent;
            textItemName = itemView.findViewById(R.id.categoryTV);
            unlockCountTV = itemView.findViewById(R.id.unlock1TV);
        }

        public void setPillcase(CharSequence name, String color, int maxToUnlock) {
            String textUnlockCount;
            // For example, type 0 with a maximum of 50 gives "Contains: 50
            // {cmd-lightbulb-outline}", and any other type gives "Contains: 50 {cmd-pill}".
            if (getItemViewType() == 0) {
                textUnlockCount = "Contains: " + maxToUnlock + " {cmd-lightbulb-outline}"; //lightbulb icon for view type 0
            } else {
                textUnlockCount = "Contains: " + maxToUnlock + " {cmd-pill}"; //if not, put pills
            }
            textItemName.setText(name);
            // Color.parseColor throws IllegalArgumentException if the stored color string is not
            // recognized.
            textItemName.setBackgroundColor(Color.parseColor(color)); //color the item
            unlockCountTV.setText(textUnlockCount);
        }

        public CharSequence getItemName() {
            return textItemName.getText();
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener listener = parent.getOnItemClickListener();
            // Nothing happens on click until setOnItemClickListener has been called with a
            // non-null listener.
            if (listener != null) {
                listener.onItemClick(this, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position);
    }
}
