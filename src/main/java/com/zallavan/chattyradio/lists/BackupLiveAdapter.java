/*
 * Shows a channel's servers as numbered chips and tracks which one is current. A tap marks its
 * chip at once and then tells the listener. The owner can also move the mark through setSelected.
 */
package com.zallavan.chattyradio.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.models.data.BackupLiveModel;

import java.util.ArrayList;

/** A channel's servers as numbered chips (the item layout is a TextView); the playing one is marked. */
public class BackupLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onClick(BackupLiveModel model, int position);
    }

    private final Context context;
    private final ArrayList<BackupLiveModel> items;
    private final Listener listener;
    private final int layout;
    private BackupLiveModel selected;

    public BackupLiveAdapter(Context context, ArrayList<BackupLiveModel> items, Listener listener, @LayoutRes int layout, int mode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layout = layout;
        // The first server starts out selected, and an empty list starts with none.
        this.selected = items.isEmpty() ? null : items.get(0);
    }

    public void setSelected(BackupLiveModel model) {
        selected = model;
        // A full refresh is used so that both the previously marked chip and the new one redraw
        // their alpha.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BackupLiveModel model = items.get(position);
        TextView chip = (TextView) holder.itemView;
        // Chips are numbered from their list position plus one, so position 0 gets the
        // server-number string formatted with 1.
        chip.setText(context.getString(R.string.label_server_number, position + 1));
        // Selection is matched with equals, so equal models would all show full opacity. Every
        // other chip is dimmed to half.
        chip.setAlpha(model.equals(selected) ? 1f : 0.5f);
        chip.setOnClickListener(v -> {
            setSelected(model);
            // The position is read when the chip is clicked rather than captured at bind.
            listener.onClick(model, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
