/*
 * Robolectric tests that run the oral test end to end: the hub screen, the question arriving in
 * the recorder, the reading countdown, recording from a simulated microphone, review with playback
 * and one re-recording, upload to the test server, and the submitted-answer view. A before-hook
 * makes frames cost no virtual time. It also captures every AudioTrack write into played, keyed by
 * track, and points lastTrack at the latest writer. Helpers mix two clocks. idle advances the main
 * looper's virtual time for countdowns. sleep gives background audio threads real time. microphone
 * feeds a sine tone and assertTone recovers its pitch from captured PCM, so the tests check the
 * sound that actually went through recording, encoding and playback.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galranex.recorder.GaussRecorderActivity;
import com.galranex.recorder.SpeexPlayer;
import com.gardalin.oral.activity.LeftUncompletedActivity;
import com.gardalin.oral.activity.LeftcompletedActivity;
import com.gardalin.oral.activity.LoginActivity;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.activity.TestActivity;
import com.gardalin.oral.activity.TestCommitActivity;
import com.gardalin.oral.fragment.TestCommitFragment;
import com.gardalin.oral.fragment.TestRecFragment;
import com.gardalin.oral.fragment.TestingFragment;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.server.ServerState.Answer;
import com.talrorex.common.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test hub, question and reading time, recording, review and re-recording, upload, submitted view. */
public class OralTestTest extends AppTestBase {
	/** the question user 1 gets: the one answered least often */
	private static final String Q = "单位组织调研，你负责的部分进度落后。";
	/**
	 * One PCM buffer per track, created on the track's first write. The map is concurrent because
	 * the listener writes from audio threads while the test thread reads sizes.
	 */
	private final Map<AudioTrack, ByteArrayOutputStream> played = new ConcurrentHashMap<>();
	/**
	 * Volatile because the audio thread sets it and the test thread polls it. Callers reset it to
	 * null before starting playback, so a non-null value means a new track has written.
	 */
	private volatile AudioTrack lastTrack;
	/**
	 * Real milliseconds each speaker write is held. It defaults to 0 so playback finishes fast,
	 * and playPauseResume raises it so taps land mid-playback.
	 */
	private volatile int paceMs;

	/** Frames take no virtual time, so the countdowns tick on whole seconds; the speaker is heard. */
	@Before
	public void listenToSpeaker() {
		// With zero frame delay, drawing frames never advance the virtual clock, so idle(15000)
		// moves the countdowns by exactly 15 seconds.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
			played.computeIfAbsent(t, k -> new ByteArrayOutputStream()).write(data, 0, data.length);
			lastTrack = t;
			// Sleeping inside the write callback stalls the writing audio thread, which paces
			// playback in real time.
			sleep(paceMs);
		});
	}

	/**
	 * Advances the main looper's virtual clock by ms and runs whatever becomes due; idle(0) runs
	 * only what is already queued.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The microphone hears a sine tone of the given pitch, at real time (8000 samples a second). */
	private static void microphone(int hz) {
		// Each new AudioRecord gets its own source with its own sample counter t, so every
		// recording starts its tone at phase zero.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] b, int off, int len, boolean blocking) {
				// The sample rate is 8000, so t / 8000.0 is seconds and amplitude 8000 stays well
				// inside a short; at 500 Hz one period is 16 samples.
				for (int i = 0; i < len; i++, t++) b[off + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000.0));
				// len / 8 milliseconds is len samples at 8000 a second, for example 160 shorts
				// take 20 ms, so the recorder gets audio at real-time speed.
				sleep(len / 8);
				return len;
			}
		});
	}

	/** Checks the tone of 16-bit PCM at 8000 Hz: upward swings through a +-1000 band, first to last. */
	private static void assertTone(int hz, byte[] pcm) {
		// up starts at -1, so the first upward crossing only marks first and every later one
		// counts a full period between first and last.
		int up = -1, first = 0, last = 0;
		boolean low = false;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// Little-endian decode: the low byte is masked to unsigned and the high byte keeps its
			// sign through the shift and the short cast.
			int s = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
			// Hysteresis: a sample must fall below -1000 before the next rise above +1000 counts,
			// so noise near zero never adds a crossing.
			if (s < -1000) low = true;
			else if (s > 1000 && low) {
				if (++up == 0) first = i;
				last = i;
				low = false;
			}
		}
		// Offsets are in bytes, two per sample, so the frequency is up * 8000 / ((last - first) /
		// 2). For example, 100 periods at 500 Hz span 1600 samples, which is 3200 bytes, and 100 *
		// 16000 / 3200 = 500. The tolerance is 2%.
		assertEquals(hz, up * 16000.0 / (last - first), hz * 0.02);
	}

	/** What the speaker gets when the app's SpeexPlayer plays the recording. */
	private byte[] recordingPlayed() {
		// Cleared so the lookup below finds the track this player creates, not one left from
		// earlier playback.
		lastTrack = null;
		SpeexPlayer p = new SpeexPlayer(Util.getPublicOGGPath());
		p.startPlay();
		// When the player reports it has stopped, played holds the whole decoded recording for
		// that track.
		waitUntil(() -> !p.isPlaying());
		return played.get(lastTrack).toByteArray();
	}

	/** Taps a play control thrice: it plays, pauses (the speaker gets nothing more) and resumes. */
	private AudioTrack playPauseResume(View button) {
		// 20 ms per write keeps the track running long enough for the pause and resume taps to
		// land while it plays.
		paceMs = 20;
		lastTrack = null;
		button.performClick();
		waitUntil(() -> lastTrack != null);
		AudioTrack t = lastTrack;
		button.performClick();
		// The 100 ms lets a write already in flight finish before the baseline n is taken. Then
		// 300 ms with no growth shows the pause held.
		sleep(100);
		int n = played.get(t).size();
		sleep(300);
		assertEquals(n, played.get(t).size());
		button.performClick();
		// Waits on the same track t, so the resumed audio must continue there. The caller gets t
		// to check the tone of everything it wrote.
		waitUntil(() -> played.get(t).size() > n);
		return t;
	}

	private static Fragment step(GaussRecorderActivity a) {
		// Runs pending fragment transactions so the container already holds the current step's
		// fragment.
		idle(0);
		return a.getSupportFragmentManager().findFragmentById(R.id.testfrag_contain);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in and opens the recorder; the question arrives. */
	private GaussRecorderActivity question() {
		loginSeededUser();
		GaussRecorderActivity a = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
		// The question text is filled asynchronously, and a non-empty value shows it has arrived.
		waitUntil(() -> text(a, R.id.testfrag_question).length() > 0);
		return a;
	}

	/** Reads for readMs, records the tone for about a second and answerMs of answer time, stops. */
	private static void record(GaussRecorderActivity a, long readMs, int hz, long answerMs) {
		idle(readMs);
		// The tone is installed before the start tap so the AudioRecord created by it reads that
		// tone.
		microphone(hz);
		a.findViewById(R.id.gardalin_fragment_btone).performClick();
		// One real second lets the recording thread capture about 8000 samples. The virtual
		// answerMs that follows is what the review shows as answer time.
		sleep(1000);
		idle(answerMs);
		a.findViewById(R.id.gardalin_fragment_bttwo).performClick();
		assertTrue(step(a) instanceof TestCommitFragment);
	}

	@Test
	public void hubShowsScoreAndEvaluationsLeftAndOpensTheLists() {
		loginSeededUser();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the remaining count has settled at "3" so the hub reads its final state.
		waitUntil(() -> "3".equals(state().getLeave()));
		((View) m.findViewById(R.id.gardalin_main_test).getParent()).performClick();
		Intent hub = next(m, TestActivity.class);
		TestActivity t = Robolectric.buildActivity(TestActivity.class, hub).setup().get();
		assertEquals(state().getAvgscore() + "", text(t, R.id.gardalin_test_tvpingjun));
		assertTrue(state().getAvgscore() > 0);
		assertEquals("还有3次专家测评", text(t, R.id.gardalin_test_leave));
		// The hub's handlers are called directly with a null view.
		t.Gotoweice(null);
		next(t, LeftUncompletedActivity.class);
		t.Gotoyice(null);
		next(t, LeftcompletedActivity.class);

		// With no evaluations left, a hub built from the same intent shows the free-evaluation
		// label instead of a count.
		state().setLeave("0");
		t = Robolectric.buildActivity(TestActivity.class, hub).setup().get();
		assertEquals("专家免费测评", text(t, R.id.gardalin_test_leave));
	}

	@Test
	public void hubSendsLoggedOutUserToLoginAndSkipsTheNoticeOnceItsBoxWasTicked() {
		// No one is logged in here, so starting a test must divert to login.
		TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		t.Gotorecord(null);
		assertEquals("请先进行登录!", ShadowToast.getTextOfLatestToast());
		next(t, LoginActivity.class);

		loginSeededUser();
		t = Robolectric.buildActivity(TestActivity.class).setup().get();
		t.Gotorecord(null);
		Dialog d = ShadowDialog.getLatestDialog();
		// Cancel closes the notice and starts nothing.
		d.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(t).getNextStartedActivity());
		// The box was not ticked, so the notice appears again as a new dialog.
		t.Gotorecord(null);
		assertTrue(d != ShadowDialog.getLatestDialog());
		d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.mydialog_bt_cb)).setChecked(true);
		d.findViewById(R.id.dialog_button_ok).performClick();
		next(t, GaussRecorderActivity.class);
		// Once the box was ticked and confirmed, no new dialog appears and the recorder opens
		// straight away.
		t.Gotorecord(null);
		assertTrue(d == ShadowDialog.getLatestDialog());
		next(t, GaussRecorderActivity.class);
	}

	@Test
	public void questionIsFetchedSavedShownAndReadAgainstTheCountdown() {
		GaussRecorderActivity a = question();
		assertEquals(Q, text(a, R.id.testfrag_question));
		assertEquals("你会怎样赶上进度并保证质量？", text(a, R.id.testfrag_requests));
		// After 15 s of reading, the two labels show 45 s left and 15 s elapsed.
		idle(15000);
		assertEquals("00'45''", text(a, R.id.gardalin_fragment_tvjishi));
		assertEquals("00'15''", text(a, R.id.gardalin_frag_count));
		// mProgress is a private field of the bar, read by reflection.
		assertEquals(270, (int) ReflectionHelpers.getField(a.findViewById(R.id.progressBarThree), "mProgress"));
		// The tone is set before the reading time runs out, because the recorder then starts
		// recording by itself.
		microphone(500);
		idle(45000);
		assertTrue(step(a) instanceof TestingFragment);
	}

	@Test
	public void recordingWritesTheMicrophoneAsOggSpeexAndShowsTheVolume() {
		GaussRecorderActivity a = question();
		idle(10000);
		microphone(500);
		a.findViewById(R.id.gardalin_fragment_btone).performClick();
		// Tapping start during reading skips the rest of it and goes straight to recording.
		assertTrue(step(a) instanceof TestingFragment);
		sleep(1000);
		idle(60000);
		ImageView frame = (ImageView) a.findViewById(R.id.gardalin_frg_rec);
		// The volume animation shows the frame made from record_animate_11 while the 500 Hz tone
		// is heard.
		assertEquals(R.drawable.record_animate_11, shadowOf(frame.getDrawable()).getCreatedFromResId());
		assertEquals("02'00''", text(a, R.id.gardalin_fragment_tvtimelu));
		assertEquals("01'12''", text(a, R.id.gardalin_frag_count));
		// After 180 s of answer time in all, recording has ended by itself and the review is
		// shown.
		idle(120000);
		assertTrue(step(a) instanceof TestCommitFragment);
		assertTone(500, recordingPlayed());
	}

	@Test
	public void reviewPlaysPausesResumesAndAllowsOneReRecording() {
		GaussRecorderActivity a = question();
		// 20 s reading, a 500 Hz tone and 30 s answering, matching the times the review shows
		// below.
		record(a, 20000, 500, 30000);
		assertEquals("读题时间：00'20''", text(a, R.id.gardalin_comf_read));
		assertEquals("答题时间：00'30''", text(a, R.id.gardalin_comf_ansewer));
		assertEquals(Q, text(a, R.id.comfrag_question));

		assertTone(500, played.get(playPauseResume(a.findViewById(R.id.gardalin_com_paly))).toByteArray());
		paceMs = 0;

		a.findViewById(R.id.test_restart).performClick();
		assertTrue(step(a) instanceof TestRecFragment);
		// A new pitch tells the re-recording apart from the first take.
		microphone(1000);
		// On the recording fragment, this button starts recording without the reading phase.
		a.findViewById(R.id.gardalin_fragment_bttwo).performClick();
		assertTrue(step(a) instanceof TestingFragment);
		sleep(1000);
		a.findViewById(R.id.gardalin_fragment_bttwo).performClick();
		assertTrue(step(a) instanceof TestCommitFragment);
		// The restart control is hidden after one re-recording, so only one is allowed.
		assertEquals(View.GONE, a.findViewById(R.id.test_restart).getVisibility());
		// The file now plays 1000 Hz, so the re-recording replaced the first take.
		assertTone(1000, recordingPlayed());
	}

	/** Records a tone after 20 s of reading and 30 s of answering, submits, returns the next screen. */
	private Intent submit(int hz) {
		GaussRecorderActivity a = question();
		record(a, 20000, hz, 30000);
		// The third button uploads. The recorder finishes on success and starts the submitted
		// view, whose intent is returned.
		a.findViewById(R.id.gardalin_fragment_btthree).performClick();
		waitUntil(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		return next(a, TestCommitActivity.class);
	}

	@Test
	public void uploadStoresTheRecordingAsAPendingAnswer() throws Exception {
		int before = server.answers(1).size();
		submit(700);
		List<Answer> mine = server.answers(1);
		assertEquals(before + 1, mine.size());
		Answer a = mine.get(before);
		// Question 2 is the one in Q. Status 0 marks the answer as pending.
		assertEquals(2, a.qid);
		assertEquals(0, a.status);
		// Read and answer times are stored in seconds, and alltime is their sum in ms: 20 + 30 s =
		// 50000.
		assertEquals(20, a.readtime);
		assertEquals(30, a.anslen);
		assertEquals(50000, a.alltime);
		// The server keeps the exact bytes of the local Ogg file.
		assertArrayEquals(Files.readAllBytes(new File(Util.getPublicOGGPath()).toPath()), server.file(a.ans));
		assertTone(700, recordingPlayed());
	}

	@Test
	public void submittedViewPlaysTheReferenceVoiceAndTheOwnRecording() {
		Intent i = submit(700);
		TestCommitActivity c = Robolectric.buildActivity(TestCommitActivity.class, i).setup().get();
		assertEquals(Q, text(c, R.id.gardalin_testcom_tvtitle));
		assertEquals("分析原因，调整计划，争取支持，按时汇报。", text(c, R.id.gardalin_testcom_tvyaodian));
		assertEquals("张明", text(c, R.id.gardalin_testcom_use));
		// The reference-voice block is visible because the saved question is still present.
		assertEquals(View.VISIBLE, c.findViewById(R.id.gardalin_testcom_totagone).getVisibility());
		assertEquals("00'02''", text(c, R.id.gardalin_testcom_tvtotal));
		assertEquals("00'30''", text(c, R.id.gardalin_testcom_tvs));

		// The reference voice plays a 440 Hz tone and also supports pause and resume.
		AudioTrack t = playPauseResume(c.findViewById(R.id.gardalin_testcom_totalV));
		assertTone(440, played.get(t).toByteArray());

		c.findViewById(R.id.gardalin_testcom_playower).performClick();
		// Waits for a track other than the reference one, which is the one playing the user's
		// recording.
		waitUntil(() -> lastTrack != t);
		AudioTrack own = lastTrack;
		// Dropping the pace lets the own recording finish quickly.
		paceMs = 0;
		waitUntil(() -> !c.isPlaying());
		assertTone(700, played.get(own).toByteArray());

		assertTrue(c.deleteFile("saveque_1.txt")); // no saved question: no reference voice, the own recording stays
		// Rebuilt from the same intent after the saved question was deleted.
		TestCommitActivity n = Robolectric.buildActivity(TestCommitActivity.class, i).setup().get();
		assertEquals(View.GONE, n.findViewById(R.id.gardalin_testcom_totagone).getVisibility());
		assertEquals("00'30''", text(n, R.id.gardalin_testcom_tvs));
	}

	@Test
	public void serverRefusalShowsItsMessageAndLostConnectionGoesBackToTheHub() throws Exception {
		loginSeededUser();
		// With the token cleared, the server refuses the question request.
		server.user(PHONE).token = null;
		GaussRecorderActivity a = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("登录已失效，请重新登录", ((TextView) d.findViewById(R.id.dialog_tv_ok)).getText().toString());
		// Start stays disabled while the refusal dialog is up.
		assertFalse(a.findViewById(R.id.gardalin_fragment_btone).isClickable());
		d.findViewById(R.id.dialog_bt_ok).performClick();
		next(a, MainActivity.class);
		assertTrue(a.isFinishing());

		// Without a network, the recorder toasts the connection error and sends the user back to
		// the hub.
		offline(() -> {
			GaussRecorderActivity b = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
			waitUntil(() -> "无法连接网络，请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
			next(b, TestActivity.class);
			assertFalse(b.findViewById(R.id.gardalin_fragment_btone).isClickable());
		});
	}

	@Test
	public void missingOrEmptyRecordingIsNotSent() throws Exception {
		GaussRecorderActivity a = question();
		// Short 1 s reading and 1 s answering, enough to reach the review screen.
		record(a, 1000, 500, 1000);
		int before = server.answers(1).size(), toasts = ShadowToast.shownToastCount();
		File f = new File(Util.getPublicOGGPath());
		assertTrue(f.delete());
		// First tap with the file deleted. The next tap, after an empty file was created, is
		// refused with the same toast.
		a.findViewById(R.id.gardalin_fragment_btthree).performClick();
		assertTrue(f.createNewFile());
		a.findViewById(R.id.gardalin_fragment_btthree).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		// A real pause plus a looper run give any background upload the chance to finish. The
		// screen stays open and the server's count is unchanged.
		sleep(300);
		idle(0);
		assertFalse(a.isFinishing());
		assertEquals(before, server.answers(1).size());
	}

	@Test
	public void unfinishedQuestionResumesFromItsSavedTimeWithinTheHour() {
		// The controller is built before login and set up after it, so pause can be driven from it
		// later.
		ActivityController<GaussRecorderActivity> first = Robolectric.buildActivity(GaussRecorderActivity.class);
		loginSeededUser();
		first.setup();
		waitUntil(() -> text(first.get(), R.id.testfrag_question).length() > 0);
		idle(20000);
		// Pausing finishes the recorder, which leaves the question and its elapsed time saved.
		first.pause();
		assertTrue(first.get().isFinishing());

		// The token is cleared, so the resumed screen must get its question from the saved copy,
		// with no refusal dialog.
		server.user(PHONE).token = null;
		ActivityController<GaussRecorderActivity> again = Robolectric.buildActivity(GaussRecorderActivity.class).setup();
		GaussRecorderActivity a = again.get();
		assertEquals(Q, text(a, R.id.testfrag_question));
		sleep(300);
		idle(1000);
		// The countdown resumes from the saved point: 60 - 20 s read - 1 s now = 39.
		assertEquals("00'39''", text(a, R.id.gardalin_fragment_tvjishi));
		assertNull(ShadowDialog.getLatestDialog());
		again.pause();

		// The save is marked as an hour old, so a new screen starts a fresh 60 s countdown, which
		// shows 59 after one second.
		new PersonShare(a, "1").setOldtime(System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS); // fetched an hour ago
		GaussRecorderActivity later = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
		idle(1000);
		assertEquals("00'59''", text(later, R.id.gardalin_fragment_tvjishi));
	}
}

