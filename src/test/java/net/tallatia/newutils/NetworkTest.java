/*
 * Runs a JDK HttpServer on a loopback port that answers each request with the next queued answer
 * (a status and a body) and records each request body as a form string. Background jobs report to
 * a Handler on the main looper, which awaitMessage pumps while it polls. Each test queues its
 * answers before starting a call, because a request with nothing queued makes remove() throw on
 * the server thread.
 */
package net.tallatia.newutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.gartelor.energytechnician.R;
import net.gartelor.energytechnician.X5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ReqUtils, HttpUtils_2 and ImageUtils against a backend on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private final EnergyBarApplication app = (EnergyBarApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final Queue<Object[]> answers = new ConcurrentLinkedQueue<>(); // status, body, read on the server's thread
	/**
	 * Request bodies in arrival order; they are added on the server's thread, hence the
	 * synchronized list.
	 */
	private final List<String> forms = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private String url;
	/**
	 * The last message the handler saw, set on the main looper thread and reset by hand between
	 * two calls.
	 */
	private Message received;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// remove() throws NoSuchElementException when no answer is queued, which breaks that
			// exchange.
			Object[] answer = answers.remove();
			byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// Length -1 tells HttpServer that no body follows, which an empty answer needs; any
			// other length is sent as a fixed length.
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The trailing '/' keeps every request under the root context created above.
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void answer(int status, String body) {
		answers.add(new Object[] { status, body });
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the looper recycles the original after handleMessage
			// returns.
			received = Message.obtain(msg);
		}
	};

	/** Waits for the message that a background job sends to the handler. */
	private Message awaitMessage() throws InterruptedException {
		// Polls for up to about 10 seconds (500 × 20 ms), idling the main looper each round so
		// posted messages are handled, and returns null if none came.
		for (int i = 0; i < 500 && received == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return received;
	}

	private Map<String, Object> response(Map<String, String> form) {
		// Parses getResponse's result as JSON so the tests can read its fields.
		return CommonUtils.gsonToMap(ReqUtils.getInstance().getResponse(app, url, form));
	}

	@Test
	public void doNetworkHandsOnSuccess() throws Exception {
		answer(200, "{\"type\":\"success\",\"data\":\"ok\"}");
		// On type success, doNetwork reports what 1 with the raw body as obj.
		ReqUtils.getInstance().doNetwork(Robolectric.setupActivity(X5.class), url, null, handler);
		Message msg = awaitMessage();
		assertEquals(1, msg.what);
		assertEquals("{\"type\":\"success\",\"data\":\"ok\"}", msg.obj);
	}

	@Test
	public void doNetworkHandsOnErrorContent() throws Exception {
		answer(200, "{\"type\":\"error\",\"content\":\"密码错误\"}");
		ReqUtils.getInstance().doNetwork(Robolectric.setupActivity(X5.class), url, null, handler);
		Message msg = awaitMessage();
		// On type error it reports what -1 with the content field as obj.
		assertEquals(-1, msg.what);
		assertEquals("密码错误", msg.obj);
	}

	@Test
	public void tokenTimeoutRetriesWithNewToken() throws Exception {
		prefs.edit().putString("token_ticket", "old").commit();
		// A TOKEN_TIMEOUT status with a new token makes ReqUtils save the token and send the
		// request again; forms.get(1) is that second request.
		answer(ReqUtils.getInstance().TOKEN_TIMEOUT, "{\"token\":\"new\"}");
		answer(200, "{\"message\":{\"type\":\"success\"}}");
		ReqUtils.getInstance().doNetwork(Robolectric.setupActivity(X5.class), url, null, handler);
		assertEquals(1, awaitMessage().what);
		assertEquals("token=new&apptype=user", forms.get(1));
		assertEquals("new", prefs.getString("token_ticket", null));
	}

	@Test
	public void tokenNullLogsOut() throws Exception {
		prefs.edit().putString("token_ticket", "t").putString("memberId", "7").putString("mobile", "138").commit();
		// A TOKEN_NULL status clears the saved login keys, finishes the activity that was passed
		// in, and reports R.string.login_other with what -1.
		answer(ReqUtils.getInstance().TOKEN_NULL, "");
		X5 x5 = Robolectric.setupActivity(X5.class);
		ReqUtils.getInstance().doNetwork(x5, url, null, handler);
		Message msg = awaitMessage();
		assertEquals(-1, msg.what);
		assertEquals(app.getString(R.string.login_other), msg.obj);
		assertFalse(prefs.contains("token_ticket") || prefs.contains("memberId") || prefs.contains("mobile"));
		assertTrue(x5.isFinishing());
	}

	@Test
	public void getResponsePostsFormWithTokenAndAppType() {
		prefs.edit().putString("token_ticket", "t1").commit();
		answer(200, "{}");
		response(Collections.singletonMap("name", "张三"));
		// Fields are URL-encoded as UTF-8, so 张三 becomes %E5%BC%A0%E4%B8%89, and then the saved
		// token and apptype=user are appended.
		assertEquals("name=%E5%BC%A0%E4%B8%89&token=t1&apptype=user", forms.get(0));
	}

	@Test
	public void getResponseMapsFailures() {
		String timeOut = app.getString(R.string.network_time_out);
		// getResponse returns failures as JSON and does not throw: TOKEN_TIMEOUT gives the
		// time-out text plus '，网络不正常', another status gives type error with the status as content,
		// and an unreachable server gives the time-out text plus '，异常'.
		answer(ReqUtils.getInstance().TOKEN_TIMEOUT, "");
		assertEquals(timeOut + "，网络不正常", response(null).get("content"));
		answer(500, "boom");
		Map<String, Object> m = response(null);
		assertEquals("error", m.get("type"));
		assertEquals("500", m.get("content"));
		// With the server stopped, the next connection is refused.
		server.stop(0);
		assertEquals(timeOut + "，异常", response(null).get("content"));
	}

	@Test
	public void downloadImageSavesFileOrReportsFailure() throws Exception {
		answer(200, "jpeg bytes");
		File dir = new File(app.getCacheDir(), "download_syc");
		ImageUtils.getInsence().downloadImage(app, handler, "test.jpg", dir.getPath(), url + "test.jpg");
		assertEquals(1, awaitMessage().what);
		assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(dir, "test.jpg").toPath()), StandardCharsets.UTF_8));
		// Clears the first result so awaitMessage waits for the second download's result.
		received = null;
		server.stop(0);
		ImageUtils.getInsence().downloadImage(app, handler, "other.jpg", dir.getPath(), url + "other.jpg");
		assertEquals(-1, awaitMessage().what);
		// openStream fails before FileOutputStream is opened, because resources open in order, so
		// no file is created.
		assertFalse(new File(dir, "other.jpg").exists());
	}
}
