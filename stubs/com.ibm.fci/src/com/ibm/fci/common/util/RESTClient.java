/*
 * Stand-in for the FCI platform's REST client (com.ibm.fci.common.util.RESTClient), written from the toolkit's calls.
 * It keeps the endpoint and the settings it is given; the toolkit's FCIRESTClient does the HTTP.
 */
package com.ibm.fci.common.util;

public class RESTClient {

	private final String endpoint;
	private final String csrfToken;
	private boolean autoFetchCsrfToken;
	private boolean certificateAndHostCheckingDisabled;
	private String username;
	private String password;

	public RESTClient(String endpoint, String csrfToken) {
		this.endpoint = endpoint;
		this.csrfToken = csrfToken;
	}

	public void setAutoFetchCsfrToken(boolean autoFetch) {
		this.autoFetchCsrfToken = autoFetch;
	}

	public void disableCertificateAndHostCheckingInANonProductionEnvironment(boolean disable) {
		this.certificateAndHostCheckingDisabled = disable;
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
