package com.gardalin.oral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardalin.oral.activity.LoginActivity;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.util.HttpUtil;
import com.gardalin.oral.util.SaveState;
import com.gardalin.server.OralServer;
import com.gardalin.server.ServerState;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the replacement server once per JVM, puts its seed data back before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800000001", PASSWORD = "123456";
	protected ServerState server;

	@Before
	public void startServer() {
		OralServer.start();
		server = OralServer.reset();
		new File("/mnt/sdcard/gardalin").mkdirs();
	}

	/** Runs the main looper until the condition holds (replies are parsed on worker threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Next activity started by the given one, checked against the expected class. */
	protected static Intent next(Activity from, Class<?> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static SaveState state() {
		return new SaveState(RuntimeEnvironment.getApplication());
	}

	/** Logs in through the login screen, as a user would. */
	protected static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.gardalin_login_username)).setText(phone);
		((EditText) a.findViewById(R.id.gardalin_login_password)).setText(password);
		a.findViewById(R.id.gardalin_login_commit).performClick();
		return a;
	}

	protected static void loginSeededUser() {
		LoginActivity a = login(PHONE, PASSWORD);
		waitUntil(() -> state().isSavestate());
		next(a, MainActivity.class);
	}

	/** Runs the action with no network: the app's shared HTTP client reaches no host meanwhile. */
	protected static void offline(Runnable action) {
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
		HttpParams params = client.getHttpClient().getParams();
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("offline.invalid", 80));
		try {
			action.run();
		} finally {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
