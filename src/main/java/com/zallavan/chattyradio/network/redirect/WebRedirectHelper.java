/*
 * Drives a WebView through one page load and turns the outcome into a single (key, output) report.
 * start resolves the page address, enables JavaScript and DOM storage, and installs a client whose
 * finish and error callbacks both funnel into report, then loads the page. report clears the
 * listener before calling it, so the first outcome wins and later ones are dropped, as is any
 * outcome after stop.
 */
package com.zallavan.chattyradio.network.redirect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The web form of a double redirect: loads the page of the payload (JSON with a "url", or a URL)
 * in the given WebView and reports ("success", the page's HTML) once it has loaded, or ("error",
 * the error) if it fails. Reports once; stop() drops a pending report.
 */
public class WebRedirectHelper {

    public interface Listener {
        void onResult(String key, String output);
    }

    private final WebView webView;
    private final String payload;
    private Listener listener;

    public WebRedirectHelper(Context context, Listener listener, WebView webView, String payload) {
        this.listener = listener;
        this.webView = webView;
        this.payload = payload;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void start() {
        String pageUrl = payload;
        try {
            // A payload that is not JSON, or that lacks url, throws here and is loaded as given,
            // e.g. a plain page address.
            pageUrl = new JSONObject(payload).getString("url");
        } catch (Exception ignore) {
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // evaluateJavascript delivers the HTML as a JSON-encoded string literal, with its
                // quotes and escapes included.
                view.evaluateJavascript("document.documentElement.outerHTML", html -> report("success", html));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                report("error", description);
            }
        });
        webView.loadUrl(pageUrl);
    }

    public void stop() {
        listener = null;
        webView.stopLoading();
    }

    private void report(String key, String output) {
        Listener current = listener;
        listener = null;
        if (current != null) current.onResult(key, output);
    }
}
