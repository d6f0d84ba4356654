// Stand-in: the app's HTTP back end (not to be had), serving the catalogue in catalogue.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's init, session, config, content and image requests: a status line, then one
 * record a line with fields split by '|'. Icons are PNG bytes, streams WAV silence.
 */
public class StubServer
{
	private static final String PPU = "ppu";

	/** Decides purchases. Unpaid here; only a test may set another one. */
	public Billing billing = Billing.UNPAID;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, String> settings = new HashMap<>();
	private final Map<String, String[]> plans = new LinkedHashMap<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, List<String>> nowPlaying = new HashMap<>();

	private final Map<String, Sub> subs = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	/** Content id to {vote count, sum of votes}. */
	private final Map<String, int[]> votes = new HashMap<>();

	private static final class Item
	{
		String id, parent, number, name, plan, price, text;
		int type;
	}

	private static final class Sub
	{
		String id, msisdn;
		boolean active;
		final Set<String> plans = new HashSet<>(), paid = new LinkedHashSet<>();
		final List<String> favourites = new ArrayList<>();
		final Map<String, Integer> votes = new HashMap<>();
	}

	public StubServer(final int port) throws IOException
	{
		InputStream in = StubServer.class.getResourceAsStream("catalogue.txt");
		if (in == null) {
			in = new FileInputStream(System.getProperty("stub.catalogue", "stubs/server/catalogue.txt"));
		}

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"))) {
			for (String line; (line = reader.readLine()) != null;) {
				final String[] f = line.split("\\|", -1);
				if (line.startsWith("S|")) {
					settings.put(f[1], f[2]);
				} else if (line.startsWith("P|")) {
					plans.put(f[1], f);
				} else if (line.startsWith("N|")) {
					nowPlaying.computeIfAbsent(f[1], k -> new ArrayList<>()).add(rec(f[2], f[3], ""));
				} else if (line.startsWith("I|")) {
					final Item i = new Item();
					i.id = f[1];
					i.parent = f[2];
					i.type = Integer.parseInt(f[3]);
					i.number = f[4];
					i.name = f[5];
					i.plan = f[6];
					i.price = f[7];
					i.text = f[8];
					items.put(i.id, i);
				}
			}
		}

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	public void start()
	{
		http.start();
	}

	public void stop()
	{
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public static void main(final String[] args) throws IOException
	{
		final StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 0));
		server.start();
		System.out.println("http://localhost:" + server.getPort() + "/");
	}

	private void handle(final HttpExchange ex) throws IOException
	{
		try {
			final URI uri = ex.getRequestURI();
			final String path = uri.getPath().substring(1);
			final Map<String, String> q = query(uri.getRawQuery());
			final String host = ex.getRequestHeaders().getFirst("Host");
			final String base = "http://" + (host == null ? "localhost:" + getPort() : host) + "/";
			final Item item = items.get(path.substring(path.indexOf('/') + 1).replace(".wav", ""));

			if (path.startsWith("stream/") && item != null) {
				send(ex, "audio/x-wav", wav(Integer.parseInt(setting((item.type & 0xF0) == 0x10 ? "liveSeconds" : "clipSeconds"))));
			} else if (path.startsWith("shop/") && item != null) {
				send(ex, "text/html", page(item.name + ": " + item.text + " " + item.price));
			} else if (path.equals("image")) {
				send(ex, "image/png", icon(q.get("contentId"), "true".equals(q.get("largeIcon"))));
			} else if (path.equals("session") && "1".equals(q.get("action"))) {
				send(ex, "text/html", page(activate(q.get("subscriberId"))));
			} else if (path.equals("init") || path.equals("session") || path.equals("config") || path.equals("content")) {
				String reply;
				synchronized (this) {
					try {
						reply = answer(path, q, base, ex.getRequestHeaders().getFirst("X-Msisdn"));
					} catch (final RuntimeException e) {
						reply = "0";
					}
				}
				send(ex, "text/plain; charset=ISO-8859-1", reply.getBytes("ISO-8859-1"));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(final HttpExchange ex, final String type, final byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Splits the query; the last of repeated names wins. Only %XX escapes are decoded, as the client encodes. */
	private static Map<String, String> query(final String raw)
	{
		final Map<String, String> q = new HashMap<>();
		for (final String pair : raw == null ? new String[0] : raw.split("&")) {
			final int eq = pair.indexOf('=');
			final String value = eq < 0 ? "" : pair.substring(eq + 1);
			final StringBuilder b = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				final char c = value.charAt(i);
				if (c == '%' && i + 2 < value.length()) {
					b.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					b.append(c);
				}
			}
			q.put(eq < 0 ? pair : pair.substring(0, eq), b.toString());
		}
		return q;
	}

	private String answer(final String path, final Map<String, String> q, final String base, final String headerMsisdn)
	{
		final int action = Integer.parseInt(q.get("action"));
		final Sub sub = subscriber(q);

		if (path.equals("session") && action == 2) {
			sessions.remove(q.get("sessionId"));
			return "1";
		}
		if (!path.equals("config") && !path.equals("content")) {
			final String[] in = signIn(q, headerMsisdn);
			if (path.equals("init")) {
				return reply(1, versionRecord(q.get("appVersion"), base), String.join("|", in), "1|" + configRecord(),
						rec(setting("cached"), setting("audio"), bits(in.length > 1 ? subs.get(in[1]) : null)));
			}
			return in.length == 1 ? in[0] : reply(Integer.parseInt(in[0]), String.join("|", Arrays.copyOfRange(in, 1, in.length)));
		}
		if (path.equals("config")) {
			return reply(1, configRecord());
		}

		final Item item = items.get(q.get("contentId"));
		final List<String> rows = new ArrayList<>();
		switch (action) {
		case 1: {
			final int type = Integer.parseInt(q.get("cType"));
			for (final Item i : children(type == 17 ? "tv" : type == 50 ? "radio" : type == 48 ? "clips" : "")) {
				rows.add(row(i, sub));
			}
			return reply(1, rows);
		}
		case 3: {
			final String[] plan = plans.get(q.get("contentId"));
			return item != null ? reply(1, rec(item.id, item.text)) : plan != null ? reply(1, rec(plan[1], plan[6])) : "2";
		}
		case 4:
			return item == null ? "2" : allowed(item, sub) ? reply(1, "" + bits(sub), rec(item.id, base + "stream/" + item.id + ".wav")) : offers(item, sub);
		case 5:
			if (item == null) {
				return "2";
			}
			for (final Item i : children(item.id)) {
				rows.add(row(i, sub));
			}
			return reply(1, rows);
		case 6:
			return search(q.get("keyword"), Integer.parseInt(q.get("cType")), sub, base);
		case 7:
			if (sub != null) {
				for (final String id : sub.paid) {
					rows.add(row(items.get(id), sub));
				}
			}
			return reply(1, rows);
		case 8:
			for (final String[] plan : plans.values()) {
				rows.add(planRecord(plan, sub));
			}
			return reply(1, rows);
		case 9:
		case 10:
			return purchase(action == 9, q.get("subscriptionPlan"), item, sub, base);
		case 11:
			for (final String id : setting("recommended").split(",")) {
				rows.add(row(items.get(id), sub));
			}
			return reply(1, rows);
		case 14:
			for (final Item i : children(item.parent)) {
				if (i != item && (i.type & 0xF0) == 0x20) {
					rows.add(row(i, sub));
				}
			}
			return reply(1, rows);
		case 15:
			return rate(item, Integer.parseInt(q.get("rateValue")), sub);
		case 16:
		case 17:
			return favourites(action == 16, q.get("items"), sub);
		case 18: {
			final List<String> meta = item == null ? null : nowPlaying.get(item.id);
			return meta == null ? "2" : reply(1, meta);
		}
		case 19:
			if (item == null || item.number.isEmpty()) {
				return "2";
			}
			for (final Item i : children(item.parent)) {
				rows.add(row(i, sub));
			}
			return reply(1, rows);
		case 20: {
			final int kind = Integer.parseInt(q.get("cType"));
			for (final Item i : children(null)) {
				if ((i.type & 0xF0) == 0x10 && (i.type & 0x0F) == kind) {
					rows.add(rec(i.number, i.id, kind));
				}
			}
			return reply(1, rows);
		}
		default:
			return "0";
		}
	}

	/** Subscribes (no subscriberId) or logs in: {"1", id, session, msisdn}, {"8", id} or {"9"}. */
	private String[] signIn(final Map<String, String> q, final String headerMsisdn)
	{
		final String id = q.get("subscriberId");
		Sub sub = null;
		if (id != null) {
			sub = subs.get(id);
			if (sub == null) {
				return new String[] {"9"};
			}
		} else {
			String msisdn = q.get("msisdn");
			if ((msisdn == null || msisdn.isEmpty()) && "ON".equalsIgnoreCase(q.get("wapHeader"))) {
				msisdn = headerMsisdn;
			}
			msisdn = msisdn == null ? "" : msisdn;
			for (final Sub s : subs.values()) {
				if (!msisdn.isEmpty() && msisdn.equals(s.msisdn)) {
					sub = s;
				}
			}
			if (sub == null) {
				sub = new Sub();
				sub.id = newId();
				sub.msisdn = msisdn;
				sub.active = !msisdn.isEmpty();
				subs.put(sub.id, sub);
			}
		}
		if (!sub.active) {
			return new String[] {"8", sub.id};
		}
		final String session = newId();
		sessions.put(session, sub.id);
		return new String[] {"1", sub.id, session, sub.msisdn};
	}

	private synchronized String activate(final String id)
	{
		final Sub sub = id == null ? null : subs.get(id);
		if (sub == null) {
			return "Unknown subscriber.";
		}
		sub.active = true;
		return "Subscriber " + id + " is active.";
	}

	private Sub subscriber(final Map<String, String> q)
	{
		final String id = q.get("subscriberId");
		return subs.get(id != null ? id : sessions.get(q.get("sessionId")));
	}

	private String newId()
	{
		return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
	}

	private String setting(final String key)
	{
		final String value = settings.get(key);
		return value == null ? "" : value;
	}

	/** "1|url|version|force" when the client's version is older than the latest one, else "0". */
	private String versionRecord(final String clientVersion, final String base)
	{
		final String[] mine = (clientVersion == null ? "0" : clientVersion).split("\\.");
		final String[] latest = setting("appVersion").split("\\.");
		for (int i = 0; i < latest.length; i++) {
			final int part = i < mine.length ? Integer.parseInt(mine[i]) : 0, latestPart = Integer.parseInt(latest[i]);
			if (part != latestPart) {
				return part > latestPart ? "0" : rec(1, base + setting("appUrl"), setting("appVersion"), setting("appForce"));
			}
		}
		return "0";
	}

	private String configRecord()
	{
		return rec(setting("configVersion"), setting("playLimit1"), setting("playLimit2"), setting("remindTime"), setting("onOff"));
	}

	/** Items whose parent is the given one (all items for null), by ascending channel number. */
	private List<Item> children(final String parent)
	{
		final List<Item> list = new ArrayList<>();
		for (final Item i : items.values()) {
			if (parent == null || parent.equals(i.parent)) {
				list.add(i);
			}
		}
		list.sort(Comparator.comparingInt(i -> i.number.isEmpty() ? 0 : Integer.parseInt(i.number)));
		return list;
	}

	private static boolean allowed(final Item item, final Sub sub)
	{
		return item.plan.isEmpty() || sub != null && (sub.plans.contains(item.plan) || sub.paid.contains(item.id));
	}

	private int bits(final Sub sub)
	{
		int bits = 0;
		if (sub != null) {
			for (final String id : sub.plans) {
				bits |= Integer.parseInt(plans.get(id)[2]);
			}
		}
		return bits;
	}

	/** Content record: id|parent|name|type|number|entitled|votes (negative: not rated by sub)|average. */
	private String row(final Item i, final Sub sub)
	{
		final int[] v = votes.get(i.id);
		final int count = v == null ? 0 : v[0];
		final boolean rated = sub != null && sub.votes.containsKey(i.id);
		return rec(i.id, i.parent, i.name, i.type, i.number, allowed(i, sub) ? 1 : 0, rated ? count : -count, count == 0 ? 0 : v[1] / count);
	}

	/** Plan record: id|name|title|description|price|owned. */
	private static String planRecord(final String[] plan, final Sub sub)
	{
		return rec(plan[1], plan[4], plan[5], plan[6], plan[3], sub != null && sub.plans.contains(plan[1]) ? 1 : 0);
	}

	/** Status 3: the clip alone (if sold alone) and the plan; 10 for a clip sold by plan only; last the payment text. */
	private String offers(final Item item, final Sub sub)
	{
		final List<String> rows = new ArrayList<>();
		final boolean clip = (item.type & 0xF0) == 0x20;
		if (clip && !item.price.isEmpty()) {
			rows.add(rec(PPU, setting("ppuName"), setting("ppuName"), setting("ppuText"), item.price, 0));
		}
		rows.add(planRecord(plans.get(item.plan), sub));
		rows.add(rec(0, setting("payText"), ""));
		return reply(clip && item.price.isEmpty() ? 10 : 3, rows);
	}

	private String purchase(final boolean single, final String planId, final Item item, final Sub sub, final String base)
	{
		final String[] plan = plans.get(planId);
		if (sub == null || (single ? item == null || item.price.isEmpty() : plan == null)) {
			return "0";
		}
		if (single ? sub.paid.contains(item.id) : sub.plans.contains(planId)) {
			return "2";
		}
		if (!billing.charge(sub.msisdn, single ? item.id : planId, single ? item.price : plan[3])) {
			return "5";
		}
		if (single) {
			sub.paid.add(item.id);
		} else {
			sub.plans.add(planId);
		}
		return reply(1, "" + bits(sub), item == null ? planId : base + "stream/" + item.id + ".wav");
	}

	private String rate(final Item item, final int value, final Sub sub)
	{
		if (item == null || value < 0 || value > 100) {
			return "0";
		}
		final int[] v = votes.computeIfAbsent(item.id, k -> new int[2]);
		final Integer old = sub == null ? null : sub.votes.put(item.id, value);
		v[0] += old == null ? 1 : 0;
		v[1] += value - (old == null ? 0 : old);
		return reply(1, rec(v[0], v[1] / v[0]));
	}

	/** items is "type,id type,id ..."; status 1, 6 (limit) or 0, the last two with the favourites. */
	private String favourites(final boolean add, final String list, final Sub sub)
	{
		if (sub == null) {
			return "0";
		}
		final Set<String> ids = new LinkedHashSet<>();
		int status = 1;
		for (final String pair : list == null ? new String[0] : list.trim().split(" ")) {
			final String id = pair.substring(pair.indexOf(',') + 1);
			if (items.containsKey(id)) {
				ids.add(id);
			} else if (!pair.isEmpty()) {
				status = 0;
			}
		}
		if (add) {
			ids.removeAll(sub.favourites);
			if (status == 1 && sub.favourites.size() + ids.size() > Integer.parseInt(setting("favouriteLimit"))) {
				status = 6;
			}
			if (status == 1) {
				sub.favourites.addAll(ids);
			}
		} else if (status == 1) {
			sub.favourites.removeAll(ids);
		}
		if (status == 1) {
			return "1";
		}
		final List<String> rows = new ArrayList<>();
		for (final String id : sub.favourites) {
			rows.add(row(items.get(id), sub));
		}
		return reply(status, rows);
	}

	/** Rows by cType: 17/18 id|details|title|type|number|entitled|votes|average; 33/34 folder rows then their clips; 96/112 id|details|title|price|link. */
	private String search(final String keyword, final int type, final Sub sub, final String base)
	{
		final String word = keyword == null ? "" : keyword.toLowerCase();
		final List<String> rows = new ArrayList<>();
		String folder = null;
		for (final Item i : items.values()) {
			if (i.type != type || !(i.name + " " + i.text).toLowerCase().contains(word)) {
				continue;
			}
			if (type == 96 || type == 112) {
				rows.add(rec(i.id, i.text, i.name, i.price, base + "shop/" + i.id));
			} else if ((type & 0xF0) == 0x20) {
				if (!i.parent.equals(folder)) {
					folder = i.parent;
					rows.add(row(items.get(folder), sub));
				}
				rows.add(row(i, sub));
			} else {
				final String[] f = row(i, sub).split("\\|", -1);
				f[1] = i.text;
				rows.add(String.join("|", f));
			}
		}
		return reply(1, rows);
	}

	private static String rec(final Object... fields)
	{
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			b.append(i == 0 ? "" : "|").append(String.valueOf(fields[i]).replaceAll("[|\r\n]", " "));
		}
		return b.toString();
	}

	private static String reply(final int status, final String... rows)
	{
		return reply(status, Arrays.asList(rows));
	}

	private static String reply(final int status, final List<String> rows)
	{
		final StringBuilder b = new StringBuilder().append(status);
		for (final String row : rows) {
			b.append('\n').append(row);
		}
		return b.append('\n').toString();
	}

	private static byte[] page(final String text) throws IOException
	{
		return ("<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>").getBytes("ISO-8859-1");
	}

	/** A flat PNG, coloured by the id: 47x41, or 90x90 for the player's large icon. */
	private static byte[] icon(final String id, final boolean large) throws IOException
	{
		final BufferedImage image = new BufferedImage(large ? 90 : 47, large ? 90 : 41, BufferedImage.TYPE_INT_RGB);
		final int colour = (id == null ? 0 : id.hashCode()) & 0x7F7F7F;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, colour);
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** RIFF/WAVE PCM, 8 kHz, 8-bit mono silence. */
	private static byte[] wav(final int seconds)
	{
		final int n = seconds * 8000;
		final byte[] b = new byte[44 + n];
		final int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, n};
		for (int i = 0; i < header.length; i++) {
			for (int k = 0; k < 4; k++) {
				b[i * 4 + k] = (byte) (header[i] >> (8 * k));
			}
		}
		Arrays.fill(b, 44, b.length, (byte) 0x80);
		return b;
	}
}
