/*
 * Fills one list in two stages: first the favourites of category "fav" from the database, then,
 * when the server search with an empty query answers, those favourites followed by the server's
 * shows. setShows keeps shows and the adapter's names index-aligned, so a row position picks the
 * matching ShowData for the tap and long-press dialogs. The fragment is registered with
 * PlayerManager while its view exists.
 */
package com.zallavan.chattyradio.shows.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.zallavan.chattyradio.dialogs3.DialogLauncher;
import com.zallavan.chattyradio.features.network.SmartSearch;
import com.zallavan.chattyradio.features.player.PlayerManager;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;
import com.zallavan.chattyradio.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Series drawer item: the favourite shows, then the shows the server lists (a search with no
 * query). A tap searches the show's links and opens it; a long press opens the show's actions.
 */
public class SeriesFragment extends Fragment {

    private final List<ShowData> shows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                DialogLauncher.showSearchDialog(shows.get(position), requireFragmentManager()));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            DialogLauncher.showActionsDialog(getContext(), shows.get(position), requireFragmentManager());
            return true;
        });
        PlayerManager.setActive(this);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The registration is cleared only if it still points here, so a newer fragment that has
        // already registered is left alone.
        if (PlayerManager.getActive() == this) PlayerManager.setActive(null);
    }

    public void refresh() {
        List<ShowData> favourites = ShowDatabase.getDatabase(requireContext()).favouriteDao().getByCategory("fav");
        setShows(favourites);
        new SmartSearch(getContext(), SmartSearch.defaultBaseUrl()).search("", (status, data) -> {
            // The reply can arrive after the fragment is detached; with no context the result is
            // dropped.
            if (getContext() == null) return;
            if (status.equals("success")) {
                // Server shows are appended after the favourites and nothing is merged; e.g. 2
                // favourites and 10 listed shows give 12 rows.
                List<ShowData> all = new ArrayList<>(favourites);
                all.addAll(ShowData.parseList(data));
                setShows(all);
            } else {
                ToastHelper.show(data, getActivity(), Snackbar.LENGTH_LONG);
            }
        });
    }

    private void setShows(List<ShowData> list) {
        shows.clear();
        shows.addAll(list);
        adapter.clear();
        for (ShowData show : list) adapter.add(show.getName());
    }
}
