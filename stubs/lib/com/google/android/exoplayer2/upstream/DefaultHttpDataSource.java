// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.upstream.DefaultHttpDataSource):
// opens the URL with java.net.HttpURLConnection, sending the user agent and request headers set
// on its Factory, following redirects (across http/https only when allowed).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {

    public static final class Factory implements DataSource.Factory {
        private final Map<String, String> requestProperties = new HashMap<>();
        private String userAgent;
        private int connectTimeoutMs = 8000;
        private boolean allowCrossProtocolRedirects;

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Factory setConnectTimeoutMs(int connectTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            requestProperties.clear();
            requestProperties.putAll(defaultRequestProperties);
            return this;
        }

        @Override
        public DefaultHttpDataSource createDataSource() {
            return new DefaultHttpDataSource(this);
        }
    }

    private final Factory factory;
    private HttpURLConnection connection;
    private InputStream stream;

    private DefaultHttpDataSource(Factory factory) {
        this.factory = factory;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        for (int redirects = 0; redirects <= 20; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(factory.connectTimeoutMs);
            // The read timeout is fixed at 8000 ms with no Factory setter, where ExoPlayer's
            // Factory offers setReadTimeoutMs with the same default.
            connection.setReadTimeout(8000);
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> header : factory.requestProperties.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (factory.userAgent != null) {
                connection.setRequestProperty("User-Agent", factory.userAgent);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                URL next = new URL(url, location);
                connection.disconnect();
                if (!next.getProtocol().equals(url.getProtocol()) && !factory.allowCrossProtocolRedirects) {
                    throw new IOException("Disallowed cross-protocol redirect to " + next);
                }
                url = next;
                continue;
            }
            if (code < 200 || code > 299) {
                String message = connection.getResponseMessage();
                connection.disconnect();
                throw new InvalidResponseCodeException(code, message);
            }
            stream = connection.getInputStream();
            // getContentLength gives -1 when the length is missing or beyond int range; ExoPlayer
            // reads it as a long from Content-Length or Content-Range.
            return connection.getContentLength();
        }
        throw new IOException("Too many redirects");
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
