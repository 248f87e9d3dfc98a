/*
 * Checks JiraHelper and JiraUtility against a JiraStub on the port of jira.url. start runs
 * FailingSample once through FailedResults, so each test fills a helper from a real failed
 * ITestResult of plain, annotated or withData. Issues filed through JiraUtility are read back with
 * a separate JiraClient logged in as the same user.
 */
package com.brisarix.jira.integration;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.brisarix.FailedResults;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.stubs.JiraStub;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.rcarz.jiraclient.Attachment;
import net.rcarz.jiraclient.BasicCredentials;
import net.rcarz.jiraclient.Issue;
import net.rcarz.jiraclient.JiraClient;

import org.testng.ITestResult;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class JiraTest {
	private final ResourceBundle config = PropertyManager.getResourceBundle();
	private final String user = config.getString("jira.username");
	private JiraStub jira;
	private JiraClient client;
	private Map<String, ITestResult> failed;

	@BeforeClass
	public void start() throws Exception {
		// jira.url must name a port, because getPort gives -1 otherwise and the server cannot
		// bind. users is a HashMap copy because Map.of cannot be changed and one test puts into
		// it. Task and Low are there for logDefectWithFiveValuesCreatesTheIssue.
		jira = new JiraStub(URI.create(config.getString("jira.url")).getPort(),
				new HashMap<String, String>(Map.of(user, config.getString("jira.password"))),
				config.getString("jira.projectname"), List.of(config.getString("jira.issuetype"), "Task"),
				List.of(config.getString("jira.priority"), "Low"));
		client = new JiraClient(config.getString("jira.url"),
				new BasicCredentials(user, config.getString("jira.password")));
		// There is one nested TestNG run per class, and every test reads its results through
		// filled.
		failed = FailedResults.run();
	}

	@AfterClass
	public void stop() {
		jira.stop();
	}

	/**
	 * A name that is not a key of failed hands null to fillData.
	 */
	private JiraHelper filled(String method) {
		JiraHelper helper = new JiraHelper();
		helper.fillData(failed.get(method));
		return helper;
	}

	@Test
	public void fillDataTakesTheSettingsAndFailLineForAPlainMethod() {
		JiraHelper helper = filled("plain");
		assertEquals(helper.getProjectName(), config.getString("jira.projectname"));
		assertEquals(helper.getAssignee(), config.getString("jira.assignee"));
		assertEquals(helper.getIssueType(), config.getString("jira.issuetype"));
		assertEquals(helper.getPriority(), config.getString("jira.priority"));
		// With no annotation and no Reporter line, the summary and the description end in Fail and
		// the method name, not in the assertion message "plain failure".
		assertEquals(helper.getSummary(), config.getString("jira.summary") + " Fail plain");
		assertEquals(helper.getDescription(), helper.defaultDescription() + "Fail plain\n");
		assertTrue(helper.getDescription().contains("Browser Name:: " + config.getString("browser")));
	}

	@Test
	public void fillDataPutsAnnotationMembersOverTheSettingsAndStripsReporterLines() {
		JiraHelper helper = filled("annotated");
		assertEquals(helper.getAssignee(), "lead");
		assertEquals(helper.getSummary(), config.getString("jira.summary") + " Login broken");
		assertEquals(helper.getProjectName(), config.getString("jira.projectname"));
		// From "<b>Step 1</b> [View ScreenShot]" and "Step <i>2</i>" the tags and the screenshot
		// marker are removed. This leaves "Step 1 " with its trailing space, then "Step 2", each
		// ended by a newline.
		assertEquals(helper.getDescription(), helper.defaultDescription() + "Step 1 \nStep 2\n");
	}

	@Test
	public void fillDataReadsTheAnnotationOfAMethodWithParameters() {
		// withData gets its argument from a data provider, and its annotation must still be read.
		JiraHelper helper = filled("withData");
		assertEquals(helper.getSummary(), config.getString("jira.summary") + " Page broken");
		assertEquals(helper.getProjectName(), config.getString("jira.projectname"));
	}

	@Test
	public void annotatedMethodWithoutIssueTypeOrPriorityIsFiledWithTheSettings() throws Exception {
		// annotated sets neither an issue type nor a priority, so the issue read back carries the
		// values from the settings.
		Issue issue = client.getIssue(JiraUtility.logDefect(filled("annotated")));
		assertEquals(issue.getIssueType().getName(), config.getString("jira.issuetype"));
		assertEquals(issue.getPriority().getName(), config.getString("jira.priority"));
	}

	@Test
	public void logDefectWithFiveValuesCreatesTheIssue() throws Exception {
		String key = JiraUtility.logDefect(config.getString("jira.projectname"), "Task", "Search broken", "Steps",
				"Low");
		Issue issue = client.getIssue(key);
		assertEquals(issue.getProject().getKey(), config.getString("jira.projectname"));
		assertEquals(issue.getIssueType().getName(), "Task");
		assertEquals(issue.getSummary(), "Search broken");
		assertEquals(issue.getDescription(), "Steps");
		assertEquals(issue.getPriority().getName(), "Low");
	}

	@Test
	public void logDefectFilesAFilledHelper() throws Exception {
		JiraHelper helper = filled("plain");
		Issue issue = client.getIssue(JiraUtility.logDefect(helper));
		assertEquals(issue.getSummary(), helper.getSummary());
		assertEquals(issue.getDescription(), helper.getDescription());
		assertEquals(issue.getPriority().getName(), helper.getPriority());
	}

	@Test
	public void logDefectsAttachScreenshots() throws Exception {
		File first = screenshot("first", "12345");
		File second = screenshot("second", "123");
		// The keys a and b are not checked. The issue must hold both files by name, sized 5 and 3
		// bytes, which are the lengths of "12345" and "123".
		String key = JiraUtility.logDefect(filled("plain"),
				new HashMap<String, String>(Map.of("a", first.getPath(), "b", second.getPath())));
		assertEquals(sizes(client.getIssue(key)), Map.of(first.getName(), 5, second.getName(), 3));
		// This files a second issue, which must hold only the first file.
		key = JiraUtility.logDefectWithScreenShot(config.getString("jira.projectname"), "Bug", "Broken", "Steps",
				first.getPath());
		assertEquals(sizes(client.getIssue(key)), Map.of(first.getName(), 5));
	}

	@Test
	public void logDefectGivesEmptyKeyWhenJiraRefusesTheUser() {
		String password = jira.users.put(user, "changed");
		try {
			assertEquals(JiraUtility.logDefect(filled("plain")), "");
		} finally {
			jira.users.put(user, password);
		}
	}

	private static File screenshot(String name, String content) throws Exception {
		File file = File.createTempFile(name, ".png");
		file.deleteOnExit();
		Files.writeString(file.toPath(), content);
		return file;
	}

	private static Map<String, Integer> sizes(Issue issue) {
		Map<String, Integer> sizes = new HashMap<String, Integer>();
		for (Attachment attachment : issue.getAttachments()) {
			sizes.put(attachment.getFileName(), attachment.getSize());
		}
		return sizes;
	}
}
