/*
 * Drives the account screens through Robolectric as a user would: it types into fields, clicks
 * views and reads the next started intent, then checks both the stored SaveState and the test
 * server's records. Replies are handled off the main thread, so every check that depends on one
 * goes through waitUntil, which idles the main looper until the check holds. Toasts are read from
 * ShadowToast and dialogs from ShadowDialog. Each test starts from reset seed data, with PHONE and
 * PASSWORD as the seeded learner, and the SMS codes it types are read back from the server rather
 * than being known in advance.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardalin.oral.activity.LoginActivity;
import com.gardalin.oral.activity.LookChangePwdactivity;
import com.gardalin.oral.activity.LookforPwdactivity;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.activity.RegisterActivity;
import com.gardalin.oral.activity.RegisterCapActivity;
import com.gardalin.oral.activity.StartActivity;
import com.gardalin.oral.util.SaveState;
import com.gardalin.server.ServerState;
import com.talrorex.network.adapter.BaseAdapter;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, recover the password, status refresh, and the checks they make. */
public class AccountTest extends AppTestBase {
	/**
	 * The exact refusal text that loginFails waits for.
	 */
	private static final String WRONG = "用户名或密码错误";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** clicks the button showing this text (the layouts give some buttons no id) */
	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Searches the whole window by visible text; matches that are not clickable, such as
		// labels, are skipped, and the first clickable one is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** waits for the code reply: the button then counts down each second */
	private static void waitForCode(Button b) {
		waitUntil(() -> {
			// Each pass moves the looper clock on by one second so that delayed countdown posts
			// run, while waitUntil's sleeps give the worker thread time to deliver the reply.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return b.getText().toString().startsWith("已发送");
		});
	}

	/** presses OK on the success dialog and returns the login screen it opens */
	private static void confirmThenLogin(Activity a) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The OK button is looked up in the dialog itself because it is not part of the activity's
		// layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
		next(a, LoginActivity.class);
	}

	private String wrongCode(String phone) {
		// Picks whichever of the two fixed codes differs from the one the server issued, so the
		// typed code is wrong every time.
		return "0000".equals(server.captcha(phone)) ? "1111" : "0000";
	}

	private static void loginFails(String phone, String password) {
		LoginActivity a = login(phone, password);
		// After the refusal toast, nothing may be stored and no screen may be started.
		waitUntil(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(state().isSavestate());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logInStoresStateAndHomeShowsName() {
		LoginActivity a = login(PHONE, PASSWORD);
		waitUntil(() -> state().isSavestate());
		Intent home = next(a, MainActivity.class);
		SaveState s = state();
		assertEquals("1", s.getId());
		assertEquals(server.user(PHONE).token, s.getToken());
		assertEquals("张明", s.getName());
		assertTrue(s.getAvatar(), s.getAvatar().endsWith("/files/face.png"));
		MainActivity m = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals("张明", text(m, R.id.gardalin_main_usename));
		waitUntil(() -> state().getClsid() == 1); // the refresh was accepted with the stored token
	}

	@Test
	public void logInRefusesWrongPasswordAndEmptyFields() {
		loginFails(PHONE, "654321");
		assertEquals("", state().getId());
		// optTag is first set to -1 as a marker; if it is still -1 after both empty-field
		// attempts, neither attempt reached the request code.
		BaseAdapter.optTag = -1;
		login("", PASSWORD);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		login(PHONE, "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, BaseAdapter.optTag); // no request was started
	}

	@Test
	public void registerWithPhoneCodeThenLogIn() {
		String phone = "13900000009";
		RegisterCapActivity cap = Robolectric.buildActivity(RegisterCapActivity.class).setup().get();
		type(cap, R.id.confirm_shoujihao, phone);
		Button verify = (Button) cap.findViewById(R.id.activity_btn_verify);
		verify.performClick();
		waitForCode(verify);
		// The code comes from the server, since no real SMS arrives in the test.
		type(cap, R.id.gardalin_res_etcap, server.captcha(phone));
		click(cap, "下一步");
		// The registration screen is built from the intent that the code screen started, so the
		// extras it carries reach RegisterActivity.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(cap, RegisterActivity.class)).setup().get();
		type(reg, R.id.username, "赵磊");
		type(reg, R.id.password, "pw9999");
		type(reg, R.id.secpassword, "pw9999");
		click(reg, "注册");
		confirmThenLogin(reg);
		assertEquals("赵磊", server.user(phone).name);
		login(phone, "pw9999");
		waitUntil(() -> state().isSavestate());
		assertEquals("赵磊", state().getName());
		// The stored id must be the uid the server assigned at registration, as text.
		assertEquals(server.user(phone).uid + "", state().getId());
	}

	@Test
	public void registerRefusesEmptyPhoneWrongCodeAndMismatchedPasswords() {
		String phone = "13900000008";
		RegisterCapActivity cap = Robolectric.buildActivity(RegisterCapActivity.class).setup().get();
		Button verify = (Button) cap.findViewById(R.id.activity_btn_verify);
		verify.performClick();
		// An empty phone is refused on screen with a toast before any request is made.
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", verify.getText().toString()); // nothing sent

		type(cap, R.id.confirm_shoujihao, phone);
		verify.performClick();
		waitForCode(verify);
		type(cap, R.id.gardalin_res_etcap, wrongCode(phone));
		click(cap, "下一步"); // the server checks the code, not the screen
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(cap, RegisterActivity.class)).setup().get();
		type(reg, R.id.username, "赵磊");
		type(reg, R.id.password, "pw9999");
		type(reg, R.id.secpassword, "pw8888");
		click(reg, "注册");
		// The mismatch is caught on screen; the code error only appears once the passwords match
		// and the request is sent.
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.secpassword, "pw9999");
		click(reg, "注册");
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused registration leaves no user record for this phone.
		assertNull(server.user(phone));
	}

	@Test
	public void recoverPasswordFromLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.gardalin_login_lookforpwd).performClick();
		Intent i = next(login, LookforPwdactivity.class);
		// Password recovery is opened with superType "0", and the screen then shows the recovery
		// title.
		assertEquals("0", i.getStringExtra("superType"));
		ActivityController<LookforPwdactivity> lc = Robolectric.buildActivity(LookforPwdactivity.class, i).setup();
		LookforPwdactivity look = lc.get();
		assertEquals("找回密码", text(look, R.id.activity_nav_title));
		type(look, R.id.gardalin_look_shoujihao, PHONE);
		Button bt = (Button) look.findViewById(R.id.gardalin_look_btqueren);
		bt.performClick();
		waitForCode(bt);
		lc.pause().stop(); // off to read the SMS: the screen and its countdown stay
		assertFalse(look.isFinishing());
		lc.restart().resume();
		// The countdown text and the issued code are captured after coming back and before time
		// moves on.
		String sent = bt.getText().toString(), right = server.captcha(PHONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second must change the button text, which shows the countdown kept running
		// across the stop and restart.
		assertFalse(sent.equals(bt.getText().toString()));
		// Each attempt uses a fresh change-password screen: the wrong code first, which must leave
		// the stored password unchanged, then the right one.
		for (String code : new String[] {wrongCode(PHONE), right}) {
			type(look, R.id.gardalin_look_etcap, code);
			click(look, "下一步");
			LookChangePwdactivity change = Robolectric.buildActivity(LookChangePwdactivity.class,
					next(look, LookChangePwdactivity.class)).setup().get();
			type(change, R.id.gardalin_chan_password, "654321");
			type(change, R.id.gardalin_chan_secpassword, "654321");
			click(change, "确定");
			if (code.equals(right)) {
				confirmThenLogin(change);
			} else {
				waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(PASSWORD, server.user(PHONE).password);
			}
		}
		assertNull(server.captcha(PHONE)); // used once

		// The old password now fails and the new one logs in, so the change took effect on the
		// server.
		loginFails(PHONE, PASSWORD);
		login(PHONE, "654321");
		waitUntil(() -> state().isSavestate());
	}

	@Test
	public void startAndHomeRefreshStoreStatus() {
		loginSeededUser();
		// Only StartActivity is created here, so its status call is what has to bring the class id
		// to 1.
		Robolectric.buildActivity(StartActivity.class).setup();
		waitUntil(() -> state().getClsid() == 1);
		SaveState s = state();
		int checked = 0, unchecked = 0;
		float sum = 0;
		// Recomputes the expected figures from the server's answers: an answer with status 1
		// counts as checked and adds its item scores to the sum, and any other status counts as
		// unchecked.
		for (ServerState.Answer a : server.answers(1)) {
			if (a.status == 1) {
				checked++;
				for (ServerState.Item item : a.scitem) sum += item.sc;
			} else {
				unchecked++;
			}
		}
		// Items summing to 162 over two checked answers would give 81; the 0.051 tolerance allows
		// a difference of just over 0.05.
		assertEquals(sum / checked, s.getAvgscore(), 0.051);
		assertEquals(checked, s.getChecked());
		assertEquals(unchecked, s.getUnchecked());
		// The six stored class and account fields are joined with spaces, so one comparison checks
		// all of them.
		assertEquals("面试精品一班 oral_cls1 cls1pwd 1430000000001 20150001 3",
				String.join(" ", s.getClsname(), s.getEmuser(), s.getEmpwd(), s.getGroupid(), s.getYycode(), s.getLeave()));

		// no interview date yet: the home screen keeps its prompt
		server.user(PHONE).leave = "2";
		// The server record is changed before MainActivity is built, so the stored leave can only
		// follow through the home screen's own refresh.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> "2".equals(state().getLeave()));
		assertEquals("设置面试时间", text(home.get(), R.id.gardalin_main_tvtixing));

		// Sets the interview date five days ahead; a pause and resume makes the home screen fetch
		// again and store the day count.
		server.user(PHONE).date = LocalDate.now().plusDays(5).toString();
		home.pause().resume();
		waitUntil(() -> "5".equals(state().getMianshiTime()));
		// The stored count of 5 is shown with its day suffix.
		assertEquals("5天", text(home.get(), R.id.main_tv_lastday));
		assertTrue(state().getAboutUrl().endsWith("/pages/about"));
	}
}
