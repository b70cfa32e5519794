/*
 * Keeps at most one MediaPlayer: playLocalFile releases any previous one, prepares the file
 * synchronously and starts it. Each outcome is passed to the delegate through report, along with
 * the current position and duration when they can be read.
 */
package com.gardalin.oral.players;

import android.media.MediaPlayer;

/**
 * 用 MediaPlayer 播放本地音频文件（非 Ogg Speex 的语音），状态通过 PlayerInterface 回报。
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** PlayerInterfaceDelegate 的 status */
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_ERROR = -1;

	public interface PlayerInterface {
		void PlayerInterfaceDelegate(int status, int Postion, int Duration, String msg);
	}

	private final PlayerInterface mDelegate;
	private MediaPlayer mPlayer;
	private boolean mPaused = false;

	public MusicPlayer(PlayerInterface delegate) {
		mDelegate = delegate;
	}

	public void playLocalFile(String path) {
		// Releasing first means a new file replaces the current one rather than playing over it.
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			report(STATUS_PLAYING, path);
		} catch (Exception e) {
			e.printStackTrace();
			report(STATUS_ERROR, e.toString());
			stop();
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumePlay() {
		// Only resumes a player paused through pause, not one that finished or was stopped.
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPaused = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reported before stop, so position and duration are still read from the live player.
		report(STATUS_COMPLETED, null);
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		report(STATUS_ERROR, what + "," + extra);
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void report(int status, String msg) {
		if (mDelegate == null) {
			return;
		}
		// 出错状态下不能再取进度和时长
		boolean ok = status != STATUS_ERROR && mPlayer != null;
		mDelegate.PlayerInterfaceDelegate(status, ok ? mPlayer.getCurrentPosition() : 0,
				ok ? mPlayer.getDuration() : 0, msg);
	}
}
