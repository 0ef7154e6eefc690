/*
 * Converts a logical object between four forms: the editor's LogicalObjectModel, the JAXB XML
 * definition written to files, the engine's LogicalObject (also rendered as JSON), and SQL text
 * that creates a view over the source tables. Saving goes from saveLogicalObject to
 * convertLogicalObjectModelToXML. There the expanded tables are written first, each under a fresh
 * UUID, and the fields then find those UUIDs through a map keyed by ExpandedTable text. Loading
 * runs the other way: source tables are rebuilt first into maps keyed by those UUIDs, then fields
 * are resolved against them. The engine conversion groups fields by how many table links separate
 * them from the primary table, then builds a tree of joined tables from the nearest outward
 * through a cache.
 */
package com.ibm.toolkit.bo.editor.ui;

import static com.ibm.toolkit.Constants.EMPTY_STRING;
import static com.ibm.toolkit.bo.editor.ui.Activator.info;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDef;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable;
import com.ibm.toolkit.Log;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.bo.editor.ui.data.LogicalObjectLinkedTablesProvider;
import com.ibm.toolkit.bo.xml.LogicalObjectArray;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectFieldBase;
import com.ibm.toolkit.bo.xml.LogicalObjectGroup;
import com.ibm.toolkit.bo.xml.LogicalObjectObjectReference;
import com.ibm.toolkit.bo.xml.LogicalObjectType;
import com.ibm.toolkit.bo.xml.SourceTable;
import com.ibm.toolkit.datacache.ui.CoreObjects;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Adds conversions tied to the editor UI and the metadata cache to the base handler, and reuses
 * that base class's JAXB constants. Holds no state of its own, so each conversion builds its own
 * maps and caches per call.
 */
public class LogicalObjectsHandler extends com.ibm.toolkit.bo.LogicalObjectsHandler
{
	public LogicalObjectsHandler()
	{
	}

	/**
	 * Resolves the workspace file to a filesystem path, logs the inputs, writes the XML through
	 * the stream overload, then refreshes the resource so the workspace sees the new contents.
	 * primaryObject must not be null, since its identifier is logged before anything is written.
	 * Every Throwable, including conversion and refresh failures, is reported through
	 * ErrorNotifier with the path and is not rethrown, so callers cannot tell from the return
	 * whether the save worked.
	 */
	public void saveLogicalObject(IFile logicalObjectFile, 
			String logicalObjectName, 
			String logicalObjectQualifiedIdentifier,
			String logicalObjectDescription, 
			String logicalObjectType,
			boolean logicalObjectIsCreatable,
			MetadataElementPOJO primaryObject, 
			LogicalObjectModel model,
			LogicalObjectLinkedTablesProvider linkedTablesProvider
			)
	{
		String filename = logicalObjectFile.getLocation().toOSString();

		try
		{
			info("=====================================================");
			info("Saving logical object to "+logicalObjectFile.getName());
			info("=====================================================");
			info("logicalObjectName =", logicalObjectName);
			info("logicalObjectQualifiedIdentifier =", logicalObjectQualifiedIdentifier);
			info("logicalObjectDescription =", logicalObjectDescription);
			info("primaryObject =", primaryObject.getQualified_identifier());
			info("Model IO:<SAVE>: ", model);
			// try-with-resources closes the stream before refreshLocal runs, so the refresh sees
			// the finished file.
			try (FileOutputStream fout = new FileOutputStream(filename))
			{
				saveLogicalObject(
						fout, 
						logicalObjectName, 
						logicalObjectQualifiedIdentifier,
						logicalObjectDescription, 
						logicalObjectType,
						logicalObjectIsCreatable,
						primaryObject, 
						model, 
						linkedTablesProvider);
			}

			// DEPTH_ZERO refreshes only this file, not any children.
			logicalObjectFile.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		catch (Throwable t)
		{
			ErrorNotifier.exceptionWritingToFile(Activator.PLUGIN_ID, filename, null, t);
		}
	}

	/**
	 * Converts the model to the XML definition first, then marshals it to the given stream as
	 * formatted UTF-8. The stream is not closed here; ownership stays with the caller.
	 * JAXBException is reported and swallowed, but exceptions thrown during conversion propagate
	 * to the caller.
	 */
	public void saveLogicalObject(OutputStream destination, 
			String logicalObjectName, 
			String logicalObjectQualifiedIdentifier,
			String logicalObjectDescription, 
			String logicalObjectType,
			boolean logicalObjectIsCreatable,
			MetadataElementPOJO primaryObject, 
			LogicalObjectModel model,
			LogicalObjectLinkedTablesProvider linkedTablesProvider
			)
	{
		info(">>> Saving logical object"); 
		LogicalObjectDefinition loXMLDefinition = convertLogicalObjectModelToXML(
				logicalObjectName, 
				logicalObjectQualifiedIdentifier, 
				logicalObjectDescription, 
				logicalObjectType,
				logicalObjectIsCreatable,
				primaryObject, 
				model, 
				linkedTablesProvider);
		
		try
		{
			// A new JAXB context is built on every save from the context path in
			// JAXB_INSTANCE_NAME.
			JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_INSTANCE_NAME);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	
			// Wrapping the definition in a JAXBElement sets the root element's name and namespace
			// explicitly from the two constants.
			QName qName                           = new QName(JAXB_XML_NAMESPACE, JAXB_ROOT_ELEMENT);
			JAXBElement<LogicalObjectDefinition> root = new JAXBElement<LogicalObjectDefinition>(qName, LogicalObjectDefinition.class, loXMLDefinition);
	
			jaxbMarshaller.marshal(root, destination);
		}
		catch (JAXBException e)
		{
			ErrorNotifier.errorSerializingModelToXML(Activator.PLUGIN_ID, e);
		}	
	}

	/**
	 * Builds a model holding only the primary table. The primary SourceTableElement is appended to
	 * the caller's list, so that list is an output parameter. When the metadata cache reports a
	 * primary key, a read-only, required key field with prominence -1 is added as the model's only
	 * field. That puts it at index 0, where getLogicalObjectTableKeyId and the loader expect the
	 * key. When no key is found, the model has no fields.
	 */
	private LogicalObjectModel initializeEmptyLogicalObjectModel(MetadataElementPOJO primaryObject, List<SourceTableElement> editorExpandedTableList)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		LogicalObjectModel model = new LogicalObjectModel();
		List<AbstractLogicalObjectFieldBase> modelFieldList = model.getFields();
		Long primaryTableId = primaryObject.getMetadata_element_id();
		MetadataElementPOJO primaryKey = metadataCache.getPrimaryKey(primaryTableId);
		SourceTableElement primarySourceTableElement = new SourceTableElement();

		primarySourceTableElement.localKeyColumn = primaryKey;
		primarySourceTableElement.table = primaryObject;

		// The caller passes this list to saveExpandedTablesIntoXML, so the primary table becomes
		// the first saved source table, and it has no parent reference.
		editorExpandedTableList.add(primarySourceTableElement);

		if (primaryKey != null)
		{
			LogicalObjectField loKey = new LogicalObjectField();
			loKey.fieldname = com.ibm.toolkit.bo.Messages.default_logical_object_primary_field;
			loKey.readOnly = true;
			loKey.required = true;
			loKey.prominence = -1;
			loKey.defaultValue = EMPTY_STRING;
			loKey.physicalField = primaryKey;
			loKey.datatype = loKey.physicalField.getStereotype();
			// Converting the same primary element that sits in the table list makes this field's
			// source text equal to the key saveExpandedTablesIntoXML stores, so the field later
			// gets the primary table's id.
			loKey.physicalFieldSource = sourceTableElementToExpandedTable(primarySourceTableElement);
			loKey.physicalFieldSource.localKeyColumn = primaryKey;

			modelFieldList.add(loKey);
			info("Force added primary key to logical object: ", loKey);
		}

		return model;
	}

	/**
	 * Writes one SourceTable per editor table, in list order. Qualified identifiers stand in for
	 * metadata objects, and a fresh random UUID is the table's id. Each table's ExpandedTable text
	 * is recorded against that id in the shared map, which fields and later child tables use for
	 * lookup. Example: primary P gets u1 and text(P)→u1 is stored; table A with linkedBy P
	 * converts P to an ExpandedTable, finds u1, and saves u1 as its reference. A parent not yet in
	 * the map yields a null reference. A null or empty list writes nothing.
	 */
	private void saveExpandedTablesIntoXML(
			List<SourceTable> expandedTableList, 
			List<SourceTableElement> editorExpandedTableList,
			Map<String, String> expandedFromToTableReferenceId)
	{
		if (editorExpandedTableList == null || editorExpandedTableList.isEmpty())
		{
			return;
		}
		for (SourceTableElement expandedSourceTableElement : editorExpandedTableList)
		{
			SourceTable sourceTable = new SourceTable();
			ExpandedTable expandedTable = sourceTableElementToExpandedTable(expandedSourceTableElement);

			expandedTable.localKeyColumn = expandedSourceTableElement.localKeyColumn;
			expandedTable.remoteKeyColumn = expandedSourceTableElement.remoteKeyColumn;
			
			if (expandedSourceTableElement.localKeyColumn != null)
			{
				sourceTable.setLocalKeyColumnQualifiedIdentifier(expandedSourceTableElement.localKeyColumn.getQualified_identifier());
			}
			if (expandedSourceTableElement.remoteKeyColumn != null)
			{
				sourceTable.setRemoteKeyColumnQualifiedIdentifier(expandedSourceTableElement.remoteKeyColumn.getQualified_identifier());
			}
			if (expandedSourceTableElement.selectorColumn != null)
			{
				sourceTable.setSelectorColumnQualifiedIdentifier(expandedSourceTableElement.selectorColumn.getQualified_identifier());
			}
			// Operator and clause are copied even without a selector column; only the column
			// identifier is guarded, so table must be non-null here.
			sourceTable.setSelectorOperator(expandedSourceTableElement.selectorOperator);
			sourceTable.setSelectorClause(expandedSourceTableElement.selectorClause);
			sourceTable.setTableQualifiedIdentifier(expandedSourceTableElement.table.getQualified_identifier());
			// The UUID is random, so saving the same model twice gives different ids in the file;
			// only the links between ids stay consistent.
			sourceTable.setSourceTableId(UUID.randomUUID().toString());

			// Tables are saved in expansion order, so the parent's id is already known here
			SourceTableElement expandedFrom = expandedSourceTableElement.linkedBy;
			if (expandedFrom != null)
			{
				ExpandedTable expandedFromExpandedTable = sourceTableElementToExpandedTable(expandedFrom);
				String expandedFromUUID = expandedFromToTableReferenceId.get(expandedFromExpandedTable.toString());
				sourceTable.setSourceTableReference(expandedFromUUID);
			}

			expandedTableList.add(sourceTable);

			// The key is ExpandedTable.toString(), so a field matches this table only when its own
			// source produces the same text.
			expandedFromToTableReferenceId.put(expandedTable.toString(), sourceTable.getSourceTableId());
			info(">>> Saved SourceTableElement: ", expandedSourceTableElement);
			info("Saving expanded table reference: ", expandedTable.toString(), ":", sourceTable.getSourceTableId()); 
		}
	}

	/**
	 * Appends an XML counterpart for each model field to the XML list, in model order. The two
	 * type parameters let one method fill both the top-level list and an array's subfield list,
	 * and the raw List cast at the add bypasses their element types. Plain fields and object
	 * references resolve their source table id from the map. Array fields also write a parent
	 * linkage, their own expanded tables and, recursively, their subfields. Any other field type
	 * throws a RuntimeException carrying its summary.
	 */
	private <ModelFieldListType extends AbstractLogicalObjectFieldBase, XmlModelFieldListType extends LogicalObjectFieldBase> 
	void saveFieldsIntoXML(
			List<XmlModelFieldListType> logicalObjectFieldList, 
			List<ModelFieldListType> modelFieldList,
			Map<String, String> expandedFromToTableReferenceId,
			LogicalObjectLinkedTablesProvider linkedTablesProvider)
	{
		// The field and map dump is produced only when the plugin's debug mode is not NO.
		if (Log.debugMode(Activator.PLUGIN_ID) != Log.DebugMode.NO)
		{
			info("modelFieldList:");
			for (ModelFieldListType field : modelFieldList)
			{
				info("field: ", field.toSummaryString());
			}

			info("expandedFromToTableReferenceId map:");
			for (Map.Entry<String, String> entry : expandedFromToTableReferenceId.entrySet())
			{
				info("key =", entry.getKey());
				info("     value =", entry.getValue());
			}
		}

		for (AbstractLogicalObjectFieldBase modelField : modelFieldList)
		{
			LogicalObjectFieldBase newField = null;
			Object xmlField;
			if (modelField instanceof LogicalObjectField)
			{
				LogicalObjectField field = (LogicalObjectField) modelField;
				com.ibm.toolkit.bo.xml.LogicalObjectField logicalObjectField = new com.ibm.toolkit.bo.xml.LogicalObjectField();
				info("field =", field);
				logicalObjectField.setFieldname(field.fieldname);
				logicalObjectField.setProminence(BigInteger.valueOf(field.prominence));
				logicalObjectField.setRequired(field.required);
				logicalObjectField.setReadOnly(field.readOnly);
				// A redact replacement is written only when a redact regex is present; a
				// replacement on its own is dropped.
				if (field.redactRegex != null && field.redactRegex.length() > 0)
				{
					logicalObjectField.setRedactRegex(field.redactRegex);
					if (field.redactReplacement != null && field.redactReplacement.length() > 0)
					{
						logicalObjectField.setRedactReplacement(field.redactReplacement);
					}
				}
				logicalObjectField.setSearchFlag(field.searchFlag);
				logicalObjectField.setDatatype(field.datatype);
				logicalObjectField.setDefaultValue(field.defaultValue);
				// Operator and clause are written only together with a selector column.
				if (field.selectorColumn != null)
				{
					logicalObjectField.setSelectorColumnQualifiedIdentifier(field.selectorColumn.getQualified_identifier());
					logicalObjectField.setSelectorOperator(field.selectorOperator);
					logicalObjectField.setSelectorClause(field.selectorClause);
				}
				// physicalField must be set on every plain field; its identifier is read without a
				// null check.
				logicalObjectField.setPhysicalFieldQualifiedIdentifier(field.physicalField.getQualified_identifier());
				if (field.physicalFieldSource != null)
				{
					String expandedFromToTableReferenceIdKey = field.physicalFieldSource.toString();
					// When no table produced the same text, the field is only logged and is saved
					// without a source table reference.
					if (expandedFromToTableReferenceId.containsKey(expandedFromToTableReferenceIdKey))
					{
						logicalObjectField.setSourceTableReference(expandedFromToTableReferenceId.get(expandedFromToTableReferenceIdKey));
					}
					else
					{
						info("No entry in expandedFromToTableReferenceId for", expandedFromToTableReferenceIdKey, "!!!!!!!!!!!!!!!!!!!!");
					}		
				}
				else
				{
					info("The model field has no physicalFieldSource?!?: ", field);
				}

				xmlField = logicalObjectField;		
			}
			else if (modelField instanceof LogicalObjectArrayField)
			{
				LogicalObjectArrayField field = (LogicalObjectArrayField) modelField;
				LogicalObjectArray arrayField = new LogicalObjectArray();
				info("field =", field);
				arrayField.setFieldname(field.fieldname);
				arrayField.setProminence(BigInteger.valueOf(field.prominence));
				arrayField.setRequired(field.required);
				arrayField.setReadOnly(field.readOnly);
				arrayField.setEnforceUnique(field.enforceUnique);
				// minCount is always written, while maxCount is written only when positive, so 0
				// leaves the maximum unset in the XML.
				arrayField.setMinCount(BigInteger.valueOf(field.minCount));
				if (field.maxCount > 0)
				{
					arrayField.setMaxCount(BigInteger.valueOf(field.maxCount));
				}
				if (field.selectorColumn != null)
				{
					arrayField.setSelectorColumnQualifiedIdentifier(field.selectorColumn.getQualified_identifier());
					arrayField.setSelectorOperator(field.selectorOperator);
					arrayField.setSelectorClause(field.selectorClause);
				}
				arrayField.setPhysicalFieldQualifiedIdentifier(field.physicalField.getQualified_identifier());

				// The parent linkage references the table the array's table was expanded from. Its
				// id is found by converting that parent element to an ExpandedTable and looking up
				// its text. The local key, remote key and table of the array's own source are then
				// written into the same SourceTable. These three must be non-null once this branch
				// is taken.
				if (field.physicalFieldSource != null && field.physicalFieldSource.expandedFrom != null)
				{
					String expandedFromToTableReferenceIdKey = sourceTableElementToExpandedTable(field.physicalFieldSource.expandedFrom).toString();
					SourceTable sourceTable = new SourceTable();
	
					if (expandedFromToTableReferenceId.containsKey(expandedFromToTableReferenceIdKey))
					{
						sourceTable.setSourceTableReference(expandedFromToTableReferenceId.get(expandedFromToTableReferenceIdKey));
					}
					else
					{
						info("No entry in expandedFromToTableReferenceId for", expandedFromToTableReferenceIdKey, "!!!!!!!!!!!!!!!!!!!!");
					}
	
					sourceTable.setLocalKeyColumnQualifiedIdentifier(field.physicalFieldSource.localKeyColumn.getQualified_identifier());
					sourceTable.setRemoteKeyColumnQualifiedIdentifier(field.physicalFieldSource.remoteKeyColumn.getQualified_identifier());
					sourceTable.setTableQualifiedIdentifier(field.physicalFieldSource.table.getQualified_identifier());
					arrayField.setParentLinkage(sourceTable);
				}
				else
				{
					info("The model field has no physicalFieldSource?!?: ", field);
				}

				xmlField = arrayField;		

				// Array subfields reference their own set of expanded tables
				Map<String, String> arrayExpandedFromToTableReferenceId = new HashMap<>();
				List<SourceTable> xmlExpandedTableList = arrayField.getExpandedTable();
				// The provider lists the array's own tables. It cannot be null here, because
				// convertLogicalObjectModelToXML replaces the model with an array-free one
				// whenever the provider is null.
				saveExpandedTablesIntoXML(xmlExpandedTableList, linkedTablesProvider.getSourceTableElements(field), arrayExpandedFromToTableReferenceId);
				
				// The outer map is not passed down, so a subfield whose table appears only among
				// the outer tables is logged as missing and saved without a reference.
				saveFieldsIntoXML(arrayField.getSubfield2(), field.containedFields, arrayExpandedFromToTableReferenceId, linkedTablesProvider);
			}
			else if (modelField instanceof LogicalObjectObjectReferenceField)
			{
				LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField) modelField;
				LogicalObjectObjectReference logicalObjectObjectReference = new LogicalObjectObjectReference();
				logicalObjectObjectReference.setReferenceObjectName(field.objectReferenceName);
				logicalObjectObjectReference.setProminence(BigInteger.valueOf(field.prominence));
				logicalObjectObjectReference.setRequired(field.required);
				logicalObjectObjectReference.setReadOnly(field.readOnly);
				logicalObjectObjectReference.setMinCount(BigInteger.valueOf(field.minCount));
				if (field.maxCount > 0)
				{
					logicalObjectObjectReference.setMaxCount(BigInteger.valueOf(field.maxCount));
				}
				logicalObjectObjectReference.setPhysicalFieldQualifiedIdentifier(field.physicalField.getQualified_identifier());
				// Unlike arrays, an object reference looks up its own expandedTable text directly,
				// not its parent's, and expandedTable must be non-null.
				String expandedFromToTableReferenceIdKey = field.expandedTable.toString();
				if (expandedFromToTableReferenceId.containsKey(expandedFromToTableReferenceIdKey))
				{
					logicalObjectObjectReference.setSourceTableReference(expandedFromToTableReferenceId.get(expandedFromToTableReferenceIdKey));
				}
				else
				{
					info("No entry in expandedFromToTableReferenceId for "+expandedFromToTableReferenceIdKey+"!!!!!!!!!!!!!!!!!!!!");
				}
				
				xmlField = logicalObjectObjectReference;
			}
			else
			{
				throw new RuntimeException(modelField.toSummaryString());
			}

			Object fieldToAdd = xmlField;
			info(">>> Saved field: ", modelField);
			((List) logicalObjectFieldList).add(fieldToAdd);
		}		
	}


	/**
	 * Fills the definition's header from the arguments, then writes tables and fields. An empty
	 * description is stored as null so it is left out, and the type is analytic only for the
	 * analytic constant. When there is no provider, the provider returns no table list, or the
	 * model is null, the given model is discarded. A fresh model containing only the primary key
	 * is used instead.
	 */
	public LogicalObjectDefinition convertLogicalObjectModelToXML(
			String logicalObjectName, 
			String logicalObjectQualifiedIdentifier,
			String logicalObjectDescription,
			String logicalObjectType,
			boolean logicalObjectIsCreateable,
			MetadataElementPOJO primaryObject, 
			LogicalObjectModel model,
			LogicalObjectLinkedTablesProvider linkedTablesProvider)
	{
		List<AbstractLogicalObjectFieldBase> modelFieldList = null;
		LogicalObjectDefinition loXMLDefinition = new LogicalObjectDefinition();
		LogicalObjectType loType = null;
		
		loXMLDefinition.setLogicalObjectName(logicalObjectName);
		loXMLDefinition.setLogicalObjectQualifiedIdentifier(logicalObjectQualifiedIdentifier);
		String description = logicalObjectDescription;
		// Only the empty string is changed: "" becomes null, while null and non-empty text pass
		// through.
		if (description != null && description.length() == 0)
		{
			description = null;
		}
		loXMLDefinition.setLogicalObjectDescription(description);

		// Any other value, null included, gives LOGICAL_UI.
		if (com.ibm.toolkit.Constants.ANALYTIC_LOGICAL_OBJECT_TYPE.equals(logicalObjectType))
		{
			loType = LogicalObjectType.LOGICAL_ANALYTIC;
		}
		else
		{
			loType = LogicalObjectType.LOGICAL_UI;
		}
		loXMLDefinition.setLogicalObjectType(loType);
		loXMLDefinition.setCreateable(logicalObjectIsCreateable);

		info("logicalObjectIsCreateable =", logicalObjectIsCreateable);
		
		loXMLDefinition.setPrimaryObjectQualifiedIdentifier(primaryObject.getQualified_identifier());
		
		List<SourceTableElement> editorExpandedTableList = null;
		
		if (linkedTablesProvider != null)
		{
			editorExpandedTableList = linkedTablesProvider.getSourceTableElements(model);
		}

		// A provider returning a null list discards a non-null model as well, so all of its fields
		// are lost from the saved file.
		if (editorExpandedTableList == null || model == null)
		{
			editorExpandedTableList = new ArrayList<>();
			model = initializeEmptyLogicalObjectModel(primaryObject, editorExpandedTableList);
		}

		modelFieldList = model.getFields();
		
		Map<String, String> expandedFromToTableReferenceId = new HashMap<String, String>();

		// Tables must be saved before fields, because saving tables is what fills
		// expandedFromToTableReferenceId for the field lookups.
		saveExpandedTablesIntoXML(loXMLDefinition.getExpandedTable(), editorExpandedTableList, expandedFromToTableReferenceId);

		saveFieldsIntoXML(loXMLDefinition.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray(), modelFieldList, expandedFromToTableReferenceId, linkedTablesProvider);

		return loXMLDefinition;
	}

	/**
	 * Finds the primary object's qualified identifier in CoreObjects.QUALIFIED_IDENTIFIERS and
	 * returns the STEREOTYPES entry at the same index. The two arrays are read as parallel, so
	 * STEREOTYPES must be at least as long. The first match wins, and null means the object is not
	 * listed. The identifier must be non-null, since equals is called on it.
	 */
	private String getCfObjectStereotype(MetadataElementPOJO primaryObject)
	{
		String result = null;
		String primaryQI = primaryObject.getQualified_identifier();
		
		for (int i=0; i<CoreObjects.QUALIFIED_IDENTIFIERS.length; i++)
		{
			if (primaryQI.equals(CoreObjects.QUALIFIED_IDENTIFIERS[i]))
			{
				result = CoreObjects.STEREOTYPES[i];
				break;
			}
		}
		
		return result;
	}

	// The first field of the model holds the primary key
	private MetadataElementPOJO getLogicalObjectTableKeyId(LogicalObjectModel model)
	{
		List<AbstractLogicalObjectFieldBase> logicalObjectFields = model.getFields();
		// Requires at least one field, and the first must be a LogicalObjectField; otherwise get
		// or the cast throws.
		LogicalObjectField primaryKey = (LogicalObjectField)logicalObjectFields.get(0);
		return primaryKey.physicalField;
	}

	// Groups the fields by the number of table links between them and the base table
	private <FieldType extends AbstractLogicalObjectFieldBase> Map<Integer,List<FieldType>> calculateFieldDistances(
			List<FieldType> loFields)
	{
		// For each field, picks the element from which its table was expanded and counts the
		// linkedBy hops from there with calculateFieldDistance. Arrays start one hop higher and
		// then add 1. Example: array table B expanded from primary P, where P has no linkedBy. Its
		// expandedFrom.linkedBy is null, giving 0 + 1 = 1, the same as a plain field of B whose
		// expandedFrom is P: calculateFieldDistance(P) = 1. Fields of P itself have no
		// expandedFrom and get 0. Unknown field types throw a RuntimeException.
		Map<Integer,List<FieldType>> distanceToFieldListMap = new HashMap<>();

		for (FieldType field : loFields)
		{
			info("Calculating distance from base table for", field.toSummaryString());
			ExpandedTable expandedTable = null;
			SourceTableElement expandedFrom = null;

			if (field instanceof LogicalObjectField)
			{
				expandedTable = ((LogicalObjectField)field).physicalFieldSource;
				if (expandedTable != null)
				{
					expandedFrom = expandedTable.expandedFrom;
				}
			}
			else if (field instanceof LogicalObjectArrayField)
			{
				expandedTable = ((LogicalObjectArrayField)field).physicalFieldSource;
				if (expandedTable != null && expandedTable.expandedFrom != null)
				{
					expandedFrom = expandedTable.expandedFrom.linkedBy;
				}

				info("Calculating distance for array", ((LogicalObjectArrayField)field).fieldname, "using", expandedFrom);
			}
			else if (field instanceof LogicalObjectObjectReferenceField)
			{
				expandedTable = ((LogicalObjectObjectReferenceField)field).expandedTable;
				info("field: ", field);
				if (expandedTable != null)
				{
					expandedFrom = expandedTable.expandedFrom;
				}
			}
			else
			{
				throw new RuntimeException(field.getClass().getCanonicalName());
			}

			// A null starting element means the field lies in the base table, so no recursion is
			// needed.
			int distance = (expandedFrom == null) ? 0 : calculateFieldDistance(expandedFrom);
			if (field instanceof LogicalObjectArrayField)
			{
				distance += 1;
			}

			// Lists are created on first use per distance; fields keep their input order within
			// each distance.
			List<FieldType> fieldList = distanceToFieldListMap.get(distance);
			if (fieldList == null)
			{
				fieldList = new ArrayList<>();
				distanceToFieldListMap.put(distance, fieldList);
			}

			info("Field", field.toSummaryString(), "has a distance of", distance);
			fieldList.add(field);
		}

		return distanceToFieldListMap;
	}

	/**
	 * Builds the engine model from the editor model. It first groups fields by distance.
	 * Distance-0 fields become root columns or root joined references. Larger distances follow in
	 * ascending order, and each field is placed in a joined table obtained from a shared cache,
	 * which creates parent tables before children. The model's first field must be the primary
	 * key, whose column name becomes the table key. The primary object's stereotype is set only
	 * when CoreObjects lists it.
	 */
	public LogicalObject convertLogicalObjectToEngineModel(
			String logicalObjectName, 
			String logicalObjectQualifiedIdentifier,
			String logicalObjectDescription,
			MetadataElementPOJO primaryObject,
			boolean creatable,
			LogicalObjectModel model)
	{
		List<AbstractLogicalObjectFieldBase> loFields = model.getFields();
		LogicalObject loObject = new LogicalObject();
		LogicalObjectDef loDef = new LogicalObjectDef();
		String baseObjectStereotype = getCfObjectStereotype(primaryObject);
		MetadataElementPOJO primaryKeyColumn = getLogicalObjectTableKeyId(model);

		info("*******************************************************************************");
		info("****  Converting a logical object into a UI-style logical object for the engine");
		info("*******************************************************************************");
		info("****  Logical object name: ", logicalObjectName);
		info("****  Logical object qualified identifier: ", logicalObjectQualifiedIdentifier);
		info("*******************************************************************************");

		loObject.setLogicalObjectDisplayName(logicalObjectName);
		loObject.setLogicalObjectName(logicalObjectQualifiedIdentifier);
		loObject.setIsCreateable(creatable);
		loObject.setTableName(primaryObject.getQualified_identifier());
		// The key uses the column's short name, not its qualified identifier.
		loObject.setTableKeyId(primaryKeyColumn.getName());
		if (baseObjectStereotype != null)
		{
			loObject.setCfObjectStereoType(baseObjectStereotype);
		}
		loObject.setDefinition(loDef);


		info("-------------------------------------------------------------------------------");
		info("Step 1: Preprocessing fields to determine distance from the primary table.");
		info("-------------------------------------------------------------------------------");
		Map<Integer,List<AbstractLogicalObjectFieldBase>> distanceToFieldListMap = calculateFieldDistances(loFields);
		
		info("-------------------------------------------------------------------------------");
		info("Step 2: Adding fields to engine's logical object that are in the primary object's base table.");
		info("-------------------------------------------------------------------------------");
		// The loop below requires a distance-0 group; the key field, sourced from the primary
		// table, gives one. Array fields never land in this group, since their distance is at
		// least 1.
		List<AbstractLogicalObjectFieldBase> fields = distanceToFieldListMap.get(0);
		List<LogicalObjectDefColumn> loDefCols = loDef.getColumns();
		
		for (AbstractLogicalObjectFieldBase field : fields)
		{
			if (field instanceof LogicalObjectField)
			{
				loDefCols.add(makeLogicalObjectDefColumn((LogicalObjectField)field));
			}
			else if (field instanceof LogicalObjectObjectReferenceField)
			{
				loDef.getJoinedTables().add(makeObjectReference((LogicalObjectObjectReferenceField)field));
			}
		}

		// Sorting makes index 0 the smallest distance. Given the distance-0 group, starting at 1
		// then covers every other group. Example: keys {2, 0, 1} become [0, 1, 2], and the loop
		// handles 1 and then 2.
		Set<Integer> distanceSet = distanceToFieldListMap.keySet();
		Integer distances[] = new Integer[distanceSet.size()];
		distanceSet.toArray(distances);
		Arrays.sort(distances);

		info("-------------------------------------------------------------------------------");
		info("Step 3: Adding fields that are not in the primary object's table.");
		info("-------------------------------------------------------------------------------");
		// Shared across all distances and keyed by ExpandedTable text, so each joined table is
		// created once and nearer tables already exist when deeper fields attach to them.
		Map<String,LogicalObjectDefTable> joinedTableCache = new HashMap<>();
		for (int i=1; i<distances.length; i++)
		{
			info("Adding fields that are", distances[i], " steps away from the primary table.");
			fields = distanceToFieldListMap.get(distances[i]);
			for (AbstractLogicalObjectFieldBase field : fields)
			{
				if (field instanceof LogicalObjectField)
				{
					LogicalObjectField normalField = (LogicalObjectField)field;
					// Creates the joined table, and any missing parents, on first use; later
					// fields from the same source text add columns to the same entry.
					LogicalObjectDefTable joinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), normalField.physicalFieldSource);
					loDefCols = joinedTable.getColumns();
					loDefCols.add(makeLogicalObjectDefColumn(normalField));
				}
				else if (field instanceof LogicalObjectObjectReferenceField)
				{
					LogicalObjectObjectReferenceField objectReference = (LogicalObjectObjectReferenceField)field;
					LogicalObjectDefTable joinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), objectReference.expandedTable);

					joinedTable.getLinkedTable().add(makeObjectReference(objectReference));
				}
				else if (field instanceof LogicalObjectArrayField)
				{
					LogicalObjectArrayField arrayField = (LogicalObjectArrayField)field;
					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					info("++++ Processing a logical object array field: ", arrayField.fieldname);
					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					
					info("++++ Substep 0: Prepping new joinedTableCache for use with the array.");
					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					// The array's own table is fetched through the outer cache, so it hangs under
					// its parent joined table like any other. It then receives the array's name,
					// flags and counts.
					LogicalObjectDefTable arrayJoinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), arrayField.physicalFieldSource);
					arrayJoinedTable.setArrayName(arrayField.fieldname);
					arrayJoinedTable.setReadOnly(arrayField.readOnly);
					arrayJoinedTable.setRequired(arrayField.required);
					// enforceUnique is set only when non-empty, and min and max counts only when
					// positive; otherwise they stay unset on the joined table.
					if (arrayField.enforceUnique != null && arrayField.enforceUnique.length() > 0)
					{
						arrayJoinedTable.setEnforceUnique(arrayField.enforceUnique);
					}
					if (arrayField.minCount > 0)
					{
						arrayJoinedTable.setMinCount(arrayField.minCount);
					}
					if (arrayField.maxCount > 0L)
					{
						arrayJoinedTable.setMaxCount(arrayField.maxCount);
					}
					arrayJoinedTable.setProminence(Integer.toString(arrayField.prominence));

					// A separate cache makes subfield tables attach under the array table's linked
					// tables instead of the root joined tables.
					Map<String,LogicalObjectDefTable> arrayJoinedTableCache = new HashMap<>();
					
					// The array table is registered under its full key and under a key without the parent link
					String arrayColDefCacheKey = arrayField.physicalFieldSource.toString();
					// The copy is changed, not the array's own source, so the full key stays
					// intact; a parent lookup whose synthetic ExpandedTable text equals either key
					// resolves to the array table.
					ExpandedTable simplifiedKey = new ExpandedTable(arrayField.physicalFieldSource);
					simplifiedKey.expandedFrom = null;
					
					arrayJoinedTableCache.put(arrayColDefCacheKey, arrayJoinedTable);
					info("Added key", arrayColDefCacheKey, "to arrayJoinedTableCache with value", arrayJoinedTable);
					arrayJoinedTableCache.put(simplifiedKey.toString(), arrayJoinedTable);
					info("Added simplified key", simplifiedKey.toString(), "to arrayJoinedTableCache with value", arrayJoinedTable);

					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					info("++++ Substep 1: Preprocessing subfields of", arrayField.fieldname, "to determine distance from array's main table");
					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					info("fields contained in the array:");
					for (AbstractLogicalObjectFieldBase containedField : arrayField.containedFields)
					{
						info(containedField.toString());
					}
					// Subfield distances come from their own expansion chains, computed the same
					// way as for top-level fields.
					Map<Integer,List<AbstractLogicalObjectFieldBase>> subFieldDistanceToFieldListMap = calculateFieldDistances(arrayField.containedFields);

					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					info("++++ Substep 2: Adding fields to engine's logical object that are in the array's main table.");
					info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					// Subfields at distance 0 become columns or references of the array table
					// itself.
					List<AbstractLogicalObjectFieldBase> arraySubfields = subFieldDistanceToFieldListMap.get(0);
					if (arraySubfields != null && !arraySubfields.isEmpty())
					{
						List<LogicalObjectDefColumn> loArrayDefCols = arrayJoinedTable.getColumns();

						for (AbstractLogicalObjectFieldBase arraySubfield : arraySubfields)
						{
							if (arraySubfield instanceof LogicalObjectField)
							{
								loArrayDefCols.add(makeLogicalObjectDefColumn((LogicalObjectField)arraySubfield));
							}
							else if (arraySubfield instanceof LogicalObjectObjectReferenceField)
							{
								arrayJoinedTable.getLinkedTable().add(makeObjectReference((LogicalObjectObjectReferenceField)arraySubfield));
							}
						}
					}

					// An array without contained fields yields an empty map, and then its table
					// stays in the outer cache.
					if (subFieldDistanceToFieldListMap.size() > 0)
					{
						Set<Integer> subfieldDistanceSet = subFieldDistanceToFieldListMap.keySet();
						Integer subfieldDistances[] = new Integer[subfieldDistanceSet.size()];
						subfieldDistanceSet.toArray(subfieldDistances);
						Arrays.sort(subfieldDistances);
						
						info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
						info("++++ Substep 3: Adding fields that are not in the array field's table.");
						info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
						
						// Distance 0 was handled above; start there only if no subfield has that distance
						int subfieldStart = 1;
						// After sorting, [0] is the smallest distance. Example: [0, 1, 2] starts
						// at index 1 because 0 was handled above, while [1, 2] starts at index 0.
						if (subfieldDistances[0] != 0)
						{
							subfieldStart = 0;
						}
						for (int j=subfieldStart; j<subfieldDistances.length; j++)
						{
							info("Adding fields that are", subfieldDistances[j], " steps away from the array field's table.");
							arraySubfields = subFieldDistanceToFieldListMap.get(subfieldDistances[j]);
	
							for (AbstractLogicalObjectFieldBase arraySubfield : arraySubfields)
							{
								// Plain fields use their physicalFieldSource and object references
								// their expandedTable; the subfield type decides which.
								ExpandedTable expandedTable
									= (arraySubfield instanceof LogicalObjectField) ? ((LogicalObjectField)arraySubfield).physicalFieldSource
									: (arraySubfield instanceof LogicalObjectObjectReferenceField) ? ((LogicalObjectObjectReferenceField)arraySubfield).expandedTable
									: null;
				
								// A table with no resolvable parent is added to the array table's
								// linked tables, not to the root list.
								LogicalObjectDefTable joinedTable = getLogicalObjectDefTable(arrayJoinedTableCache, arrayJoinedTable.getLinkedTable(), expandedTable);
				
								if (arraySubfield instanceof LogicalObjectField)
								{
									loDefCols = joinedTable.getColumns();
									loDefCols.add(makeLogicalObjectDefColumn((LogicalObjectField)arraySubfield));
								}
								else if (arraySubfield instanceof LogicalObjectObjectReferenceField)
								{
									joinedTable.getLinkedTable().add(makeObjectReference((LogicalObjectObjectReferenceField)arraySubfield));
								}
							}
						}
						
						// Dropping the array table from the outer cache means a later field with
						// the same source text gets a fresh joined table instead of this one.
						joinedTableCache.remove(arrayField.physicalFieldSource.toString());
					}
					else
					{
						info("Skipping array field because it doesn't have any child elements!");
					}
				}
				else
				{
					throw new RuntimeException(field.getClass().getCanonicalName());
				}
			}
			
			info(distances[i], ") ", fields);
		}
		
		info("-------------------------------------------------------------------------------");
		
		return loObject;
	}


	/**
	 * Checked exception for metadata that the view-based conversion cannot find; the message is
	 * the formatted error text with the missing qualified identifier.
	 */
	private class MissingViewInformation extends Exception
	{
		private static final long serialVersionUID = 1L;

		public MissingViewInformation(String qualifiedIdentifier)
		{
			super(Messages.formatMessage(com.ibm.toolkit.bo.Messages.error_missing_view_component_1, qualifiedIdentifier));
		}
	}
	
	
	/**
	 * Builds an engine column for a field read through a view. The column name is dbName of the
	 * field name, and it must exist in the metadata cache under tableQI. Example: tableQI "CFLO.X"
	 * and a dbName result "Y" are looked up as "CFLO.X.Y". When includeSelectors is true and a
	 * selector column is named, that column must also be known; any missing column throws
	 * MissingViewInformation.
	 */
	private LogicalObjectDefColumn makeLogicalObjectDefColumn(String tableQI, com.ibm.toolkit.bo.xml.LogicalObjectField field, boolean includeSelectors) throws MissingViewInformation
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		String databaseColumnName = dbName(field.getFieldname());
		String databaseColumnQI = tableQI + "." + databaseColumnName;
		String selectorColumnQI = field.getSelectorColumnQualifiedIdentifier();
		MetadataElementPOJO columnMetadata = metadataCache.byQualifiedName(databaseColumnQI);
		
		if (columnMetadata == null)
		{
			info("databaseColumnQI="+databaseColumnQI+"; ");
			throw new MissingViewInformation(databaseColumnQI);
		}

		LogicalObjectDefColumn column = new LogicalObjectDefColumn();
		column.setLogicalField(field.getFieldname());
		column.setPhysicalField(databaseColumnName);
		column.setProminence(field.getProminence().toString());
		column.setRequired(field.isRequired());
		column.setReadOnly(field.isReadOnly());
		if (includeSelectors && selectorColumnQI != null && selectorColumnQI.length() > 0)
		{
			MetadataElementPOJO selectorColumnMetadata = metadataCache.byQualifiedName(selectorColumnQI);
			if (selectorColumnMetadata == null)
			{
				info("selectorColumnQI="+selectorColumnQI+"; ");
				throw new MissingViewInformation(selectorColumnQI);
			}

			column.setSelectorColumnId(selectorColumnMetadata.getName());
			column.setSelectorOperator(field.getSelectorOperator());
			column.setSelectorClause(field.getSelectorClause());
		}

		info("Created column definition for", field.getFieldname(), "backed by column", databaseColumnName);
		
		return column;
	}


	/**
	 * Builds an engine model that reads from the generated view "CFLO." + dbName(name) instead of
	 * the source tables. Both the view and the original primary table must be in the metadata
	 * cache. Missing metadata is reported through ErrorNotifier, and the partly filled object is
	 * still returned. Array and group fields throw an uncaught RuntimeException. Object references
	 * have no branch and are skipped.
	 */
	public LogicalObject convertLogicalObjectXMLToEngineModelWithView(LogicalObjectDefinition xml)
	{
		LogicalObject loObject = new LogicalObject();
		LogicalObjectDef loDef = new LogicalObjectDef();
		String logicalObjectName = xml.getLogicalObjectName();
		String tableQI = "CFLO." + dbName(logicalObjectName); 
		MetadataCache metadataCache = DataCache.getMetadataCache();
		MetadataElementPOJO primaryObject = metadataCache.byQualifiedName(tableQI);
		
		try
		{
			if (primaryObject == null)
			{
				throw new MissingViewInformation(tableQI);
			}
			
			// The first XML entry is read as the key field and must be a plain field, or the cast
			// throws.
			LogicalObjectFieldBase primaryKeyObjectField = xml.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(0);
			com.ibm.toolkit.bo.xml.LogicalObjectField primaryKeyField = (com.ibm.toolkit.bo.xml.LogicalObjectField)primaryKeyObjectField;
			String databaseColumnName = dbName(primaryKeyField.getFieldname());

			String originalTableQI = xml.getPrimaryObjectQualifiedIdentifier();
			MetadataElementPOJO originalTable = metadataCache.byQualifiedName(originalTableQI);
			if (originalTable == null)
			{
				throw new MissingViewInformation(originalTableQI);
			}
			
			String baseObjectStereotype = getCfObjectStereotype(originalTable);
			
			loObject.setLogicalObjectName(logicalObjectName);
			loObject.setTableName(primaryObject.getQualified_identifier());
			// The key column is dbName of the first field's name, the same alias
			// buildCreateViewAndWhereClause gives that field in the view.
			loObject.setTableKeyId(databaseColumnName);
			if (baseObjectStereotype != null)
			{
				loObject.setCfObjectStereoType(baseObjectStereotype);
			}
			loObject.setDefinition(loDef);
			
			List<LogicalObjectDefColumn> loDefCols = loDef.getColumns();
			for (LogicalObjectFieldBase field : xml.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray())
			{
				if (field instanceof com.ibm.toolkit.bo.xml.LogicalObjectField)
				{
					// Selectors are left out here; the generated view already filters on them in
					// its WHERE clause.
					loDefCols.add(makeLogicalObjectDefColumn(tableQI, (com.ibm.toolkit.bo.xml.LogicalObjectField)field, false));
				}
				else if(field instanceof LogicalObjectArray)
				{
					throw new RuntimeException(field.getClass().getCanonicalName());
				}
				else if(field instanceof LogicalObjectGroup)
				{
					throw new RuntimeException(field.getClass().getCanonicalName());
				}	
			}
		}
		catch (MissingViewInformation e)
		{
			com.ibm.toolkit.datacache.ui.ErrorNotifier.databaseMetadataMissing(Activator.PLUGIN_ID, e);
		}
		
		return loObject;
	}


	/**
	 * Serializes the engine model as indented JSON with null properties omitted; Jackson failures
	 * propagate to the caller.
	 */
	public String convertLogicalObjectEngineModelToJSON(LogicalObject loeModel) throws JsonProcessingException
	{	
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		
		return mapper.writeValueAsString(loeModel);
 	}


	/**
	 * Compares seven attributes pairwise and returns false on the first mismatch. A pair matches
	 * when both sides are the same reference, null included. Otherwise both must be non-null and
	 * equal: by qualified identifier for metadata, by toString for the parent link, and by equals
	 * for the selector strings. Example: both local key columns null match, but null against a set
	 * column is a mismatch.
	 */
	public static boolean expandedTableMatchesSourceTableElement(ExpandedTable expandedTable, SourceTableElement sourceTableElement)
	{
		if (
				(expandedTable.table != sourceTableElement.table && (expandedTable.table == null || sourceTableElement.table == null || !expandedTable.table.getQualified_identifier().equals(sourceTableElement.table.getQualified_identifier())))
				||
				(expandedTable.localKeyColumn != sourceTableElement.localKeyColumn && (expandedTable.localKeyColumn == null || sourceTableElement.localKeyColumn == null || !expandedTable.localKeyColumn.getQualified_identifier().equals(sourceTableElement.localKeyColumn.getQualified_identifier())))
				||
				(expandedTable.remoteKeyColumn != sourceTableElement.remoteKeyColumn && (expandedTable.remoteKeyColumn == null || sourceTableElement.remoteKeyColumn == null || !expandedTable.remoteKeyColumn.getQualified_identifier().equals(sourceTableElement.remoteKeyColumn.getQualified_identifier())))
				||
				(expandedTable.expandedFrom != sourceTableElement.linkedBy && (expandedTable.expandedFrom == null || sourceTableElement.linkedBy == null || !expandedTable.expandedFrom.toString().equals(sourceTableElement.linkedBy.toString())))
				||
				(expandedTable.selectorColumn != sourceTableElement.selectorColumn && (expandedTable.selectorColumn == null || sourceTableElement.selectorColumn == null || !expandedTable.selectorColumn.getQualified_identifier().equals(sourceTableElement.selectorColumn.getQualified_identifier())))
				||
				(expandedTable.selectorOperator != sourceTableElement.selectorOperator && (expandedTable.selectorOperator == null || sourceTableElement.selectorOperator == null || !expandedTable.selectorOperator.equals(sourceTableElement.selectorOperator)))
				||
				(expandedTable.selectorClause != sourceTableElement.selectorClause && (expandedTable.selectorClause == null || sourceTableElement.selectorClause == null || !expandedTable.selectorClause.equals(sourceTableElement.selectorClause)))
				)
		{
			return false;
		}

		return true;
	}


	/**
	 * Copies each attribute by reference, with linkedBy becoming expandedFrom; the result shares
	 * metadata objects and the parent element with the input.
	 */
	public static ExpandedTable sourceTableElementToExpandedTable(SourceTableElement sourceTableElement)
	{
		ExpandedTable result = new ExpandedTable();
		
		result.table = sourceTableElement.table;
		result.selectorColumn = sourceTableElement.selectorColumn;
		result.selectorOperator = sourceTableElement.selectorOperator;
		result.selectorClause = sourceTableElement.selectorClause;
		result.expandedFrom = sourceTableElement.linkedBy;
		
		result.localKeyColumn = sourceTableElement.localKeyColumn;
		result.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		
		return result;
	}


	/**
	 * Same mapping as sourceTableElementToExpandedTable, applied to the element held by an
	 * ExpandedTableModel.
	 */
	public static ExpandedTable expandedTableModelToExpandedTable(ExpandedTableModel expandedTableModel)
	{
		ExpandedTable result = new ExpandedTable();
		SourceTableElement sourceTableElement = expandedTableModel.getSourceTableElement();
		result.table = sourceTableElement.table;
		result.localKeyColumn = sourceTableElement.localKeyColumn;
		result.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		result.selectorColumn = sourceTableElement.selectorColumn;
		result.selectorOperator = sourceTableElement.selectorOperator;
		result.selectorClause = sourceTableElement.selectorClause;
		result.expandedFrom = sourceTableElement.linkedBy;

		return result;
	}


	/**
	 * Counts the elements on the linkedBy chain, starting with the given one. Example: null gives
	 * 0; a primary element with no linkedBy gives 1; a table linked from it gives 2.
	 */
	private int calculateFieldDistance(SourceTableElement sourceTableElement)
	{
		int result = 0;
		
		if (sourceTableElement != null)
		{
			result = 1 + calculateFieldDistance(sourceTableElement.linkedBy);
		}
		
		info("distance is", result, "for", sourceTableElement);
		
		return result;
	}


	/**
	 * Builds a root or joined-table column straight from an editor field. Physical and selector
	 * columns are named by their short metadata names. The redact replacement is set only with a
	 * redact regex, and the search flag only when non-empty. physicalField must be non-null.
	 */
	private LogicalObjectDefColumn makeLogicalObjectDefColumn(
			LogicalObjectField field)
	{
		LogicalObjectDefColumn column = new LogicalObjectDefColumn();
		
		column.setLogicalField(field.fieldname);
		column.setDataType(field.datatype);
		column.setPhysicalField(field.physicalField.getName());
		column.setProminence(Integer.toString(field.prominence));
		column.setRequired(field.required);
		column.setReadOnly(field.readOnly);
		if (field.redactRegex != null && field.redactRegex.length() > 0)
		{
			column.setRedactRegex(field.redactRegex);
			if (field.redactReplacement != null && field.redactReplacement.length() > 0)
			{
				column.setRedactReplacement(field.redactReplacement);
			}
		}
		if (field.searchFlag != null && field.searchFlag.length() > 0)
		{
			column.setSearchFlag(field.searchFlag);
		}
		column.setDefaultValue(field.defaultValue);		
		if (field.selectorColumn != null)
		{
			column.setSelectorColumnId(field.selectorColumn.getName());
			column.setSelectorOperator(field.selectorOperator);
			column.setSelectorClause(field.selectorClause);
		}

		info("Created column definition for ", column.getLogicalField());
		
		return column;
	}


	/**
	 * Represents an object reference as a joined table that carries the referenced object's name
	 * and the physical column's name as its key. Counts are set only when positive, so 0 leaves
	 * them unset.
	 */
	private LogicalObjectDefTable makeObjectReference(LogicalObjectObjectReferenceField field)
	{
		LogicalObjectDefTable result = new LogicalObjectDefTable();
		
		result.setObjectReference(field.objectReferenceName);
		result.setTableKeyId(field.physicalField.getName());
		if (field.minCount > 0)
		{
			result.setMinCount(field.minCount);
		}
		if (field.maxCount > 0L)
		{
			result.setMaxCount(field.maxCount);
		}
		result.setReadOnly(field.readOnly);
		result.setRequired(field.required);
		
		return result;
	}


	/**
	 * Looks up all four qualified identifiers in the metadata cache. It returns null unless the
	 * table and both key columns are found. The selector column may be missing, and then operator
	 * and clause are blanked. Example: an unknown selector column with operator "=" yields
	 * selectorColumn null and operator "". Remaining null operator or clause values become
	 * EMPTY_STRING.
	 */
	public static SourceTableElement createSyntheticSourceTableElement(
			String tableQI, 
			String selectorColumnQI, 
			String selectorOperator,
			String selectorClause,
			String localKeyColumnQI,
			String remoteKeyColumnQI,
			SourceTableElement linkedBy)
	{
		SourceTableElement result = null;
		MetadataCache metadataCache = DataCache.getMetadataCache();
		
		MetadataElementPOJO table = metadataCache.byQualifiedName(tableQI);
		MetadataElementPOJO localKeyColumn = metadataCache.byQualifiedName(localKeyColumnQI);
		MetadataElementPOJO remoteKeyColumn = metadataCache.byQualifiedName(remoteKeyColumnQI);
		MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);

		if (table != null && localKeyColumn != null && remoteKeyColumn != null)
		{
			if (selectorColumn == null)
			{
				selectorOperator = EMPTY_STRING;
				selectorClause = EMPTY_STRING;
			}
			
			if (selectorOperator == null)
			{
				selectorOperator = EMPTY_STRING;	
			}

			if (selectorClause == null)
			{
				selectorClause = EMPTY_STRING;	
			}

			result = new SourceTableElement();
			result.table = table;
			result.localKeyColumn = localKeyColumn;
			result.remoteKeyColumn = remoteKeyColumn;
			result.selectorColumn = selectorColumn;
			result.selectorOperator = selectorOperator;
			result.selectorClause = selectorClause;
			result.linkedBy = linkedBy;
		}
		
		info("Created synthetic SourceTableElement = ", result);
		
		return result;
	}


	/**
	 * Produces the same field mapping as sourceTableElementToExpandedTable and logs the input and
	 * the result.
	 */
	public static ExpandedTable createSyntheticExpandedTable(
			SourceTableElement sourceTableElement)
	{
		info("Creating synthetic ExpandedTable for ", sourceTableElement);
		ExpandedTable result = new ExpandedTable();

		result.expandedFrom = sourceTableElement.linkedBy;
		result.selectorClause = sourceTableElement.selectorClause;
		result.selectorColumn = sourceTableElement.selectorColumn;
		result.selectorOperator = sourceTableElement.selectorOperator;
		result.table = sourceTableElement.table;
		
		result.localKeyColumn = sourceTableElement.localKeyColumn;
		result.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		
		info("Created synthetic ExpandedTable = ", result.toString());
		
		return result;
	}


	/**
	 * Starts a joined table for the expanded table. The table's qualified identifier is the name,
	 * the local key column's short name is the table key, and the remote key column's short name
	 * is the focal key. Selector settings are copied only when a selector column exists. table
	 * must be non-null.
	 */
	private LogicalObjectDefTable createNewJoinedTableCacheEntry(
			ExpandedTable expandedTable)
	{
		LogicalObjectDefTable result = new LogicalObjectDefTable();

		result.setTableName(expandedTable.table.getQualified_identifier());
		if (expandedTable.localKeyColumn != null)
		{
			result.setTableKeyId(expandedTable.localKeyColumn.getName());
		}
		if (expandedTable.remoteKeyColumn != null)
		{
			result.setFocalKeyId(expandedTable.remoteKeyColumn.getName());
		}

		info("Creating LogicalObjectDefTable for", result.getTableName());
		
		if (expandedTable.selectorColumn != null)
		{
			result.setSelectorColumnId(expandedTable.selectorColumn.getName());
			result.setSelectorOperator(expandedTable.selectorOperator);
			result.setSelectorClause(expandedTable.selectorClause);
		}
		
		return result;
	}


	// Looks up the joined table for the expanded table, creating it and its parents as needed
	private LogicalObjectDefTable getLogicalObjectDefTable(
			Map<String, LogicalObjectDefTable> joinedTableCache,
			List<LogicalObjectDefTable> joinedTableList,
			ExpandedTable expandedTable)
	{
		// Cache keys are ExpandedTable text, so two distinct objects with equal text share one
		// joined table.
		String key = expandedTable.toString();
		LogicalObjectDefTable result = null;

		result = joinedTableCache.get(key);
		if (result == null)
		{
			info("Key not in joinedTableCache: ", key);
			result = createNewJoinedTableCacheEntry(expandedTable);

			// The parent is followed only when it has a table and both key columns. Otherwise the
			// entry goes to the supplied list: the root joined tables, or an array table's linked
			// tables. Example: a parent without a remote key column, like the primary element from
			// initializeEmptyLogicalObjectModel, makes its child a top-level entry.
			if (expandedTable.expandedFrom != null 
					&& expandedTable.expandedFrom.table != null
					&& expandedTable.expandedFrom.localKeyColumn != null
					&& expandedTable.expandedFrom.remoteKeyColumn != null)
			{
				// Resolving the parent through the same cache creates missing ancestors first and
				// reuses existing ones, so siblings end up in one parent's linked tables.
				LogicalObjectDefTable parent = getLogicalObjectDefTable(joinedTableCache, joinedTableList, createSyntheticExpandedTable(expandedTable.expandedFrom));
				parent.getLinkedTable().add(result);

				info("Parent:  ", parent);
				info("Linking child:  ", result);
			}
			else
			{
				joinedTableList.add(result);

				info("Adding base column to the LO:  ", result);
			}

			info("Adding key", key, "to cache with value", result);
			// The child is cached only after its parent is resolved, so a repeat lookup returns
			// the already-linked entry without adding it again.
			joinedTableCache.put(key, result);
		}
		else
		{
			info("Key", key, "found in cache with value", result);
		}
		
		return result;
	}


	/**
	 * Runs the name through StringSanitizer with "_" as the third argument, then upper-cases it.
	 * View names, column aliases and key names all pass through here, so the SQL and the engine
	 * model spell them the same way.
	 */
	private String dbName(String name)
	{
		return StringSanitizer.sanitize(null, null, "_", name).toUpperCase();
	}


	/**
	 * SQL templates in MessageFormat syntax; the trailing number in each name is the count of
	 * arguments it takes. A doubled single quote produces one literal quote, and statements end
	 * with "@", the terminator the generated script uses.
	 */
	public class SQL
	{
		/**
		 * {0} is the schema name; the block checks the catalog and creates the schema through
		 * dynamic DDL only when it is absent.
		 */
		public static final String CREATE_SCHEMA_PREAMBLE_1 =
				"BEGIN\n" +
				"  IF NOT EXISTS ( SELECT 1 FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = ''{0}'') THEN\n" +
				"    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT(''CREATE SCHEMA {0}'');\n" +
				"  END IF;\n" +
				"END@\n\n"
				;

		/**
		 * {0} is the schema and {1} the view name; any existing view of that name is dropped
		 * before it is created again.
		 */
		public static final String DROP_OLD_VIEW_2 =
				"BEGIN\n" +
				"  IF EXISTS (SELECT 1 FROM SYSIBM.SYSVIEWS WHERE NAME = ''{1}'' AND CREATOR = ''{0}'') THEN\n" +
				"    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT(''DROP VIEW {0}.{1}'');\n" +
				"  END IF;\n" +
				"END@\n\n"
				;

		/**
		 * Example: argument 2 gives "T2".
		 */
		public static final String TABLE_ALIAS_1 =
				"T{0}"
				;

		public static final String CREATE_VIEW_FRAGMENT_2 =
				"CREATE VIEW {0}.{1} AS SELECT "
				;

		/**
		 * The choice gives no comma when the counter is 0 and a leading comma above it. Example:
		 * counter 0 gives " T1.A AS B", and counter 1 gives ", T1.A AS B".
		 */
		public static final String VIEW_COLUMN_FRAGMENT_4 =
				"{0,choice,0#|0<,} {1}.{2} AS {3}"
				;
		public static final String FROM_FRAGMENT_2 =
				" FROM {0} {1}\n"
				;
		/**
		 * Joins table {0} under alias {1} on parent alias {2}, remote column {3}, equal to local
		 * column {4}. Example: " LEFT JOIN S.B T2 ON T1.ID = T2.B_ID".
		 */
		public static final String LEFT_JOIN_FRAGMENT_5 =
				" LEFT JOIN {0} {1} ON {2}.{3} = {1}.{4}\n"
				;
		/**
		 * Appended after a join to filter the joined rows by the table's selector column, operator
		 * and clause.
		 */
		public static final String LEFT_JOIN_AND_FRAGMENT_4 =
				"           AND {0}.{1} {2} {3}\n"
				;
		/**
		 * Counter 0 opens the clause with " WHERE", and any larger counter continues it on a new
		 * line with "  AND".
		 */
		public static final String WHERE_COLUMN_FRAGMENT_5 =
				"{0,choice,0# WHERE|0<\n  AND|} {1}.{2} {3} {4}"
				;
		/**
		 * Together with the next constant, this forms "IS NOT NULL", the condition written for
		 * required fields.
		 */
		public static final String REQUIRED_WHERE_COLUMN_FRAGMENT_OPERATOR =
				"IS NOT"
				;
		public static final String REQUIRED_WHERE_COLUMN_FRAGMENT_CLAUSE =
				"NULL"
				;

		public static final String STATEMENT_TERMINAL =
				"@"
				;
		
		private SQL() {}
	}


	/**
	 * Assembles the view script in order: schema creation, drop of the old view, CREATE VIEW with
	 * its column list, FROM and joins, WHERE, then the terminator. Schema and view names are
	 * "CFLO" and dbName of the logical object name. Only plain fields are supported; other field
	 * kinds throw from the column builder.
	 */
	public String generateLogicalObjectView(LogicalObjectDefinition loDef)
	{
		Map<String,String> uuidToTableAlias = new HashMap<>();
		StringBuilder select = new StringBuilder();
		StringBuilder from = new StringBuilder();
		StringBuilder where = new StringBuilder();

		// The FROM clause must be built first, because it fills the id-to-alias map that the
		// column and WHERE builders read.
		buildFromClauseAndTableAliasMapping(from, loDef, uuidToTableAlias);
		buildCreateViewAndWhereClause(select, where, loDef, uuidToTableAlias);
		String createSchemaPreamble = Messages.formatMessage(SQL.CREATE_SCHEMA_PREAMBLE_1, "CFLO");
		String dropOldView = Messages.formatMessage(SQL.DROP_OLD_VIEW_2, "CFLO", dbName(loDef.getLogicalObjectName()));
		
		String selectString = select.toString();
		String fromString = from.toString();
		String whereString = where.toString();
		
		String generatedSql = createSchemaPreamble + dropOldView + selectString + fromString + whereString + SQL.STATEMENT_TERMINAL;
		
		info("SQL: ", generatedSql);
		
		return generatedSql;
	}


	/**
	 * Walks the saved source tables in order and gives them aliases T1, T2 and so on. The first
	 * table becomes the FROM clause, and each later one becomes a LEFT JOIN to the alias of the
	 * table its reference names. Each id is mapped to its alias after its fragment is written, so
	 * a parent must precede its children, as saveExpandedTablesIntoXML writes them. Example: P
	 * then A referencing P gives " FROM P T1" then " LEFT JOIN A T2 ON T1.<remote> = T2.<local>".
	 */
	private void buildFromClauseAndTableAliasMapping(StringBuilder fromClause, LogicalObjectDefinition loDef, Map<String,String> uuidToAlias)
	{
		int tableCounter = 0;
		List<SourceTable> requiredTables = loDef.getExpandedTable();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		boolean first = true;
		
		for (SourceTable sourceTable : requiredTables)
		{
			String thisTable = sourceTable.getTableQualifiedIdentifier();
			String thisTableAlias = Messages.formatMessage(SQL.TABLE_ALIAS_1, ++tableCounter);			
			info("Creating from clause fragment for", thisTable, thisTableAlias);
			
			if (!first)
			{
				String myColumnQI = sourceTable.getLocalKeyColumnQualifiedIdentifier();
				MetadataElementPOJO myColumn = metadataCache.byQualifiedName(myColumnQI);
				String remoteColumnQI = sourceTable.getRemoteKeyColumnQualifiedIdentifier();
				MetadataElementPOJO remoteColumn = metadataCache.byQualifiedName(remoteColumnQI);

				String remoteTableAlias = uuidToAlias.get(sourceTable.getSourceTableReference());
				String selectorColumnQI = sourceTable.getSelectorColumnQualifiedIdentifier();
				
				fromClause.append(Messages.formatMessage(SQL.LEFT_JOIN_FRAGMENT_5, thisTable, thisTableAlias, remoteTableAlias, remoteColumn.getName(), myColumn.getName()));
	
				// A selector turns into an extra AND condition on the join, filtering the joined
				// rows rather than the whole view.
				if (selectorColumnQI != null && selectorColumnQI.length() > 0)
				{
					MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
					
					fromClause.append(
							Messages.formatMessage(
									SQL.LEFT_JOIN_AND_FRAGMENT_4, 
									thisTableAlias, selectorColumn.getName(), 
									sourceTable.getSelectorOperator(),
									sourceTable.getSelectorClause()));
				}
			}
			else
			{
				first = false;
				fromClause.append(Messages.formatMessage(SQL.FROM_FRAGMENT_2, thisTable, thisTableAlias));
			}

			uuidToAlias.put(sourceTable.getSourceTableId(), thisTableAlias);
		}
		
	}
	
	
	/**
	 * Emits one view column per plain field, taken from the alias of its source table and named
	 * dbName(fieldname). fieldCounter controls the commas. selectorCounter is shared by required
	 * and selector conditions and decides between WHERE and AND. Example: a required first field
	 * with a selector adds " WHERE T1.X IS NOT NULL" then "\n  AND T1.S = v". Arrays, groups and
	 * any other entry throw a RuntimeException.
	 */
	private void buildCreateViewAndWhereClause(StringBuilder view, StringBuilder where, LogicalObjectDefinition loDef, Map<String, String> uuidToTableAlias)
	{
		String viewName = dbName(loDef.getLogicalObjectName());
		List<LogicalObjectFieldBase> fields = loDef.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		int fieldCounter = 0;
		int selectorCounter = 0;
		
		view.append(Messages.formatMessage(SQL.CREATE_VIEW_FRAGMENT_2, "CFLO", viewName));
		
		for (LogicalObjectFieldBase fieldObject : fields)
		{
			if (fieldObject instanceof com.ibm.toolkit.bo.xml.LogicalObjectField)
			{
				com.ibm.toolkit.bo.xml.LogicalObjectField field = (com.ibm.toolkit.bo.xml.LogicalObjectField)fieldObject;
				String physicalFieldQI = field.getPhysicalFieldQualifiedIdentifier();
				MetadataElementPOJO physicalField = metadataCache.byQualifiedName(physicalFieldQI);
				String fieldName = dbName(field.getFieldname());
				String tableAlias = uuidToTableAlias.get(field.getSourceTableReference());
				
				view.append(Messages.formatMessage(SQL.VIEW_COLUMN_FRAGMENT_4, fieldCounter, tableAlias, physicalField.getName(), fieldName));

				String selectorColumnQI = field.getSelectorColumnQualifiedIdentifier();
				if (field.isRequired())
				{
					where.append(Messages.formatMessage(SQL.WHERE_COLUMN_FRAGMENT_5, selectorCounter, tableAlias, physicalField.getName(), SQL.REQUIRED_WHERE_COLUMN_FRAGMENT_OPERATOR, SQL.REQUIRED_WHERE_COLUMN_FRAGMENT_CLAUSE));

					selectorCounter++;
				}

				if (selectorColumnQI != null && selectorColumnQI.length() > 0)
				{
					MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
					
					where.append(Messages.formatMessage(SQL.WHERE_COLUMN_FRAGMENT_5, selectorCounter, tableAlias, selectorColumn.getName(), field.getSelectorOperator(), field.getSelectorClause()));

					selectorCounter++;
				}

				fieldCounter++;
			}
			else if(fieldObject instanceof LogicalObjectArray)
			{
				throw new RuntimeException(fieldObject.getClass().getCanonicalName()+" not implemented");
			}
			else if(fieldObject instanceof LogicalObjectGroup)
			{
				throw new RuntimeException(fieldObject.getClass().getCanonicalName()+" not implemented");
			}
			else
			{
				throw new RuntimeException(fieldObject.getClass().getCanonicalName()+" not supported");
			}
			
		}
	}


	/**
	 * Rebuilds one SourceTableElement per saved table from metadata and records it, with its
	 * ExpandedTable, under the table's id. linkedBy is found by the reference id, so parents must
	 * come before their children. With an editor, each linked table is expanded in the editor and
	 * the editor's result is used; without one, a synthetic ExpandedTable is made. A table without
	 * a reference takes a copy of the primary expanded table.
	 */
	private void convertLogicalObjectXMLSourceTableEntriesToEditorModel(
			LogicalObjectSourceTableContainer tablesProvider, 
			SourceTableElement primarySourceTableElement,
			ExpandedTable primaryObjectExpanded,
			List<SourceTable> sourceTables,
			BusinessObjectEditorPage editor,
			Map<String, SourceTableElement> uuidToSourceTableElement,
			Map<String, ExpandedTable> uuidToExpandedTable)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		
		for (SourceTable sourceTable : sourceTables)
		{
			String sourceTableReferenceId = sourceTable.getSourceTableId();
			String linkedByRef = sourceTable.getSourceTableReference();
			info("Processing table", sourceTable.getTableQualifiedIdentifier(), "(", sourceTableReferenceId, ")", "with linkedByRef", linkedByRef);

			SourceTableElement sourceTableElement = new SourceTableElement();
			ExpandedTable expandedTable = null;
			
			sourceTableElement.table = metadataCache.byQualifiedName(sourceTable.getTableQualifiedIdentifier());
			sourceTableElement.localKeyColumn = metadataCache.byQualifiedName(sourceTable.getLocalKeyColumnQualifiedIdentifier());
			sourceTableElement.remoteKeyColumn = metadataCache.byQualifiedName(sourceTable.getRemoteKeyColumnQualifiedIdentifier());
			sourceTableElement.selectorColumn = metadataCache.byQualifiedName(sourceTable.getSelectorColumnQualifiedIdentifier());
			sourceTableElement.selectorOperator = sourceTable.getSelectorOperator();
			sourceTableElement.selectorClause = sourceTable.getSelectorClause();

			if (linkedByRef != null)
			{
				sourceTableElement.linkedBy = uuidToSourceTableElement.get(sourceTable.getSourceTableReference());
				if (editor != null)
				{
					// The provider is the model for top-level tables or the array field for an
					// array's own tables, so the expansion lands in the right place in the editor.
					ExpandedTableModel expandedTableModel = editor.expandTable(tablesProvider, sourceTableElement);
					expandedTable = expandedTableModelToExpandedTable(expandedTableModel);
				}
				else
				{
					expandedTable = createSyntheticExpandedTable(sourceTableElement);
				}
			}
			else
			{
				// A table without a parent reference is the primary table
				expandedTable = new ExpandedTable(primaryObjectExpanded);
				expandedTable.expandedFrom = null;
				if (editor != null && primarySourceTableElement != null)
				{
					// The editor's own tab of the primary table, which its fields and linked tables must match
					sourceTableElement = primarySourceTableElement;
				}
			}

			uuidToSourceTableElement.put(sourceTableReferenceId, sourceTableElement);
			uuidToExpandedTable.put(sourceTableReferenceId, expandedTable);

			info("     ", sourceTableReferenceId, "->", uuidToSourceTableElement.get(sourceTableReferenceId));
			info("     ", sourceTableReferenceId, "->", uuidToExpandedTable.get(sourceTableReferenceId));
			info("<<< expanded table: ", expandedTable);			
		}
	}


	/**
	 * Converts XML field entries in order. The first plain field is taken as the key and
	 * overwrites the model's existing first field or creates one. Later plain fields, arrays and
	 * references are added through the editor when there is one, else to the model directly.
	 * Groups throw a RuntimeException. The first flag is cleared only by a plain field, so entries
	 * of other kinds before it do not consume the key slot.
	 */
	private void convertLogicalObjectXMLFieldEntriesToEditorModel(LogicalObjectModel logicalObjectModel, Map<String, SourceTableElement> uuidToSourceTableElement,
			Map<String, ExpandedTable> uuidToExpandedTable, MetadataCache metadataCache,
			ExpandedTable primaryObjectExpanded, SourceTableElement primarySourceTableElement,
			LogicalObjectDefinition xmlLogicalObject, BusinessObjectEditorPage editor)
	{
		boolean first = true;
		List<LogicalObjectFieldBase> fields = xmlLogicalObject.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray();
		info("xml file defines", fields.size(), "fields.");
		for (LogicalObjectFieldBase fieldBase : fields)
		{
			info("converting field of type", fieldBase.getClass().getSimpleName());
			if (fieldBase instanceof com.ibm.toolkit.bo.xml.LogicalObjectField)
			{
				com.ibm.toolkit.bo.xml.LogicalObjectField field = (com.ibm.toolkit.bo.xml.LogicalObjectField)fieldBase;
				LogicalObjectField newField = null;
				
				if (!first)
				{
					newField = new LogicalObjectField();

					copyLogicalObjectFieldXMLToEditorModel(uuidToSourceTableElement, uuidToExpandedTable, field, newField);

					info("Adding field to LO:  ", newField);
					if (editor != null)
					{
						editor.addFieldToLogicalObject(newField);
					}
					else
					{
						logicalObjectModel.addFieldToLogicalObject(newField);
					}
				}
				else
				{
					// The first field is the primary key and replaces the model's existing first field
					List<AbstractLogicalObjectFieldBase> uiFields = logicalObjectModel.getFields();
					if (!uiFields.isEmpty())
					{
						// The existing first field must be a LogicalObjectField or the cast
						// throws.
						newField = (LogicalObjectField) uiFields.get(0);
					}
					else
					{
						newField = new LogicalObjectField();
						uiFields.add(newField);
					}

					copyLogicalObjectFieldXMLToEditorModel(uuidToSourceTableElement, uuidToExpandedTable, field, newField);

					// The field shares the primaryObjectExpanded object rather than a copy, so the
					// two key-column assignments below also change that shared object.
					// primarySourceTableElement is non-null in both caller branches.
					newField.physicalFieldSource = primaryObjectExpanded;
					newField.physicalFieldSource.localKeyColumn = primarySourceTableElement.localKeyColumn;
					newField.physicalFieldSource.remoteKeyColumn = primarySourceTableElement.remoteKeyColumn;
					
					info("Updated primary field to:  ", newField);
					first = false;
				}
				
				info("<<< Added field: ", newField);
			}
			else if (fieldBase instanceof LogicalObjectGroup)
			{
				throw new RuntimeException(fieldBase.getClass().getCanonicalName());
			}
			else if (fieldBase instanceof LogicalObjectArray)
			{
				LogicalObjectArray field = (LogicalObjectArray)fieldBase;
				LogicalObjectArrayField arrayField = new LogicalObjectArrayField();
				SourceTableElement arraySourceTableElement = new SourceTableElement();

				arrayField.fieldname = field.getFieldname();
				arrayField.prominence = field.getProminence().intValue();
				arrayField.required = field.isRequired();
				arrayField.readOnly = field.isReadOnly();
				arrayField.enforceUnique = field.getEnforceUnique();
				// minCount must be present in the XML; maxCount is optional, and without it the
				// field keeps its default.
				arrayField.minCount = field.getMinCount().shortValue();
				if (field.getMaxCount() != null)
				{
					arrayField.maxCount = field.getMaxCount().intValue();
				}

				info("<<< Loading array field", arrayField.fieldname);
				
				if (field.getSelectorColumnQualifiedIdentifier() != null && !field.getSelectorColumnQualifiedIdentifier().isEmpty())
				{
					arrayField.selectorColumn = metadataCache.byQualifiedName(field.getSelectorColumnQualifiedIdentifier());
					arrayField.selectorOperator = field.getSelectorOperator();
					arrayField.selectorClause = field.getSelectorClause();
				}
				arrayField.physicalField = metadataCache.byQualifiedName(field.getPhysicalFieldQualifiedIdentifier());

				// Rebuilds the array's source from its parent linkage. The parent element comes
				// from the id map, which already holds the top-level tables because the caller
				// converts tables before fields.
				if (field.getParentLinkage() != null)
				{
					SourceTable sourceTable = field.getParentLinkage();
					info("sourceTable{table =", sourceTable.getTableQualifiedIdentifier(), "; remoteKeyColumn =", sourceTable.getRemoteKeyColumnQualifiedIdentifier(), "; localKeyColumn =", sourceTable.getLocalKeyColumnQualifiedIdentifier(), "}");

					arrayField.physicalFieldSource = new ExpandedTable();
					arrayField.physicalFieldSource.localKeyColumn = metadataCache.byQualifiedName(sourceTable.getLocalKeyColumnQualifiedIdentifier());
					arrayField.physicalFieldSource.remoteKeyColumn = metadataCache.byQualifiedName(sourceTable.getRemoteKeyColumnQualifiedIdentifier());
					arrayField.physicalFieldSource.table = metadataCache.byQualifiedName(sourceTable.getTableQualifiedIdentifier());
					arrayField.physicalFieldSource.expandedFrom = uuidToSourceTableElement.get(sourceTable.getSourceTableReference());

					// Only the table is set on this element; it is what the editor expands as the
					// array's main table.
					arraySourceTableElement.table = arrayField.physicalFieldSource.table;
				}
				
				if (editor != null)
				{
					editor.expandTable(arrayField, arraySourceTableElement);
				}
				
				info("Processing source table entries");
				// The array's own tables go into the same two maps as the outer tables, so
				// subfields can resolve either, and no primary element is passed.
				convertLogicalObjectXMLSourceTableEntriesToEditorModel(arrayField, null, null, field.getExpandedTable(), editor, uuidToSourceTableElement, uuidToExpandedTable);

				info("Processing array subfields");
				// Only plain fields and object references are converted as subfields; other
				// subfield kinds are skipped.
				for (LogicalObjectFieldBase subfield : field.getSubfield2())
				{
					if (subfield instanceof com.ibm.toolkit.bo.xml.LogicalObjectField)
					{
						LogicalObjectField editorField = new LogicalObjectField();
						copyLogicalObjectFieldXMLToEditorModel(uuidToSourceTableElement, uuidToExpandedTable, (com.ibm.toolkit.bo.xml.LogicalObjectField)subfield, editorField);
						editorField.parent = arrayField;
						
						info("array subfield: ", editorField);
						arrayField.containedFields.add(editorField);
					}
					else if (subfield instanceof LogicalObjectObjectReference)
					{
						LogicalObjectObjectReferenceField editorField = new LogicalObjectObjectReferenceField();
						copyLogicalObjectFieldXMLToEditorModel(uuidToSourceTableElement, uuidToExpandedTable, (LogicalObjectObjectReference)subfield, editorField);
						editorField.parent = arrayField;

						info("array subfield: ", editorField);
						arrayField.containedFields.add(editorField);
					}
				}

				if (editor != null)
				{
					editor.addFieldToLogicalObject(arrayField);
				}
				else
				{
					logicalObjectModel.addFieldToLogicalObject(arrayField);
				}

				info("<<< Loaded complete array: ", arrayField);
			}
			else if (fieldBase instanceof LogicalObjectObjectReference)
			{
				LogicalObjectObjectReference field = (LogicalObjectObjectReference)fieldBase;
				LogicalObjectObjectReferenceField logicalObjectObjectReference = new LogicalObjectObjectReferenceField();
				// A reference id missing from the map is only logged, and the field is then stored
				// with a null expandedTable.
				ExpandedTable expandedTable = uuidToExpandedTable.get(field.getSourceTableReference());
				if (expandedTable == null)
				{
					info("loaded logical object reference is null.");
				}
				
				logicalObjectObjectReference.objectReferenceName = field.getReferenceObjectName();
				logicalObjectObjectReference.prominence = field.getProminence().intValue();
				logicalObjectObjectReference.required = field.isRequired();
				logicalObjectObjectReference.readOnly = field.isReadOnly();
				logicalObjectObjectReference.minCount = field.getMinCount().shortValue();
				if (field.getMaxCount() != null)
				{
					logicalObjectObjectReference.maxCount = field.getMaxCount().intValue();
				}
				logicalObjectObjectReference.physicalField = metadataCache.byQualifiedName(field.getPhysicalFieldQualifiedIdentifier());
				logicalObjectObjectReference.expandedTable = expandedTable;
				
				if (editor != null)
				{
					editor.addFieldToLogicalObject(logicalObjectObjectReference);
				}
				else
				{
					logicalObjectModel.addFieldToLogicalObject(logicalObjectObjectReference);
				}

				info("<<< Loaded object reference: ", logicalObjectObjectReference);
			}
		}
	}
	
	
	/**
	 * Rebuilds the editor model from a definition. With an editor, the editor's own model is
	 * filled, and the editor is told the primary object, names, description, type and creatable
	 * flag. Setting the primary object returns the expanded primary table. Without an editor, a
	 * new model and a synthetic primary element holding only the table are used. Tables are
	 * converted before fields because fields resolve their sources through the id maps the tables
	 * fill.
	 */
	public LogicalObjectModel convertLogicalObjectXMLToEditorModel(LogicalObjectDefinition xmlLogicalObject, BusinessObjectEditorPage editor)
	{
		LogicalObjectModel logicalObjectModel = (editor != null) ? editor.getLogicalObjectModel() : new LogicalObjectModel();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		String newPrimaryObjectQI = xmlLogicalObject.getPrimaryObjectQualifiedIdentifier();
		info("newPrimaryObjectQI =", newPrimaryObjectQI);
		MetadataElementPOJO newPrimaryObject = metadataCache.byQualifiedName(newPrimaryObjectQI);
		info("newPrimaryObject =", newPrimaryObject);
		
		Map<String,SourceTableElement> uuidToSourceTableElement = new HashMap<>();
		Map<String,ExpandedTable> uuidToExpandedTable = new HashMap<>();
		List<SourceTable> sourceTables = xmlLogicalObject.getExpandedTable();
		info("sourceTables =", sourceTables);
		ExpandedTable primaryObjectExpanded = null;
		SourceTableElement primarySourceTableElement = null;

		info("<<< Loading XML from file");

		if (editor != null)
		{	
			ExpandedTableModel primaryObjectExpandedModel = editor.setCoreObjectType(newPrimaryObject);
			String logicalObjectQI = xmlLogicalObject.getLogicalObjectQualifiedIdentifier();

			primaryObjectExpanded = expandedTableModelToExpandedTable(primaryObjectExpandedModel);
			primarySourceTableElement = primaryObjectExpandedModel.getSourceTableElement();
			// A missing or empty qualified identifier falls back to the logical object name.
			if (logicalObjectQI != null && !logicalObjectQI.isEmpty())
			{
				editor.setLogicalQualifiedIdentifier(logicalObjectQI);
			}
			else
			{
				editor.setLogicalQualifiedIdentifier(xmlLogicalObject.getLogicalObjectName());
			}
			editor.setLogicalName(xmlLogicalObject.getLogicalObjectName());
			editor.setLogicalDescription(xmlLogicalObject.getLogicalObjectDescription());
			editor.setLogicalObjectType(xmlLogicalObject.getLogicalObjectType().value());
			editor.setLogicalObjectIsCreatable(xmlLogicalObject.isCreateable());
		}
		else
		{
			primarySourceTableElement = new SourceTableElement();
			primarySourceTableElement.table = newPrimaryObject;
			primaryObjectExpanded = createSyntheticExpandedTable(primarySourceTableElement);
		}

		info("<<< Primary expanded object:  ", primaryObjectExpanded);

		info("primaryObjectExpanded=", primaryObjectExpanded);
		info("primarySourceTableElement=", primarySourceTableElement);

		convertLogicalObjectXMLSourceTableEntriesToEditorModel(logicalObjectModel, primarySourceTableElement, primaryObjectExpanded, sourceTables, editor, uuidToSourceTableElement, uuidToExpandedTable);
		
		convertLogicalObjectXMLFieldEntriesToEditorModel(logicalObjectModel, uuidToSourceTableElement, uuidToExpandedTable, metadataCache, primaryObjectExpanded, primarySourceTableElement, xmlLogicalObject, editor);

		info("Model IO:<LOAD>: ", logicalObjectModel);
		
		return logicalObjectModel;
	}


	/**
	 * Copies a plain XML field into an editor field. A missing default value becomes EMPTY_STRING.
	 * A missing or empty datatype falls back to the physical column's stereotype, which then
	 * requires the physical column to resolve. With a source reference, the field gets a new
	 * ExpandedTable built from the mapped one. Its key columns come from the mapped
	 * SourceTableElement, and setting them leaves the map's own ExpandedTable unchanged.
	 */
	private void copyLogicalObjectFieldXMLToEditorModel(Map<String, SourceTableElement> uuidToSourceTableElement,
			Map<String, ExpandedTable> uuidToExpandedTable, com.ibm.toolkit.bo.xml.LogicalObjectField xmlField, LogicalObjectField editorField)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		String selectorColumnQI = xmlField.getSelectorColumnQualifiedIdentifier();
		String sourceTableReference = xmlField.getSourceTableReference();

		editorField.fieldname = xmlField.getFieldname();
		info("converting xml field to editor field: ", editorField.fieldname);
		editorField.prominence = xmlField.getProminence().intValue();
		editorField.required = xmlField.isRequired();
		editorField.readOnly = xmlField.isReadOnly();
		editorField.redactRegex = xmlField.getRedactRegex();
		editorField.redactReplacement = xmlField.getRedactReplacement();
		editorField.searchFlag = xmlField.getSearchFlag();
		editorField.defaultValue = xmlField.getDefaultValue();
		if (editorField.defaultValue == null)
		{
			editorField.defaultValue = EMPTY_STRING;
		}
		editorField.physicalField = metadataCache.byQualifiedName(xmlField.getPhysicalFieldQualifiedIdentifier());
		
		String xmlFieldDatatype = xmlField.getDatatype();
		if (xmlFieldDatatype != null && !xmlFieldDatatype.isEmpty())
		{
			editorField.datatype = xmlFieldDatatype;
		}
		else
		{
			editorField.datatype = editorField.physicalField.getMetadata_element_datatype().getStereotype();
		}

		if (selectorColumnQI != null && !selectorColumnQI.isEmpty())
		{
			editorField.selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
			editorField.selectorOperator = xmlField.getSelectorOperator();
			editorField.selectorClause = xmlField.getSelectorClause();
		}
		
		if (sourceTableReference != null && !sourceTableReference.isEmpty())
		{
			ExpandedTable expandedTable = uuidToExpandedTable.get(xmlField.getSourceTableReference());
			SourceTableElement expandedSourceTableElement = uuidToSourceTableElement.get(xmlField.getSourceTableReference());

			info("  copying expandedTable", xmlField.getSourceTableReference(), "which is", expandedTable);
			editorField.physicalFieldSource = new ExpandedTable(expandedTable);
			editorField.physicalFieldSource.localKeyColumn = expandedSourceTableElement.localKeyColumn;
			editorField.physicalFieldSource.remoteKeyColumn = expandedSourceTableElement.remoteKeyColumn;
		}
	}


	/**
	 * Copies only the physical field, the reference name and, when a source reference is given, a
	 * new ExpandedTable with the mapped element's key columns. Prominence, flags and counts are
	 * not copied here.
	 */
	private void copyLogicalObjectFieldXMLToEditorModel(Map<String, SourceTableElement> uuidToSourceTableElement,
			Map<String, ExpandedTable> uuidToExpandedTable, LogicalObjectObjectReference xmlField, LogicalObjectObjectReferenceField editorField)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		String sourceTableReference = xmlField.getSourceTableReference();

		info("converting xml field to editor field: ", xmlField.getReferenceObjectName());
		editorField.physicalField = metadataCache.byQualifiedName(xmlField.getPhysicalFieldQualifiedIdentifier());
		editorField.objectReferenceName = xmlField.getReferenceObjectName();
		
		if (sourceTableReference != null && !sourceTableReference.isEmpty())
		{
			ExpandedTable expandedTable = uuidToExpandedTable.get(xmlField.getSourceTableReference());
			SourceTableElement expandedSourceTableElement = uuidToSourceTableElement.get(xmlField.getSourceTableReference());

			editorField.expandedTable = new ExpandedTable(expandedTable);
			editorField.expandedTable.localKeyColumn = expandedSourceTableElement.localKeyColumn;
			editorField.expandedTable.remoteKeyColumn = expandedSourceTableElement.remoteKeyColumn;
		}
	}
}
