package com.ibm.toolkit.datacache.ui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.common.util.RESTClient;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.util.List;

public class MetadataHelper {
	
	private static final String URL_PATH = "ibm/fci/platform/"; //$NON-NLS-1$
	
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
		
	public static void connect(String username, String password, String host, String port) {
						
		String newEndpoint = Messages.formatMessage("https://{0}:{1}/", host, port) + URL_PATH; //$NON-NLS-1$
		
		if ( null == endpoint || !endpoint.equals(newEndpoint) ) {
			endpoint = newEndpoint;
			MetadataHelper.restClient = new RESTClient(endpoint, null);
			MetadataHelper.restClient.setAutoFetchCsfrToken(true); // when we need to connect, also fetch a new CSRF token
							
			mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // don't output nulls
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT); // don't output values that match the default value of the property
		}	
		MetadataHelper.restClient.setCredentials(username, password);
		
	}
	
	public static void initializeMapper() {
		mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // don't output nulls			
		mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT); // don't output values that match the default value of the property
		
	}
	
	public static List<MetadataElementPOJO> getAllMetadataForSchema(long schemaId) {
		List<MetadataElementPOJO> result = null;
		String jsonString = null;
		String uri = Messages.formatMessage("dataimport/system/metadata_element?system_id={0,number,#}&include_children=true", schemaId); //$NON-NLS-1$
		String serverEndPointDomainName = null;
		try {
			initializeMapper();
			FCIRESTClient connectionObject = new FCIRESTClient();
			serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();		
			String url = serverEndPointDomainName  + "ibm/fci/platform/" + uri;
			jsonString =connectionObject.getData(url); 		
				
			result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});

		} catch (Throwable t) {
			Activator.warning(1900, "failed to fetch full CFDB Schema metadata at " + uri, t);//$NON-NLS-1$
			throw new MetadataFetchingException(Messages.formatMessage(com.ibm.toolkit.Messages.rest_get_failed_2, serverEndPointDomainName + "ibm/fci/platform/", uri), t);
		}
		return result;
	}

	public static List<MetadataElementPOJO>  obtainSchemaMetadata(long schemaId) {		
		List<MetadataElementPOJO> result = null;
		String jsonString = null;
		String uri =Messages.formatMessage("dataimport/system/metadata_element?system_id={0,number,#}", schemaId); //$NON-NLS-1$
		String serverEndPointDomainName = null;
		try {
			initializeMapper();
			FCIRESTClient connectionObject = new FCIRESTClient();
			serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();		
			String url = serverEndPointDomainName  + "ibm/fci/platform/" + uri;
			jsonString =connectionObject.getData(url); 		
				
			result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});

		} catch (Throwable t) {
			Activator.warning(1900, "failed to fetch CFDB Schema metadata at " + uri, t);//$NON-NLS-1$
			throw new MetadataFetchingException(Messages.formatMessage(com.ibm.toolkit.Messages.rest_get_failed_2, serverEndPointDomainName + "ibm/fci/platform/", uri));
		}
		return result;			
		
	}
		
	public static List<MetadataElementPOJO> obtainMetadataByMetadataID(Long metadataId) {
		List<MetadataElementPOJO> result = null;
		if (metadataId != null && metadataId >= 0) {
			String jsonString = null;
			String uri =Messages.formatMessage("dataimport/system/metadata_element/{0,number,#}", metadataId);
			String serverEndPointDomainName = null; 
			try {
				initializeMapper();
				FCIRESTClient connectionObject = new FCIRESTClient 	();
				serverEndPointDomainName  = PreferenceUtility.getServerEndpoint();							
				String url = serverEndPointDomainName + "ibm/fci/platform/" + uri;
				jsonString =connectionObject.getData(url); 							
				result = mapper.readValue(jsonString, new TypeReference<List<MetadataElementPOJO>>() {});
					
			} catch (Throwable t) {					
				Activator.warning(1900, "failed to fetch table metadata at " + serverEndPointDomainName+ "ibm/fci/platform/" + uri, t); //$NON-NLS-1$								
			}
		}
		return result;
	}
}
