/*
 * Shows a list of DatabaseModel entries. Each row shows the type name in a color looked up from
 * that name, the pill A text, and the pill B text only when it is not empty. The list given to the
 * constructor is the one that is read, and clicks are forwarded with the row position to a
 * listener set on the adapter.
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
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

public class FavsRecyclerAdapter extends RecyclerView.Adapter<FavsRecyclerAdapter.ViewHolder> {
    private List<DatabaseModel> dbList;

    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private final Context context;

    public FavsRecyclerAdapter(Context context, List<DatabaseModel> dbList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.dbList = new ArrayList<>();
        // The adapter keeps the caller's list, not a copy, so the caller's later changes to it
        // show up once the adapter is notified.
        this.dbList = dbList;
    }

    public FavsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = layoutInflater.inflate(R.layout.item_row_favs_list, parent, false);
        return new ViewHolder(itemLayoutView, this);
    }

    public void onBindViewHolder(final FavsRecyclerAdapter.ViewHolder holder, int position) {
        String mPillcaseName = dbList.get(position).getType();
        holder.mPillcaseTV.setText(mPillcaseName);
        // The type name is mapped to a screen number, then to a color string. Color.parseColor
        // throws IllegalArgumentException if that string is not recognized.
        holder.mPillcaseTV.setTextColor(Color.parseColor(TiagoUtils.getColorByNumber(context, TiagoUtils.getScreenNumberByName(context, mPillcaseName))));
        holder.mPillATV.setText(dbList.get(position).getPillA());

        String second_text = dbList.get(position).getPillB();
        // Written this way, a null pill B does not throw; it simply goes to the visible branch.
        if ("".equals(second_text)) {
            holder.mPillBTV.setVisibility(View.GONE);

        } else {
            // Visibility has to be reset here because holders are recycled; a row reusing a holder
            // that hid pill B would otherwise stay hidden.
            holder.mPillBTV.setVisibility(View.VISIBLE);
            holder.mPillBTV.setText(dbList.get(position).getPillB());
        }
    }

    @Override
    public int getItemCount() {
        return dbList.size();
    }

    public void setOnItemClickListener(final FavsRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private FavsRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FavsRecyclerAdapter parent;
        private final TextView mPillATV;
        private final TextView mPillBTV;
        private final TextView mPillcaseTV;

        public ViewHolder(View itemLayoutView, FavsRecyclerAdapter parent) {
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            this.parent = parent;
            mPillATV = itemLayoutView.findViewById(R.id.pill_a_list_row_TV);
            mPillBTV = itemLayoutView.findViewById(R.id.pill_b_list_row_TV);
            mPillcaseTV = itemLayoutView.findViewById(R.id.pillcase_list_row_TV);

            itemLayoutView.setOnClickListener(this);
        }

        public void onClick(View v) {
            FavsRecyclerAdapter.OnItemClickListener listener = this.parent.getOnItemClickListener();
            // Clicks are ignored while no listener has been set.
            if (listener != null)
                listener.onItemClick(this, getPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FavsRecyclerAdapter.ViewHolder item, int position);
    }
}
