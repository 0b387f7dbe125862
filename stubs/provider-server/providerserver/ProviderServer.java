/* Stand-in for the VoIP provider's web services: the operator configuration and logos, the rate,
 * SMS rate, balance, last-action cost and web call-back APIs (HTTPS on 443, for the provider's host
 * names, which the JVM resolves to this machine through the hosts file beside this file), the usage
 * records the SIP stand-in reports, and the phone-number registration service (JSON over plain HTTP
 * on a local port). Answers are computed from the data files beside this file. Runs in-process for
 * the device shell and the tests, or alone: java providerserver.ProviderServer [httpsPort httpPort]. */
package providerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProviderServer {
	public static final int HTTPS_PORT = 443;
	/** The registration service's port; the app reaches it through its pref_key_host_url setting. */
	public static final int REGISTRATION_PORT = 8580;
	public static final String KEYSTORE_PASSWORD = "dialneo";
	private static final Pattern OP_CODE = Pattern.compile("[A-Za-z0-9_-]{1,32}");
	private static ProviderServer sRunning;

	private final File mDir;
	private final HttpsServer mHttps;
	private final HttpServer mHttp;
	private final SecureRandom mRandom = new SecureRandom();
	/** username -> {password, balance, currency} */
	private final Map<String, String[]> mAccounts = new ConcurrentHashMap<>();
	/** prefix -> {per minute, per SMS, currency} */
	private final Map<String, String[]> mRates = new ConcurrentHashMap<>();
	/** uid -> {user, kind, destination, units} */
	private final Map<String, String[]> mUsage = new ConcurrentHashMap<>();
	private final List<String> mCallbacks = Collections.synchronizedList(new ArrayList<>());
	/** phone -> {pincode, password, country, authorized} */
	private final Map<String, String[]> mPhones = new ConcurrentHashMap<>();

	/** Starts the stand-in once per JVM (the data folder is found from the working directory). */
	public static synchronized ProviderServer ensureStarted() throws IOException {
		if (sRunning == null) {
			sRunning = new ProviderServer(dataDir(), HTTPS_PORT, REGISTRATION_PORT);
		}
		sRunning.reset();
		return sRunning;
	}

	public static File dataDir() {
		File dir = new File("stubs/provider-server");
		return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"));
	}

	public ProviderServer(File dir, int httpsPort, int httpPort) throws IOException {
		mDir = dir;
		reset();
		InetAddress local = InetAddress.getLoopbackAddress();
		mHttps = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
		mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "keystore.p12"))));
		mHttps.createContext("/api/getConfiguration.php", ex -> configuration(ex));
		mHttps.createContext("/logos/", ex -> logo(ex));
		mHttps.createContext("/api/getRate.php", xml(q -> rate(q, 1)));
		mHttps.createContext("/api/getRateSMS.php", xml(q -> rate(q, 2)));
		mHttps.createContext("/api/getBalance.php", xml(this::balance));
		mHttps.createContext("/api/getLastActionCost.php", xml(this::lastCost));
		mHttps.createContext("/api/webCallBack.php", xml(this::webCallBack));
		mHttps.createContext("/api/usage.php", xml(this::usage));
		mHttps.start();
		mHttp = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		mHttp.createContext("/register", json(this::register));
		mHttp.createContext("/authorize", json(this::authorize));
		mHttp.createContext("/nocode", json(this::nocode));
		mHttp.start();
	}

	public static void main(String[] args) throws Exception {
		int https = args.length > 0 ? Integer.parseInt(args[0]) : HTTPS_PORT;
		int http = args.length > 1 ? Integer.parseInt(args[1]) : REGISTRATION_PORT;
		new ProviderServer(dataDir(), https, http);
		System.out.println("provider stand-in: https " + https + ", registration http://127.0.0.1:" + http);
	}

	/** The registration service's address, for the app's pref_key_host_url setting. */
	public String registrationUrl() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort();
	}

	/** Reloads the data files and forgets the usage, call-backs and phone registrations seen. */
	public synchronized void reset() throws IOException {
		load("accounts.txt", mAccounts);
		load("rates.txt", mRates);
		mUsage.clear();
		mCallbacks.clear();
		mPhones.clear();
	}

	/** The web call-back requests received, as "source>destination" of user. */
	public List<String> callbacks() {
		return new ArrayList<>(mCallbacks);
	}

	public void stop() {
		mHttps.stop(0);
		mHttp.stop(0);
	}

	private void load(String name, Map<String, String[]> into) throws IOException {
		into.clear();
		for (String line : Files.readAllLines(new File(mDir, name).toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length > 1 && !f[0].startsWith("#")) {
				String[] rest = new String[f.length - 1];
				System.arraycopy(f, 1, rest, 0, rest.length);
				into.put(f[0], rest);
			}
		}
	}

	// ---- HTTPS: configuration and logos

	private void configuration(HttpExchange ex) throws IOException {
		String code = query(ex).get("opCode");
		File file = code != null && OP_CODE.matcher(code).matches() ? new File(mDir, "operators/" + code + ".xml") : null;
		String body;
		if (file != null && file.isFile()) {
			// No text between elements: the app casts every child node to Element.
			body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
					.replaceAll("(?s)<!--.*?-->", "").replaceAll(">\\s+<", "><").trim();
		} else {
			body = "<Configuration><Error>Unknown operator code</Error></Configuration>";
		}
		send(ex, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
	}

	private void logo(HttpExchange ex) throws IOException {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File file = new File(mDir, "logos/" + name);
		if (name.matches("[a-z0-9_]+\\.png") && file.isFile()) {
			send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- HTTPS: the account APIs, answering <AMOUNT>/<CURRENCY> documents

	private String rate(Map<String, String> q, int column) {
		if (!authorized(q)) {
			return error("Authentication failed");
		}
		String[] rate = rateFor(q.get("dstnumber"));
		return rate == null ? error("No rate for this number") : amount(new BigDecimal(rate[column - 1]), rate[2]);
	}

	private String balance(Map<String, String> q) {
		if (!authorized(q)) {
			return error("Authentication failed");
		}
		String[] account = mAccounts.get(q.get("username"));
		return amount(new BigDecimal(account[1]), account[2]);
	}

	/** A call costs its rate times its started minutes; a message its SMS rate. */
	private String lastCost(Map<String, String> q) {
		if (!authorized(q)) {
			return error("Authentication failed");
		}
		String[] use = mUsage.get(String.valueOf(q.get("callid")));
		if (use == null || !use[0].equals(q.get("username"))) {
			return error("No such call");
		}
		String[] rate = rateFor(use[2]);
		if (rate == null) {
			return error("No rate for this number");
		}
		if ("sms".equals(use[1])) {
			return amount(new BigDecimal(rate[1]), rate[2]);
		}
		long minutes = (Long.parseLong(use[3]) + 59) / 60;
		return amount(new BigDecimal(rate[0]).multiply(BigDecimal.valueOf(minutes)), rate[2]);
	}

	private String webCallBack(Map<String, String> q) {
		if (!authorized(q)) {
			return error("Authentication failed");
		}
		String src = digits(q.get("srcnumber"));
		String dst = digits(q.get("dstnumber"));
		if (src.isEmpty() || dst.isEmpty()) {
			return error("A source and a destination number are needed");
		}
		// The stub only records the request for callbacks() and places no call, unlike a real
		// call-back service.
		mCallbacks.add(q.get("username") + ":" + src + ">" + dst);
		return "<RESPONSE><RESULT>OK</RESULT></RESPONSE>";
	}

	/** A usage record from the switch (the SIP stand-in); it is charged to the account. */
	private synchronized String usage(Map<String, String> q) {
		String user = q.get("user");
		String uid = q.get("uid");
		String[] account = user == null ? null : mAccounts.get(user);
		if (account == null || uid == null || uid.isEmpty()) {
			return error("Unknown account");
		}
		String kind = "sms".equals(q.get("kind")) ? "sms" : "call";
		String units = q.getOrDefault("units", "0").matches("\\d+") ? q.get("units") : "0";
		mUsage.put(uid, new String[] { user, kind, digits(q.get("dst")), units });
		String[] rate = rateFor(q.get("dst"));
		if (rate != null) {
			BigDecimal cost = "sms".equals(kind) ? new BigDecimal(rate[1])
					: new BigDecimal(rate[0]).multiply(BigDecimal.valueOf((Long.parseLong(units) + 59) / 60));
			account[1] = new BigDecimal(account[1]).subtract(cost).toPlainString();
		}
		return "<RESPONSE><RESULT>OK</RESULT></RESPONSE>";
	}

	private boolean authorized(Map<String, String> q) {
		String[] account = mAccounts.get(String.valueOf(q.get("username")));
		return account != null && account[0].equals(q.get("password"));
	}

	/** The rate whose prefix is the longest one that starts the number. */
	private String[] rateFor(String number) {
		String n = digits(number).replaceFirst("^00", "");
		for (int len = n.length(); len > 0; len--) {
			String[] rate = mRates.get(n.substring(0, len));
			if (rate != null) {
				return rate;
			}
		}
		return null;
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	private static String amount(BigDecimal value, String currency) {
		return "<RESPONSE><AMOUNT>" + value.setScale(3, RoundingMode.HALF_UP).toPlainString() + "</AMOUNT><CURRENCY>"
				+ currency + "</CURRENCY></RESPONSE>";
	}

	private static String error(String message) {
		return "<RESPONSE><ERROR>" + message + "</ERROR></RESPONSE>";
	}

	// ---- plain HTTP: phone-number registration (JSON)

	private String register(Map<String, String> q) {
		String phone = digits(q.get("phone"));
		if (phone.isEmpty() || q.getOrDefault("country", "").isEmpty()) {
			return failure("A country and a phone number are needed");
		}
		String pin = String.format("%04d", mRandom.nextInt(10000));
		String password = Long.toString(Math.abs(mRandom.nextLong()), 36);
		mPhones.put(phone, new String[] { pin, password, q.get("country"), "false" });
		return success("Registered, the PIN code is on its way", pin, password);
	}

	private String authorize(Map<String, String> q) {
		String[] entry = mPhones.get(digits(q.get("phone")));
		if (entry == null) {
			return failure("This phone number is not registered");
		}
		if (!entry[0].equals(q.get("pincode"))) {
			return failure("Wrong PIN code");
		}
		entry[3] = "true";
		return success("Authorized", entry[0], entry[1]);
	}

	private String nocode(Map<String, String> q) {
		String[] entry = mPhones.get(digits(q.get("phone")));
		return entry == null ? failure("This phone number is not registered")
				: success("The PIN code was sent again", entry[0], entry[1]);
	}

	private static String success(String msg, String pin, String password) {
		return "{\"success\":\"true\",\"msg\":\"" + msg + "\",\"user\":{\"pincode\":\"" + pin
				+ "\",\"password\":\"" + password + "\"}}";
	}

	private static String failure(String msg) {
		return "{\"success\":\"false\",\"msg\":\"" + msg + "\"}";
	}

	// ---- plumbing

	private interface Answer {
		String answer(Map<String, String> query);
	}

	private HttpHandler xml(Answer a) {
		return ex -> send(ex, 200, "text/xml", a.answer(query(ex)).getBytes(StandardCharsets.UTF_8));
	}

	private HttpHandler json(Answer a) {
		return ex -> send(ex, 200, "application/json", a.answer(query(ex)).getBytes(StandardCharsets.UTF_8));
	}

	/** The query's parameters, and a form body's for a POST. */
	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((raw == null ? "" : raw) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static SSLContext sslContext(File keystore) throws IOException {
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
