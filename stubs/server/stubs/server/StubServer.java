/*
 * Stands in for every server the app calls (hotspot lookup and offline data, banners, promotions,
 * promotion messages, version check, configuration, login accounts, the WISPr gateway, SSID update,
 * directions, push registration and the plain pages): one program listening on 127.0.0.1 port 80
 * (HTTP) and 443 (HTTPS) for the host names in stubs/hosts. Requests are told apart by path.
 * Settings (system properties): stubs.keystore (default target/stubs-server.jks, made by
 * stubs/make-cert.sh), stubs.data (default src/main/assets/decrypted.xml), stubs.minVersion and
 * stubs.latestVersion (default 1.0), stubs.chinaBanner (default false; "none" leaves the tag out),
 * stubs.replyMessage (default true; false leaves the login reply's ReplyMessage out), stubs.quota
 * (accounts issued per IMSI or accId, default 5; past it an account request gets Resultcode 2).
 * Account state, for one device:
 * an activation code activates once, and only for a device's MAC (not the 02:00:00:00:00:00 that Android
 * gives apps in place of the real one); a new account request replaces the device's account until that
 * is activated, and the gateway answers a MAC_AUTHEN login with 100 while it is not. Test code only.
 */
package stubs.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubServer implements HttpHandler {
	/** Every request received: host, path, "?" query, and for a POST a space and the form body. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The requests, as in requests, that came over HTTPS. */
	public static final List<String> secureRequests = Collections.synchronizedList(new ArrayList<String>());

	private static final String WISPR = "https://wispr.hotspot-gateway.example/wispr/";
	private static boolean started;

	private final Hotspots hotspots;
	private final Set<String> imeis = ConcurrentHashMap.newKeySet();
	private final Set<String> actCodes = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> issued = new ConcurrentHashMap<String, Integer>();
	/** Whether the device's latest account has been activated. */
	private volatile boolean activated;
	/** Whether the device has logged in at the gateway (one device: every request comes from here). */
	private volatile boolean loggedIn;

	private StubServer(Hotspots hotspots) {
		this.hotspots = hotspots;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server listening on 127.0.0.1:80 and 127.0.0.1:443");
		Thread.currentThread().join();
	}

	/**
	 * Starts listening and returns; later calls return at once, as does a call while another copy
	 * (another class loader or process) holds the ports. The server's threads are daemons, so it
	 * never keeps a JVM alive by itself.
	 */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		StubServer handler = new StubServer(new Hotspots(new File(System.getProperty("stubs.data",
				"src/main/assets/decrypted.xml"))));
		final HttpServer http;
		final HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 80), 50);
		} catch (BindException e) {
			started = true;
			return;
		}
		https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 443), 50);
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-server.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : Arrays.asList(http, https)) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
		}
		// The servers' dispatcher threads take the daemon state of the thread that starts them.
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		started = true;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			URI uri = ex.getRequestURI();
			String body = "POST".equals(ex.getRequestMethod()) ? new String(ex.getRequestBody().readAllBytes(), ISO_8859_1) : null;
			String request = host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
					+ (body == null ? "" : " " + body);
			requests.add(request);
			if (ex instanceof HttpsExchange)
				secureRequests.add(request);
			Map<String, String> q = params(uri.getRawQuery());
			q.putAll(params(body));
			answer(ex, host, uri.getRawPath(), q);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("error: " + e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
		if (path.endsWith("/Wifi_Content_FreeText_xml")) {
			xml(ex, hotspots.byKeyword(q.getOrDefault("any", ""), q));
		} else if (path.endsWith("/Wifi_Content_xml")) {
			xml(ex, q.containsKey("dist_id") ? hotspots.byDistrict(q.get("dist_id"), q) : hotspots.byArea(q));
		} else if (path.startsWith("/API_authen/")) {
			// offline data, for a request carrying Basic credentials
			if (basicAuth(ex.getRequestHeaders().getFirst("Authorization"))) {
				send(ex, 200, "application/octet-stream", hotspots.encrypted());
			} else {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"hotspots\"");
				send(ex, 401, "text/plain", "Unauthorized".getBytes(UTF_8));
			}
		} else if (path.endsWith("/action.jsp") && "getBannerURL".equals(q.get("action"))) {
			String src = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1) + "banner_"
					+ q.getOrDefault("lang", "eng") + "_" + q.getOrDefault("res", "mobile1") + ".png";
			xml(ex, "<banners>\n<banner>\n<src>" + escape(src) + "</src>\n"
					+ "<url>http://www.hotspot-web.example/promotion.html</url>\n</banner>\n</banners>\n");
		} else if (path.endsWith(".png")) {
			send(ex, 200, "image/png", image("png", 480, 80, 0x1E88E5));
		} else if (path.endsWith(".jpg")) {
			send(ex, 200, "image/jpeg", image("jpg", 480, 80, 0x1E88E5));
		} else if (path.endsWith("/travelWifiPromotion.php")) {
			boolean portrait = !"landscape".equals(q.get("orientation"));
			send(ex, 200, "image/jpeg", image("jpg", portrait ? 480 : 800, portrait ? 800 : 480,
					"chi".equals(q.get("lang")) ? 0xC62828 : 0x2E7D32));
		} else if (path.endsWith("/UserRegister.php")) {
			String imei = q.getOrDefault("IMEI", "");
			boolean ok = imei.length() > 0 && !imei.equals("null");
			if (ok)
				imeis.add(imei);
			xml(ex, "<root>\n<result>" + (ok ? 1 : 0) + "</result>\n</root>\n");
		} else if (path.endsWith("/AndroidPollPromotionMsg.php")) {
			xml(ex, imeis.contains(q.getOrDefault("IMEI", ""))
					? "<root>\n<result>1</result>\n<message>New offer: a free Wi-Fi day pass for visitors to Hong Kong.</message>\n</root>\n"
					: "<root>\n<result>0</result>\n</root>\n");
		} else if (path.endsWith("/checkVersion.do")) {
			String ver = q.getOrDefault("appVer", "");
			String level = older(ver, System.getProperty("stubs.minVersion", "1.0")) ? "LX"
					: older(ver, System.getProperty("stubs.latestVersion", "1.0")) ? "LY" : "";
			xml(ex, "<result>\n<resultCode>0</resultCode>\n<app_version_change_level>" + level
					+ "</app_version_change_level>\n</result>\n");
		} else if (path.endsWith("/newGetImage.do")) {
			String item = q.getOrDefault("item", "");
			int w = "hdpi".equals(q.get("size")) ? 720 : "ldpi".equals(q.get("size")) ? 320 : 480;
			if (item.equals("preLoginDetails"))
				send(ex, 200, "image/png", image("png", 480, 800, 0xFFB300));
			else
				send(ex, 200, "image/png", image("png", w, w / 6, item.equals("postLoginBanner") ? 0x6A1B9A : 0x00838F));
		} else if (path.endsWith("/sendpush")) {
			send(ex, 200, "text/plain", "OK".getBytes(UTF_8));
		} else if (path.endsWith("/configuration.do")) {
			xml(ex, "<result>\n<resultCode>0</resultCode>\n<description>Success</description>\n"
					+ ("none".equals(System.getProperty("stubs.chinaBanner")) ? ""
							: "<ChinaBanner>" + Boolean.getBoolean("stubs.chinaBanner") + "</ChinaBanner>\n")
					+ "<promotion_eng>Free Wi-Fi for visitors to Hong Kong</promotion_eng>\n"
					+ "<promotion_chi>\u8a2a\u6e2f\u65c5\u5ba2\u514d\u8cbb Wi-Fi</promotion_chi>\n"
					+ "<promotion_sim>\u8bbf\u6e2f\u65c5\u5ba2\u514d\u8d39 Wi-Fi</promotion_sim>\n"
					+ "<maxCounter>3</maxCounter>\n</result>\n");
		} else if (path.endsWith("/checkready.php")) {
			if (loggedIn)
				send(ex, 200, "text/plain", "OK".getBytes(UTF_8));
			else
				xml(ex, "<WISPAccessGatewayParam>\n<Redirect>\n<MessageType>100</MessageType>\n<ResponseCode>0</ResponseCode>\n"
						+ "<LoginURL>" + WISPR + "login?gw=hk</LoginURL>\n<AbortLoginURL>" + WISPR
						+ "abort</AbortLoginURL>\n</Redirect>\n</WISPAccessGatewayParam>\n");
		} else if (path.equals("/wispr/login")) {
			boolean ok = activated && "MAC_AUTHEN".equals(q.get("loginid")) && "MAC_AUTHEN".equals(q.get("pwd"));
			if (ok)
				loggedIn = true;
			xml(ex, "<WISPAccessGatewayParam>\n<AuthenticationReply>\n<MessageType>120</MessageType>\n"
					+ "<ResponseCode>" + (ok ? 50 : 100) + "</ResponseCode>\n"
					+ (Boolean.parseBoolean(System.getProperty("stubs.replyMessage", "true"))
							? "<ReplyMessage>" + (ok ? "Login succeeded" : "Login failed") + "</ReplyMessage>\n" : "")
					+ "<LoginResultURL>" + WISPR + "status</LoginResultURL>\n"
					+ "<LogoffURL>" + WISPR + "logoff</LogoffURL>\n</AuthenticationReply>\n</WISPAccessGatewayParam>\n");
		} else if (path.equals("/wispr/logoff")) {
			loggedIn = false;
			xml(ex, "<WISPAccessGatewayParam>\n<LogoffReply>\n<MessageType>130</MessageType>\n"
					+ "<ResponseCode>150</ResponseCode>\n</LogoffReply>\n</WISPAccessGatewayParam>\n");
		} else if (path.endsWith("/requestLoginAcct.jsp")) {
			String idName = path.contains("/InboundRoamer/") ? "IMSI" : "accId";
			String id = q.getOrDefault(idName, "");
			if (id.length() == 0 || id.equals("null")) {
				xml(ex, "<Request>\n<Resultcode>1</Resultcode>\n<ErrorMessage>Missing " + idName
						+ "</ErrorMessage>\n</Request>\n");
			} else if (issued.getOrDefault(id, 0) >= Integer.getInteger("stubs.quota", 5)) {
				xml(ex, "<Request>\n<Resultcode>2</Resultcode>\n<ErrorMessage>Maximum quota reached</ErrorMessage>\n</Request>\n");
			} else {
				issued.merge(id, 1, Integer::sum);
				activated = false;
				String code = "AC" + (100000000 + ThreadLocalRandom.current().nextInt(900000000));
				actCodes.add(code);
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
				long now = System.currentTimeMillis();
				xml(ex, "<Request>\n<Resultcode>0</Resultcode>\n<ActCode>" + code + "</ActCode>\n"
						+ "<SessionEndTime>" + f.format(new Date(now + 3600000L)) + "</SessionEndTime>\n"
						+ "<ValidityEndTime>" + f.format(new Date(now + 86400000L)) + "</ValidityEndTime>\n</Request>\n");
			}
		} else if (path.endsWith("/activateAcct.jsp")) {
			String mac = q.getOrDefault("mac", "");
			boolean ok = actCodes.remove(q.getOrDefault("actCode", "")) && mac.matches("[0-9A-F]{12}") && !mac.equals("020000000000");
			if (ok)
				activated = true;
			xml(ex, "<Request>\n<Resultcode>" + (ok ? 0 : 1) + "</Resultcode>\n<ErrorMessage>"
					+ (ok ? "Success" : "Activation refused") + "</ErrorMessage>\n</Request>\n");
		} else if (path.endsWith("/ApnsPHP/promotion.php")) {
			xml(ex, "<root>\n<updateTime>20130601</updateTime>\n<acSSID>PCCW1x</acSSID>\n<pccwSSID>CSL</pccwSSID>\n"
					+ "<timeout>30</timeout>\n</root>\n");
		} else if (path.endsWith("/maps/api/directions/json")) {
			send(ex, 200, "application/json; charset=UTF-8", directions(q).getBytes(UTF_8));
		} else {
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body><p>" + escape(host + path)
					+ "</p></body></html>").getBytes(UTF_8));
		}
	}

	/** A straight route origin to destination, as the directions service's JSON. */
	private static String directions(Map<String, String> q) {
		double[] p = new double[4];
		// Origin and destination must each be a "lat,lng" pair of numbers; an address or place
		// name gives INVALID_REQUEST here, unlike Google's Directions API, which geocodes text
		// origins and destinations.
		String[] s = (q.getOrDefault("origin", "") + "," + q.getOrDefault("destination", "")).split(",");
		try {
			for (int i = 0; i < 4; i++)
				p[i] = Double.parseDouble(s[i]);
		} catch (RuntimeException e) {
			return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		}
		String from = latLng(p[0], p[1]), to = latLng(p[2], p[3]);
		// The polyline holds only the two end points, a straight line, where the real service
		// returns the path along roads or footways.
		String points = polyline(p).replace("\\", "\\\\");
		// Any mode but "driving", including none at all, is treated as walking here, while
		// Google's Directions API uses driving when mode is absent and also routes bicycling and
		// transit.
		boolean walking = !"driving".equals(q.get("mode"));
		long metres = Math.round(Hotspots.metres(p[0], p[1], p[2], p[3]));
		// The duration comes from fixed speeds over the straight-line distance (1.4 m/s walking, 8
		// m/s driving), not from a road network. For example, 1400 m walking gives 1000 s, shown
		// as "16 mins".
		long secs = Math.round(metres / (walking ? 1.4 : 8.0));
		String dist = "{\"text\":\"" + (metres >= 1000 ? String.format(Locale.ROOT, "%.1f km", metres / 1000.0)
				: metres + " m") + "\",\"value\":" + metres + "}";
		String dur = "{\"text\":\"" + Math.max(1, secs / 60) + " mins\",\"value\":" + secs + "}";
		String step = "{\"travel_mode\":\"" + (walking ? "WALKING" : "DRIVING") + "\",\"start_location\":" + from
				+ ",\"end_location\":" + to + ",\"polyline\":{\"points\":\"" + points
				+ "\"},\"html_instructions\":\"Head to the destination\",\"distance\":" + dist + ",\"duration\":" + dur + "}";
		// The start and end addresses are the coordinate text as sent, not the geocoded street
		// addresses the real service gives.
		String leg = "{\"start_address\":\"" + s[0] + "," + s[1] + "\",\"end_address\":\"" + s[2] + "," + s[3]
				+ "\",\"start_location\":" + from + ",\"end_location\":" + to + ",\"distance\":" + dist
				+ ",\"duration\":" + dur + ",\"steps\":[" + step + "]}";
		// The reply always holds exactly one route with one leg and one step, and its status is OK
		// whenever the coordinates parse. The real service splits a leg into a step per manoeuvre
		// and can answer with other statuses, such as ZERO_RESULTS.
		return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Straight line\",\"copyrights\":\"Stand-in directions\","
				+ "\"warnings\":[],\"bounds\":{\"northeast\":" + latLng(Math.max(p[0], p[2]), Math.max(p[1], p[3]))
				+ ",\"southwest\":" + latLng(Math.min(p[0], p[2]), Math.min(p[1], p[3])) + "},\"legs\":[" + leg
				+ "],\"overview_polyline\":{\"points\":\"" + points + "\"}}]}";
	}

	private static String latLng(double lat, double lng) {
		return String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", lat, lng);
	}

	/** The encoded polyline format: each coordinate in 1e-5 degrees, as a difference from the last. */
	static String polyline(double... latLngs) {
		StringBuilder sb = new StringBuilder();
		long last = 0, lastLng = 0;
		for (int i = 0; i < latLngs.length; i += 2) {
			long lat = Math.round(latLngs[i] * 1e5), lng = Math.round(latLngs[i + 1] * 1e5);
			for (long v : new long[] { lat - last, lng - lastLng }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5)
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
				sb.append((char) (v + 63));
			}
			last = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	/** Whether a version's dotted numbers come before another's, e.g. 1.0 before 1.0.1. */
	private static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = number(a, i), y = number(b, i);
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static int number(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i].replaceAll("\\D", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean basicAuth(String header) {
		try {
			return header.startsWith("Basic ")
					&& new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).indexOf(':') > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Form or query parameters, percent-decoded as UTF-8. */
	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (pair.length() > 0)
					m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A solid-colour image in the given ImageIO format ("png" or "jpg"). */
	private static byte[] image(String format, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		String doc = xml.startsWith("<?xml") ? xml : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
		send(ex, 200, "text/xml; charset=UTF-8", doc.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
