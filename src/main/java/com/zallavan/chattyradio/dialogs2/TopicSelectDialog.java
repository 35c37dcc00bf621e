/*
 * A searchable bottom sheet lists topics in a four-column grid and saves the one the user taps.
 * Its arguments are "type" and "KEY_DATA", a serialized list that TopicModel.parseList turns into
 * models. Typing in the SearchView filters the adapter on each change. A tap runs selectTopic,
 * which stores the topic under the type, posts UpdateSelectedLiveTopic, hides the keyboard and
 * closes the sheet.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.chattyradio.recycler.TopicAdapter;
import com.zallavan.chattyradio.helpers.KeyboardUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.models.event.UpdateSelectedLiveTopic;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicSelectDialog extends BottomSheetDialogFragment {

    private String type;
    /**
     * Filled together with type, only when a "type" argument is present. Otherwise both stay null
     * when passed to the adapter.
     */
    private ArrayList<TopicModel> topics;

    private void selectTopic(TopicModel topicModel) {
        if(getContext() != null && getActivity() != null) {
            // Saved per type, so each type keeps its own selected topic.
            SettingsStore.saveSelectedTopic(getContext(), type, topicModel);

            // The event carries no data. Subscribers are expected to read the saved topic back
            // from SettingsStore.
            EventBus.getDefault().post(new UpdateSelectedLiveTopic());

            KeyboardUtils.hideKeyboard(getActivity());

            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // On show, the sheet expands fully and skips the collapsed state.
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflaterSrc, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_gridview_with_header, container, false);

        if(getContext() != null && getActivity() != null) {
            Bundle arguments = getArguments();

            if(arguments != null && arguments.getString("type") != null) {
                type = arguments.getString("type");
                topics = TopicModel.parseList(arguments.getString("KEY_DATA"));
            }

            TopicAdapter adapter = new TopicAdapter(getActivity(), topics, this::selectTopic, type);

            SearchView searchView = view.findViewById(R.id.searchView);
            SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            searchText.setTextColor(Color.WHITE);
            // setIconified(false) opens the search field at once. The clearFocus that follows
            // keeps the keyboard down until the user taps it.
            searchView.setIconified(false);
            searchView.clearFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to SearchView's default handling. Filtering
                    // already happens as the user types.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Filters on every keystroke. Returning true marks the change as handled.
                    adapter.getTopicFilter().filter(s);
                    return true;
                }
            });
            View closeButton = searchView.findViewById(R.id.search_close_btn);
            // The clear button closes the whole sheet instead of clearing the query.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getContext() != null && getActivity() != null) {
                        dismiss();
                        KeyboardUtils.hideKeyboard(getActivity());
                    }
                }
            });

            RecyclerView recyclerView = view.findViewById(R.id.recycleview);
            // Four columns per row.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4));
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * The same grid layout is set as the dialog content with a transparent parent, so only the
     * layout's own background shows.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        //Inflate the dialog layout
        View view = View.inflate(getContext(), R.layout.dialog_gridview_with_header, null);
        //Set the view on the dialog
        dialog.setContentView(view);
        //Set the background to transparent
        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
