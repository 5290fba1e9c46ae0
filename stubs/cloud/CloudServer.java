/*
 * Stand-in for the cloud server (the server that commands the devices; not rebuilt here). It speaks
 * the app's line protocol on loopback: requests "C,<code>,<args...>,\r", replies "<code>,<payload>".
 * What it knows of the hardware comes from a devices file; everything the app sends is kept in
 * memory, so each answer follows from the file and from earlier requests.
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CloudServer {
	/** One request line, split off only as far as its handler asks (JSON arguments hold commas). */
	public static class Request {
		public final String code;
		public final int port;
		final String body;

		Request(String code, String body, int port) {
			this.code = code;
			this.body = body;
			this.port = port;
		}

		/** The first {@code fixed} fields, then the rest of the line as one last element. */
		public String[] split(int fixed) {
			String[] parts = body.split(",", fixed + 1);
			String[] out = new String[fixed + 1];
			for (int i = 0; i < out.length; i++) {
				out[i] = i < parts.length ? parts[i] : "";
			}
			return out;
		}
	}

	public interface Handler {
		/** The reply line, or null for none. */
		String reply(Request request) throws Exception;
	}

	private static CloudServer server;

	private final Map<String, Handler> handlers = new HashMap<>();
	private final List<ServerSocket> sockets = new ArrayList<>();
	/** The devices file as read; areas keep their own state in {@link #data}. */
	public JSONObject file;
	public final Map<String, JSONObject> devices = new LinkedHashMap<>();
	/** Device ids each client has added, in order. */
	public final Map<String, List<String>> clients = new HashMap<>();
	public final Map<String, Object> data = new HashMap<>();

	/** Starts the server once per JVM (listening on every port the file names) and loads the file. */
	public static synchronized CloudServer start(String devicesFile) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(devicesFile)), StandardCharsets.UTF_8));
		if (server == null) {
			server = new CloudServer();
			CoreRequests.register(server);
			DeviceRequests.register(server);
			SensorRequests.register(server);
			RuleRequests.register(server);
			VirtualRequests.register(server);
			ScadaRequests.register(server);
			ModbusRequests.register(server);
			for (int port : ports(json)) {
				server.listen(port);
			}
		}
		server.load(json);
		return server;
	}

	public synchronized void load(JSONObject json) throws Exception {
		file = json;
		devices.clear();
		clients.clear();
		data.clear();
		JSONArray list = json.getJSONArray("devices");
		for (int i = 0; i < list.length(); i++) {
			JSONObject device = list.getJSONObject(i);
			devices.put(device.getString("id"), device);
		}
	}

	public void on(String code, Handler handler) {
		handlers.put(code, handler);
	}

	/** The devices a client has added; a new client starts with those the file marks "owned". */
	public synchronized List<String> owned(String client) {
		List<String> ids = clients.get(client);
		if (ids == null) {
			ids = new ArrayList<>();
			for (JSONObject device : devices.values()) {
				if (device.optBoolean("owned")) {
					ids.add(device.optString("id"));
				}
			}
			clients.put(client, ids);
		}
		return ids;
	}

	/** The client's device by id, or null when the client has not added it. */
	public synchronized JSONObject device(String client, String id) {
		return owned(client).contains(id) ? devices.get(id) : null;
	}

	/** Every port in the file: 5000, 5100 and any "port" or "...Port" value of an entry. */
	static TreeSet<Integer> ports(Object json) {
		TreeSet<Integer> ports = new TreeSet<>();
		ports.add(5000);
		ports.add(5100);
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			for (String key : object.keySet()) {
				Object value = object.opt(key);
				if ((key.equals("port") || key.endsWith("Port")) && value instanceof Integer) {
					ports.add((Integer) value);
				}
				ports.addAll(ports(value));
			}
		} else if (json instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				ports.addAll(ports(((JSONArray) json).opt(i)));
			}
		}
		return ports;
	}

	private void listen(int port) throws IOException {
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		sockets.add(socket);
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
					Thread serve = new Thread(() -> serve(client, port));
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket client, int port) {
		try (Socket socket = client;
		     BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		     Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				String reply = handle(line, port);
				if (reply != null) {
					out.write(reply + "\n");
					out.flush();
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	/** Answers one request line; the trailing ",\r" is dropped before the handler sees it. */
	public synchronized String handle(String line, int port) {
		line = line.trim();
		if (!line.startsWith("C,")) {
			return null;
		}
		if (line.endsWith(",")) {
			line = line.substring(0, line.length() - 1);
		}
		String[] head = line.split(",", 3);
		Handler handler = handlers.get(head[1]);
		if (handler == null) {
			System.out.println("Stand-in server: no handler for " + line);
			return null;
		}
		try {
			return handler.reply(new Request(head[1], head.length > 2 ? head[2] : "", port));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
