package com.ellavio.nemt_care.WebserviceManger;

/**
 * The app's HTTP client: loopj android-async-http's client under the app's own name. Responses
 * come back on the looper of the thread that created the handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
