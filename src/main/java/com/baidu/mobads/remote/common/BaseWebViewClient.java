/*
 * A WebViewClient subclass that adds nothing, so every callback keeps the platform's default.
 */
package com.baidu.mobads.remote.common;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
