/*
 * Covers the evaluation screens from end to end against the server's seed answers: each activity
 * is built with Robolectric, and the test compares visible texts, visibilities, icons and the next
 * started intent. Audio goes through ShadowAudioTrack; paceAudio records the last track written to
 * and counts the writes per track. playPauseResume and switchTo compare those counts across short
 * real sleeps to tell playing from paused or stopped. Voices played by the media player are
 * watched through ShadowMediaPlayer listeners, and downloaded files are compared byte for byte
 * with the server's copies. Server records are edited in place before a screen opens, so that
 * screen loads the changed data; the h1600dp qualifier gives a tall screen for the rows read with
 * getChildAt.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.activity.*;
import com.gardalin.server.ServerState.Answer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Completed and pending evaluation lists, their details, per-item scores and playback. */
@Config(qualifiers = "h1600dp")
public class EvaluationTest extends AppTestBase {
	/**
	 * Filled from whichever thread writes audio while the test thread reads it, hence a concurrent
	 * map and atomic counters.
	 */
	private final Map<AudioTrack, AtomicInteger> writes = new ConcurrentHashMap<>();
	/**
	 * Volatile, so the test thread sees the track set by the writing thread.
	 */
	private volatile AudioTrack lastTrack;

	private Answer answer(int uid, int id) {
		// Throws if the user has no seeded answer with that id.
		return server.answers(uid).stream().filter(a -> a.id == id).findFirst().get();
	}

	private static <T extends Activity> T open(Class<T> c, String qid) {
		// Every detail screen opens with the question id and the fixed title T, and the expected
		// texts include that T.
		return Robolectric.buildActivity(c, new Intent().putExtra("qid", qid).putExtra("title", "T")).setup().get();
	}

	/** the list once it holds this many rows (header and footer included) and is laid out */
	private static ListView list(Activity a, int id, int rows) {
		ListView lv = (ListView) a.findViewById(id);
		// Waits both for the row count and for at least one laid-out child, since getChildAt
		// returns rows only after layout.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() > 0);
		return lv;
	}

	private static String texts(View root, int... ids) {
		return Arrays.stream(ids).mapToObj(id -> ((TextView) root.findViewById(id)).getText().toString())
				.collect(Collectors.joining(" "));
	}

	private static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	private static int icon(View v) {
		// Icons are compared by the resource their drawable was created from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static String date(long secs) {
		// Matches the minute-precision dates the screens show, from epoch seconds in the default
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	private static void idle(int secs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
	}

	/** Counts what each AudioTrack receives, paced at about half real time. */
	private void paceAudio() {
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
			lastTrack = t;
			writes.computeIfAbsent(t, k -> new AtomicInteger()).incrementAndGet();
			// Each write blocks its writing thread for 40 ms, which slows playback enough for
			// pauses to be seen between writes.
			sleep(40);
		});
	}

	/** Taps a play button thrice: the voice plays, pauses (no more audio, the countdown stops) and resumes. */
	private AudioTrack playPauseResume(View button, TextView time) {
		lastTrack = null;
		button.performClick();
		// The first tap must start a track, and the last track written is taken to be this voice.
		waitUntil(() -> lastTrack != null);
		AudioTrack t = lastTrack;
		button.performClick();
		// Lets a write already in progress finish after the pause tap before the count is read.
		sleep(100);
		int n = writes.get(t).get();
		String left = time.getText().toString();
		sleep(300);
		idle(2);
		// After 300 ms more and two seconds of looper time, neither the write count nor the
		// countdown may change; joining them puts both values in one failure message.
		assertEquals(n + " " + left, writes.get(t).get() + " " + time.getText());
		button.performClick();
		// The third tap must make the same track receive writes again and move the countdown on.
		waitUntil(() -> writes.get(t).get() > n);
		idle(2);
		assertNotEquals(left, time.getText().toString());
		return t;
	}

	/** Another button takes over: the new voice plays and the old one stops. */
	private void switchTo(View button, AudioTrack old) {
		button.performClick();
		waitUntil(() -> lastTrack != old);
		sleep(100);
		int n = writes.get(old).get();
		sleep(300);
		// A count that stays fixed over 300 ms shows the old track stopped.
		assertEquals(n, writes.get(old).get());
	}

	@Test
	public void completedListPagesRefreshesOpensDetailAndAdvice() {
		loginSeededUser();
		LeftcompletedActivity a = Robolectric.buildActivity(LeftcompletedActivity.class).setup().get();
		// 12 rows are ten answers plus the header and footer.
		ListView lv = list(a, R.id.activity_listview, 12);
		View row = lv.getChildAt(1); // newest first
		assertEquals("你打算怎么完成？ " + date(answer(1, 112).addtime) + " 思路清晰,表达流畅",
				texts(row, R.id.gardalin_listcom_tvtitle, R.id.gardalin_listcom_tvdate, R.id.gardalin_listuncom_tag));
		assertEquals(View.VISIBLE, row.findViewById(R.id.gardalin_listcom_tvsc).getVisibility());
		// Position 1 is the first answer because the pull header is position 0.
		lv.performItemClick(row, 1, 0);
		Intent detail = next(a, LeftComDetailsActivity.class);
		assertEquals("112 你打算怎么完成？", detail.getStringExtra("qid") + " " + detail.getStringExtra("title"));

		((ViewGroup) a.findViewById(R.id.gardalin_ll)).getChildAt(0).performClick();
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, next(a, ShowActivity.class)).setup().get();
		assertEquals(View.VISIBLE, show.findViewById(R.id.show_ll).getVisibility());

		// The footer row's first child is the load-more text view; keeping a reference lets the
		// test watch its text.
		TextView more = (TextView) ((ViewGroup) lv.getChildAt(lv.getChildCount() - 1)).getChildAt(0);
		more.performClick();
		// The second page adds two answers, 14 rows in all, and the footer text comes back once
		// loading stops.
		list(a, R.id.activity_listview, 14);
		waitUntil(() -> "查看更多".equals(more.getText().toString()));
		more.performClick();
		// A further tap with nothing left ends in the no-more-data toast and keeps 14 rows.
		waitUntil(() -> "没有更多数据加载了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, lv.getAdapter().getCount());
		answer(1, 113).status = 1; // a teacher evaluates the pending answer: a refresh shows it first
		// The two moves drag 400 px down from the top row; the up event releases the pull, and the
		// refresh reloads the first page back to 12 rows.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_MOVE, 420 },
				{ MotionEvent.ACTION_UP, 420 } };
		// Events use fixed times and x 50, and dispatchTouchEvent sends them through the list's
		// normal touch handling.
		for (int[] e : pull) lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		waitUntil(() -> lv.getAdapter().getCount() == 12 && "已是最新数据".equals(ShadowToast.getTextOfLatestToast()));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("113", next(a, LeftComDetailsActivity.class).getStringExtra("qid"));
	}

	@Test
	public void emptyListsShowTheirEmptyViewWithFreeLookInBothLists() {
		// This seeded user has no answers, so both lists show their empty view.
		login("13800000003", "333333");
		waitUntil(() -> state().isSavestate());
		for (Class<? extends Activity> c : Arrays.asList(LeftcompletedActivity.class, LeftUncompletedActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			ViewGroup empty = (ViewGroup) a.findViewById(R.id.gardalin_info_nocomple);
			waitUntil(() -> empty.getVisibility() == View.VISIBLE);
			// The empty view's second child opens ShowActivity with a fixed address in both lists.
			empty.getChildAt(1).performClick();
			assertEquals("http://m.vendor.example/wap/", next(a, ShowActivity.class).getStringExtra("url"));
		}
	}

	@Test
	public void pendingListShowsAnswersAwaitingEvaluationAndOpensPendingDetail() {
		loginSeededUser();
		LeftUncompletedActivity a = Robolectric.buildActivity(LeftUncompletedActivity.class).setup().get();
		// 3 rows are a single pending answer plus header and footer.
		ListView lv = list(a, R.id.activity_listview, 3);
		// gardalin_ll, which in the completed list opens ShowActivity, is hidden here.
		assertEquals(View.GONE, a.findViewById(R.id.gardalin_ll).getVisibility());
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent i = next(a, LeftUncomDetailsActivity.class);
		assertEquals("113 如果你是社区工作人员，你会如何推动垃圾分类？", i.getStringExtra("qid") + " " + i.getStringExtra("title"));
	}

	@Test
	public void completedDetailShowsEvaluationOthersAndPlaysVoices() {
		loginSeededUser();
		paceAudio();
		Answer own = answer(1, 101);
		// A 60-second length is what the own-voice countdown must show again after switching away.
		own.anslen = 60;
		LeftComDetailsActivity a = open(LeftComDetailsActivity.class, "101");
		ListView lv = list(a, R.id.gardalin_leftdetail_listviewok, 3);
		// The texts of the nine views are joined with spaces, so one comparison checks the whole
		// detail header; the question line ends with the T title passed in.
		assertEquals("材料：某市推行垃圾分类，部分居民不理解、不配合。\n \n问题：T 张明 1号 " + date(own.addtime)
				+ " 思路清晰,表达流畅 81分 回答切题，措施具体。 讲清意义，上门宣传，设置示范点，建立激励机制。 整体不错，注意语速。",
				texts(a, R.id.gardalin_leftdetail_tvtitle, R.id.gardalin_leftdetail_use, R.id.gardalin_leftdetail_id,
						R.id.gardalin_leftdetail_date, R.id.gardalin_det_lables, R.id.gardalin_leftdetail_allsc,
						R.id.gardalin_leftde_teacheranst, R.id.gardalin_leftdetail_tvyaodian, R.id.gardalin_leftdetail_tvteacher));
		assertEquals(View.VISIBLE, a.findViewById(R.id.gardalin_leftde_teachergone).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gardalin_leftdetail_totagone).getVisibility());

		View other = lv.getChildAt(1); // 李华's answer to the same question; a tap shows or hides its comment
		assertEquals("李华 " + date(answer(2, 114).addtime) + " 79分 表达自然，措施稍少。",
				texts(other, R.id.gardalin_elses_name, R.id.gardalin_elses_date, R.id.gardalin_elses_sc, R.id.gardalin_elses_eva));
		View hidden = other.findViewById(R.id.gardalin_leftde_yincang);
		// Tapping the same row twice shows and then hides its comment section.
		lv.performItemClick(other, 1, 0);
		assertEquals(View.VISIBLE, hidden.getVisibility());
		lv.performItemClick(other, 1, 0);
		assertEquals(View.GONE, hidden.getVisibility());

		AudioTrack mine = playPauseResume(a.findViewById(R.id.gardalin_leftde_owerans),
				(TextView) a.findViewById(R.id.gardalin_leftde_palytimeS));
		View otherIcon = other.findViewById(R.id.gardalin_elses_runorstop);
		switchTo(((ViewGroup) otherIcon.getParent()).getChildAt(0), mine); // its play button
		// After the switch, the own voice shows the play icon and its full 60 seconds again, while
		// the other row shows the pause icon.
		assertEquals(R.drawable.ic_bofang_yuyin, icon(a.findViewById(R.id.gardalin_leftde_runorstopS)));
		assertEquals("01'00''", texts(a, R.id.gardalin_leftde_palytimeS));
		assertEquals(R.drawable.ic_zhanting_yuyin, icon(otherIcon));
		a.back(null);
	}

	@Test
	public void completedDetailVoiceBranches() throws Exception {
		loginSeededUser();
		LeftComDetailsActivity a = open(LeftComDetailsActivity.class, "104"); // teacher comment and voice "0"
		// Two rows mean this question has no other answers.
		list(a, R.id.gardalin_leftdetail_listviewok, 2);
		assertEquals(View.GONE, a.findViewById(R.id.gardalin_leftde_teacheranst).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gardalin_leftde_teachergone).getVisibility());

		Answer own = answer(1, 101);
		own.evavoice = "face.png"; // not Ogg: the media player plays it
		own.ans = null; // no recording: an empty address
		own.totalvoice = "gone.ogg"; // not on the server
		AtomicReference<MediaPlayer> player = new AtomicReference<>();
		// The create listener holds the newest MediaPlayer, so each new player replaces the one
		// kept; every source reports a 2000 ms length.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// A fresh screen for answer 101 is built so that the edited server data is loaded.
		ActivityController<LeftComDetailsActivity> ctl = Robolectric.buildActivity(LeftComDetailsActivity.class,
				new Intent().putExtra("qid", "101").putExtra("title", "T")).setup();
		a = ctl.get();
		list(a, R.id.gardalin_leftdetail_listviewok, 3);
		View teacher = a.findViewById(R.id.gardalin_leftde_teacheransv);
		teacher.performClick();
		waitUntil(() -> player.get() != null && player.get().isPlaying());
		// The non-Ogg voice is first downloaded into the public folder under its own file name.
		assertArrayEquals(server.file("face.png"), Files.readAllBytes(Paths.get("/mnt/sdcard/gardalin/face.png")));
		// Further taps pause and then resume the same player.
		teacher.performClick();
		assertFalse(player.get().isPlaying());
		teacher.performClick();
		assertTrue(player.get().isPlaying());
		MediaPlayer first = player.get();
		ctl.pause().stop().restart().resume(); // back from the background, the voice plays again
		teacher.performClick();
		// After coming back, a tap starts a new player instead of resuming the old one.
		waitUntil(() -> player.get() != first && player.get().isPlaying());
		MediaPlayer second = player.get();
		idle(3); // and once it has ended, a tap plays it once more
		// Three seconds outlast the reported 2000 ms, so this tap finds the voice finished and a
		// new player starts.
		teacher.performClick();
		waitUntil(() -> player.get() != second && player.get().isPlaying());

		a.findViewById(R.id.gardalin_leftde_owerans).performClick();
		// With no recording, the tap gives the empty-address toast.
		waitUntil(() -> "播放地址为空".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.gardalin_leftdetail_totalV).performClick();
		// A voice file missing from the server gives the network toast.
		waitUntil(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		offline(() -> { // the detail call fails: it is said
			open(LeftComDetailsActivity.class, "101");
			waitUntil(() -> "网络有问题，请检查网络是否连接".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void perItemScoresShowTheCachedItemsOrClose() {
		loginSeededUser();
		// Opened without the extras that a score tap passes, the scores screen finishes at once.
		assertTrue(Robolectric.buildActivity(LeftDetailsActivity.class).setup().get().isFinishing());
		LeftComDetailsActivity a = open(LeftComDetailsActivity.class, "101");
		list(a, R.id.gardalin_leftdetail_listviewok, 3);
		a.findViewById(R.id.gardalin_leftdetail_allsc).performClick();
		LeftDetailsActivity d = Robolectric.buildActivity(LeftDetailsActivity.class, next(a, LeftDetailsActivity.class)).setup().get();
		// The total is shown as a float, 81.0.
		assertEquals("81.0", texts(d, R.id.gardalin_left_dettv));
		// Four rows read from position 0: the column heading, then the three items.
		ListView lv = list(d, R.id.gardalin_left_detlv, 4);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 4; i++)
			rows.append(texts(lv.getChildAt(i), R.id.gardalin_list_sccon, R.id.gardalin_list_scall, R.id.gardalin_list_scget)).append(';');
		// The item scores 32 + 24 + 25 add up to the 81 total.
		assertEquals("面试内容 总分 得分;内容 40 32.0;逻辑 30 24.0;表达 30 25.0;", rows.toString());
	}

	@Test
	public void pendingDetailShowsAnswerPlaysItAndTheSummaryVoice() throws Exception {
		loginSeededUser();
		paceAudio();
		Answer pending = answer(1, 113);
		// Server fields are set before opening, so the summary section and a 60-second countdown
		// appear.
		pending.labels = "待点评";
		pending.total = "请放慢语速。";
		pending.totalvoice = "total.ogg";
		pending.anslen = 60;
		LeftUncomDetailsActivity a = open(LeftUncomDetailsActivity.class, "113");
		list(a, R.id.gardalin_leftdetail_listview, 2);
		assertEquals("材料：某市推行垃圾分类，部分居民不理解、不配合。\n \n问题：T 待点评 张明 1号 " + date(pending.addtime)
				+ " 讲清意义，上门宣传，设置示范点，建立激励机制。 请放慢语速。",
				texts(a, R.id.gardalin_leftdetailun_tvtitle, R.id.gardalin_det_lables, R.id.gardalin_leftdetailun_use,
						R.id.gardalin_leftdetailun_id, R.id.gardalin_uncomlist_date, R.id.gardalin_leftdetailun_tvyaodian,
						R.id.gardalin_leftdetailun_tvteacher));
		assertEquals(View.VISIBLE, a.findViewById(R.id.gardalin_leftundetail_totagone).getVisibility());

		AudioTrack mine = playPauseResume(a.findViewById(R.id.gardalin_leftdetailun_btower),
				(TextView) a.findViewById(R.id.gardalin_leftunde_tvmes));
		// The own answer was downloaded to test.ogg; after the switch, the summary voice
		// overwrites that same file.
		assertArrayEquals(server.file("ans.ogg"), Files.readAllBytes(Paths.get("/mnt/sdcard/gardalin/test.ogg")));
		switchTo(a.findViewById(R.id.gardalin_leftundetail_totalte), mine);
		assertArrayEquals(server.file("total.ogg"), Files.readAllBytes(Paths.get("/mnt/sdcard/gardalin/test.ogg")));
		AudioTrack summary = lastTrack;
		waitUntil(() -> !a.isPlaying()); // the summary voice has ended: a tap plays it again
		a.findViewById(R.id.gardalin_leftundetail_totalte).performClick();
		waitUntil(() -> lastTrack != summary);
		a.onlistenstop();
	}

	@Test
	public void detailsShowServerRefusalAndClassButtonFollowsTheClass() {
		login("13800000003", "333333"); // no class
		waitUntil(() -> state().isSavestate());
		// First round: with no class, the class button opens ClassWebActivity; second round, after
		// the class-1 learner logs in and the status is stored, it opens NormalScheduleActivity.
		for (Class<?> expected : Arrays.asList(ClassWebActivity.class, NormalScheduleActivity.class)) {
			for (Class<? extends Activity> c : Arrays.asList(LeftComDetailsActivity.class, LeftUncomDetailsActivity.class)) {
				// Clears toasts so the wait below cannot pass on a refusal left over from the
				// previous screen.
				ShadowToast.reset();
				// There is no answer 999, so each detail screen shows the not-found toast.
				Activity d = open(c, "999");
				waitUntil(() -> "没有找到该测评".equals(ShadowToast.getTextOfLatestToast()));
				((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick(); // 我的班级
				next(d, expected);
			}
			if (expected == ClassWebActivity.class) { // then a learner in class 1: the start page's status call stores it
				login(PHONE, PASSWORD);
				waitUntil(() -> "1".equals(state().getId()));
				Robolectric.buildActivity(StartActivity.class).setup();
				waitUntil(() -> state().getClsid() == 1);
			}
		}
	}
}
