/*
 * Runs POST requests on a background thread and reports a simplified result to a Handler.
 * doNetwork calls getResponse and reads the top-level "type". On "newTokenTimeout" it saves the
 * new token and retries once through doTokenTimeOut. On "newTokenNull" it clears the saved login
 * through doTokenNull. It then parses the nested "message" object to decide between success and
 * error. The handler gets what 1 with the raw response, or -1 with display text. getInstance
 * lazily creates one shared instance for the user app type.
 */
package net.tallatia.newutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gartelor.energytechnician.R;

/**
 * 封装网络请求
 * 
 */
public class ReqUtils extends HttpUtils_2 {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ReqUtils instance = null;

	public ReqUtils(String appType) {
		super(appType);
	}

	public static ReqUtils getInstance() {
		if (instance == null) {
			synchronized (ReqUtils.class) {
				if (instance == null) {
					instance = new ReqUtils(UrlAddress.APPTYPE_1);
				}
			}
		}
		return instance;
	}


	/**
	 * Http请求（post）
	 * 
	 * @param activity
	 * @param url
	 * @param paraMap
	 * @param handler
	 */
	public void doNetwork(final Activity activity, final String url, final Map<String, String> paraMap,
			final Handler handler) {

		final Context context = activity;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				String result = getResponse(context, url, paraMap);

				Log.i(TAG, result);

				Gson gsonParser = new GsonBuilder().create();

				boolean operSuccess = false;
				String errMsg = "";
				Map<String, Object> tmap = null;
				if (StringUtils.isBlank(result)) {
					errMsg = "网络不给力，请重试";
				} else {

					// 正常逻辑解析
					try {
						// First pass: a top-level "success" sets operSuccess, but the second pass
						// below still runs.
						tmap = gsonParser.fromJson(result, new TypeToken<Map<String, Object>>() {
						}.getType());
						String tempType = (String) tmap.get("type");

						if (tempType != null && tempType.equals("success")) {
							// 成功返回，不要再去判断tempType 里面是否还有别的
							operSuccess = true;
						} else if (tempType != null && tempType.equals("error")) {
							// 逻辑错误，需要提示
							errMsg = "" + tmap.get("content");
						} else if (tempType != null && tempType.equals("newTokenTimeout")) {

							// 超时
							result = doTokenTimeOut(context, url, paraMap, (String) tmap.get("newToken"));
							tmap = gsonParser.fromJson(result, new TypeToken<Map<String, Object>>() {
							}.getType());

						} else if (tempType != null && tempType.equals("newTokenNull")) {

							// 如果没有被踢，那就去吧
							boolean someoneElepushTag = false;
							if (!someoneElepushTag) {
								// Clears the stored login and gets an error wrapped under
								// "message" for the second pass.
								String json = doTokenNull(context);
								tmap = gsonParser.fromJson(json, new TypeToken<Map<String, Object>>() {
								}.getType());
							} else {
								Gson gson = new Gson();
								Map<String, String> m = new HashMap<String, String>();
								m.put("type", "error");
								m.put("content", "whitelist");
								Map<String, Object> mm = new HashMap<String, Object>();
								mm.put("message", m);
								String json = gson.toJson(mm);
								tmap = gsonParser.fromJson(json, new TypeToken<Map<String, Object>>() {
								}.getType());
							}

						}

					} catch (Exception e) {
						// A parse failure leaves tmap as parsed so far (possibly null); the second
						// block then fails too and is caught.
						Log.i(TAG, e.getMessage(), e.getCause());
					}

					try {

						// The "message" value is made a string and parsed again; when it is
						// absent, "null" parses to null and tmap.get throws, which is caught,
						// keeping any errMsg from the first pass.
						String message = "" + tmap.get("message");
						tmap = gsonParser.fromJson(message, new TypeToken<Map<String, Object>>() {
						}.getType());
						String tempType = (String) tmap.get("type");

						if (tempType != null && tempType.equals("success")) {
							// 成功返回，不要再去判断tempType 里面是否还有别的
							operSuccess = true;
						} else if (tempType != null && tempType.equals("error")) {
							// 逻辑错误，需要提示
							errMsg = "" + tmap.get("content");
						}

					} catch (Exception e) {
						Log.i(TAG, e.getMessage(), e.getCause());
					}

				}

				if (operSuccess) {
					msg.what = 1;
					// The unparsed response string is sent, so the handler must parse it itself.
					msg.obj = result;

				} else {
					// Text that is not a status code is shown as is; a code such as "404" is
					// prefixed with the generic network text; an empty errMsg gives only the
					// generic text.
					if (!"".equals(errMsg) && !judgeService(errMsg)) {
						msg.what = -1;
						msg.obj = errMsg;
					} else {
						// 超时等出错了也提示
						if (judgeService(errMsg)) {
							msg.what = -1;
							msg.obj = "网络不给力，请重试,原因" + errMsg;
						} else {
							msg.what = -1;
							msg.obj = "网络不给力，请重试";
						}
					}
				}
				// With a null handler the result is dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 判断出错信息是否为数字形式的状态码
	 * 
	 * @param info
	 * @return
	 */
	private boolean judgeService(String info) {
		// The whole string must be 3 or 4 digits, or 3 digits, any character and 1 or 2 digits:
		// "404", "5555" and "500.12" match; "timeout" does not.
		Pattern p = Pattern.compile("((\\d{3})|(\\d{4})|(\\d{3}.\\d{2})|(\\d{3}.\\d{1}))$");
		Matcher m = p.matcher(info);
		return m.matches();
	}

	/**
	 * Removes the saved token and profile keys and finishes the context when it is an Activity.
	 * Returns an error wrapped under "message" so doNetwork's second pass reads it.
	 */
	public String doTokenNull(Context context) {
		EnergyBarApplication.removeFromPreference("token_ticket");
		EnergyBarApplication.removeFromPreference("memberId");
		EnergyBarApplication.removeFromPreference("memberName");
		EnergyBarApplication.removeFromPreference("nickName");
		EnergyBarApplication.removeFromPreference("mobile");

		Gson gson = new Gson();
		Map<String, String> m = new HashMap<String, String>();
		m.put("type", "error");
		m.put("content", EnergyBarApplication.getInstance().getString(R.string.login_other));
		if (context instanceof Activity) {
			((Activity) context).finish();
		}

		Map<String, Object> mm = new HashMap<String, Object>();
		mm.put("message", m);

		return gson.toJson(mm);

	}

	/**
	 * A non-blank token is saved as token_ticket and the request is sent again; a blank one
	 * finishes the Activity and returns the same wrapped error as doTokenNull, but keeps the saved
	 * login data.
	 */
	public String doTokenTimeOut(Context context, String url, Map<String, String> paraMap, String newToken) {
		if (!StringUtils.isBlank(newToken)) {
			EnergyBarApplication.writeToPreference("token_ticket", newToken);
			return getResponse(context, url, paraMap);
		} else {
			Gson gson = new Gson();
			Map<String, String> m = new HashMap<String, String>();
			m.put("type", "error");
			m.put("content", EnergyBarApplication.getInstance().getString(R.string.login_other));

			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			Map<String, Object> mm = new HashMap<String, Object>();
			mm.put("message", m);
			return gson.toJson(mm);

		}
	}

}
