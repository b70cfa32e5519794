/*
 * Robolectric tests for the settings menu and its four screens, feedback, the captcha-based
 * password change, the about page, log out, the in-app web page, the expert-contact link, Tencent
 * push broadcasts and the WeChat share result. Most helpers follow a user's path: they tap a
 * control, take the intent the current screen started and build the next activity from it, so a
 * wrong target fails the test. Text lookups go through a window's decor view, so the same helper
 * reads activities and dialogs. push sends a tpush broadcast, drains the main looper so the
 * receiver runs, and returns whatever activity it started.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.activity.*;
import com.gardalin.oral.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, change password, about, log out, web pages, push and the WeChat share result. */
public class SettingsPushTest extends AppTestBase {
	/**
	 * ABOUT is the page first loaded, and LINK is the page reached by tapping a link in it.
	 */
	private static final String ABOUT = "http://app.example/pages/about", LINK = "http://app.example/pages/msg/1";

	private static LeftSettingActivity settingsFrom(MainActivity m) {
		ListView lv = (ListView) m.findViewById(R.id.lv);
		// The third entry of the home list, at position 2, opens settings.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		return Robolectric.buildActivity(LeftSettingActivity.class, next(m, LeftSettingActivity.class)).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view lets one helper serve activities and dialogs; trim drops
		// layout whitespace around labels.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString().trim();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static View dialog() {
		// The latest dialog's decor view, so its text and buttons can be found by id.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void homeMenuOpensSettingsWithItsFourEntries() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		LeftSettingActivity set = settingsFrom(m);
		// The four settings labels, in screen order.
		assertEquals("意见反馈 修改密码 关于我们 退出登录", text(set, R.id.gardalin_setting_feedback) + " "
				+ text(set, R.id.gardalin_setting_changepwd) + " " + text(set, R.id.gardalin_setting_about) + " "
				+ text(set, R.id.gardalin_setting_logout));
	}

	@Test
	public void feedbackSendsTextAndContactThenThanksAndCloses() {
		LeftSettingActivity set = Robolectric.buildActivity(LeftSettingActivity.class).setup().get();
		LeftSetFbCustomActivity fb = open(set, R.id.gardalin_setting_feedback, LeftSetFbCustomActivity.class);
		type(fb, R.id.activity_et_content, "题目太难了");
		type(fb, R.id.activity_et_contact, "10001");
		fb.findViewById(R.id.gardalin_um_commit).performClick();

		// A fresh FeedbackAgent reads the conversation the screen just stored.
		FeedbackAgent agent = new FeedbackAgent(fb);
		List<Reply> replies = agent.getDefaultConversation().getReplyList();
		// The sent reply is the text, then "\n\r联系方式：", then the contact.
		assertEquals("题目太难了\n\r联系方式：10001", replies.get(replies.size() - 1).content);
		// The contact is saved under the "qq" key of the user info.
		assertEquals("10001", agent.getUserInfo().getContact().get("qq"));
		assertEquals("", text(fb, R.id.activity_et_content));
		assertTrue(text(dialog(), R.id.dialog_tv_ok).startsWith("您的反馈已经提交"));
		// The screen stays open until the thank-you dialog is confirmed.
		assertFalse(fb.isFinishing());
		dialog().findViewById(R.id.dialog_bt_ok).performClick();
		assertTrue(fb.isFinishing());
	}

	@Test
	public void feedbackTextPast200CharactersIsCutAndBackArrowCloses() {
		LeftSetFbCustomActivity fb = Robolectric.buildActivity(LeftSetFbCustomActivity.class).setup().get();
		EditText content = (EditText) fb.findViewById(R.id.activity_et_content);
		content.setText(new String(new char[200]).replace('\0', '字'));
		// The cursor is placed at the end, so the insert below acts like typing a 201st character.
		content.setSelection(200);
		assertNull(ShadowToast.getLatestToast());
		content.getText().insert(content.getSelectionStart(), "多"); // the 201st character, typed
		// The text is cut back to 200 and the new character is removed, with a toast.
		assertEquals(200, content.getText().length());
		assertFalse(content.getText().toString().contains("多"));
		assertEquals("字数超过限制！", ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.activity_nav_left).performClick();
		assertTrue(fb.isFinishing());
	}

	@Test
	public void changePasswordFromSettingsThenNewPasswordLogsIn() {
		LeftSettingActivity set = Robolectric.buildActivity(LeftSettingActivity.class).setup().get();
		LookforPwdactivity look = open(set, R.id.gardalin_setting_changepwd, LookforPwdactivity.class);
		assertEquals("修改密码", text(look, R.id.activity_nav_title));
		type(look, R.id.gardalin_look_shoujihao, PHONE);
		TextView getCode = (TextView) look.findViewById(R.id.gardalin_look_btqueren);
		getCode.performClick();
		// Each poll advances virtual time by one second, so the countdown and the async response
		// both progress until the label starts with "已发送".
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return getCode.getText().toString().startsWith("已发送");
		});
		// The test server hands out the code it sent to this phone.
		type(look, R.id.gardalin_look_etcap, server.captcha(PHONE));
		look.gotonext(null); // the "下一步" button
		Intent change = next(look, LookChangePwdactivity.class);
		LookChangePwdactivity c = Robolectric.buildActivity(LookChangePwdactivity.class, change).setup().get();
		type(c, R.id.gardalin_chan_password, "654321");
		type(c, R.id.gardalin_chan_secpassword, "654321");
		c.change(null); // the "确定" button
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("恭喜您，密码修改成功，马上去登录", text(dialog(), R.id.dialog_tv_ok));
		dialog().findViewById(R.id.dialog_bt_ok).performClick();
		next(c, LoginActivity.class);
		// Logging in with the new password succeeds and reaches home.
		LoginActivity a = login(PHONE, "654321");
		waitUntil(() -> state().isSavestate());
		next(a, MainActivity.class);
	}

	@Test
	public void aboutOpensThePageTheStatusCallStored() {
		server.user(PHONE).date = "2030-01-01";
		loginSeededUser();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's status call stores the about URL, which the settings entry then opens.
		waitUntil(() -> !state().getAboutUrl().isEmpty());
		String about = state().getAboutUrl();
		ShowActivity show = open(settingsFrom(m), R.id.gardalin_setting_about, ShowActivity.class);
		assertEquals("关于我们", text(show, R.id.gardalin_title));
		assertEquals(about, shadowOf((WebView) show.findViewById(R.id.gardalin_show_pre)).getLastLoadedUrl());
		assertTrue(about.startsWith("http://") && about.endsWith("pages/about"));
	}

	@Test
	public void logoutClearsStateAndHomeAsksToLogInAgain() {
		loginSeededUser();
		MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The class id of 1 shows the logged-in state has loaded before log out.
		waitUntil(() -> state().getClsid() == 1);
		LeftSettingActivity set = settingsFrom(before);
		set.findViewById(R.id.gardalin_setting_logout).performClick();
		waitUntil(set::isFinishing);
		assertFalse(state().isSavestate());
		// After log out, the id reads null and the class id reads 0.
		assertEquals("null 0", state().getId() + " " + state().getClsid());

		MainActivity m = Robolectric.buildActivity(MainActivity.class, next(set, MainActivity.class)).setup().get();
		assertEquals("未登录", text(m, R.id.gardalin_main_usename));
		ListView lv = (ListView) m.findViewById(R.id.lv);
		// The first home entry needs a login. It only toasts and starts nothing.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("尚未登录，请点击头像进行登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		m.GotoMytext(null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(m, LoginActivity.class);
	}

	private static ShowActivity page(String title, String url) {
		// ShowActivity takes its title and URL from the intent extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class);
		return Robolectric.buildActivity(ShowActivity.class, i.putExtra("title", title).putExtra("url", url)).setup().get();
	}

	@Test
	public void webPageShowsTitleFollowsLinksAndBackGoesBackFirst() {
		ShowActivity show = page("学途欢迎您", ABOUT);
		assertEquals("学途欢迎您", text(show, R.id.gardalin_title));
		// The contact block is hidden for this title.
		assertEquals(View.GONE, show.findViewById(R.id.show_ll).getVisibility());
		WebView wb = (WebView) show.findViewById(R.id.gardalin_show_pre);
		assertEquals(ABOUT, shadowOf(wb).getLastLoadedUrl());
		// The shadow WebView records no history by itself, so each page shown is pushed by hand.
		shadowOf(wb).pushEntryToHistory(ABOUT); // what the engine records
		// The client takes over the link, returning true, and loads it in the same view.
		assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, LINK)); // a link is tapped
		assertEquals(LINK, shadowOf(wb).getLastLoadedUrl());
		shadowOf(wb).pushEntryToHistory(LINK);
		// Keys other than back leave the screen open.
		show.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(show.isFinishing());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back goes back in history to ABOUT. The second, with no history left, finishes
		// the screen.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(show.isFinishing());
		assertEquals(ABOUT, wb.getOriginalUrl());
		show.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(show.isFinishing());
	}

	@Test
	public void expertAdviceContactLogsInToChatOrAsksToLogIn() {
		ShowActivity out = page("更多专家建议", ABOUT);
		// The contact block shows for the "更多专家建议" title.
		View block = out.findViewById(R.id.show_ll);
		assertEquals(View.VISIBLE, block.getVisibility());
		out.showGotoShcedule(block);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		next(out, LoginActivity.class);

		loginSeededUser();
		Robolectric.buildActivity(MainActivity.class).setup();
		// A non-empty emuser shows home has loaded the logged-in user's data.
		waitUntil(() -> !state().getEmuser().isEmpty());
		ShowActivity in = page("更多专家建议", ABOUT);
		in.showGotoShcedule(in.findViewById(R.id.show_ll));
		// When logged in, the contact opens a view intent with the mqqwpa scheme.
		Intent qq = shadowOf(in).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " mqqwpa", qq.getAction() + " " + qq.getData().getScheme());
		// With activity checks on, an intent no installed app handles fails, and the screen toasts
		// instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ installed
		in.showGotoShcedule(in.findViewById(R.id.show_ll));
		assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
	}

	private static Intent push(String action, String customContent) {
		Application app = RuntimeEnvironment.getApplication();
		// The action is the tpush prefix plus the given name, and custom_content carries the JSON
		// under test.
		Intent i = new Intent("com.tencent.android.tpush.action." + action).putExtra("custom_content", customContent);
		// FEEDBACK broadcasts are shaped as notification clicks, with type clicked and action_type
		// 0. Other broadcasts carry a message content.
		app.sendBroadcast(action.equals("FEEDBACK") ? i.putExtra("type", XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED).putExtra("action_type", 0L)
				: i.putExtra("content", "明天交作业"));
		// Drains the looper so the receiver runs before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent click(String customContent) {
		return push("FEEDBACK", customContent);
	}

	private static String opened(String customContent) {
		return click(customContent).getComponent().getClassName();
	}

	@Test
	public void pushTextMessageShowsItsToasts() {
		push("PUSH_MESSAGE", "{\"key\":\"v1\"}");
		// One toast per custom key ("value:v1"), plus one announcing the task with its content.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("value:v1"));
		assertEquals("收到一个新任务，明天交作业", ShadowToast.getTextOfLatestToast());
		// With no custom content, only the task toast appears.
		push("PUSH_MESSAGE", null);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void notificationClickOpensTheScreenItsRetNames() {
		// ret 0 with qid and title opens the details screen and passes both on.
		Intent detail = click("{\"ret\":0,\"qid\":\"7\",\"title\":\"自我介绍\"}");
		assertEquals(LeftComDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7 自我介绍", detail.getStringExtra("qid") + " " + detail.getStringExtra("title"));
		// A string ret works like a number. Each ret also sets its own flag in state.
		assertEquals(MyInfoActivity.class.getName(), opened("{\"ret\":\"1\"}"));
		assertTrue(state().isXingeRead());
		assertEquals(LeftTodayActivity.class.getName(), opened("{\"ret\":2}"));
		assertTrue(state().isXingemisson());
		// ret 3 and 4 open nothing and only set their flags.
		assertNull(click("{\"ret\":3}"));
		assertTrue(state().isClassUp());
		assertNull(click("{\"ret\":4}"));
		assertTrue(state().isTestup());
		// A ret value outside 0 to 4 (here 9) opens the info screen.
		assertEquals(MyInfoActivity.class.getName(), opened("{\"ret\":9}"));
		// bad custom content opens nothing
		assertNull(click("not json"));
		assertNull(click("{\"qid\":\"7\"}"));
		// ret 0 without a title opens nothing.
		assertNull(click("{\"ret\":0,\"qid\":\"7\"}"));
	}


	@Test
	public void wechatShareResultToastByErrorCode() {
		// -1 is none of the three handled codes, so no toast is expected.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1 };
		String[] toasts = { "分享成功", "分享取消", "分享拒绝", null };
		for (int k = 0; k < 4; k++) {
			// Cleared every round, so the latest toast belongs to this code only.
			ShadowToast.reset();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", codes[k]);
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
			assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
			// The entry screen finishes for every code, whether or not it toasts.
			assertTrue(wx.isFinishing());
		}
	}
}
