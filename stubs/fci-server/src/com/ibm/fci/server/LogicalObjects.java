/*
 * Stand-in for the FCI platform server's registry of logical objects (business objects), written from the toolkit's
 * RegisterBusinessObjectCommandHandler, LogicalObjectTypesCache and the com.ibm.toolkit.bo.editor.ui callers of DataCache.getLogicalObjectCache().
 * The definitions (the engine model JSON the toolkit PUTs) live in the CFDB stand-in, table FCISERVER.LOGICAL_OBJECT,
 * one row per logical object name: registering a name again replaces its definition, object type and contexts and keeps
 * its type id. Before it is stored, every table and physical column the definition names (base table and key, columns,
 * selector columns, joined and linked tables with their keys, object reference keys) must exist in the CFDB metadata;
 * an unknown one is refused with CFReason.LOGOBJ_CREATE_INV_FIELD, naming the table and column in double quotes.
 * System -2 metadata: one top-level element per logical object (id = type id, qualified identifier = its name,
 * focal_element = its base table), its children the fields as just_data answers them (columns, object references,
 * arrays with their fields as children), ids type id * 1000 + n.
 */
package com.ibm.fci.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.CFReason;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDef;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable;
import com.ibm.fci.dao.logicalobject.LogicalTypeInfo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LogicalObjects {

	/** A registered logical object. */
	static class Registered {
		long typeId;
		String objectType;
		String contexts;
		LogicalObject definition;
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static List<Registered> list(Connection connection) throws SQLException, IOException {
		List<Registered> result = new ArrayList<Registered>();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT LO_TYPE_ID, OBJECT_TYPE, CONTEXT_CSV_LIST, DEFINITION FROM FCISERVER.LOGICAL_OBJECT ORDER BY LO_TYPE_ID");
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				Registered registered = new Registered();
				registered.typeId = rows.getLong(1);
				registered.objectType = rows.getString(2);
				registered.contexts = rows.getString(3);
				registered.definition = MAPPER.readValue(rows.getString(4), LogicalObject.class);
				result.add(registered);
			}
		}
		return result;
	}

	static Registered get(Connection connection, long typeId) throws SQLException, IOException {
		for (Registered registered : list(connection)) {
			if (registered.typeId == typeId) {
				return registered;
			}
		}
		throw new FciServer.HttpError(404, "No logical object type " + typeId);
	}

	/** Checks the definition against the CFDB metadata and stores it; @return its type id */
	static long register(Connection connection, Catalog catalog, String json, String objectType, String contexts) throws SQLException, IOException {
		LogicalObject logicalObject;
		try {
			logicalObject = MAPPER.readValue(json, LogicalObject.class);
		} catch (IOException e) {
			throw new FciServer.HttpError(400, CFReason.UNKNOWN_ERROR.getCode() + ": " + e.getMessage());
		}
		if (logicalObject == null || logicalObject.getLogicalObjectName() == null || logicalObject.getLogicalObjectName().isEmpty()) {
			throw new FciServer.HttpError(400, CFReason.UNKNOWN_ERROR.getCode() + ": the definition has no logicalObjectName");
		}
		if (logicalObject.getDefinition() == null) {
			logicalObject.setDefinition(new LogicalObjectDef());
		}
		List<String> failures = new ArrayList<String>();
		checkTable(catalog, logicalObject.getTableName(), logicalObject.getTableKeyId(), logicalObject.getDefinition().getColumns(),
				logicalObject.getDefinition().getJoinedTables(), failures);
		if (!failures.isEmpty()) {
			throw new FciServer.HttpError(400, CFReason.LOGOBJ_CREATE_INV_FIELD.getCode() + ": " + String.join(" ", failures));
		}
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO FCISERVER.LOGICAL_OBJECT "
				+ "(NAME, OBJECT_TYPE, CONTEXT_CSV_LIST, DEFINITION) VALUES (?, ?, ?, ?) ON CONFLICT (NAME) DO UPDATE SET "
				+ "OBJECT_TYPE = EXCLUDED.OBJECT_TYPE, CONTEXT_CSV_LIST = EXCLUDED.CONTEXT_CSV_LIST, DEFINITION = EXCLUDED.DEFINITION "
				+ "RETURNING LO_TYPE_ID")) {
			statement.setString(1, logicalObject.getLogicalObjectName());
			statement.setString(2, objectType);
			statement.setString(3, contexts);
			statement.setString(4, MAPPER.writeValueAsString(logicalObject));
			try (ResultSet rows = statement.executeQuery()) {
				rows.next();
				return rows.getLong(1);
			}
		}
	}

	private static void checkTable(Catalog catalog, String table, String key, List<LogicalObjectDefColumn> columns,
			List<LogicalObjectDefTable> joinedTables, List<String> failures) {
		check(catalog, table, key, failures);
		for (LogicalObjectDefColumn column : columns) {
			check(catalog, table, column.getPhysicalField(), failures);
			if (column.getSelectorColumnId() != null) {
				check(catalog, table, column.getSelectorColumnId(), failures);
			}
		}
		for (LogicalObjectDefTable joined : joinedTables) {
			if (joined.getObjectReference() != null) {
				check(catalog, table, joined.getTableKeyId(), failures);
			} else {
				check(catalog, table, joined.getFocalKeyId(), failures);
				if (joined.getSelectorColumnId() != null) {
					check(catalog, joined.getTableName(), joined.getSelectorColumnId(), failures);
				}
				checkTable(catalog, joined.getTableName(), joined.getTableKeyId(), joined.getColumns(), joined.getLinkedTable(), failures);
			}
		}
	}

	private static void check(Catalog catalog, String table, String column, List<String> failures) {
		if (!catalog.hasColumn(table, column)) {
			String failure = MessageFormat.format(CFReason.LOGOBJ_CREATE_INV_FIELD.getText(), quote(table), quote(column));
			if (!failures.contains(failure)) {
				failures.add(failure);
			}
		}
	}

	private static String quote(String name) {
		return '"' + (name == null ? "" : name) + '"';
	}

	static LogicalTypeInfo typeInfo(Registered registered) {
		LogicalTypeInfo info = new LogicalTypeInfo();
		info.setLoType(registered.typeId);
		info.setName(registered.definition.getLogicalObjectName());
		info.setDescription(registered.definition.getLogicalObjectDisplayName());
		info.setStereotype(registered.objectType);
		info.setBaseCfObject(registered.definition.getCfObjectStereoType());
		return info;
	}

	/** @return the system -2 element of the logical object, with its fields as children */
	static MetadataElementPOJO metadata(Registered registered, Catalog catalog) {
		LogicalObject logicalObject = registered.definition;
		MetadataElementPOJO element = new MetadataElementPOJO();
		element.setMetadata_element_id(registered.typeId);
		element.setName(logicalObject.getLogicalObjectDisplayName() != null ? logicalObject.getLogicalObjectDisplayName() : logicalObject.getLogicalObjectName());
		element.setQualified_identifier(logicalObject.getLogicalObjectName());
		element.setStereotype(registered.objectType);
		element.setMetadata_element_type(Catalog.elementType("logical_object"));
		element.setFocal_element(catalog.table(logicalObject.getTableName()));
		addFields(element, new long[] { registered.typeId * 1000 }, catalog, logicalObject.getTableName(),
				logicalObject.getDefinition().getColumns(), logicalObject.getDefinition().getJoinedTables());
		return element;
	}

	private static void addFields(MetadataElementPOJO parent, long[] lastId, Catalog catalog, String table, List<LogicalObjectDefColumn> columns,
			List<LogicalObjectDefTable> joinedTables) {
		for (LogicalObjectDefColumn column : columns) {
			MetadataElementPOJO field = field(parent, ++lastId[0], column.getLogicalField(), "logical_field");
			MetadataElementPOJO physical = catalog.byQualifiedName.get((table + "." + column.getPhysicalField()).toUpperCase(Locale.ROOT));
			GenericTypePOJO datatype = physical == null ? null : physical.getMetadata_element_datatype();
			field.setMetadata_element_datatype(datatype);
			field.setStereotype(datatype == null ? null : datatype.getStereotype());
			field.setRead_only(column.isReadOnly());
			field.setMin_cardinality((short) (column.isRequired() ? 1 : 0));
		}
		for (LogicalObjectDefTable joined : joinedTables) {
			if (joined.getObjectReference() != null) {
				field(parent, ++lastId[0], joined.getObjectReference(), "logical_object_reference").setRead_only(joined.isReadOnly());
			} else if (joined.getArrayName() != null) {
				MetadataElementPOJO array = field(parent, ++lastId[0], joined.getArrayName(), "logical_array");
				array.setRead_only(joined.isReadOnly());
				addFields(array, lastId, catalog, joined.getTableName(), joined.getColumns(), joined.getLinkedTable());
			} else {
				addFields(parent, lastId, catalog, joined.getTableName(), joined.getColumns(), joined.getLinkedTable());
			}
		}
	}

	private static MetadataElementPOJO field(MetadataElementPOJO parent, long id, String name, String type) {
		MetadataElementPOJO field = new MetadataElementPOJO();
		field.setMetadata_element_id(id);
		field.setName(name);
		field.setQualified_identifier(parent.getQualified_identifier() + "." + name);
		field.setMetadata_element_type(Catalog.elementType(type));
		parent.getChildren().add(field);
		return field;
	}
}
