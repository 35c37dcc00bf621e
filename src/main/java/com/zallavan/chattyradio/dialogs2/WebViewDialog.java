/*
 * A bottom sheet loads the "url" argument in a WebView with JavaScript, DOM storage and a database
 * enabled. DialogWebViewClient keeps link taps inside the sheet, showing the progress bar on each
 * new navigation and hiding it when a page finishes. A failed main page is swapped for an inline
 * message. The close button dismisses the sheet.
 */
package com.zallavan.chattyradio.dialogs2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;

public class WebViewDialog extends BottomSheetDialogFragment {

    /**
     * Stays empty when no "url" argument is given, and is then loaded as is.
     */
    private String url = "";

    /**
     * Shared with DialogWebViewClient, which shows and hides it as pages load.
     */
    private ProgressBar progressBar;

    private void onCloseClicked(View view){
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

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

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflaterSrc, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_web_view, container, false);

        if(getContext() != null && getActivity() != null) {
            Bundle arguments = getArguments();

            if(arguments != null && arguments.getString("url") != null) {
                url = arguments.getString("url");
            }

            progressBar = view.findViewById(R.id.progress_bar);

            WebView webView = view.findViewById(R.id.webView);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setUseWideViewPort(true);
            // A wide viewport with overview mode fits the page to the sheet's width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // Keeps the WebView database under the app's private files directory.
            webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases");
            webView.loadUrl(url);
            webView.setWebViewClient(new DialogWebViewClient());

            ImageButton okButton = view.findViewById(R.id.ok_button);
            okButton.setOnClickListener(this::onCloseClicked);
            okButton.requestFocus();
        }

        return view;
    }

    private class DialogWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the new URL in the same view. Returning true stops the system from sending the
            // link to another app.
            view.loadUrl(url);

            // Shows the bar again for the new navigation. onPageFinished hides it when the page is
            // done.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script of the page leaves the page as it is.
            if (!request.isForMainFrame()) return;

            // An error of the page itself replaces it: first a blank page, then an inline
            // connection message centred in the view.
            view.loadUrl("about:blank");
            String data = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>Please check your internet connection</h1>\n" +
                    "      </div>\n" +
                    " </div>";
            // A null base URL renders the HTML string as a standalone page in UTF-8.
            view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }
}
