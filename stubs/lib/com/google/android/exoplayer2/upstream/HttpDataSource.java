// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.upstream.HttpDataSource): an HTTP
// DataSource and its response-code error.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        /**
         * ExoPlayer's also carries headers, DataSpec and response body.
         */
        public InvalidResponseCodeException(int responseCode, String responseMessage) {
            super("Response code: " + responseCode + " " + responseMessage);
            this.responseCode = responseCode;
        }
    }
}
