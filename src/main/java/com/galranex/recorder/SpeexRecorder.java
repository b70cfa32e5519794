/*
 * Records from the microphone on its own thread and writes Speex-encoded packets to an Ogg file.
 * run opens the encoder and writer, then loops: it stops capture while not recording and otherwise
 * gathers 160-sample frames and passes each to encodeFrame. open, close and the writing part of
 * encodeFrame share the object lock, so finishRecording can close the file from another thread
 * between packets. The volume field is refreshed per frame for polling through getVolume.
 */
package com.galranex.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * 麦克风录音（8000Hz 单声道 16位），Speex 窄带编码后写成 Ogg Speex 文件。
 * 在自己的线程上运行：setRecording 开关录音（可暂停后继续写同一文件），finishRecording 结束并关好文件。
 */
public class SpeexRecorder implements Runnable {

	private static final int SAMPLE_RATE = 8000;
	/** 窄带模式，每帧 160 个采样（20ms），每个 Ogg 包一帧 */
	private static final int MODE = 0;
	private static final int QUALITY = 8;
	private static final int FRAME_SIZE = 160;

	private final String fileName;
	private volatile boolean isRecording = false;
	private volatile boolean isFinished = false;
	private volatile double volume = 0;

	private SpeexEncoder encoder;
	private OggSpeexWriter writer;
	private final byte[] packet = new byte[256];

	public SpeexRecorder(String fileName, Context context) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		AudioRecord record = null;
		try {
			open();
			// At least 3200 bytes, room for ten 160-sample 16-bit frames.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2 * 10);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			short[] frame = new short[FRAME_SIZE];
			int filled = 0;
			while (!isFinished) {
				if (!isRecording) {
					// 暂停：停止采集，文件保持打开
					if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						record.stop();
					}
					volume = 0;
					Thread.sleep(20);
					continue;
				}
				if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					record.startRecording();
				}
				// A read may return fewer samples than needed; filled keeps the offset so a frame
				// is completed across several reads before it is encoded.
				int n = record.read(frame, filled, FRAME_SIZE - filled);
				// A negative result is an error code; leaving the loop still releases the recorder
				// and closes the file in finally.
				if (n < 0) {
					break;
				}
				filled += n;
				if (filled == FRAME_SIZE) {
					encodeFrame(frame);
					filled = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (record != null) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					record.stop();
				}
				record.release();
			}
			close();
		}
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	/** 最近一帧的音量：均方值的分贝数，静音为 0，满幅约 90 */
	public double getVolume() {
		return volume;
	}

	/** 结束录音并关好文件，之后可以新建录音器重录 */
	public void finishRecording() {
		isRecording = false;
		isFinished = true;
		// Closes here as well as at the end of run, so the file is finished even while run is
		// blocked in read; the null check in encodeFrame then drops a frame still in flight.
		close();
	}

	synchronized void open() throws IOException {
		// If finishRecording already ran, no file is opened.
		if (isFinished) {
			return;
		}
		encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
		writer = new OggSpeexWriter(MODE, SAMPLE_RATE, 1, 1, false);
		writer.open(fileName);
		writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
	}

	/** 编码一帧（160 个采样）写入文件，并算出音量 */
	void encodeFrame(short[] frame) throws IOException {
		double sum = 0;
		for (short s : frame) {
			sum += s * s;
		}
		// When every sample is ±1000 the mean square is 1,000,000, giving about 60; the added 1
		// keeps silence at 0 instead of negative infinity.
		volume = 10 * Math.log10(1 + sum / frame.length);
		// Shares the lock with open and close so a packet is never written to a writer that is
		// being closed.
		synchronized (this) {
			if (writer == null) {
				return;
			}
			encoder.processData(frame, 0, frame.length);
			int len = encoder.getProcessedData(packet, 0);
			writer.writePacket(packet, 0, len);
		}
	}

	private synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
}
