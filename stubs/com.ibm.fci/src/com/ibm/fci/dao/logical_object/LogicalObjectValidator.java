/*
 * Stand-in for the FCI platform's logical object validator (com.ibm.fci.dao.logical_object.LogicalObjectValidator),
 * checking an engine model against the database's catalog (DatabaseMetaData.getColumns):
 * - a definition column whose physical field its table lacks is LOGOBJ_CREATE_INV_FIELD;
 * - for a creatable logical object, every NOT NULL column without a default in the tables it writes (its base table and
 *   its joined tables that are neither object references nor code tables) that nothing in the definition sets
 *   (a column, the table's key, a joined table's focal key, an object reference's key) is LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD.
 * Names compare case-insensitively; qualified names are reported in upper case (CFFACT.PARTY, CFFACT.PARTY.PARTY_NAME).
 */
package com.ibm.fci.dao.logical_object;

import com.ibm.fci.CFReason;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LogicalObjectValidator {

	public static List<LogicalObjectParseFailure> validateLoReturnFailList(Connection connection, LogicalObject logicalObject,
			String objectType, Collection<MetadataElementPOJO> cfdbMetadata) {
		List<LogicalObjectParseFailure> failures = new ArrayList<LogicalObjectParseFailure>();
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			checkTable(metaData, logicalObject.getTableName(), logicalObject.getTableKeyId(), logicalObject.getDefinition().getColumns(),
					logicalObject.getDefinition().getJoinedTables(), null, logicalObject.getIsCreateable(), failures);
		} catch (SQLException e) {
			failures.add(new LogicalObjectParseFailure(CFReason.UNKNOWN_ERROR, e.getMessage(), null, null));
		}
		return failures;
	}

	private static void checkTable(DatabaseMetaData metaData, String tableName, String keyColumn, List<LogicalObjectDefColumn> columns,
			List<LogicalObjectDefTable> linkedTables, String arrayName, boolean creatable, List<LogicalObjectParseFailure> failures)
			throws SQLException {
		String table = tableName.toUpperCase(Locale.ROOT);
		Map<String, Boolean> required = readColumns(metaData, table);
		Set<String> covered = new HashSet<String>();
		covered.add(upper(keyColumn));
		for (LogicalObjectDefColumn column : columns) {
			String field = upper(column.getPhysicalField());
			covered.add(field);
			if (!required.containsKey(field)) {
				failures.add(new LogicalObjectParseFailure(CFReason.LOGOBJ_CREATE_INV_FIELD, table, table + "." + field, arrayName)); //$NON-NLS-1$
			}
		}
		for (LogicalObjectDefTable linked : linkedTables) {
			covered.add(upper(linked.getObjectReference() != null ? linked.getTableKeyId() : linked.getFocalKeyId()));
		}
		if (creatable && !isCodeTable(table)) {
			for (Map.Entry<String, Boolean> column : required.entrySet()) {
				if (column.getValue() && !covered.contains(column.getKey())) {
					failures.add(new LogicalObjectParseFailure(CFReason.LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD, table,
							table + "." + column.getKey(), arrayName)); //$NON-NLS-1$
				}
			}
		}
		for (LogicalObjectDefTable linked : linkedTables) {
			if (linked.getObjectReference() == null) {
				checkTable(metaData, linked.getTableName(), linked.getTableKeyId(), linked.getColumns(), linked.getLinkedTable(),
						linked.getArrayName() != null ? linked.getArrayName() : arrayName, creatable, failures);
			}
		}
	}

	/** The table's columns (upper case), each with whether it is NOT NULL without a default. */
	private static Map<String, Boolean> readColumns(DatabaseMetaData metaData, String table) throws SQLException {
		int dot = table.lastIndexOf('.');
		String schema = dot < 0 ? null : table.substring(0, dot);
		String name = table.substring(dot + 1);
		if (metaData.storesLowerCaseIdentifiers()) {
			schema = schema == null ? null : schema.toLowerCase(Locale.ROOT);
			name = name.toLowerCase(Locale.ROOT);
		}
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		try (ResultSet columns = metaData.getColumns(null, schema, name, "%")) { //$NON-NLS-1$
			while (columns.next()) {
				if ((schema == null || schema.equalsIgnoreCase(columns.getString("TABLE_SCHEM"))) //$NON-NLS-1$
						&& name.equalsIgnoreCase(columns.getString("TABLE_NAME"))) { //$NON-NLS-1$
					result.put(upper(columns.getString("COLUMN_NAME")), "NO".equals(columns.getString("IS_NULLABLE")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							&& columns.getString("COLUMN_DEF") == null && !"YES".equals(columns.getString("IS_AUTOINCREMENT"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		return result;
	}

	private static boolean isCodeTable(String table) {
		for (StereotypeLookupType codeTable : StereotypeLookupType.values()) {
			if (codeTable.getTable().equals(table)) {
				return true;
			}
		}
		return false;
	}

	private static String upper(String name) {
		return name == null ? null : name.toUpperCase(Locale.ROOT);
	}
}
