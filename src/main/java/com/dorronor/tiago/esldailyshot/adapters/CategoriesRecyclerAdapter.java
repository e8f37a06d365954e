/*
 * Backs a category list where each row is described by one index across five parallel lists, which
 * add() fills together. The stored row type picks the layout: 0 is a header, 2 is a footer, and
 * any other value is a category row. A category row shows the name on its color, an unlocked count
 * over the maximum, and the consumed count. Clicks and long clicks on any row go from the holder
 * to listeners set on the adapter, along with the row's position.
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

public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.ItemHolder> {

    private static final String TAG = CategoriesRecyclerAdapter.class.getSimpleName();

    /**
     * Index i in each of these lists describes row i, so all five must stay the same length. The
     * count comes from itemsName, but binding also reads the other lists.
     */
    private final List<String> itemsName;
    private final List<Integer> itemsRowType;
    private final List<String> itemsColor;
    private final List<Integer> itemsConsumed;
    private final List<Integer> itemsMaxToUnlock;
    private final LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private Context context;


    public CategoriesRecyclerAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        itemsName = new ArrayList<>();
        itemsRowType = new ArrayList<>();
        itemsColor = new ArrayList<>();
        itemsConsumed = new ArrayList<>();
        itemsMaxToUnlock = new ArrayList<>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // viewType is the row type passed to add(), returned by getItemViewType.
        switch (viewType) {
            case 0: //header
                itemView = layoutInflater.inflate(R.layout.include_console_fragment, parent, false);
                break;

            case 2: //footer
                itemView = layoutInflater.inflate(R.layout.item_category_footer, parent, false);
                break;

            default: //normal items
                itemView = layoutInflater.inflate(R.layout.item_row_category, parent, false);
                break;
        }

        return new ItemHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Every row is made long-clickable, header and footer included, so long presses on any row
        // reach the holder.
        holder.itemView.setLongClickable(true);

        // Header and footer rows are never filled in, so the name, counts and color stored for
        // them are not shown.
        if (itemsRowType.get(position) != 0 && itemsRowType.get(position) != 2) { //don't populate the header and footer
            holder.setButton(itemsName.get(position), itemsColor.get(position), itemsConsumed.get(position), itemsMaxToUnlock.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemsName.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Note that unlike in ListView adapters, types don't have to be contiguous.
        return itemsRowType.get(position);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    /**
     * Inserts at position in all five lists, shifting later rows down, so position must be between
     * 0 and the current size. The maximum and the color are looked up through the screen number
     * found for _name. notifyItemInserted then lets the RecyclerView add just that one row.
     */
    public void add(int type, int position, String _name, int _consumed) {
        itemsName.add(position, _name);
        itemsRowType.add(position, type);
        itemsConsumed.add(position, _consumed);
        itemsMaxToUnlock.add(position, TiagoUtils.getMaxPills(context, TiagoUtils.getScreenNumberByName(context, _name))); //max pills to unlock
        itemsColor.add(position, TiagoUtils.getColorByNumber(context, TiagoUtils.getScreenNumberByName(context, _name))); //get item color
        notifyItemInserted(position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final CategoriesRecyclerAdapter parent;
        final TextView textItemName;
        final TextView unlockCountTV;
        final TextView seen1TV;


        public ItemHolder(View itemView, CategoriesRecyclerAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            this.parent = parent;
            textItemName = itemView.findViewById(R.id.categoryTV);
            unlockCountTV = itemView.findViewById(R.id.unlock1TV);
            seen1TV = itemView.findViewById(R.id.seen1TV);
        }

        public void setButton(CharSequence name, String color, int consumed, int maxToUnlock) {
            // The text is the unlocked count from the helper, then " / ", then the maximum. For
            // example, a maximum of 30 gives text of the form "N / 30".
            String textUnlockCount = String.valueOf(TiagoUtils.getUnlockedCount(consumed)) + " / " + maxToUnlock; //show the unlocked pills etc
            textItemName.setText(name);
            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // recognized color.
            textItemName.setBackgroundColor(Color.parseColor(color)); //color the item
            unlockCountTV.setText(textUnlockCount);
            seen1TV.setText(String.valueOf(consumed));
        }

        public CharSequence getItemName() {
            return textItemName.getText();
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                // Passes the holder itself and its current position, so the listener can read the
                // row's name through getItemName.
                listener.onItemClick(this, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnItemLongClickListener listener = parent.getOnItemLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(this, getPosition());
            }
            // Whatever the listener returns is dropped, and false is returned, so the view treats
            // the long press as not consumed.
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ItemHolder item, int position);
    }
}
