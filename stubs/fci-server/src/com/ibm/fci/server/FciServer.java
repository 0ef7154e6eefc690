/*
 * Stand-in for the FCI platform server and its sign-in service, written from the toolkit's client code (FCIRESTClient,
 * MetadataHelper, MetaDataAccessor, LogicalObjectTypesCache, IntrospectCFDBCommandHandler,
 * RegisterBusinessObjectCommandHandler, BusinessObjectInstanceViewer). HTTPS on localhost, backed by the CFDB stand-in
 * (PostgreSQL) through JDBC; requests and answers are the com.ibm.fci POJOs as Jackson writes them.
 * - Keys: made at the first start with the JDK's keytool in the folder given (SAN localhost and 127.0.0.1): the server's
 *   key store fci-server.p12, its certificate fci-server.pem and the trust store fci-truststore.jks (JKS) that the
 *   toolkit's fciUniversalJKSFile setting names.
 * - POST security-auth/api/v1.0/login/ldap with {"username": U, "password": P}: the user and password given at start
 *   get {"token": "..."} (random, kept in memory), others 401. Every other call needs a valid x-access-token header, else 401.
 * - Under ibm/fci/platform/: GET dataimport/system/metadata_element?system_id=-1|-2[&include_children=true],
 *   GET dataimport/system/metadata_element/{id}, POST dataimport/introspect/-1, GET type_code/{TABLE},
 *   GET logical_object/object_type_info, PUT logical_object/definition?object_type=T[&context_csv_list=C],
 *   GET logical_object/just_data?lob_type_csv_list=T[&lob_id_csv_list=I][&start_idx=S][&rec_count=N].
 *   Errors answer {"message": "..."} with status 400, 401, 404, 405 or 500.
 * Start it with start(...) (the toolkit's tests do, inside their OSGi runtime) or main (stubs/fci-server/start.sh).
 */
package com.ibm.fci.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FciServer {

	public static final int DEFAULT_PORT = 9443;
	private static final String LOGIN = "/security-auth/api/v1.0/login/ldap";
	private static final String PLATFORM = "/ibm/fci/platform/";
	private static final String STORE_PASSWORD = "fci-server";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** An answer other than 200: its status and message. */
	static class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File trustStore;
	private final String user;
	private final String password;
	private final String jdbcUrl;
	private final Properties dbProperties = new Properties();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	private FciServer(int port, String user, String password, String jdbcUrl, String dbUser, String dbPassword, File keyDir) throws Exception {
		this.user = user;
		this.password = password;
		this.jdbcUrl = jdbcUrl;
		dbProperties.setProperty("user", dbUser);
		dbProperties.setProperty("password", dbPassword);
		File keyStoreFile = new File(keyDir, "fci-server.p12");
		trustStore = new File(keyDir, "fci-truststore.jks");
		File certificate = new File(keyDir, "fci-server.pem");
		if (!keyStoreFile.isFile() || !trustStore.isFile()) {
			keyDir.mkdirs();
			keyStoreFile.delete();
			trustStore.delete();
			certificate.delete();
			keytool("-genkeypair", "-alias", "fci-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD);
			keytool("-exportcert", "-rfc", "-alias", "fci-server", "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD,
					"-file", certificate.getPath());
			keytool("-importcert", "-noprompt", "-alias", "fci-server", "-file", certificate.getPath(), "-storetype", "JKS",
					"-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server on localhost.
	 * @param port the HTTPS port (0: any free port, see getPort())
	 * @param user the sign-in user
	 * @param password the sign-in user's password
	 * @param jdbcUrl the CFDB stand-in, e.g. jdbc:postgresql://localhost:5432/cfdb
	 * @param keyDir the folder of the keys, made at the first start
	 */
	public static FciServer start(int port, String user, String password, String jdbcUrl, String dbUser, String dbPassword, File keyDir)
			throws Exception {
		return new FciServer(port, user, password, jdbcUrl, dbUser, dbPassword, keyDir);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the trust store (JKS) holding the server's certificate, for the fciUniversalJKSFile setting */
	public File getTrustStore() {
		return trustStore;
	}

	/** Arguments, each optional: port (9443), key folder (target/keys), user (fci), password (fci), JDBC URL, DB user, DB password. */
	public static void main(String[] args) throws Exception {
		String[] values = { Integer.toString(DEFAULT_PORT), "target/keys", "fci", "fci", "jdbc:postgresql://localhost:5432/cfdb", "cfdb", "cfdb" };
		System.arraycopy(args, 0, values, 0, Math.min(args.length, values.length));
		FciServer server = start(Integer.parseInt(values[0]), values[2], values[3], values[4], values[5], values[6], new File(values[1]).getAbsoluteFile());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("FCI server stand-in on https://localhost:" + server.getPort() + "/ (trust store " + server.getTrustStore() + ")");
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + " failed: " + output);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		String path = exchange.getRequestURI().getPath();
		try {
			Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
			if (path.equals(LOGIN)) {
				if (!"POST".equals(exchange.getRequestMethod())) {
					throw new HttpError(405, "Sign in with POST");
				}
				Map<?, ?> credentials = MAPPER.readValue(exchange.getRequestBody(), Map.class);
				if (!user.equals(credentials.get("username")) || !password.equals(credentials.get("password"))) {
					throw new HttpError(401, "Unknown user or wrong password");
				}
				String token = new BigInteger(130, RANDOM).toString(32);
				tokens.add(token);
				answer = Map.of("token", token);
			} else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("x-access-token")))) {
				throw new HttpError(401, "No valid x-access-token");
			} else if (!path.startsWith(PLATFORM)) {
				throw new HttpError(404, "No such resource: " + path);
			} else {
				try (Connection connection = connect()) {
					answer = platform(exchange.getRequestMethod() + " " + path.substring(PLATFORM.length()), parameters, exchange, connection);
				}
			}
		} catch (HttpError e) {
			status = e.status;
			answer = Map.of("message", e.getMessage());
		} catch (IllegalArgumentException e) {
			status = 400;
			answer = Map.of("message", String.valueOf(e.getMessage()));
		} catch (Exception e) {
			status = 500;
			answer = Map.of("message", String.valueOf(e.getMessage()));
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
		byte[] body = MAPPER.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object platform(String request, Map<String, String> parameters, HttpExchange exchange, Connection connection) throws Exception {
		String[] parts = request.split("/");
		if (request.equals("GET dataimport/system/metadata_element")) {
			List<MetadataElementPOJO> result = metadata(connection, Long.parseLong(parameters.getOrDefault("system_id", "-1")));
			if (!"true".equals(parameters.get("include_children"))) {
				result.replaceAll(Catalog::withoutChildren);
			}
			return result;
		} else if (request.startsWith("GET dataimport/system/metadata_element/") && parts.length == 4) {
			long id = Long.parseLong(parts[3]);
			Catalog catalog = Catalog.read(connection);
			MetadataElementPOJO element = catalog.byId.get(id);
			for (MetadataElementPOJO logicalObject : metadata(connection, -2)) {
				element = element != null ? element : find(logicalObject, id);
			}
			if (element == null) {
				throw new HttpError(404, "No metadata element " + id);
			}
			return List.of(element);
		} else if (request.equals("POST dataimport/introspect/-1")) {
			Catalog catalog = Catalog.read(connection);
			GenericTypePOJO result = new GenericTypePOJO();
			result.setId(-1);
			result.setName("CFDB");
			result.setStereotype("introspection");
			result.setDescription(catalog.schemas.size() + " schemas, " + (catalog.byId.size() - catalog.schemas.size()) + " tables, views and columns");
			return result;
		} else if (request.startsWith("GET type_code/") && parts.length == 2) {
			Catalog catalog = Catalog.read(connection);
			MetadataElementPOJO table = catalog.table(parts[1].contains(".") ? parts[1] : "CFFACT." + parts[1]);
			if (table == null || table.getPrimaryKeys().isEmpty() || !catalog.hasColumn(table.getQualified_identifier(), "NAME")
					|| !catalog.hasColumn(table.getQualified_identifier(), "DESCRIPTION") || !catalog.hasColumn(table.getQualified_identifier(), "STEREOTYPE")) {
				throw new HttpError(404, "No code table " + parts[1]);
			}
			return codeTableRows(connection, table.getQualified_identifier(), table.getPrimaryKeys().get(0).getName());
		} else if (request.equals("GET logical_object/object_type_info")) {
			List<Object> result = new ArrayList<Object>();
			for (LogicalObjects.Registered registered : LogicalObjects.list(connection)) {
				result.add(LogicalObjects.typeInfo(registered));
			}
			return result;
		} else if (request.equals("PUT logical_object/definition")) {
			String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			GenericTypePOJO result = new GenericTypePOJO();
			result.setId(LogicalObjects.register(connection, Catalog.read(connection), json, parameters.get("object_type"), parameters.get("context_csv_list")));
			LogicalObjects.Registered registered = LogicalObjects.get(connection, result.getId());
			result.setName(registered.definition.getLogicalObjectName());
			result.setDescription(registered.definition.getLogicalObjectDisplayName());
			result.setStereotype(registered.objectType);
			return result;
		} else if (request.equals("GET logical_object/just_data")) {
			List<String> ids = csv(parameters.get("lob_id_csv_list"));
			int start = Integer.parseInt(parameters.getOrDefault("start_idx", "0"));
			int count = Integer.parseInt(parameters.getOrDefault("rec_count", "-1"));
			List<Object> result = new ArrayList<Object>();
			for (String type : csv(parameters.get("lob_type_csv_list"))) {
				result.add(InstanceData.justData(connection, LogicalObjects.get(connection, Long.parseLong(type)).definition, ids, start, count));
			}
			return result;
		}
		throw new HttpError(404, "No such resource: " + request);
	}

	/** @return the metadata of system -1 (the CFDB) or -2 (the registered logical objects), with children */
	private static List<MetadataElementPOJO> metadata(Connection connection, long systemId) throws SQLException, IOException {
		Catalog catalog = Catalog.read(connection);
		if (systemId == -1) {
			return catalog.schemas;
		} else if (systemId == -2) {
			List<MetadataElementPOJO> result = new ArrayList<MetadataElementPOJO>();
			for (LogicalObjects.Registered registered : LogicalObjects.list(connection)) {
				result.add(LogicalObjects.metadata(registered, catalog));
			}
			return result;
		}
		throw new HttpError(404, "No system " + systemId);
	}

	private static MetadataElementPOJO find(MetadataElementPOJO element, long id) {
		MetadataElementPOJO result = element.getMetadata_element_id() == id ? element : null;
		for (MetadataElementPOJO child : element.getChildren()) {
			result = result != null ? result : find(child, id);
		}
		return result;
	}

	/** @return the rows of a code table (id, NAME, DESCRIPTION, STEREOTYPE) */
	static List<GenericTypePOJO> codeTableRows(Connection connection, String table, String idColumn) throws SQLException {
		List<GenericTypePOJO> result = new ArrayList<GenericTypePOJO>();
		try (Statement statement = connection.createStatement();
				ResultSet rows = statement.executeQuery("SELECT " + idColumn + ", NAME, DESCRIPTION, STEREOTYPE FROM " + table + " ORDER BY 1")) {
			while (rows.next()) {
				GenericTypePOJO row = new GenericTypePOJO();
				row.setId(rows.getLong(1));
				row.setName(rows.getString(2));
				row.setDescription(rows.getString(3));
				row.setStereotype(rows.getString(4));
				result.add(row);
			}
		}
		return result;
	}

	private Connection connect() throws SQLException {
		Connection connection = new org.postgresql.Driver().connect(jdbcUrl, dbProperties);
		if (connection == null) {
			throw new SQLException("Not a PostgreSQL JDBC URL: " + jdbcUrl);
		}
		return connection;
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> result = new HashMap<String, String>();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			int equals = parameter.indexOf('=');
			if (equals > 0) {
				result.put(URLDecoder.decode(parameter.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static List<String> csv(String list) {
		List<String> result = new ArrayList<String>();
		for (String item : list == null ? new String[0] : list.split(",")) {
			if (!item.trim().isEmpty()) {
				result.add(item.trim());
			}
		}
		return result;
	}
}
