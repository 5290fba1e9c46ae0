/*
 * Stand-in cloud server: the virtual-device and virtual-monitor servers. An instance is a device of
 * the devices file (or one a client defined with 7000) that carries a "definition": it lives on the
 * server (port) its "port" names, and 7001-7006 work on the client's instances of the port the
 * request came in on, so every server-list entry with its own port is its own server. The
 * instance's run state is its detail's "state" ("ready"/"running"), which 3003 also answers.
 * Also the data requests of these devices: 3030/3031 from the device's "history" samples,
 * 3032/3033 from its "alarmLog"/"actionLog".
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class VirtualRequests {
	static void register(CloudServer s) {
		s.on("7000", r -> {
			String[] a = r.split(1);
			JSONObject definition = new JSONObject(a[1]);
			if (!definition.has("name") || !definition.has("password") || !definition.has("type")) {
				return "8001,name, password and type are required";
			}
			String id = String.valueOf(100 + (Integer) s.data.merge("virtual.instances", 1, (x, y) -> (Integer) x + 1));
			JSONObject detail = new JSONObject().put("state", "ready")
					.put("n2", definition.optDouble("minValue", 0)).put("n3", definition.optDouble("maxValue", 0))
					.put("n4", definition.has("minValue") ? 1 : 0).put("n5", definition.has("maxValue") ? 1 : 0)
					.put("s4", definition.optString("unit"));
			JSONObject device = new JSONObject().put("id", id).put("password", definition.getString("password"))
					.put("name", definition.getString("name")).put("flag", definition.getString("type")).put("group", "")
					.put("server", host(s, r.port)).put("port", r.port).put("longitude", "").put("latitude", "")
					.put("state", 0).put("detail", detail).put("definition", definition);
			if (definition.has("panel")) {
				// a SCADA monitor: its detail as VSMonitorDetail reads it, its creator the defining client
				detail.put("io", definition.getJSONArray("io")).put("panel", definition.getJSONArray("panel"))
						.put("creator", a[0]).put("value", new JSONObject());
			}
			s.devices.put(id, device);
			s.owned(a[0]).add(id);
			return "8000";
		});
		s.on("7001", r -> run(s, r, "running", "8002", "8003"));
		s.on("7002", r -> run(s, r, "ready", "8004", "8005"));
		s.on("7003", r -> {
			JSONArray list = new JSONArray();
			String client = r.split(1)[0];
			for (String id : s.owned(client)) {
				JSONObject device = instance(s, client, id, r.port);
				if (device != null) {
					list.put(new JSONObject().put("id", id).put("name", CoreRequests.name(device, client))
							.put("state", device.getJSONObject("detail").getString("state")));
				}
			}
			return "8006," + list;
		});
		s.on("7004", r -> {
			String[] a = r.split(2);
			JSONObject device = instance(s, a[0], a[1], r.port);
			if (device == null) {
				return "8009,no such instance";
			}
			JSONObject detail = device.getJSONObject("detail");
			JSONObject reply = new JSONObject(device.getJSONObject("definition").toString());
			for (String key : detail.keySet()) {
				reply.put(key, detail.get(key));
			}
			reply.put("id", a[1]).put("name", CoreRequests.name(device, a[0])).put("password", device.getString("password"))
					.put("type", device.getString("flag")).put("value", device.get("state"));
			return "8008," + reply;
		});
		s.on("7006", r -> {
			String[] a = r.split(2);
			if (instance(s, a[0], a[1], r.port) == null) {
				return "8013,no such instance";
			}
			s.devices.remove(a[1]);
			for (List<String> ids : s.clients.values()) {
				ids.remove(a[1]);
			}
			return "8012";
		});
		s.on("3030", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4063,no such device";
			}
			JSONObject range = new JSONObject(a[2]);
			return "4062," + samples(device, "history", "time1", range.getString("date1"), range.getString("date2"), 0);
		});
		s.on("3031", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4065,no such device";
			}
			JSONObject range = new JSONObject(a[2]);
			String bucket = range.getString("flag").equals("hour") ? "yyyy-M-d H:0:0"
					: range.getString("flag").equals("day") ? "yyyy-M-d 0:0:0" : "yyyy-M-1 0:0:0";
			JSONArray samples = samples(device, "history", "time1", range.getString("date1"), range.getString("date2"), 0);
			Map<Date, Double> sums = new TreeMap<>();
			for (int i = 0; i < samples.length(); i++) {
				Date start = format().parse(new SimpleDateFormat(bucket).format(format().parse(samples.getJSONObject(i).getString("time1"))));
				sums.merge(start, samples.getJSONObject(i).getDouble("value"), Double::sum);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<Date, Double> sum : sums.entrySet()) {
				list.put(new JSONObject().put("time1", format().format(sum.getKey())).put("value", sum.getValue()));
			}
			return "4064," + list;
		});
		s.on("3032", r -> log(s, r, "alarmLog", "ctime", "4066", "4067"));
		s.on("3033", r -> log(s, r, "actionLog", "time1", "4068", "4069"));
	}

	/** The client's instance with this id on the server (port) the request came in on, or null. */
	static JSONObject instance(CloudServer s, String client, String id, int port) throws Exception {
		JSONObject device = s.device(client, id);
		return device != null && device.has("definition") && device.getInt("port") == port ? device : null;
	}

	static String run(CloudServer s, CloudServer.Request r, String state, String ok, String fail) throws Exception {
		String[] a = r.split(2);
		JSONObject device = instance(s, a[0], a[1], r.port);
		if (device == null) {
			return fail + ",no such instance";
		}
		device.getJSONObject("detail").put("state", state);
		return ok;
	}

	/** The host name of the account's server-list entry on this port. */
	static String host(CloudServer s, int port) throws Exception {
		JSONObject account = s.file.getJSONObject("account");
		for (String key : account.keySet()) {
			JSONArray list = account.optJSONArray(key);
			for (int i = 0; list != null && i < list.length(); i++) {
				if (list.getJSONObject(i).optInt("port") == port) {
					return list.getJSONObject(i).getString("server");
				}
			}
		}
		return null;
	}

	/** A day's entries of a device log, from {"date":"Y-M-D 0:0:0","number":n}. */
	static String log(CloudServer s, CloudServer.Request r, String key, String time, String ok, String fail) throws Exception {
		String[] a = r.split(2);
		JSONObject device = s.device(a[0], a[1]);
		if (device == null) {
			return fail + ",no such device";
		}
		JSONObject query = new JSONObject(a[2]);
		Calendar next = Calendar.getInstance();
		next.setTime(format().parse(query.getString("date")));
		next.add(Calendar.DAY_OF_MONTH, 1);
		return ok + "," + samples(device, key, time, query.getString("date"), format().format(next.getTime()), query.getInt("number"));
	}

	/** The entries of the device's array whose time lies in [from, to), at most limit (0: all). */
	static JSONArray samples(JSONObject device, String key, String time, String from, String to, int limit) throws Exception {
		JSONArray all = device.optJSONArray(key);
		JSONArray list = new JSONArray();
		Date start = format().parse(from);
		Date end = format().parse(to);
		for (int i = 0; all != null && i < all.length() && (limit == 0 || list.length() < limit); i++) {
			Date at = format().parse(all.getJSONObject(i).getString(time));
			if (!at.before(start) && at.before(end)) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}

	static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-M-d H:m:s");
	}
}
