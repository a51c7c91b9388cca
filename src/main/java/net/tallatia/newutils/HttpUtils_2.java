/*
 * Sends form-encoded POST requests and turns every outcome into a JSON string, which ReqUtils
 * interprets by its "type" field. getResponse gets a new client from getHttpClient for each call.
 * It sends the caller's parameters plus the saved "token_ticket" as "token" and the appType as
 * "apptype". It then maps the HTTP status: 200 returns the raw body; 5555 yields "newTokenTimeout"
 * with the server's new token; 5554 yields "newTokenNull"; other codes and I/O failures yield
 * "error". The client's connection manager is shut down in finally, so connections are never
 * reused across calls.
 */
package net.tallatia.newutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.gartelor.energytechnician.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils_2 {

	/**
	 * Log tag, also used by ReqUtils.
	 */
	public String TAG = "syc";
	public final int MAX_TOTAL_CONNECTIONS = 800;
	public final int MAX_ROUTE_CONNECTIONS = 400;
	public final int CONNECT_TIMEOUT = 3000;
	public final int READ_TIMEOUT = 10000;
	/**
	 * Non-standard HTTP status codes that this client reads as token signals rather than errors.
	 */
	public final int TOKEN_TIMEOUT = 5555;
	public final int TOKEN_NULL = 5554;
	
	// 0:维修工 1：用户端
	private String appType;
	
	public HttpUtils_2(String apptype){
		appType = apptype;
	}
	
	/**
	 * 封装post参数
	 * 
	 * @param paraMap
	 */
	public String getResponse(Context context, String url, Map<String, String> paraMap) {

		String jsonString = null;

		HttpClient httpClient = getHttpClient();

		HttpPost httpFormPost = new HttpPost(url);

		// 获取系统缓存
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An unsaved token is still sent, as an empty "token" parameter.
		String token_ticket = defaultSharedPreferences.getString("token_ticket", "");
		// 设置post参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		try {
			NameValuePair nameValuePair;
			
			if (paraMap != null) {
				// Parameters follow the map's iteration order; null values are passed through as
				// they are.
				for (Iterator<String> iterator = paraMap.keySet().iterator(); iterator.hasNext();) {
					String element = iterator.next();
					nameValuePair = new BasicNameValuePair(element, paraMap.get(element));
					parameters.add(nameValuePair);
				}
			}
			// 添加token_ticket
			nameValuePair = new BasicNameValuePair("token", token_ticket);
			parameters.add(nameValuePair);
			
			// 添加type
			nameValuePair = new BasicNameValuePair("apptype", appType);
			parameters.add(nameValuePair);
	
			
			httpFormPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
			
		    httpFormPost.addHeader("Authorization", "Bearer ");
			HttpResponse response = httpClient.execute(httpFormPost);
			if (String.valueOf(response.getStatusLine().getStatusCode()) == null) {
				jsonString = null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The body is returned unchanged; callers expect a JSON object.
				jsonString = EntityUtils.toString(response.getEntity());
			} else if (response.getStatusLine().getStatusCode() == TOKEN_TIMEOUT) {

				String sResponse = EntityUtils.toString(response.getEntity());
				// A blank body on 5555 becomes an "error" with the network-timeout text.
				if (StringUtils.isBlank(sResponse)) {
					Gson gson = new Gson();
					Map<String, String> m = new HashMap<String, String>();
					m.put("type", "error");
					m.put("content", EnergyBarApplication.getInstance().getString(R.string.network_time_out) + "，网络不正常");
					jsonString = gson.toJson(m);
				} else {
					Gson gsonparser = new GsonBuilder().create();
					// The body must be a JSON object; other JSON throws a Gson runtime exception,
					// which neither catch below handles.
					Map<String, Object> tmap = gsonparser.fromJson(sResponse,
							new TypeToken<Map<String, Object>>() {
							}.getType());
					if (tmap == null) {
						Gson gson = new Gson();
						Map<String, String> m = new HashMap<String, String>();
						m.put("type", "error");
						m.put("content", EnergyBarApplication.getInstance().getString(R.string.network_time_out));
						jsonString = gson.toJson(m);
					} else {
						// A missing token leaves newToken as "", which doTokenTimeOut treats as
						// blank. For example, the body {"token":"abc"} gives
						// {"type":"newTokenTimeout",...,"newToken":"abc"}.
						String sToken = "";
						if(tmap.get("token")!=null){
							sToken = tmap.get("token").toString();
						}
						
						
							
							Gson gson = new Gson();
							Map<String, String> m = new HashMap<String, String>();
							m.put("type", "newTokenTimeout");
							m.put("content", (EnergyBarApplication.getInstance().getString(R.string.network_time_out) + "，token异常"));
							m.put("newToken", sToken);
							jsonString = gson.toJson(m);
					
					}
				}
			} else if (response.getStatusLine().getStatusCode() == TOKEN_NULL) {

				Gson gson = new Gson();
				Map<String, String> m = new HashMap<String, String>();
				m.put("type", "newTokenNull");
				m.put("content", (EnergyBarApplication.getInstance().getString(R.string.network_time_out) + "，token为空"));
				jsonString = gson.toJson(m);

			} else {

				Gson gson = new Gson();
				Map<String, String> m = new HashMap<String, String>();
				m.put("type", "error");
				// The content is the bare status, e.g. 404 gives {"type":"error","content":"404"},
				// which ReqUtils.judgeService recognises as a numeric code.
				m.put("content", String.valueOf(response.getStatusLine().getStatusCode()));
				jsonString = gson.toJson(m);

			}

		} catch (ClientProtocolException e) {
			Gson gson = new Gson();
			Map<String, String> m = new HashMap<String, String>();
			m.put("type", "error");
			m.put("content", e.getMessage());
			jsonString = gson.toJson(m);
		} catch (IOException e) {

			Gson gson = new Gson();
			Map<String, String> m = new HashMap<String, String>();
			m.put("type", "error");
			m.put("content", EnergyBarApplication.getInstance().getString(R.string.network_time_out) + "，异常");
			jsonString = gson.toJson(m);
		} finally {
			// Closes the pool that getHttpClient built for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return jsonString;
	}

	/**
	 * Builds new params, a new scheme registry and a new thread-safe pool on every call. Waiting
	 * for a pooled connection times out after 1000 ms. Redirects are off, so a 302 reaches
	 * getResponse's last branch as content "302".
	 */
	private synchronized HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		// 设置从ConnectionManager 管理的连接池中取出连接的超时时间
		ConnManagerParams.setTimeout(httpParams, 1000);
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		// 请求超时
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
		// 设置每个hostconfiguration的最大链接数
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS));
		// 设置链接池大小
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);
		// 设置是否启用HttpClient 协议的100 状态码来判断服务器是否准备好接收客户端请求实体。
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		// 禁用陈旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// 指定http协议的版本
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// 设置编码
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// 禁止自动重定向
		HttpClientParams.setRedirecting(httpParams, false);

		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		// 设置httpclient发送http请求时所带的User-Agent消息头
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		// 设置Socket参数
		// 禁用Nagle算法
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		// 设置Socket缓冲区大小
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Only http on port 80 and https on port 443 are registered, so URLs with other schemes
		// can't be routed.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(manager, httpParams);
	}

}
