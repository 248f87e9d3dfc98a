/*
 * Checks MantisHelper and MantisUtility against a MantisStub on the port of mantis.url. The stub
 * holds the configured user and two projects: the configured one with id 7 and Other with id 8.
 * failed holds the real failed results of one TestNG run of FailingSample, and filled turns one of
 * them into a helper.
 */
package com.brisarix.mantis.integration;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.brisarix.FailedResults;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.stubs.MantisStub;

import biz.futureware.mantis.rpc.soap.client.AttachmentData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ProjectData;

import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.testng.ITestResult;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class MantisTest {
	private final ResourceBundle config = PropertyManager.getResourceBundle();
	private final String url = config.getString("mantis.url");
	private final String user = config.getString("mantis.username");
	private final String password = config.getString("mantis.password");
	private SimpleAxisServer mantis;
	private Map<String, ITestResult> failed;

	@BeforeClass
	public void start() throws Exception {
		// users is a HashMap copy because postAnIssueGivesAnEmptyIssueWhenMantisRefusesTheUser
		// changes it through the static MantisStub.users.
		mantis = MantisStub.start(URI.create(url).getPort(), new HashMap<String, String>(Map.of(user, password)),
				Map.of(BigInteger.valueOf(7), config.getString("mantis.projectname"), BigInteger.valueOf(8), "Other"));
		failed = FailedResults.run();
	}

	@AfterClass
	public void stop() {
		mantis.stop();
	}

	private MantisHelper filled(String method) {
		MantisHelper helper = new MantisHelper();
		helper.fillData(failed.get(method));
		return helper;
	}

	@Test
	public void fillDataTakesTheSettingsForAPlainMethod() {
		MantisHelper helper = filled("plain");
		assertEquals(helper.getProjectName(), config.getString("mantis.projectname"));
		assertEquals(helper.getCategory(), config.getString("mantis.category"));
		assertEquals(helper.getSummary(), config.getString("mantis.summary") + " Fail plain");
		assertEquals(helper.getDescription(), helper.defaultDescription() + "Fail plain\n");
	}

	@Test
	public void fillDataPutsAnnotationMembersOverTheSettings() {
		MantisHelper helper = filled("annotated");
		assertEquals(helper.getProjectName(), config.getString("mantis.projectname"));
		assertEquals(helper.getCategory(), "Login");
		assertEquals(helper.getSummary(), config.getString("mantis.summary") + " Login broken");
		// The annotation's description follows the default text with no newline after it, and its
		// category Login replaces mantis.category.
		assertEquals(helper.getDescription(), helper.defaultDescription() + "Opened the login page");
	}

	@Test
	public void fillDataReadsTheAnnotationOfAMethodWithParameters() {
		MantisHelper helper = filled("withData");
		assertEquals(helper.getSummary(), config.getString("mantis.summary") + " Page broken");
		// The annotation on withData names no category, so the setting is kept.
		assertEquals(helper.getCategory(), config.getString("mantis.category"));
	}

	@Test
	public void isAuthenticChecksTheCredentials() {
		assertTrue(MantisUtility.isAuthentic(url, user, password));
		// The same user and URL with a wrong password must give false rather than an exception.
		assertFalse(MantisUtility.isAuthentic(url, user, "wrong"));
	}

	@Test
	public void callGetAllProjectsListsTheUsersProjects() {
		// callGetAllProjects takes no credentials, and isAuthentic is called with the right ones
		// just before it.
		assertTrue(MantisUtility.isAuthentic(url, user, password));
		Map<String, BigInteger> projects = new HashMap<String, BigInteger>();
		for (ProjectData project : MantisUtility.callGetAllProjects()) {
			projects.put(project.getName(), project.getId());
		}
		// Both projects must be listed, keyed by name, with the ids that start gave them.
		assertEquals(projects, Map.of(config.getString("mantis.projectname"), BigInteger.valueOf(7), "Other",
				BigInteger.valueOf(8)));
	}

	@Test
	public void postAnIssueCreatesTheIssueInItsProject() {
		MantisHelper helper = filled("plain");
		IssueData issue = MantisUtility.postAnIssue(helper);
		assertNotNull(issue.getId());
		// The helper holds a project name, yet the issue must end up in project 7, the id that
		// start gave to that name.
		assertEquals(issue.getProject().getId(), BigInteger.valueOf(7));
		assertEquals(issue.getCategory(), helper.getCategory());
		assertEquals(issue.getSummary(), helper.getSummary());
		assertEquals(issue.getDescription(), helper.getDescription());
	}

	@Test
	public void postAnIssueWithAttachmentAttachesEachFile() throws Exception {
		File screenshot = File.createTempFile("screen", ".png");
		screenshot.deleteOnExit();
		Files.write(screenshot.toPath(), new byte[] { 1, 2, 3, 4 });
		IssueData issue = MantisUtility.postAnIssueWithAttachment(filled("annotated"),
				new HashMap<String, String>(Map.of("login", screenshot.getPath())));
		assertNotNull(issue.getId());
		// A new issue starts with no attachments, so the single file is at index 0. Its size is
		// the 4 bytes written, and its type follows from the .png suffix.
		AttachmentData attachment = issue.getAttachments()[0];
		assertEquals(attachment.getFilename(), screenshot.getName());
		assertEquals(attachment.getSize(), BigInteger.valueOf(4));
		assertEquals(attachment.getContent_type(), "image/png");
	}

	@Test
	public void postAnIssueGivesAnEmptyIssueWhenMantisRefusesTheUser() {
		MantisStub.users.put(user, "changed");
		try {
			// When the login is refused, postAnIssue must give an IssueData without an id rather
			// than throw. finally puts the real password back so that later tests still log in.
			assertNull(MantisUtility.postAnIssue(filled("plain")).getId());
		} finally {
			MantisStub.users.put(user, password);
		}
	}
}
