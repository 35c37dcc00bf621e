// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.PlaybackException): the error the
// stand-in player reports when the media URL cannot be opened.
package com.google.android.exoplayer2;

import android.os.Bundle;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCodeName() {
        switch (errorCode) {
            case ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            // Any other code gets this name here; ExoPlayer names each of its codes and has
            // separate text for unknown ones.
            default:
                return "ERROR_CODE_IO_UNSPECIFIED";
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("message", getMessage());
        return bundle;
    }
}
