/*
 * Stand-in cloud server: the rule engine (a stand-in for the rule servers of "ruleServerList" and
 * the alarm log on "ruleServer"/"rulePort"). Each client's rule instances live per server port;
 * a client starts with the "rules" its server entry in the devices file holds. Rules defined with
 * an alarm that have completed raise one alarm each, until the client marks it handled or deletes it.
 */
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class RuleRequests {
	static final String[] DEFINITION = {"name", "loop", "alarm", "alarmLevel", "trigger", "action"};

	static void register(CloudServer s) {
		s.on("5000", r -> {
			String[] a = r.split(2);
			JSONArray rules = rules(s, a[0], r.port);
			JSONObject rule = find(rules, "ruleID", a[1]);
			if (rule == null) {
				return "6001,no such rule";
			}
			if (full(s, rules)) {
				return "6001,too many running rules";
			}
			rules.put(start(s, rule, rule.getString("ruleID")));
			return "6000";
		});
		s.on("5001", r -> {
			String[] a = r.split(1);
			JSONArray rules = rules(s, a[0], r.port);
			JSONObject rule = new JSONObject(a[1]);
			if (rule.getJSONArray("trigger").length() == 0) {
				return "6003,a rule needs a trigger";
			}
			if (full(s, rules)) {
				return "6003,too many running rules";
			}
			rules.put(start(s, rule, null));
			return "6002";
		});
		s.on("5002", r -> {
			String[] a = r.split(1);
			String flag = new JSONObject(a[1]).getString("flag");
			JSONArray list = new JSONArray();
			JSONArray rules = rules(s, a[0], r.port);
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				if (flag.equals("all") || flag.equals(rule.getString("state"))) {
					list.put(new JSONObject().put("id", rule.get("id")).put("name", rule.get("name"))
							.put("state", rule.get("state")).put("ruleID", rule.get("ruleID")));
				}
			}
			return "6004," + list;
		});
		s.on("5003", r -> {
			String[] a = r.split(2);
			JSONObject rule = find(rules(s, a[0], r.port), "id", a[1]);
			return rule == null ? "6007,no such rule instance" : "6006," + rule;
		});
		s.on("5004", r -> {
			String[] a = r.split(2);
			JSONObject rule = find(rules(s, a[0], r.port), "id", a[1]);
			if (rule == null || !rule.getString("state").equals("running")) {
				return "6009,the rule is not running";
			}
			rule.put("state", "cancel").put("endtime", now());
			return "6008";
		});
		s.on("5007", r -> {
			String[] a = r.split(2);
			JSONArray rules = rules(s, a[0], r.port);
			for (int i = 0; i < rules.length(); i++) {
				if (rules.getJSONObject(i).getString("id").equals(a[1])) {
					rules.remove(i);
					return "6014";
				}
			}
			return "6015,no such rule instance";
		});
		s.on("5008", r -> "6016," + alarms(s, r.split(1)[0], r.port));
		s.on("5009", r -> {
			String[] a = r.split(1);
			String id = new JSONObject(a[1]).getString("id");
			if (find(alarms(s, a[0], r.port), "id", id) == null) {
				return "6019,no such alarm";
			}
			handled(s, a[0], r.port).add(id);
			return "6018";
		});
	}

	/** The client's rule instances on the rule server at this port (the file's seeds at first). */
	static JSONArray rules(CloudServer s, String client, int port) throws Exception {
		String key = "rules|" + client + "|" + port;
		JSONArray rules = (JSONArray) s.data.get(key);
		if (rules == null) {
			rules = new JSONArray();
			JSONArray servers = s.file.getJSONObject("account").getJSONArray("ruleServerList");
			for (int i = 0; i < servers.length(); i++) {
				JSONObject server = servers.getJSONObject(i);
				JSONArray seeds = server.optJSONArray("rules");
				for (int j = 0; server.getInt("port") == port && seeds != null && j < seeds.length(); j++) {
					rules.put(new JSONObject(seeds.getJSONObject(j).toString()));
				}
			}
			s.data.put(key, rules);
		}
		return rules;
	}

	/** A new running instance of a definition; a new definition gets a new rule id. */
	static JSONObject start(CloudServer s, JSONObject definition, String ruleID) throws Exception {
		int seq = (Integer) s.data.getOrDefault("ruleSeq", 100) + 1;
		s.data.put("ruleSeq", seq);
		JSONObject rule = new JSONObject().put("id", "ri" + seq).put("ruleID", ruleID != null ? ruleID : "r" + seq);
		for (String key : DEFINITION) {
			rule.put(key, definition.get(key));
		}
		return rule.put("state", "running").put("step", 0).put("ctime", now()).put("endtime", "-")
				.put("result", new JSONArray());
	}

	/** True when the client already runs as many rules as the account allows. */
	static boolean full(CloudServer s, JSONArray rules) throws Exception {
		int running = 0;
		for (int i = 0; i < rules.length(); i++) {
			running += rules.getJSONObject(i).getString("state").equals("running") ? 1 : 0;
		}
		return running >= s.file.getJSONObject("account").getInt("ruleConcurrent");
	}

	/** One alarm per completed alarm rule, leaving out those the client has handled or deleted. */
	static JSONArray alarms(CloudServer s, String client, int port) throws Exception {
		JSONArray alarms = new JSONArray();
		JSONArray rules = rules(s, client, port);
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			String id = "al-" + rule.getString("id");
			if (rule.getInt("alarm") == 1 && rule.getString("state").equals("complete")
					&& !handled(s, client, port).contains(id)) {
				alarms.put(new JSONObject().put("id", id).put("name", rule.get("name")).put("status", "new")
						.put("ctime", rule.get("endtime")).put("level", rule.get("alarmLevel")));
			}
		}
		return alarms;
	}

	@SuppressWarnings("unchecked")
	static Set<String> handled(CloudServer s, String client, int port) {
		return (Set<String>) s.data.computeIfAbsent("alarms|" + client + "|" + port, k -> new HashSet<String>());
	}

	static JSONObject find(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
