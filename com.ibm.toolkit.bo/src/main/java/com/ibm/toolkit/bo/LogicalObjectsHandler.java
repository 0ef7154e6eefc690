package com.ibm.toolkit.bo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDef;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn;
import com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.FileTypes;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.xml.LogicalObjectArray;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectField;
import com.ibm.toolkit.bo.xml.LogicalObjectFieldBase;
import com.ibm.toolkit.bo.xml.LogicalObjectGroup;
import com.ibm.toolkit.bo.xml.LogicalObjectType;
import com.ibm.toolkit.bo.xml.SourceTable;
import com.ibm.toolkit.datacache.ui.CoreObjects;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class LogicalObjectsHandler {
	public static final String JAXB_INSTANCE_NAME = "com.ibm.toolkit.bo.xml";
	public static final String JAXB_XML_NAMESPACE = "http://xml.bo.toolkit.ibm.com";
	public static final String JAXB_ROOT_ELEMENT = "logicalObjectDefinition";

	public LogicalObjectDefinition createNewLogicalObject(String logicalObjectName, String coreTableQI) {
		LogicalObjectDefinition loXMLDefinition;

		loXMLDefinition = new LogicalObjectDefinition();
		
		MetadataCache metadataCache = DataCache.getMetadataCache();
		// coreTableQI must resolve in the metadata cache; the result is dereferenced without a
		// check.
		MetadataElementPOJO coreTable = metadataCache.byQualifiedName(coreTableQI);
		
		loXMLDefinition.setLogicalObjectName(logicalObjectName);
		// A new object uses its name as its qualified identifier; it is UI-typed and not
		// creatable.
		loXMLDefinition.setLogicalObjectQualifiedIdentifier(logicalObjectName);
		loXMLDefinition.setLogicalObjectType(LogicalObjectType.LOGICAL_UI);
		loXMLDefinition.setCreateable(false);
		loXMLDefinition.setPrimaryObjectQualifiedIdentifier(coreTable.getQualified_identifier());
		
		return loXMLDefinition;
	}
	
	public LogicalObjectDefinition loadLogicalObject(IFile inputFile) {
		LogicalObjectDefinition logicalObject = null;
		try {			
			IPath path = inputFile.getLocation();
			
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
	        IFileInfo fileInfo = fileStore.fetchInfo();
	
		 Activator.info("path =", path, "; length =", fileInfo.getLength());
			// An empty file is opened as a new object named after the file, without its extension
			// ("Foo" plus the extension gives "Foo"). The first core object becomes its primary
			// table.
			if (fileInfo.getLength() > 0) {
				try (InputStream inputStream = inputFile.getContents()) {
					logicalObject = loadLogicalObject(inputStream);
				}
			} else {
				String boName = inputFile.getName();
				
				if (boName.endsWith(FileTypes.LOGICAL_OBJECT.getExtension())) {
					boName = boName.substring(0, boName.length() - FileTypes.LOGICAL_OBJECT.getExtension().length());
				}
				
				logicalObject = createNewLogicalObject(boName, CoreObjects.QUALIFIED_IDENTIFIERS[0]);
			}
		} catch (Throwable t) {
			ErrorNotifier.xmlParsingError(Activator.PLUGIN_ID, inputFile.getName(), t);
			logicalObject = null;
		}
		
		return logicalObject;
	}
	
	public LogicalObjectDefinition loadLogicalObject(InputStream inputStream) throws JAXBException {
		LogicalObjectDefinition logicalObject = null;
		JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_INSTANCE_NAME);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		JAXBElement<LogicalObjectDefinition> elem = (JAXBElement<LogicalObjectDefinition>)jaxbUnmarshaller.unmarshal(inputStream);
	
		logicalObject = elem.getValue();
		
		// Update Logical Object file with type if it doesn't exist
		if (logicalObject.getLogicalObjectType() == null) {
			logicalObject.setLogicalObjectType(LogicalObjectType.LOGICAL_ANALYTIC);
			for (LogicalObjectFieldBase field : logicalObject.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray()) {
				if (field instanceof LogicalObjectField) {
					LogicalObjectField loField = (LogicalObjectField) field;
					if (loField.getProminence() == null) {
						loField.setProminence(BigInteger.ONE);
						loField.setRequired(false);
						loField.setReadOnly(true);
					}
				}
			}
		}
		
		// "Expand" Logical Object file with logicalObjectQualifiedIdentifier if it doesn't exist
		String logicalObjectQI = logicalObject.getLogicalObjectQualifiedIdentifier();
		// Empty and missing identifiers both fall back to the object name.
		if (logicalObjectQI == null || logicalObjectQI.isEmpty()) {
			logicalObject.setLogicalObjectQualifiedIdentifier(logicalObject.getLogicalObjectName());
		}
		
		List<LogicalObjectFieldBase> fields = logicalObject.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray();
		if (fields != null && !fields.isEmpty()) {
			for (LogicalObjectFieldBase field : fields) {
				if (field instanceof LogicalObjectArray) {
					LogicalObjectArray arrayField = (LogicalObjectArray) field;
					
					// Move contained fields to proper list if needed
					List<LogicalObjectField> oldContainedFields = arrayField.getSubfield(); 
					List<LogicalObjectFieldBase> newContainedFields = arrayField.getSubfield2(); 

					// Subfields in the older list are appended to the newer one and the old list
					// is cleared, so loading the same object twice does not copy them again.
					if (oldContainedFields != null && !oldContainedFields.isEmpty()) {
						for (LogicalObjectField oldField : oldContainedFields) {
							newContainedFields.add(oldField);
						}
						oldContainedFields.clear();
					}
				}
			}
		} else {
			return logicalObject;
		}
		
		return logicalObject;
	}

	private class MissingViewInformation extends Exception {
		private static final long serialVersionUID = 1L;
		public MissingViewInformation(String qualifiedIdentifier) {
			super(Messages.formatMessage(Messages.error_missing_view_component_1, qualifiedIdentifier));
		}
	}

	private String getCfObjectStereotype(MetadataElementPOJO primaryObject) {
		String result = null;
		
		String primaryQI = primaryObject.getQualified_identifier();

		// QUALIFIED_IDENTIFIERS and STEREOTYPES are parallel arrays, matched by index. The result
		// is null when the primary object is not one of them, and callers then leave the
		// stereotype unset.
		for(int i = 0; i < CoreObjects.QUALIFIED_IDENTIFIERS.length; i += 1) {
			if(primaryQI.equals(CoreObjects.QUALIFIED_IDENTIFIERS[i])) {
				result = CoreObjects.STEREOTYPES[i];
				break;
			}
		}
		
		return result;
	}

	
	private MetadataElementPOJO getLogicalObjectTableKeyId(LogicalObjectModel model) {
		// What is the name of the column in the base table that we'll use as the PK?
		List<AbstractLogicalObjectFieldBase> logicalObjectFields = model.getFields();
		// The first field of the model is taken as the primary key and must be a plain
		// LogicalObjectField, or the cast fails.
		com.ibm.toolkit.bo.data.LogicalObjectField primaryKey = (com.ibm.toolkit.bo.data.LogicalObjectField) logicalObjectFields.get(0);
		
		return primaryKey.physicalField;
	}
	
	/**
	 * Examines each field in loFields and computes how many tables it is from the base table in the tree.
	 * 
	 * @param loFields List of fields in a logical object model.
	 * @return Map of integer indices to a sublist of all fields at the same distance.
	 */
	private <FieldType extends AbstractLogicalObjectFieldBase> Map<Integer, List<FieldType>> calculateFieldDistances(List<FieldType> loFields) {
		Map<Integer, List<FieldType>> distanceToFieldListMap = new HashMap<Integer, List<FieldType>>();

		for(FieldType field : loFields) {
			Activator.info("Calculating distance from base table for", field.toSummaryString());
			
			ExpandedTable expandedTable = null;
			SourceTableElement expandedFrom = null;
			
			if(field instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
				expandedTable = ((com.ibm.toolkit.bo.data.LogicalObjectField)field).physicalFieldSource;
				
				if(expandedTable != null) {
					expandedFrom = expandedTable.expandedFrom;
				}			
			}
			else if(field instanceof LogicalObjectArrayField) {
				expandedTable = ((LogicalObjectArrayField)field).physicalFieldSource;
				
				if(expandedTable != null) {
					// Arrays measure from the table their own table was reached from, one level
					// up. The +1 below adds that level back, so an array whose table hangs
					// directly off the base table ends at distance 1.
					expandedFrom = expandedTable.expandedFrom.linkedBy;
				}
				
				Activator.info("Calculating distance for array", ((LogicalObjectArrayField) field).fieldname, "using", expandedFrom);
			}
			else if(field instanceof LogicalObjectObjectReferenceField) {
				expandedTable = ((LogicalObjectObjectReferenceField)field).expandedTable;
				Activator.info("field: ", field);
				if(expandedTable != null) {
					expandedFrom = expandedTable.expandedFrom;
				}
			}
			else {
				// Field subclasses other than the three handled here are rejected, with the class
				// name as the message.
				throw new RuntimeException(field.getClass().getCanonicalName());
			}

			// If it doesn't have anything in expandedFrom, it means that the field's in the main table
			int distance = (expandedFrom == null) ? 0 : calculateFieldDistance(expandedFrom);
			
			// If it's an array field, increment the distance the table containing the array.
			if(field instanceof LogicalObjectArrayField) {
				distance += 1;
			}

			List<FieldType> fieldList = distanceToFieldListMap.get(distance);
			
			if(fieldList == null) {
				fieldList = new ArrayList<FieldType>();
				distanceToFieldListMap.put(distance, fieldList);
			}

			Activator.info("Field", field.toSummaryString(), "has a distance of", distance);
			
			fieldList.add(field);
		}

		return distanceToFieldListMap;
	}
	
	public LogicalObject convertLogicalObjectToEngineModel(String logicalObjectName, String logicalObjectQualifiedIdentifier, String logicalObjectDescription, 
														   MetadataElementPOJO primaryObject, boolean creatable, LogicalObjectModel model) {
		List<AbstractLogicalObjectFieldBase> loFields;
		LogicalObject loObject;
		LogicalObjectDef loDef;
		List<LogicalObjectDefColumn> loDefCols;
		String baseObjectStereotype;
		MetadataElementPOJO primaryKeyColumn;
		List<AbstractLogicalObjectFieldBase> fields;
		
		loFields = model.getFields();
		loObject = new LogicalObject();
		loDef = new LogicalObjectDef();
		baseObjectStereotype = getCfObjectStereotype(primaryObject);
		primaryKeyColumn = getLogicalObjectTableKeyId(model);
		
		Activator.info("*******************************************************************************");
		Activator.info("****  Converting a logical object into a UI-style business object for the engine");
		Activator.info("*******************************************************************************");
		Activator.info("****  Logical object name: ", logicalObjectName);
		Activator.info("****  Logical object qualified identifier: ", logicalObjectQualifiedIdentifier);
		Activator.info("*******************************************************************************");

		// Initialize the logical object to be used by the engine.
		loObject.setLogicalObjectDisplayName(logicalObjectName);
		// The engine name is the qualified identifier; the plain name is only for display.
		loObject.setLogicalObjectName(logicalObjectQualifiedIdentifier);
		loObject.setIsCreateable(creatable);
		loObject.setTableName(primaryObject.getQualified_identifier());
		// The engine keys the object by the base table and the physical column of the first model
		// field.
		loObject.setTableKeyId(primaryKeyColumn.getName());
		
		if( baseObjectStereotype != null) {
			loObject.setCfObjectStereoType(baseObjectStereotype);
		}

		// Pass the logical object's definition to the logical object.
		loObject.setDefinition(loDef);

		Activator.info("-------------------------------------------------------------------------------");
		Activator.info("Step 1: Preprocessing fields to determine distance from the primary table.");
		Activator.info("-------------------------------------------------------------------------------");

		Map<Integer, List<AbstractLogicalObjectFieldBase>> distanceToFieldListMap = calculateFieldDistances(loFields);

		Activator.info("-------------------------------------------------------------------------------");
		Activator.info("Step 2: Adding fields to engine's logical object that are in the primary object's base table.");
		Activator.info("-------------------------------------------------------------------------------");
		
		// Null when no field is in the base table, and the loop below dereferences it, so the
		// model must hold at least one base-table field.
		fields = distanceToFieldListMap.get(0);

		loDefCols = loDef.getColumns();

		for(AbstractLogicalObjectFieldBase field : fields) {
			if(field instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
				loDefCols.add(makeLogicalObjectDefColumn((com.ibm.toolkit.bo.data.LogicalObjectField) field));
			}
			else if(field instanceof LogicalObjectObjectReferenceField) {
				loDef.getJoinedTables().add(makeObjectReference((LogicalObjectObjectReferenceField) field));
			}
		}

		// Sort the set of distances, this ensures that we process the fields at increasing distances in order.
		Set<Integer> distanceSet = distanceToFieldListMap.keySet();
		Integer[] distances = new Integer[distanceSet.size()];

		distanceSet.toArray(distances);
		Arrays.sort(distances);

		Activator.info("-------------------------------------------------------------------------------");
		Activator.info("Step 3: Adding fields that are not in the primary object's table.");
		Activator.info("-------------------------------------------------------------------------------");

		/*
		 * Fields not in the primary object's table get added to the proper joined table row
		 * in the expanded table list.
		 */
		Map<String, LogicalObjectDefTable> joinedTableCache = new HashMap<String, LogicalObjectDefTable>();
		
		// Starts at 1 because distances[0] is the base-table group added in step 2. This relies on
		// at least one field being at distance 0; the primary key field taken from index 0
		// normally is.
		for(int i = 1; i < distances.length; i++) {
			LogicalObjectDefTable joinedTable;

			Activator.info("Adding fields that are", distances[i], " steps away from the primary table.");

			fields = distanceToFieldListMap.get(distances[i]);
			
			for(AbstractLogicalObjectFieldBase field : fields) {
				if(field instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
					com.ibm.toolkit.bo.data.LogicalObjectField normalField;
					
					normalField = (com.ibm.toolkit.bo.data.LogicalObjectField) field;
					joinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), normalField.physicalFieldSource);

					loDefCols = joinedTable.getColumns();
					loDefCols.add(makeLogicalObjectDefColumn(normalField));
				}
				else if(field instanceof LogicalObjectObjectReferenceField) {
					LogicalObjectObjectReferenceField objectReference;
					
					objectReference = (LogicalObjectObjectReferenceField) field;
					joinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), objectReference.expandedTable);

					joinedTable.getLinkedTable().add(makeObjectReference(objectReference));
				}
				else if(field instanceof LogicalObjectArrayField) {
					LogicalObjectArrayField arrayField = (LogicalObjectArrayField) field;
					
					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					Activator.info("++++ Processing a logical object array field: ", arrayField.fieldname);
					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

					Activator.info("++++ Substep 0: Prepping new joinedTableCache for use with the array.");
					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");				

					// Get the JoinedTable entry where we'll insert the array, and update properties that are specific to the array.
					LogicalObjectDefTable arrayJoinedTable = getLogicalObjectDefTable(joinedTableCache, loObject.getDefinition().getJoinedTables(), arrayField.physicalFieldSource);
					arrayJoinedTable.setArrayName(arrayField.fieldname);
					arrayJoinedTable.setReadOnly(arrayField.readOnly);
					arrayJoinedTable.setRequired(arrayField.required);
					// Non-positive counts leave the engine's bounds unset.
					if(arrayField.minCount > 0) {
						arrayJoinedTable.setMinCount(arrayField.minCount);
					}
					if(arrayField.maxCount > 0) {
						arrayJoinedTable.setMaxCount(arrayField.maxCount);
					}
					arrayJoinedTable.setProminence(Integer.toString(arrayField.prominence));
					
					// To use getLogicalObjectDefTable for the arrays, we need a cache that the
					// methods can populate while descending the tree of logical object array fields.
					Map<String, LogicalObjectDefTable> arrayJoinedTableCache = new HashMap<String, LogicalObjectDefTable>();
					// Lookups below key on expandedTable.toString(). The array's table is
					// registered under its full key and under a copy without expandedFrom, so
					// subfields using either form land in arrayJoinedTable instead of creating a
					// second linked table.
					String arrayColDefCacheKey = arrayField.physicalFieldSource.toString();
					ExpandedTable simplifiedKey = new ExpandedTable(arrayField.physicalFieldSource);
					simplifiedKey.expandedFrom = null;
					
					// Add both the key created from the source field's expandedFrom AND the simplified key (no expandedFrom) to the cache 
					arrayJoinedTableCache.put(arrayColDefCacheKey, arrayJoinedTable);
					Activator.info("Added key", arrayColDefCacheKey, "to arrayJoinedTableCache with value", arrayJoinedTable);
					arrayJoinedTableCache.put(simplifiedKey.toString(), arrayJoinedTable);
					Activator.info("Added simplified key", simplifiedKey.toString(), "to arrayJoinedTableCache with value", arrayJoinedTable);

					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					Activator.info("++++ Substep 1: Preprocessing subfields of", arrayField.fieldname, "to determine distance from array's main table");
					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					
					Activator.info("fields contained in the array:");
					for(AbstractLogicalObjectFieldBase containedField : arrayField.containedFields) {
						Activator.info(containedField.toString());
					}

					Map<Integer, List<AbstractLogicalObjectFieldBase>> subFieldDistanceToFieldListMap = calculateFieldDistances(arrayField.containedFields);
					List<AbstractLogicalObjectFieldBase> arraySubfields;

					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					Activator.info("++++ Substep 2: Adding fields to engine's logical object that are in the array's main table.");
					Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

					// In this substep, the target logical object def table will be the arrayJoinedTable
					arraySubfields = subFieldDistanceToFieldListMap.get(0);
					
					if(arraySubfields != null && !arraySubfields.isEmpty()) {
						List<LogicalObjectDefColumn> loArrayDefCols = arrayJoinedTable.getColumns();
						
						for(AbstractLogicalObjectFieldBase arraySubfield : arraySubfields) {
							if(arraySubfield instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
								loArrayDefCols.add(makeLogicalObjectDefColumn((com.ibm.toolkit.bo.data.LogicalObjectField) arraySubfield));
							} else if(arraySubfield instanceof LogicalObjectObjectReferenceField) {
								arrayJoinedTable.getLinkedTable().add(makeObjectReference((LogicalObjectObjectReferenceField) arraySubfield));
							}
						}
					}

					if(subFieldDistanceToFieldListMap.size() > 0) {
						// Sort the set of distances, this ensures that we process the fields at increasing distances in order.
						Set<Integer> subfieldDistanceSet = subFieldDistanceToFieldListMap.keySet();
						Integer[] subfieldDistances = new Integer[subfieldDistanceSet.size()];

						subfieldDistanceSet.toArray(subfieldDistances);
						Arrays.sort(subfieldDistances);

						Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
						Activator.info("++++ Substep 3: Adding fields that are not in the array field's table.");
						Activator.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
						
						// Index 0 of subfieldDistances is already handled by substep 2 only when
						// it is distance 0. If no subfield sits in the array's own table, the loop
						// starts at 0 so the nearest group is not skipped.
						int subfieldStart = 1;
						if(subfieldDistances[0] != 0) {
							subfieldStart = 0;
						}
						for(int j = subfieldStart; j < subfieldDistances.length; j += 1) {
							Activator.info("Adding fields that are", subfieldDistances[j], " steps away from the array field's table.");

							arraySubfields = subFieldDistanceToFieldListMap.get(subfieldDistances[j]);
			
							for(AbstractLogicalObjectFieldBase arraySubfield : arraySubfields) {
								ExpandedTable expandedTable = null;

								if(arraySubfield instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
									expandedTable = ((com.ibm.toolkit.bo.data.LogicalObjectField) arraySubfield).physicalFieldSource;
								} else if(arraySubfield instanceof LogicalObjectObjectReferenceField) {
									expandedTable = ((LogicalObjectObjectReferenceField) arraySubfield).expandedTable;
								}

								// New tables for subfields are linked under arrayJoinedTable, not
								// at the top level of the definition, and are cached only in
								// arrayJoinedTableCache.
								joinedTable = getLogicalObjectDefTable(arrayJoinedTableCache, arrayJoinedTable.getLinkedTable(), expandedTable);
								
								if(arraySubfield instanceof com.ibm.toolkit.bo.data.LogicalObjectField) {
									loDefCols = joinedTable.getColumns();
									loDefCols.add(makeLogicalObjectDefColumn((com.ibm.toolkit.bo.data.LogicalObjectField) arraySubfield));
								} else if(arraySubfield instanceof LogicalObjectObjectReferenceField) {
									joinedTable.getLinkedTable().add(makeObjectReference((LogicalObjectObjectReferenceField) arraySubfield));
								}
							}
						}

						// Update the generic cache to remove the processed array
						joinedTableCache.remove(arrayField.physicalFieldSource.toString());
					} else {
						Activator.info("Skipping array field because it doesn't have any child elements!");				
					}
				}
				else {
					throw new RuntimeException(field.getClass().getCanonicalName());
				}
			}
			
			Activator.info(distances[i], ") ", fields);
		}

		Activator.info("-------------------------------------------------------------------------------");

		return(loObject);
	}

	public LogicalObject convertLogicalObjectXMLToEngineModelWithView(LogicalObjectDefinition xml) {
		LogicalObject loObject;
		LogicalObjectDef loDef;
		LogicalObjectField primaryKeyField;
		LogicalObjectFieldBase primaryKeyObjectField;
		List<LogicalObjectDefColumn> loDefCols;
		String logicalObjectName;
		String baseObjectStereotype;
		String databaseColumnName;
		String originalTableQI;
		String tableQI;

		loObject = new LogicalObject();
		loDef = new LogicalObjectDef();
		
		logicalObjectName = xml.getLogicalObjectName();
		// The view name is built with the same dbName rule as generateLogicalObjectView, so this
		// lookup finds that generated view.
		tableQI = "CFLO." + dbName(logicalObjectName);

		MetadataCache metadataCache = DataCache.getMetadataCache();
		MetadataElementPOJO primaryObject = metadataCache.byQualifiedName(tableQI);

		MetadataElementPOJO originalTable;
		try {
			// We expect a specific view for the logical object.
			if(primaryObject == null) {
				throw new MissingViewInformation(tableQI);
			}

			// What is the name of the column in the base table that we'll use as the PK?
			primaryKeyObjectField = xml.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(0);
			primaryKeyField = (LogicalObjectField) primaryKeyObjectField;
			databaseColumnName = StringSanitizer.sanitize(null, null, "_", primaryKeyField.getFieldname()).toUpperCase();
			
			// Determine the type of object, must identify, search, sort, etc..
			originalTableQI = xml.getPrimaryObjectQualifiedIdentifier();
			originalTable = metadataCache.byQualifiedName(originalTableQI);
			if(originalTable == null) {
				throw new MissingViewInformation(originalTableQI);
			}

			baseObjectStereotype = getCfObjectStereotype(originalTable);
			
			loObject.setLogicalObjectName(logicalObjectName);
			loObject.setTableName(primaryObject.getQualified_identifier());
			loObject.setTableKeyId(databaseColumnName);

			if(baseObjectStereotype != null) {
				loObject.setCfObjectStereoType(baseObjectStereotype);
			}

			loObject.setDefinition(loDef);

			// Add some columns, this will be the majority of the business object.
			loDefCols = loDef.getColumns();
			
			for(LogicalObjectFieldBase field : xml.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray()) {
				if(field instanceof LogicalObjectField) {
					// Selectors are left out because the view's WHERE clause already applies each
					// field's selector.
					loDefCols.add(makeLogicalObjectDefColumn(tableQI, (LogicalObjectField) field, false));
				}
				else if(field instanceof LogicalObjectArray) {
					// Arrays and groups are not supported with a view and raise an exception.
					throw new RuntimeException(field.getClass().getCanonicalName());
				}
				else if(field instanceof LogicalObjectGroup) {
					throw new RuntimeException(field.getClass().getCanonicalName());
				}
			}
		}
		catch(MissingViewInformation e) {
			com.ibm.toolkit.datacache.ui.ErrorNotifier.databaseMetadataMissing(Activator.PLUGIN_ID, e);
		}
		
		return(loObject);
	}
	
	/**
	 * This method converts the provided LogicalObject into a JSON-ified string.
	 * 
	 * @param loeModel the model to convert to a string.
	 * @return a JSON-ified string of the supplied logical object model.
	 * @throws JsonProcessingException if there is a problem processing the logical object model into a string
	 */
	public String convertLogicalObjectEngineModelToJSON(LogicalObject loeModel) throws JsonProcessingException {
		ObjectMapper mapper;
		
		mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Properties that are null are left out of the JSON rather than written as null.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		return(mapper.writeValueAsString(loeModel));
	}

	public static boolean expandedTableMatchesSourceTableElement(ExpandedTable expandedTable, SourceTableElement sourceTableElement) {
		boolean result = true;
		
		// A property matches when both sides are the same reference, or when both are non-null and
		// equal by qualified identifier. expandedFrom and linkedBy compare by toString, and the
		// selector strings by equals. Null on only one side is a mismatch.
		if(((expandedTable.table != sourceTableElement.table) && ((expandedTable.table == null) || (sourceTableElement.table == null) || (!expandedTable.table.getQualified_identifier().equals(sourceTableElement.table.getQualified_identifier())))) ||
		   ((expandedTable.localKeyColumn != sourceTableElement.localKeyColumn) && ((expandedTable.localKeyColumn == null) || (sourceTableElement.localKeyColumn == null) || (!expandedTable.localKeyColumn.getQualified_identifier().equals(sourceTableElement.localKeyColumn.getQualified_identifier())))) || 
		   ((expandedTable.remoteKeyColumn != sourceTableElement.remoteKeyColumn) && ((expandedTable.remoteKeyColumn == null) || (sourceTableElement.remoteKeyColumn == null) || (!expandedTable.remoteKeyColumn.getQualified_identifier().equals(sourceTableElement.remoteKeyColumn.getQualified_identifier())))) ||
		   ((expandedTable.expandedFrom != sourceTableElement.linkedBy) && ((expandedTable.expandedFrom == null) || (sourceTableElement.linkedBy == null) || (!expandedTable.expandedFrom.toString().equals(sourceTableElement.linkedBy.toString())))) ||
		   ((expandedTable.selectorColumn != sourceTableElement.selectorColumn) && ((expandedTable.selectorColumn == null) || (sourceTableElement.selectorColumn == null) || (!expandedTable.selectorColumn.getQualified_identifier().equals(sourceTableElement.selectorColumn.getQualified_identifier())))) ||
		   ((expandedTable.selectorOperator != sourceTableElement.selectorOperator) && ((expandedTable.selectorOperator == null) || (sourceTableElement.selectorOperator == null) || (!expandedTable.selectorOperator.equals(sourceTableElement.selectorOperator)))) ||
		   ((expandedTable.selectorClause != sourceTableElement.selectorClause) && ((expandedTable.selectorClause == null) || (sourceTableElement.selectorClause == null) || (!expandedTable.selectorClause.equals(sourceTableElement.selectorClause))))) {
			result = false;
		}
		
		return(result);
	}
	
	public static ExpandedTable sourceTableElementToExpandedTable(SourceTableElement sourceTableElement) {
		ExpandedTable result;
		
		result = new ExpandedTable();
		
		result.table = sourceTableElement.table;
		result.selectorColumn = sourceTableElement.selectorColumn;
		result.selectorOperator = sourceTableElement.selectorOperator;
		result.selectorClause = sourceTableElement.selectorClause;
		result.expandedFrom = sourceTableElement.linkedBy;
		result.localKeyColumn = sourceTableElement.localKeyColumn;
		result.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		
		return(result);
	}

	/**
	 * Counts the elements in the linkedBy chain, one per element. Null gives 0, a single element
	 * gives 1, and A linked by B gives 2. The recursion ends at the first null linkedBy.
	 */
	private int calculateFieldDistance(SourceTableElement sourceTableElement) {
		int result = 0;

		if(sourceTableElement != null) {
			result += (1 + calculateFieldDistance(sourceTableElement.linkedBy));
		}

		Activator.info("distance is", result, "for", sourceTableElement);
		
		return(result);
	}
	
	private LogicalObjectDefColumn makeLogicalObjectDefColumn(com.ibm.toolkit.bo.data.LogicalObjectField field) {
		LogicalObjectDefColumn column;

		column = new LogicalObjectDefColumn();

		column.setLogicalField(field.fieldname);
		column.setDataType(field.datatype);
		column.setPhysicalField(field.physicalField.getName());
		column.setProminence(Integer.toString(field.prominence));
		column.setRequired(field.required);
		column.setReadOnly(field.readOnly);
		column.setDefaultValue(field.defaultValue);
		
		if(field.selectorColumn != null) {
			column.setSelectorColumnId(field.selectorColumn.getName());
			column.setSelectorOperator(field.selectorOperator);
			column.setSelectorClause(field.selectorClause);
		}
		
		Activator.info("Created column definition for ", column.getLogicalField());

		return(column);
	}

	private LogicalObjectDefTable makeObjectReference(LogicalObjectObjectReferenceField field) {
		LogicalObjectDefTable result;
		
		result = new LogicalObjectDefTable();
	
		result.setObjectReference(field.objectReferenceName);
		result.setTableKeyId(field.physicalField.getName());
		// Non-positive counts leave the engine's bounds unset.
		if(field.minCount > 0) {
			result.setMinCount(field.minCount);
		}
		if(field.maxCount > 0) {
			result.setMaxCount(field.maxCount);
		}
		result.setReadOnly(field.readOnly);
		result.setRequired(field.required);
		
		return(result);
	}

	private LogicalObjectDefColumn makeLogicalObjectDefColumn(String tableQI, LogicalObjectField field, boolean includeSelectors) throws MissingViewInformation {
		LogicalObjectDefColumn column;
		MetadataCache metadataCache;
		MetadataElementPOJO columnMetadata;
		String databaseColumnQI;
		String databaseColumnName;
		String selectorColumnQI;

		metadataCache = com.ibm.toolkit.datacache.ui.DataCache.getMetadataCache();
		databaseColumnName = StringSanitizer.sanitize(null, null,"_", field.getFieldname()).toUpperCase();
		databaseColumnQI = tableQI + "." + databaseColumnName;
		selectorColumnQI = field.getSelectorColumnQualifiedIdentifier();
		columnMetadata = metadataCache.byQualifiedName(databaseColumnQI);
		// The column must exist in the view as tableQI plus the sanitized, upper-cased field name,
		// or MissingViewInformation is thrown.
		if(columnMetadata == null) {
			Activator.info("databaseColumnQI=" + databaseColumnQI + "; ");
			throw new MissingViewInformation(databaseColumnQI);
		}
		
		column = new LogicalObjectDefColumn();
		
		column.setLogicalField(field.getFieldname());
		column.setPhysicalField(databaseColumnName);
		// Prominence must be set; legacy files get it filled in by loadLogicalObject.
		column.setProminence(field.getProminence().toString());
		column.setRequired(field.isRequired());
		column.setReadOnly(field.isReadOnly());

		// Add the selector information if requested.
		if(includeSelectors && (selectorColumnQI != null) && (selectorColumnQI.length() > 0)) {
			MetadataElementPOJO selectorColumnMetadata;

			selectorColumnMetadata = metadataCache.byQualifiedName(selectorColumnQI);
			if(selectorColumnMetadata == null) {
				Activator.info("selectorColumnQI=" + selectorColumnQI + "; ");
				throw new MissingViewInformation(selectorColumnQI);
			}
			
			column.setSelectorColumnId(selectorColumnMetadata.getName());
			column.setSelectorOperator(field.getSelectorOperator());
			column.setSelectorClause(field.getSelectorClause());
		}

		Activator.info("Created column definition for", field.getFieldname(), "backed by column", databaseColumnName);

		return(column);
	}

	public static SourceTableElement createSyntheticSourceTableElement(String tableQI, String selectorColumnQI, String selectorOperator, String selectorClause, String localKeyColumnQI, String remoteKeyColumnQI, SourceTableElement linkedBy) {
		SourceTableElement result = null;
		MetadataCache metadataCache = DataCache.getMetadataCache();
		MetadataElementPOJO table = metadataCache.byQualifiedName(tableQI);
		MetadataElementPOJO localKeyColumn = metadataCache.byQualifiedName(localKeyColumnQI);
		MetadataElementPOJO remoteKeyColumn = metadataCache.byQualifiedName(remoteKeyColumnQI);
		MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
		
		// Returns null unless the table and both key columns resolve. Without a selector column,
		// the operator and clause are forced to empty strings; otherwise nulls become empty
		// strings.
		if((table != null) && (localKeyColumn != null) && (remoteKeyColumn != null)) {
			if(selectorColumn == null) {
				selectorOperator = Constants.EMPTY_STRING;
				selectorClause = Constants.EMPTY_STRING;
			}

			if(selectorOperator == null) {
				selectorOperator = Constants.EMPTY_STRING;
			}

			if(selectorClause == null) {
				selectorClause = Constants.EMPTY_STRING;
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

		Activator.info("Created synthetic SourceTableElement = ", result);

		return(result);
	}

	public static ExpandedTable createSyntheticExpandedTable(SourceTableElement sourceTableElement) {
		ExpandedTable result;
		
		Activator.info("Creating synthetic ExpandedTable for ", sourceTableElement);

		result = new ExpandedTable();
		
		// Same field mapping as sourceTableElementToExpandedTable: linkedBy becomes expandedFrom.
		result.expandedFrom = sourceTableElement.linkedBy;
		result.selectorClause = sourceTableElement.selectorClause;
		result.selectorColumn = sourceTableElement.selectorColumn;
		result.selectorOperator = sourceTableElement.selectorOperator;
		result.table = sourceTableElement.table;
		result.localKeyColumn = sourceTableElement.localKeyColumn;
		result.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		
		Activator.info("Created synthetic ExpandedTable = ", result.toString());

		return(result);
	}

	private LogicalObjectDefTable createNewJoinedTableCacheEntry(ExpandedTable expandedTable) {
		LogicalObjectDefTable result;
		
		result = new LogicalObjectDefTable();

		// The local key becomes the table key and the remote key becomes the focal key. Each is
		// set only when present.
		result.setTableName(expandedTable.table.getQualified_identifier());

		if(expandedTable.localKeyColumn != null) {
			result.setTableKeyId(expandedTable.localKeyColumn.getName());
		}

		if(expandedTable.remoteKeyColumn != null) {
			result.setFocalKeyId(expandedTable.remoteKeyColumn.getName());
		}
		
		Activator.info("Creating LogicalObjectDefTable for", result.getTableName());
		
		if(expandedTable.selectorColumn != null) {
			result.setSelectorColumnId(expandedTable.selectorColumn.getName());
			result.setSelectorOperator(expandedTable.selectorOperator);
			result.setSelectorClause(expandedTable.selectorClause);
		}

		return(result);
	}
	
	/**
	 * This method searches the cache to identify the LogicalObjectDefTable to which a column should be added.
	 * 
	 * If there is no entry for the ExpandedTable supplied in the joinedTableCache, a new one will be created
	 * and added either to the supplied joinedTableList if the element is "root" or to its parent, which is
	 * determined by recursively descending the expandedTable's structure.
	 * 
	 * @param joinedTableCache A cache of all currently known LogicalObjectDefTable instances.
	 * @param joinedTableList The parent list where a new LogicalObjectDefTable should be added if it's a "root" entry.
	 * @param expandedTable The expandedTable we're trying to retrieve/create a LogicalObjectDefTable entry.
	 * 
	 * @return The LogicalObjectDefTable to which the field in expandedTable should be added.
	 */
	private LogicalObjectDefTable getLogicalObjectDefTable(Map<String, LogicalObjectDefTable> joinedTableCache, List<LogicalObjectDefTable> joinedTableList, ExpandedTable expandedTable) {
		LogicalObjectDefTable result;
		String key;

		key = expandedTable.toString();
		result = null;
		// The default is to return this field's entry, that is, the table where the field will appear.
		result = joinedTableCache.get(key);

		if(result == null) {
			Activator.info("Key not in joinedTableCache: ", key);

			// If there's no entry, we need to either find its parent and link ourselves below them
			// or we need to insert it into the parent list.
			result = createNewJoinedTableCacheEntry(expandedTable);

			// A parent is linked only when expandedFrom names a table and both key columns.
			// Anything less puts the new entry at the top level of joinedTableList.
			if((expandedTable.expandedFrom != null) && (expandedTable.expandedFrom.table != null) && (expandedTable.expandedFrom.localKeyColumn != null) && (expandedTable.expandedFrom.remoteKeyColumn != null)) {
				LogicalObjectDefTable parent;
				
				// The parent is resolved or created first, recursively up to the root. Its key is
				// the string of the synthetic table, so it only reuses an existing entry built
				// from the same fields.
				parent = getLogicalObjectDefTable(joinedTableCache, joinedTableList, createSyntheticExpandedTable(expandedTable.expandedFrom));
				
				parent.getLinkedTable().add(result);

				Activator.info("Parent:  ", parent);
				Activator.info("Linking child:  ", result);
			}
			else {
				// We have to add this definition to the joinedTableList so that it shows up at the top level.
				joinedTableList.add(result);

				Activator.info("Adding base column to the LO:  ", result);
			}

			Activator.info("Adding key", key, "to cache with value", result);
			// Each key is cached once it is created, so a table is added to its parent or to the
			// top-level list exactly once per cache.
			joinedTableCache.put(key, result);
		}
		else {
			Activator.info("Key", key, "found in cache with value", result);
		}
		
		return(result);
	}
	
	private String dbName(String name) {
		return StringSanitizer.sanitize(null, null, "_", name).toUpperCase();
	}
	
	/**
	 * This class holds the SQL fragments needed to create a view for a logical object definition
	 * in the CFLO schema. The view name is based on the logical object's name.
	 * 
	 * The generated SQL works as follows:
	 * 
	 * <ul>
	 * <li>First, it creates the CFLO schema if it does not already exist.</li>
	 * <li>Second, it drops the view if it exists already and replaces it.</li>
	 * <li>Third, the view selects all fields specified in the logical object's
	 * 			definition file using the names in the definition file.</li>
	 * <li>Fourth, the view identifies all source table elements referenced in the definition file.</li>
	 * <li>Finally, the view adds all of the selector components documented in the definition
	 * 			file with an implied 'and' condition. These will be inserted into the 'where'
	 * 			clause of the view.</li>
	 * </ul>
	 */
	public class SQL {
		/**
		 * In this message pattern, doubled single quotes print as one literal quote and {0} is the
		 * schema, so "CFLO" becomes SCHEMANAME = 'CFLO'. The BEGIN/END block has ';' inside, so
		 * each statement ends with STATEMENT_TERMINAL instead.
		 */
		public static final String CREATE_SCHEMA_PREAMBLE_1 = "BEGIN\n" +  
													   		   "  IF NOT EXISTS ( SELECT 1 FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = ''{0}'') THEN\n" +
													           "    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT(''CREATE SCHEMA {0}'');\n" +
													           "  END IF;\n" +
													           "END" + SQL.STATEMENT_TERMINAL + "\n\n";
		public static final String DROP_OLD_VIEW_2 =      "BEGIN\n" +
													   	  "  IF EXISTS (SELECT 1 FROM SYSIBM.SYSVIEWS WHERE NAME = ''{1}'' AND CREATOR = ''{0}'') THEN\n" +
													      "    CALL DBMS_UTILITY.EXEC_DDL_STATEMENT(''DROP VIEW {0}.{1}'');\n" +
													      "  END IF;\n" +
													      "END" + SQL.STATEMENT_TERMINAL + "\n\n";
		public static final String TABLE_ALIAS_1 = "T{0}";
		
		public static final String CREATE_VIEW_FRAGMENT_2 = "CREATE VIEW {0}.{1} AS SELECT ";

		// {0} counter for fields beyond the first one narrowed by the count literals.
		public static final String VIEW_COLUMN_FRAGMENT_4 = "{0,choice,0#|0<,} {1}.{2} AS {3}";
		
		public static final String FROM_FRAGMENT_2 = " FROM {0} {1}\n";
		public static final String LEFT_JOIN_FRAGMENT_5 = " LEFT JOIN {0} {1} ON {2}.{3} = {1}.{4}\n";

		// The following four values are combined into a .format() call to produce the SQL fragment.
		public static final String LEFT_JOIN_AND_FRAGMENT_4 = "           AND {0}.{1} {2} {3}\n";
		
		// The following five values are combined into a .format() call to produce the SQL fragment.
		// {0} counter for clause beyond the first one narrowed by the count literals.
		// {1} alias for the table containing the field
		// {2} physical field in the table
		// {3} operator to apply in the selector criteria
		// {4} value to which *3* is tested in the selector criteria
		public static final String WHERE_COLUMN_FRAGMENT_5 = "{0,choice,0# WHERE|0<\n  AND|} {1}.{2} {3} {4}";
		// This is to generate where clauses columns that are flagged required
		public static final String REQUIRED_WHERE_COLUMN_FRAGMENT_OPERATOR = "IS NOT";
		public static final String REQUIRED_WHERE_COLUMN_FRAGMENT_CLAUSE = "NULL";
		
		public static final String STATEMENT_TERMINAL = "@";

		private SQL() {}
	}
	
	/**
	 * Generates a CREATE VIEW statement for a logical object in the CFLO schema.
	 */
	public String generateLogicalObjectView(LogicalObjectDefinition loDef) {
		Map<String, String> uuidToTableAlias = new HashMap<String, String>();
		StringBuilder select = new StringBuilder();
		StringBuilder from = new StringBuilder();
		StringBuilder where = new StringBuilder();
		
		// The FROM clause is built first because it fills uuidToTableAlias, which the select list
		// and WHERE clause read to qualify each column.
		buildFromClauseAndTableAliasMapping(from, loDef, uuidToTableAlias);
		buildCreateViewAndWhereClause(select, where, loDef, uuidToTableAlias);
		
		String createSchemaPreamble = Messages.formatMessage(SQL.CREATE_SCHEMA_PREAMBLE_1, "CFLO");
		String dropOldView = Messages.formatMessage(SQL.DROP_OLD_VIEW_2, "CFLO", dbName(loDef.getLogicalObjectName()));
		String selectString = select.toString();
		String fromString = from.toString();
		String whereString = where.toString();
		
		// The create view statement is an aggregation of all the components.
		String generatedSql = createSchemaPreamble + dropOldView + selectString + fromString + whereString + SQL.STATEMENT_TERMINAL;
		
		Activator.info("SQL: ", generatedSql);

		return generatedSql;
	}
	
	private void buildFromClauseAndTableAliasMapping(StringBuilder fromClause, LogicalObjectDefinition loDef, Map<String, String> uuidToAlias) {
		int tableCounter = 0;
		List<SourceTable> requiredTables = loDef.getExpandedTable();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		boolean first = true;

		for (SourceTable sourceTable : requiredTables) {
	    	String thisTable = sourceTable.getTableQualifiedIdentifier();
	    	// Aliases are numbered from 1 in list order: T1 for the first table, T2 for the
	    	// second, and so on.
	    	String thisTableAlias = Messages.formatMessage(SQL.TABLE_ALIAS_1, ++tableCounter);
			
	    	Activator.info("Creating from clause fragment for", thisTable, thisTableAlias);

	    	// The first table in the list is the FROM base and every later one is LEFT JOINed. A
	    	// joined table's source table must come earlier in the list, because an alias is only
	    	// recorded after its own fragment is written.
	    	if (!first) {
				String myColumnQI = sourceTable.getLocalKeyColumnQualifiedIdentifier();
				MetadataElementPOJO myColumn = metadataCache.byQualifiedName(myColumnQI);
				String remoteColumnQI = sourceTable.getRemoteKeyColumnQualifiedIdentifier();
				MetadataElementPOJO remoteColumn = metadataCache.byQualifiedName(remoteColumnQI);
				String remoteTableAlias = uuidToAlias.get(sourceTable.getSourceTableReference());
				String selectorColumnQI = sourceTable.getSelectorColumnQualifiedIdentifier();
				
		    	// Add the constraint
	    		fromClause.append(Messages.formatMessage(SQL.LEFT_JOIN_FRAGMENT_5, thisTable, thisTableAlias, remoteTableAlias, remoteColumn.getName(), myColumn.getName()));
		    	
		    	// Put the selector information in place as part of the join condition
		    	if ((selectorColumnQI != null) && (selectorColumnQI.length() > 0)) {
					MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
					
					fromClause.append(Messages.formatMessage(SQL.LEFT_JOIN_AND_FRAGMENT_4, thisTableAlias, selectorColumn.getName(), sourceTable.getSelectorOperator(), sourceTable.getSelectorClause()));
		    	}
	    	}
	    	else {
	    		first = false;
	    		fromClause.append(Messages.formatMessage(SQL.FROM_FRAGMENT_2, thisTable, thisTableAlias));
	    	}
	    	
	    	// Save the mapping for later reference in the actual view.
	    	uuidToAlias.put(sourceTable.getSourceTableId(), thisTableAlias);
	    }
	}
	
	private void buildCreateViewAndWhereClause(StringBuilder view, StringBuilder where, LogicalObjectDefinition loDef, Map<String, String> uuidToTableAlias) {
    	String viewName = dbName(loDef.getLogicalObjectName());
    	List<LogicalObjectFieldBase> fields = loDef.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray();
    	MetadataCache metadataCache = DataCache.getMetadataCache();
		int fieldCounter = 0;
		int selectorCounter = 0;
		
    	// Start the view and narrow the field list to just primitives.
    	view.append(Messages.formatMessage(SQL.CREATE_VIEW_FRAGMENT_2, "CFLO", viewName));
    	
    	for (LogicalObjectFieldBase fieldObject : fields) {
    		if (fieldObject instanceof LogicalObjectField) {
    			LogicalObjectField field = (LogicalObjectField) fieldObject;
    			String physicalFieldQI = field.getPhysicalFieldQualifiedIdentifier();
    			MetadataElementPOJO physicalField = metadataCache.byQualifiedName(physicalFieldQI);
    			String fieldName = dbName(field.getFieldname());
    			String tableAlias = uuidToTableAlias.get(field.getSourceTableReference());
    			
    			// Each column is aliased as dbName(fieldname). makeLogicalObjectDefColumn(String,
    			// ...) rebuilds the same name to find the column in the generated view.
    			view.append(Messages.formatMessage(SQL.VIEW_COLUMN_FRAGMENT_4, fieldCounter, tableAlias, physicalField.getName(), fieldName));

    			String selectorColumnQI = field.getSelectorColumnQualifiedIdentifier();
				// A required field filters out rows where its physical column is NULL.
				if(field.isRequired()){
					// Build the where clause for logical objects based on constraints
					// Add an IS NOT NULL to where clause here
					where.append(Messages.formatMessage(SQL.WHERE_COLUMN_FRAGMENT_5, selectorCounter++, tableAlias, physicalField.getName(), SQL.REQUIRED_WHERE_COLUMN_FRAGMENT_OPERATOR, SQL.REQUIRED_WHERE_COLUMN_FRAGMENT_CLAUSE));
					}
    			if ((selectorColumnQI != null) && (selectorColumnQI.length() > 0)) {
					MetadataElementPOJO selectorColumn = metadataCache.byQualifiedName(selectorColumnQI);
					
					where.append(Messages.formatMessage(SQL.WHERE_COLUMN_FRAGMENT_5, selectorCounter++, tableAlias, selectorColumn.getName(), field.getSelectorOperator(), field.getSelectorClause()));
    			}
    			
    			// Increment the counter
    			fieldCounter++;
    		} else if (fieldObject instanceof LogicalObjectArray) {
    			throw new RuntimeException(fieldObject.getClass().getCanonicalName() + " not implemented");
    		} else if (fieldObject instanceof LogicalObjectGroup) {
    			throw new RuntimeException(fieldObject.getClass().getCanonicalName() + " not implemented");
    		} else {
    			throw new RuntimeException(fieldObject.getClass().getCanonicalName() + " not supported");
    		}
    	}
	}
}
