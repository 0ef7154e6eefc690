package com.ibm.toolkit.datacache.ui;

import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * The ErrorNotifier provides a common mechanism for reporting errors to
 * the user and optionally writing those errors to the log file. Use the
 * methods of this class to report errors associated with this package.
 *
 */
public class ErrorNotifier extends com.ibm.toolkit.ui.ErrorNotifier {

   public static void errorMetadataCacheLoadingFailed(String pluginID, Throwable t) {
      // The status carries the plug-in id passed in, unlike most methods here, which always use
      // this plug-in's id.
      Status errorStatus = new Status(Status.ERROR, pluginID, ToolkitStatus.REST_FETCH_FAILURE, Messages.metadata_cache_loading_failed_dialog_message, t);
      notify(pluginID, errorStatus);
   }

   /**
    * Notifies the user when an exception has occurred due to incorrect credentials.
    *
    * @param pluginId
    *           the identifier for the plug-in throwing this exception.
    * @param context
    *           the type of credentials in question.
    */
   public static void cannotRetrieveRequiredData(String pluginId, String context) {
      String host = PreferenceUtility.getCurrentPreference("fciHostname"); //$NON-NLS-1$
      String port = PreferenceUtility.getCurrentPreference("fciPort"); //$NON-NLS-1$
      // The endpoint is built from the host and port preferences and appears in both REST child
      // statuses.
      String endpoint = Messages.formatMessage(Constants.HTTPS_ENDPOINT_FORMAT, host, port);
      String rest_username = PreferenceUtility.getCurrentPreference("fciUsername"); //$NON-NLS-1$
      // Passwords are masked before they go into status messages shown to the user and logged. A
      // null or empty password passes through unchanged, so a missing password stays
      // distinguishable from a set one.
      String rest_password = maskPassword(PreferenceUtility.getCurrentPreference("fciPassword")); //$NON-NLS-1$
      String database_username = PreferenceUtility.getCurrentPreference("sourceDbUser"); //$NON-NLS-1$
      String database_password = maskPassword(PreferenceUtility.getCurrentPreference("sourceDbPassword")); //$NON-NLS-1$
      String database = PreferenceUtility.getCurrentPreference("sourceDBURL"); //$NON-NLS-1$

      // Four children: user with endpoint, user with database URL, then the masked password for
      // each of the two.
      MultiStatus errorStatus = new MultiStatus(
            Activator.PLUGIN_ID,
            ToolkitStatus.NO_DATA_AVAILABLE,
            new IStatus[] {
                  new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.formatMessage(Messages.required_data_not_available_src_2,
                        rest_username,
                        endpoint)),
                  new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.formatMessage(Messages.required_data_not_available_src_2, database_username,
                        database)),
                  new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.formatMessage(Messages.required_data_not_available_password_2,
                        rest_password,
                        endpoint)),
                  new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.formatMessage(Messages.required_data_not_available_password_2, database_password,
                        database)) },

            Messages.formatMessage(Messages.required_data_not_available_1, context), null);
      notify(pluginId, errorStatus);
   }

   /**
    * Hides a password so that it is not shown to the user or written to the log.
    *
    * @param password
    *           the password to hide, may be null or empty.
    * @return the masked password, or the input itself if it is null or empty.
    */
   private static String maskPassword(String password) {
      if ((password == null) || password.isEmpty()) {
         return password;
      }
      // A fixed-length mask, so the message never reveals the password's length.
      return "********"; //$NON-NLS-1$
   }

   /**
    * Report that the JDBC driver could not be found.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param driverClass
    *           the name of the JDBC driver that could not be found.
    */
   public static void databaseDriverNotFound(final String pluginId, final String driverClass) {

      final String message = Messages.formatMessage(Messages.error_database_driver_not_found_1, driverClass);
      // The status always names this plug-in. pluginId is only handed on to notify.
      Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, message, null);
      notify(pluginId, errorStatus);
   }

   /**
    * Report the exception faced when trying to connecting to a database.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param username
    *           the name of the user connecting to the database.
    * @param connectionURLs
    *           the database connection URLs that were being used when the exceptions occurred.
    * @param t
    *           the exceptions that occurred when trying to connect to the database.
    */
   public static void databaseConnectionFailure(String pluginId, String username, List<String> connectionURLs, List<Throwable> t) {

      MultiStatus errorStatus = new MultiStatus(Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR,
            Messages.error_database_connection_failed, null);

      // Without URLs or a user name, only the summary status is reported, with no details.
      if ((connectionURLs != null) && (username != null)) {

         int connectionUrlCount = connectionURLs.size();
         int throwableCount = 0;
         if (t != null) {
            throwableCount = t.size();
         }

         // URLs and throwables are paired by index. Throwables beyond the URL count are ignored,
         // and a URL without a throwable gets a child with no exception.
         Throwable throwable;
         for (int i = 0; i < connectionUrlCount; i++) {
            throwable = null;
            if (i < throwableCount) {
               throwable = t.get(i);
            }
            errorStatus.add(new Status(Status.ERROR, Activator.PLUGIN_ID,
                  Messages.formatMessage(Messages.error_database_connection_failed_details_2, connectionURLs.get(i), username), throwable));
         }
      }

      notify(pluginId, errorStatus);
   }

   /**
    * Report the exception faced when trying to close a database connection.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param t
    *           the exception that occurred when trying to close the connection.
    */
   public static void databaseConnectionCloseFailure(String pluginId, Throwable t) {
      Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR,
            Messages.error_database_connection_close_failed, t);
      notify(pluginId, errorStatus);
   }

   /**
    * Report the exception faced when trying to close a database Statement.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param t
    *           the exception that occurred when trying to close the statement.
    */
   public static void databaseStatementCloseFailure(String pluginId, Throwable t) {
      Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR,
            Messages.error_database_statement_close_failed, t);
      notify(pluginId, errorStatus);
   }

   /**
    * Report the exception faced when trying to close a database result set.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param t
    *           the exception that occurred when trying to close the result set.
    */
   public static void databaseResultSetCloseFailure(String pluginId, Throwable t) {
      Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR,
            Messages.error_database_result_set_close_failed, t);
      notify(pluginId, errorStatus);
   }

   /**
    * Report that an exception occurred when preparing to execute some SQL against the database.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param sql
    *           the SQL that the exception was preparing when it occurred.
    * @param e
    *           the exception that occurred.
    */
   public static void databaseExceptionPreparingSQL(String pluginId, String sql, Throwable e) {
      // The SQL becomes the message of the only child status. The exception is attached to the
      // summary.
      MultiStatus errorStatus = new MultiStatus(Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, new IStatus[] {
            new Status(IStatus.ERROR, Activator.PLUGIN_ID, sql) },
            Messages.error_exception_preparing_sql, e);
      notify(pluginId, errorStatus);
   }

   /**
    * Report that an exception occurred when trying to execute some SQL against the database.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param sql
    *           the SQL that the exception occurred when trying to execute.
    * @param e
    *           the exception that occurred.
    */
   public static void databaseExceptionExecutingSQL(String pluginId, String sql, Throwable e) {
      MultiStatus errorStatus = new MultiStatus(Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, new IStatus[] {
            new Status(IStatus.ERROR, Activator.PLUGIN_ID, sql) },
            Messages.error_exception_executing_sql, e);
      notify(pluginId, errorStatus);
   }

   /**
    * Report that an exception occurred when trying to execute some SQL against the database.
    *
    * @param pluginId
    *           the plugin id to use when publishing status to the user.
    * @param errorSql
    *           the SQL command being executed when the error occurred.
    * @param sqls
    *           all the SQL commands that were to be executed.
    * @param e
    *           the exception that occurred.
    */
   public static void databaseExceptionExecutingSQL(String pluginId, String errorSql, String sqls[], Throwable e) {

      MultiStatus errorStatus = new MultiStatus(Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, Messages.error_exception_executing_sql, e);

      // The failing command comes first. The loop below then lists every command of the script, so
      // the failing one appears twice.
      if (errorSql != null) {
         errorStatus.add(new Status(IStatus.ERROR, Activator.PLUGIN_ID, errorSql));
      }

      // sqls must not be null. executeScript passes an empty array when parsing failed.
      for (String sql : sqls) {
         errorStatus.add(new Status(IStatus.ERROR, Activator.PLUGIN_ID, sql));
      }

      notify(pluginId, errorStatus);
   }

   public static void databaseExceptionWithSQL(final String pluginId, final String sql, final Throwable e) {

      // Like databaseExceptionExecutingSQL with one statement, but with the more general
      // error_exception_with_sql summary.
      final MultiStatus errorStatus = new MultiStatus(Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, new IStatus[] { new Status(IStatus.ERROR, Activator.PLUGIN_ID, sql) },
            Messages.error_exception_with_sql, e);
      notify(pluginId, errorStatus);
   }

   public static void databaseExceptionLookingUpGenericTypes(final String pluginId, final String tablename, final String primaryKey, final Throwable e) {
      // The table and its primary key name fill the two message arguments.
      final String message = Messages.formatMessage(Messages.error_exception_looking_up_generic_types_2, tablename, primaryKey);
      final Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, message, e);
      notify(pluginId, errorStatus);
   }

   public static void databaseExceptionCountingRecords(final String pluginId, final String schema, final String tablename, final Throwable e) {
      // The schema and table fill the two message arguments.
      final String message = Messages.formatMessage(Messages.error_exception_counting_records_2, schema, tablename);
      final Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, message, e);
      notify(pluginId, errorStatus);
   }

   public static void databaseMetadataMissing(final String pluginId, final Throwable e) {
      final Status errorStatus = new Status(IStatus.ERROR, Activator.PLUGIN_ID, ToolkitStatus.DATABASE_ERROR, null, e);
      notify(pluginId, errorStatus);
   }

}
