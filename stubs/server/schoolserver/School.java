// Part of the stand-in for the school's backend (see SchoolServer): the school's data in memory and one
// method per call of server-api.md, each computing its reply from the data and the request.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class School {
	final JSONObject data;
	/** Uploaded pictures by the path that the replies name. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** The guardian who last logged in: the upload of an avatar names no one, so it is theirs. */
	private String session = "";
	private int uploadCount = 0;

	School(JSONObject data) {
		this.data = data;
	}

	// ---------------------------------------------------------------- login, account

	JSONObject login(Request r) throws JSONException {
		JSONObject g = find("guardians", "phone", r.get("user"));
		String pwd = r.get("pwd");
		int result;
		if (g == null || !g.optBoolean("registered")) {
			result = 1;
		} else if (g.optBoolean("reservedPhoneMismatch")) {
			result = 3;
		} else if (g.isNull("password")) {
			result = 2;
		} else if (pwd.isEmpty()) {
			result = 4;
		} else if (pwd.equals(g.getString("password"))) {
			result = 7;
		} else {
			result = 5;
		}
		return loginReply(result, result == 2 || result == 7 ? g : null);
	}

	private JSONObject loginReply(int result, JSONObject g) throws JSONException {
		JSONArray rst = new JSONArray();
		if (g != null) {
			session = g.getString("guardianrecord");
			for (JSONObject s : children(g)) {
				rst.put(new JSONObject().put("stuname", s.getString("stuname")).put("cardidy", s.getString("cardidy"))
						.put("orgidl", s.getString("orgidl")).put("sturecord", s.getString("sturecord")));
			}
		}
		return new JSONObject().put("result", result).put("guardianname", g == null ? "" : g.getString("name"))
				.put("guardianrecord", g == null ? "" : g.getString("guardianrecord")).put("rst", rst);
	}

	/** A phone that the school holds for a child (a guardian entry not yet registered) becomes an account. */
	JSONObject regist(Request r) throws JSONException {
		String phone = r.get("userid");
		JSONObject g = find("guardians", "phone", phone);
		String msg;
		if (!phone.matches("1\\d{10}")) {
			msg = "手机号不合法";
		} else if (g == null) {
			msg = "该手机号未在学校预留，请联系班主任";
		} else if (g.optBoolean("registered")) {
			msg = "该手机号已注册，请直接登录";
		} else {
			g.put("registered", true);
			return loginReply(2, g).put("has", true).put("msg", "注册成功");
		}
		return new JSONObject().put("has", false).put("msg", msg);
	}

	/** type 1 sets a first password (pwd = the new one); type 2 changes it (pwd = the old one, newpwd). */
	JSONObject password(Request r) throws JSONException {
		JSONObject g = find("guardians", "phone", r.get("user"));
		boolean ok = false;
		if (g != null && g.optBoolean("registered")) {
			if ("1".equals(r.get("type")) && g.isNull("password") && !r.get("pwd").isEmpty()) {
				g.put("password", r.get("pwd"));
				ok = true;
			} else if ("2".equals(r.get("type")) && !g.isNull("password") && r.get("pwd").equals(g.getString("password"))
					&& !r.get("newpwd").isEmpty()) {
				g.put("password", r.get("newpwd"));
				ok = true;
			}
		}
		return new JSONObject().put("flag", ok);
	}

	JSONObject version(Request r) throws JSONException {
		JSONObject offered = data.getJSONObject("appVersion");
		boolean newer = compareVersions(offered.getString("version"), r.get("version")) > 0;
		JSONObject bean = new JSONObject().put("version", offered.getString("version")).put("updates", offered.getString("updates"));
		return new JSONObject().put("bean", newer ? bean : JSONObject.NULL).put("rst", newer)
				.put("version", offered.getString("version")).put("updates", offered.getString("updates"));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? leadingNumber(x[i]) : 0;
			int q = i < y.length ? leadingNumber(y[i]) : 0;
			if (p != q) {
				return p - q;
			}
		}
		return 0;
	}

	private static int leadingNumber(String s) {
		String digits = s.replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ---------------------------------------------------------------- child, contacts, avatar

	JSONObject childInfo(Request r) throws JSONException {
		JSONObject s = find("students", "sturecord", r.get("childid"));
		if (s == null) {
			return new JSONObject().put("bean", JSONObject.NULL);
		}
		return new JSONObject().put("bean", new JSONObject().put("childname", s.getString("stuname"))
				.put("classname", s.getString("class")).put("studentid", s.get("studentid"))
				.put("school", school(s).getString("name")).put("enrollmentDate", s.get("enrolment")));
	}

	JSONObject contactInfo(Request r) throws JSONException {
		JSONObject s = find("students", "sturecord", r.get("sturecord"));
		Object teacherPhone = JSONObject.NULL;
		Object schoolPhone = JSONObject.NULL;
		if (s != null) {
			JSONObject cls = schoolClass(s);
			teacherPhone = cls == null ? JSONObject.NULL : cls.get("teacherphone");
			schoolPhone = school(s).get("phone");
		}
		return new JSONObject().put("userphone", teacherPhone).put("orgphone1", schoolPhone);
	}

	JSONObject leaveMessage(Request r) throws JSONException {
		JSONObject g = find("guardians", "guardianrecord", r.get("userid"));
		if (g == null || r.get("detail").isEmpty()) {
			return new JSONObject().put("flag", false);
		}
		data.getJSONArray("leaveMessages").put(new JSONObject().put("id", nextId("leaveMessages", "id"))
				.put("guardianrecord", g.getString("guardianrecord")).put("detail", r.get("detail")).put("time", now())
				.put("reply", "").put("replytime", ""));
		return new JSONObject().put("flag", true);
	}

	/** The replied leave messages of the guardian (userid). */
	JSONObject systemMessages(Request r) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject m : list("leaveMessages")) {
			if (m.getString("guardianrecord").equals(r.get("userid")) && !m.getString("reply").isEmpty()) {
				all.add(m);
			}
		}
		newestFirst(all, "replytime");
		JSONArray items = new JSONArray();
		for (JSONObject m : page(all, r.num("pageIndex", 1), r.num("pageSize", 15))) {
			items.put(new JSONObject().put("qcontent", "问：" + m.getString("detail") + "\n答：" + m.getString("reply"))
					.put("time", m.getString("replytime")));
		}
		return new JSONObject().put("list", items).put("totalRecord", all.size());
	}

	JSONObject uploadHeadpic(Request r) throws JSONException {
		JSONObject g = find("guardians", "guardianrecord", r.first("userrecord", "guardianrecord", "userid"));
		if (g == null) {
			g = find("guardians", "guardianrecord", session);
		}
		Request.Upload file = r.files.get("uploadfile");
		if (g == null || file == null || file.bytes.length == 0) {
			return new JSONObject().put("flag", false).put("path", "");
		}
		String path = store("head", file);
		g.put("headpic", path);
		return new JSONObject().put("flag", true).put("path", picUrl(path));
	}

	JSONObject saveStuLocation(Request r) throws JSONException {
		JSONObject page = data.getJSONObject("dulianka");
		page.put("visits", page.getInt("visits") + 1);
		return new JSONObject().put("flag", true);
	}

	// ---------------------------------------------------------------- home counts

	JSONObject maindo(Request r) throws JSONException {
		String sturecord = r.get("sturecord");
		String orgid = r.get("schema");
		JSONObject student = find("students", "sturecord", sturecord);
		int circlePosts = 0;
		if (student != null) {
			for (JSONObject c : list("circles")) {
				if (c.getString("orgid").equals(student.getString("orgidl")) && c.getString("class").equals(student.getString("class"))) {
					circlePosts += posts(String.valueOf(c.getInt("circlerecord"))).size();
				}
			}
		}
		JSONObject welcome = data.getJSONObject("welcome");
		JSONArray urls = new JSONArray();
		for (JSONObject b : list("banners")) {
			urls.put(new JSONObject().put("bannerUrl", picUrl(b.getString("pic"))).put("newId", b.getString("newId")));
		}
		return new JSONObject().put("safety", news(1).size()).put("report", news(2).size()).put("rescue", news(4).size())
				.put("notice", forStudent("notices", sturecord, orgid).size())
				.put("attendance", attendanceDays(r.get("cardnum"), orgid).size())
				.put("homework", homeworkFeed(sturecord, orgid, "").size())
				.put("atschool", assessments(sturecord).size())
				.put("circleinfo", circlePosts)
				.put("welcome", new JSONObject().put("newdetail", welcome.getString("detail")).put("newpic", picUrl(welcome.getString("pic"))))
				.put("urls", urls);
	}

	JSONObject noticeRemind(Request r) throws JSONException {
		return new JSONObject().put("totalRecord", forStudent("notices", r.get("user"), r.get("orgid")).size());
	}

	JSONObject announceRemind(Request r) throws JSONException {
		return new JSONObject().put("totalRecord", announcements(r.get("orgid")).size());
	}

	JSONObject homeworkRemind(Request r) throws JSONException {
		return new JSONObject().put("totalRecord", forStudent("homework", r.get("user"), r.get("orgid")).size());
	}

	JSONObject attendanceCount(Request r) throws JSONException {
		return new JSONObject().put("totalrecord", attendanceDays(r.get("cardidy"), r.get("orgid")).size());
	}

	// ---------------------------------------------------------------- news

	private List<JSONObject> news(int type) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject n : list("news")) {
			if (n.getInt("type") == type) {
				all.add(n);
			}
		}
		newestFirst(all, "createTime");
		return all;
	}

	/** 15 a page, as the caller shows them. */
	JSONObject newsList(Request r) throws JSONException {
		List<JSONObject> all = news(r.num("newstype", 0));
		JSONArray items = new JSONArray();
		for (JSONObject n : page(all, r.num("currentpage", 1), 15)) {
			items.put(new JSONObject().put("createTime", n.getString("createTime")).put("newTitle", n.getString("title"))
					.put("newSummary", n.getString("summary")).put("newPic", picUrl(n.getString("pic"))).put("newId", n.getString("newId")));
		}
		return new JSONObject().put("totalrecord", all.size()).put("list", items);
	}

	JSONObject oneNews(Request r) throws JSONException {
		JSONObject n = find("news", "newId", r.get("newid"));
		if (n == null) {
			return new JSONObject().put("bean", JSONObject.NULL);
		}
		return new JSONObject().put("bean", new JSONObject().put("newtitle", n.getString("title")).put("newsummary", n.getString("summary")));
	}

	/** The news item for the editor page, or null. */
	JSONObject newsItem(String id) {
		return find("news", "newId", id);
	}

	// ---------------------------------------------------------------- announcements, notices, homework list

	private List<JSONObject> announcements(String orgid) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject m : list("announcements")) {
			if (m.getString("orgid").equals(orgid)) {
				all.add(m);
			}
		}
		newestFirst(all, "time");
		return all;
	}

	/** Items of the list for the student's school, whole-school ones ("class": "") and those of the student's class. */
	private List<JSONObject> forStudent(String key, String sturecord, String orgid) throws JSONException {
		JSONObject student = find("students", "sturecord", sturecord);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject m : list(key)) {
			if (m.getString("orgid").equals(orgid)
					&& (m.getString("class").isEmpty() || student != null && m.getString("class").equals(student.getString("class")))) {
				all.add(m);
			}
		}
		newestFirst(all, "time");
		return all;
	}

	JSONObject announcementList(Request r) throws JSONException {
		return messageList(announcements(r.get("schema")), r);
	}

	JSONObject noticeList(Request r) throws JSONException {
		return messageList(forStudent("notices", r.get("user"), r.get("schema")), r);
	}

	JSONObject homeworkList(Request r) throws JSONException {
		return messageList(forStudent("homework", r.get("user"), r.get("orgid")), r);
	}

	private JSONObject messageList(List<JSONObject> all, Request r) throws JSONException {
		JSONArray rst = new JSONArray();
		for (JSONObject m : page(all, r.num("page", 1), r.num("pagesize", 15))) {
			rst.put(new JSONObject().put("msgid", m.getString("msgid")).put("time", m.getString("time")).put("title", m.getString("title"))
					.put("msgisurgent", m.getString("msgisurgent")).put("username", m.getString("username")));
		}
		return new JSONObject().put("totalrecord", all.size()).put("rst", rst);
	}

	JSONObject announcementOne(Request r) throws JSONException {
		return messageOne(find("announcements", "msgid", r.get("msgid")));
	}

	JSONObject noticeOne(Request r) throws JSONException {
		return messageOne(find("notices", "msgid", r.get("msgid")));
	}

	JSONObject homeworkOne(Request r) throws JSONException {
		return messageOne(find("homework", "msgid", r.get("msgid")));
	}

	/** desc is the HTML in JavaScript escape() form (%XX, %uXXXX), as the detail screens unescape it. */
	private JSONObject messageOne(JSONObject m) throws JSONException {
		if (m == null) {
			return new JSONObject().put("title", "").put("username", "").put("date", "").put("msgisurgent", "").put("desc", "");
		}
		return new JSONObject().put("title", m.getString("title")).put("username", m.getString("username")).put("date", m.getString("time"))
				.put("msgisurgent", m.getString("msgisurgent")).put("desc", escape(m.getString("desc")));
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || "@*_+-./".indexOf(c) >= 0)) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- homework feed

	private List<JSONObject> homeworkFeed(String sturecord, String orgid, String course) throws JSONException {
		JSONObject student = find("students", "sturecord", sturecord);
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (student == null) {
			return all;
		}
		for (JSONObject m : list("homeworkFeed")) {
			if (m.getString("orgid").equals(orgid) && m.getString("class").equals(student.getString("class")) && courseMatches(m.getInt("course"), course)) {
				all.add(m);
			}
		}
		newestFirst(all, "time");
		return all;
	}

	JSONObject homeworkFeed(Request r) throws JSONException {
		List<JSONObject> all = homeworkFeed(r.get("msgsendee"), r.get("schema"), r.get("courserecord"));
		JSONArray items = new JSONArray();
		for (JSONObject m : page(all, r.num("pageIndex", 1), r.num("pageSize", 5))) {
			items.put(new JSONObject().put("msgsender", m.getString("sender")).put("courserecord", courseName(m.getInt("course")))
					.put("msgsenddate", m.getString("time")).put("msgcontent", m.getString("content")).put("msgattach", m.getString("attach")));
		}
		return new JSONObject().put("page", pageInfo(all.size(), r)).put("msgsendlist", items);
	}

	/** An empty filter, an unknown course or the course marked "all" lets every course through. */
	private boolean courseMatches(int course, String filter) throws JSONException {
		JSONObject c = find("courses", "id", filter);
		return c == null || c.optBoolean("all") || c.getInt("id") == course;
	}

	private String courseName(int id) throws JSONException {
		JSONObject c = find("courses", "id", String.valueOf(id));
		return c == null ? "" : c.getString("name");
	}

	private JSONObject pageInfo(int total, Request r) throws JSONException {
		return new JSONObject().put("totalData", total).put("pageIndex", r.num("pageIndex", 1)).put("pageSize", r.num("pageSize", 5));
	}

	// ---------------------------------------------------------------- questions and answers

	boolean questionsOpen() {
		return data.optBoolean("questionsOpen");
	}

	JSONObject askList(Request r) throws JSONException {
		if (!questionsOpen()) {
			return closedList();
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject q : list("questions")) {
			if (courseMatches(q.getInt("course"), r.get("askcourse")) && (r.get("asksender").isEmpty() || q.getString("asker").equals(r.get("asksender")))) {
				all.add(q);
			}
		}
		newestFirst(all, "updatetime");
		return questionPage(all, r);
	}

	/** The questions that the answerer answered, the latest answered first. */
	JSONObject myAnswers(Request r) throws JSONException {
		if (!questionsOpen()) {
			return closedList();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject a : list("answers")) {
			if (!r.get("answerer").isEmpty() && a.getString("answerer").equals(r.get("answerer"))) {
				mine.add(a);
			}
		}
		newestFirst(mine, "time");
		Set<String> askids = new LinkedHashSet<String>();
		for (JSONObject a : mine) {
			askids.add(a.getString("askid"));
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String askid : askids) {
			JSONObject q = find("questions", "askid", askid);
			if (q != null && courseMatches(q.getInt("course"), r.get("anscourse"))) {
				all.add(q);
			}
		}
		return questionPage(all, r);
	}

	private JSONObject questionPage(List<JSONObject> all, Request r) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject q : page(all, r.num("pageIndex", 1), r.num("pageSize", 5))) {
			items.put(new JSONObject().put("asksender", q.getString("askername")).put("courserecord", courseName(q.getInt("course")))
					.put("askupdatetime", q.getString("updatetime")).put("askcontent", q.getString("content")).put("askattach", q.getString("attach"))
					.put("askid", q.getString("askid")).put("askcount", String.valueOf(answers(q.getString("askid")).size()))
					.put("askroles", q.getString("askroles")));
		}
		return new JSONObject().put("isopen", "1").put("page", pageInfo(all.size(), r)).put("list", items);
	}

	private JSONObject closedList() throws JSONException {
		return new JSONObject().put("isopen", "0").put("page", new JSONObject().put("totalData", 0)).put("list", new JSONArray());
	}

	private List<JSONObject> answers(String askid) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : list("answers")) {
			if (a.getString("askid").equals(askid)) {
				all.add(a);
			}
		}
		newestFirst(all, "time");
		return all;
	}

	JSONObject answerList(Request r) throws JSONException {
		if (!questionsOpen()) {
			return closedList();
		}
		List<JSONObject> all = answers(r.get("askid"));
		JSONArray items = new JSONArray();
		for (JSONObject a : page(all, r.num("pageIndex", 1), r.num("pageSize", 5))) {
			items.put(new JSONObject().put("anssender", a.getString("name")).put("anstime", a.getString("time"))
					.put("anscontent", a.getString("content")).put("ansattach", a.getString("attach")).put("askid", a.getString("askid")));
		}
		return new JSONObject().put("isopen", "1").put("page", pageInfo(all.size(), r)).put("list", items);
	}

	/**
	 * flag 1: the day's limit of questions reached; 2: sent; 3: asked again within the interval, minis = minutes
	 * to wait; 5: a parameter is missing or wrong (unknown guardian or subject, no text, count not the files sent).
	 */
	JSONObject askSave(Request r) throws JSONException {
		if (!questionsOpen()) {
			return saveReply("0", "", "");
		}
		JSONObject g = find("guardians", "guardianrecord", r.get("asksender"));
		JSONObject course = find("courses", "id", r.get("askcourserecord"));
		List<Request.Upload> files = numberedFiles(r);
		if (g == null || course == null || course.optBoolean("all") || r.get("askcontent").isEmpty() || r.num("count", files.size()) != files.size()) {
			return saveReply("1", "5", "0");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject q : list("questions")) {
			if (q.getString("asker").equals(g.getString("guardianrecord"))) {
				mine.add(q);
			}
		}
		String limit = limitFlag(mine, "time", "maxQuestionsPerDay", "questionIntervalMinutes");
		if (limit != null) {
			return saveReply("1", limit.substring(0, 1), limit.substring(2));
		}
		String time = now();
		data.getJSONArray("questions").put(new JSONObject().put("askid", String.valueOf(nextId("questions", "askid")))
				.put("asker", g.getString("guardianrecord")).put("askername", g.getString("name")).put("askroles", "家长")
				.put("course", course.getInt("id")).put("content", r.get("askcontent")).put("attach", storeAll("ask", files))
				.put("time", time).put("updatetime", time));
		return saveReply("1", "2", "0");
	}

	/** Flags as for a question, for an answer. */
	JSONObject answerSave(Request r) throws JSONException {
		if (!questionsOpen()) {
			return saveReply("0", "", "");
		}
		JSONObject g = find("guardians", "guardianrecord", r.get("answerer"));
		JSONObject q = find("questions", "askid", r.get("askid"));
		List<Request.Upload> files = numberedFiles(r);
		if (g == null || q == null || r.get("anscontent").isEmpty() || r.num("count", files.size()) != files.size()) {
			return saveReply("1", "5", "0");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject a : list("answers")) {
			if (a.getString("answerer").equals(g.getString("guardianrecord"))) {
				mine.add(a);
			}
		}
		String limit = limitFlag(mine, "time", "maxAnswersPerDay", "answerIntervalMinutes");
		if (limit != null) {
			return saveReply("1", limit.substring(0, 1), limit.substring(2));
		}
		String time = now();
		data.getJSONArray("answers").put(new JSONObject().put("ansid", nextId("answers", "ansid")).put("askid", q.getString("askid"))
				.put("answerer", g.getString("guardianrecord")).put("name", g.getString("name")).put("content", r.get("anscontent"))
				.put("attach", storeAll("answer", files)).put("time", time));
		q.put("updatetime", time);
		return saveReply("1", "2", "0");
	}

	/** "1 0" when the day's limit is reached, "3 m" when the last one is younger than the interval, else null. */
	private String limitFlag(List<JSONObject> mine, String timeKey, String maxKey, String intervalKey) throws JSONException {
		JSONObject rules = data.getJSONObject("rules");
		String today = now().substring(0, 10);
		int todayCount = 0;
		long last = 0;
		for (JSONObject item : mine) {
			String t = item.getString(timeKey);
			if (t.startsWith(today)) {
				todayCount++;
			}
			last = Math.max(last, parse(t));
		}
		if (todayCount >= rules.getInt(maxKey)) {
			return "1 0";
		}
		long wait = last + rules.getInt(intervalKey) * 60000L - System.currentTimeMillis();
		if (wait > 0) {
			return "3 " + (wait + 59999) / 60000;
		}
		return null;
	}

	private static JSONObject saveReply(String isopen, String flag, String minis) throws JSONException {
		return new JSONObject().put("isopen", isopen).put("flag", flag).put("minis", minis);
	}

	/** The parts uploadfile1..n, in order. */
	private static List<Request.Upload> numberedFiles(Request r) {
		List<Request.Upload> files = new ArrayList<Request.Upload>();
		for (int i = 1; r.files.containsKey("uploadfile" + i); i++) {
			files.add(r.files.get("uploadfile" + i));
		}
		return files;
	}

	// ---------------------------------------------------------------- circles

	private List<JSONObject> circlesOf(JSONObject g) throws JSONException {
		List<JSONObject> circles = new ArrayList<JSONObject>();
		if (g == null) {
			return circles;
		}
		for (JSONObject c : list("circles")) {
			for (JSONObject s : children(g)) {
				if (c.getString("orgid").equals(s.getString("orgidl")) && c.getString("class").equals(s.getString("class")) && !circles.contains(c)) {
					circles.add(c);
				}
			}
		}
		return circles;
	}

	JSONObject circleList(Request r) throws JSONException {
		JSONObject g = find("guardians", "guardianrecord", r.get("userrecord"));
		JSONArray items = new JSONArray();
		for (JSONObject c : circlesOf(g)) {
			items.put(new JSONObject().put("circlerecord", c.getInt("circlerecord")).put("className", c.getString("class"))
					.put("username", g.getString("name")));
		}
		return new JSONObject().put("list", items);
	}

	private List<JSONObject> posts(String circlerecord) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject p : list("posts")) {
			if (String.valueOf(p.getInt("circlerecord")).equals(circlerecord)) {
				all.add(p);
			}
		}
		newestFirst(all, "date");
		return all;
	}

	/** The posts of the circle sent, or of all the guardian's circles when none is. */
	JSONObject postList(Request r) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (!r.get("circlerecord").isEmpty()) {
			all = posts(r.get("circlerecord"));
		} else {
			for (JSONObject c : circlesOf(find("guardians", "guardianrecord", r.first("userrecord", "guardianrecord")))) {
				all.addAll(posts(String.valueOf(c.getInt("circlerecord"))));
			}
			newestFirst(all, "date");
		}
		JSONArray items = new JSONArray();
		for (JSONObject p : page(all, r.num("pageIndex", 1), r.num("pageSize", 5))) {
			JSONObject sender = find("guardians", "guardianrecord", p.getString("sender"));
			StringBuilder praisers = new StringBuilder();
			JSONArray praises = p.getJSONArray("praises");
			for (int i = 0; i < praises.length(); i++) {
				praisers.append(i == 0 ? "" : ",").append(praises.getJSONObject(i).getString("name"));
			}
			JSONArray comments = new JSONArray();
			JSONArray stored = p.getJSONArray("comments");
			for (int i = 0; i < stored.length(); i++) {
				JSONObject c = stored.getJSONObject(i);
				comments.put(new JSONObject().put("commentusername", c.getString("name")).put("commentdate", c.getString("date"))
						.put("commentcontent", c.getString("content")));
			}
			items.put(new JSONObject().put("headpic", picUrl(sender == null ? p.getString("headpic") : sender.getString("headpic")))
					.put("attach", p.getString("attach")).put("username", p.getString("sendername")).put("senddate", p.getString("date"))
					.put("praisesum", praises.length()).put("msgcontent", p.getString("content")).put("praisestr", praisers.toString())
					.put("commentsum", stored.length()).put("msgid", p.getInt("msgid")).put("comments", comments));
		}
		return new JSONObject().put("page", pageInfo(all.size(), r)).put("list", items);
	}

	/** commenttype 1 comments, 2 praises; a second praise of one post by one guardian answers "praise". */
	JSONObject comment(Request r) throws JSONException {
		JSONObject post = find("posts", "msgid", r.get("cmsgrecord"));
		JSONObject g = find("guardians", "guardianrecord", r.get("commenter"));
		String flag = "false";
		if (post != null && g != null) {
			if ("2".equals(r.get("commenttype"))) {
				flag = "true";
				JSONArray praises = post.getJSONArray("praises");
				for (int i = 0; i < praises.length(); i++) {
					if (praises.getJSONObject(i).getString("user").equals(g.getString("guardianrecord"))) {
						flag = "praise";
					}
				}
				if (flag.equals("true")) {
					praises.put(new JSONObject().put("user", g.getString("guardianrecord")).put("name", g.getString("name")));
				}
			} else if ("1".equals(r.get("commenttype")) && !r.get("commentcontent").isEmpty()) {
				post.getJSONArray("comments").put(new JSONObject().put("commenter", g.getString("guardianrecord")).put("name", g.getString("name"))
						.put("date", now()).put("content", r.get("commentcontent")));
				flag = "true";
			}
		}
		return new JSONObject().put("flag", flag);
	}

	/** A topic goes to the circle sent, or to the guardian's first circle. */
	JSONObject postSave(Request r) throws JSONException {
		JSONObject g = find("guardians", "guardianrecord", r.get("userrecord"));
		List<JSONObject> circles = circlesOf(g);
		JSONObject circle = r.get("circlerecord").isEmpty() ? (circles.isEmpty() ? null : circles.get(0)) : find("circles", "circlerecord", r.get("circlerecord"));
		String content = r.first("msgcontent", "anscontent");
		List<Request.Upload> files = numberedFiles(r);
		if (g == null || circle == null || !circles.contains(circle) || content.isEmpty() || r.num("count", files.size()) != files.size()) {
			return new JSONObject().put("flag", false);
		}
		data.getJSONArray("posts").put(new JSONObject().put("msgid", nextId("posts", "msgid")).put("circlerecord", circle.getInt("circlerecord"))
				.put("sender", g.getString("guardianrecord")).put("sendername", g.getString("name")).put("headpic", "").put("date", now())
				.put("content", content).put("attach", storeAll("circle", files)).put("praises", new JSONArray()).put("comments", new JSONArray()));
		return new JSONObject().put("flag", true);
	}

	// ---------------------------------------------------------------- scores, assessments

	private List<JSONObject> exams(String studentid) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject e : list("exams")) {
			if (String.valueOf(e.getInt("studentid")).equals(studentid)) {
				all.add(e);
			}
		}
		return all;
	}

	/** The app reads examsemester "1" as the first term and examtype "1" as an ordinary exam; anything else as the second term, the final. */
	private static JSONObject examItem(JSONObject e) throws JSONException {
		return new JSONObject().put("examsemester", "第一学期".equals(e.getString("examsemester")) ? "1" : "2")
				.put("examtype", "期末考试".equals(e.getString("examtype")) ? "2" : "1").put("examyear", e.getString("examyear"));
	}

	private static JSONArray examItems(List<JSONObject> exams) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject e : exams) {
			items.put(examItem(e));
		}
		return items;
	}

	/** The guardian's children, and the exams of the first child. */
	JSONObject examStudents(Request r) throws JSONException {
		JSONObject g = find("guardians", "phone", r.get("guiderPhone"));
		JSONArray students = new JSONArray();
		List<JSONObject> exams = new ArrayList<JSONObject>();
		if (g != null && g.optBoolean("registered")) {
			for (JSONObject s : children(g)) {
				students.put(new JSONObject().put("name", s.getString("stuname")).put("studentid", s.getInt("studentid")));
			}
			if (students.length() > 0) {
				exams = exams(String.valueOf(students.getJSONObject(0).getInt("studentid")));
			}
		}
		return new JSONObject().put("list", students).put("bean", examItems(page(exams, r.num("pagenum", 1), r.num("pagesize", 15))))
				.put("total", exams.size());
	}

	JSONObject yearExams(Request r) throws JSONException {
		List<JSONObject> exams = exams(r.get("stuid"));
		return new JSONObject().put("total", exams.size()).put("list", examItems(page(exams, r.num("pagenum", 1), r.num("pagesize", 15))));
	}

	JSONObject scoreList(Request r) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject e : exams(r.get("stuid"))) {
			JSONObject item = examItem(e);
			if (item.getString("examyear").equals(r.get("examyear")) && item.getString("examsemester").equals(r.get("examsemester"))
					&& item.getString("examtype").equals(r.get("examtype"))) {
				JSONArray scores = e.getJSONArray("scores");
				for (int i = 0; i < scores.length(); i++) {
					JSONObject s = scores.getJSONObject(i);
					items.put(new JSONObject().put("stuscore", s.get("stuscore")).put("coursename", s.getString("coursename")));
				}
			}
		}
		return new JSONObject().put("list", items);
	}

	private List<JSONObject> assessments(String sturecord) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : list("assessments")) {
			if (a.getString("sturecord").equals(sturecord)) {
				all.add(a);
			}
		}
		newestFirst(all, "date");
		return all;
	}

	/** stuid is the child's sturecord; msgcontent is the rating: 0 needs effort, 1 excellent, 2 good. */
	JSONObject assessmentList(Request r) throws JSONException {
		List<JSONObject> all = assessments(r.get("stuid"));
		JSONArray items = new JSONArray();
		for (JSONObject a : page(all, r.num("pagenum", 1), r.num("pagesize", 15))) {
			items.put(new JSONObject().put("msgcontent", a.getString("rating")).put("msgsenddate", a.getString("date")).put("msgid", a.getString("msgid")));
		}
		return new JSONObject().put("result", find("students", "sturecord", r.get("stuid")) != null).put("totalcomments", all.size())
				.put("commentlist", items);
	}

	// ---------------------------------------------------------------- attendance (card swipes)

	private List<JSONObject> swipes(JSONObject student) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (student == null || student.getString("cardidy").isEmpty()) {
			return all;
		}
		for (JSONObject s : list("swipes")) {
			if (s.getString("cardidy").equals(student.getString("cardidy"))) {
				all.add(s);
			}
		}
		newestFirst(all, "time");
		return all;
	}

	private JSONObject studentByCard(String cardidy, String orgid) throws JSONException {
		JSONObject s = cardidy.isEmpty() ? null : find("students", "cardidy", cardidy);
		return s != null && s.getString("orgidl").equals(orgid) ? s : null;
	}

	/** The days with an in or out swipe, the newest first: morning before 12:00; in each half an in opens a record, an out closes it. */
	private List<JSONObject> attendanceDays(String cardidy, String orgid) throws JSONException {
		JSONObject student = studentByCard(cardidy, orgid);
		Map<String, JSONArray[]> days = new TreeMap<String, JSONArray[]>(Collections.reverseOrder());
		List<JSONObject> oldestFirst = swipes(student);
		Collections.reverse(oldestFirst);
		for (JSONObject s : oldestFirst) {
			String state = s.getString("state");
			if (!state.equals("1") && !state.equals("2")) {
				continue;
			}
			String date = s.getString("time").substring(0, 10);
			JSONArray[] halves = days.get(date);
			if (halves == null) {
				halves = new JSONArray[] { new JSONArray(), new JSONArray() };
				days.put(date, halves);
			}
			JSONArray half = halves[s.getString("time").substring(11).compareTo("12:00:00") < 0 ? 0 : 1];
			JSONObject record = half.length() == 0 ? null : half.getJSONObject(half.length() - 1);
			if (record == null || !record.isNull("outSchool") || state.equals("1") && !record.isNull("inSchool")) {
				record = new JSONObject().put("inSchool", JSONObject.NULL).put("outSchool", JSONObject.NULL);
				half.put(record);
			}
			record.put(state.equals("1") ? "inSchool" : "outSchool", mark(s));
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONArray[]> day : days.entrySet()) {
			for (JSONArray half : day.getValue()) {
				if (half.length() == 0) {
					half.put(new JSONObject().put("inSchool", JSONObject.NULL).put("outSchool", JSONObject.NULL));
				}
			}
			result.add(new JSONObject().put("date", day.getKey()).put("name", student.getString("stuname"))
					.put("morings", day.getValue()[0]).put("afternoon", day.getValue()[1]));
		}
		return result;
	}

	private static Object mark(JSONObject swipe) throws JSONException {
		if (swipe == null) {
			return JSONObject.NULL;
		}
		return new JSONObject().put("schoolDate", swipe.getString("time").substring(11)).putOpt("statu", swipe.opt("statu"));
	}

	JSONObject newAttendance(Request r) throws JSONException {
		List<JSONObject> days = attendanceDays(r.get("cardidy"), r.get("orgid"));
		return new JSONObject().put("totalrecord", days.size())
				.put("rst", new JSONArray(page(days, r.num("page", 1), r.num("pagesize", 60))));
	}

	/** stuinoutdate is "date time" of one swipe of the card; that swipe reads statu "1" after. */
	JSONObject confirmInOut(Request r) throws JSONException {
		boolean ok = false;
		for (JSONObject s : swipes(studentByCard(r.get("cardidy"), r.get("orgid")))) {
			if (s.getString("time").equals(r.get("stuinoutdate")) && !s.getString("state").equals("0")) {
				s.put("statu", "1");
				ok = true;
			}
		}
		return new JSONObject().put("flag", ok);
	}

	/** The old list: every swipe of the child (stuid = sturecord or studentid), state 0 unknown, 1 in, 2 out. */
	JSONObject attendance(Request r) throws JSONException {
		JSONObject student = find("students", "sturecord", r.get("stuid"));
		if (student == null) {
			student = find("students", "studentid", r.get("stuid"));
		}
		if (student != null && !student.getString("orgidl").equals(r.get("orgid"))) {
			student = null;
		}
		List<JSONObject> all = swipes(student);
		JSONArray rst = new JSONArray();
		for (JSONObject s : page(all, r.num("page", 1), r.num("pagesize", 15))) {
			rst.put(new JSONObject().put("stuinoutdate", s.getString("time")).put("stuinoutstate", s.getString("state"))
					.put("stuname", student.getString("stuname")));
		}
		return new JSONObject().put("totalrecord", all.size()).put("rst", rst);
	}

	// ---------------------------------------------------------------- pages

	JSONObject dulianka() throws JSONException {
		return data.getJSONObject("dulianka");
	}

	JSONObject askInfo() throws JSONException {
		return data.getJSONObject("askInfo");
	}

	// ---------------------------------------------------------------- helpers

	List<JSONObject> list(String key) throws JSONException {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	/** The first item of the list whose field, as text, equals the value; null when none (or the value is empty). */
	JSONObject find(String key, String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		JSONArray array = data.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && item.has(field) && value.equals(String.valueOf(item.opt(field)))) {
				return item;
			}
		}
		return null;
	}

	private List<JSONObject> children(JSONObject g) throws JSONException {
		List<JSONObject> children = new ArrayList<JSONObject>();
		JSONArray ids = g.getJSONArray("children");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject s = find("students", "sturecord", ids.getString(i));
			if (s != null) {
				children.add(s);
			}
		}
		return children;
	}

	private JSONObject school(JSONObject student) throws JSONException {
		return find("schools", "orgid", student.getString("orgidl"));
	}

	private JSONObject schoolClass(JSONObject student) throws JSONException {
		JSONArray classes = school(student).getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			if (classes.getJSONObject(i).getString("name").equals(student.getString("class"))) {
				return classes.getJSONObject(i);
			}
		}
		return null;
	}

	private int nextId(String key, String field) throws JSONException {
		int max = 0;
		for (JSONObject item : list(key)) {
			try {
				max = Math.max(max, Integer.parseInt(String.valueOf(item.get(field))));
			} catch (NumberFormatException e) {
				// ids that are not numbers take no part
			}
		}
		return max + 1;
	}

	String picUrl(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : data.optString("picHost") + path;
	}

	/** Keeps an uploaded picture under a path of its own and answers that path. */
	private String store(String kind, Request.Upload file) {
		String name = file.fileName.toLowerCase();
		String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : ".jpg";
		String path = "/upload/" + kind + "/" + System.currentTimeMillis() + "_" + (++uploadCount) + ext;
		uploads.put(path, file.bytes);
		return path;
	}

	private String storeAll(String kind, List<Request.Upload> files) {
		StringBuilder attach = new StringBuilder();
		for (Request.Upload f : files) {
			attach.append(attach.length() == 0 ? "" : ";").append(store(kind, f));
		}
		return attach.toString();
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		if (size < 1) {
			size = 15;
		}
		int from = Math.max(0, (Math.max(1, page) - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static void newestFirst(List<JSONObject> items, final String key) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
