/*
 * Stand-in cloud server: the requests of the SCADA monitor screens. Image categories and images
 * (3034/3035) come from the folders under stubs/images, which a small HTTP server on loopback
 * serves together with the panel pages under stubs/panels; a panel page's writes and reads
 * (3036/3037) act on the devices of the file. The monitor instances (7000-7006) are those of
 * VirtualRequests, on the SCADA server's port.
 */
package cloud;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class ScadaRequests {
	/** Where the images and panel pages are served: stubs/hosts points this name at loopback. */
	static final String HTTP_HOST = "reg1.panelhost.example";
	static final int HTTP_PORT = 8090;
	static final Path FILES = Paths.get("stubs");
	static final Path IMAGES = FILES.resolve("images");
	static final Path PANELS = FILES.resolve("panels");

	static void register(CloudServer s) throws IOException {
		serveFiles();
		s.on("3034", r -> {
			JSONObject args = new JSONObject(r.split(1)[1]);
			if (!"image".equals(args.optString("type"))) {
				return "4071,no such category type";
			}
			JSONArray categories = new JSONArray();
			for (String name : sorted(IMAGES.toFile())) {
				categories.put(new JSONObject().put("id", name).put("name", name));
			}
			return "4070," + categories;
		});
		s.on("3035", r -> {
			String category = new JSONObject(r.split(1)[1]).optString("category");
			File folder = IMAGES.resolve(category).normalize().toFile();
			if (category.isEmpty() || !folder.toPath().startsWith(IMAGES) || !folder.isDirectory()) {
				return "4073,no such category";
			}
			JSONArray images = new JSONArray();
			for (String file : sorted(folder)) {
				images.put(new JSONObject().put("name", file.replaceFirst("\\.png$", ""))
						.put("url", "http://" + HTTP_HOST + ":" + HTTP_PORT + "/images/" + category + "/" + file));
			}
			return "4072," + images;
		});
		s.on("3036", r -> io(s, r, true));
		s.on("3037", r -> io(s, r, false));
	}

	/**
	 * A panel page's write (3036) or read (3037): {@code <creator>,<deviceId>,{"id":"<deviceId>.<n>",...}}
	 * on a device of the monitor's creator. A write sets the device's state. The reply is followed
	 * by a status push (4034) with the current values of the SCADA monitors showing that device, the
	 * way the page learns its values.
	 */
	static String io(CloudServer s, CloudServer.Request r, boolean write) throws Exception {
		String[] a = r.split(2);
		String ok = write ? "4074" : "4076";
		String fail = write ? "4075" : "4077";
		JSONObject device = s.device(a[0], a[1]);
		if (device == null) {
			return fail + ",no such device";
		}
		if (write) {
			Object value = new JSONObject(a[2]).opt("value");
			if (!(value instanceof Number)) {
				return fail + ",no value";
			}
			device.put("state", value);
			JSONObject detail = device.getJSONObject("detail");
			for (String key : new String[] {"value", "state"}) {
				if (detail.has(key)) {
					detail.put(key, value);
				}
			}
		}
		// One push with the values of every monitor showing the device: the page keeps the last
		// push it gets, and two monitors may share an IO.
		JSONObject values = null;
		for (JSONObject monitor : s.devices.values()) {
			JSONObject detail = monitor.optJSONObject("detail");
			if (!"gsm-scada-monitor".equals(monitor.optString("flag")) || !shows(detail, a[1])) {
				continue;
			}
			values = values == null ? new JSONObject() : values;
			JSONObject own = values(s, detail);
			for (String id : own.keySet()) {
				values.put(id, own.get(id));
			}
		}
		return ok + ",ok" + (values == null ? "" : "\n4034," + new JSONObject().put("data", values));
	}

	/** Sets the monitor's "value" to the current state of each of its IOs that is a device, and returns it. */
	static JSONObject values(CloudServer s, JSONObject detail) throws Exception {
		JSONObject values = detail.getJSONObject("value");
		JSONArray io = detail.getJSONArray("io");
		for (int i = 0; i < io.length(); i++) {
			JSONObject source = s.devices.get(io.getJSONObject(i).getString("id"));
			if (source != null) {
				values.put(io.getJSONObject(i).getString("id"), source.get("state"));
			}
		}
		return values;
	}

	/** True when one of the monitor's IOs is the device or lies on it ("<deviceId>.<...>"). */
	static boolean shows(JSONObject detail, String deviceId) throws Exception {
		JSONArray io = detail == null ? null : detail.optJSONArray("io");
		for (int i = 0; io != null && i < io.length(); i++) {
			String id = io.getJSONObject(i).optString("id");
			if (id.equals(deviceId) || id.startsWith(deviceId + ".")) {
				return true;
			}
		}
		return false;
	}

	static String[] sorted(File folder) {
		String[] names = folder.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	/** Serves stubs/images and stubs/panels over HTTP on loopback, for the app's image downloads and panel pages. */
	static void serveFiles() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
		http.createContext("/", exchange -> {
			Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = (file.startsWith(IMAGES) || file.startsWith(PANELS)) && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			// Android's URL.getContent() gives the image's stream; the JVM here would turn an
			// image/png reply into an AWT image source instead, so images go out as plain bytes.
			exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".html") ? "text/html" : "application/octet-stream");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
