// Stand-in for the Cordova 3 CordovaActivity, the host of the app's web pages: only the members X5 calls.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaActivity extends Activity {

	/** The web view this activity shows and loads. */
	protected CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
	}

	/** Makes the activity's web view and shows it, when it has none. */
	public void init() {
		if (appView == null) {
			appView = new CordovaWebView(this);
			setContentView(appView);
		}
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
