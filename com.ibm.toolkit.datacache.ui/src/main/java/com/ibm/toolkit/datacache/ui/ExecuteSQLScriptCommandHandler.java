/*
 * Runs a SQL script file against the database configured in preferences, from an Eclipse command,
 * under a cancelable progress dialog on a background thread. When a target file is available,
 * execute passes the handler's _file to executeSQLScript. That method resolves the workspace file
 * to a filesystem path and opens a new connection. It then runs the script with '@' as the command
 * terminator, and its finally block closes the connection and finishes the monitor. Failures
 * thrown out of the dialog are reported to the user, not propagated.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This command handler will run a SQL script against the database.
 *
 */
public class ExecuteSQLScriptCommandHandler extends AbstractTargetedCommandHandler {

   /**
    * Creates a handler to execute a database script file.
    */
   public ExecuteSQLScriptCommandHandler() {

      super(PrimaryTarget.NEED_FILE);
   }

   @Override
   public Object execute(final ExecutionEvent event) throws ExecutionException {

      if (isTargetAvailable(event)) {

         try {
            ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell(event));
            // The first two arguments fork the work off the UI thread and make it cancelable; run
            // blocks until the work ends.
            pmd.run(true, true, new IRunnableWithProgress() {

               public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                  executeSQLScript(monitor, ExecuteSQLScriptCommandHandler.this._file);
               }
            });
         } catch (Throwable t) {
            // Exceptions from the script run surface here wrapped by the dialog and are reported
            // under the same task text the progress shows.
            ErrorNotifier.exceptionRunningBackgroundProcess(Activator.PLUGIN_ID, Messages.formatMessage(Messages.task_progress_deploy_logical_object_sql_1, _file.getName()), t);
         }
      }

      return null;
   }

   /**
    * @param monitor
    * - Progress monitor.
    * @param iFile
    * - the SQL script file.
    */
   public static void executeSQLScript(final IProgressMonitor monitor, final IFile iFile) {

      final IPath location = iFile.getLocation();
      // With no local filesystem location, nothing runs and no error is shown.
      if (location != null) {
         final String osPath = location.toOSString();
         if (osPath != null) {
            File sqlFile = new File(osPath);
            executeSQLScript(monitor, sqlFile);
         }
      }
   }

   /**
    * @param monitor
    * - Progress monitor.
    * @param sqlFile
    * - file containing the SQL script.
    */
   public static void executeSQLScript(final IProgressMonitor monitor, final File sqlFile) {

      IProgressMonitor nuMonitor;
      nuMonitor = MonitorHelper.ensureMonitor(monitor);
      Connection db = null;

      final String task = Messages.formatMessage(Messages.task_progress_deploy_logical_object_sql_1, sqlFile.getName());
      try {

         // Two units of work: one for connecting, one for running the script.
         MonitorHelper.beginTask(nuMonitor, task, 2);

         MonitorHelper.subTask(nuMonitor, Messages.task_progress_deploy_logical_object_sql_connecting_to_database);
         db = Database.connectToCFDB();
         MonitorHelper.worked(nuMonitor, 1);

         MonitorHelper.subTask(nuMonitor, task);
         // With '@' as the terminator, semicolons stay inside a command; a final command without
         // '@' still runs.
         Database.executeScript(db, sqlFile, '@');
         MonitorHelper.worked(nuMonitor, 1);

      } finally {

         // close accepts null, so a failed connect needs no cleanup.
         Database.close(db);
         MonitorHelper.done(nuMonitor, task);
      }
   }
}
