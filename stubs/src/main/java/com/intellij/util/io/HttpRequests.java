// Stand-in for the IDE platform's HttpRequests: one HttpURLConnection per hop, redirects counted against the limit.
package com.intellij.util.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public final class HttpRequests {
    public static final int CONNECTION_TIMEOUT = 10_000;
    public static final int READ_TIMEOUT = 60_000;

    private HttpRequests() {
    }

    public interface ConnectionTuner {
        void tune(URLConnection connection) throws IOException;
    }

    public static class HttpStatusException extends IOException {
        public HttpStatusException(String message) {
            super(message);
        }
    }

    public static RequestBuilder request(String url) {
        return new RequestBuilder(url);
    }

    public static final class RequestBuilder {
        private final String url;
        private ConnectionTuner tuner = connection -> {
        };
        private int redirectLimit = 10;

        private RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder tuner(ConnectionTuner tuner) {
            this.tuner = tuner;
            return this;
        }

        public RequestBuilder redirectLimit(int redirectLimit) {
            this.redirectLimit = redirectLimit;
            return this;
        }

        /** The status code of the last hop. */
        public int tryConnect() throws IOException {
            URI target = URI.create(url);
            for (int hop = 0; hop <= redirectLimit; hop++) {
                // No timeouts are set unless the tuner sets them, whereas the platform applies
                // CONNECTION_TIMEOUT and READ_TIMEOUT by default.
                HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
                tuner.tune(connection);
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) {
                    return code;
                }
                target = target.resolve(location);
            }
            throw new IOException("Connection failed: too many redirects");
        }
    }
}
