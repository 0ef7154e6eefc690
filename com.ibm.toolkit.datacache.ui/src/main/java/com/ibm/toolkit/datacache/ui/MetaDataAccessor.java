package com.ibm.toolkit.datacache.ui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.common.util.RESTClient;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static holder for the shared REST client and database connection. Generic-type lookups here try
 * REST first and fall back to the database.
 */
public class MetaDataAccessor {

	public static final String CFLO_SCHEMA_NAME = "CFLO"; //$NON-NLS-1$

	// metadata element stereotypes
	public static final String DBPKEY = "dbpkey"; //$NON-NLS-1$
	public static final String DBFKEY = "dbfkey"; //$NON-NLS-1$
	public static final String DBCOLGENERATED = "dbcolumn_generated"; //$NON-NLS-1$
	public static final String PRIMARY_KEY_NAME_SUFFIX = "_ID"; //$NON-NLS-1$

	public static final String QUALIFIED_IDENTIFIER_PATH_SEPARATOR = "."; //$NON-NLS-1$

	// not allowed to be instantiated
	protected MetaDataAccessor() {

	}

	// connection to the Data Store
	protected static volatile Connection connection = null;
	protected static volatile RESTClient restClient = null;

	/**
	 * Builds the shared client only if none exists. Later calls with a different host or
	 * credentials have no effect.
	 */
	public static void connectViaREST( String hostname, String port, String username, String password) {
		if (restClient == null) {
			synchronized (MetaDataAccessor.class) {
				if (restClient == null) {
					RESTClient localRestClient = new RESTClient(Messages.formatMessage(Constants.HTTPS_ENDPOINT_FORMAT, hostname, port), null);
					localRestClient.setAutoFetchCsfrToken(true);
					localRestClient.disableCertificateAndHostCheckingInANonProductionEnvironment(false);
					localRestClient.setCredentials(username, password);
					// Published only after it is fully configured, so threads reading the volatile
					// field never see a half-built client.
					restClient = localRestClient;
				}
			}
		}
	}

	/** Prepared statements for generic type lookups, keyed by table and id column */
	private static Map<String,PreparedStatement> genericTypeLookupMap = new HashMap<String,PreparedStatement>();
	/** cache key format for the generic types cache */
	private static final String GENERIC_TYPES_CACHE_KEY = "{0}->{1}"; //$NON-NLS-1$
	/** SELECT statement used to lookup generic types (SELECT={0} FROM={1} */
	private static final String GENERIC_TYPES_LOOKUP_SQL = "SELECT {0}, NAME, DESCRIPTION, STEREOTYPE FROM {1}"; //$NON-NLS-1$

	/**
	 * Get list of generic types using the stereotypeTableName.
	 * This method returns null if an error occurs.  ErrorNotifier reports the error
	 * before returning.
	 *
	 * @param tableName
	 * @param idColumnName
	 * @return list of type information or null if something went wrong retrieving the records
	 */
	public static List<GenericTypePOJO> getGenericTypes(String tableName, String idColumnName) {
		List<GenericTypePOJO> result = null;

		if (result==null) {
			Activator.info("Attempting to fetch generic data for",tableName, "via REST."); //$NON-NLS-1$ //$NON-NLS-2$
			result = getGenericTypesViaREST(tableName);
		}

		// The database is tried only when REST returned null. An empty REST list is returned as it
		// is.
		if (result==null) {
			Activator.info("Attempting to fetch generic data for",tableName, "via database."); //$NON-NLS-1$ //$NON-NLS-2$
			result = getGenericTypesViaDatabase(tableName, idColumnName);
		}

		// Callers get null only after the error has been reported.
		if (result==null) {
			ErrorNotifier.cannotRetrieveRequiredData(Activator.PLUGIN_ID, tableName);
		}

		return result;
	}

	/**
	 *
	 * @return base url for REST requests to the server
	 */
	public static String getBaseEndpoint() {
		String endpoint;
		try {
			String host = PreferenceUtility.getCurrentPreference("fciHostname"); //$NON-NLS-1$
			String port = PreferenceUtility.getCurrentPreference("fciPort"); //$NON-NLS-1$
			endpoint = Messages.formatMessage(Constants.HTTPS_ENDPOINT_FORMAT, host, port);
		}
		catch (Throwable t) {
			// Any failure reading preferences yields an empty string, so logged URLs then have no
			// host part.
			endpoint = Constants.EMPTY_STRING;
		}
		return endpoint;
	}

	/**
	 * Built lazily from the fciUsername and fciPassword preferences. Whichever of this method and
	 * connectViaREST runs first sets the client.
	 */
	public static RESTClient getRestClient() {
		if (restClient == null) {
			// double-checked locking
			synchronized (MetaDataAccessor.class) {
				if (restClient == null) {
					// set user and password
					String username = PreferenceUtility.getCurrentPreference("fciUsername"); //$NON-NLS-1$
					String password = PreferenceUtility.getCurrentPreference("fciPassword"); //$NON-NLS-1$
					RESTClient localRestclient = new RESTClient(getBaseEndpoint(), null);
					localRestclient.setAutoFetchCsfrToken(true);
					localRestclient.disableCertificateAndHostCheckingInANonProductionEnvironment(false);
					localRestclient.setCredentials(username, password);
					restClient = localRestclient;
				}
			}
		}
		return restClient;
	}

	public static ObjectMapper getObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
		return mapper;
	}

	private static List<GenericTypePOJO> getGenericTypesViaREST(String tableName) {
		List<GenericTypePOJO> genericTypes = null;
		String result = null;

		// Only makes sure the shared client exists. The request below goes through FCIRESTClient.
		getRestClient();
		ObjectMapper mapper = getObjectMapper();

		String tableURL = new StringBuilder(Constants.URL.GET_STEREOTYPE_TABLE_URL).append(tableName).toString();
		try {
			FCIRESTClient connectionObject = new FCIRESTClient();
			String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();
			String url = new StringBuilder().append(serverEndPointDomainName).append(tableURL).toString();
			result = connectionObject.getData(url);
			// A null result from getData makes readValue throw. The catch logs it and null is
			// returned.
			genericTypes = mapper.readValue(result,new TypeReference<List<GenericTypePOJO>>() {});
		} catch (Throwable t) {
			Activator.warning(ToolkitStatus.REST_FETCH_FAILURE,"Exception caught attempting to get data from " + getBaseEndpoint() + tableURL, t);//$NON-NLS-1$
		}
		return genericTypes;
	}

	/**
	 * Ensure that there is a usable connection to the database
	 * @return true if connected
	 */
	protected static boolean ensureDatabaseConnection() {

		// connection "persisted" between calls for efficiency
		// use double-locking pattern for optimal performance

		// test if connection is null first for quick test (very common to find an open connection)
		if (connection == null) {

			// not established, synchronize so other threads won't try
			synchronized (MetaDataAccessor.class) {

				// test if connection is null again - possible another thread already connected
				if (connection == null) {

					// attempt to connect
					connection = Database.connectToCFDB();
				}
			}
		}

		// test if the connection is still valid, under the lock so that one thread alone replaces it
		synchronized (MetaDataAccessor.class) {
			// Checked under the lock, so only one thread closes an invalid connection and
			// reconnects. If reconnecting fails, connection stays null and the method returns
			// false.
			if (connection != null && !Database.connectionIsValid(connection)) {
				// the current connection is no longer valid so try to reestablish it
				close();
				connection = Database.connectToCFDB();
			}
		}

		// if there is still no connection return false
		if (connection != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the rows as a list, possibly empty. Returns null if there is no connection or the
	 * query fails.
	 */
	public static List<GenericTypePOJO> getGenericTypesViaDatabase(String tableName, String idColumnName) {
		List<GenericTypePOJO> result = null;
		ResultSet typeData = null;

		if (ensureDatabaseConnection()) {

			// create return list of type object to be returned
			result = new LinkedList<GenericTypePOJO>();

			// this sql needs to be constructed dynamically because it is based on table/column names


			String mapKey = Messages.formatMessage(GENERIC_TYPES_CACHE_KEY, tableName, idColumnName);

			// attempt to read the type data
			try {

				// Table and column names cannot be bind parameters, so they go into the SQL text.
				// Example: ("T", "ID") gives "SELECT ID, NAME, DESCRIPTION, STEREOTYPE FROM T".
				String sql = Messages.formatMessage(GENERIC_TYPES_LOOKUP_SQL, idColumnName, tableName);

				// prepare statement
				PreparedStatement stmt = genericTypeLookupMap.get(mapKey);
				// The statement is cached per table and column key. It is null on first use.
				stmt = Database.ensureQuery(connection, stmt, sql);

				// keep in lookup in case required again
				genericTypeLookupMap.put(mapKey, stmt);

				// execute statement
				typeData = stmt.executeQuery();

				// move through results adding records one at a time
				while (typeData.next()) {

					// this is only sane way to easily keep track of column names when reading them from result set
					int columnNumber = 0;

					// create object for this type record
					GenericTypePOJO genericType = new GenericTypePOJO();


					// populate object from result set
					genericType.setId(	typeData.getLong(	++columnNumber));
					// The column numbers follow the SELECT order: id, NAME, DESCRIPTION,
					// STEREOTYPE.
					genericType.setName(	typeData.getString(	++columnNumber));
					genericType.setDescription(	typeData.getString(	++columnNumber));
					genericType.setStereotype(	typeData.getString(	++columnNumber));

					// add the current object to the result
					result.add(genericType);
				}

				// return results
				return result;
			}
			catch (Throwable t) {
				// log error
				ErrorNotifier.databaseExceptionLookingUpGenericTypes(Activator.PLUGIN_ID, tableName, idColumnName, t);

				// failed so return null
				result = null;
			}
			finally {
				// clean up result set if required
				close(typeData);
			}
		}

		// could not connect to database
		return result;
	}

	/**
	 * Close cached database connection
	 */
	public static void close() {
		// Clearing the field makes the next ensureDatabaseConnection() connect again.
		Database.close(connection);
		connection = null;
	}

	/**
	 * Close JDBC statement
	 * @param stmt
	 */
	protected static void close(Statement stmt) {
		// Null is ignored. A close failure is reported, not thrown.
		if (stmt != null) {
			try {
				stmt.close();
			}
			catch (SQLException e) {
				ErrorNotifier.databaseStatementCloseFailure(Activator.PLUGIN_ID, e);
			}
		}
	}

	/**
	 * Close JDBC result set
	 * @param resultSet
	 */
	protected static void close(ResultSet resultSet) {
		// Null is ignored. A close failure is reported, not thrown.
		if (resultSet != null) {
			try {
				resultSet.close();
			}
			catch (SQLException e) {
				ErrorNotifier.databaseResultSetCloseFailure(Activator.PLUGIN_ID, e);
			}
		}
	}
}
