/*
 * Stand-in cloud server: the requests of the app's start and device grid (list, add, delete,
 * rename, advanced data) and the device detail every detail screen asks for.
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class CoreRequests {
	static final String[] LISTED = {"id", "flag", "group", "server", "port", "longitude", "latitude"};

	static void register(CloudServer s) {
		s.on("3000", r -> {
			String[] a = r.split(3);
			JSONObject device = s.devices.get(a[1]);
			if (device == null || !device.getString("password").equals(a[2])) {
				return "4001,wrong device id or password";
			}
			List<String> owned = s.owned(a[0]);
			if (!owned.contains(a[1])) {
				owned.add(a[1]);
			}
			return "4000";
		});
		s.on("3001", r -> {
			String[] a = r.split(2);
			return s.owned(a[0]).remove(a[1]) ? "4002" : "4003,no such device";
		});
		s.on("3002", r -> {
			String client = r.split(1)[0];
			JSONArray list = new JSONArray();
			for (String id : s.owned(client)) {
				JSONObject device = s.devices.get(id);
				JSONObject entry = new JSONObject();
				for (String key : LISTED) {
					entry.put(key, device.get(key));
				}
				entry.put("name", name(device, client));
				list.put(entry);
			}
			return "4004," + new JSONObject().put("device", list);
		});
		s.on("3015", r -> {
			String[] a = r.split(1);
			JSONObject json = new JSONObject(a[1]);
			JSONObject device = s.device(a[0], json.getString("id"));
			if (device == null) {
				return "4031,no such device";
			}
			if ("all".equals(json.optString("user"))) {
				device.put("name", json.getString("name"));
				device.remove("names");
			} else {
				if (!device.has("names")) {
					device.put("names", new JSONObject());
				}
				device.getJSONObject("names").put(a[0], json.getString("name"));
			}
			return "4030";
		});
		s.on("3020", r -> "4042," + s.file.getJSONObject("account"));
		s.on("3003", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4007,no such device";
			}
			if ("gsm-scada-monitor".equals(device.optString("flag")) && device.getJSONObject("detail").has("io")) {
				ScadaRequests.values(s, device.getJSONObject("detail"));
			}
			return "4006," + device.opt("state") + "," + device.optJSONObject("detail");
		});
	}

	/** The name this client gave the device, else the one every user sees. */
	static String name(JSONObject device, String client) {
		JSONObject names = device.optJSONObject("names");
		return names != null && names.has(client) ? names.optString(client) : device.optString("name");
	}
}
