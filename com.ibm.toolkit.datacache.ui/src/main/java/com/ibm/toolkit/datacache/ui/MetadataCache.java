package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.MonitorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Cache of the metadata models as collections and collection of collections.
 * Children and parents are accessible.
 *
 */
public class MetadataCache {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";  //$NON-NLS-1$

	/** True if the cache has been loaded */
	private volatile boolean loadComplete=false;

	/** True if the cache load is in progress */
	private volatile boolean loadInProgress=false;

	/** id of schema being cached */
	final long schemaId;

	/** top level schema collection */
	private Collection<MetadataElementPOJO> cacheData = null;

	/** top level schema collection */
	private Collection<MetadataElementPOJO> schemas = null;

	/** map from qualified identifier to pojo */
	private final Map<String, MetadataElementPOJO> qualifiedNameToPojo = new HashMap<String, MetadataElementPOJO>();
	/** map form ID to pojo */
	private final Map<Long, MetadataElementPOJO> idToPojo = new HashMap<Long, MetadataElementPOJO>();
	/** map form child ID to parent ID */
	private final Map<Long, Long> childIdToParentId = new HashMap<Long, Long>();
	/** map from table ID to tables it it references */
	private final Map<Long,List<TableReference>> idToTableReferences = new HashMap<Long,List<TableReference>>();
	/** map from table ID to list of tables that refeerence it */
	private final Map<Long,List<TableReference>> idToTableReferencedBy = new HashMap<Long,List<TableReference>>();

	/** map from table ID to it's primary key */
	private final Map<Long,Long> tableIdToPrimaryKey = new HashMap<Long,Long>();


	/**
	 * Every new instance schedules its own background load. The flags are checked again under the
	 * instance lock inside startBackgroundCacheLoad, so a load already marked in progress is not
	 * scheduled twice.
	 */
	public MetadataCache(long schemaId) {
		this.schemaId = schemaId;


		if (!loadComplete) {
			// force the load to occur
			synchronized(MetadataCache.class) {
				if (!loadComplete && !this.loadInProgress) {
					// start a load in a background job
					startBackgroundCacheLoad();
				}
			}
		}
	}

	/**
	 * Class defines a relationship between two table objects
	 */
	public class TableReference {
		/** table with some kind of foreign key relationship */
		public MetadataElementPOJO table;
		/** be we need to know the exact column */
		public MetadataElementPOJO column;
		/** table that table is related too */
		public MetadataElementPOJO relatedTable;
		/** but we need to know the exact column */
		public MetadataElementPOJO relatedColumn;

		/**
		 * Both column and relatedColumn must be non-null here. Example output: "S.T.C(7) -->
		 * S.U.ID(3)".
		 */
		public String toString() {
			return new StringBuilder().append(column.getQualified_identifier()).append("(").append(column.getMetadata_element_id()).append(")").//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			        append(" --> ").append(relatedColumn.getQualified_identifier()).append("(").append(relatedColumn.getMetadata_element_id()).append(")").toString();//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		}
	}



	/**
	 * Returns null for unknown names, and also while a load is clearing or refilling the maps.
	 */
	public MetadataElementPOJO byQualifiedName(String qualifiedName) {
		return this.qualifiedNameToPojo.get(qualifiedName);
	}

	public MetadataElementPOJO byId(Long id) {
		return this.idToPojo.get(id);
	}

	/**
	 * @return top level schema collection
	 */
	public Collection<MetadataElementPOJO> getSchemas() {
		// Null before the first load finishes, and after a failed load. Otherwise it is the same
		// sorted list as getCacheData.
		return this.schemas;
	}

	/**
	 * Get the parent of the specified child metadata element.  For a table the parent would be a schema,
	 * for colum the parent would be a table.
	 * @param id of a metadataelement (e.g. child)
	 * @return parent of this object.
	 */
	public MetadataElementPOJO getParent(Long id) {
		// Schemas are stored with a null parent, so this returns null for a schema as well as for
		// an unknown id.
		return this.idToPojo.get(this.childIdToParentId.get(id));
	}

	/**
	 * Answer all table references associated with the specified table Id
	 * @param id
	 * @return
	 */
	public List<TableReference> getTableReferences(Long id) {
		// Lists are created only when a first reference is found, so a table with none gives null,
		// not an empty list.
		return this.idToTableReferences.get(id);
	}

	/**
	 * Answer all table references to the specified table Id
	 * @param id
	 * @return
	 */
	public List<TableReference> getTableReferencedBy(Long id) {
		return this.idToTableReferencedBy.get(id);
	}

	/**
	 * Answer the primary key column of the specific table ID
	 * @param id
	 * @return MetadataElementPOJO column
	 */
	public MetadataElementPOJO getPrimaryKey(Long id) {
		// Null when no column of the table has the DBPKEY stereotype. If several do, the last one
		// in sorted column order was kept.
		Long columnId = this.tableIdToPrimaryKey.get(id);

		MetadataElementPOJO result = this.idToPojo.get(columnId);
		Activator.info("tableId =", id, "has pk columnId", columnId); //$NON-NLS-1$//$NON-NLS-2$
		Activator.info("result =",result); //$NON-NLS-1$
		return result;
	}


	/**
	 * Case-insensitive match of the qualified identifier against each StereotypeLookupType table
	 * name. The first match wins and null means no match. The pojo and its qualified identifier
	 * must be non-null.
	 */
	public StereotypeLookupType isCodeTable(MetadataElementPOJO pojo) {
		StereotypeLookupType result = null;

		String qualifiedIdentifier = pojo.getQualified_identifier();
		for (StereotypeLookupType table : StereotypeLookupType.values()) {
			if (qualifiedIdentifier.equalsIgnoreCase(table.getTable())) {
				result = table;
				break;
			}
		}
		return result;
	}

	public Collection<MetadataElementPOJO> getCacheData() {
		return this.cacheData;
	}

	/**
	 * Single-line dump for logging, such as "{Id=5; name=A; datatype=; qualifiedIdentifier=S.T.A;
	 * stereotype=X; focalElementId=null}". A missing datatype prints as an empty string.
	 */
	public String toString(MetadataElementPOJO object) {
		StringBuilder sb = new StringBuilder();
		GenericTypePOJO datatype = object.getMetadata_element_datatype();
		String datatypeStereotype = datatype!=null ? datatype.getStereotype() : Constants.EMPTY_STRING;

		sb.append('{');
		sb.append("Id=").append(object.getMetadata_element_id()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("name=").append(object.getName()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("datatype=").append(datatypeStereotype).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("qualifiedIdentifier=").append(object.getQualified_identifier()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("stereotype=").append(object.getStereotype()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$

		MetadataElementPOJO focalElement = object.getFocal_element();
		Long focalElementId = focalElement!=null ? focalElement.getMetadata_element_id() : null;
		sb.append("focalElementId=").append(focalElementId); //$NON-NLS-1$
		if (focalElementId!=null) {
			String qualifiedFocalElementName = "???"; //$NON-NLS-1$
			if (focalElement!=null) {
				qualifiedFocalElementName = focalElement.getQualified_identifier();
			}
			sb.append('(').append(qualifiedFocalElementName).append(')');
		}
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Should be called when start a load sequence so completion status can be
	 * safely accessed during the load.
	 */
	private void loadStarting() {
		// Clearing loadComplete before raising loadInProgress means no reader sees a running load
		// that is already marked complete.
		this.loadComplete = false;
		this.loadInProgress = true;
		Activator.info("... Starting load of metadata objects."); //$NON-NLS-1$
	}

	/**
	 * Should be called when load completes so completion satus can be
	 * safely accessed by other threds.
	 * @param success
	 */
	private void loadCompleted(boolean success) {
		// Callers rely on this running after every load attempt, successful or not.
		// waitForMetadataLoad only stops polling once loadInProgress drops or loadComplete is set.
		this.loadComplete=success;
		this.loadInProgress=false;
		Activator.info("... Load of metadata objects complete, success = " + success); //$NON-NLS-1$
	}

	/**
	 * Natural, case-sensitive String order of qualified identifiers. A null identifier throws
	 * NullPointerException.
	 */
	private static final Comparator<MetadataElementPOJO> comparator = new Comparator<MetadataElementPOJO>() {
		@Override
        public int compare(MetadataElementPOJO o1, MetadataElementPOJO o2) {
			return o1.getQualified_identifier().compareTo(o2.getQualified_identifier());
        }
	};

	/**
	 * Return the new sorted collection of MetadataElemetPOJOs
	 * @param collection of unsorted POJOs
	 * @return sorted collection.  if the collection is null or is a zero length, the input is returned
	 */
	private Collection<MetadataElementPOJO> sortMetadataElementCollection (Collection<MetadataElementPOJO> collection) {

		Collection<MetadataElementPOJO> result = collection;

		// A null or empty input is returned unchanged. Otherwise the result is a fixed-size list,
		// so callers must not add or remove elements.
		if ((collection!=null) && (collection.size()>0)) {
			MetadataElementPOJO[] elements = collection.toArray(new MetadataElementPOJO[collection.size()]);
			Arrays.sort(elements, comparator);
			result = Arrays.asList(elements);
		}

		return result;
	}


	/**
	 * Does not clear the maps itself; loadCache clears them first. When qualified names or ids
	 * repeat, the element visited later in sorted order replaces the earlier one.
	 */
	private void populateCache(Collection<MetadataElementPOJO> metadata) {
		Activator.info("populateCache(metadata.size=" , (metadata!=null ? metadata.size() : "null"), ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The sorted list becomes both cacheData and schemas. The same list is walked below, so
		// all maps are filled in sorted order.
		this.cacheData= metadata = sortMetadataElementCollection(metadata);

		if (metadata!=null) {

			this.schemas = metadata;
			for (MetadataElementPOJO schema : metadata) {

				Collection<MetadataElementPOJO> tables = schema.getChildren();
				tables = sortMetadataElementCollection(tables);
				Long schemaId = schema.getMetadata_element_id();
			    // Children are replaced by their sorted copies, so the tree seen through the pojos
			    // is sorted too.
			    schema.setChildren(tables);

				Activator.info("processing schema", schema.getQualified_identifier()); //$NON-NLS-1$

				this.qualifiedNameToPojo.put(schema.getQualified_identifier(), schema);
				this.idToPojo.put(schemaId, schema);
				this.childIdToParentId.put(schemaId,null);

				if (tables != null) {
					for (MetadataElementPOJO table : tables) {
						Collection<MetadataElementPOJO> columns = table.getChildren();
						columns = sortMetadataElementCollection(columns);
						Long tableId = table.getMetadata_element_id();
					    table.setChildren(columns);

						Activator.info("processing table", table.getQualified_identifier()); //$NON-NLS-1$

						this.qualifiedNameToPojo.put(table.getQualified_identifier(), table);
						this.idToPojo.put(tableId, table);
						this.childIdToParentId.put(tableId,schemaId);

						if (columns != null) {
							for (MetadataElementPOJO column : columns) {
								Long columnId = column.getMetadata_element_id();

								Activator.info("processing column", column.getQualified_identifier()); //$NON-NLS-1$

								this.qualifiedNameToPojo.put(column.getQualified_identifier(), column);
								this.idToPojo.put(columnId, column);
								this.childIdToParentId.put(columnId,tableId);

								// Every column must have a metadata element type, or this line
								// throws and fails the whole load.
								if (MetaDataAccessor.DBPKEY.equalsIgnoreCase(column.getMetadata_element_type().getStereotype())) {
									this.tableIdToPrimaryKey.put(tableId,columnId);
									Activator.info(table.getQualified_identifier(), "(", tableId, ") has pk",column.getQualified_identifier(), "(" , columnId, ")"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Calculate all of the references
	 */
	private void calculateReferences() {

		// loop over all the elements
		for (Map.Entry<Long, MetadataElementPOJO> entry : this.idToPojo.entrySet()) {
			// Depends on childIdToParentId, so this must run after populateCache. Each element
			// with a focal element yields one TableReference, filed under both its own table and
			// the focal element's table.
			MetadataElementPOJO pojo = entry.getValue();

			MetadataElementPOJO focalElement = pojo.getFocal_element();

			if (focalElement!=null) {

				Long myId = pojo.getMetadata_element_id();
				Long focalElementId = focalElement.getMetadata_element_id();

				Long thisTableId = this.childIdToParentId.get(myId);
				MetadataElementPOJO thisTable = this.idToPojo.get(thisTableId);
				MetadataElementPOJO otherColumn = focalElement;
				// A focal element that is not in this cache has no parent entry. In that case
				// relatedTable is null and the reference is filed under a null key.
				Long otherTableId = this.childIdToParentId.get(focalElementId);
				MetadataElementPOJO otherTable = this.idToPojo.get(otherTableId);

			    TableReference tr = new TableReference();
				tr.table = thisTable;
			    tr.column = pojo;
			    tr.relatedTable = otherTable;
			    tr.relatedColumn = otherColumn;

			    Activator.info("calculateReferences: ", pojo.getQualified_identifier(), "->", otherColumn.getQualified_identifier()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			    // add foreign key relation for foreign table
			    List<TableReference> related = this.idToTableReferences.get(thisTableId);
			    if (related == null) {
			    	related = new ArrayList<TableReference>();
			    	this.idToTableReferences.put(thisTableId, related);
			    }
			    related.add(tr);

			    // add foreign key as referenced by relation for related table
			    related = this.idToTableReferencedBy.get(otherTableId);
			    if (related==null) {
			    	related = new ArrayList<TableReference>();
			    	this.idToTableReferencedBy.put(otherTableId, related);
			    }
			    related.add(tr);
			}
		}
	}

	/**
	 * Job to populate the cache in a background thread
	 *
	 */
	private static class MetadataCacheBackgroundLoader extends Job {
		/** cache we are going to be loading */
		private final MetadataCache cache;
		/** id of schema we want to cache */
		final long schemaId;
		/**
		 * Construct from caller
		 * @param cache
		 * @param schemaId id of schema to be cached
		 */
        public MetadataCacheBackgroundLoader(MetadataCache cache, long schemaId) {
	        super(Messages.task_progress_fetching_logical_object_metadata);
	        this.cache = cache;
	        this.schemaId = schemaId; 
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
        	monitor = MonitorHelper.ensureMonitor(monitor);
        	IStatus result = Status.OK_STATUS;
        	try {
        		MonitorHelper.beginTask(monitor, Messages.task_progress_fetching_logical_object_metadata, 1);

                // load the data in the cache, unless it was loaded meanwhile
        		if (!this.cache.loadComplete) {
        			this.cache.loadCache(new SubProgressMonitor(monitor,1), this.schemaId);
        		}

                // remember we are done loading
                this.cache.loadCompleted(!monitor.isCanceled());

                // note that we failed if the user was given a chance to cancel and did so
                if (monitor.isCanceled()) {
                	result = Status.CANCEL_STATUS;
                }
        	}
        	catch (Throwable t) {
        		// notify the use of the error
        		Activator.handleMetadataLoadResult(t);
				// load failed
    			this.cache.loadCompleted(false);
    			// note that we failed
    			result = Status.CANCEL_STATUS;
        	}
        	finally {
        		MonitorHelper.done(monitor, Messages.task_progress_fetching_logical_object_metadata);
        	}
	        return result;
        }
	}

	/**
	 * Wait for a load of the metadata to complete by someone else
	 */
	public void waitForMetadataLoad() {
		// Returns at once when no load is running. It does not say whether the load succeeded, so
		// callers check the cache contents.
		if (this.loadInProgress && !this.loadComplete) {
			Activator.info("...waiting for logical object metadata to load..."); //$NON-NLS-1$
	        while (this.loadInProgress && !this.loadComplete) {
	        	try {
	        		// sleep for 3 seconds before test again
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// stop waiting, keeping the interrupt for the caller
					Thread.currentThread().interrupt();
					return;
				}
	        }
			Activator.info("...logical object metadata load completed..."); //$NON-NLS-1$
		}
	}

	/**
	 * Start loading the metadata in a background job
	 */
	private void startBackgroundCacheLoad() {
		// Check-and-mark happens under the same lock that loadCacheImmediately uses, so only one
		// of them can start a load.
		synchronized (this) {
			if (!this.loadInProgress && !this.loadComplete) {
				// mark the load as in progress
				loadStarting();
				// create and new job
				MetadataCacheBackgroundLoader backgroundLoader = new MetadataCacheBackgroundLoader(this, this.schemaId);
				// start the job
				backgroundLoader.schedule();
			}
		}
	}

	/**
	 * Load the cache in a background thread
	 */
	public void loadCacheInBackground() {
		startBackgroundCacheLoad();
	}

	/**
	 * Load immediately without a progress monitor.
	 */
	public void loadCacheImmediately() {
		loadCacheImmediately(new NullProgressMonitor());
	}

	/**
	 * Loads on the caller thread without looking at the progress flags. It waits only for the
	 * monitor that loadCache holds.
	 */
	public void loadCacheWithoutWait() {
		loadCache(new NullProgressMonitor(), this.schemaId);
	}
	
	/**
	 * Load immediately.  Use progress monitor from user if available.
	 * @param monitor
	 */
	public void loadCacheImmediately(IProgressMonitor monitor) {
		boolean needToWait = true;
		// don't hold on to lock over wait
		synchronized(this) {
			needToWait = this.loadInProgress;
			if (!needToWait) {
				// readers wait for this load as for one in the background
				loadStarting();
			}
		}
		
		if (needToWait) {
			try {
				MonitorHelper.beginTask(monitor, Messages.task_progress_waiting_for_metadata_load_completion, 1);
				waitForMetadataLoad();
				MonitorHelper.worked(monitor,1);
			}
			finally {
				MonitorHelper.done(monitor, Messages.task_progress_waiting_for_metadata_load_completion);
			}
		}
		else {
			loadCache(monitor, this.schemaId);
		}
	}

    /**
     * The fetch gets 98 of the 100 work units; populating and cross-referencing get 1 each.
     */
    private synchronized void loadCache(IProgressMonitor monitor, long schemaId) {
		boolean loadedSuccessfully = true;

        monitor = MonitorHelper.ensureMonitor(monitor);
		try {
			MonitorHelper.beginTask(monitor, Messages.task_progress_metadata_element_cache, 100);

		    // clear the maps before repopulating
		    this.qualifiedNameToPojo.clear();
		    this.idToPojo.clear();
		    this.childIdToParentId.clear();
		    this.idToTableReferences.clear();
		    this.idToTableReferencedBy.clear();
		    this.tableIdToPrimaryKey.clear();

		    // read the data that will be used to populate the cache
		    List<MetadataElementPOJO> metadata = MetadataHelper.getAllMetadataForSchema(schemaId);
		    MonitorHelper.worked(monitor,98);

		    // populate values from the data
		    populateCache(metadata);
		    MonitorHelper.worked(monitor,1);

		    // calculate other values
		    calculateReferences();
		    MonitorHelper.worked(monitor,1);
		}
		catch (Throwable t) {
			loadedSuccessfully = false;
			// a failed load leaves no schemas behind, as before the first load
			this.cacheData = this.schemas = null;
			throw t;
		}
		finally {
			MonitorHelper.done(monitor, Messages.task_progress_metadata_element_cache);
			// This always runs, so threads waiting in waitForMetadataLoad are released even when
			// the load throws.
			loadCompleted(loadedSuccessfully);
		}
    }
}
