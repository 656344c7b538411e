/*
 * Subclasses implement the two abstract callbacks, which take org.apache.http headers, and can
 * override onProgress, which takes int sizes. loopj's own callbacks are final and forward to those
 * callbacks after converting the headers and sizes.
 */
package com.ellavio.nemt_care.WebserviceManger;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Response handler of the app's HTTP client. loopj's callbacks, which carry its own Header type,
 * are handed on to the ones the app overrides, which carry org.apache.http.Header.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /**
     * The default does nothing, so subclasses override onProgress only when they need it.
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    @Override
    public final void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, toApacheHeaders(headers), responseBody);
    }

    @Override
    public final void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, toApacheHeaders(headers), responseBody, error);
    }

    @Override
    public final void onProgress(long bytesWritten, long totalSize) {
        // The long-to-int cast wraps sizes above Integer.MAX_VALUE. For example, 3,000,000,000
        // becomes -1,294,967,296.
        onProgress((int) bytesWritten, (int) totalSize);
    }

    private static Header[] toApacheHeaders(cz.msebera.android.httpclient.Header[] headers) {
        // A null array is passed through as null rather than as an empty array.
        if (headers == null) {
            return null;
        }
        Header[] converted = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            // Each name and value is copied into a new BasicHeader, and the headers keep their
            // original order.
            converted[i] = new BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        return converted;
    }
}
