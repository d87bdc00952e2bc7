// Stand-in for the school's backend, which can't be had: serves every call that the app makes, from
// seed data (stubs/server/seed.json) held in memory, plus the pages, pictures and apk that the app loads.
// The app reaches it through the JVM proxy settings, so requests are routed by the path of their URI only.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SchoolServer implements HttpHandler {
	private static final String SERVICE = "/anjiaobanService";

	/** One call of server-api.md. */
	interface Endpoint {
		JSONObject answer(Request r) throws JSONException;
	}

	private final School school;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private HttpServer server;
	private ExecutorService executor;

	private SchoolServer(School school) {
		this.school = school;
		final School s = school;
		routes.put("/GuiderInIt/GuiderInIt_getVersion.action", s::version);
		routes.put("/guardianLoginManage/guardianlogin.action", s::login);
		routes.put("/regist", s::regist);
		routes.put("/passWord/passWord_passwordManage.action", s::password);
		routes.put("/children/children_loadChildInfo.action", s::childInfo);
		routes.put("/contact/contact_loadContactInfoGuiderRole.action", s::contactInfo);
		routes.put("/contact/contact_contactUsGuider.action", s::leaveMessage);
		routes.put("/headpicManage/headpicManage_uploadHeadpic.action", s::uploadHeadpic);
		routes.put("/AppInit/AppInit_saveStuLocation.action", s::saveStuLocation);
		routes.put("/maindo/maindo.action", s::maindo);
		routes.put("/noticeremind", s::noticeRemind);
		routes.put("/announceremind", s::announceRemind);
		routes.put("/homeworkremind", s::homeworkRemind);
		routes.put("/attendancecount", s::attendanceCount);
		routes.put("/newsManage/newsManage_getPhoneNews.action", s::newsList);
		routes.put("/AppInit/AppInit_getOneNews.action", s::oneNews);
		routes.put("/messageManage/messageManage_loadByParam.action", s::systemMessages);
		routes.put("/messageLoad/messageLoad_loadByParam.action", s::announcementList);
		routes.put("/messageLoad/messageLoad_loadOne.action", s::announcementOne);
		routes.put("/noticeLoad/noticeLoad_loadByParam.action", s::noticeList);
		routes.put("/noticeLoad/noticeLoad_loadOne.action", s::noticeOne);
		routes.put("/homework", s::homeworkList);
		routes.put("/homeworkDetails", s::homeworkOne);
		routes.put("/homeworkLoad/homeworkLoad_loadByParam.action", s::homeworkFeed);
		routes.put("/askManage/ask_save.action", s::askSave);
		routes.put("/askManage/ask_loadByParam.action", s::askList);
		routes.put("/answerManage/answer_loadMyAnswers.action", s::myAnswers);
		routes.put("/answerManage/answer_loadByParam.action", s::answerList);
		routes.put("/answerManage/answer_save.action", s::answerSave);
		routes.put("/relationshipManage/relationshipManage_save.action", s::postSave);
		routes.put("/relationshipLoad/relationshipLoad_loadCircleUserInfo.action", s::circleList);
		routes.put("/relationshipLoad/relationshipLoad_listRelationshipMsg.action", s::postList);
		routes.put("/relationshipLoad/relationshipLoad_comments.action", s::comment);
		routes.put("/scoreLoad/scoreLoad_loadExamStu.action", s::examStudents);
		routes.put("/scoreLoad/scoreLoad_loadYearExam.action", s::yearExams);
		routes.put("/scoreLoad/scoreLoad_loadScoreList.action", s::scoreList);
		routes.put("/performanceManage/performanceManage_loadCommnetBystuid.action", s::assessmentList);
		routes.put("/newattendanceManage/newattendance.action", s::newAttendance);
		routes.put("/AppInit/AppInit_confirmInOutSchool.action", s::confirmInOut);
		routes.put("/attendance", s::attendance);
	}

	/** Starts a server on 127.0.0.1:port with a fresh copy of the seed data. */
	public static SchoolServer start(int port) throws IOException {
		SchoolServer s;
		try {
			s = new SchoolServer(new School(new JSONObject(loadSeed())));
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "school-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	/** The school's data as it now stands: what the saves stored (read by the tests). */
	public JSONObject data() {
		return school.data;
	}

	/** The pictures uploaded so far, by the path that the replies name. */
	public Map<String, byte[]> uploads() {
		return school.uploads;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18006;
		start(port);
		System.out.println("school server on 127.0.0.1:" + port);
	}

	private static String loadSeed() throws IOException {
		InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/seed.json"));
		}
		return new String(Request.readAll(in), StandardCharsets.UTF_8);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			Request r = Request.read(exchange);
			String path = r.path;
			String lower = path.toLowerCase();
			synchronized (school) {
				Endpoint endpoint = path.startsWith(SERVICE) ? routes.get(path.substring(SERVICE.length())) : null;
				if (endpoint != null) {
					body = endpoint.answer(r).toString().getBytes(StandardCharsets.UTF_8);
				} else if (lower.endsWith(".apk")) {
					type = "application/vnd.android.package-archive";
					body = apk();
				} else if (lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
					body = school.uploads.get(path);
					type = lower.endsWith(".png") || body == null ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
					if (body == null) {
						body = png(path.hashCode());
					}
				} else if (path.equals("/anjiaoban/editor/Android.jsp")) {
					type = "text/html;charset=UTF-8";
					body = newsPage(r.get("id")).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/anjiaoban/editor/Asknewinfo.jsp")) {
					type = "text/html;charset=UTF-8";
					body = askInfoPage().getBytes(StandardCharsets.UTF_8);
				} else if (path.equals(SERVICE + "/dulianka/index.html")) {
					type = "text/html;charset=UTF-8";
					body = duliankaPage().getBytes(StandardCharsets.UTF_8);
				} else {
					status = 404;
					body = new JSONObject().put("error", "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// ---------------------------------------------------------------- pages

	private String newsPage(String id) throws JSONException {
		JSONObject n = school.newsItem(id);
		if (n == null) {
			return page("新闻", "<p>该新闻不存在或已删除。</p>");
		}
		return page(n.getString("title"), "<h3>" + html(n.getString("title")) + "</h3><p><small>" + html(n.getString("createTime"))
				+ "</small></p><img src=\"" + html(school.picUrl(n.getString("pic"))) + "\" width=\"100%\"/>" + n.getString("content"));
	}

	private String askInfoPage() throws JSONException {
		JSONObject info = school.askInfo();
		String state = school.questionsOpen() ? "问答功能已开放。" : "问答功能暂未开放，敬请期待。";
		return page(info.getString("title"), "<h3>" + html(info.getString("title")) + "</h3><p>" + html(state) + "</p><p>"
				+ html(info.getString("text")) + "</p>");
	}

	private String duliankaPage() throws JSONException {
		JSONObject d = school.dulianka();
		StringBuilder items = new StringBuilder("<ul>");
		JSONArray list = d.getJSONArray("items");
		for (int i = 0; i < list.length(); i++) {
			items.append("<li>").append(html(list.getString(i))).append("</li>");
		}
		items.append("</ul>");
		return page(d.getString("title"), "<h3>" + html(d.getString("title")) + "</h3><p>" + html(d.getString("intro")) + "</p>" + items
				+ "<p>访问次数：" + d.getInt("visits") + "</p>");
	}

	private static String page(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ html(title) + "</title></head><body>" + content + "</body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- pictures and the apk

	/** A 48x48 PNG of one colour taken from the seed number. */
	static byte[] png(int seed) throws IOException {
		int size = 48;
		int rgb = 0x404040 | (seed & 0xBFBFBF);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION));
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** A few KB of zip bytes in the shape of an apk (not installable). */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write("<manifest package=\"com.renrara.parentsmanager\"/>".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		byte[] filler = new byte[6000];
		new Random(1).nextBytes(filler);
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write(filler);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
