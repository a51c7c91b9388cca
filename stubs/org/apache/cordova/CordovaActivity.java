// Stand-in for the Cordova 3 CordovaActivity, the host of the app's web pages: only the members X5 calls.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaActivity extends Activity {

	private CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
	}

	/** Makes the activity's web view when it has none. */
	public void init() {
		if (appView == null) {
			new CordovaWebView(this);
		}
	}

	/** The newest CordovaWebView made for this activity is the one shown and loaded. */
	void setAppView(CordovaWebView view) {
		appView = view;
		setContentView(view);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}
}
