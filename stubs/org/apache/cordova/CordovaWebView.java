// Stand-in for the Cordova 3 CordovaWebView: the WebView a CordovaActivity shows.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
	}
}
