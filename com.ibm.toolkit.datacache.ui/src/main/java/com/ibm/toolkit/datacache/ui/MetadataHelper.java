/*
 * Fetches lists of metadata elements from a REST service as JSON and turns them into
 * MetadataElementPOJO lists. The connection state is static and shared: endpoint, restClient and
 * mapper. connect reads host, port and credentials from preferences and builds an HTTPS endpoint
 * with URL_PATH appended. It rebuilds the client and mapper only when that endpoint changes, but
 * it sets the credentials on every call. Each of the three fetch methods rebuilds the shared
 * mapper, opens a new FCIRESTClient and joins the preference server endpoint, URL_PATH and a
 * formatted URI. It then parses the returned JSON array.
 */
package com.ibm.toolkit.datacache.ui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.common.util.RESTClient;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.util.List;

public class MetadataHelper {
	
	/**
	 * Every request URL has the form base + this path + formatted URI, whether the base is the
	 * host/port endpoint in connect or the preference server endpoint in the fetch methods.
	 */
	private static final String URL_PATH = "ibm/fci/platform/"; //$NON-NLS-1$
	
	/**
	 * Null until the first connect; compared with the newly built endpoint to decide whether the
	 * client must be rebuilt.
	 */
	private static String endpoint;
	
	private static RESTClient restClient = null; // REST client used to access the data hub
		
	private static ObjectMapper mapper = null; // used to assist in JSON processing
	
	public static void connect() {
		
		String port, password, host, username;						
		port = PreferenceUtility.getCurrentPreference("fciPort"); //$NON-NLS-1$
		password = PreferenceUtility.getCurrentPreference("fciPassword"); //$NON-NLS-1$
		host = PreferenceUtility.getCurrentPreference("fciHostname"); //$NON-NLS-1$
		username = PreferenceUtility.getCurrentPreference("fciUsername"); //$NON-NLS-1$
		
		connect(username, password, host, port);				
	}
		
	/**
	 * A second call with the same host and port keeps the existing client and mapper and only
	 * replaces the credentials.
	 */
	public static void connect(String username, String password, String host, String port) {
						
		String newEndpoint = Messages.formatMessage(Constants.HTTPS_ENDPOINT_FORMAT, host, port) + URL_PATH;
		
		if ( null == endpoint || !endpoint.equals(newEndpoint) ) {
			endpoint = newEndpoint;
			MetadataHelper.restClient = new RESTClient(endpoint, null);
			MetadataHelper.restClient.setAutoFetchCsfrToken(true); // when we need to connect, also fetch a new CSRF token
							
			mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // don't output nulls
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT); // don't output values that match the default value of the property
		}	
		// Sits outside the endpoint check so that a changed username or password takes effect even
		// when the endpoint is unchanged.
		MetadataHelper.restClient.setCredentials(username, password);
		
	}
	
	/**
	 * Called at the start of every fetch, so the fetch methods never depend on connect having
	 * built the mapper first.
	 */
	public static void initializeMapper() {
		mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // don't output nulls			
		mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT); // don't output values that match the default value of the property
		
	}
	
	/**
	 * Any Throwable, parse errors included, is logged as a warning and rethrown as
	 * MetadataFetchingException with its cause. If the failure comes before the endpoint
	 * preference is read, the message shows "null" in place of the server name.
	 */
	public static List<MetadataElementPOJO> getAllMetadataForSchema(long schemaId) {
		List<MetadataElementPOJO> result = null;
		String jsonString = null;
		String uri = Messages.formatMessage(Constants.URL.REST_GET_ALL_SCHEMA_METADATA_1, schemaId);
		String serverEndPointDomainName = null;
		try {
			initializeMapper();
			FCIRESTClient connectionObject = new FCIRESTClient();
			serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();		
			String url = serverEndPointDomainName  + URL_PATH + uri;
			jsonString =connectionObject.getData(url); 		
				
			// The TypeReference keeps the element type, so each JSON object becomes a
			// MetadataElementPOJO rather than a plain map.
			result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});

		} catch (Throwable t) {
			Activator.warning(ToolkitStatus.REST_FETCH_FAILURE, "failed to fetch full CFDB Schema metadata at " + uri, t);//$NON-NLS-1$
			throw new MetadataFetchingException(Messages.formatMessage(com.ibm.toolkit.Messages.rest_get_failed_2, serverEndPointDomainName + URL_PATH, uri), t);
		}
		return result;
	}

	/**
	 * Same flow as getAllMetadataForSchema but with the REST_GET_SCHEMAS_1 URI. Here the thrown
	 * exception holds only the message, and the cause appears only in the logged warning.
	 */
	public static List<MetadataElementPOJO>  obtainSchemaMetadata(long schemaId) {		
		List<MetadataElementPOJO> result = null;
		String jsonString = null;
		String uri =Messages.formatMessage(Constants.URL.REST_GET_SCHEMAS_1, schemaId);
		String serverEndPointDomainName = null;
		try {
			initializeMapper();
			FCIRESTClient connectionObject = new FCIRESTClient();
			serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();		
			String url = serverEndPointDomainName  + URL_PATH + uri;
			jsonString =connectionObject.getData(url); 		
				
			result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});

		} catch (Throwable t) {
			Activator.warning(ToolkitStatus.REST_FETCH_FAILURE, "failed to fetch CFDB Schema metadata at " + uri, t);//$NON-NLS-1$
			throw new MetadataFetchingException(Messages.formatMessage(com.ibm.toolkit.Messages.rest_get_failed_2, serverEndPointDomainName + URL_PATH, uri));
		}
		return result;			
		
	}
		
	/**
	 * Returns null without any request when metadataId is null or negative; zero is accepted.
	 * Failures are logged and swallowed, so callers must check for a null result rather than catch
	 * an exception.
	 */
	public static List<MetadataElementPOJO> obtainMetadataByMetadataID(Long metadataId) {
		List<MetadataElementPOJO> result = null;
		if (metadataId != null && metadataId >= 0) {
			String jsonString = null;
			String uri =Messages.formatMessage(Constants.URL.REST_GET_METADATA_BY_METADATA_ID_1, metadataId);
			String serverEndPointDomainName = null; 
			try {
				initializeMapper();
				FCIRESTClient connectionObject = new FCIRESTClient 	();
				serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();							
				String url = serverEndPointDomainName + URL_PATH + uri;
				jsonString =connectionObject.getData(url); 							
				result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});
					
			} catch (Throwable t) {					
				Activator.warning(ToolkitStatus.REST_FETCH_FAILURE, "failed to fetch table metadata at " + serverEndPointDomainName+ URL_PATH + uri, t); //$NON-NLS-1$								
			}
		}
		return result;
	}
}
