/*
 * Lists the labels of a label-to-value map as tappable text rows and reports the tapped row's
 * value. The row whose value equals the stored one is shown selected and bold. The row order is
 * fixed once, when the adapter is built.
 */
package com.zallavan.chattyradio.listadapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of an option sheet (GridOptionsDialog): the labels of a label -> stored value map; the row
 * whose value is the stored one is marked (bold), and a tap passes the row's value on.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionHolder> {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String value);
    }

    private final Activity activity;
    private final int itemLayout;
    private final HashMap<String, String> options;
    private final List<String> labels;
    private final String selectedValue;
    private final OnOptionSelectedListener listener;

    public OptionsAdapter(Activity activity, int itemLayout, HashMap<String, String> options,
                          String selectedValue, OnOptionSelectedListener listener) {
        this.activity = activity;
        this.itemLayout = itemLayout;
        this.options = options;
        // The labels are copied here in HashMap iteration order, which is unspecified, so rows
        // need not follow insertion order. Keys added to the map later get no row.
        this.labels = new ArrayList<>(options.keySet());
        this.selectedValue = selectedValue;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(activity.getLayoutInflater().inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        String value = options.get(labels.get(position));
        TextView row = (TextView) holder.itemView;
        // A null value is never marked, even when selectedValue is null too. Several labels that
        // share the stored value are all marked.
        boolean stored = value != null && value.equals(selectedValue);
        row.setText(labels.get(position));
        // The selected state and the typeface are set on every bind, so a recycled row drops the
        // mark of the label it showed before.
        row.setSelected(stored);
        row.setTypeface(null, stored ? Typeface.BOLD : Typeface.NORMAL);
        // The listener receives the mapped value, not the label shown.
        row.setOnClickListener(v -> listener.onOptionSelected(value));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        OptionHolder(View itemView) {
            super(itemView);
        }
    }
}
