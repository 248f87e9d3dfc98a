package com.brisarix.stubs;

import biz.futureware.mantis.rpc.soap.client.AccountData;
import biz.futureware.mantis.rpc.soap.client.AttachmentData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;
import biz.futureware.mantis.rpc.soap.client.UserData;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for a Mantis server, for tests and the example only: a MantisConnect SOAP endpoint on
 * 127.0.0.1 at /axis/services/MantisConnect, served by Axis's SimpleAxisServer. It answers
 * mc_login, mc_projects_get_user_accessible, mc_issue_add, mc_issue_get and mc_issue_attachment_add
 * from memory: the users and projects given to start, and the issues it was sent. Axis reads this
 * class's bytecode for parameter names and knows no invokedynamic, so it joins no strings with +.
 */
public class MantisStub {
	private static final String TYPES = "IssueData ObjectRef ProjectData AttachmentData UserData AccountData";
	/** user name to password; a test may change it while the stand-in runs */
	public static Map<String, String> users;
	private static Map<BigInteger, String> projects;
	private static final List<IssueData> issues = new ArrayList<IssueData>();

	/** Serves the operations on 127.0.0.1:port until stop() is called on the returned server. */
	public static SimpleAxisServer start(int port, Map<String, String> users, Map<BigInteger, String> projects)
			throws Exception {
		MantisStub.users = users;
		MantisStub.projects = projects;
		StringBuilder wsdd = new StringBuilder("<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
				+ " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java' xmlns:m='http://futureware.biz/mantisconnect'>"
				+ "<service name='MantisConnect' provider='java:RPC' style='rpc' use='encoded'>"
				+ "<parameter name='allowedMethods' value='*'/><parameter name='className' value='");
		wsdd.append(MantisStub.class.getName()).append("'/>");
		for (String type : TYPES.split(" ")) {
			wsdd.append(String.format("<beanMapping qname='m:%s' languageSpecificType='java:%s.%s'/>", type,
					IssueData.class.getPackage().getName(), type));
		}
		wsdd.append("</service></deployment>");
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(new ByteArrayInputStream(wsdd.toString().getBytes(StandardCharsets.UTF_8))));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		server.start(true);
		return server;
	}

	public UserData mc_login(String username, String password) throws AxisFault {
		check(username, password);
		// Any user who passes the check gets a fixed account: id 1, an email built from the name,
		// access level 90 and time zone UTC. Mantis reads these values from the user's own record.
		return new UserData(new AccountData(BigInteger.ONE, username, username, username.concat("@localhost")),
				BigInteger.valueOf(90), "UTC");
	}

	public ProjectData[] mc_projects_get_user_accessible(String username, String password) throws AxisFault {
		check(username, password);
		List<ProjectData> all = new ArrayList<ProjectData>();
		// Every project is listed for every user with the right password, whereas Mantis gives
		// only the projects that user may reach.
		for (Map.Entry<BigInteger, String> project : projects.entrySet()) {
			ProjectData data = new ProjectData();
			data.setId(project.getKey());
			data.setName(project.getValue());
			data.setEnabled(true);
			all.add(data);
		}
		return all.toArray(new ProjectData[0]);
	}

	public synchronized BigInteger mc_issue_add(String username, String password, IssueData issue)
			throws AxisFault {
		check(username, password);
		ObjectRef project = issue.getProject();
		BigInteger id = project == null ? null : project.getId();
		for (Map.Entry<BigInteger, String> known : projects.entrySet()) {
			if ((id == null || id.signum() == 0) && known.getValue().equals(project.getName())) {
				id = known.getKey();
			}
		}
		if (id == null || !projects.containsKey(id)) {
			throw new AxisFault(String.format("Project '%s' does not exist.", project == null ? null : project.getName()));
		}
		if (isEmpty(issue.getSummary()) || isEmpty(issue.getCategory())) {
			throw new AxisFault("Mandatory field 'summary' or 'category' is missing.");
		}
		issue.setProject(new ObjectRef(id, projects.get(id)));
		issue.setId(BigInteger.valueOf(issues.size() + 1));
		issue.setAttachments(new AttachmentData[0]);
		issues.add(issue);
		return issue.getId();
	}

	public synchronized IssueData mc_issue_get(String username, String password, BigInteger issue_id)
			throws AxisFault {
		check(username, password);
		int index = issue_id.intValue() - 1;
		if (index < 0 || index >= issues.size()) {
			throw new AxisFault(String.format("Issue #%s not found.", issue_id));
		}
		return issues.get(index);
	}

	public synchronized BigInteger mc_issue_attachment_add(String username, String password, BigInteger issue_id,
			String name, String file_type, byte[] content) throws AxisFault {
		IssueData issue = mc_issue_get(username, password, issue_id);
		List<AttachmentData> attachments = new ArrayList<AttachmentData>(Arrays.asList(issue.getAttachments()));
		BigInteger id = BigInteger.valueOf(attachments.size() + 1);
		// Only the length of the content is kept and there is no download URL, whereas Mantis
		// stores the file itself and can hand it back.
		attachments.add(new AttachmentData(id, name, BigInteger.valueOf(content.length), file_type,
				Calendar.getInstance(), null, BigInteger.ONE));
		issue.setAttachments(attachments.toArray(new AttachmentData[0]));
		return id;
	}

	private static void check(String username, String password) throws AxisFault {
		if (password == null || !password.equals(users.get(username))) {
			throw new AxisFault("Access denied");
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
