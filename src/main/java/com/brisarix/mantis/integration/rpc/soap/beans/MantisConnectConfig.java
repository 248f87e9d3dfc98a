package com.brisarix.mantis.integration.rpc.soap.beans;

/**
 * @see This class holds the MantisConnect url and the credentials used to log
 *      into Mantis
 *
 *
 */
public class MantisConnectConfig {
	private String url;
	private String userName;
	private String password;

	/**
	 * Nothing is checked here; a malformed url fails only at the first SOAP call.
	 */
	public MantisConnectConfig(String url, String userName, String password) {
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
