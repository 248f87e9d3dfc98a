package com.brisarix.mantis.integration.rpc.soap.client;

import com.brisarix.mantis.integration.rpc.soap.beans.MantisConnectConfig;
import com.brisarix.mantis.integration.rpc.soap.exception.MantisConnectException;

import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.MantisConnectLocator;
import biz.futureware.mantis.rpc.soap.client.MantisConnectPortType;
import biz.futureware.mantis.rpc.soap.client.ProjectData;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;

import org.apache.axis.AxisFault;

/**
 * @see This class calls the MantisConnect SOAP operations of Mantis
 *
 *
 */
public class MantisConnectSOAPClient {

	/**
	 * @see This function is used to log into Mantis
	 * @param config
	 * @throws MantisConnectException
	 */
	public static void authenticate(MantisConnectConfig config) throws MantisConnectException {
		try {
			// The returned user data is dropped; only a fault counts as a failed login.
			port(config).mc_login(config.getUserName(), config.getPassword());
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/**
	 * @see This function is used to get the projects the user can reach
	 * @param config
	 * @return
	 * @throws MantisConnectException
	 */
	public static ProjectData[] getAllProjects(MantisConnectConfig config) throws MantisConnectException {
		try {
			return port(config).mc_projects_get_user_accessible(config.getUserName(), config.getPassword());
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/**
	 * @see This function is used to add an issue and read it back from Mantis
	 * @param issue
	 * @param config
	 * @return
	 * @throws MantisConnectException
	 */
	public static IssueData createIssue(IssueData issue, MantisConnectConfig config) throws MantisConnectException {
		return createIssueWithAttachments(issue, config, Map.of());
	}

	/**
	 * @see This function is used to add an issue, attach each file path of the
	 *      map to it and read it back from Mantis
	 * @param issue
	 * @param config
	 * @param attachments
	 * @return
	 * @throws MantisConnectException
	 */
	public static IssueData createIssueWithAttachments(IssueData issue, MantisConnectConfig config,
			Map<String, String> attachments) throws MantisConnectException {
		try {
			MantisConnectPortType port = port(config);
			// The issue is added first because its new id is needed for each attachment and for
			// the read-back.
			BigInteger id = port.mc_issue_add(config.getUserName(), config.getPassword(), issue);
			// Only the map's values are used; its keys are ignored. If one attachment fails, the
			// issue already exists in Mantis and the call still throws.
			for (String path : attachments.values()) {
				File file = new File(path);
				// Guessed from the extension, e.g. "screen.png" gives image/png; an unknown
				// extension gives null, which is sent as application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				port.mc_issue_attachment_add(config.getUserName(), config.getPassword(), id, file.getName(),
						type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
			}
			// The read-back returns the ids Mantis assigned and the attachments just added.
			return port.mc_issue_get(config.getUserName(), config.getPassword(), id);
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/**
	 * A new port is built for every call; nothing is kept between calls.
	 */
	private static MantisConnectPortType port(MantisConnectConfig config) throws Exception {
		return new MantisConnectLocator().getMantisConnectPort(new URL(config.getUrl()));
	}

	private static MantisConnectException failure(Exception e) {
		// An AxisFault gives the server's fault string; any other exception gives its toString().
		return new MantisConnectException(e instanceof AxisFault ? ((AxisFault) e).getFaultString() : e.toString(), e);
	}
}
