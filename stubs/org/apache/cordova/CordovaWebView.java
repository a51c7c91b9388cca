// Stand-in for the Cordova 3 CordovaWebView: a WebView that becomes the web view its CordovaActivity shows.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
		if (context instanceof CordovaActivity) {
			((CordovaActivity) context).setAppView(this);
		}
	}
}
