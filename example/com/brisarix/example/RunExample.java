package com.brisarix.example;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.stubs.JiraStub;
import com.brisarix.stubs.MantisStub;

import java.math.BigInteger;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.testng.TestNG;

/** Example: starts the stand-ins of stubs/ on the settings of config.properties and runs LoginChecks. */
public class RunExample {

	public static void main(String[] args) throws Exception {
		ResourceBundle config = PropertyManager.getResourceBundle();
		// Each URL needs an explicit port, because getPort gives -1 otherwise and neither server
		// can bind to that.
		JiraStub jira = new JiraStub(URI.create(config.getString("jira.url")).getPort(),
				Map.of(config.getString("jira.username"), config.getString("jira.password")),
				config.getString("jira.projectname"), List.of(config.getString("jira.issuetype")),
				List.of(config.getString("jira.priority")));
		SimpleAxisServer mantis = MantisStub.start(URI.create(config.getString("mantis.url")).getPort(),
				Map.of(config.getString("mantis.username"), config.getString("mantis.password")),
				Map.of(BigInteger.ONE, config.getString("mantis.projectname")));
		try {
			// The false argument keeps TestNG's default listeners out, so no report files are
			// written.
			TestNG testng = new TestNG(false);
			testng.setTestClasses(new Class[] { LoginChecks.class });
			testng.run();
		} finally {
			jira.stop();
			mantis.stop();
		}
	}
}
