/*
 * Plays an Ogg Speex file on a background thread: startPlay starts a thread that runs play, play
 * feeds the file to decode, and decode writes each block of decoded PCM to an anonymous
 * OutputStream that forwards it to writeTrack. The AudioTrack is built on the first write, because
 * sampleRate and channels are only known after decode has parsed the header packet. The volatile
 * flags are shared between the caller and the player thread. zanting and stopplay change them
 * under the object lock and call notifyAll, so a thread waiting in waitIfPaused wakes up.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.gagravarr.ogg.OggPacket;
import org.gagravarr.ogg.OggPacketReader;
import org.xiph.speex.SpeexDecoder;

/**
 * 播放 Ogg Speex 文件：在自己的线程上解码，用 AudioTrack 输出 16位 PCM。
 * isPlaying 在 startPlay 之后、播放结束或 stopplay 之前为 true。
 */
public class SpeexPlayer {

	private final String fileName;
	/** 播放进行中（含暂停） */
	private volatile boolean isPlay = false;
	private volatile boolean isPause = false;
	private volatile boolean isStop = false;

	private int sampleRate;
	private int channels;
	private AudioTrack track;
	/**
	 * Counts audio frames (samples per channel) handed to the track, so it can be compared with
	 * getPlaybackHeadPosition; 640 bytes of stereo 16-bit PCM add 160.
	 */
	private long written = 0;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void startPlay() {
		// Set before the thread starts, so isPlaying is already true when startPlay returns.
		isPlay = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}).start();
	}

	/** true 暂停，false 继续 */
	public void zanting(boolean pause) {
		synchronized (this) {
			isPause = pause;
			notifyAll();
		}
	}

	public void stopplay() {
		synchronized (this) {
			isStop = true;
			isPlay = false;
			notifyAll();
		}
	}

	public boolean isPlaying() {
		return isPlay;
	}

	private void play() {
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			decode(in, new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					writeTrack(b, off, len);
				}
			});
			// 等缓冲里剩下的声音放完
			while (track != null && !isStop && track.getPlaybackHeadPosition() < written) {
				waitIfPaused();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (track != null) {
				track.pause();
				track.flush();
				track.release();
				track = null;
			}
			isPlay = false;
		}
	}

	/** 在播放线程上写入 AudioTrack；暂停时在这里等待 */
	private void writeTrack(byte[] b, int off, int len) throws IOException {
		if (track == null) {
			int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
					: AudioFormat.CHANNEL_OUT_MONO;
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
		}
		waitIfPaused();
		while (len > 0 && !isStop) {
			// write may accept fewer bytes than asked, so off and len advance by what it took; a
			// zero or negative result aborts decoding with an IOException.
			int n = track.write(b, off, len);
			if (n <= 0) {
				throw new IOException("AudioTrack.write " + n);
			}
			off += n;
			len -= n;
			written += n / (2 * channels);
		}
	}

	private synchronized void waitIfPaused() {
		if (isPause && !isStop) {
			track.pause();
			while (isPause && !isStop) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt is treated as a stop so the thread does not stay parked.
					isStop = true;
				}
			}
			if (!isStop) {
				track.play();
			}
		}
	}

	/**
	 * 读 Ogg 包：第一个是 Speex 头（采样率、模式、声道、每包帧数），第二个是注释，
	 * 其后每个包解码成 16位小端 PCM 写到 out。stopplay 后停止。
	 */
	void decode(InputStream in, OutputStream out) throws IOException {
		OggPacketReader reader = new OggPacketReader(in);
		SpeexDecoder decoder = null;
		int frames = 1;
		int count = 0;
		byte[] pcm = null;
		OggPacket packet;
		while (!isStop && (packet = reader.getNextPacket()) != null) {
			byte[] data = packet.getData();
			count++;
			// Packets are counted from 1: the first is parsed as the header, the second matches no
			// branch, and later non-empty ones are decoded.
			if (count == 1) {
				// Rejects packets shorter than the fields read below or without the eight-byte
				// Speex signature.
				if (data.length < 80 || !"Speex   ".equals(new String(data, 0, 8, "US-ASCII"))) {
					throw new IOException("not an Ogg Speex file: " + fileName);
				}
				sampleRate = readInt(data, 36);
				int mode = readInt(data, 40);
				channels = readInt(data, 48);
				frames = Math.max(1, readInt(data, 64));
				decoder = new SpeexDecoder();
				decoder.init(mode, sampleRate, channels, true);
				// Sized from frames per packet, channels and 2 bytes per sample; one mono frame
				// per packet gives 1280 bytes.
				pcm = new byte[frames * 640 * channels * 2];
			} else if (count > 2 && data.length > 0) {
				decoder.processData(data, 0, data.length);
				// The first frame comes from the packet data; each further frame of the packet is
				// decoded by one processData(false) call before getProcessedData collects them
				// all.
				for (int i = 1; i < frames; i++) {
					decoder.processData(false);
				}
				int len = decoder.getProcessedData(pcm, 0);
				out.write(pcm, 0, len);
			}
		}
	}

	private static int readInt(byte[] b, int off) {
		// Little-endian: bytes 0x40 0x1F 0x00 0x00 give 0x1F40 = 8000.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16
				| (b[off + 3] & 0xff) << 24;
	}
}
