/*
 * Gives FailedResults three failures for the helper tests: an annotated one with Reporter lines,
 * one fed by a data provider, and a plain one with neither.
 */
package com.brisarix;

import com.brisarix.annotation.JiraMetaData;
import com.brisarix.annotation.MantisMetaData;

import org.testng.Assert;
import org.testng.Reporter;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/** Failing tests that FailedResults runs through TestNG; not run by the test command itself. */
public class FailingSample {

	@Test
	@JiraMetaData(summary = "Login broken", assignee = "lead")
	@MantisMetaData(summary = "Login broken", description = "Opened the login page", category = "Login")
	public void annotated() {
		// The tags and the screenshot marker in these lines are meant to be stripped, since the
		// Jira tests expect "Step 1 " and "Step 2".
		Reporter.log("<b>Step 1</b> [View ScreenShot]");
		Reporter.log("Step <i>2</i>");
		Assert.fail("login broken");
	}

	@DataProvider
	public Object[][] pages() {
		return new Object[][] { { "login" } };
	}

	@Test(dataProvider = "pages")
	@JiraMetaData(summary = "Page broken")
	@MantisMetaData(summary = "Page broken")
	public void withData(String page) {
		Assert.fail(page + " broken");
	}

	@Test
	public void plain() {
		Assert.fail("plain failure");
	}
}
