/*
 * Stand-in for the FCI platform server's logical object instance data (logical_object/just_data), written from the
 * toolkit's BusinessObjectInstanceViewer: instances of a registered logical object, read from the CFDB through its
 * definition (the engine model of LogicalObjectsHandler), answered as [{"instancedata": [...], "more_data": bool}].
 * An instance is a row of the base table, ordered by its key (tableKeyId), with
 * - each column under its logical field name (dates and times as text, null as null);
 * - each object reference under the referenced logical object's name, holding the value of its key column (tableKeyId);
 * - each joined table's rows (its tableKeyId = the parent row's focalKeyId, "selectorColumnId selectorOperator
 *   selectorClause" added as SQL when set): with an array name, a nested array of objects built the same way;
 *   without, its first row's fields (null when none) merged into the parent object;
 * column selectors ("selectorColumnId selectorOperator selectorClause") filter the rows of their table.
 * start_idx/rec_count page through the instances (more_data tells whether more follow); lob_id_csv_list picks instances
 * by their base key.
 */
package com.ibm.fci.server;

import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InstanceData {

	static Map<String, Object> justData(Connection connection, LogicalObject logicalObject, List<String> ids, int start, int count)
			throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(logicalObject.getTableName()).append(" WHERE 1 = 1");
		if (!ids.isEmpty()) {
			sql.append(" AND CAST(").append(logicalObject.getTableKeyId()).append(" AS VARCHAR) IN (")
					.append(String.join(", ", Collections.nCopies(ids.size(), "?"))).append(')');
		}
		appendColumnSelectors(sql, logicalObject.getDefinition().getColumns());
		sql.append(" ORDER BY ").append(logicalObject.getTableKeyId()).append(" OFFSET ").append(start);
		if (count >= 0) {
			sql.append(" LIMIT ").append(count + 1);
		}
		List<Map<String, Object>> rows = query(connection, sql.toString(), ids.toArray());
		boolean moreData = count >= 0 && rows.size() > count;
		List<Object> instances = new ArrayList<Object>();
		for (Map<String, Object> row : moreData ? rows.subList(0, count) : rows) {
			Map<String, Object> instance = new LinkedHashMap<String, Object>();
			fill(connection, instance, row, logicalObject.getDefinition().getColumns(), logicalObject.getDefinition().getJoinedTables());
			instances.add(instance);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("instancedata", instances);
		result.put("more_data", moreData);
		return result;
	}

	private static void fill(Connection connection, Map<String, Object> target, Map<String, Object> row, List<LogicalObjectDefColumn> columns,
			List<LogicalObjectDefTable> joinedTables) throws SQLException {
		for (LogicalObjectDefColumn column : columns) {
			target.put(column.getLogicalField(), value(row, column.getPhysicalField()));
		}
		for (LogicalObjectDefTable joined : joinedTables) {
			if (joined.getObjectReference() != null) {
				target.put(joined.getObjectReference(), value(row, joined.getTableKeyId()));
				continue;
			}
			List<Map<String, Object>> joinedRows = new ArrayList<Map<String, Object>>();
			Object focalKey = value(row, joined.getFocalKeyId());
			if (focalKey != null) {
				StringBuilder sql = new StringBuilder("SELECT * FROM ").append(joined.getTableName()).append(" WHERE ")
						.append(joined.getTableKeyId()).append(" = ?");
				appendSelector(sql, joined.getSelectorColumnId(), joined.getSelectorOperator(), joined.getSelectorClause());
				appendColumnSelectors(sql, joined.getColumns());
				joinedRows = query(connection, sql.append(" ORDER BY 1").toString(), row.get(joined.getFocalKeyId().toUpperCase(Locale.ROOT)));
			}
			if (joined.getArrayName() != null) {
				List<Object> array = new ArrayList<Object>();
				for (Map<String, Object> joinedRow : joinedRows) {
					Map<String, Object> element = new LinkedHashMap<String, Object>();
					fill(connection, element, joinedRow, joined.getColumns(), joined.getLinkedTable());
					array.add(element);
				}
				target.put(joined.getArrayName(), array);
			} else {
				fill(connection, target, joinedRows.isEmpty() ? null : joinedRows.get(0), joined.getColumns(), joined.getLinkedTable());
			}
		}
	}

	private static void appendColumnSelectors(StringBuilder sql, List<LogicalObjectDefColumn> columns) {
		for (LogicalObjectDefColumn column : columns) {
			appendSelector(sql, column.getSelectorColumnId(), column.getSelectorOperator(), column.getSelectorClause());
		}
	}

	private static void appendSelector(StringBuilder sql, String column, String operator, String clause) {
		if (column != null && operator != null && !operator.isEmpty() && clause != null && !clause.isEmpty()) {
			sql.append(" AND ").append(column).append(' ').append(operator).append(' ').append(clause);
		}
	}

	/** @return the column's value as JSON takes it: numbers, text, booleans; dates and other values as text */
	private static Object value(Map<String, Object> row, String column) {
		Object value = row == null || column == null ? null : row.get(column.toUpperCase(Locale.ROOT));
		return value == null || value instanceof Number || value instanceof Boolean || value instanceof String ? value : value.toString();
	}

	private static List<Map<String, Object>> query(Connection connection, String sql, Object... parameters) throws SQLException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rows = statement.executeQuery()) {
				ResultSetMetaData columns = rows.getMetaData();
				while (rows.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= columns.getColumnCount(); i++) {
						row.put(columns.getColumnLabel(i).toUpperCase(Locale.ROOT), rows.getObject(i));
					}
					result.add(row);
				}
			}
		}
		return result;
	}
}
