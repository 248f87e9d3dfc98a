package com.brisarix.mantis.integration;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.mantis.integration.rpc.soap.beans.MantisConnectConfig;
import com.brisarix.mantis.integration.rpc.soap.client.MantisConnectSOAPClient;
import com.brisarix.mantis.integration.rpc.soap.exception.MantisConnectException;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @see This class is used to connect with Mantis and post the Defects into
 *      Mantis
 * 
 *
 */
public class MantisUtility {
	static Logger log = Logger.getLogger(MantisUtility.class.getName());
	/**
	 * The config last built by isAuthentic is shared by every later SOAP call. The map caches
	 * project name to Mantis project id and is only ever added to.
	 */
	private static MantisConnectConfig mantisConnectConfig;
	private static Map<String, BigInteger> projectDataMap = new HashMap<String, BigInteger>();

	/**
	 * @see This function is used for Login into Mantis when provided valid
	 *      credentials
	 * @param url
	 * @param userId
	 * @param passward
	 * @return
	 */
	public static boolean isAuthentic(String url, String userId, String passward) {
		try {
			// The config is replaced before authenticating, so it holds the last credentials tried
			// even when the login fails.
			mantisConnectConfig = new MantisConnectConfig(url, userId, passward);
			MantisConnectSOAPClient.authenticate(mantisConnectConfig);
		} catch (MantisConnectException e) {
			log.error("Not able to do login in Mantis : " + url + " with Username : " + userId);
			log.error("Error : " + e.getErrorMessage());
			return false;
		}
		return true;
	}

	/**
	 * @see This function is used to put a issue ticket into Mantis via WebServices.
	 * @param mantisHelper
	 * @return
	 */
	public static IssueData postAnIssue(MantisHelper mantisHelper) {
		// Returns this empty IssueData when the login fails or any exception is caught.
		IssueData issueCreated = new IssueData();
		try {
			IssueData issue = new IssueData();
			// IssueData is used to create an Object to provide the necessary data
			if (isAuthentic(PropertyManager.getResourceBundle().getString("mantis.url"),
					PropertyManager.getResourceBundle().getString("mantis.username"),
					PropertyManager.getResourceBundle().getString("mantis.password"))) {
				// The project id comes from projectDataMap as filled by an earlier
				// callGetAllProjects. A name not yet stored gives a null id.
				ObjectRef project = new ObjectRef(projectDataMap.get(mantisHelper.getProjectName()),
						mantisHelper.getProjectName());
				issue.setCategory(mantisHelper.getCategory());
				issue.setProject(project);
				issue.setSummary(mantisHelper.getSummary());
				issue.setDescription(mantisHelper.getDescription());
				issueCreated = MantisConnectSOAPClient.createIssue(issue, mantisConnectConfig);
			}

		} catch (Exception ex) {
			log.error("Creation Of Issue Has Been Failed");
		}

		return issueCreated;
	}

	/**
	 * @see This function is used to post a Defect with Screenshot in Mantis
	 * @param mantisHelper
	 * @param imgMap
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static IssueData postAnIssueWithAttachment(MantisHelper mantisHelper, HashMap<String, String> imgMap) {
		IssueData issueCreated = new IssueData();
		try {
			IssueData issue = new IssueData();
			// IssueData is used to create an Object to provide the necessary data
			if (isAuthentic(PropertyManager.getResourceBundle().getString("mantis.url"),
					PropertyManager.getResourceBundle().getString("mantis.username"),
					PropertyManager.getResourceBundle().getString("mantis.password"))) {
				// Refreshes the name-to-id cache after login, because the SOAP call needs the
				// config that isAuthentic just set.
				callGetAllProjects();
				ObjectRef project = new ObjectRef(projectDataMap.get(mantisHelper.getProjectName()),
						mantisHelper.getProjectName());
				issue.setProject(project);
				issue.setCategory(mantisHelper.getCategory());
				issue.setSummary(mantisHelper.getSummary());
				issue.setDescription(mantisHelper.getDescription());
				issueCreated = MantisConnectSOAPClient.createIssueWithAttachments(issue, mantisConnectConfig, imgMap);
			}
		} catch (Exception e) {
			log.error("Error In Creating Issue With Attachment");
		}

		return issueCreated;
	}

	/**
	 * @see This function is used to extract the list of all the projects present in
	 *      Mantis
	 * @return
	 */
	public static ProjectData[] callGetAllProjects() {
		ProjectData[] allProjects = null;
		try {
			allProjects = MantisConnectSOAPClient.getAllProjects(mantisConnectConfig);
			// A null array or any failure is logged and the method returns what was fetched,
			// possibly null. When project names repeat, the last id read is kept.
			for (int count = 0; count < allProjects.length; count++) {
				ProjectData projectData = allProjects[count];
				projectDataMap.put(projectData.getName(), projectData.getId());
			}
		} catch (Exception e) {
			log.error("Error In Getting All Projects From Mantis");
		}
		return allProjects;
	}
}
