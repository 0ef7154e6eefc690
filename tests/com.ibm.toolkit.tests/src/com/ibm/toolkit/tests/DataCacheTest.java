/*
 * Tests metadata loading: the Refresh Metadata and Introspect CFDB commands, loading while jobs
 * are suspended, the start-up autoloader, and failures caused by a wrong password or a closed
 * port. The tests change settings in the preferences plug-in's store. After each test, restore
 * puts them back and reloads the cache, so the next test starts with a loaded cache. emptyTheCache
 * reaches an empty cache by making a load fail; the failure test shows such a load leaves no
 * elements and no schemas. Rows and views that a test adds to the CFDB are removed in finally
 * blocks.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.ui.IStartup;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.datacache.ui.Activator;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.FCIRESTClient;
import com.ibm.toolkit.datacache.ui.LogicalObjectTypesCache.LogicalObject;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache.TableReference;
import com.ibm.toolkit.datacache.ui.MetadataFetchingException;
import com.ibm.toolkit.datacache.ui.StartupMetadataAutoloader;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

/**
 * The metadata jobs: Refresh Metadata and Introspect CFDB from the Toolkit menu, the metadata autoload at start-up, and
 * what a failed load leaves.
 */
public class DataCacheTest
{
	/**
	 * These are the command ids of Refresh Metadata and Introspect CFDB.
	 */
	private static final String REFRESH = "com.ibm.toolkit.datacache.ui.refreshMetadata";
	private static final String INTROSPECT = "com.ibm.toolkit.datacache.ui.introspectCFDB";
	/**
	 * This store holds the server settings and autofetchMetadata that the tests change.
	 */
	private final IPreferenceStore settings = com.ibm.toolkit.preferences.ui.Activator.getDefault().getPreferenceStore();

	@BeforeClass
	public static void standIns() throws Exception
	{
		StandIns.start();
		UI.waitForEarlyStartup();
	}

	/** Points the settings at the stand-ins again and leaves a loaded cache for the tests that follow. */
	@After
	public void restore() throws Exception
	{
		StandIns.start();
		// autofetchMetadata goes back to its default, which the autoloader test expects to be
		// false.
		settings.setToDefault("autofetchMetadata");
		DataCache.getMetadataCache().loadCacheImmediately();
	}

	@Test
	public void refreshMetadataFillsTheMetadataCacheAndTheLogicalObjectTypes() throws Exception
	{
		// The element read before the refresh is kept to check that the refresh replaces it with a
		// new object.
		MetadataElementPOJO before = DataCache.getMetadataCache().byQualifiedName("CFFACT.PARTY");
		DataCache.getLogicalObjectTypes();
		String name = "REFRESH_TEST_" + System.nanoTime();
		// This registers a type over CFFACT.PARTY under a nanoTime name. The finally removes its
		// row from FCISERVER.LOGICAL_OBJECT by that name.
		GenericTypePOJO registered = (GenericTypePOJO) new FCIRESTClient().issueRESTPUT(PreferenceUtility.getServerEndpoint()
				+ "ibm/fci/platform/logical_object/definition?object_type=logical_ui", "{\"logicalObjectName\": \"" + name
				+ "\", \"tableName\": \"CFFACT.PARTY\", \"tableKeyId\": \"PARTY_ID\"}", GenericTypePOJO.class);
		try
		{
			UI.executeCommand(REFRESH);

			MetadataCache cache = DataCache.getMetadataCacheWithoutWaiting();
			MetadataElementPOJO party = cache.byQualifiedName("CFFACT.PARTY");
			assertNotNull("CFFACT.PARTY in the cache", party);
			assertNotSame("read again", before, party);
			MetadataElementPOJO partyId = cache.byQualifiedName("CFFACT.PARTY.PARTY_ID");
			// The cache links columns and tables in both directions with the same objects:
			// PARTY_ID's parent is PARTY, and PARTY's primary key is PARTY_ID.
			assertSame(party, cache.getParent(partyId.getMetadata_element_id()));
			assertSame(partyId, cache.getPrimaryKey(party.getMetadata_element_id()));
			assertNotNull(cache.byQualifiedName("CFFACT.PARTY.PARTY_TYPE_ID"));

			MetadataElementPOJO address = cache.byQualifiedName("CFFACT.ADDRESS");
			TableReference reference = null;
			// This takes the ADDRESS reference whose column is ADDRESS.PARTY_ID. It must point at
			// PARTY and PARTY_ID, and must also be listed among the references to PARTY.
			for (TableReference each : cache.getTableReferences(address.getMetadata_element_id()))
				if (each.column.getQualified_identifier().equals("CFFACT.ADDRESS.PARTY_ID"))
					reference = each;
			assertNotNull("ADDRESS.PARTY_ID references a table", reference);
			assertSame(party, reference.relatedTable);
			assertEquals(partyId.getMetadata_element_id(), reference.relatedColumn.getMetadata_element_id());
			assertTrue(cache.getTableReferencedBy(party.getMetadata_element_id()).contains(reference));

			LogicalObject type = DataCache.getLogicalObjectTypes().getLogicalObjectById(registered.getId());
			assertNotNull("the registered business object's type", type);
			assertEquals(name, type.name);
		}
		finally
		{
			try (Connection cfdb = StandIns.cfdb(); PreparedStatement delete = cfdb.prepareStatement("DELETE FROM FCISERVER.LOGICAL_OBJECT WHERE NAME = ?"))
			{
				delete.setString(1, name);
				delete.executeUpdate();
			}
		}
	}

	@Test
	public void introspectCfdbReachesTheServerAndANewViewIsInTheMetadata() throws Exception
	{
		String view = "INTROSPECT_TEST_" + System.nanoTime();
		// the toolkit's tracing on, as under Preferences > General > Tracing, so that the introspection's answer is logged
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		DebugOptions tracing = context.getService(context.getServiceReference(DebugOptions.class));
		// The earlier debug state is kept, and the outer finally puts it back after turning the
		// option off.
		boolean traced = tracing.isDebugEnabled();
		tracing.setDebugEnabled(true);
		tracing.setOption(Activator.PLUGIN_ID + "/debug", "true");
		try (Connection cfdb = StandIns.cfdb(); Statement sql = cfdb.createStatement())
		{
			// The view is dropped in the inner finally. The last assertion reads the cache as the
			// refresh left it, before the drop.
			sql.execute("CREATE VIEW CFLO." + view + " AS SELECT PARTY_ID FROM CFFACT.PARTY");
			try (UI.LogCollector log = new UI.LogCollector())
			{
				UI.executeCommand(INTROSPECT);
				assertNull("no error", log.find(IStatus.ERROR, Activator.PLUGIN_ID));
				synchronized (log)
				{
					// Only a logged answer with the Introspection complete: prefix that does not
					// end in null counts.
					assertTrue("the server answered the introspection", log.statuses.stream().anyMatch(
							s -> s.getMessage().startsWith("Introspection complete:") && !s.getMessage().endsWith("null")));
				}
				UI.executeCommand(REFRESH);
			}
			finally
			{
				sql.execute("DROP VIEW CFLO." + view);
			}
		}
		finally
		{
			tracing.setOption(Activator.PLUGIN_ID + "/debug", "false");
			tracing.setDebugEnabled(traced);
		}
		assertNotNull(DataCache.getMetadataCacheWithoutWaiting().byQualifiedName("CFLO." + view));
	}

	/** This runtime may have loaded the cache already: a failed load empties it, as it is before start-up. */
	private void emptyTheCache() throws Exception
	{
		// A wrong password makes the load throw MetadataFetchingException, which is expected here.
		// StandIns.start then restores the settings, but not the cache.
		settings.setValue("securityAuthPassword", "wrong");
		try
		{
			DataCache.getMetadataCache().loadCacheImmediately();
		}
		catch (MetadataFetchingException expected)
		{
		}
		StandIns.start();
	}

	@Test
	public void whileTheWorkbenchStartsTheMetadataLoadsWhereItIsAskedFor() throws Exception
	{
		// jobs don't run while the workbench starts: an editor restored then must not wait for the background load
		emptyTheCache();
		// While the job manager is suspended, jobs cannot run, so getMetadataCache has to load on
		// its own. The timer resumes jobs after 30 s so that a hang cannot block later tests, and
		// the finally resumes them and cancels the timer either way.
		Job.getJobManager().suspend();
		Timer giveUp = new Timer();
		giveUp.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Job.getJobManager().resume();
			}
		}, 30000);
		long start = System.currentTimeMillis();
		try
		{
			DataCache.startBackgroundLoadOfCachedData();
			assertNotNull(DataCache.getMetadataCache().byQualifiedName("CFFACT.PARTY"));
			// 20 s is below the timer's 30 s, so a pass shows the load did not wait for the timer
			// to resume the jobs.
			assertTrue("loaded without waiting for the jobs", System.currentTimeMillis() - start < 20000);
		}
		finally
		{
			giveUp.cancel();
			Job.getJobManager().resume();
		}
	}

	@Test
	public void autoloaderLoadsTheMetadataAtStartUpWhenAutofetchIsSet() throws Exception
	{
		emptyTheCache();
		IStartup autoloader = null;
		// The autoloader is found through the org.eclipse.ui.startup extension by its class
		// attribute and created from that extension.
		for (IConfigurationElement startup : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
			if (StartupMetadataAutoloader.class.getName().equals(startup.getAttribute("class")))
				autoloader = (IStartup) startup.createExecutableExtension("class");
		assertNotNull("the autoloader is registered", autoloader);

		// With autofetchMetadata at its default, earlyStartup loads nothing. Once it is set to
		// true, the same call loads the cache.
		autoloader.earlyStartup();
		assertNull("autofetchMetadata is false", DataCache.getMetadataCache().byQualifiedName("CFFACT.PARTY"));

		settings.setValue("autofetchMetadata", true);
		autoloader.earlyStartup();
		assertNotNull(DataCache.getMetadataCache().byQualifiedName("CFFACT.PARTY"));
	}

	@Test
	public void aWrongPasswordOrAServerThatIsDownIsReportedAndLeavesNoCache() throws Exception
	{
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there, which stands for a server that is down.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		// Each case is a list of name/value pairs. The first case is a wrong password alone; the
		// second sets both fciPort and securityAuthURL to the closed port. The first setting's
		// name labels the assertions.
		String[][][] cases = { { { "securityAuthPassword", "wrong" } },
				{ { "fciPort", "" + closedPort }, { "securityAuthURL", "https://localhost:" + closedPort + "/" } } };
		for (String[][] wrongSettings : cases)
		{
			// Each case starts from working settings and a loaded cache, so the null checks show
			// that the failure cleared the cache.
			StandIns.start();
			DataCache.getMetadataCache().loadCacheImmediately();
			for (String[] setting : wrongSettings)
				settings.setValue(setting[0], setting[1]);
			try (UI.LogCollector log = new UI.LogCollector())
			{
				UI.executeCommand(REFRESH);
				// The test waits up to 30 s for the command's error to appear in the log. That
				// error's cause must be MetadataFetchingException.
				UI.spin(() -> log.find(IStatus.ERROR, Activator.PLUGIN_ID) != null, 30000, "the error in the log");
				Throwable reported = log.find(IStatus.ERROR, Activator.PLUGIN_ID).getException();
				assertTrue(wrongSettings[0][0], reported.getCause() instanceof MetadataFetchingException);
			}
			MetadataCache cache = DataCache.getMetadataCache();
			// After the failure the cache returns no element and no schemas.
			assertNull(wrongSettings[0][0], cache.byQualifiedName("CFFACT.PARTY"));
			assertNull(wrongSettings[0][0], cache.getSchemas());
		}
	}
}
