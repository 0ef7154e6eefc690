package com.ibm.toolkit.datacache.ui;

import com.ibm.toolkit.Log;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides common methods for accessing the database.
 *
 */

public final class Database {

   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n"; //$NON-NLS-1$

   private Database() {
      // This class cannot be instantiated.
   }

   /**
    * Connects to the database.
    *
    * @param databaseURL
    *           the JDBC database URL to connect to
    * @param username
    *           the username to connect as
    * @param password
    *           the password for the user credentials
    * @throws SQLException
    *            if the driver we are trying to find threw an exception,
    *            typically when trying to connect to the database and it times out.
    * @return the created connection.
    */
   public static Connection connect(final String databaseURL, final String username, final String password) throws SQLException {

      // Load the DB2 JDBC driver.
      try {
         // A missing driver class is only logged. The getConnection call below then fails with an
         // SQLException from DriverManager.
         Class.forName("com.ibm.db2.jcc.DB2Driver"); //$NON-NLS-1$
      } catch (ClassNotFoundException e) {
         Activator.warning(ToolkitStatus.DATABASE_ERROR, "Failed to find class for DB2Driver.", e);
      }

      return DriverManager.getConnection(databaseURL, username, password);
   }

   /**
    * Connects to the CF database configured in the current preferences.
    * Creates a new connection each time.
    *
    * @return
    *         the database connection, or null if the connection failed.
    */
   public static Connection connectToCFDB() {

      Connection result = null;
      String database = null;
      // The credentials are read up front so that the failure report can name the user.
      String username = PreferenceUtility.getCurrentPreference("sourceDbUser"); //$NON-NLS-1$
      String password = PreferenceUtility.getCurrentPreference("sourceDbPassword"); //$NON-NLS-1$
      List<String> databaseURLs = new ArrayList<String>();
      List<Throwable> exceptions = new ArrayList<Throwable>();

      // Attempt the connection.
      try {
         database = PreferenceUtility.getCurrentPreference("sourceDBURL"); //$NON-NLS-1$
         result = connect(database, username, password);
      } catch (SQLException e) {
         // The URL and its exception are added at the same index. databaseConnectionFailure pairs
         // the two lists by position.
         databaseURLs.add(database);
         exceptions.add(e);
      }

      // If a connection error occurred, then report the connection failure.
      if (result == null) {
         // Only an SQLException leaves result null here. Callers get null after the failure has
         // been reported.
         ErrorNotifier.databaseConnectionFailure(Activator.PLUGIN_ID, username, databaseURLs, exceptions);
      }

      return result;
   }

   /**
    * @param db
    * the database connection to check.
    * @return
    * true if the database is valid, false if it is stale or closed.
    */
   public static boolean connectionIsValid(final Connection db) {

      boolean result;
      try {
         // A timeout of 0 means the validity check runs without a time limit.
         result = db.isValid(0);
      } catch (SQLException e) {
         Activator.warning(ToolkitStatus.DATABASE_ERROR, "Database connection is stale.", e);
         result = false;
      }

      return result;
   }

   /**
    * This method will execute the specified SQL statement. If it fails then an exception will be thrown.
    *
    * @param db
    *           the database connection to use
    * @param sql
    *           the SQL to execute
    * @return true if the SQL was executed, otherwise false.
    * @throws SQLException
    *            if an exception occurs during SQL processing
    */
   public static boolean executeSQL(final Connection db, final String sql) throws SQLException {

      boolean success = false;

      // Make sure there is a valid connection.
      if ((db != null) && (db.isValid(0)) && (sql != null)) {
         Statement stmt = db.createStatement();
         try {
            stmt.execute(sql);
         } finally {
            // Closed in finally so that the statement is not leaked when execute throws.
            stmt.close();
         }
         success = true;
      }

      return success;
   }

   /**
    * Tests the next character in a char array buffer to see if it matches a certain character.
    *
    * @param testChar
    * - the character the next character in the buffer is compared with.
    * @param buffer
    * - the buffer array to read from.
    * @param curpos
    * - the position in the buffer array to read.
    * @return true if the character after curpos equals testChar.
    */
   private static boolean isDoubleChar(final char testChar, final char[] buffer, final int curpos) {

      final int lastCharPos = buffer.length - 1;

      boolean result;
      // Past the last index there is no next character. For "ab", lastCharPos is 1, so a curpos of
      // 1 gives false instead of reading out of bounds.
      if (curpos >= lastCharPos) {
         result = false;
      } else {
         result = (buffer[curpos + 1] == testChar);
      }

      return result;
   }

   /**
    * Parses an SQL script and creates a list representing all the SQL commands in the script.
    *
    * @param scriptFile
    * - the SQL script file.
    * @param lineNumbers
    * - line number within the script for each SQL command.
    * @param terminatorChar
    * - the SQL command terminator character/flag.
    * @return a list representing all the SQL commands in the script.
    * @throws IOException
    * if an exception occurs during read processing.
    */
   private static List<String> parseScript(final File scriptFile, final List<Integer> lineNumbers, final char terminatorChar) throws IOException {

      final List<String> result = new ArrayList<String>(3);

      // Read through the script and get the commands.
      BufferedReader br = null;
      try {
         // inString carries over from line to line, so a literal may span lines and a terminator
         // inside it does not end the command.
         br = new BufferedReader(new FileReader(scriptFile));
         String scriptFilename = scriptFile.getName();

         String scriptLine = null;
         StringBuilder inprocessCommand = new StringBuilder();
         boolean inString = false;
         int lineNumber = 0;
         while ((scriptLine = br.readLine()) != null) {

            // Keep track of the line number, for potential audit reporting.
            lineNumber++;

            final int count = scriptLine.length();
            char[] scriptLineBytes = scriptLine.toCharArray();

            for (int curpos = 0; curpos < count; curpos++) {
               char current = scriptLineBytes[curpos];

               if (current == terminatorChar) { // End of command.
                  // A terminator inside a literal is kept as text, not treated as the end of the
                  // command.
                  if (inString) {
                     inprocessCommand.append(current);
                  } else {

                     String command = filterDBCommand(inprocessCommand.toString(), scriptFilename, lineNumber);
                     if ((command != null) && (command.length() > 0)) {
                        result.add(command);
                        // lineNumbers stays parallel to result. Each entry is the line on which
                        // that command's terminator was found.
                        lineNumbers.add(lineNumber);
                     }
                     inprocessCommand.setLength(0);
                  }
               } else if (current == '\'') { // Start of a literal.
                  // A doubled quote is an escaped quote. Both characters are appended and curpos
                  // skips the second one, so inString does not change. For example, 'It''s' stays
                  // one literal.
                  if (isDoubleChar('\'', scriptLineBytes, curpos)) {
                     inprocessCommand.append(current).append(scriptLineBytes[++curpos]);
                  } else {
                     inString = !inString;
                     inprocessCommand.append(current);
                  }
               } else if (current == '-') { // Start of a comment, if not inside a string literal.
                  if (inString) {
                     inprocessCommand.append(current);
                  } else if (isDoubleChar('-', scriptLineBytes, curpos)) {
                     // Only "--" outside a literal starts a comment. It runs to the end of the
                     // line; block comments are not recognised.
                     break; // discard rest of the line as a comment.
                  } else {
                     inprocessCommand.append(current); // not a comment, just a typical character.
                  }
               } else { // Other character
                  inprocessCommand.append(current);
               }
            }

            // Stands in for the line break, so "SELECT a" followed by "FROM t" does not merge into
            // "SELECT aFROM t".
            inprocessCommand.append(" ");
         } // end of line (while)

         // The last command may end with the script instead of the terminator.
         String command = filterDBCommand(inprocessCommand.toString(), scriptFilename, lineNumber);
         if ((command != null) && (command.length() > 0)) {
            result.add(command);
            lineNumbers.add(lineNumber);
         }
      } finally {
         if (br != null) {
            try {
               // A failure to close is ignored so that it does not replace the result or the
               // exception of the read.
               br.close();
            } catch (Throwable e) {
               // ignore
            }
         }
      }

      return result;
   }

   /**
    * Commands that are removed from a script before it is executed.
    */
   private static final String[] DB_FILTERED_COMMANDS = { "CONNECT", //$NON-NLS-1$
         "DISCONNECT", //$NON-NLS-1$
   };

   /**
    * the beginning text for an SQL script line that contains a comment.
    */
   private static final String SQL_COMMENT = "--"; //$NON-NLS-1$

   /**
    * Check to see if the specified command should be filtered from the built SQL statement list.
    *
    * @param command
    * - the command to check.
    * @return true if the command needs to be filtered from the built SQL.
    */
   private static boolean isFilteredCommand(final String command) {

      boolean result = false;

      // Compare the start of the command to each of the commands that need to be filtered, case insensitive.
      for (String filteredCommand : DB_FILTERED_COMMANDS) {
         int filteredCommandLength = filteredCommand.length();
         if (command.length() >= filteredCommandLength) {
            // Case-insensitive prefix match against the trimmed command. For example, "connect to
            // mydb" is filtered.
            result = command.substring(0, filteredCommandLength).equalsIgnoreCase(filteredCommand);
            if (result) {
               break;
            }
         }
      }

      return result;
   }

   /**
    * Check to see if the specified command should be filtered from the built SQL statement list, i.e. if it is
    * empty, a comment or one of the filtered commands.
    *
    * @param command
    * - the command to check.
    *
    * @return the command to add to the final result, or null if the command should be discarded.
    */
   private static String filterDBCommand(final String command, final String scriptFilename, final int lineNumber) {

      String result = null;

      if (command != null) {

         final String checkCmd = command.trim();
         if (checkCmd.length() > 0) {

            if (!checkCmd.startsWith(SQL_COMMENT)) {
               if (!isFilteredCommand(checkCmd)) {

                  // The untrimmed command is returned. The trimmed copy is used only for the
                  // checks.
                  result = command;

               } else {
                  Activator.info("Discarding filtered command '" + checkCmd + "'");
               }
            } else {
               Activator.info("Discarding comment '" + command + "'");
            }
         } else {
            Activator.info("Discarding command because it's empty after trimming.");
         }
      } else {
         Activator.info("Null command, nothing to do.");
      }
      return result;
   }

   /**
    * Parses the SQL script file into commands and executes them in a single transaction.
    *
    * @param db
    * - the database to execute with.
    * @param scriptFile
    * - the SQL script file.
    * @param terminatorChar
    * - the SQL command terminator character/flag.
    * @return true if the entire script was executed without error, otherwise false.
    */
   public static boolean executeScript(final Connection db, final File scriptFile, final char terminatorChar) {

      boolean success = true;

      final List<Integer> lineNumbers = new ArrayList<Integer>(3);
      List<String> scriptCommands = null;

      String lastSQL = null;
      Statement stmt = null;
      Boolean originalAutoCommitFlag = null;
      try {

         String scriptFileName = scriptFile.getName();

         // A parse failure leaves scriptCommands null and reaches the catch block before
         // auto-commit has been touched.
         scriptCommands = parseScript(scriptFile, lineNumbers, terminatorChar);

         // Now we have a list that will execute, so do that.
         stmt = db.createStatement();

         int index = 0;
         // The original setting is saved so it can be restored on success and on failure. A
         // non-null value also tells the catch block that a transaction was begun.
         originalAutoCommitFlag = db.getAutoCommit();
         db.setAutoCommit(false);

         for (String command : scriptCommands) {
            if (Log.debugMode(Activator.PLUGIN_ID) != Log.DebugMode.NO) {

               // index walks lineNumbers in step with scriptCommands.
               Integer lineNumber = lineNumbers.get(index);
               Activator.info("DB Script: ", scriptFileName, "- line", lineNumber, "- ", command);
            }

            lastSQL = command;
            // A COMMIT line in the script commits the work so far. A later failure rolls back only
            // the commands after it.
            if ("COMMIT".equalsIgnoreCase(command.trim())) {

               Activator.info("--committing--");
               db.commit();

            } else {

               stmt.execute(command);
            }

            index++;
         }

         // Commits the commands after the last script COMMIT. Auto-commit is restored only after
         // that commit.
         db.commit();
         db.setAutoCommit(originalAutoCommitFlag);

      } catch (Throwable t) {
         String sqls[] = null;

         if (scriptCommands != null) {
            sqls = new String[scriptCommands.size()];
            scriptCommands.toArray(sqls);
         } else {
            // The report gets an empty array rather than null, because the notifier iterates over
            // it.
            sqls = new String[0];
         }

         ErrorNotifier.databaseExceptionExecutingSQL(Activator.PLUGIN_ID, lastSQL, sqls, t);
         success = false;

         // Undo what the script did since its last commit, and give the connection back as it was.
         if (originalAutoCommitFlag != null) {
            try {
               db.rollback();
               db.setAutoCommit(originalAutoCommitFlag);
            } catch (SQLException e) {
               Activator.warning(ToolkitStatus.DATABASE_ERROR, "Failed to roll back the script.", e);
            }
         }

      } finally {
         // The statement is closed on every path. The connection stays open and belongs to the
         // caller.
         close(stmt);
      }

      return success;
   }

   /**
    * Ensures the specified statement is valid to execute with the specified SQL.
    *
    * @param connection
    * - the connection to clear and check.
    * @param stmt
    * - the statement to reclaim the data from, if available.
    * @param sql
    * - the SQL used to prepare a new statement when the given one is missing or closed.
    * @return the reclaimed statement if possible otherwise a new statement or null.
    */
   public static PreparedStatement ensureQuery(final Connection connection, PreparedStatement stmt, final String sql) {

      try {
         // When the connection is not valid, stmt is returned exactly as passed in.
         if (connection.isValid(0)) {

            // A closed statement cannot be reused, so a new one is prepared from sql.
            if ((stmt != null) && stmt.isClosed()) {
               stmt = null;
            }

            if (stmt != null) {

               // Clears what the previous use left behind, so that old batches, parameters and
               // warnings do not carry into the next execution.
               stmt.clearBatch();
               stmt.clearParameters();
               stmt.clearWarnings();

            } else {
               stmt = connection.prepareStatement(sql);
            }
         }
      } catch (Throwable t) {
         // The failure is reported, not thrown. If prepareStatement failed, the returned statement
         // is null, so callers must check.
         ErrorNotifier.databaseExceptionPreparingSQL(Activator.PLUGIN_ID, sql, t);
      }

      return stmt;
   }

   /**
    * Tries to close the result set without giving rise to an exception.
    *
    * @param rs
    * - the result set to close.
    */
   public static void close(final ResultSet rs) {

      try {
         // Skips a result set that is already closed. Errors are reported rather than thrown, so
         // this is usable in finally blocks.
         if ((rs != null) && (!rs.isClosed())) {
            rs.close();
         }
      } catch (Throwable t) {
         ErrorNotifier.databaseResultSetCloseFailure(Activator.PLUGIN_ID, t);
      }
   }

   /**
    * Tries to close the statement without giving rise to an exception.
    *
    * @param stmt
    * - the statement to close.
    */
   public static void close(final Statement stmt) {

      try {
         if ((stmt != null) && (!stmt.isClosed())) {
            stmt.close();
         }
      } catch (Throwable t) {
         ErrorNotifier.databaseStatementCloseFailure(Activator.PLUGIN_ID, t);
      }
   }

   /**
    * Tries to close the database connection without giving rise to an exception.
    *
    * @param dbConnection
    * - the database connection to close.
    */
   public static void close(final Connection dbConnection) {

      try {
         if ((dbConnection != null) && (!dbConnection.isClosed())) {
            dbConnection.close();
         }
      } catch (Throwable t) {
         ErrorNotifier.databaseConnectionCloseFailure(Activator.PLUGIN_ID, t);
      }
   }

}
