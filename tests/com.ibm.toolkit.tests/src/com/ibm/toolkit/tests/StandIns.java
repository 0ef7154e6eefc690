package com.ibm.toolkit.tests;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;

import com.ibm.fci.server.FciServer;
import com.ibm.toolkit.preferences.ui.Activator;

/**
 * The stand-ins the jobs run against: the FCI server stand-in, started once in this runtime on a free port over the
 * CFDB stand-in (stubs/cfdb/start.sh brings that up before the tests), with the toolkit's settings pointing at both.
 */
public final class StandIns
{
	/**
	 * This is joined with "jdbc:postgresql:" for the server and for cfdb(), and with "jdbc:db2:"
	 * for the toolkit's sourceDBURL.
	 */
	public static final String CFDB = "//localhost:5432/cfdb";
	public static final String USER = "fci";

	private static FciServer server;

	private StandIns()
	{
	}

	/** Starts the server stand-in if it is not running and points the toolkit's settings at the stand-ins. */
	public static synchronized FciServer start() throws Exception
	{
		// The server starts once per runtime, guarded by synchronized; later calls only write the
		// settings again, undoing any a test changed.
		if (server == null)
		{
			// Port 0 lets the server take a free port, which getPort reads back below; its keys
			// and trust store go to a fresh temporary directory.
			server = FciServer.start(0, USER, USER, "jdbc:postgresql:" + CFDB, "cfdb", "cfdb",
					Files.createTempDirectory("fci-server-keys").toFile());
		}
		IPreferenceStore settings = Activator.getDefault().getPreferenceStore();
		settings.setValue("fciHostname", "localhost");
		settings.setValue("fciPort", Integer.toString(server.getPort()));
		settings.setValue("fciUsername", USER);
		settings.setValue("fciPassword", USER);
		settings.setValue("securityAuthURL", "https://localhost:" + server.getPort() + "/");
		settings.setValue("securityAuthUsername", USER);
		settings.setValue("securityAuthPassword", USER);
		settings.setValue("fciUniversalJKSFile", server.getTrustStore().getAbsolutePath());
		settings.setValue("sourceDBURL", "jdbc:db2:" + CFDB);
		settings.setValue("sourceDbUser", "cfdb");
		settings.setValue("sourceDbPassword", "cfdb");
		return server;
	}

	/** A connection to the CFDB stand-in of its own, to see what a job changed. */
	public static Connection cfdb() throws SQLException
	{
		Properties properties = new Properties();
		properties.setProperty("user", "cfdb");
		properties.setProperty("password", "cfdb");
		// Each call opens a new connection, which the caller closes.
		return new org.postgresql.Driver().connect("jdbc:postgresql:" + CFDB, properties);
	}
}
