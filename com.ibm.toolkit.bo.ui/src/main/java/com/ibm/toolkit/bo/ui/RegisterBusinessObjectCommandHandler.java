/*
 * Registers a logical object defined in an XML file with the server. The XML is loaded and earlier
 * SQL and JSON output files beside it are deleted; for analytic objects a SQL view is then
 * generated, saved, run against the database, and followed by introspection and a metadata
 * refresh. The definition is turned into an engine model, serialized to JSON, saved beside the
 * XML, and sent by HTTP PUT with the object type and an optional comma-separated context list.
 * Most failures abort by throwing OperationCanceledException, and the command handler runs the
 * whole sequence under a cancelable progress dialog before reloading the logical object cache.
 */
package com.ibm.toolkit.bo.ui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.fci.CFException;
import com.ibm.fci.CFReason;
import com.ibm.fci.common.util.RESTClient;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.FileTypes;
import com.ibm.toolkit.Log;
import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.Database;
import com.ibm.toolkit.datacache.ui.ExecuteSQLScriptCommandHandler;
import com.ibm.toolkit.datacache.ui.FCIRESTClient;
import com.ibm.toolkit.datacache.ui.IntrospectCFDBCommandHandler;
import com.ibm.toolkit.datacache.ui.RefreshMetadataCommandHandler;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RegisterBusinessObjectCommandHandler extends
		AbstractTargetedCommandHandler {
	/**
	 * The command acts on a file target, which execute later reads from the inherited _file.
	 */
	public RegisterBusinessObjectCommandHandler() {
		super(PrimaryTarget.NEED_FILE);
	}

	/**
	 * Task label shared by the progress dialog and the registration steps, with the file name
	 * filling {0}.
	 */
	protected static String getTaskName(IFile file) {
		return Messages.formatMessage(
				Messages.task_progress_deploy_logical_object_register_with_cfm_1,
				file.getName());
	}

	/**
	 * Returns true only when deletion threw, so callers treat true as failure; a null parent or a
	 * missing file yields false with nothing deleted. The delete forces removal even if the
	 * workspace is out of sync and keeps no local history.
	 */
	protected static boolean deleteIfExists(IContainer parent, String filename) {
		boolean result = false;
		if (parent != null) {
			try {
				IFile file = parent.getFile(new Path(filename));
				if (file.exists()) {
					file.delete(true, false, null);
				}
			} catch (Throwable t) {
				ErrorNotifier.exceptionDeletingFile( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID, filename, t);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Writes content as UTF-8, either creating the file or replacing its contents (force on, local
	 * history kept), then refreshes the parent one level deep. Returns the file, or null when any
	 * step throws, which the SQL step checks before running the script.
	 */
	protected static IFile saveToFile(IProgressMonitor monitor,
			IContainer parent, String filename, String content) {
		monitor = MonitorHelper.ensureMonitor(monitor);
		IFile file = null;
        com.ibm.toolkit.bo.ui.Activator.info("saveToFile", parent, filename, content);		
		try {
			file = parent.getFile(new Path(filename));
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					content.getBytes(StandardCharsets.UTF_8));
			if (!file.exists()) {
				file.create(byteArrayInputStream, true, monitor);
			} else {
				file.setContents(byteArrayInputStream, true, true, monitor);
			}
			parent.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (Throwable t) {
			ErrorNotifier.exceptionDeletingFile( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID, filename, t);
			file = null;
		}
		return file;
	}

	/**
	 * The name depends only on the qualified identifier and the file type, so each registration of
	 * the same object reuses, after first deleting, the same SQL and JSON names.
	 */
	public static String getFilename(LogicalObjectDefinition loDef,
			FileTypes type) {
		return StringSanitizer.sanitize(null, null, "_",
				loDef.getLogicalObjectQualifiedIdentifier())
				+ type.getExtension();
	}

	/**
	 * Runs registration in a forked, cancelable progress dialog for the selected file.
	 */
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (isTargetAvailable(event)) {
			try {
				new ProgressMonitorDialog(getShell(event)).run(true, true,
						new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								String taskName = getTaskName(_file);
								try {
									registerLogicalObjectFromXML(monitor,
											_file, Constants.EMPTY_STRING);
									// Reached only when registerLogicalObjectFromXML returns
									// normally, which includes a failed server PUT, since that
									// failure is notified and swallowed rather than thrown.
									DataCache.reloadLogicalObjectCache();
								} finally {
									MonitorHelper.done(monitor, taskName);
								}
							}
						});
			} catch (Throwable t) {
				// Reports whatever the dialog run throws, including interruption and exceptions
				// wrapped from the runnable, under a generic background-process message.
				ErrorNotifier.exceptionRunningBackgroundProcess( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID,
						Messages.task_progress_create_logical_object_view, t);
			}
		}
		return null;
	}

	/**
	 * Forms the full URL by joining the server endpoint preference and the fragment with no
	 * separator added, then PUTs the JSON and reads the reply as a GenericTypePOJO. A CFException
	 * is not caught here and reaches the caller.
	 */
	private static GenericTypePOJO registerLogicalObject(RESTClient restClient,
			String urlFragment, String json,
			String logicalObjectRegistrationType) throws CFException {
		GenericTypePOJO genericType = null;
        com.ibm.toolkit.bo.ui.Activator.info("Attempting to register business object via urlFragmenent", urlFragment,  "json=");
        com.ibm.toolkit.bo.ui.Activator.info(json);

		FCIRESTClient fciClient = new FCIRESTClient();
		String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();
		String url = serverEndPointDomainName + urlFragment;
		genericType = (GenericTypePOJO) fciClient.issueRESTPUT(url, json, GenericTypePOJO.class);

		// Only when the plugin's debug mode is not NO is the reply pretty-printed without null
		// fields and logged; a serialization failure is warned about, not rethrown.
		if (Log.debugMode(com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID) != Log.DebugMode.NO) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			try {
                String objectDetails = mapper.writeValueAsString(genericType);
				com.ibm.toolkit.bo.ui.Activator.info("Registration result: ", objectDetails);
            } catch (JsonProcessingException e) {
                com.ibm.toolkit.bo.ui.Activator.warning(ToolkitStatus.JSON_EXCEPTION,
                	"Exception caught attempting to serialize GenericType result from registering a business object", e);
            }
		}
		return genericType;
	}

	/**
	 * Tracks two monitor units, one after the PUT and one after the cached logical object types
	 * are refreshed, a refresh that happens only when the PUT returned a result. Returns null when
	 * the PUT failed.
	 */
	public static GenericTypePOJO registerLogicalObject(
			IProgressMonitor monitor, RESTClient restClient,
			String logicalObjectName, String json,
			String logicalObjectRegistrationType, String contexts_csv) {
		monitor = MonitorHelper.ensureMonitor(monitor);
		GenericTypePOJO genericType = null;
		String urlFragment = null;
		String task = Messages.formatMessage(
				Messages.task_progress_deploy_logical_object_register_with_cfm_1,
				logicalObjectName);
		String contextArg = null;
		MonitorHelper.beginTask(monitor, task, 2);

		// A null or empty list leaves the context parameter out; e.g. type logical_analytic with
		// contexts "A,B" gives
		// ibm/fci/platform/logical_object/definition?object_type=logical_analytic&context_csv_list=A,B.
		if (contexts_csv == null || contexts_csv.length() == 0) {
			contextArg = Constants.EMPTY_STRING;
		} else {
			contextArg = Messages.formatMessage("&context_csv_list={0}",
					contexts_csv);
		}

		urlFragment = "ibm/fci/platform/logical_object/definition"
				+ Messages.formatMessage("?object_type={0}",
						logicalObjectRegistrationType) + contextArg;

		try {
			genericType = registerLogicalObject(restClient, urlFragment, json,
					logicalObjectRegistrationType);
		} catch (CFException e) {
			// Nothing is rethrown: control falls through with genericType still null, so callers
			// see a null result instead of an exception.
			com.ibm.toolkit.bo.ui.Activator.info("In exception handler.");

			String errorMessage = e.getMessage();
			String detectionContext = "\"\"";

			// Suppressed only when the message holds both the invalid-field reason code and a pair
			// of double quotes; any other failure is shown with the endpoint and fragment.
			if (errorMessage.contains(CFReason.LOGOBJ_CREATE_INV_FIELD.getCode())
					&& errorMessage.contains(detectionContext)) {
				// An invalid-field error for an empty ("") value is not reported.
			} else {
				com.ibm.toolkit.bo.ui.Activator.info("Calling ErrorNotifier");
				ErrorNotifier.restPutFailed( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID, PreferenceUtility
						.getServerEndpoint(), urlFragment, e);
			}

		}
		MonitorHelper.worked(monitor, 1);

		if (genericType != null) {
			MonitorHelper.subTask(monitor,
					Messages.task_progress_fetching_logical_object_metadata);
			DataCache.getLogicalObjectTypes().refresh();
		}
		MonitorHelper.worked(monitor, 1);
		MonitorHelper.done(monitor, task);
		return genericType;
	}

	/**
	 * Same as the overload above, with the REST client taken from the preferences.
	 */
	public static GenericTypePOJO registerLogicalObject(
			IProgressMonitor monitor, String logicalObjectName, String json,
			String logicalObjectRegistrationType, String contexts_csv) {

		RESTClient restClient = PreferenceUtility.getRESTClient();
		return registerLogicalObject(monitor, restClient, logicalObjectName,
				json, logicalObjectRegistrationType, contexts_csv);
	}

	/**
	 * A null context list cancels the run before any file is deleted or saved. Work is tracked on
	 * six units of the given monitor, and when OperationCanceledException ends the run early, the
	 * finally block still finishes the monitor.
	 */
	public static void registerLogicalObjectFromXML(IProgressMonitor monitor,
			IFile xmlFile, String context_csv_list) {
		monitor = MonitorHelper.ensureMonitor(monitor);
		String task = getTaskName(xmlFile);
		Connection db = null;
		try {
			MonitorHelper.beginTask(monitor, task, 6);
			// Generated files go in the folder that holds the XML file.
			IContainer cfloLocation = xmlFile.getParent()
					.getAdapter(IContainer.class);
			LogicalObjectsHandler handler = new LogicalObjectsHandler();
			LogicalObjectDefinition loDef = handler.loadLogicalObject(xmlFile);

			if (context_csv_list == null) {
				com.ibm.toolkit.bo.ui.Activator.info("No contexts specified, punting.");
				throw new OperationCanceledException();
			}

			com.ibm.toolkit.bo.ui.Activator.info(
					"Deleting any pre-existing files SQL/JSON files for this logical object.");
			// The || short-circuits, so after a failed SQL delete any JSON file is left untouched;
			// either failure aborts the run.
			if (deleteIfExists(cfloLocation, getFilename(loDef, FileTypes.SQL))
					|| deleteIfExists(cfloLocation,
							getFilename(loDef, FileTypes.JSON))) {
				com.ibm.toolkit.bo.ui.Activator.info("Could not delete file, punting.");
				throw new OperationCanceledException();
			}
			MonitorHelper.worked(monitor, 1);

			// Generate the SQL view (if appropriate).
			String sql = null;
			String logicalObjectRegistrationType = null;
			// Only analytic objects get a SQL view, while UI objects keep sql null and skip the
			// database steps. The type string chosen here becomes the object_type URL parameter.
			switch (loDef.getLogicalObjectType()) {
			case LOGICAL_ANALYTIC:
				sql = handler.generateLogicalObjectView(loDef);
				logicalObjectRegistrationType = "logical_analytic";
				break;
			case LOGICAL_UI:
				logicalObjectRegistrationType = "logical_ui";
				break;
			}
			MonitorHelper.worked(monitor, 1);

			// Fetched once and shared by introspection and registration.
			RESTClient restClient = PreferenceUtility.getRESTClient();

			// Either branch uses four units: one each for save, script run, introspection and
			// metadata refresh, or a single worked(4) when there is no SQL.
			if (sql != null) {
				// Save the SQL view
				String sqlFilename = getFilename(loDef, FileTypes.SQL);
				IFile sqlIFile = saveToFile(new SubProgressMonitor(monitor, 1),
						cfloLocation, sqlFilename, sql);

				MonitorHelper
						.subTask(
								monitor,
								Messages.formatMessage(
										Messages.task_progress_deploy_logical_object_sql_reading_file_contents_1,
										sqlFilename));

				// A null result means saveToFile failed, so the script is never run.
				if (sqlIFile == null) {
					com.ibm.toolkit.bo.ui.Activator.info("Could not save sql file",
							sqlFilename, " punting.");
					throw new OperationCanceledException();
				} else {
					// The script runner takes a java.io.File, so the workspace file is mapped to
					// its file-system path.
					File sqlFile = new File(sqlIFile.getLocation()
							.toOSString());
					ExecuteSQLScriptCommandHandler.executeSQLScript(new SubProgressMonitor(monitor, 1),
							sqlFile);
					// Introspection must succeed before metadata is refreshed; a false result
					// aborts the whole registration.
					if (!IntrospectCFDBCommandHandler.introspectCFDB(new SubProgressMonitor(monitor, 1),
							restClient)) {
						com.ibm.toolkit.bo.ui.Activator.info(
								"Could not introspect the database, punting.");
						throw new OperationCanceledException();
					}
					RefreshMetadataCommandHandler.refreshMetadata(new SubProgressMonitor(monitor, 1));
					Database.close(db);
				}
			} else {
				com.ibm.toolkit.bo.ui.Activator.info("No SQL, that was easy.");
				MonitorHelper.worked(monitor, 4);
			}

			// Build the engine model and its JSON for the logical object type.
			LogicalObject engineModel = null;
			String json = Constants.EMPTY_STRING;
			// Analytic objects convert straight from the XML definition with the generated view.
			// UI objects first build an editor model, then build the engine model from the
			// definition's name, identifier, description and createable flag and from the primary
			// object found in the metadata cache.
			switch (loDef.getLogicalObjectType()) {
			case LOGICAL_ANALYTIC:
				engineModel = handler
						.convertLogicalObjectXMLToEngineModelWithView(loDef);
				try {
					// A serialization failure is reported and aborts before the JSON is saved or
					// sent.
					json = handler.convertLogicalObjectEngineModelToJSON(engineModel);
				} catch (JsonProcessingException e) {
					ErrorNotifier.errorSerializingModelToJSON( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID, e);
					throw new OperationCanceledException();
				}
				break;

			case LOGICAL_UI:
				LogicalObjectModel model = handler
						.convertLogicalObjectXMLToEditorModel(loDef, null);
						String qi =  loDef.getLogicalObjectQualifiedIdentifier();				
						String name =  loDef.getLogicalObjectName();
						String description =  loDef.getLogicalObjectDescription();
						boolean createable =  loDef.isCreateable();						
						MetadataElementPOJO primaryObject =  DataCache.getMetadataCache().byQualifiedName( loDef.getPrimaryObjectQualifiedIdentifier() );
					engineModel = handler.convertLogicalObjectToEngineModel(name, qi, description, primaryObject, createable, model);
				try {
					json = handler.convertLogicalObjectEngineModelToJSON(engineModel);
				} catch (JsonProcessingException e) {
					ErrorNotifier.errorSerializingModelToJSON( com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID, e);
					throw new OperationCanceledException();
				}
				break;
			}

			// The JSON is written beside the XML before the PUT, so it stays on disk even if the
			// server rejects it; the returned file is not checked.
			saveToFile(new SubProgressMonitor(monitor, 1), cfloLocation,
					getFilename(loDef, FileTypes.JSON), json);
			// The cancellation check sits after the last local write and before the network call.
			MonitorHelper.handleCanceled(monitor);

			// The registration result is discarded: a server failure is notified inside the call,
			// and this method still returns normally.
			registerLogicalObject(new SubProgressMonitor(monitor, 1),
					restClient, loDef.getLogicalObjectName(), json,
					logicalObjectRegistrationType, context_csv_list);

		} finally {
			// Runs on success and on every abort, so the monitor is always marked done.
			Database.close(db);
			MonitorHelper.done(monitor, task);
		}
	}
}
