// The small working replacement of the app's backend: the state it serves (users, classes, questions,
// lessons, messages, tasks, answers and files), seeded from stubs/server-data.json. Day offsets in the
// data count from the day it is loaded; seed images (PNG) and voices (Ogg Speex) are made here.
package com.gardalin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import com.google.gson.Gson;

public class ServerState {
	public static final String DATA = "stubs/server-data.json";
	/** length in seconds of every seed voice */
	public static final int VOICE_SECS = 2;

	public static class User {
		public int uid, clsid;
		public String phone, password, name, leave = "0", avatar = "null", token, date;
		public Set<String> deleted = new HashSet<>(), delivered = new HashSet<>();
	}
	public static class Cls { public int classId; public String classname, groupid, yycode, emuser, empwd, contactid; }
	public static class Question { public int id, anstime, pretime; public String question, requests, reftext, refvoice = "0"; }
	public static class Lesson { public int clsid, day; public String tch, name, bt, et; }
	public static class Msg { public int clsid, day; public String msgId, title, content, url, textContent; }
	public static class Task { public int clsid, day, end; public String workId, type, title, textContent; }
	public static class Item { public String nm; public int allsc, sc; }
	public static class Answer {
		public int id, uid, qid, status, day, anslen, readtime, alltime;
		public long addtime, endtime;
		public String labels = "", eva = "0", evavoice = "0", total = "0", totalvoice = "0", ans;
		public List<Item> scitem = new ArrayList<>();
	}

	Map<String, String> images;
	Map<String, Integer> voices;
	String about;
	List<Cls> classes;
	List<User> users;
	List<Question> questions;
	List<Lesson> lessons;
	List<Msg> messages;
	List<Task> tasks;
	List<Answer> answers;
	transient LocalDate today;
	transient long now;
	transient int seq;
	transient Map<String, byte[]> files;
	transient Map<String, String> captchas;

	static ServerState load() throws IOException {
		ServerState s;
		try (Reader r = Files.newBufferedReader(Path.of(DATA), StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, ServerState.class);
		}
		s.today = LocalDate.now();
		s.now = Instant.now().getEpochSecond();
		s.files = new HashMap<>();
		s.captchas = new HashMap<>();
		for (Map.Entry<String, String> e : s.images.entrySet())
			s.files.put(e.getKey(), png(Integer.decode(e.getValue())));
		for (Map.Entry<String, Integer> e : s.voices.entrySet())
			s.files.put(e.getKey(), speex(e.getValue()));
		for (Answer a : s.answers) {
			a.addtime = s.now + a.day * 86400L;
			if (a.status == 1) a.endtime = a.addtime + 7200;
			if (a.anslen == 0) a.anslen = VOICE_SECS;
		}
		return s;
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** VOICE_SECS of a sine tone, 8000 Hz mono, Speex narrowband in Ogg */
	static byte[] speex(int hz) throws IOException {
		SpeexEncoder enc = new SpeexEncoder();
		enc.init(0, 8, 8000, 1);
		File f = File.createTempFile("voice", ".ogg");
		OggSpeexWriter w = new OggSpeexWriter(0, 8000, 1, 1, false);
		w.open(f);
		w.writeHeader("oral server");
		byte[] pcm = new byte[320], out = new byte[1024];
		for (int t = 0; t < VOICE_SECS * 8000;) {
			for (int i = 0; i < 160; i++, t++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000.0));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			enc.processData(pcm, 0, pcm.length);
			w.writePacket(out, 0, enc.getProcessedData(out, 0));
		}
		w.close();
		byte[] b = Files.readAllBytes(f.toPath());
		f.delete();
		return b;
	}

	// ---- accessors for tests ----

	public synchronized User user(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}

	public synchronized User user(int uid) {
		for (User u : users) if (u.uid == uid) return u;
		return null;
	}

	/** the user's answers, oldest first (status 1 evaluated, 0 pending) */
	public synchronized List<Answer> answers(int uid) {
		List<Answer> l = new ArrayList<>();
		for (Answer a : answers) if (a.uid == uid) l.add(a);
		return l;
	}

	/** a served file by name or by its URL (e.g. an uploaded answer's Answer.ans, a user's avatar) */
	public synchronized byte[] file(String nameOrUrl) {
		return files.get(nameOrUrl.substring(nameOrUrl.lastIndexOf('/') + 1));
	}

	/** the code c=captcha last issued for the phone */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}
}
