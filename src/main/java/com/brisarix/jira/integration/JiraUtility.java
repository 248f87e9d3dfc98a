package com.brisarix.jira.integration;

import com.brisarix.automation.property.PropertyManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.rcarz.jiraclient.BasicCredentials;
import net.rcarz.jiraclient.Field;
import net.rcarz.jiraclient.Issue;
import net.rcarz.jiraclient.JiraClient;
import net.rcarz.jiraclient.JiraException;

import org.apache.log4j.Logger;

/**
 * @see This class is used to connect with JIRA and post the Defects into Jira
 * 
 *
 */
public class JiraUtility {
	static Logger log = Logger.getLogger(JiraUtility.class.getName());

	/**
	 * @see This function is used to connect to JIRA
	 * @return
	 */
	private static JiraClient connect() {
		// Builds a client from the jira.username, jira.password and jira.url properties with basic
		// authentication. Any exception is logged and null is returned, and the callers then
		// return "".
		try {
			// Using the username, password and url provided in properties/config file
			String username = PropertyManager.getResourceBundle().getString("jira.username");
			String password = PropertyManager.getResourceBundle().getString("jira.password");
			String jiraurl = PropertyManager.getResourceBundle().getString("jira.url");
			// making credentials set up with Jira
			BasicCredentials creds = new BasicCredentials(username, password);
			// making and returning a jira Client Object
			return new JiraClient(jiraurl, creds);
		} catch (Exception e) {
			// If not able to create JiraClient object Using credentials then will log a
			// Exception
			log.info("Not able to connect to Jira with credentials provided. Error is : " + e.getMessage());
			return null;
		}
	}

	/**
	 * @see This function is used to post a Defect without Screenshot in Jira
	 * @param projectname
	 * @param issuetype
	 * @param summary
	 * @param description
	 * @param priority
	 * @return
	 */
	public static String logDefect(String projectname, String issuetype, String summary, String description,
			String priority) {
		JiraClient jiraClient = connect();
		if (jiraClient == null) {
			return "";
		}
		Issue issue;
		try {
			// Issue is get created here with given Parameter
			Issue.FluentCreate create = jiraClient.createIssue(projectname, issuetype);
			create = create.field(Field.SUMMARY, summary);
			create = create.field(Field.DESCRIPTION, description);
			// Of the create methods here, only this one and the JiraHelper overload that delegates
			// to it set the priority.
			create = create.field(Field.PRIORITY, priority);
			issue = create.execute();
			return issue.getKey();
		} catch (JiraException e) {
			// If not able to create issue in Jira with given credentials then it will log a
			// JiraException
			log.info("Not able to add Jira Defect. Error is : " + e.getMessage());
			return "";
		}
	}

	/**
	 * @see This function is used to post a Defect without Screenshot in Jira
	 * @param jiraHelper
	 * @return
	 */
	public static String logDefect(JiraHelper jiraHelper) {
		// Passes the fields as fillData filled them. The assignee is not sent.
		return logDefect(jiraHelper.getProjectName(), jiraHelper.getIssueType(), jiraHelper.getSummary(),
				jiraHelper.getDescription(), jiraHelper.getPriority());
	}

	/**
	 * @see Creates a defect of provided project in Jiras along with the file
	 *      attachment when the file path is provided
	 * @param jiraHelper
	 * @param screenshots
	 * @return
	 */
	public static String logDefect(JiraHelper jiraHelper, HashMap<String, String> screenshots) {
		JiraClient jiraClient = connect();
		if (jiraClient == null) {
			return "";
		}
		Issue issue;
		try {
			Issue.FluentCreate create = jiraClient.createIssue(jiraHelper.getProjectName(), jiraHelper.getIssueType());
			create = create.field(Field.SUMMARY, jiraHelper.getSummary());
			create = create.field(Field.DESCRIPTION, jiraHelper.getDescription());
			// The issue is created before any upload. If an upload throws a JiraException, the
			// issue stays in Jira but "" is returned instead of its key.
			issue = create.execute();
			// attach each screenshot file
			Set<Map.Entry<String, String>> mapSet = screenshots.entrySet();
			Iterator<Map.Entry<String, String>> mapIterator = mapSet.iterator();
			while (mapIterator.hasNext()) {
				Map.Entry<String, String> mapEntry = mapIterator.next();
				String value = mapEntry.getValue();
				issue.addAttachment(new File(value));
			}
			return issue.getKey();
		} catch (JiraException e) {
			// If not able to create issue in Jira with given credentials then it will log a
			// JiraException
			log.info("Not able to add Jira Defect. Error is : " + e.getMessage());
			return "";
		}
	}

	/**
	 * @see This function is used to post a Defect in Jira with ScreenShot
	 * @param projectname
	 * @param issuetype
	 * @param summary
	 * @param description
	 * @param filename
	 * @return
	 */
	public static String logDefectWithScreenShot(String projectname, String issuetype, String summary,
			String description, String filename) {
		JiraClient jiraClient = connect();
		if (jiraClient == null) {
			return "";
		}
		Issue issue;
		try {
			// Issue is get created here with given Parameter
			Issue.FluentCreate create = jiraClient.createIssue(projectname, issuetype);
			create = create.field(Field.SUMMARY, summary);
			create = create.field(Field.DESCRIPTION, description);
			issue = create.execute();
			// Uploading the file to the Jira
			issue.addAttachment(new File(filename));
			return issue.getKey();
		} catch (JiraException e) {
			// If not able to create issue in Jira with given credentials then it will log a
			// JiraException
			log.info("Not able to add Jira Defect. Error is : " + e.getMessage());
			return "";
		}
	}
}
