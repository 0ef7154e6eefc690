/*
 * Exercises LogicalObjectsHandler against the CFDB metadata that DataCache reads through StandIns.
 * The tests load .cflo files from a workspace project, generate the SQL script for an analytic
 * object's view, run it and query the view, and turn engine models into JSON. Setup starts
 * StandIns and refreshes the metadata before any test, since metadata() and the view-based model
 * look elements up by qualified name. All tests share one project, which is deleted after them.
 * load goes through the XML types in bo.xml, while field and joined build the engine model types
 * in bo.data directly.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.xml.LogicalObjectArray;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectFieldBase;
import com.ibm.toolkit.bo.xml.LogicalObjectType;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.ExecuteSQLScriptCommandHandler;
import com.ibm.toolkit.datacache.ui.IntrospectCFDBCommandHandler;
import com.ibm.toolkit.datacache.ui.RefreshMetadataCommandHandler;

/**
 * The business object rules the editor and the register jobs rest on, through the LogicalObjectsHandler they call:
 * loading a .cflo (JAXB), the SQL view of an analytic object, the engine model and its JSON. CFDB metadata comes from
 * the stand-ins through DataCache.
 */
public class BusinessObjectRulesTest
{
	/**
	 * The project gets a time-stamped name. Every file that load creates lands in it, so file
	 * names must differ across tests.
	 */
	private static IProject project;

	@BeforeClass
	public static void startStandInsAndProject() throws Exception
	{
		StandIns.start();
		// This fills the metadata cache that metadata() asserts on.
		RefreshMetadataCommandHandler.refreshMetadata(null);
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("bo-rules-" + System.currentTimeMillis());
		project.create(null);
		project.open(null);
	}

	@AfterClass
	public static void deleteProject() throws Exception
	{
		project.delete(true, null);
	}

	/** Loads a .cflo as the editor and the register job do: from a file in a workspace project. */
	private static LogicalObjectDefinition load(String fileName, String testData) throws Exception
	{
		// A null testData leaves the file empty, which the empty-file test relies on. Otherwise
		// the bytes come from the data folder next to this class.
		byte[] contents = new byte[0];
		if (testData != null)
			try (InputStream in = BusinessObjectRulesTest.class.getResourceAsStream("data/" + testData))
			{
				contents = in.readAllBytes();
			}
		IFile file = project.getFile(fileName);
		// The true flag lets create go ahead even when the local file system is out of sync with
		// the workspace. It still fails if the file already exists.
		file.create(new ByteArrayInputStream(contents), true, null);
		LogicalObjectDefinition definition = new LogicalObjectsHandler().loadLogicalObject(file);
		// A null definition becomes a failure that names the file.
		assertNotNull("the definition read from " + fileName + " (see the Eclipse log)", definition);
		return definition;
	}

	private static com.ibm.toolkit.bo.xml.LogicalObjectField xmlField(LogicalObjectDefinition definition, int index)
	{
		// The list holds fields, groups and arrays in document order. This cast fails if the entry
		// at index is not a plain field.
		return (com.ibm.toolkit.bo.xml.LogicalObjectField) definition.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(index);
	}

	@Test
	public void olderFileWithoutTypeLoadsAsAnalyticWithFieldDefaultsAndArraySubfieldsInTheNewList() throws Exception
	{
		LogicalObjectDefinition definition = load("old_party.cflo", "old_party.cflo");

		// A file with no type is expected to load as analytic. Field id is expected at prominence
		// 1, not required and read-only. Name, as its assertion message says, keeps prominence 2
		// and required.
		assertEquals(LogicalObjectType.LOGICAL_ANALYTIC, definition.getLogicalObjectType());
		assertEquals("Old Party", definition.getLogicalObjectQualifiedIdentifier());
		com.ibm.toolkit.bo.xml.LogicalObjectField id = xmlField(definition, 0);
		assertEquals(BigInteger.ONE, id.getProminence());
		assertFalse(id.isRequired());
		assertTrue(id.isReadOnly());
		com.ibm.toolkit.bo.xml.LogicalObjectField name = xmlField(definition, 1);
		assertEquals("a field with a prominence keeps its settings", BigInteger.valueOf(2), name.getProminence());
		assertTrue(name.isRequired());
		assertFalse(name.isReadOnly());

		LogicalObjectArray addresses = (LogicalObjectArray) definition.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(2);
		// The array's subfields are expected in getSubfield2 in file order, with getSubfield left
		// empty.
		assertTrue(addresses.getSubfield().isEmpty());
		List<String> moved = new ArrayList<String>();
		for (LogicalObjectFieldBase subfield : addresses.getSubfield2())
			moved.add(((com.ibm.toolkit.bo.xml.LogicalObjectField) subfield).getPhysicalFieldQualifiedIdentifier());
		assertEquals(List.of("CFFACT.ADDRESS.CITY", "CFFACT.ADDRESS.POSTAL_CODE"), moved);
	}

	@Test
	public void emptyFileGivesNewDefinitionOnTheFirstCoreObject() throws Exception
	{
		// For an empty file, name and identifier come from the file name without .cflo. The type
		// is logical UI, it is not createable, it sits on CFFACT.ACCOUNT and it has no fields.
		LogicalObjectDefinition definition = load("Empty_Thing.cflo", null);

		assertEquals("Empty_Thing", definition.getLogicalObjectName());
		assertEquals("Empty_Thing", definition.getLogicalObjectQualifiedIdentifier());
		assertEquals(LogicalObjectType.LOGICAL_UI, definition.getLogicalObjectType());
		assertFalse(definition.isCreateable());
		assertEquals("CFFACT.ACCOUNT", definition.getPrimaryObjectQualifiedIdentifier());
		assertTrue(definition.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().isEmpty());
	}

	@Test
	public void analyticViewJoinsSelectsAndFiltersAndItsEngineModelReadsTheView() throws Exception
	{
		LogicalObjectsHandler handler = new LogicalObjectsHandler();
		LogicalObjectDefinition definition = load("party_view.cflo", "party_view.cflo");
		// The stamp makes the view name unique. The name "bo rules <stamp>" turns into view
		// BO_RULES_<stamp>, upper case with underscores, as the expected SQL shows.
		long stamp = System.currentTimeMillis();
		String view = "BO_RULES_" + stamp;
		definition.setLogicalObjectName("bo rules " + stamp);

		String sql = handler.generateLogicalObjectView(definition);
		// The script holds three statements, each ending in @. The first creates schema CFLO if it
		// is missing, the second drops the view if it exists, and the third creates the view. The
		// third uses aliases T1 to T3 in join order, adds the code table's selector as an extra ON
		// condition, and puts the filters in the WHERE clause.
		assertEquals("BEGIN\n"
				+ "  IF NOT EXISTS ( SELECT 1 FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = 'CFLO') THEN\n"
				+ "    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT('CREATE SCHEMA CFLO');\n"
				+ "  END IF;\n"
				+ "END@\n\n"
				+ "BEGIN\n"
				+ "  IF EXISTS (SELECT 1 FROM SYSIBM.SYSVIEWS WHERE NAME = '" + view + "' AND CREATOR = 'CFLO') THEN\n"
				+ "    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT('DROP VIEW CFLO." + view + "');\n"
				+ "  END IF;\n"
				+ "END@\n\n"
				+ "CREATE VIEW CFLO." + view + " AS SELECT  T1.PARTY_ID AS ID, T1.NAME AS NAME, T2.CITY AS CITY, T3.NAME AS PARTY_TYPE, T1.EMAIL AS EMAIL"
				+ " FROM CFFACT.PARTY T1\n"
				+ " LEFT JOIN CFFACT.ADDRESS T2 ON T1.PARTY_ID = T2.PARTY_ID\n"
				+ " LEFT JOIN CFFACT.PARTY_TYPE T3 ON T1.PARTY_TYPE_ID = T3.PARTY_TYPE_ID\n"
				+ "           AND T3.STEREOTYPE = 'individual'\n"
				+ " WHERE T1.NAME IS NOT NULL\n"
				+ "  AND T1.RISK_SCORE < 90@", sql);

		// Run it as the register job does (twice: the drop block replaces the view), then read the view.
		File script = Files.createTempFile(view, ".sql").toFile();
		// The script file is created before the try, so the finally deletes it whichever step
		// fails, and drops the view there as well.
		try (Connection cfdb = StandIns.cfdb(); Statement statement = cfdb.createStatement())
		{
			Files.writeString(script.toPath(), sql);
			ExecuteSQLScriptCommandHandler.executeSQLScript(null, script);
			ExecuteSQLScriptCommandHandler.executeSQLScript(null, script);
			List<String> rows = new ArrayList<String>();
			try (ResultSet result = statement.executeQuery("SELECT ID, CITY, PARTY_TYPE FROM CFLO." + view + " WHERE ID IN (2, 5, 10) ORDER BY ID, CITY"))
			{
				while (result.next())
					rows.add(result.getLong(1) + " " + result.getString(2) + " " + result.getString(3));
			}
			// The LEFT JOIN keeps party 10 with PARTY_TYPE null, and party 2 appears once for each
			// address. Party 5 is not returned, so one of the WHERE conditions drops it.
			assertEquals(List.of("2 Dover Individual", "2 London Individual", "10 Hamburg null"), rows);

			// The engine model of an analytic object reads the view once the CFDB is introspected and the metadata refreshed.
			assertTrue(IntrospectCFDBCommandHandler.introspectCFDB(null, null));
			RefreshMetadataCommandHandler.refreshMetadata(null);
			// The model with the view points at CFLO.<view> with key ID, and column 3 maps "party
			// type" to PARTY_TYPE. No column carries a selector and joinedTables is empty, because
			// the joins live inside the view.
			JsonNode model = new ObjectMapper().readTree(handler.convertLogicalObjectEngineModelToJSON(handler.convertLogicalObjectXMLToEngineModelWithView(definition)));
			assertEquals("bo rules " + stamp, model.get("logicalObjectName").asText());
			assertEquals("CFLO." + view, model.get("tableName").asText());
			assertEquals("ID", model.get("tableKeyId").asText());
			assertEquals("party", model.get("cfObjectStereoType").asText());
			JsonNode columns = model.get("definition").get("columns");
			assertEquals(5, columns.size());
			assertEquals("party type", columns.get(3).get("logicalField").asText());
			assertEquals("PARTY_TYPE", columns.get(3).get("physicalField").asText());
			assertEquals("2", columns.get(1).get("prominence").asText());
			assertTrue(columns.get(1).get("required").asBoolean());
			assertNull("the view applies the selectors", columns.get(4).get("selectorColumnId"));
			assertEquals(0, model.get("definition").get("joinedTables").size());
		}
		finally
		{
			// A new connection is opened because the try's connection is closed by this point. IF
			// EXISTS covers a failure that happened before the view was created.
			try (Connection cfdb = StandIns.cfdb(); Statement statement = cfdb.createStatement())
			{
				statement.execute("DROP VIEW IF EXISTS CFLO." + view);
			}
			script.delete();
		}
	}

	private static MetadataElementPOJO metadata(String qualifiedIdentifier)
	{
		// A qualified name that is not in the cache fails with that name as the message.
		MetadataElementPOJO element = DataCache.getMetadataCache().byQualifiedName(qualifiedIdentifier);
		assertNotNull(qualifiedIdentifier, element);
		return element;
	}

	private static ExpandedTable joined(String table, String localKey, String remoteKey, SourceTableElement linkedBy)
	{
		// This builds a joined source in which localKey, on the joined table, equals remoteKey on
		// the table that linkedBy points to. The three nulls are the selector column, operator and
		// clause, so the join has no selector.
		return LogicalObjectsHandler.createSyntheticExpandedTable(
				LogicalObjectsHandler.createSyntheticSourceTableElement(table, null, null, null, localKey, remoteKey, linkedBy));
	}

	private static LogicalObjectField field(String name, String column, ExpandedTable source)
	{
		// This is a varchar field of prominence 1 that reads column from source. required keeps
		// its default unless the caller sets it.
		LogicalObjectField field = new LogicalObjectField();
		field.fieldname = name;
		field.prominence = 1;
		field.datatype = "varchar";
		field.physicalField = metadata(column);
		field.physicalFieldSource = source;
		return field;
	}

	@Test
	public void engineModelNestsJoinedTablesAndTheArrayAndSerializesToJson() throws Exception
	{
		// The model the editor builds for PARTY: a code table with a selector, an array of addresses, an account through PARTY_ACCOUNT.
		SourceTableElement party = new SourceTableElement();
		party.table = metadata("CFFACT.PARTY");
		ExpandedTable partyTable = LogicalObjectsHandler.createSyntheticExpandedTable(party);
		// PARTY_ACCOUNT is linked to PARTY but gets no field of its own; it only carries the
		// ACCOUNT join further down. In the JSON it appears with no columns and with ACCOUNT under
		// linkedTable.
		SourceTableElement partyAccount = LogicalObjectsHandler.createSyntheticSourceTableElement("CFFACT.PARTY_ACCOUNT", null, null, null,
				"CFFACT.PARTY_ACCOUNT.PARTY_ID", "CFFACT.PARTY.PARTY_ID", party);
		SourceTableElement addressTable = new SourceTableElement();
		addressTable.table = metadata("CFFACT.ADDRESS");

		LogicalObjectModel model = new LogicalObjectModel();
		// The key field is set apart from the added fields. The JSON has 2 columns, the key and
		// name, because partyType, addresses and accountNumber all go to joinedTables.
		model.setKeyField(field("id", "CFFACT.PARTY.PARTY_ID", partyTable));
		LogicalObjectField name = field("name", "CFFACT.PARTY.NAME", partyTable);
		name.required = true;
		model.addFieldToLogicalObject(name);
		model.addFieldToLogicalObject(field("partyType", "CFFACT.PARTY_TYPE.NAME", LogicalObjectsHandler.createSyntheticExpandedTable(
				LogicalObjectsHandler.createSyntheticSourceTableElement("CFFACT.PARTY_TYPE", "CFFACT.PARTY_TYPE.STEREOTYPE", "=", "'individual'",
						"CFFACT.PARTY_TYPE.PARTY_TYPE_ID", "CFFACT.PARTY.PARTY_TYPE_ID", party))));
		// The array reads ADDRESS through ADDRESS.PARTY_ID. Its two contained fields use a plain
		// ADDRESS source and come out as the array's columns.
		LogicalObjectArrayField addresses = new LogicalObjectArrayField();
		addresses.fieldname = "addresses";
		addresses.prominence = 2;
		addresses.minCount = 0;
		addresses.maxCount = 5;
		addresses.physicalField = metadata("CFFACT.ADDRESS.ADDRESS_ID");
		addresses.physicalFieldSource = joined("CFFACT.ADDRESS", "CFFACT.ADDRESS.PARTY_ID", "CFFACT.PARTY.PARTY_ID", party);
		addresses.containedFields.add(field("city", "CFFACT.ADDRESS.CITY", LogicalObjectsHandler.createSyntheticExpandedTable(addressTable)));
		addresses.containedFields.add(field("postalCode", "CFFACT.ADDRESS.POSTAL_CODE", LogicalObjectsHandler.createSyntheticExpandedTable(addressTable)));
		model.addFieldToLogicalObject(addresses);
		model.addFieldToLogicalObject(field("accountNumber", "CFFACT.ACCOUNT.ACCOUNT_NUMBER",
				joined("CFFACT.ACCOUNT", "CFFACT.ACCOUNT.ACCOUNT_ID", "CFFACT.PARTY_ACCOUNT.ACCOUNT_ID", partyAccount)));

		LogicalObjectsHandler handler = new LogicalObjectsHandler();
		String json = handler.convertLogicalObjectEngineModelToJSON(
				handler.convertLogicalObjectToEngineModel("Party Accounts", "PartyAccounts", "Parties and their accounts", party.table, true, model));
		JsonNode root = new ObjectMapper().readTree(json);

		assertEquals("PartyAccounts", root.get("logicalObjectName").asText());
		assertEquals("Party Accounts", root.get("logicalObjectDisplayName").asText());
		assertTrue(root.get("isCreateable").asBoolean());
		assertEquals("CFFACT.PARTY", root.get("tableName").asText());
		assertEquals("PARTY_ID", root.get("tableKeyId").asText());
		assertEquals("party", root.get("cfObjectStereoType").asText());
		JsonNode columns = root.get("definition").get("columns");
		assertEquals(2, columns.size());
		assertEquals("NAME", columns.get(1).get("physicalField").asText());
		assertEquals("varchar", columns.get(1).get("dataType").asText());
		assertTrue(columns.get(1).get("required").asBoolean());

		JsonNode joinedTables = root.get("definition").get("joinedTables");
		// The three joined tables come in the order the fields were added: the code table, the
		// array, and PARTY_ACCOUNT. ACCOUNT is nested under PARTY_ACCOUNT's linkedTable rather
		// than listed here.
		assertEquals(3, joinedTables.size());
		JsonNode partyType = joinedTables.get(0);
		assertEquals("CFFACT.PARTY_TYPE", partyType.get("tableName").asText());
		// Keys are shortened to the bare column name, so CFFACT.PARTY_TYPE.PARTY_TYPE_ID becomes
		// PARTY_TYPE_ID.
		assertEquals("PARTY_TYPE_ID", partyType.get("tableKeyId").asText());
		assertEquals("PARTY_TYPE_ID", partyType.get("focalKeyId").asText());
		assertEquals("STEREOTYPE", partyType.get("selectorColumnId").asText());
		assertEquals("=", partyType.get("selectorOperator").asText());
		assertEquals("'individual'", partyType.get("selectorClause").asText());
		// JsonNode.get returns null only when the property is absent, so this checks that
		// non-array entries carry no arrayName.
		assertNull(partyType.get("arrayName"));
		assertEquals("partyType", partyType.get("columns").get(0).get("logicalField").asText());

		JsonNode array = joinedTables.get(1);
		assertEquals("CFFACT.ADDRESS", array.get("tableName").asText());
		assertEquals("addresses", array.get("arrayName").asText());
		assertEquals("PARTY_ID", array.get("tableKeyId").asText());
		assertEquals("PARTY_ID", array.get("focalKeyId").asText());
		// prominence 2 and maxCount 5 come from the array field's settings.
		assertEquals("2", array.get("prominence").asText());
		assertEquals(5, array.get("maxCount").asLong());
		assertEquals(2, array.get("columns").size());
		assertEquals("POSTAL_CODE", array.get("columns").get(1).get("physicalField").asText());

		JsonNode viaPartyAccount = joinedTables.get(2);
		assertEquals("CFFACT.PARTY_ACCOUNT", viaPartyAccount.get("tableName").asText());
		assertEquals(0, viaPartyAccount.get("columns").size());
		JsonNode account = viaPartyAccount.get("linkedTable").get(0);
		assertEquals("CFFACT.ACCOUNT", account.get("tableName").asText());
		assertEquals("ACCOUNT_ID", account.get("tableKeyId").asText());
		assertEquals("ACCOUNT_ID", account.get("focalKeyId").asText());
		assertEquals("ACCOUNT_NUMBER", account.get("columns").get(0).get("physicalField").asText());
	}
}
