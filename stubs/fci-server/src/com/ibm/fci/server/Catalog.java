/*
 * Stand-in for the FCI platform server's metadata of system -1 (the CFDB), as the toolkit's MetadataHelper and
 * MetadataCache read it: schemas -> tables and views -> columns, read from PostgreSQL's catalog on every call.
 * Only the CFDB's own schemas (CFFACT, CFLO, ...): not PostgreSQL's, not the DB2 catalog pieces, not the server's store.
 * Names are upper case (qualified identifiers CFFACT.PARTY, CFFACT.PARTY.PARTY_ID); ids come from the catalog's OIDs
 * (schema: namespace oid, table: class oid, column: class oid * 1000 + column number), so they stay the same from call
 * to call until the table is dropped. A column's type is dbpkey, dbfkey (focal_element = the referenced column),
 * dbcolumn_generated or dbcolumn; its datatype is the CFFACT.METADATA_ELEMENT_DATATYPE row of its type, whose
 * stereotype is also the column's stereotype; min_cardinality is 1 for NOT NULL.
 */
package com.ibm.fci.server;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Catalog {

	/** Schemas that are not the CFDB's: PostgreSQL's own, the DB2 catalog pieces and the server's store. */
	static final String OWN_SCHEMAS = "N.NSPNAME NOT LIKE 'pg\\_%' AND N.NSPNAME NOT IN "
			+ "('information_schema', 'public', 'syscat', 'sysibm', 'dbms_utility', 'fciserver')";

	/** The metadata element types (their stereotypes), system -1 and system -2. */
	static final String[] ELEMENT_TYPES = { "schema", "table", "view", "dbcolumn", "dbpkey", "dbfkey", "dbcolumn_generated",
			"logical_object", "logical_field", "logical_array", "logical_object_reference" };

	/** PostgreSQL type names -> METADATA_ELEMENT_DATATYPE stereotypes; other types read as varchar. */
	private static final Map<String, String> DATATYPES = Map.ofEntries(Map.entry("int8", "bigint"), Map.entry("int4", "integer"),
			Map.entry("int2", "smallint"), Map.entry("numeric", "decimal"), Map.entry("float8", "double"), Map.entry("float4", "double"),
			Map.entry("varchar", "varchar"), Map.entry("bpchar", "char"), Map.entry("date", "date"), Map.entry("time", "time"),
			Map.entry("timestamp", "timestamp"), Map.entry("timestamptz", "timestamp"), Map.entry("bool", "boolean"),
			Map.entry("text", "clob"));

	final List<MetadataElementPOJO> schemas = new ArrayList<MetadataElementPOJO>();
	final Map<String, MetadataElementPOJO> byQualifiedName = new HashMap<String, MetadataElementPOJO>();
	final Map<Long, MetadataElementPOJO> byId = new HashMap<Long, MetadataElementPOJO>();
	/** METADATA_ELEMENT_DATATYPE rows by stereotype */
	final Map<String, GenericTypePOJO> datatypes = new HashMap<String, GenericTypePOJO>();

	static GenericTypePOJO elementType(String stereotype) {
		GenericTypePOJO type = new GenericTypePOJO();
		for (int i = 0; i < ELEMENT_TYPES.length; i++) {
			if (ELEMENT_TYPES[i].equals(stereotype)) {
				type.setId(i + 1);
			}
		}
		type.setName(stereotype);
		type.setStereotype(stereotype);
		return type;
	}

	static Catalog read(Connection connection) throws SQLException {
		Catalog catalog = new Catalog();
		try (Statement statement = connection.createStatement()) {
			for (GenericTypePOJO datatype : FciServer.codeTableRows(connection, "CFFACT.METADATA_ELEMENT_DATATYPE", "METADATA_ELEMENT_DATATYPE_ID")) {
				catalog.datatypes.put(datatype.getStereotype(), datatype);
			}
			try (ResultSet rows = statement.executeQuery("SELECT N.OID, UPPER(N.NSPNAME) FROM PG_NAMESPACE N WHERE " + OWN_SCHEMAS + " ORDER BY 2")) {
				while (rows.next()) {
					catalog.schemas.add(catalog.add(null, rows.getLong(1), rows.getString(2), "schema"));
				}
			}
			try (ResultSet rows = statement.executeQuery("SELECT C.OID, N.OID, UPPER(C.RELNAME), C.RELKIND IN ('v', 'm') FROM PG_CLASS C "
					+ "JOIN PG_NAMESPACE N ON N.OID = C.RELNAMESPACE WHERE C.RELKIND IN ('r', 'p', 'v', 'm') AND " + OWN_SCHEMAS + " ORDER BY 3")) {
				while (rows.next()) {
					catalog.add(catalog.byId.get(rows.getLong(2)), rows.getLong(1), rows.getString(3), rows.getBoolean(4) ? "view" : "table");
				}
			}
			Set<Long> primaryKeys = catalog.columnIds(statement, "SELECT INDRELID, UNNEST(INDKEY) FROM PG_INDEX WHERE INDISPRIMARY");
			Set<Long> indexed = catalog.columnIds(statement, "SELECT INDRELID, UNNEST(INDKEY) FROM PG_INDEX");
			Map<Long, Long> foreignKeys = new LinkedHashMap<Long, Long>();
			try (ResultSet rows = statement.executeQuery("SELECT CAST(CONRELID AS BIGINT) * 1000 + UNNEST(CONKEY), CAST(CONFRELID AS BIGINT) * 1000 + UNNEST(CONFKEY) "
					+ "FROM PG_CONSTRAINT WHERE CONTYPE = 'f'")) {
				while (rows.next()) {
					foreignKeys.put(rows.getLong(1), rows.getLong(2));
				}
			}
			try (ResultSet rows = statement.executeQuery("SELECT A.ATTRELID, A.ATTNUM, UPPER(A.ATTNAME), T.TYPNAME, A.ATTNOTNULL, "
					+ "A.ATTIDENTITY <> '' OR A.ATTGENERATED <> '' FROM PG_ATTRIBUTE A JOIN PG_TYPE T ON T.OID = A.ATTTYPID "
					+ "WHERE A.ATTNUM > 0 AND NOT A.ATTISDROPPED ORDER BY A.ATTRELID, A.ATTNUM")) {
				while (rows.next()) {
					MetadataElementPOJO table = catalog.byId.get(rows.getLong(1));
					if (table == null) {
						continue;
					}
					long id = rows.getLong(1) * 1000 + rows.getInt(2);
					String type = primaryKeys.contains(id) ? "dbpkey" : foreignKeys.containsKey(id) ? "dbfkey" : rows.getBoolean(6) ? "dbcolumn_generated" : "dbcolumn";
					MetadataElementPOJO column = catalog.add(table, id, rows.getString(3), type);
					String datatype = DATATYPES.getOrDefault(rows.getString(4), "varchar");
					column.setStereotype(datatype);
					column.setMetadata_element_datatype(catalog.datatypes.get(datatype));
					column.setMin_cardinality((short) (rows.getBoolean(5) ? 1 : 0));
					column.setIndexed(indexed.contains(id));
					column.setRead_only(rows.getBoolean(6) || "view".equals(table.getMetadata_element_type().getStereotype()));
				}
			}
			for (Map.Entry<Long, Long> foreignKey : foreignKeys.entrySet()) {
				MetadataElementPOJO column = catalog.byId.get(foreignKey.getKey());
				if (column != null) {
					column.setFocal_element(catalog.byId.get(foreignKey.getValue()));
				}
			}
		}
		return catalog;
	}

	private Set<Long> columnIds(Statement statement, String sql) throws SQLException {
		Set<Long> result = new HashSet<Long>();
		try (ResultSet rows = statement.executeQuery(sql)) {
			while (rows.next()) {
				result.add(rows.getLong(1) * 1000 + rows.getInt(2));
			}
		}
		return result;
	}

	private MetadataElementPOJO add(MetadataElementPOJO parent, long id, String name, String type) {
		MetadataElementPOJO element = new MetadataElementPOJO();
		element.setMetadata_element_id(id);
		element.setName(name);
		element.setQualified_identifier(parent == null ? name : parent.getQualified_identifier() + "." + name);
		element.setMetadata_element_type(elementType(type));
		if (parent != null) {
			parent.getChildren().add(element);
		}
		byQualifiedName.put(element.getQualified_identifier(), element);
		byId.put(id, element);
		return element;
	}

	/** @return the table or view of that qualified name (any case), or null */
	MetadataElementPOJO table(String qualifiedName) {
		MetadataElementPOJO table = qualifiedName == null ? null : byQualifiedName.get(qualifiedName.toUpperCase(Locale.ROOT));
		String type = table == null ? null : table.getMetadata_element_type().getStereotype();
		return "table".equals(type) || "view".equals(type) ? table : null;
	}

	/** @return whether the table or view has that column (any case) */
	boolean hasColumn(String table, String column) {
		return table(table) != null && column != null && byQualifiedName.containsKey((table + "." + column).toUpperCase(Locale.ROOT));
	}

	/** @return a copy of the element without its children (the top level of the tree) */
	static MetadataElementPOJO withoutChildren(MetadataElementPOJO element) {
		MetadataElementPOJO copy = new MetadataElementPOJO();
		copy.setMetadata_element_id(element.getMetadata_element_id());
		copy.setName(element.getName());
		copy.setQualified_identifier(element.getQualified_identifier());
		copy.setStereotype(element.getStereotype());
		copy.setMetadata_element_type(element.getMetadata_element_type());
		copy.setMetadata_element_datatype(element.getMetadata_element_datatype());
		copy.setMin_cardinality(element.getMin_cardinality());
		copy.setRead_only(element.isRead_only());
		copy.setIndexed(element.isIndexed());
		copy.setFocal_element(element.getFocal_element());
		return copy;
	}
}
