/*
 * The class-level @Listeners attaches DefectListener, so only logIn, the failing test, gets filed
 * in Jira and Mantis, while openLoginPage passes and files nothing.
 */
package com.brisarix.example;

import com.brisarix.annotation.JiraMetaData;
import com.brisarix.annotation.MantisMetaData;

import org.testng.Assert;
import org.testng.Reporter;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/** Example: a TestNG class with a passing and a failing test. */
@Listeners(DefectListener.class)
public class LoginChecks {

	@Test
	public void openLoginPage() {
		Reporter.log("Opened the login page");
	}

	@Test
	@JiraMetaData(summary = "Login rejects a valid user")
	@MantisMetaData(summary = "Login rejects a valid user")
	public void logIn() {
		// Reporter lines become steps of the description, with their tags and the screenshot
		// marker taken out.
		Reporter.log("<b>Step 1</b> Typed user and password [View ScreenShot]");
		Reporter.log("<b>Step 2</b> Pressed Log in [View ScreenShot]");
		Assert.fail("Login page still shown");
	}
}
