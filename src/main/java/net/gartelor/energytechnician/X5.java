/*
 * Hosts the app's web UI in a Cordova activity and picks its first page. onCreate builds a loading
 * dialog and checks Wi-Fi and mobile connectivity. When either is up, it stores the app type and
 * login and registration URLs in the default shared preferences. It then loads the bundled login
 * page, or the main page with the saved phone number. init stores Cordova's web view in webView,
 * which onKeyDown and mHandler need. startLoad, endLoad and mHandler show or hide the shared
 * loadDialog. ADhandler reads sharedPreferences, which is only set when a network was found at
 * startup.
 */
package net.gartelor.energytechnician;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tallatia.newutils.CommonUtils;
import net.tallatia.newutils.ImageUtils;
import net.tallatia.newutils.UrlAddress;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class X5 extends CordovaActivity {

	/**
	 * Set at the start of onCreate, so it holds the most recently created instance; used as the
	 * Context for JPush calls and the image download.
	 */
	public static X5 mainActivity;
	// 系统缓存
	public SharedPreferences sharedPreferences;
	/**
	 * Null until init copies appView into it.
	 */
	private CordovaWebView webView;
	private final int TIMEOUT = 10000;
	/**
	 * Message codes that mHandler switches on; other codes reach it and are ignored.
	 */
	private final int TIMEOUT_ERROR = 9000;
	private final int NOTFOUND_ERROR = 9001;
	/**
	 * Created in onCreate; startLoad, endLoad and both mHandler branches dereference it, so they
	 * must run after onCreate.
	 */
	private Dialog loadDialog;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private String INJECTION_TOKEN = "js/cordova/";

	/**
	 * Both codes close the dialog first; NOTFOUND_ERROR then loads MAIN_UI without the _mobile
	 * parameter that onCreate appends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT_ERROR) {
				// Only cancels a dialog that is visible, so repeated timeout messages are
				// harmless.
				if (loadDialog.isShowing()) {
					loadDialog.cancel();
					loadDialog.dismiss();
				}
				Toast.makeText(X5.this, "您的网络好像不太顺畅哦，请求超时", Toast.LENGTH_SHORT).show();
			}else if (msg.what == NOTFOUND_ERROR) {
				if (loadDialog.isShowing()) {
					loadDialog.cancel();
					loadDialog.dismiss();
				}
				
				
				webView.loadUrl(UrlAddress.MAIN_UI);
			}
		}
	};

	Handler ADhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// The map must contain "flag", and "adversion" when flag is "true"; a missing key
				// makes toString throw NullPointerException.
				Map<String, Object> map = CommonUtils.gsonToMap(msg.obj);
				String flag = map.get("flag").toString();
				Log.i("syc", flag + " 2");
				if (flag.equals("true")) {
					String adversion = map.get("adversion").toString();
					// The stored version defaults to "1" when none is saved; both branches load
					// ad.html, and only a matching version builds the download runnable.
					if (adversion.equals(sharedPreferences.getString("system_version", "1"))) {

						loadUrl("file:///android_asset/www/ad.html");
						// 下载广告图片（线程未启动）
						new Thread(new Runnable() {

							@Override
							public void run() {
								ImageUtils.getInsence().downloadImage(mainActivity, handler, "test.jpg",
										Environment.getExternalStorageDirectory() + "/download_syc/",
										"http://pic.pp3.cn/uploads//allimg/111110/15594T106-10.jpg");
							}
						});
					} else {

						loadUrl("file:///android_asset/www/ad.html");
					}
				} else {
					// Any flag other than "true" falls back to Cordova's configured start page.
					loadUrl(Config.getStartUrl());
				}

			} else {
				Log.i("syc", "网络问题");
			}
		}

	};

	/**
	 * Result callback passed to ImageUtils.downloadImage; it toasts the message's what code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mainActivity, "成功吗？" + msg.what, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back is always consumed (returns true) and only steps the web view back, so it never
		// reaches Cordova's default back handling; other keys do.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Log.i("syc", "返回" + webView.getUrl());
			webView.goBack();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

    private void createPicturesDir() {
        // 创建公共图片存放文件夹
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists; the result is ignored.
        f.mkdirs();
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainActivity = this;
		super.onCreate(savedInstanceState);
		// 初始化各种配置
		loadDialog = new Dialog(this, R.style.dialog);
		loadDialog.setCancelable(false);
		loadDialog.setContentView(R.layout.dialog);

		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A network that is still connecting counts as available; getNetworkInfo returns null on
		// devices without that radio.
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		if (wifi | internet) {
			
			// Offline starts skip this, leaving sharedPreferences null.
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("_appType", "4");
			editor.putString("loginUrl", UrlAddress.LOGIN_URL);
			editor.putString("registUrl", UrlAddress.REGIST_URL);
			// commit writes synchronously, so the stored values are in place before "_mobile" is
			// read below.
			editor.commit();
			String phone = sharedPreferences.getString("_mobile", "");
			if (phone.equals("")) {
				loadUrl("file:///android_asset/www/login.html");	
			}else{
				// MAIN_UI already carries "?_appType=4", so the phone is appended with "&", e.g.
				// "...main.jhtml?_appType=4&_mobile=123".
				loadUrl(UrlAddress.MAIN_UI+"&_mobile="+phone);
			}
		}else{
			Toast.makeText(this, "你的网络可能有问题哦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void init() {
		super.init();
		// appView is set by super.init, so this must follow it.
		webView = appView;
		// 提高渲染优先级
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除webview边缘效果
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
	}

	public void startLoad() {
		if (!loadDialog.isShowing()) {
			loadDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush lifecycle calls are paired here and in onPause; the registration id is only
		// logged.
		JPushInterface.onResume(mainActivity);
		String registrationID = JPushInterface.getRegistrationID(mainActivity);
		Log.i("JPush", registrationID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mainActivity);
		String registrationID = JPushInterface.getRegistrationID(mainActivity);
		Log.i("JPush", registrationID);
	}

	public void endLoad() {

		if (loadDialog.isShowing()) {
			loadDialog.cancel();
			loadDialog.dismiss();
		}

	}

	/**
	 * 设置全屏
	 */
	public void setFullscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// requestWindowFeature only works before the window content is set, so setFullscreen must
		// be called before that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏android系统的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 退出全屏
	 */
	public void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears just the fullscreen bit and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
}
