package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.toolkit.Constants;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The one holder of the toolkit's caches: the CFDB metadata, the logical objects' metadata and types, and the code
 * tables. Each cache is created on first use.
 */
public class DataCache {

	private static MetadataCache metadataCache = null;
	private static MetadataCache logicalObjectCache = null;
	private static LogicalObjectTypesCache logicalObjectTypes = null;
	/**
	 * Reached only through the synchronized getCodeTable, which serialises access to this
	 * unsynchronised HashMap.
	 */
	private static final Map<StereotypeLookupType, StereotypeCache> codeTables = new HashMap<StereotypeLookupType, StereotypeCache>();

	/**
	 * @return the CFDB metadata cache, once a load in progress has completed
	 */
	public static MetadataCache getMetadataCache() {
		// The cache is created under the class lock but waited for outside it. A caller blocked on
		// a slow load therefore does not hold up the other synchronized getters.
		return waitForLoad(getMetadataCacheWithoutWaiting());
	}

	/**
	 * @return the CFDB metadata cache, which may still be loading
	 */
	public static synchronized MetadataCache getMetadataCacheWithoutWaiting() {
		if (metadataCache == null) {
			metadataCache = new MetadataCache(Constants.URL.CFDB_SYSTEM_ID);
		}
		return metadataCache;
	}

	/**
	 * @return the metadata cache of the registered logical objects, once a load in progress has completed
	 */
	public static MetadataCache getLogicalObjectCache() {
		MetadataCache cache;
		// Only the creation is locked. The wait below runs after the lock is released, for the
		// same reason as in getMetadataCache.
		synchronized (DataCache.class) {
			if (logicalObjectCache == null) {
				logicalObjectCache = new MetadataCache(Constants.URL.LOGICAL_OBJECTS_SYSTEM_ID);
			}
			cache = logicalObjectCache;
		}
		return waitForLoad(cache);
	}

	/**
	 * Waits for a load of the cache in progress. Jobs don't run while the workbench starts (an editor restored at
	 * start-up asks for the cache then), so a cache that has not loaded yet loads here instead.
	 */
	private static MetadataCache waitForLoad(MetadataCache cache) {
		// While jobs are suspended, a background load cannot run, so the cache is loaded on this
		// thread instead. A failed load is reported rather than thrown, and the cache is returned
		// without data.
		if (Job.getJobManager().isSuspended() && cache.getCacheData() == null) {
			try {
				cache.loadCacheWithoutWait();
			}
			catch (RuntimeException e) {
				Activator.handleMetadataLoadResult(e);
			}
		}
		else {
			cache.waitForMetadataLoad();
		}
		return cache;
	}

	/**
	 * Reloads the metadata of the registered logical objects.
	 */
	public static void reloadLogicalObjectCache() {
		// Goes through getLogicalObjectCache, so any load already in progress finishes before the
		// reload starts.
		getLogicalObjectCache().loadCacheImmediately();
	}

	/**
	 * @return the types of the registered logical objects
	 */
	public static synchronized LogicalObjectTypesCache getLogicalObjectTypes() {
		if (logicalObjectTypes == null) {
			logicalObjectTypes = new LogicalObjectTypesCache();
		}
		return logicalObjectTypes;
	}

	/**
	 * Starts loading the CFDB metadata in the background.
	 */
	public static void startBackgroundLoadOfCachedData() {
		// Does not wait. Callers that need the data go through getMetadataCache.
		getMetadataCacheWithoutWaiting().loadCacheInBackground();
	}

	/**
	 * @return the cache of a code table, read again when the last read failed
	 */
	private static synchronized StereotypeCache getCodeTable(StereotypeLookupType codeTable) {
		StereotypeCache cache = codeTables.get(codeTable);
		// A cache whose getAllTypes is null is replaced on each request, so a failed read is
		// retried next time. A cache that read successfully is kept and reused.
		if (cache == null || cache.getAllTypes() == null) {
			cache = new StereotypeCache(codeTable.getTable(), codeTable.getIdString());
			codeTables.put(codeTable, cache);
		}
		return cache;
	}

	public static StereotypeCache getAccountTypes() {
		return getCodeTable(StereotypeLookupType.ACCOUNT_TYPE);
	}

	public static StereotypeCache getEventTypes() {
		return getCodeTable(StereotypeLookupType.EVENT_TYPE);
	}

	public static StereotypeCache getPartyTypes() {
		return getCodeTable(StereotypeLookupType.PARTY_TYPE);
	}

	public static StereotypeCache getPhysicalObjectTypes() {
		return getCodeTable(StereotypeLookupType.PHYSICAL_OBJECT_TYPE);
	}

	public static StereotypeCache getTransactionTypes() {
		return getCodeTable(StereotypeLookupType.TRANSACTION_TYPE);
	}

	public static StereotypeCache getAssessmentContexts() {
		return getCodeTable(StereotypeLookupType.ASSESSMENT_CONTEXT);
	}

	public static StereotypeCache getMetadataElementDatatypes() {
		return getCodeTable(StereotypeLookupType.METADATA_ELEMENT_DATATYPE);
	}
}
