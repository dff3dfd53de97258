// Local stand-in for the school's web services (registration, sync, updates, photos, slides,
// app version, web pages, messages to school). It computes every answer from its data file.
// Usage: java stubs/SchoolServer.java <datafile> <keystore.p12> <storepass>

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the school app's web requests from a tab-separated data file read once at startup,
 * serving the same handler on HTTP port 80 and on HTTPS port 443 with the given PKCS12 keystore.
 * The file is split into sections by [name] lines, and a cell holding only "-" becomes empty. Rows
 * are looked up by their first column. route picks a reply by exact path: student details and
 * updates are matched by PRN, school code and, for some calls, mobile number, and update times are
 * built relative to today. Pictures are single-colour images drawn on each request, and messages
 * to school are only kept in memory for the life of the process. Each request is logged to
 * standard output with its status and a short note.
 */
public class SchoolServer implements HttpHandler {
	static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter EVENT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	final Map<String, List<String[]>> sections = new HashMap<>();
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: java SchoolServer.java <datafile> <keystore.p12> <storepass>");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		SchoolServer app = new SchoolServer();
		app.load(Paths.get(args[0]));

		char[] pass = args[2].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("0.0.0.0", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("0.0.0.0", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", app);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("SchoolServer: listening on :80 and :443, data " + args[0]);
	}

	void load(Path file) throws IOException {
		List<String[]> current = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				current = new ArrayList<>();
				sections.put(line.trim().substring(1, line.trim().length() - 1), current);
			} else if (current != null) {
				String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++)
					f[i] = f[i].trim().equals("-") ? "" : f[i].trim();
				current.add(f);
			}
		}
	}

	List<String[]> rows(String section) {
		return sections.getOrDefault(section, List.of());
	}

	String[] find(String section, String key) {
		for (String[] r : rows(section))
			if (r[0].equals(key))
				return r;
		return null;
	}

	String setting(String key) {
		String[] r = find("settings", key);
		return r == null ? "" : r[1];
	}

	// children: prn mobile school name roll class division teacher org batch photo
	String[] child(String prn, String school, String mobile) {
		String[] c = find("children", prn == null ? "" : prn.trim());
		if (c == null || !c[2].equalsIgnoreCase(school == null ? "" : school.trim()))
			return null;
		if (mobile != null && !c[1].equals(mobile.trim()))
			return null;
		return c;
	}

	public void handle(HttpExchange ex) throws IOException {
		int status = 500;
		String note = "";
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			Reply r = route(path, p);
			status = r.status;
			note = r.note;
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(status, r.body.length == 0 ? -1 : r.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		} catch (Exception e) {
			note = e.toString();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
			String scheme = ex instanceof HttpsExchange ? "https" : "http";
			System.out.println(LocalDateTime.now().format(CREATED) + " " + scheme + " " + ex.getRequestMethod() + " "
					+ ex.getRequestURI() + " -> " + status + (note.isEmpty() ? "" : " (" + note + ")"));
		}
	}

	Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	Reply route(String path, Map<String, String> p) throws IOException {
		String[] seg = path.split("/");
		if (path.equals("/services/NewRegistration.php") || path.equals("/services/SyncStudentData.php"))
			return studentData(p);
		if (path.equals("/services/NewSendupdates.php"))
			return updates(p);
		if (path.equals("/services/SchoolCommunication.php"))
			return communication(p);
		if (path.equals("/getswupdate.asp"))
			return Reply.json("{\"success\":true,\"latestVersion\":" + Integer.parseInt(setting("latestVersion"))
					+ ",\"appURI\":" + q(setting("appURI")) + "}");
		if (path.equals("/adverisestrip.json"))
			return slides();
		if (path.equals("/Images/unknown.jpg"))
			return image(new Color(0x9E9E9E), 64, 64, "jpg");
		if (path.startsWith("/Images/StudentPhoto/") && seg.length == 5 && seg[4].endsWith(".jpg")) {
			String[] c = child(seg[4].substring(0, seg[4].length() - 4), seg[3], null);
			if (c != null && c.length > 10 && !c[10].isEmpty())
				return image(Color.decode(c[10]), 64, 64, "jpg");
		}
		if (path.startsWith("/Images/StudentPhoto/") && seg.length == 4 && seg[3].endsWith(".png")) {
			String[] s = find("schools", seg[3].substring(0, seg[3].length() - 4));
			if (s != null && s.length > 2 && !s[2].isEmpty())
				return image(Color.decode(s[2]), 64, 64, "png");
		}
		if (path.startsWith("/Images/slides/") && seg.length == 4 && seg[3].endsWith(".png")) {
			String[] s = find("slides", seg[3].substring(0, seg[3].length() - 4));
			if (s != null)
				return image(Color.decode(s[2]), 320, 150, "png");
		}
		if (seg.length == 2 && find("pages", seg[1]) != null)
			return page(find("pages", seg[1]), p);
		// A request for the path part of the appURI setting gets a one-line text body under the
		// Android package content type. It is not an installable package, which would be a ZIP
		// archive.
		String apk = setting("appURI").replaceFirst("^[a-z]+://[^/]+", "");
		if (!apk.isEmpty() && path.equals(apk))
			return new Reply(200, "application/vnd.android.package-archive",
					("PK stand-in apk, version " + setting("latestVersion") + "\n").getBytes(StandardCharsets.UTF_8), "");
		return Reply.notFound();
	}

	Reply studentData(Map<String, String> p) {
		String[] c = child(p.get("Sprn"), p.get("Sinstitutecode"), p.getOrDefault("Smobileno", ""));
		if (c == null)
			return Reply.json("{\"success\":0,\"message\":\"Invalid PRN, mobile number or school code.\"}", "no match");
		String[] school = find("schools", c[2]);
		String[] keys = { "StudID", "StudentName", "RollNumber", "Class_division", "CurrentClass", "inst_name",
				"InstituteCode", "OrgCode", "BatchCode", "UsName", "Mobile" };
		String[] vals = { c[0], c[3], c[4], c[6], c[5], school == null ? "" : school[1], c[2], c[8], c[9], c[7], c[1] };
		StringBuilder sb = new StringBuilder("{\"success\":1,\"message\":\"Student details loaded.\",\"sdata\":[{");
		for (int i = 0; i < keys.length; i++)
			sb.append(i == 0 ? "" : ",").append(q(keys[i])).append(':').append(q(vals[i]));
		return Reply.json(sb.append("}]}").toString(), c[3]);
	}

	// updates: id prn type title subject location created start end status description
	Reply updates(Map<String, String> p) {
		String prn = p.get("SPrn");
		String[] c = child(prn, p.get("InstituteCode"), p.get("MobileNo"));
		long last;
		try {
			last = Long.parseLong(p.getOrDefault("LastUpdateId", "0").trim());
		} catch (NumberFormatException e) {
			last = 0;
		}
		List<String[]> list = new ArrayList<>();
		if (c != null)
			for (String[] u : rows("updates"))
				if (u[1].equals(c[0]) && Long.parseLong(u[0]) > last)
					list.add(u);
		list.sort(Comparator.comparingLong(u -> Long.parseLong(u[0])));
		if (list.isEmpty())
			return Reply.json("{\"success\":0,\"message\":\"No new updates.\"}", "none after " + last);
		StringBuilder sb = new StringBuilder("{\"success\":1,\"updates\":[");
		int n = Math.min(5, list.size());
		for (int i = 0; i < n; i++) {
			String[] u = list.get(i);
			LocalDateTime created = when(u[6]);
			LocalDateTime start = u[7].isEmpty() ? created : when(u[7]);
			LocalDateTime end = u[8].isEmpty() ? start : when(u[8]);
			sb.append(i == 0 ? "{" : ",{").append("\"Id\":").append(Long.parseLong(u[0]))
					.append(",\"SPrn\":").append(q(u[1]))
					.append(",\"notification_title\":").append(q(u[3]))
					.append(",\"N_Type\":").append(q(u[2]))
					.append(",\"N_subjecthead\":").append(q(u[4]))
					.append(",\"N_description\":").append(q(u[10]))
					.append(",\"N_location\":").append(q(u[5]))
					.append(",\"N_date\":").append(q(start.format(DAY)))
					.append(",\"E_stime\":").append(q(start.format(EVENT)))
					.append(",\"E_etime\":").append(q(end.format(EVENT)))
					.append(",\"N_status\":").append(q(u[9]))
					.append(",\"N_createdat\":").append(q(created.format(CREATED))).append('}');
		}
		return Reply.json(sb.append("]}").toString(), n + " of " + list.size() + " after " + last);
	}

	// "<day offset> HH:mm" relative to today
	static LocalDateTime when(String s) {
		String[] f = s.trim().split("\\s+");
		String[] hm = f[1].split(":");
		return LocalDate.now().plusDays(Integer.parseInt(f[0]))
				.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
	}

	Reply communication(Map<String, String> p) {
		String[] c = child(p.get("sprn"), p.get("schoolcode"), null);
		if (c == null)
			return Reply.json("{\"success\":0,\"message\":\"Unknown PRN or school code.\"}", "rejected");
		String title = p.getOrDefault("title", ""), msg = p.getOrDefault("message", "");
		if (title.isBlank() || msg.isBlank())
			return Reply.json("{\"success\":0,\"message\":\"Please enter a title and a message.\"}", "empty");
		messages.add(LocalDateTime.now().format(CREATED) + "\t" + c[0] + "\t" + title + "\t" + msg);
		return Reply.json("{\"success\":1,\"message\":\"Your message has been sent to the school.\"}",
				"message #" + messages.size() + " from " + c[0] + ": " + title);
	}

	Reply slides() {
		String base = setting("slideURL");
		StringBuilder sb = new StringBuilder("{\"status\":true,\"data\":{\"images\":[");
		List<String[]> s = rows("slides");
		for (int i = 0; i < s.size(); i++)
			sb.append(i == 0 ? "{" : ",{").append("\"id\":").append(q(s.get(i)[0]))
					.append(",\"name\":").append(q(s.get(i)[1]))
					.append(",\"image_url\":").append(q(base + s.get(i)[0] + ".png")).append('}');
		return Reply.json(sb.append("]}}").toString());
	}

	// pages: page subject text; PRN names a child, SC a school
	Reply page(String[] pg, Map<String, String> p) {
		String who;
		if (p.containsKey("PRN")) {
			String[] c = find("children", p.get("PRN").trim());
			if (c == null)
				return Reply.notFound();
			String[] school = find("schools", c[2]);
			who = c[3] + " (PRN " + c[0] + "), Class " + c[5] + " " + c[6] + ", " + (school == null ? c[2] : school[1]);
		} else if (p.containsKey("SC")) {
			String[] school = find("schools", p.get("SC").trim());
			if (school == null)
				return Reply.notFound();
			who = school[1] + " (" + school[0] + ")";
		} else
			return Reply.notFound();
		String html = "<html><head><title>" + h(pg[1]) + "</title></head><body><h1>" + h(pg[1]) + "</h1><p>" + h(who)
				+ "</p><p>" + h(pg.length > 2 ? pg[2] : "") + "</p></body></html>\n";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), who);
	}

	static Reply image(Color colour, int w, int h, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return new Reply(200, format.equals("png") ? "image/png" : "image/jpeg", out.toByteArray(), "");
	}

	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (ch < 0x20)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static class Reply {
		final int status;
		final String type, note;
		final byte[] body;

		Reply(int status, String type, byte[] body, String note) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.note = note;
		}

		static Reply json(String s) {
			return json(s, "");
		}

		static Reply json(String s, String note) {
			return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), note);
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8), "");
		}
	}
}
