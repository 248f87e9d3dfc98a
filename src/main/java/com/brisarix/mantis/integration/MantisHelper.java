package com.brisarix.mantis.integration;

import com.brisarix.annotation.MantisMetaData;
import com.brisarix.automation.property.PropertyManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.testng.ITestResult;
import org.testng.Reporter;

/**
 * @see This clas is used to provide some getters and setters to hold the
 *      relevant data that is used to create a ticket in Mantis.
 * 
 *
 */
public class MantisHelper {
	/**
	 * Holds the Mantis issue fields. fillData never sets priority or severity; only their setters
	 * do.
	 */
	static Logger log = Logger.getLogger(MantisHelper.class.getName());
	private String projectName;
	private String summary;
	private String description;
	private String category;
	private String priority;
	private String severity;

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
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

	/**
	 * @see This function is used to provide the default value of description in
	 *      Mantis
	 * @return
	 */
	public String defaultDescription() {
		// Builds the same header as the Jira helper: OS name and architecture from JVM system
		// properties, then the configured "browser". The test steps text is appended after the
		// final line.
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
	 * @see This function is used to provide the default value of description in
	 *      Mantis
	 * @param testResult
	 * @return
	 */
	public String getDescriptionValue(ITestResult testResult) {
		String descriptionTemp = "";
		List<String> outputMessages = Reporter.getOutput(testResult);
		// Tags are stripped and the screenshot link text removed. For example "<b>Step 1</b> [View
		// ScreenShot]" becomes "Step 1 ". With no output, only "Fail <method name>" is used.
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
	 * @see This function is used to provide the default value of summary in Mantis
	 * @return
	 */
	public String getSummaryValue(ITestResult testResult) {
		// A method named loginTest gives "Fail loginTest", which fillData prefixes with
		// mantis.summary and a space.
		return "Fail " + testResult.getMethod().getMethodName();
	}

	/**
	 * @see This function is used to fill the data in MantisHelper object to create
	 *      an issue into Mantis
	 * @param testResult
	 */
	public void fillData(ITestResult testResult) {
		try {
			// getMethod is called with the name and parameter types, so it finds the public test
			// method, with or without parameters. Anything else throws an exception that is caught
			// below, and no field is set.
			if (testResult.getTestClass().getRealClass().getMethod(testResult.getMethod().getMethodName(),
					testResult.getMethod().getConstructorOrMethod().getParameterTypes())
					.isAnnotationPresent(MantisMetaData.class)) {
				MantisMetaData metadata = testResult.getTestClass().getRealClass()
						.getMethod(testResult.getMethod().getMethodName(),
								testResult.getMethod().getConstructorOrMethod().getParameterTypes())
						.getAnnotation(MantisMetaData.class);

				// The description always begins with defaultDescription(). The summary always
				// begins with mantis.summary, whether or not the annotation gives a value.
				description = metadata.description().equalsIgnoreCase("") ? defaultDescription() + getDescriptionValue(testResult) : defaultDescription() + metadata.description();
				summary = metadata.summary().equalsIgnoreCase("") ? PropertyManager.getResourceBundle()
						.getString("mantis.summary") + " " + getSummaryValue(testResult)
						: PropertyManager.getResourceBundle().getString("mantis.summary") + " "
								+ metadata.summary();
				projectName = metadata.projectName().equalsIgnoreCase("") ? PropertyManager.getResourceBundle()
						.getString("mantis.projectname") : metadata.projectName();
				category = metadata.category().equalsIgnoreCase("") ? PropertyManager.getResourceBundle()
						.getString("mantis.category") : metadata.category();

			} else {
				description = defaultDescription() + getDescriptionValue(testResult);
				summary = PropertyManager.getResourceBundle().getString("mantis.summary") + " "
						+ getSummaryValue(testResult);
				projectName = PropertyManager.getResourceBundle().getString("mantis.projectname");
				category = PropertyManager.getResourceBundle().getString("mantis.category");
			}
		} catch (Exception ex) {
			// Failures are only logged. Fields assigned before the failure keep their new values,
			// and later ones keep their old values.
			log.error("Filling Of Data To Create An Issue In Mantis Has Failed::\n" + ex.getMessage());
		}
	}
}
