/*
 * Keeps the full topic list and a shown list that starts as the same list and is replaced by each
 * filter result; binding and counting read only shown. The selected topic is read from
 * SettingsStore once in the constructor, so a later change of selection shows only in a new
 * adapter. A click hands the bound topic to the listener without changing any state here.
 */
package com.zallavan.chattyradio.recycler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.TopicModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid cells of the topic sheet (TopicSelectDialog): the topics of one list type, the one selected
 * for that type marked; getTopicFilter narrows the shown topics to the names containing the query.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicHolder> {

    public interface OnTopicSelectedListener {
        void onTopicSelected(TopicModel topic);
    }

    private final Activity activity;
    private final ArrayList<TopicModel> topics;
    private ArrayList<TopicModel> shown;
    private final OnTopicSelectedListener listener;
    private final TopicModel selected;

    public TopicAdapter(Activity activity, ArrayList<TopicModel> topics, OnTopicSelectedListener listener, String type) {
        this.activity = activity;
        // A null list becomes empty, so filtering and counting never meet null.
        this.topics = topics == null ? new ArrayList<>() : topics;
        this.shown = this.topics;
        this.listener = listener;
        this.selected = SettingsStore.getSelectedTopic(activity, type);
    }

    public Filter getTopicFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Matching is case-insensitive, since both sides are lower-cased with Locale.ROOT.
                // A null or empty query matches every named topic; e.g. "Sp" keeps Sports and
                // Hospitals.
                String q = query == null ? "" : query.toString().toLowerCase(Locale.ROOT);
                ArrayList<TopicModel> found = new ArrayList<>();
                for (TopicModel topic : topics) {
                    // Topics with a null name never match, not even the empty query.
                    if (topic.getName() != null && topic.getName().toLowerCase(Locale.ROOT).contains(q)) {
                        found.add(topic);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // performFiltering runs on a worker thread and publishResults on the main thread,
                // so shown is swapped only on the thread where binding reads it.
                shown = (ArrayList<TopicModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicHolder(activity.getLayoutInflater().inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        TopicModel topic = shown.get(position);
        CheckedTextView cell = (CheckedTextView) holder.itemView;
        cell.setText(topic.getName());
        // The mark comes from TopicModel.equals against the stored selection; a null selection
        // marks nothing.
        cell.setChecked(topic.equals(selected));
        cell.setOnClickListener(v -> listener.onTopicSelected(topic));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        TopicHolder(View itemView) {
            super(itemView);
        }
    }
}
