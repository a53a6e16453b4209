// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
// The graph itself: users from the JSON file, with app requests and feed posts kept in memory.
package com.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialGraph {

	private static SocialGraph graph;
	private static String graphPath;

	private final JSONObject users;
	private final String me;
	private final Map<String, List<String>> requests = new HashMap<String, List<String>>();
	private final List<JSONObject> posts = new ArrayList<JSONObject>();

	private SocialGraph(JSONObject data) throws JSONException {
		users = data.getJSONObject("users");
		me = data.getString("me");
	}

	public static synchronized SocialGraph get() {
		String path = System.getProperty("facebook.graph", "");
		if (graph == null || !path.equals(graphPath)) {
			try {
				graph = new SocialGraph(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")));
				graphPath = path;
			} catch (Exception e) {
				throw new FacebookException("No social graph at facebook.graph=" + path + ": " + e);
			}
		}
		return graph;
	}

	public String meId() {
		return me;
	}

	public synchronized List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}

	private JSONObject user(String id) throws JSONException {
		JSONObject user = new JSONObject(users.getJSONObject(id).toString());
		user.put("id", id);
		user.put("uid", id);
		user.remove("friends");
		user.remove("ids_for_business");
		return user;
	}

	private List<JSONObject> friends(boolean appUsers) throws JSONException {
		List<JSONObject> friends = new ArrayList<JSONObject>();
		JSONArray ids = users.getJSONObject(me).getJSONArray("friends");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject friend = user(ids.getString(i));
			if (friend.optBoolean("is_app_user") == appUsers) {
				friends.add(friend);
			}
		}
		return friends;
	}

	private static JSONObject data(Object value) throws JSONException {
		return new JSONObject().put("data", value);
	}

	private static JSONArray idAndName(List<JSONObject> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject item : list) {
			array.put(new JSONObject().put("id", item.getString("id")).putOpt("name", item.opt("name")));
		}
		return array;
	}

	private JSONObject fql(String query) throws JSONException {
		// Only a SELECT from the user table whose text contains "uid1 = me()" is answered, and
		// each selected column is copied from the friend's record while other clauses besides
		// LIMIT are ignored; the real FQL endpoint accepted other tables and conditions, which
		// here end in the parser error.
		Matcher select = Pattern.compile("(?i)SELECT\\s+(.+?)\\s+FROM\\s+user\\b").matcher(String.valueOf(query));
		if (!select.find() || !query.contains("uid1 = me()")) {
			throw new FacebookException("(#601) Parser error: unsupported query " + query);
		}
		Matcher limit = Pattern.compile("(?i)LIMIT\\s+(\\d+)").matcher(query);
		int max = limit.find() ? Integer.parseInt(limit.group(1)) : Integer.MAX_VALUE;
		List<JSONObject> friends = friends(true);
		friends.addAll(friends(false));
		JSONArray rows = new JSONArray();
		for (JSONObject friend : friends) {
			if (rows.length() == max) {
				break;
			}
			JSONObject row = new JSONObject();
			for (String field : select.group(1).split(",")) {
				row.put(field.trim(), friend.opt(field.trim()));
			}
			rows.put(row);
		}
		return data(rows);
	}

	public synchronized JSONObject answer(Session session, String path, Bundle parameters, HttpMethod method) {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("An active access token must be used to query information about the current user.");
		}
		String cleanPath = path.replaceFirst("^/", "").replaceFirst("^v2\\.0/", "");
		try {
			if (method == HttpMethod.DELETE) {
				if (requests.remove(cleanPath) == null) {
					throw new FacebookException("(#100) Unknown request " + cleanPath);
				}
				return new JSONObject().put("success", true);
			}
			if (method == HttpMethod.POST && cleanPath.equals("me/feed")) {
				if (!session.getPermissions().contains("publish_actions")) {
					throw new FacebookException("(#200) The user hasn't authorized the application to perform this action");
				}
				return new JSONObject().put("id", post(me, parameters));
			}
			if (method == HttpMethod.GET) {
				if (cleanPath.equals("me")) {
					return user(me);
				} else if (cleanPath.equals("me/friends")) {
					return data(idAndName(friends(true)));
				} else if (cleanPath.equals("me/invitable_friends")) {
					return data(idAndName(friends(false)));
				} else if (cleanPath.equals("fql")) {
					return fql(parameters.getString("q"));
				} else if (cleanPath.equals("me/ids_for_business")) {
					return data(users.getJSONObject(me).optJSONArray("ids_for_business"));
				} else if (cleanPath.endsWith("/picture") && Boolean.FALSE.equals(parameters.get("redirect"))) {
					String id = cleanPath.substring(0, cleanPath.indexOf('/'));
					return data(new JSONObject().put("url", user(id.equals("me") ? me : id).getString("pic_square")));
				}
			}
		} catch (JSONException e) {
			throw new FacebookException("(#803) Some of the aliases you requested do not exist: " + e.getMessage());
		}
		throw new FacebookException("(#2500) Unknown path components: /" + cleanPath);
	}

	private String post(String target, Bundle parameters) throws JSONException {
		JSONObject post = new JSONObject();
		for (String key : parameters.keySet()) {
			post.put(key, String.valueOf(parameters.get(key)));
		}
		post.put("id", target + "_" + (posts.size() + 1));
		post.put("from", me);
		posts.add(post);
		return post.getString("id");
	}

	/** Does what a dialog's Send does and gives the values the dialog completes with. */
	public synchronized Bundle send(String action, Bundle parameters) {
		Bundle values = new Bundle();
		try {
			if (action.equals("feed")) {
				String to = parameters.getString("to");
				values.putString("post_id", post(TextUtils.isEmpty(to) ? me : to, parameters));
			} else if (action.equals("apprequests")) {
				String to = parameters.getString("to", parameters.getString("suggestions", ""));
				List<String> recipients = new ArrayList<String>();
				for (String id : TextUtils.split(to, ",")) {
					if (users.has(id.trim())) {
						recipients.add(id.trim());
					}
				}
				String requestId = String.valueOf(900000000000000L + requests.size() + 1);
				requests.put(requestId, recipients);
				values.putString("request", requestId);
				for (int i = 0; i < recipients.size(); i++) {
					values.putString("to[" + i + "]", recipients.get(i));
				}
			} else {
				throw new FacebookException("Unknown dialog " + action);
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return values;
	}

	/** The JSON text of the pending app requests, by request id. */
	public synchronized String requests() {
		JSONObject all = new JSONObject();
		try {
			for (Map.Entry<String, List<String>> request : requests.entrySet()) {
				all.put(request.getKey(), new JSONArray(request.getValue()));
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return all.toString();
	}
}
