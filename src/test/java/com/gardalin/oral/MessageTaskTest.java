/*
 * Tests cover the message list, its delete mode and empty view, the message and page detail
 * screens, the task list with its read marks, class checks and pull-to-reload, and the Dao calls
 * over the local database. The database outlives a test, so a @Before step empties both tables
 * before each one. Each call to messages() builds a new message screen, so calling it again checks
 * what a reload shows from the server and from storage. Rows are built through the adapter, not
 * read from laid-out children, so every position can be inspected.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.activity.LeftTodayActivity;
import com.gardalin.oral.activity.LefttodayPreActivity;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.activity.MyInfoActivity;
import com.gardalin.oral.activity.MyinfoDetailActivity;
import com.gardalin.oral.activity.MyinfoDetailsActivity;
import com.gardalin.oral.activity.ShowActivity;
import com.gardalin.oral.entity.List_MsgEntity;
import com.gardalin.oral.entity.List_workData;
import com.gardalin.oral.widget.CustomEmptyView;
import com.talrorex.DB.DBFactory;
import com.talrorex.DB.Dao;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages and tasks, kept in the local database (Dao over FinalDb). */
public class MessageTaskTest extends AppTestBase {
	/**
	 * Short name for the message entity class passed to the Dao calls.
	 */
	private static final Class<List_MsgEntity> MSG = List_MsgEntity.class;

	@Before
	public void clearLocalDb() { // the database outlives a test
		Dao.deleteAll(MSG);
		Dao.deleteAll(List_workData.class);
	}

	private static ListView messages() {
		// A new MyInfoActivity is built on each call, so repeated calls test reloading rather than
		// reuse.
		ListView lv = (ListView) Robolectric.buildActivity(MyInfoActivity.class).setup().get().findViewById(R.id.gardalin_info_lv);
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * A null convertView gives a fresh row each time, whatever the list has laid out.
	 */
	private static View row(ListView lv, int pos) { return lv.getAdapter().getView(pos, null, lv); }

	private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	private static int color(View v, int id) { return ((TextView) v.findViewById(id)).getCurrentTextColor(); }

	private static int icon(View v, int id) { return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId(); }

	private static void click(Activity a, String text) {
		ArrayList<View> out = new ArrayList<>();
		// Collects the views whose text contains the given text, ignoring case, and clicks the
		// first; finding none throws.
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
	}

	/**
	 * Starts the given activity with the intent and returns its decor view for lookups.
	 */
	private static View open(Intent i, Class<? extends Activity> c) { return Robolectric.buildActivity(c, i).setup().get().getWindow().getDecorView(); }

	@Test
	public void messagesAreFetchedStoredOnceAndListed() {
		loginSeededUser();
		ListView lv = messages();
		assertEquals(3, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("开班通知 欢迎加入面试精品一班 " + LocalDate.now().minusDays(5), text(r, R.id.gardalin_listinfo_tit) + " "
				+ text(r, R.id.gardalin_listinfo_con) + " " + text(r, R.id.gardalin_listinfo_date));
		assertEquals(R.drawable.ic_gonggao_11, icon(r, R.id.gardalin_info_ivhasread));
		// A second screen fetches again, yet the list and the table still hold three, so fetched
		// messages are stored once.
		assertEquals(3, messages().getAdapter().getCount());
		assertEquals(3, Dao.findAll(MSG).size());
	}

	@Test
	public void noMessagesShowsEmptyViewAndOfflineShowsStored() throws Exception {
		login("13800000003", "333333");
		waitUntil(() -> state().isSavestate());
		ListView lv = messages();
		// User 3 has no messages, so the empty view shows and its button opens a page.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
		lv.getEmptyView().findViewById(R.id.layout_btn).performClick();
		assertEquals("http://mobile.example/wap/", next((Activity) lv.getContext(), ShowActivity.class).getStringExtra("url"));
		CustomEmptyView ev = (CustomEmptyView) lv.getEmptyView(); // its setters find their views
		ev.setTitle("没有新消息");
		ev.setDes("稍后再来");
		ev.setThumbImageView(R.drawable.ic_gonggao_11);
		ev.setSwitchStatus(true);
		ev.setSanjiaoVi(View.GONE);
		ev.setmBottomView(View.GONE);
		assertEquals("没有新消息 稍后再来", text(ev, R.id.layout_title) + " " + ev.getDes());
		assertEquals(R.drawable.ic_gonggao_11, icon(ev, R.id.layout_thumb));
		assertFalse(ev.findViewById(R.id.layout_btn).isShown());

		// Stored before going offline, so the offline screen can list only what is kept locally.
		Dao.save(msg("9", "本地消息"));
		ListView[] offlineList = new ListView[1];
		offline(() -> offlineList[0] = messages());
		lv = offlineList[0];
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("本地消息", text(row(lv, 0), R.id.gardalin_listinfo_tit));
	}

	@Test
	public void openingMessageMarksItRead() {
		loginSeededUser();
		ListView lv = messages();
		shadowOf(lv).performItemClick(0);
		Intent i = next((Activity) lv.getContext(), MyinfoDetailActivity.class);
		assertEquals("1 wdxx", i.getStringExtra("id") + " " + i.getStringExtra("type"));
		// Opening the row stores isRead=1 for message 1.
		assertEquals(1, Dao.findById("1", MSG).getIsRead());
		lv = messages();
		// The new screen shows the read icon and grey title for row 0; row 1 stays unread.
		assertEquals(R.drawable.ic_gonggao_22, icon(row(lv, 0), R.id.gardalin_info_ivhasread));
		assertEquals(0xffaaaaaa, color(row(lv, 0), R.id.gardalin_listinfo_tit));
		assertEquals(R.drawable.ic_gonggao_11, icon(row(lv, 1), R.id.gardalin_info_ivhasread));
	}

	@Test
	public void deleteRemovesSelectedHereAndOnServerCancelClears() {
		loginSeededUser();
		ListView lv = messages();
		Activity a = (Activity) lv.getContext();
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.gardalin_info_lyout);
		click(a, "编辑");
		assertEquals(View.VISIBLE, bar.getVisibility());
		CheckBox cb = (CheckBox) row(lv, 2).findViewById(R.id.gardalin_listinfo_cb);
		assertEquals(View.VISIBLE, cb.getVisibility());
		cb.setChecked(true);
		// The bar's first child cancels, which hides the bar and the check boxes.
		bar.getChildAt(0).performClick(); // 取消
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.gardalin_listinfo_cb).getVisibility());

		click(a, "编辑");
		View r = row(lv, 2);
		((CheckBox) r.findViewById(R.id.gardalin_listinfo_cb)).setChecked(true);
		// the row scrolls away and comes back for message 1: message 3 is no longer selected
		((CheckBox) lv.getAdapter().getView(0, r, lv).findViewById(R.id.gardalin_listinfo_cb)).setChecked(true);
		bar.getChildAt(1).performClick(); // 删除
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Only message 1 goes; message 3, checked before its row was reused, stays in the table.
		assertEquals(2, lv.getAdapter().getCount());
		assertNull(Dao.findById("1", MSG));
		assertNotNull(Dao.findById("3", MSG));
		waitUntil(() -> server.user(PHONE).deleted.contains("1")); // its reply comes in while the list reloads, under its own tag
		assertEquals(2, messages().getAdapter().getCount());
	}

	@Test
	public void messageDetailShowsHtmlWithImagesOrThePage() throws Exception {
		loginSeededUser();
		ListView lv = messages();
		shadowOf(lv).performItemClick(0);
		View d = open(next((Activity) lv.getContext(), MyinfoDetailActivity.class), MyinfoDetailActivity.class);
		TextView con = (TextView) d.findViewById(R.id.gardalin_nourl_con);
		// the image fetched from the server, placed as the detail sizes it
		waitUntil(() -> con.getText() instanceof Spanned
				&& ((Spanned) con.getText()).getSpans(0, 99, ImageSpan.class)[0].getDrawable().getBounds().left > 0);
		assertEquals("开班通知", text(d, R.id.gardalin_nourl_title));
		// The date shows the day five days back followed by a hh:mm:ss time.
		assertTrue(text(d, R.id.gardalin_nourl_date).matches(LocalDate.now().minusDays(5) + " \\d\\d:\\d\\d:\\d\\d"));

		shadowOf(lv).performItemClick(1);
		// Row 1 opens the page screen instead, and its WebView loads the url from the intent.
		Intent page = next((Activity) lv.getContext(), MyinfoDetailsActivity.class);
		View p = open(page, MyinfoDetailsActivity.class);
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) p.findViewById(R.id.gardalin_web_page)).getLastLoadedUrl());
	}

	@Test
	public void tasksListedOpenedMarkedReadRefreshedAndNeedClass() {
		loginSeededUser();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> state().getClsid() == 1); // the home screen's status call stores the class
		ActivityController<LeftTodayActivity> c = Robolectric.buildActivity(LeftTodayActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.activity_listview);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5); // header, 3 tasks, footer
		int[] icons = { R.drawable.ic_shipinxuexi, R.drawable.ic_kehouzuoye, R.drawable.ic_keqianyuxi };
		for (int i = 1; i <= 3; i++) {
			View r = row(lv, i);
			// Each row's label is two characters of the string: i=1 takes 0..2, i=2 takes 2..4 and
			// i=3 takes 4..6.
			assertEquals("视频试题阅读".substring(2 * i - 2, 2 * i), text(r, R.id.gardalin_misslist_biaozhi));
			assertEquals(icons[i - 1], icon(r, R.id.gardalin_misslist_tupian));
			assertEquals(0xff000000, color(r, R.id.gardalin_misslist_content));
		}

		shadowOf(lv).performItemClick(3);
		Intent i = next(c.get(), MyinfoDetailActivity.class);
		// Task 3 opens the shared detail screen with type wdrw, and the detail loads its title.
		assertEquals("3 wdrw", i.getStringExtra("id") + " " + i.getStringExtra("type"));
		View d = open(i, MyinfoDetailActivity.class);
		waitUntil(() -> "阅读：答题思路".equals(text(d, R.id.gardalin_nourl_title)));

		shadowOf(lv).performItemClick(1);
		Intent pre = next(c.get(), LefttodayPreActivity.class);
		// The type and url are joined, so "v" followed by the task page url is expected.
		assertTrue((pre.getStringExtra("type") + pre.getStringExtra("url")).matches("vhttp://.*/pages/task/1"));

		// Pausing and resuming the list greys the opened tasks: row 1's content and row 3's label.
		// Row 2, never opened, stays black.
		c.pause().resume();
		assertEquals(0xffaaaaaa, color(row(lv, 1), R.id.gardalin_misslist_content));
		assertEquals(0xff000000, color(row(lv, 2), R.id.gardalin_misslist_content));
		assertEquals(0xffaaaaaa, color(row(lv, 3), R.id.gardalin_misslist_biaozhi));

		server.user(PHONE).clsid = 2; // moved to class 2: the home screen learns it, the pull reloads
		main.pause().resume();
		waitUntil(() -> state().getClsid() == 2);
		// A drag 400 px down from the top, then release, is the pull that reloads the list.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 410, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 410, 0));
		// Three rows are the header, one task and the footer, and that task belongs to class 2.
		waitUntil(() -> lv.getAdapter().getCount() == 3 && "阅读：面试礼仪".equals(text(row(lv, 1), R.id.gardalin_misslist_content)));

		server.user(PHONE).clsid = 0; // left the class: tasks no longer open, the list is empty
		main.pause().resume();
		waitUntil(() -> state().getClsid() == 0);
		shadowOf(lv).performItemClick(1);
		// Without a class, tapping a task only toasts.
		assertEquals("成为正式学员才可以使用。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		LeftTodayActivity e = Robolectric.buildActivity(LeftTodayActivity.class).setup().get();
		// A new task screen shows the no-task view, whose button opens the browse page.
		waitUntil(() -> e.findViewById(R.id.gardalin_info_nomiss).getVisibility() == View.VISIBLE);
		click(e, "随便看看");
		assertEquals("http://interview.company.example/wap/", next(e, ShowActivity.class).getStringExtra("url"));
	}

	/**
	 * The ids are joined with no separator, so "123" means messages 1, 2 and 3 in that order.
	 */
	private static String ids(List<List_MsgEntity> l) { return l.stream().map(List_MsgEntity::getMsgId).collect(Collectors.joining()); }

	private static List_MsgEntity msg(String id, String title) {
		List_MsgEntity m = new List_MsgEntity();
		m.setMsgId(id);
		m.setTitle(title);
		return m;
	}

	@Test
	public void daoStoresFindsPagesAndOrdersThroughFinalDb() {
		List_MsgEntity two = msg("2", "b");
		Dao.saveList(Arrays.asList(msg("1", "it's \"一\""), two, msg("3", "c")));
		Dao.save(msg("2", "again")); // a stored key: nothing stored, the error swallowed
		assertEquals("it's \"一\"", Dao.findById("1", MSG).getTitle());
		assertEquals("b", DBFactory.getSystemDBInstance().findById("2", MSG).getTitle()); // Dao's database is the factory's
		two.setIsRead(1);
		Dao.update(two);
		assertEquals(1, Dao.findById("2", MSG).getIsRead());
		assertEquals("123", ids(Dao.findAll(MSG, "msgId"))); // the order given
		// With pages of 2 counted from 1 and the highest id first, page 1 is 3,2 and page 2 is 1.
		// An empty or null where string filters nothing.
		assertEquals("32", ids(Dao.findAllByLimit(MSG, null, 1, 2))); // pages from 1, highest id first
		assertEquals("1", ids(Dao.findAllByLimit(MSG, "", 2, 2)));
		assertEquals("2", ids(Dao.findAllByLimit(MSG, "isRead=1", 1, 10)));
		// Page 0 or a negative size gives an empty list.
		assertEquals("", ids(Dao.findAllByLimit(MSG, null, 0, 2)));
		assertEquals("", ids(Dao.findAllByLimit(MSG, null, 1, -1)));
		assertEquals("3", Dao.findWithMaxId(MSG).getMsgId());
		assertEquals("3", Dao.findMaxId(MSG));
		Dao.delete(Dao.findById("3", MSG));
		Dao.deleteById(MSG, "1");
		assertEquals("2", ids(Dao.findAll(MSG)));
		// Only message 2 has isRead=1, so this empties the table, and findWithMaxId then returns
		// null.
		Dao.deleteByWhere(MSG, "isRead=1");
		assertNull(Dao.findWithMaxId(MSG));
		assertEquals("0", Dao.findMaxId(MSG));
	}
}
