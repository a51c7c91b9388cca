/*
 * Robolectric tests for the launcher activity X5. Each test starts it through the manifest's
 * launch intent and checks what its web view shows, given saved preferences, network state, back
 * key presses, the loading dialog and answers sent to the ad handler. Preferences and network
 * state are set before launch, since X5 reads them while it is being created.
 */
package net.gartelor.energytechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.tallatia.newutils.UrlAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class X5Test {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity as the system does: through the manifest's launch intent. */
	private X5 launch() throws Exception {
		// The intent comes from the manifest's launcher filter, so if X5 were not the launcher the
		// cast below would throw ClassCastException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so any page load made during
		// start-up is done before the URL is read.
		return (X5) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The web view on screen. */
	private static WebView shown(X5 x5) {
		// Assumes the activity set its web view as the only content, so it is child 0 of the
		// content frame.
		return (WebView) ((ViewGroup) x5.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void newUserSeesLoginPage() throws Exception {
		X5 x5 = launch();
		String url = shown(x5).getUrl();
		System.out.println("X5 shows " + url);
		// With no saved "_mobile" the local login page is expected.
		assertEquals("file:///android_asset/www/login.html", url);
		assertTrue(shown(x5).getSettings().getJavaScriptEnabled());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Start-up is expected to store the app type and the login and register URLs.
		assertEquals("4", prefs.getString("_appType", null));
		assertEquals(UrlAddress.LOGIN_URL, prefs.getString("loginUrl", null));
		assertEquals(UrlAddress.REGIST_URL, prefs.getString("registUrl", null));
	}

	@Test
	public void savedMobileOpensMainPage() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("_mobile", "13800000000").commit();
		String url = shown(launch()).getUrl();
		// The expected URL joins the saved number to MAIN_UI with '&', so MAIN_UI must already
		// carry a query string.
		assertEquals(UrlAddress.MAIN_UI + "&_mobile=13800000000", url);
		assertTrue(url.startsWith("https://"));
	}

	@Test
	public void wifiOnlyDeviceStarts() throws Exception {
		ConnectivityManager con = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network info at all, with only Wi-Fi connected, must still count as online.
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("file:///android_asset/www/login.html", shown(launch()).getUrl());
	}

	@Test
	public void noNetworkLoadsNothingAndSaysSo() throws Exception {
		ConnectivityManager con = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both network types report disconnected, so X5 should add no view and show the toast
			// instead of loading a page.
			shadowOf(con).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		X5 x5 = launch();
		assertEquals(0, ((ViewGroup) x5.findViewById(android.R.id.content)).getChildCount());
		assertEquals("你的网络可能有问题哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyShowsPreviousPage() throws Exception {
		X5 x5 = launch();
		// the user follows a link from the first page to a second one
		shadowOf(shown(x5)).pushEntryToHistory("file:///android_asset/www/login.html");
		shadowOf(shown(x5)).pushEntryToHistory(UrlAddress.LOGIN_URL);
		// onKeyDown must consume the back key (return true) and go back in the web view instead of
		// leaving the activity.
		assertTrue(x5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("file:///android_asset/www/login.html", shown(x5).getUrl());
	}

	@Test
	public void loadingDialogShowsAndHides() throws Exception {
		X5 x5 = launch();
		// Start-up itself shows no dialog, so the dialog read after startLoad and endLoad is the
		// one those two calls show and hide.
		assertNull(ShadowDialog.getLatestDialog());
		x5.startLoad();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		x5.endLoad();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adAnswerChoosesAdOrStartPage() throws Exception {
		X5 x5 = launch();
		// Message what 1 carries the ad answer as JSON text; here the flag is the string "true"
		// and leads to the ad page.
		x5.ADhandler.obtainMessage(1, "{\"flag\":\"true\",\"adversion\":\"2\"}").sendToTarget();
		// Delivers the queued message on the main looper before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/www/ad.html", shown(x5).getUrl());
		// A boolean false flag should load the login page over the ad page.
		x5.ADhandler.obtainMessage(1, "{\"flag\":false}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/www/login.html", shown(x5).getUrl());
	}
}
