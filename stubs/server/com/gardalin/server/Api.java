// The small working replacement of the app's backend: the app's actions (c=<action>,
// the class apply URL) and the small HTML pages, each reply computed from the request and ServerState.
// Lists are bare JSON arrays, objects carry their fields at top level (no "data" key).
package com.gardalin.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.gardalin.server.ServerState.Answer;
import com.gardalin.server.ServerState.Cls;
import com.gardalin.server.ServerState.Item;
import com.gardalin.server.ServerState.Lesson;
import com.gardalin.server.ServerState.Msg;
import com.gardalin.server.ServerState.Question;
import com.gardalin.server.ServerState.Task;
import com.gardalin.server.ServerState.User;

class Api {
	static final int PAGE = 10;
	static final SecureRandom RND = new SecureRandom();

	/** a request: its query and form fields, its uploaded files (multipart) and the host it was sent to */
	static class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();
		String host = "2015.oralapp.example";
	}
	static class Upload {
		final String filename;
		final byte[] data;
		Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
	}

	final ServerState s;
	final Req r;

	Api(ServerState s, Req r) { this.s = s; this.r = r; }

	/** the reply object (a Map or a List, written as JSON), or null for an unknown action */
	Object call(String action) {
		switch (action) {
		case "check": return check();
		case "getstatus": return status();
		case "SetTime": return setTime();
		case "getquestion": return question();
		case "uploadans": return uploadAnswer();
		case "schedule": return schedule();
		case "gethistory": return history();
		case "review": return review();
		case "getClass": return classes();
		case "apply": return apply();
		case "getmsglist": return messages();
		case "Getmsginfo": return messageInfo();
		case "GetMissionInfo": return taskInfo();
		case "mission": return tasks();
		case "Delmsg": return deleteMessage();
		case "captcha": return captcha();
		case "reg": return register();
		case "resetpwd": return resetPassword();
		case "uploadavatar": return uploadAvatar();
		default: return null;
		}
	}

	// ---- account ----

	Object check() {
		String name = p("username");
		if (name.isEmpty()) { // log out
			for (User u : s.users) if (!p("token").isEmpty() && p("token").equals(u.token)) u.token = null;
			return ret(0, "退出成功");
		}
		for (User u : s.users)
			if (name.equals(u.phone) && u.password.equals(p("password"))) {
				u.token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
				return obj("ret", 0, "uid", u.uid, "token", u.token, "name", u.name, "avatar", avatar(u));
			}
		return ret(2, "用户名或密码错误");
	}

	Object status() {
		User u = auth();
		if (u == null) return bad();
		Cls c = cls(u.clsid);
		int checked = 0, unchecked = 0;
		float sum = 0;
		for (Answer a : s.answers(u.uid))
			if (a.status == 1) { checked++; sum += sc(a); } else unchecked++;
		int undone = 0, unread = 0;
		for (Task t : s.tasks) if (t.clsid == u.clsid && t.end >= ChronoUnit.DAYS.between(s.today, LocalDate.now())) undone++;
		for (Msg m : s.messages)
			if (m.clsid == u.clsid && !u.deleted.contains(m.msgId) && !u.delivered.contains(m.msgId)) unread++;
		Map<String, Object> o = obj("ret", 0, "avgscore", checked == 0 ? 0 : Math.round(sum * 10 / checked) / 10.0,
				"checked", checked, "unchecked", unchecked, "undomission", undone, "unreadmsg", unread, "clsid", c == null ? 0 : c.classId,
				"empwd", c == null ? "" : c.empwd, "emuser", c == null ? "" : c.emuser, "groupid", c == null ? "" : c.groupid,
				"clsname", c == null ? "" : c.classname, "avatar", avatar(u), "contactid", c == null ? "" : c.contactid,
				"yycode", c == null ? "" : c.yycode, "leave", u.leave);
		if (u.date != null) { // no date set: no lefttime (the app then keeps its "set the date" prompt) and so no abouturl
			o.put("lefttime", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(u.date)));
			o.put("abouturl", base() + "pages/about");
		}
		return o;
	}

	Object setTime() {
		User u = user(p("uid"));
		if (u == null) return ret(2, "用户不存在");
		try {
			u.date = LocalDate.parse(p("time"), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
		} catch (DateTimeParseException e) {
			return ret(2, "时间格式有误");
		}
		return ret(0, "设置成功");
	}

	Object captcha() {
		if (p("phone").isEmpty()) return ret(1, "请输入手机号");
		String code = String.format("%04d", RND.nextInt(10000));
		s.captchas.put(p("phone"), code);
		System.out.println("SMS to " + p("phone") + ": " + code); // the code goes only by SMS (stdout here), never in the reply
		return ret(0, "验证码已发送");
	}

	Object register() {
		String phone = p("phone");
		if (phone.isEmpty() || p("truename").isEmpty() || p("password").isEmpty()) return ret(1, "请填写完整的注册信息");
		if (s.user(phone) != null) return ret(1, "该手机号已注册");
		if (!p("captcha").equalsIgnoreCase(s.captchas.get(phone))) return ret(1, "验证码错误");
		User u = new User();
		for (User o : s.users) u.uid = Math.max(u.uid, o.uid);
		u.uid++;
		u.phone = phone;
		u.name = p("truename");
		u.password = p("password");
		s.users.add(u);
		s.captchas.remove(phone);
		return ret(0, "注册成功");
	}

	Object resetPassword() {
		User u = s.user(p("phone"));
		if (u == null) return ret(2, "该手机号未注册");
		if (p("password").isEmpty()) return ret(2, "请输入新密码");
		if (!p("captcha").equalsIgnoreCase(s.captchas.get(u.phone))) return ret(2, "验证码错误");
		u.password = p("password");
		s.captchas.remove(u.phone);
		return ret(1, "密码修改成功");
	}

	Object uploadAvatar() {
		User u = auth();
		if (u == null) return bad();
		Upload f = r.files.get("file");
		if (f == null || f.data.length == 0) return ret(2, "没有收到图片");
		String fn = f.filename.toLowerCase();
		u.avatar = "avatar-" + u.uid + "-" + (++s.seq) + (fn.endsWith(".png") ? ".png" : ".jpeg");
		s.files.put(u.avatar, f.data);
		return ret(0, "头像上传成功");
	}

	// ---- oral test and evaluations ----

	Object question() {
		User u = auth();
		if (u == null) return bad();
		Question q = null;
		int least = Integer.MAX_VALUE;
		for (Question c : s.questions) { // the question this user answered least often
			int n = 0;
			for (Answer a : s.answers(u.uid)) if (a.qid == c.id) n++;
			if (n < least) { least = n; q = c; }
		}
		if (q == null) return ret(2, "暂无题目");
		Map<String, Object> in = obj("question", q.question, "requests", q.requests, "id", q.id, "anstime", q.anstime,
				"pretime", q.pretime, "reftext", q.reftext, "refvoice", voice(q.refvoice), "reflen", len(q.refvoice));
		return obj("ret", 0, "question", OralServer.GSON.toJson(in));
	}

	Object uploadAnswer() {
		User u = auth();
		if (u == null) return bad();
		Question q = question(num(p("qid")));
		if (q == null) return ret(2, "题目不存在");
		Upload f = r.files.get("file");
		if (f == null || f.data.length == 0) return ret(2, "没有收到录音文件");
		Answer a = new Answer();
		for (Answer o : s.answers) a.id = Math.max(a.id, o.id);
		a.id++;
		a.uid = u.uid;
		a.qid = q.id;
		a.addtime = java.time.Instant.now().getEpochSecond();
		a.anslen = num(p("voicelen"));
		a.readtime = num(p("readtime"));
		a.alltime = num(p("alltime"));
		a.ans = "ans-" + a.id + ".ogg";
		s.files.put(a.ans, f.data);
		s.answers.add(a);
		return ret(0, "上传成功");
	}

	/** type 1: evaluated answers, 0: pending; newest first, PAGE per page, pages from 1 */
	Object history() {
		User u = auth();
		List<Object> l = new ArrayList<>();
		if (u == null) return l;
		List<Answer> mine = new ArrayList<>();
		for (Answer a : s.answers(u.uid)) if (a.status == num(p("type"))) mine.add(a);
		mine.sort(Comparator.comparingLong((Answer a) -> a.addtime).thenComparingInt(a -> a.id).reversed());
		int from = (Math.max(1, num(p("page"))) - 1) * PAGE;
		for (Answer a : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size())))
			l.add(obj("qid", a.id, "title", question(a.qid).requests, "addtime", "" + a.addtime, "labels", a.labels,
					"status", a.status, "sc", sc(a), "voice_len", a.anslen));
		return l;
	}

	/** qid is the answer id of a history row; elses are other learners' evaluated answers to the same question */
	Object review() {
		User u = auth();
		if (u == null) return bad();
		Answer a = null;
		for (Answer o : s.answers(u.uid)) if (o.id == num(p("qid"))) a = o;
		if (a == null) return ret(2, "没有找到该测评");
		Question q = question(a.qid);
		Map<String, Object> ower = obj("uid", u.uid, "uname", u.name, "question", q.question, "labels", a.labels,
				"anslen", a.anslen, "evalen", len(a.evavoice), "eva", a.eva, "evavoice", voice(a.evavoice), "sc", sc(a),
				"ans", url(a.ans), "addtime", "" + a.addtime, "endtime", a.status == 1 ? "" + a.endtime : null,
				"totalvoice", voice(a.totalvoice), "scitem", a.scitem);
		List<Object> elses = new ArrayList<>();
		for (Answer o : s.answers)
			if (o.qid == a.qid && o.uid != u.uid && o.status == 1) {
				User ou = s.user(o.uid);
				elses.add(obj("uid", ou.uid, "uname", ou.name, "avatar", avatar(ou), "eva", o.eva, "evavoice", voice(o.evavoice),
						"evalen", len(o.evavoice), "sc", sc(o), "labels", o.labels, "addtime", "" + o.addtime,
						"anslen", o.anslen, "ans", url(o.ans), "scitem", o.scitem));
			}
		return obj("ret", 0, "status", "" + a.status, "ower", ower, "elses", elses, "refans", q.reftext, "total", a.total,
				"totalvoice", voice(a.totalvoice), "totallen", len(a.totalvoice));
	}

	// ---- classes and schedule ----

	Object classes() {
		List<Object> l = new ArrayList<>();
		for (Cls c : s.classes) l.add(obj("classId", c.classId, "classname", c.classname));
		return l;
	}

	Object apply() {
		Cls c = cls(num(p("classid")));
		if (c == null) return ret(1, "班级不存在");
		User u = user(p("uid"));
		if (u == null) return ret(1, "用户不存在");
		u.clsid = c.classId;
		return ret(0, "加入班级成功");
	}

	Object schedule() {
		User u = auth();
		List<Object> l = new ArrayList<>();
		if (u == null) return l;
		List<Lesson> mine = new ArrayList<>();
		for (Lesson x : s.lessons) if (x.clsid == u.clsid) mine.add(x);
		mine.sort(Comparator.comparingInt(x -> x.day));
		for (Lesson x : mine)
			l.add(obj("date", s.today.plusDays(x.day).toString(), "tch", x.tch, "name", x.name, "bt", x.bt, "et", x.et));
		return l;
	}

	// ---- messages and tasks ----

	/** all of the user's class messages not deleted for the user (maxid is not used: the app drops the ones it has) */
	Object messages() {
		User u = auth();
		List<Object> l = new ArrayList<>();
		if (u == null) return l;
		for (Msg m : s.messages)
			if (m.clsid == u.clsid && !u.deleted.contains(m.msgId)) {
				u.delivered.add(m.msgId);
				l.add(msg(m));
			}
		return l;
	}

	Object messageInfo() {
		Msg m = msg(p("id"));
		if (m == null) return ret(2, "消息不存在");
		Map<String, Object> o = obj("ret", 0);
		o.putAll(msg(m));
		return o;
	}

	Object deleteMessage() {
		User u = auth();
		if (u == null) return bad();
		Msg m = msg(p("id"));
		if (m == null || m.clsid != u.clsid) return ret(2, "消息不存在");
		u.deleted.add(m.msgId);
		return ret(0, "删除成功");
	}

	Object tasks() {
		User u = auth();
		List<Object> l = new ArrayList<>();
		if (u == null) return l;
		for (Task t : s.tasks)
			if (t.clsid == num(p("clsid"))) l.add(obj("workId", t.workId, "title", t.title, "type", t.type, "url", taskUrl(t),
					"releaseTime", time(t.day)));
		return l;
	}

	Object taskInfo() {
		Task t = task(p("id"));
		if (t == null) return ret(2, "任务不存在");
		return obj("ret", 0, "workId", t.workId, "title", t.title, "type", t.type, "url", taskUrl(t), "releaseTime", time(t.day),
				"textContent", html(t.textContent));
	}

	/** the small HTML pages: /pages/about, /pages/msg/<id>, /pages/task/<id>; null when there is none */
	String page(String path) {
		String[] p = path.split("/");
		if (p.length == 3 && p[2].equals("about")) return page("关于口语面试", s.about);
		Msg m = p.length == 4 && p[2].equals("msg") ? msg(p[3]) : null;
		if (m != null) return page(m.title, html(m.textContent));
		Task t = p.length == 4 && p[2].equals("task") ? task(p[3]) : null;
		return t == null ? null : page(t.title, html(t.textContent));
	}

	// ---- helpers ----

	String p(String k) {
		String v = r.p.get(k);
		return v == null ? "" : v;
	}

	static int num(String v) {
		try {
			return (int) Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ret(int ret, String msg) { return obj("ret", ret, "msg", msg); }

	static Map<String, Object> bad() { return ret(2, "登录已失效，请重新登录"); }

	User user(String uid) {
		try {
			return s.user(Integer.parseInt(uid));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** the user named by uid when the token is that user's token */
	User auth() {
		User u = user(p("uid"));
		return u != null && u.token != null && u.token.equals(p("token")) ? u : null;
	}

	Cls cls(int id) {
		for (Cls c : s.classes) if (c.classId == id) return c;
		return null;
	}

	Question question(int id) {
		for (Question q : s.questions) if (q.id == id) return q;
		return null;
	}

	Msg msg(String id) {
		for (Msg m : s.messages) if (m.msgId.equals(id)) return m;
		return null;
	}

	Task task(String id) {
		for (Task t : s.tasks) if (t.workId.equals(id)) return t;
		return null;
	}

	Map<String, Object> msg(Msg m) {
		return obj("msgId", m.msgId, "title", m.title, "content", m.content, "releaseTime", time(m.day),
				"url", "0".equals(m.url) ? "0" : base() + "pages/msg/" + m.msgId, "textContent", html(m.textContent));
	}

	static float sc(Answer a) {
		float sum = 0;
		for (Item i : a.scitem) sum += i.sc;
		return sum;
	}

	String base() { return "http://" + r.host + "/"; }

	String url(String file) { return file == null ? "" : base() + "files/" + file; } // no file: no address

	String voice(String file) { return "0".equals(file) ? "0" : url(file); }

	int len(String voice) { return "0".equals(voice) ? 0 : ServerState.VOICE_SECS; }

	String avatar(User u) { return "null".equals(u.avatar) ? "null" : url(u.avatar); }

	String taskUrl(Task t) { return base() + "pages/task/" + t.workId; }

	/** releaseTime as a date and time: the detail shows it as is, the list cuts it to the date */
	String time(int day) { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((s.now + day * 86400L) * 1000)); }

	String html(String text) { return text.replace("{files}", base() + "files/"); }

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}
}
