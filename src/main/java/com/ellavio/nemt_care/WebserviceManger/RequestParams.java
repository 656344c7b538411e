package com.ellavio.nemt_care.WebserviceManger;

/**
 * Request parameters of the app's HTTP client: loopj android-async-http's under the app's own name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
