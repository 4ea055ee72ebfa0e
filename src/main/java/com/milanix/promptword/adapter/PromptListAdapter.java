/*
 * Shows a list of PromptItem records as rows with a title, a description and an edit button, and
 * reports taps through ItemActionListener. Binding reads the public items list by position. A row
 * tap flips that item's selected flag, clears every other flag, rebinds all rows so each
 * description background matches its flag, and then calls onSelect. An edit tap reaches onClick,
 * which reads the row position from the button's tag. The caller must set items and listener
 * before rows are bound or tapped.
 */
package com.milanix.promptword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milanix.promptword.R;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.util.CollectionUtils;

import java.util.List;

public final class PromptListAdapter extends RecyclerView.Adapter<PromptListAdapter.ItemViewHolder> implements View.OnClickListener {
    /**
     * Must be set before the list is shown, because getItemCount() calls size() on it with no null check.
     */
    public List<PromptItem> items;
    /**
     * Not null-checked, so it must be set before any row or edit button is tapped.
     */
    public ItemActionListener listener;
    private LayoutInflater inflater;
    private Context context;

    public PromptListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = this.inflater.inflate(R.layout.list_item, null);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder holder, final int position) {
        final PromptItem item = this.items.get(position);
        holder.editButton.setOnClickListener(this);
        // The adapter is the one shared edit listener, so the tag is how onClick learns which row
        // was tapped.
        holder.editButton.setTag(position);
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());

        // Both branches set a background because holders are recycled and would otherwise keep the
        // previous row's drawable.
        if (item.selected) {
            holder.descriptionView.setBackground(this.context.getResources().getDrawable(R.drawable.selected_textview));
        } else {
            holder.descriptionView.setBackground(this.context.getResources().getDrawable(R.drawable.select_textview));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // toggle the tapped item and clear the selection of all others
                boolean selected = !item.selected;
                if (!CollectionUtils.isEmpty(items)) {
                    for (int i = 0; i < items.size(); i++) {
                        PromptItem item = items.get(i);
                        // Only the tapped position takes the toggled value. Tapping row 2 while
                        // unselected makes it the only selected row, and tapping it again leaves
                        // every row unselected.
                        if (position == i) {
                            item.selected = selected;
                        } else {
                            item.selected = false;
                        }
                        items.set(i, item);
                    }

                    // Rebinds every row, since any row's background may have changed.
                    notifyDataSetChanged();
                }

                // Called even when the list is empty, with the position captured at bind time.
                listener.onSelect(position);

            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.edit_btn) {
            // The tag holds the Integer set in onBindViewHolder, which is unboxed back to the
            // bound position.
            listener.onEdit((int) v.getTag());
        }
    }

    public interface ItemActionListener {
        void onSelect(int position);

        void onEdit(int i);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        ImageView editButton;
        RelativeLayout itemLayout;


        public ItemViewHolder(View view) {

            super(view);

            this.titleView = view.findViewById(R.id.title);
            this.descriptionView = view.findViewById(R.id.description);
            this.editButton = view.findViewById(R.id.edit_btn);
            this.itemLayout = view.findViewById(R.id.item_all);

        }

    }

}
