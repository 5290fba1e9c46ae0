/*
 * Stand-in cloud server: the requests of a switch's screens (switching, timers, delays, operation
 * log, energy history) and of the grid's connection-parameter and password dialogs. A device's
 * switch state and settings live in its devices-file entry; its timers, delays and switch log are
 * kept per device id in s.data. The file may seed a device's "log" and "energyLog".
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class DeviceRequests {
	static void register(CloudServer s) {
		s.on("3004", r -> {
			String[] a = r.split(3);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4009,no such device";
			}
			int state = Integer.parseInt(a[2]);
			device.put("state", state);
			device.getJSONObject("detail").put("value", state);
			log(s, device).put(new JSONObject().put("time1", new SimpleDateFormat("yyyy-M-d H:m:s").format(new Date()))
					.put("from", "manual").put("requestCmd", state == 1 ? "on" : "off").put("result", "SUCCESS"));
			return "4034," + new JSONObject().put("status", state);
		});

		s.on("3005", r -> {
			String[] a = r.split(2);
			return s.device(a[0], a[1]) == null ? "4011,no such device" : "4010," + new JSONObject().put("timer", list(s, "timer", a[1]));
		});
		s.on("3007", r -> {
			String[] a = r.split(2);
			if (s.device(a[0], a[1]) == null) {
				return "4015,no such device";
			}
			list(s, "timer", a[1]).put(new JSONObject(a[2]));
			return "4014";
		});
		s.on("3008", r -> {
			String[] a = r.split(3);
			JSONArray timers = list(s, "timer", a[1]);
			int tid = Integer.parseInt(a[2]);
			if (s.device(a[0], a[1]) == null || tid >= timers.length()) {
				return "4017,no such timer";
			}
			timers.put(tid, new JSONObject(a[3]));
			return "4016";
		});
		s.on("3009", r -> {
			String[] a = r.split(3);
			JSONArray timers = list(s, "timer", a[1]);
			int tid = Integer.parseInt(a[2]);
			if (s.device(a[0], a[1]) == null || tid >= timers.length()) {
				return "4019,no such timer";
			}
			timers.remove(tid);
			return "4018";
		});
		s.on("3013", r -> {
			String[] a = r.split(4);
			JSONArray timers = list(s, "timer", a[1]);
			int tid = Integer.parseInt(a[2]);
			if (s.device(a[0], a[1]) == null || tid >= timers.length()) {
				return "4027,no such timer";
			}
			timers.getJSONObject(tid).put("enable", Integer.parseInt(a[3]));
			return "4026";
		});

		s.on("3006", r -> {
			String[] a = r.split(2);
			return s.device(a[0], a[1]) == null ? "4013,no such device" : "4012," + new JSONObject().put("delay", list(s, "delay", a[1]));
		});
		s.on("3010", r -> {
			String[] a = r.split(2);
			if (s.device(a[0], a[1]) == null) {
				return "4021,no such device";
			}
			list(s, "delay", a[1]).put(new JSONObject(a[2]));
			return "4020";
		});
		s.on("3012", r -> {
			String[] a = r.split(3);
			JSONArray delays = list(s, "delay", a[1]);
			int did = Integer.parseInt(a[2]);
			if (s.device(a[0], a[1]) == null || did >= delays.length()) {
				return "4025,no such delay";
			}
			delays.remove(did);
			return "4024";
		});
		s.on("3014", r -> {
			String[] a = r.split(4);
			JSONArray delays = list(s, "delay", a[1]);
			int did = Integer.parseInt(a[2]);
			if (s.device(a[0], a[1]) == null || did >= delays.length()) {
				return "4029,no such delay";
			}
			delays.getJSONObject(did).put("enable", Integer.parseInt(a[3]));
			return "4028";
		});

		// "all" gives every switch operation, "warn" those that did not succeed.
		s.on("3018", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4039,no such device";
			}
			boolean warn = "warn".equals(new JSONObject(a[2]).optString("flag"));
			JSONArray out = new JSONArray();
			JSONArray log = log(s, device);
			for (int i = 0; i < log.length(); i++) {
				if (!warn || !"SUCCESS".equals(log.getJSONObject(i).getString("result"))) {
					out.put(log.getJSONObject(i));
				}
			}
			return "4038," + out;
		});

		// The samples of the file's "energyLog" from the given date on, at most "number" of them.
		s.on("3029", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4061,no such device";
			}
			JSONObject query = new JSONObject(a[2]);
			Date from = new SimpleDateFormat("yyyy-M-d H:m").parse(query.getString("date"));
			JSONArray samples = device.optJSONArray("energyLog");
			JSONArray out = new JSONArray();
			for (int i = 0; samples != null && i < samples.length() && out.length() < query.getInt("number"); i++) {
				JSONObject sample = samples.getJSONObject(i);
				if (!new SimpleDateFormat("yyyy-M-d H:m:s").parse(sample.getString("time1")).before(from)) {
					out.put(sample);
				}
			}
			return "4060," + out;
		});

		// Connection parameters: what the dialog saves is what 3003 gives it next time.
		s.on("3016", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4033,no such device";
			}
			JSONObject json = new JSONObject(a[2]);
			JSONObject detail = device.getJSONObject("detail");
			detail.put("clientAliveInterval", json.getInt("clientAliveInterval"));
			detail.put("clientAliveCountMax", json.getInt("clientAliveCountMax"));
			detail.put("n4", json.getInt("keepLastValue"));
			if (json.has("diDelay")) {
				detail.put("n9", json.getInt("diDelay"));
			}
			return "4032";
		});
		s.on("3024", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			JSONObject json = new JSONObject(a[2]);
			if (device == null || !device.getString("password").equals(json.getString("oldpassword"))) {
				return "4051,wrong device id or password";
			}
			device.put("password", json.getString("newpassword"));
			return "4050";
		});
	}

	/** The timers or delays kept for a device id. */
	static JSONArray list(CloudServer s, String kind, String id) {
		return (JSONArray) s.data.computeIfAbsent(kind + ":" + id, k -> new JSONArray());
	}

	/** A device's switch log: the file's "log" entries, then every switch operation since. */
	static JSONArray log(CloudServer s, JSONObject device) throws Exception {
		String key = "log:" + device.getString("id");
		if (!s.data.containsKey(key)) {
			s.data.put(key, new JSONArray(device.optJSONArray("log") == null ? "[]" : device.getJSONArray("log").toString()));
		}
		return (JSONArray) s.data.get(key);
	}
}
