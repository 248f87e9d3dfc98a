package com.brisarix.jira.integration;

import com.brisarix.annotation.JiraMetaData;
import com.brisarix.automation.property.PropertyManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.testng.ITestResult;
import org.testng.Reporter;

/**
 * @see This clas is used to provide some getters and setters to hold the
 *      relevant data that is used to create a ticket in JIRA.
 * 
 *
 */
public class JiraHelper {
	static Logger log = Logger.getLogger(JiraHelper.class.getName());
	private String projectName;
	private String assignee;
	private String issueType;
	private String priority;
	private String summary;
	private String description;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getIssueType() {
		return issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "Project Name is : " + projectName + ". " + "Assignee is : " + assignee
				+ "Issue Type is : " + issueType + ". " + "Priority is : " + priority + "Summary is : " + summary
				+ ". " + "Description is : " + description;
	}

	/**
	 * @see This function is used to provide the default value of description in JIRA
	 * @return
	 */
	public String defaultDescription() {
		// Builds the header every description starts with: OS name and architecture from JVM
		// system properties, then the configured "browser". The closing "Test Steps ::" line is
		// followed by either the test's Reporter output or the annotation's description.
		String descriptionTemp = "";
		descriptionTemp = descriptionTemp + "\n==================================================================\n";
		descriptionTemp = descriptionTemp + "Project Details\n";
		descriptionTemp = descriptionTemp + "==================================================================\n\n";
		descriptionTemp = descriptionTemp + "OS          :: " + System.getProperty("os.name") + "\n";
		descriptionTemp = descriptionTemp + "System Type :: " + System.getProperty("os.arch") + "\n";
		descriptionTemp = descriptionTemp + "Browser Name:: "
				+ PropertyManager.getResourceBundle().getString("browser") + "\n";
		descriptionTemp = descriptionTemp + "==================================================================\n\n";
		descriptionTemp = descriptionTemp + "Test Steps ::\n\n";
		return descriptionTemp;
	}

	/**
	 * @see This function is used to provide the default value of description in JIRA
	 * @param testResult
	 * @return
	 */
	public String getDescriptionValue(ITestResult testResult) {
		String descriptionTemp = "";
		List<String> outputMessages = Reporter.getOutput(testResult);
		// Reporter lines can hold HTML, so tags are stripped and the screenshot link text removed.
		// For example "<b>Step 1</b> [View ScreenShot]" becomes "Step 1 ". With no output, only
		// the line "Fail <method name>" is used.
		if (!outputMessages.isEmpty()) {
			for (int i = 0; i < outputMessages.size(); i++) {
				descriptionTemp = descriptionTemp
						+ outputMessages.get(i).replaceAll("<[^>]*>", "").replace("[View ScreenShot]", "") + "\n";
			}
		} else {
			descriptionTemp = descriptionTemp + "Fail " + testResult.getMethod().getMethodName() + "\n";
		}

		return descriptionTemp;
	}

	/**
	 * @param testResult
	 * @see This function is used to provide the default value of summary in JIRA
	 * @return
	 */
	public String getSummaryValue(ITestResult testResult) {
		// A method named loginTest gives "Fail loginTest". fillData puts jira.summary and a space
		// in front of it.
		return "Fail " + testResult.getMethod().getMethodName();
	}

	/**
	 * @see This function is used to fill the data in JiraHelper object to create
	 *      an issue into JIRA
	 * @param testResult
	 */
	public void fillData(ITestResult testResult) {
		try {
			// getMethod is called with the name and parameter types, so it finds the public test
			// method, with or without parameters. Any other method throws NoSuchMethodException,
			// which the catch below logs, and no field is set.
			if (testResult.getTestClass().getRealClass()
					.getMethod(testResult.getMethod().getMethodName(),
							testResult.getMethod().getConstructorOrMethod().getParameterTypes())
					.isAnnotationPresent(JiraMetaData.class)) {
				JiraMetaData metadata = testResult.getTestClass().getRealClass()
						.getMethod(testResult.getMethod().getMethodName(),
								testResult.getMethod().getConstructorOrMethod().getParameterTypes())
						.getAnnotation(JiraMetaData.class);

				// Each empty annotation member falls back to its jira.* property. The summary
				// always starts with jira.summary, whether or not the annotation gives one.
				assignee = metadata.assignee().equalsIgnoreCase("")
						? PropertyManager.getResourceBundle().getString("jira.assignee")
						: metadata.assignee();
				// The description always begins with defaultDescription(). A non-empty annotation
				// description replaces only the Reporter output part.
				description = metadata.description().equalsIgnoreCase("") ? defaultDescription() + getDescriptionValue(testResult) : defaultDescription() + metadata.description();
				issueType = metadata.issueType().equalsIgnoreCase("")
						? PropertyManager.getResourceBundle().getString("jira.issuetype") : metadata.issueType();
				priority = metadata.priority().equalsIgnoreCase("")
						? PropertyManager.getResourceBundle().getString("jira.priority") : metadata.priority();
				summary = metadata.summary().equalsIgnoreCase("") ? PropertyManager.getResourceBundle()
						.getString("jira.summary") + " " + getSummaryValue(testResult)
						: PropertyManager.getResourceBundle().getString("jira.summary") + " "
								+ metadata.summary();
				projectName = metadata.projectName().equalsIgnoreCase("") ? PropertyManager.getResourceBundle()
						.getString("jira.projectname") : metadata.projectName();
			} else {
				assignee = PropertyManager.getResourceBundle().getString("jira.assignee");
				description = defaultDescription() + getDescriptionValue(testResult);
				issueType = PropertyManager.getResourceBundle().getString("jira.issuetype");
				priority = PropertyManager.getResourceBundle().getString("jira.priority");
				summary = PropertyManager.getResourceBundle().getString("jira.summary") + " "
						+ getSummaryValue(testResult);
				projectName = PropertyManager.getResourceBundle().getString("jira.projectname");
			}
		} catch (Exception ex) {
			// Failures are only logged. Fields assigned before the failure keep their new values,
			// and later ones keep their previous values, which are null on a fresh helper.
			log.error("Filling Of Data To Create An Issue In JIRA Has Failed::\n" + ex.getMessage());
		}
	}
}
