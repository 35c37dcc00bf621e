/*
 * Shows each notification topic as one checkbox row and passes every user toggle to the listener.
 * The adapter never changes a topic itself, so the caller owns the subscribed flags and decides
 * what a toggle does. The topics list is held by reference, so the caller's changes show after it
 * notifies the adapter.
 */
package com.zallavan.chattyradio.listadapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.models.data.NotificationTopic;

import java.util.ArrayList;

/**
 * Checkbox rows of the notification topics sheet; a row is ticked while its topic is subscribed
 * ("1"), and each toggle is reported with the topic and its position.
 */
public class NotificationTopicsAdapter extends RecyclerView.Adapter<NotificationTopicsAdapter.TopicHolder> {

    public interface OnTopicCheckedListener {
        void onTopicChecked(NotificationTopic topic, int position, boolean isChecked);
    }

    private final Activity activity;
    private final ArrayList<NotificationTopic> topics;
    private final OnTopicCheckedListener listener;

    public NotificationTopicsAdapter(Activity activity, ArrayList<NotificationTopic> topics,
                                     OnTopicCheckedListener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicHolder(activity.getLayoutInflater().inflate(R.layout.item_notification_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        NotificationTopic topic = topics.get(position);
        CheckBox checkBox = (CheckBox) holder.itemView;
        // The old listener is removed first because a recycled row still carries the previous
        // topic's callback. Without this, setChecked below would report a toggle the user never
        // made.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(topic.getName());
        // Only the exact string "1" ticks the box, while null or any other value leaves it clear.
        checkBox.setChecked("1".equals(topic.getSubscribed()));
        // The topic and position passed on are the ones captured at this bind.
        checkBox.setOnCheckedChangeListener((button, isChecked) ->
                listener.onTopicChecked(topic, position, isChecked));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        TopicHolder(View itemView) {
            super(itemView);
        }
    }
}
