package com.brisarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for a Jira server, for tests and the example only: an HTTP server on 127.0.0.1 that
 * answers from memory the REST calls jira-client makes for JiraUtility (create metadata, create
 * issue, get issue, add attachments). Its user, project, issue types and priorities are set when it
 * is started; issues and attachments are what it was sent.
 */
public class JiraStub {
	private static final String API = "/rest/api/latest/";
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
	/** user name to password; a test may change it while the stand-in runs */
	public final Map<String, String> users;
	private final String project;
	private final List<String> issueTypes;
	private final List<String> priorities;
	private final Map<String, JSONObject> issues = new LinkedHashMap<String, JSONObject>();
	private final HttpServer server;

	public JiraStub(int port, Map<String, String> users, String project, List<String> issueTypes,
			List<String> priorities) throws IOException {
		this.users = users;
		this.project = project;
		this.issueTypes = issueTypes;
		this.priorities = priorities;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(API.length());
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String key = path.replaceAll("^issue/|/attachments$", "");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] credentials = auth == null ? new String[0]
				: new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), StandardCharsets.UTF_8)
						.split(":", 2);
		if (credentials.length != 2 || !credentials[1].equals(users.get(credentials[0]))) {
			reply(exchange, 401, error("You are not authenticated."));
		} else if (path.equals("issue/createmeta")) {
			reply(exchange, 200, createMeta(parameter(query, "projectKeys"), parameter(query, "issuetypeNames")));
		} else if (key.isEmpty() && exchange.getRequestMethod().equals("POST")) {
			create(exchange, JSONObject.fromObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("fields"));
		} else if (!issues.containsKey(key)) {
			reply(exchange, 404, error("Issue Does Not Exist"));
		} else if (path.endsWith("/attachments")) {
			attach(exchange, issues.get(key), body);
		} else {
			reply(exchange, 200, issues.get(key).toString());
		}
	}

	private String createMeta(String projectKey, String issueType) {
		JSONArray projects = new JSONArray();
		if (project.equals(projectKey) && issueTypes.contains(issueType)) {
			JSONObject fields = new JSONObject();
			// Only these five fields are described and none of them carries a required flag,
			// unlike Jira, whose create metadata lists every field of the screen and marks each
			// one required or not.
			for (String[] field : new String[][] { { "summary", "string" }, { "description", "string" },
					{ "priority", "priority" }, { "project", "project" }, { "issuetype", "issuetype" } }) {
				fields.put(field[0], new JSONObject().element("name", field[0]).element("schema",
						new JSONObject().element("type", field[1])));
			}
			JSONObject type = new JSONObject().element("name", issueType).element("fields", fields);
			projects.add(new JSONObject().element("key", project).element("issuetypes", new JSONArray().element(type)));
		}
		return new JSONObject().element("projects", projects).toString();
	}

	private void create(HttpExchange exchange, JSONObject fields) throws IOException {
		JSONObject errors = new JSONObject();
		if (!project.equals(fields.optJSONObject("project").optString("key"))) {
			errors.put("project", "project is required");
		}
		if (!issueTypes.contains(fields.optJSONObject("issuetype").optString("name"))) {
			errors.put("issuetype", "valid issue type is required");
		}
		if (fields.optString("summary").isEmpty()) {
			errors.put("summary", "You must specify a summary of the issue.");
		}
		if (fields.has("priority") && !priorities.contains(fields.optJSONObject("priority").optString("name"))) {
			errors.put("priority", "Specify the Priority (name) in the string format");
		}
		if (!errors.isEmpty()) {
			reply(exchange, 400, new JSONObject().element("errorMessages", new JSONArray()).element("errors", errors)
					.toString());
			return;
		}
		String id = String.valueOf(10000 + issues.size() + 1);
		String key = project + "-" + (issues.size() + 1);
		String self = "http://" + exchange.getLocalAddress().getHostString() + ":"
				+ exchange.getLocalAddress().getPort() + API + "issue/" + id;
		JSONObject issue = new JSONObject().element("id", id).element("key", key).element("self", self);
		String created = issue.toString();
		// Issues stay in memory and keep only the fields as they were posted, plus an empty
		// attachment list, whereas Jira adds its own fields such as status, reporter and created.
		issues.put(key, issue.element("fields", fields.element("attachment", new JSONArray())));
		reply(exchange, 201, created);
	}

	/**
	 * No X-Atlassian-Token header is asked for here, unlike Jira, which blocks an attachment
	 * upload sent without it.
	 */
	private void attach(HttpExchange exchange, JSONObject issue, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		JSONArray added = new JSONArray();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			Matcher name = FILE_NAME.matcher(part);
			if (name.find()) {
				// Only each file's name and byte count are kept, not its bytes, so unlike Jira the
				// file cannot be fetched again.
				int size = part.length() - part.indexOf("\r\n\r\n") - "\r\n\r\n".length() - "\r\n".length();
				added.add(new JSONObject().element("filename", name.group(1)).element("size", size));
			}
		}
		issue.getJSONObject("fields").getJSONArray("attachment").addAll(added);
		reply(exchange, 200, added.toString());
	}

	private static String parameter(String query, String name) {
		Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
		return value.find() ? value.group(1) : null;
	}

	private static String error(String message) {
		return new JSONObject().element("errorMessages", new JSONArray().element(message))
				.element("errors", new JSONObject()).toString();
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
