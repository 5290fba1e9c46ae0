/*
 * Stand-in cloud server: the requests of the input, analog, virtual-value and map screens
 * (history charts, event log, analog settings, device location, channel values). History and
 * events come from each device's "history" / "events" in the devices file; settings and
 * locations the app saves are written into the loaded device entries.
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class SensorRequests {
	static final String TIME = "yyyy-M-d H:m:s";

	static void register(CloudServer s) {
		s.on("3019", r -> since(s, r, "4040", "4041", "status"));
		s.on("3023", r -> {
			JSONObject args = new JSONObject(r.split(2)[2]);
			return args.has("date1") ? between(s, r, "4048", "4049") : since(s, r, "4048", "4049", "value");
		});
		s.on("3027", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4057,no such device";
			}
			JSONArray events = device.optJSONArray("events");
			int count = events == null ? 0 : events.length();
			int number = new JSONObject(a[2]).getInt("number");
			JSONArray list = new JSONArray();
			for (int i = Math.max(0, count - number); i < count; i++) {
				list.put(new JSONObject().put("time1", events.getString(i)));
			}
			return "4056," + list;
		});
		s.on("3025", r -> {
			String[] a = r.split(2);
			int dot = a[1].lastIndexOf('.');
			if (s.device(a[0], a[1]) == null || dot < 0) {
				return "4053,no such analog channel";
			}
			JSONObject setting = new JSONObject(a[2]);
			int channel = Integer.parseInt(a[1].substring(dot + 1));
			// the setting list belongs to the whole device: every channel entry of it keeps a copy
			for (JSONObject device : channels(s, a[1].substring(0, dot)).values()) {
				device.getJSONObject("detail").getJSONArray("setting").put(channel, setting);
			}
			return "4052";
		});
		s.on("3026", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			if (device == null) {
				return "4055,no such device";
			}
			JSONObject location = new JSONObject(a[2]);
			device.put("longitude", location.getString("longitude"));
			device.put("latitude", location.getString("latitude"));
			return "4054";
		});
		s.on("3028", r -> {
			String[] a = r.split(2);
			int dot = a[1].indexOf('.');
			JSONObject device = s.device(a[0], a[1]);
			if (device == null || dot < 0 || !device.getString("flag").startsWith("gsmai")) {
				return "4059,no channel values for this device";
			}
			String major = a[1].substring(0, dot);
			JSONObject detail = device.getJSONObject("detail");
			JSONArray setting = detail.getJSONArray("setting");
			JSONArray value = new JSONArray(detail.getJSONArray("value").toString());
			JSONArray sparam = new JSONArray();
			Map<Integer, JSONObject> channels = channels(s, major);
			for (int i = 0; i < setting.length(); i++) {
				JSONObject channel = channels.get(i);
				sparam.put(channel == null ? "" : channel.getString("flag"));
				if (channel != null) {
					value.put(i, channel.getInt("state"));
				}
			}
			return "4058," + new JSONObject().put("id", major).put("deviceType", "gsm-ao-ai-n")
					.put("n3", 0).put("n4", setting.length()).put("value", value).put("sparam", sparam).put("setting", setting);
		});
	}

	/** The entries "<major>.<i>" of one device, by channel index. */
	static Map<Integer, JSONObject> channels(CloudServer s, String major) throws Exception {
		Map<Integer, JSONObject> channels = new TreeMap<>();
		for (JSONObject device : s.devices.values()) {
			String id = device.getString("id");
			if (id.startsWith(major + ".")) {
				channels.put(Integer.parseInt(id.substring(major.length() + 1)), device);
			}
		}
		return channels;
	}

	/** {"date":"yyyy-M-d H:m","number":n}: the first n samples from that time on. */
	static String since(CloudServer s, CloudServer.Request r, String ok, String error, String key) throws Exception {
		String[] a = r.split(2);
		JSONObject device = s.device(a[0], a[1]);
		if (device == null) {
			return error + ",no such device";
		}
		JSONObject args = new JSONObject(a[2]);
		Date from = new SimpleDateFormat("yyyy-M-d H:m").parse(args.getString("date"));
		int number = args.getInt("number");
		SimpleDateFormat in = new SimpleDateFormat(TIME);
		JSONArray history = device.optJSONArray("history");
		JSONArray list = new JSONArray();
		for (int i = 0; history != null && i < history.length() && list.length() < number; i++) {
			JSONObject sample = history.getJSONObject(i);
			if (!in.parse(sample.getString("time1")).before(from)) {
				list.put(new JSONObject().put("time1", sample.getString("time1")).put(key, sample.get(key)));
			}
		}
		return ok + "," + list;
	}

	/** {"date1","date2"}: the samples from date1 up to (not including) date2. */
	static String between(CloudServer s, CloudServer.Request r, String ok, String error) throws Exception {
		String[] a = r.split(2);
		JSONObject device = s.device(a[0], a[1]);
		if (device == null) {
			return error + ",no such device";
		}
		JSONObject args = new JSONObject(a[2]);
		SimpleDateFormat in = new SimpleDateFormat(TIME);
		Date from = in.parse(args.getString("date1"));
		Date to = in.parse(args.getString("date2"));
		JSONArray history = device.optJSONArray("history");
		JSONArray list = new JSONArray();
		for (int i = 0; history != null && i < history.length(); i++) {
			JSONObject sample = history.getJSONObject(i);
			Date time = in.parse(sample.getString("time1"));
			if (!time.before(from) && time.before(to)) {
				list.put(new JSONObject().put("time1", sample.getString("time1")).put("value", sample.get("value")));
			}
		}
		return ok + "," + list;
	}
}
