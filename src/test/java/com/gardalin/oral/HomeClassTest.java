/*
 * Tests drive the home screen, the class list, the schedule and the group chat through their
 * views, click handlers and key events, then assert on texts, drawables, visibilities, started
 * intents, toasts, the shared state() and the records kept by server. The helpers build a home
 * screen and wait for its status refresh, dispatch touches, advance the paused main looper, and
 * read a drawable's source resource id or a bitmap's pixel. Each test logs a user in, or sets a
 * logged-out id, before it builds any screen. home() keeps the newest controller in lastHome so
 * that a later step can destroy that screen.
 */
package com.gardalin.oral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.*;
import android.widget.*;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gardalin.oral.activity.*;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home screen (menu, badges, interview date, avatar, back), classes, the schedule and its chat. */
public class HomeClassTest extends AppTestBase {

	/**
	 * Static, so it outlives a single test. It holds only the newest home() screen, which the chat
	 * test destroys so that the screen stops listening.
	 */
	private static ActivityController<MainActivity> lastHome;

	/** Opens the home screen and waits for its status refresh. */
	private static MainActivity home() {
		// Clearing the value first makes the wait below pass only after this new screen's refresh
		// writes it. A value left by an earlier screen would otherwise end the wait at once.
		state().setLeave("");
		MainActivity m = (lastHome = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitUntil(() -> !state().getLeave().isEmpty());
		return m;
	}

	/**
	 * Takes either a View, such as a list row, or an Activity, because the two share findViewById
	 * but no common type. Any other object fails the cast.
	 */
	private static View find(Object v, int id) {
		return v instanceof View ? ((View) v).findViewById(id) : ((Activity) v).findViewById(id);
	}

	private static String text(Object v, int id) {
		return ((TextView) find(v, id)).getText().toString();
	}

	private static int res(Object v, int id) {
		// Compares by the resource id the shadow records for the drawable, so assertions can name
		// R.drawable constants instead of comparing images.
		return shadowOf(((ImageView) find(v, id)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x) {
		// The event uses downTime 0, a fixed y of 300 and no meta state. After an ACTION_UP it
		// runs 500 ms of looper time so the drawer's settle animation ends before its translation
		// is read.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0));
		idle(action == MotionEvent.ACTION_UP ? 500 : 0);
	}

	private static void idle(long ms) {
		// Runs the main-looper tasks that come due within ms; idle(0) runs only the tasks already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String toast() {
		// Flushes posted work first, so a toast shown from a handler is counted. The result is the
		// latest toast overall, which may come from an earlier step.
		idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void noNetwork() {
		// A null active network makes connectivity checks see no network for the rest of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static int shownGreen(MainActivity m, Bitmap stillShown) {
		// Reads the green channel of the centre pixel. It returns -1 while stillShown is still the
		// displayed bitmap, so a wait skips the image shown before an upload, and null accepts any
		// bitmap.
		Bitmap b = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.iv_bottom)).getDrawable()).getBitmap();
		return b == stillShown ? -1 : Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}

	private static ListView list(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		// Waits for an attached adapter that holds exactly count rows, so callers can click a row
		// that has loaded.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	private static Intent forResult(Activity a) {
		// Takes the next intent started for a result and consumes it, so each call returns the
		// following request.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static void pickAndCrop(MainActivity m, Bitmap cropped) {
		m.findViewById(R.id.iv_bottom).performClick();
		// From the avatar's dialog, choose the gallery, answer the pick with a content uri, and
		// expect a crop request on that same uri. The crop is then answered with the bitmap in the
		// "data" extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.gardalin_upphoto_pic).performClick();
		Intent pick = forResult(m);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = forResult(m);
		// A single string checks both the pick action and the uri handed on to the crop.
		assertEquals(Intent.ACTION_PICK + " " + photo, pick.getAction() + " " + crop.getData());
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static void chat(String id, String group) {
		// Delivers a group-chat message with the given id and group to the chat manager. The idle
		// lets listeners run the work they post.
		EMChatManager.getInstance().receiveMessage(RuntimeEnvironment.getApplication(),
				new EMMessage(id, EMMessage.ChatType.GroupChat, "u9", group));
		idle(0);
	}

	@Test
	public void homeShowsNameAvatarMenuDrawerBadgesBannerAndButtons() {
		loginSeededUser();
		// These two flags are what the class and test buttons show as badges further down.
		state().setClassUp(true);
		state().setTestup(true);
		MainActivity m = home();
		assertEquals("张明", text(m, R.id.gardalin_main_usename));
		waitUntil(() -> shownGreen(m, null) == 0x90); // the seeded face.png (#4a90d9) the status call names
		ListView lv = (ListView) m.findViewById(R.id.lv);
		// The first three drawer entries open these screens in this order; next() checks each
		// started intent.
		Class<?>[] entries = { LeftcompletedActivity.class, LeftTodayActivity.class, LeftSettingActivity.class };
		for (int i = 0; i < 3; i++) {
			lv.performItemClick(lv.getChildAt(i), i, i);
			next(m, entries[i]);
		}
		ViewGroup dl = (ViewGroup) m.findViewById(R.id.dl);
		// The drawer's menu pane, child 0, starts hidden, and clicking iv_icon shows it once the
		// 500 ms animation has run.
		assertEquals(View.INVISIBLE, dl.getChildAt(0).getVisibility());
		m.findViewById(R.id.iv_icon).performClick();
		idle(500);
		assertEquals(View.VISIBLE, dl.getChildAt(0).getVisibility());
		touch(dl, MotionEvent.ACTION_DOWN, 250); // a tap on the main screen closes it, a drag opens it
		touch(dl, MotionEvent.ACTION_UP, 250);
		// After the tap, the content pane, child 1, is back at translation 0, meaning the drawer
		// is closed.
		assertEquals(0f, dl.getChildAt(1).getTranslationX(), 0f);
		// A drag starts at x 5 and moves through 100 to 300. On release, the content pane stays
		// shifted by more than 100.
		for (int x : new int[] { 5, 100, 300 }) {
			touch(dl, x == 5 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
		}
		touch(dl, MotionEvent.ACTION_UP, 300);
		assertTrue(dl.getChildAt(1).getTranslationX() > 100);

		assertEquals(R.drawable.ic_gonggaonew, res(m, R.id.iv_icon1)); // 3 unread notices
		assertEquals(R.drawable.ic_wodebanj_tz, res(m, R.id.gardalin_main_class));
		assertEquals(R.drawable.ic_wodepingce_tz, res(m, R.id.gardalin_main_test));
		assertEquals(View.VISIBLE, find(m, R.id.gardalin_main_renwu).getVisibility()); // 2 undone tasks
		find(m, R.id.gardalin_main_close).performClick();
		assertEquals(View.GONE, find(m, R.id.gardalin_main_renwu).getVisibility());
		// A second home screen on the same day keeps the dismissed task banner closed.
		assertEquals(View.GONE, find(home(), R.id.gardalin_main_renwu).getVisibility()); // once a day
		// Moving the stored banner time two days back makes the banner show again on the next
		// screen.
		state().setMissontaltime(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		MainActivity m2 = home();
		assertEquals(View.VISIBLE, find(m2, R.id.gardalin_main_renwu).getVisibility());
		// Tapping the banner text opens today's tasks and hides the banner.
		find(m2, R.id.gardalin_main_tv).performClick();
		next(m2, LeftTodayActivity.class);
		assertEquals(View.GONE, find(m2, R.id.gardalin_main_renwu).getVisibility());

		find(m, R.id.iv_icon1).performClick();
		next(m, MyInfoActivity.class);
		// Opening the notices swaps the unread badge icon for the plain one.
		assertEquals(R.drawable.ic_gonggaon, res(m, R.id.iv_icon1));
		m.GotoCla(null);
		next(m, NormalScheduleActivity.class);
		m.GotoTest(null);
		// Opening the test passes CanRec=true and clears the testup flag that drove the badge.
		assertTrue(next(m, TestActivity.class).getBooleanExtra("CanRec", false));
		assertFalse(state().isTestup());
	}

	@Test
	public void loggedOutUserIsAskedToLogInAndNoNetworkIsSaid() {
		state().setId("null"); // as StartActivity leaves a logged-out user
		ClassWebActivity c = Robolectric.buildActivity(ClassWebActivity.class).setup().get();
		// Logged out, tapping a class row sends the user to the login screen.
		list(c, R.id.class_web_listview, 2).performItemClick(null, 0, 0);
		next(c, LoginActivity.class);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.lv);
		// The first two menu entries only toast while logged out, and no screen starts.
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(lv.getChildAt(i), i, i);
			assertEquals("尚未登录，请点击头像进行登录", toast());
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		m.GoDate(null);
		assertEquals("您还未登录", toast());
		find(m, R.id.iv_bottom).performClick();
		assertEquals("请先登录", toast());
		next(m, LoginActivity.class);
		find(m, R.id.iv_icon1).performClick();
		next(m, LoginActivity.class);
		// With no network, the class button toasts and starts nothing, even for a logged-out user.
		noNetwork();
		m.GotoCla(null);
		assertEquals("请检查网络！", toast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void interviewDateIsSentAndDaysLeftShown() {
		loginSeededUser();
		MainActivity m = home();
		// Before any date is set, the two labels show the prompt to pick one.
		assertEquals("设置面试时间 请点这里", text(m, R.id.gardalin_main_tvtixing) + " " + text(m, R.id.main_tv_lastday));
		m.GoDate(null);
		LocalDate d = LocalDate.now().plusDays(10);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.new_act_date_picker))
				.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
		// The label changes only after the server's reply, so the test waits for it. A date 10
		// days ahead reads as "10天".
		waitUntil(() -> "10天".equals(text(m, R.id.main_tv_lastday)));
		assertEquals("距离面试还有", text(m, R.id.gardalin_main_tvtixing));
		// The server keeps the chosen day in ISO form, yyyy-MM-dd.
		assertEquals(d.toString(), server.user(1).date);
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShown() {
		loginSeededUser();
		MainActivity m = home();
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// A solid colour whose green channel is 200, so the image read back can be told apart from
		// the seeded avatar (green 0x90).
		cropped.eraseColor(Color.rgb(40, 200, 60));
		pickAndCrop(m, cropped);
		waitUntil(() -> "头像上传成功".equals(toast()));
		// Allows the green channel to move by less than 8 between the uploaded bitmap and the one
		// read back.
		waitUntil(() -> Math.abs(shownGreen(m, cropped) - 200) < 8); // the uploaded picture, read back
		// The stored avatar path ends with the name the server assigned.
		assertTrue(state().getAvatar().endsWith(server.user(1).avatar));
	}

	@Test
	public void failedUploadIsSaidAndCameraNeedsACard() {
		loginSeededUser();
		MainActivity m = home();
		server.user(1).token = "expired"; // the upload is refused
		pickAndCrop(m, Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
		waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		// A refused upload leaves the server's avatar as the seeded face.png.
		assertEquals("face.png", server.user(1).avatar);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Cleared so that forResult returns the camera request and not an earlier pick.
		shadowOf(m).clearNextStartedActivities();
		find(m, R.id.iv_bottom).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gardalin_upphoto_take).performClick();
		shadowOf(m).receiveResult(forResult(m), Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", toast());
		// Without storage, the camera result is dropped and no crop request follows.
		assertNull(shadowOf(m).getNextStartedActivityForResult()); // no crop
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
		loginSeededUser();
		MainActivity m = home();
		m.GotoTest(null);
		TestActivity t = Robolectric.buildActivity(TestActivity.class, next(m, TestActivity.class)).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only toasts.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		// A real sleep of 2.1 s puts the next press past the two-second window, so that press
		// counts as a first press again.
		Thread.sleep(2100);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A second press within the window finishes home and also the TestActivity opened from it.
		assertTrue(m.isFinishing() && t.isFinishing());
	}

	@Test
	public void newLearnerJoinsAClassThenTheClassButtonOpensTheSchedule() {
		login("13800000003", "333333");
		// User 3 has no class; the test waits until the login has saved its state.
		waitUntil(() -> state().isSavestate());
		MainActivity m = home();
		m.GotoCla(null);
		ClassWebActivity c = Robolectric.buildActivity(ClassWebActivity.class, next(m, ClassWebActivity.class)).setup().get();
		ListView lv = list(c, R.id.class_web_listview, 2);
		// The list consumes other keys without closing.
		c.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(c.isFinishing()); // only back closes the list
		// Built from the adapter, so the row exists even when it is not laid out.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("面试冲刺二班", text(row, R.id.class_item_name));
		lv.performItemClick(row, 1, 1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定选择面试冲刺二班班级?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> c.isFinishing());
		assertEquals("加入班级成功", toast());
		// The latest dialog is now the progress dialog shown while joining, and it has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		next(c, MainActivity.class);
		assertEquals(2, server.user(3).clsid);
		// A fresh home screen learns the new class, so the class button opens the schedule and not
		// the list.
		MainActivity again = home();
		again.GotoCla(null);
		next(again, NormalScheduleActivity.class);

		ClassWebActivity c2 = Robolectric.buildActivity(ClassWebActivity.class).setup().get();
		list(c2, R.id.class_web_listview, 2).performItemClick(row, 0, 0);
		// The network goes down after the list has loaded, so only the join request meets it.
		noNetwork(); // joining without a network
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("请检查网络！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scheduleShowsLessonsProgressBadgeAndOpensGroupChat() {
		loginSeededUser();
		home();
		NormalScheduleActivity n = Robolectric.buildActivity(NormalScheduleActivity.class).setup().get();
		assertEquals("面试精品一班 直播课QQ群号   20150001",
				text(n, R.id.gardalin_normalshe_classtv) + " " + text(n, R.id.gardalin_normalshe_yytv));
		ListView lv = list(n, R.id.gardalin_sch_lvtinor, 6);
		// The percentage is past lessons over all lessons: 3 of 6 gives 50%.
		assertEquals("50%", text(n, R.id.gardalin_sch_textnor)); // 3 of 6 lessons are past
		// Rows 0, 3 and 4 fall 14 days back, today and 4 days ahead. Past and future rows are
		// grey, today is red, and each row has its own done, current or pending icon.
		int[] days = { -14, 0, 4 }, rows = { 0, 3, 4 }, colors = { 0xffa3a3a3, 0xffed5c58, 0xffa3a3a3 };
		int[] icons = { R.drawable.ic_yiwancheng, R.drawable.ic_danqian, R.drawable.ic_time_weiwan };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(rows[i], null, lv);
			// substring(5) drops "yyyy-" from the ISO date, so the label is MM-dd.
			assertEquals(LocalDate.now().plusDays(days[i]).toString().substring(5), text(row, R.id.gardalin_list_tvdate));
			assertEquals(colors[i], ((TextView) find(row, R.id.gardalin_list_tvmianfei)).getCurrentTextColor());
			assertEquals(icons[i], res(row, R.id.gardalin_timelist_which));
		}
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("19:30-21:00 李老师 结构化面试概述", text(first, R.id.gardalin_list_tvdate2) + " "
				+ text(first, R.id.item_teacher) + " " + text(first, R.id.gardalin_list_tvmianfei));
		assertEquals(View.VISIBLE, find(n, R.id.frameLayout_nor).getVisibility());
		// The task badge shows the 2 undone tasks; tapping it opens today's tasks and hides it.
		assertEquals("2", text(n, R.id.circleTextviewnor1));
		find(n, R.id.circleTextviewnor).performClick();
		next(n, LeftTodayActivity.class);
		assertEquals(View.INVISIBLE, find(n, R.id.frameLayout_nor).getVisibility());

		state().setEmpwd(""); // no chat account, then the stored one
		n.Gotochat(null);
		assertEquals("所需要的用户名和密码不存在", toast());
		assertNull(shadowOf(n).getNextStartedActivity());
		state().setEmpwd("cls1pwd");
		n.Gotochat(null);
		Intent chat = next(n, ChatActivity.class);
		// chatType 2 opens the chat as a group chat.
		assertEquals("1430000000001 2", chat.getStringExtra("groupId") + " " + chat.getIntExtra("chatType", 0));
		// The schedule closes itself once the chat starts.
		assertTrue(n.isFinishing());

		server.user(1).clsid = 0; // the next visit still shows the kept lessons when none come
		NormalScheduleActivity n2 = Robolectric.buildActivity(NormalScheduleActivity.class).setup().get();
		assertEquals(6, ((ListView) n2.findViewById(R.id.gardalin_sch_lvtinor)).getAdapter().getCount());
	}

	@Test
	public void chatMessageMarksTheIconAndPostsTheNotification() {
		loginSeededUser();
		home();
		home(); // now in class 1, home listens for chat messages
		chat("m1", "1430000000001");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent opens the chat on the group the message came to.
		Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1430000000001", open.getStringExtra("groupId"));
		// The message also sets the shared unread flag.
		assertTrue(state().isReadinfo());

		nm.cancelAll(); // a message of the open chat posts nothing, one of another chat does
		ActivityController<ChatActivity> openChat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", "1430000000002")).setup();
		try {
			chat("m2", "1430000000002");
			assertEquals(0, shadowOf(nm).size());
			chat("m3", "1430000000001");
			assertEquals(1, shadowOf(nm).size());
		} finally {
			// Destroyed in finally so that the open chat stops filtering messages in later steps,
			// even if an assertion fails.
			openChat.destroy();
		}

		state().setReadinfo(false);
		ActivityController<NormalScheduleActivity> nc = Robolectric.buildActivity(NormalScheduleActivity.class).setup();
		NormalScheduleActivity n = nc.get();
		// With the flag cleared, the schedule starts on the plain chat icon and swaps to the
		// marked one when a message arrives.
		assertEquals(R.drawable.ic_liaotian, res(n, R.id.gardalin_schedulenor_infoimchage));
		chat("m4", "1430000000001");
		assertEquals(R.drawable.ic_liaotianxin, res(n, R.id.gardalin_schedulenor_infoimchage));
		assertTrue(state().isReadinfo());

		nc.destroy(); // closed screens no longer listen
		lastHome.destroy();
		nm.cancelAll();
		state().setReadinfo(false);
		chat("m5", "1430000000001");
		assertEquals(0, shadowOf(nm).size());
		assertFalse(state().isReadinfo());
	}
}
