/*
 * Stand-in cloud server: the Modbus RTU requests. 5010 adds and removes buses, IOs and monitors
 * in the device's "detail" (its configuration, which the next 3003 returns) and takes the
 * device's restart / update-code commands; 5011 starts and stops a bus or a monitor; 5012 reads
 * an IO's current values or writes a new one. A device whose detail has no "network" is not
 * running and refuses them all.
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

class ModbusRequests {
	static void register(CloudServer s) {
		s.on("5010", r -> {
			String[] a = r.split(2);
			JSONObject device = s.device(a[0], a[1]);
			JSONObject command = new JSONObject(a[2]);
			String flag = command.getString("flag");
			String flag2 = command.getString("flag2");
			JSONObject data = command.getJSONObject("data");
			if (device != null && flag.equals("device") && (flag2.equals("restart") || flag2.equals("update_code"))) {
				return "6020," + flag2 + " sent to " + CoreRequests.name(device, a[0]);
			}
			JSONObject detail = configuration(device);
			if (detail == null) {
				return "6021,the device is not running";
			}
			if (flag2.equals("add")) {
				return add(detail, flag, data);
			}
			if (flag2.equals("remove")) {
				String id = data.get("id").toString();
				JSONArray list = owner(detail, flag, id);
				int index = list == null ? -1 : indexOf(list, id.substring(id.lastIndexOf('.') + 1));
				if (index < 0) {
					return "6021,no " + flag + " " + id;
				}
				list.remove(index);
				JSONObject values = detail.getJSONObject("value");
				for (String key : new ArrayList<>(values.keySet())) {
					// the values of a removed bus or IO go with it
					if (!flag.equals("monitor") && (key.equals(id) || key.startsWith(id + "."))) {
						values.remove(key);
					}
				}
				return "6020," + flag + " " + id + " removed";
			}
			return "6021,unknown command " + flag + " " + flag2;
		});
		s.on("5011", r -> {
			String[] a = r.split(2);
			JSONObject detail = configuration(s.device(a[0], a[1]));
			JSONObject command = new JSONObject(a[2]);
			String flag = command.getString("flag");
			String flag2 = command.getString("flag2");
			String id = command.getJSONObject("data").get("id").toString();
			JSONObject item = detail == null ? null : find(detail, flag, id);
			if (item == null || !(flag2.equals("start") || flag2.equals("stop"))) {
				return "6023,cannot " + flag2 + " " + flag + " " + id;
			}
			item.put("state", flag2.equals("start") ? "running" : "ready");
			return "6022," + flag + " " + id + " " + item.getString("state");
		});
		s.on("5012", r -> {
			String[] a = r.split(2);
			JSONObject detail = configuration(s.device(a[0], a[1]));
			JSONObject command = new JSONObject(a[2]);
			String flag2 = command.getString("flag2");
			JSONObject data = command.getJSONObject("data");
			String id = data.getString("id");
			JSONObject io = detail == null ? null : find(detail, "io", id);
			if (io == null) {
				return "6025,no io " + id;
			}
			String busId = id.substring(0, id.lastIndexOf('.'));
			if (!find(detail, "bus", busId).getString("state").equals("running")) {
				return "6025,bus " + busId + " is not running";
			}
			JSONObject values = detail.getJSONObject("value");
			JSONArray result;
			if (flag2.equals("read")) {
				result = values.has(id) ? values.getJSONArray(id) : new JSONArray();
			} else {
				int function = io.getJSONObject("data").getJSONArray("dev_func").getInt(0);
				if (!flag2.equals("write") || function < 5) {
					return "6025,io " + id + " cannot " + flag2;
				}
				JSONArray value = data.getJSONArray("value");
				values.put(id, new JSONArray().put((value.getInt(0) << 8) | value.getInt(1)));
				result = new JSONArray().put(function).put(values.getJSONArray(id));
			}
			JSONObject reply = new JSONObject().put("id", id).put("result", result);
			return "6024," + new JSONObject().put("flag", "io").put("flag2", flag2).put("data", reply);
		});
	}

	/** The configuration of a running Modbus device, or null. */
	static JSONObject configuration(JSONObject device) throws JSONException {
		JSONObject detail = device == null ? null : device.optJSONObject("detail");
		return detail != null && detail.has("network") ? detail : null;
	}

	/** Adds a bus to network "n", an IO to bus "n.b" or a monitor; the new id follows the largest. */
	static String add(JSONObject detail, String flag, JSONObject data) throws JSONException {
		JSONObject item = new JSONObject();
		String id;
		if (flag.equals("monitor")) {
			for (String key : new String[] {"name", "password", "formula", "timer", "inputDevice", "action"}) {
				item.put(key, data.get(key));
			}
			item.put("state", "ready");
			for (Object list : new Object[] {data.getJSONArray("inputDevice"), data.getJSONArray("action")}) {
				for (int i = 0; i < ((JSONArray) list).length(); i++) {
					JSONObject entry = ((JSONArray) list).getJSONObject(i);
					String ioId = entry.optString("id");
					if (!entry.optString("type").equals("delay")
							&& find(detail, "io", ioId.substring(0, Math.max(ioId.lastIndexOf('.'), 0))) == null) {
						return "6021,no io for " + ioId;
					}
				}
			}
			id = "" + put(detail.getJSONArray("monitor"), item);
		} else {
			String parent = data.getString("id");
			JSONObject owner = find(detail, flag.equals("bus") ? "network" : "bus", parent);
			JSONObject param = data.getJSONObject("param");
			if (owner == null) {
				return "6021,no " + (flag.equals("bus") ? "network " : "bus ") + parent;
			}
			item.put("name", param.getString("name")).put("password", param.getString("password"));
			if (flag.equals("bus")) {
				String type = data.getString("type");
				if (!type.equals(owner.getString("flag").equals("serial") ? "rs485" : "tcp")) {
					return "6021,a " + type + " bus does not fit network " + parent;
				}
				item.put("state", "ready").put("timeout", 100).put("retry", 3).put("scan", 1000).put("io", new JSONArray());
				for (String key : type.equals("rs485") ? new String[] {"dev", "baudrate", "parity", "databits", "stopbits"} : new String[] {"server", "port"}) {
					item.put(key, param.get(key));
				}
				if (type.equals("rs485")) {
					item.put("buffersize", 256);
				}
			} else {
				item.put("threshold", param.getInt("threshold")).put("data", param.getJSONObject("data"));
			}
			id = parent + "." + put(owner.getJSONArray(flag), item);
			if (flag.equals("io")) {
				JSONObject io = param.getJSONObject("data");
				JSONArray size = io.getJSONArray("data_size");
				int count = (size.getInt(0) << 8) | size.getInt(1);
				JSONArray values = new JSONArray();
				if (io.getJSONArray("dev_func").getInt(0) >= 5) {
					values.put(count);
				} else {
					for (int i = 0; i < count; i++) {
						values.put(0);
					}
				}
				detail.getJSONObject("value").put(id, values);
			}
		}
		return "6020," + flag + " " + id + " added";
	}

	/** Appends the item with the next free id and returns that id. */
	static int put(JSONArray list, JSONObject item) throws JSONException {
		int id = 1;
		for (int i = 0; i < list.length(); i++) {
			id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
		}
		list.put(item.put("id", id));
		return id;
	}

	/** A network "n", bus "n.b", io "n.b.i" or monitor "m", or null. */
	static JSONObject find(JSONObject detail, String flag, String id) throws JSONException {
		JSONArray list = owner(detail, flag, id);
		int index = list == null ? -1 : indexOf(list, id.substring(id.lastIndexOf('.') + 1));
		return index < 0 ? null : list.getJSONObject(index);
	}

	/** The array that holds the item the id names. */
	static JSONArray owner(JSONObject detail, String flag, String id) throws JSONException {
		if (flag.equals("monitor") || flag.equals("network")) {
			return detail.getJSONArray(flag);
		}
		JSONObject parent = find(detail, flag.equals("bus") ? "network" : "bus", id.substring(0, Math.max(id.lastIndexOf('.'), 0)));
		return parent == null ? null : parent.getJSONArray(flag);
	}

	static int indexOf(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (String.valueOf(list.getJSONObject(i).opt("id")).equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
