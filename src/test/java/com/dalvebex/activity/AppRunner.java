/*
 * Base for the Robolectric screen tests: before each test it starts a TrafficServer on the stub
 * data file and points the app at it through the traffic.server system property, and after each
 * test it stops that server and any fixed-reply server. Subclasses start activities with start and
 * intent, enter text and click views, then run the paused main looper with idle, or poll with
 * waitUntil when replies arrive from worker threads. The server field and the system property are
 * the shared state. replyAlways moves the property to a one-reply server until useServer moves it
 * back, and restartServer replaces the server with one built on edited data. Further helpers read
 * and write prefs, stored cars and raw server calls, so tests can set up or check outside the
 * screens.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.stub.AlipayStandIn;
import com.dalvebex.entity.CarInfo;
import com.dalvebex.server.TrafficServer;
import com.dalvebex.sql.DBUtil_CarInfo;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.UtilTools;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against a fresh stub server for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

	/**
	 * The current stub server; restartServer replaces it, and stopServer stops whichever one is
	 * current at the end of the test.
	 */
	protected TrafficServer server;
	/**
	 * Null unless replyAlways ran during this test, which is why stopServer checks it before
	 * stopping it.
	 */
	private HttpServer fixed;

	@Before
	public void startServer() throws Exception {
		// Every test begins on the unedited stub data.
		serve("stubs/traffic-data.txt");
		AlipayStandIn.setPaid(false);
	}

	private void serve(String dataPath) throws Exception {
		// The address put into the property is read back from the started server by useServer, not
		// built from the port argument.
		server = TrafficServer.start(0, dataPath);
		useServer();
	}

	@After
	public void stopServer() {
		server.stop();
		if (fixed != null) {
			fixed.stop(0);
		}
	}

	/** Points the app at a server that gives every request this reply, until useServer. */
	protected void replyAlways(String reply) throws IOException {
		// Port 0 lets the JDK HttpServer bind any free port; the port actually bound is read back
		// through getAddress when the property is built.
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", exchange -> {
			// The reply is sent as GB2312 bytes, and the length header is the byte count, not the
			// string length: {"result":"102"} is 16 ASCII characters and so 16 bytes.
			byte[] body = reply.getBytes("GB2312");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fixed.start();
		// From here on the app's requests reach this server, not the stub server, until useServer
		// runs.
		System.setProperty("traffic.server", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
	}

	protected void useServer() {
		System.setProperty("traffic.server", server.address());
	}

	/** Restarts the server on a copy of its data file with one text replaced. */
	protected void restartServer(String text, String replacement) throws Exception {
		server.stop();
		File data = File.createTempFile("traffic", ".txt");
		// The edit is always applied to the original stub file, not to the data of the server
		// being replaced, so a second call starts from clean data again; replace changes every
		// occurrence of text.
		String lines = new String(Files.readAllBytes(new File("stubs/traffic-data.txt").toPath()), StandardCharsets.UTF_8);
		Files.write(data.toPath(), lines.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		// serve also points the property at the new server.
		serve(data.getPath());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// are ready when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent intent(Class<?> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// extras are key, value pairs: an Integer value is added as an int extra and any other
		// value is cast to String, so intent(X, "index", 1) gives an int extra index of 1.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return intent;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Posted work, such as toasts and dialogs shown through the looper, runs before the caller
		// checks results.
		idle();
	}

	/** Lays the list out tall enough to hold every row, then taps the row at position. */
	protected static void clickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// With no measure and layout the ListView has no child views and getChildAt returns null;
		// the child index equals the position only while the first row shown is row 0, so the list
		// is made 8000 pixels tall.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and the main looper run until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 400 times at 25 ms, about 10 seconds, idling the main looper each time so
		// results posted back from worker threads get delivered.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// The condition is checked once more, so one that became true on the last idle still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		// Only the most recent toast is compared; an earlier matching toast does not count.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected static Intent waitForNext(Activity a) throws InterruptedException {
		// peek leaves the intent in place; get then removes it, so the caller receives it once.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String pref(String key) {
		// Values go through the app's UtilTools with the name traffic; tests set flags such as
		// isUser, id and tel here before starting screens.
		return new UtilTools().getValue(RuntimeEnvironment.getApplication(), "traffic", key);
	}

	protected static void pref(String key, String value) {
		new UtilTools().setValue(RuntimeEnvironment.getApplication(), "traffic", key, value);
	}

	protected static void storeCar(String cph, String cjh, String fdj, String clx, String time) {
		CarInfo car = new CarInfo();
		car.setCarcph(cph);
		car.setCarcjh(cjh);
		car.setCarfdj(fdj);
		car.setCarclx(clx);
		car.setCartime(time);
		// Writes straight to the car table without any screen; the time string is what the
		// newest-first ordering in the tests depends on.
		new DBUtil_CarInfo(RuntimeEnvironment.getApplication()).addData(car);
	}

	/** Calls the server through the app's own HttpUtil; fields come as name, value pairs. */
	protected static String post(String method, String... fields) {
		Map<String, String> map = new HashMap<String, String>();
		// fields are name, value pairs, so an odd count fails on the missing last value.
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		// Returns the raw reply text, which tests search or parse themselves.
		return HttpUtil.HttpPost(HttpUtil.url, method, map);
	}
}
