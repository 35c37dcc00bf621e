/*
 * Resolves a show to a playable channel and starts it. onCreateView reads ShowData from
 * "KEY_DATA", shows its name, and runs SmartSearch on its URL. A successful result either parses
 * to a list of shows, whose first entry is merged with the original and played, or contains the
 * "myWebDoubleRedirect_" marker. The marker starts a WebView redirect inside the sheet and then a
 * ServerFetcher request, which ends the same way. Each failure path that reaches dismiss closes
 * the sheet with a message. webLoader and serverFetcher double as liveness flags: onDismiss clears
 * them, and their callbacks return early when they are null.
 */
package com.zallavan.chattyradio.dialogs3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.utils.ToastHelper;
import com.zallavan.chattyradio.network.redirect.WebRedirectHelper;
import com.zallavan.chattyradio.features.network.ServerFetcher;
import com.zallavan.chattyradio.features.network.SmartSearch;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.shows.db.ShowData;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SmartSearchDialog extends BottomSheetDialogFragment {

    private ShowData showData = null;
    /**
     * Non-null from the start of a web redirect until onDismiss. fetchDoubleRedirect drops its
     * result once this is null.
     */
    private WebRedirectHelper webLoader = null;
    /**
     * Non-null from the start of the server fetch until onDismiss. The fetch callback returns
     * early once this is null.
     */
    private ServerFetcher serverFetcher = null;

    public SmartSearchDialog() { }

    /**
     * redirUrl is the marker payload with its prefix removed, expected to be JSON with a "url"
     * field. If it fails to parse or the field is empty, url stays "" and the fetch is still made
     * with it. Any other status closes the dialog with the not-found message.
     */
    private void fetchDoubleRedirect(String redirUrl, String status, String data) {
        Timber.d("Dev_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", data);
        // A null webLoader means the sheet was dismissed, so the redirect result is ignored.
        if (webLoader == null) {
            return;
        }

        if (status.equals("success")) {
            String url = "";
            try {
                JSONObject json = new JSONObject(redirUrl);
                if (!StringUtils.isEmpty(json.getString("url"))) {
                    url = json.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callback tests this field rather than its own fetcher, so its result is dropped
            // only once onDismiss has cleared the field.
            serverFetcher = new ServerFetcher(getContext(), ServerFetcher.defaultServers());
            serverFetcher.fetch(url, data, new ServerFetcher.ServerCallback() {
                @Override
                public void onResult(String status, String data) {
                    Timber.d("Dev_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                    if (serverFetcher == null) {
                        return;
                    }
                    // Only the first parsed show is used. It is merged with the original showData,
                    // which keeps this dialog's data in the played model. For example, if data
                    // parses to two shows, index 0 is played and the other is ignored.
                    if (!StringUtils.isEmpty(data) && ShowData.parseList(data).size() > 0) {
                        ShowData tempShowData = ShowData.parseList(data).get(0);
                        // This path dismisses before playing, while handleSearchUrl plays first
                        // and dismisses after.
                        dismiss();
                        ActionHelper.playChannel(getContext(), LiveModel.fromJson(ShowData.toJsonSingle(ShowData.merge(tempShowData, showData))));
                    } else {
                        if (getActivity() == null || getContext() == null) {
                            return;
                        }
                        dismiss();
                        ToastHelper.show(getContext().getResources().getString(R.string.message_links_not_found), getActivity(), Snackbar.LENGTH_LONG);
                    }
                }
            });
        } else if (getActivity() != null) {
            dismiss();
            ToastHelper.show(getContext().getResources().getString(R.string.message_links_not_found), getActivity(), Snackbar.LENGTH_LONG);
        }
    }

    private void loadWebRedirect(String data) {
        // Removes every occurrence of the marker, so "myWebDoubleRedirect_{...}" becomes "{...}".
        // That remainder is both handed to WebRedirectHelper and later parsed as JSON in
        // fetchDoubleRedirect.
        String redirectData = data.replace("myWebDoubleRedirect_", "");
        // The WebView lives in this sheet's layout. Without a view no redirect starts, and the
        // sheet stays open.
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        webLoader = new WebRedirectHelper(getContext(), (status, data1) -> fetchDoubleRedirect(redirectData, status, data1), webView, redirectData);
        webLoader.start();
    }

    /**
     * On failure, the search's own data string is shown as the message rather than a fixed
     * resource.
     */
    private void handleSearchResult(String status, String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (status.equals("success")) {
            handleSearchUrl(data);
        } else {
            if (getActivity() == null || getContext() == null) {
                return;
            }
            dismiss();
            ToastHelper.show(data, getActivity(), Snackbar.LENGTH_LONG);
        }
    }

    private void handleSearchUrl(String data) {
        // The marker is matched anywhere in the data, not only as a prefix. Any match takes the
        // redirect route even if the rest would parse as a list.
        if (data.contains("myWebDoubleRedirect_")) {
            loadWebRedirect(data);
        } else {
            if (!StringUtils.isEmpty(data) && ShowData.parseList(data).size() > 0) {
                ShowData tempShowData = ShowData.parseList(data).get(0);
                ActionHelper.playChannel(getContext(), LiveModel.fromJson(ShowData.toJsonSingle(ShowData.merge(tempShowData, showData))));
                dismiss();
            } else {
                if (getActivity() == null || getContext() == null) {
                    return;
                }
                dismiss();
                ToastHelper.show(getContext().getResources().getString(R.string.message_links_not_found), getActivity(), Snackbar.LENGTH_LONG);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same expanded-sheet setup as LiveLongClickDialog: the container is opened at full height
        // with the collapsed state skipped.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currentView = layoutInflater.inflate(R.layout.dialog_smart_search, container, false);

        if (getContext() == null || getActivity() == null) {
            return currentView;
        }

        Bundle bundle = this.getArguments();
        // "KEY_DATA" is written by DialogLauncher.showSearchDialog.
        if (bundle != null && bundle.getString("KEY_DATA") != null) {
            showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
        }

        TextView titleTextView = currentView.findViewById(R.id.title_text_view);
        titleTextView.setText(showData.getName());

        // The search starts as soon as the view is built, and its result flows to
        // handleSearchResult. That path checks only for a context and activity, not whether the
        // sheet was dismissed.
        SmartSearch smartSearch = new SmartSearch(getContext(), SmartSearch.defaultBaseUrl());
        smartSearch.search(showData.getUrl(), new SmartSearch.SmartSearchCallback() {
            @Override
            public void onResult(String status, String data) {
                handleSearchResult(status, data);
            }
        });

        return currentView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Unregisters under the same base URL the search was created with, and clears the redirect
        // and fetch, so no late result is delivered after close.
        BroadcastHelper.getInstance(getContext()).cancelAll(SmartSearch.defaultBaseUrl());
        webLoader = null;
        serverFetcher = null;
    }
}
