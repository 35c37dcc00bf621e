/*
 * A channel list fragment that subclasses shape by setting type and choosesTopic in their
 * constructors and by overriding loadTopic and loadModels. onCreateView reads the arguments and
 * builds the list, onStart registers on EventBus and loads, and onStop unregisters, so event
 * reloads happen only while the fragment is started. Loading runs loadTopic and then loadModels on
 * a new thread with the application context and posts the result to the UI thread. A tap either
 * plays the channel or, when a multi-player cell is set, replaces that cell with a PlayerFragment
 * and closes the chooser.
 */
package com.zallavan.chattyradio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.lists.LiveAdapter;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.models.event.CloseLiveFragmentDialog;
import com.zallavan.chattyradio.models.event.RefreshLiveByTopic;
import com.zallavan.chattyradio.models.event.UpdateSelectedLiveTopic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The channel list of a type ("type": "radio", "tv", "M3U_MODEL") in the topic chosen in the
 * topic bar. A tap plays the channel in LiveActivity or, in the multi-player chooser
 * ("KEY_MULTY_PLAYER_FRAME" = the cell's view id), puts a PlayerFragment with it in that cell.
 */
public class PlayerFragment2 extends Fragment {

    protected String type = "radio";
    /** False for the lists whose topic is fixed (favourites, matches). */
    protected boolean choosesTopic = true;
    /**
     * NO_ID means there is no cell, so taps play the channel instead of filling a multi-player
     * cell.
     */
    private int frame = View.NO_ID;
    private TextView topicView;
    private LiveAdapter adapter;
    /**
     * Filled by loadTopic and passed to the topic dialog; it is empty until the first load
     * finishes.
     */
    private ArrayList<TopicModel> topics = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player2, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type argument keeps the value the constructor set, for example tv for the
            // matches list.
            if (bundle.getString("type") != null) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                frame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }
        topicView = view.findViewById(R.id.topic_textView);
        topicView.setVisibility(choosesTopic ? View.VISIBLE : View.GONE);
        topicView.setOnClickListener(v -> DialogLauncher.showTopicListDialog(getContext(), type, topics, getFragmentManager()));
        RecyclerView recyclerView = view.findViewById(R.id.channels_recyclerView);
        // The layout follows the channels view setting: a one-column list for VIEW_LIST, otherwise
        // a three-column grid. Both are the guarded managers that skip a layout pass that meets a
        // stale count.
        if (OptionMaps.VIEW_LIST.equals(SettingsStore.getLocalSettings(requireContext()).getChannelsView())) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
        }
        // Starts empty; loadChannels fills it after onStart.
        adapter = new LiveAdapter(getContext(), new ArrayList<>(), this::onChannelClick);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        loadChannels();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The topic listed: the one chosen for this type, else the first one; null if none. Off the main thread. */
    protected TopicModel loadTopic(Context context) {
        topics = LiveDatabase.getInstance(context).liveDao().getTopics(type);
        TopicModel topic = SettingsStore.getSelectedTopic(context, type);
        // A saved choice wins. Otherwise the first topic in sync order is used, and the result is
        // null only when nothing was saved and this type has no channels.
        return topic != null || topics.isEmpty() ? topic : topics.get(0);
    }

    /** The channels listed. Off the main thread. */
    protected ArrayList<LiveModel> loadModels(Context context, TopicModel topic) {
        // With no topic, an empty list is returned without querying.
        return topic == null ? new ArrayList<>() : (ArrayList<LiveModel>) LiveDatabase.getInstance(context).liveDao().getByTopic(type, topic.getId());
    }

    protected void loadChannels() {
        // The application context is taken on the main thread, while requireContext still
        // succeeds; the thread uses only this context.
        Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            TopicModel topic = loadTopic(context);
            ArrayList<LiveModel> models = loadModels(context, topic);
            // If the fragment has left its activity by the time the load finishes, the result is
            // dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // A null topic clears the topic bar's text.
                    topicView.setText(topic == null ? null : topic.getName());
                    adapter.setItems(models);
                    // The whole list is rebound, because the new list may differ from the old one
                    // in any way.
                    adapter.notifyDataSetChanged();
                });
            }
        }).start();
    }

    private void onChannelClick(LiveModel model) {
        if (frame == View.NO_ID) {
            ActionHelper.playChannel(requireActivity(), model);
            return;
        }
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        // The cell's fragment gets the channel as JSON and the id of the cell it is placed in.
        bundle.putString("LIVE_MODEL", LiveModel.toJson(model));
        bundle.putInt("KEY_MULTY_PLAYER_FRAME", frame);
        playerFragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(frame, playerFragment).commit();
        // Tells this cell's chooser dialog to close now that the cell holds a player.
        EventBus.getDefault().post(new CloseLiveFragmentDialog(frame, true));
    }

    /**
     * A new topic choice and a refresh by topic both reload the whole list, and the handlers run
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateSelectedLiveTopic event) {
        loadChannels();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshLiveByTopic event) {
        loadChannels();
    }
}
