/*
 * On each failed test, a JiraHelper and a MantisHelper are filled from the same ITestResult and
 * handed to JiraUtility.logDefect and MantisUtility.postAnIssue, and what each gave back is
 * printed.
 */
package com.brisarix.example;

import com.brisarix.jira.integration.JiraHelper;
import com.brisarix.jira.integration.JiraUtility;
import com.brisarix.mantis.integration.MantisHelper;
import com.brisarix.mantis.integration.MantisUtility;

import biz.futureware.mantis.rpc.soap.client.IssueData;

import org.testng.ITestListener;
import org.testng.ITestResult;

/** Example: a suite's listener that files each failed test in Jira and in Mantis. */
public class DefectListener implements ITestListener {

	@Override
	public void onTestFailure(ITestResult result) {
		JiraHelper jiraHelper = new JiraHelper();
		jiraHelper.fillData(result);
		System.out.println("Jira defect " + JiraUtility.logDefect(jiraHelper) + ": " + jiraHelper.getSummary());
		MantisHelper mantisHelper = new MantisHelper();
		mantisHelper.fillData(result);
		// When the login is refused, the tests expect an empty Jira key and an issue with a null
		// id, and these are printed as they are.
		IssueData issue = MantisUtility.postAnIssue(mantisHelper);
		System.out.println("Mantis issue " + issue.getId() + ": " + issue.getSummary() + "\n" + issue.getDescription());
	}
}
