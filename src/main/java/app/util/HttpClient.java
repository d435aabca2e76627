package app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Posts an already encrypted body as text/plain with loopj, as the rest of the app does, and reports
 * the outcome to an {@link ApiCallback}. The api key goes in the "ApiKey" header.
 */
public class HttpClient {

    /** Outcome of a post; a caller overrides the ones it handles. */
    public interface ApiCallback {
        /**
         * Empty defaults let a caller override only what it needs; only onSuccess must be written.
         */
        default void onStart() {
        }

        default void onFinish() {
        }

        default void onTimeout() {
        }

        /** HTTP status other than 2xx. */
        default void onHttpError(int statusCode, String errorResponse) {
        }

        /** HTTP status other than 2xx (the same event as onHttpError). */
        default void onFailure(int statusCode, String errorResponse) {
        }

        /** No answer (connection or encoding failure). */
        default void onFailure(String message) {
        }

        /** No answer (the same event as onFailure(String)). */
        default void onError(String message) {
        }

        void onSuccess(String responseBody);
    }

    public static void post(String url, String body, String apiKey, final ApiCallback callback) {
        // A new client per post, so the ApiKey header applies to this request only.
        AsyncHttpClient client = new AsyncHttpClient();
        // 90000 ms is 90 seconds.
        client.setTimeout(90000);
        client.addHeader("ApiKey", apiKey);
        try {
            // With a null context, this request cannot be cancelled by context when a screen
            // closes.
            client.post(null, url, new StringEntity(body), "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A null body becomes "", so onSuccess never receives null.
                    callback.onSuccess(responseBody == null ? "" : new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String response = responseBody == null ? "" : new String(responseBody);
                    // Timeouts are checked first, so a timeout never reaches onHttpError or
                    // onError.
                    if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
                        callback.onTimeout();
                    } else if (statusCode > 0) {
                        // Both callbacks fire for one event, so a caller overriding both handles
                        // it twice.
                        callback.onHttpError(statusCode, response);
                        callback.onFailure(statusCode, response);
                    } else {
                        callback.onFailure(String.valueOf(error));
                        callback.onError(String.valueOf(error));
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Runs synchronously and before any request, so onStart and onFinish are never called
            // on this path.
            callback.onFailure(e.getMessage());
            callback.onError(e.getMessage());
        }
    }
}
