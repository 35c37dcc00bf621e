/*
 * Lists channels by logo and name and hands a tapped channel to the listener. The list can be
 * swapped whole with setItems or patched one channel at a time by id with updateItem. In both
 * cases the caller must refresh the view.
 */
package com.zallavan.chattyradio.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.models.data.LiveModel;

import java.util.ArrayList;

/** Channels as logo and name; a tap hands the channel to the listener. */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.Holder> {

    public interface Listener {
        void onClick(LiveModel model);
    }

    private final Context context;
    /**
     * This field is not final because setItems replaces it. The list is held by reference, so
     * updateItem writes into the caller's list.
     */
    private ArrayList<LiveModel> items;
    private final Listener listener;

    public LiveAdapter(Context context, ArrayList<LiveModel> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Replaces the list; the caller refreshes the view. */
    public void setItems(ArrayList<LiveModel> items) {
        this.items = items;
    }

    /** Replaces the channel with the same id; false when the list has none. */
    public boolean updateItem(LiveModel model) {
        // The linear scan stops at the first id match, so with duplicate ids only the first
        // channel is replaced.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(model.getId())) {
                // No notify happens here, so the row shows the new data only after the caller
                // refreshes it.
                items.set(i, model);
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_live, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LiveModel model = items.get(position);
        holder.name.setText(model.getName());
        // Glide ties the request to the ImageView, so a recycled row's earlier load is replaced by
        // this one.
        Glide.with(context).load(model.getLogo()).into(holder.logo);
        // The click hands over the model captured at this bind.
        holder.itemView.setOnClickListener(v -> listener.onClick(model));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        Holder(View view) {
            super(view);
            logo = view.findViewById(R.id.live_logo);
            name = view.findViewById(R.id.live_name);
        }
    }
}
