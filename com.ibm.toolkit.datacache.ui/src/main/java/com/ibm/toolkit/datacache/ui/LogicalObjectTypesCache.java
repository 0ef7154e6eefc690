package com.ibm.toolkit.datacache.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.logicalobject.LogicalTypeInfo;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Logical object types fetched over REST, sorted by name. They load in the constructor and on
 * refresh(). A failed load keeps the previous list, which is empty at construction.
 */
public class LogicalObjectTypesCache {
	public class LogicalObject {
		public long typeId;
		public String stereotype;
		public String name;
		public String description;
		public String counterFraudBaseObjectType;
	}

	public List<LogicalObject> logicalObjects = new ArrayList<LogicalObject>();

	public LogicalObjectTypesCache() {
		loadLogicalObjectData();
	}

	/**
	 * Linear scan. Returns the first entry with that typeId, or null.
	 */
	public LogicalObject getLogicalObjectById(long id) {
		LogicalObject result = null;
		for (LogicalObject logicalObject : logicalObjects) {
			if (logicalObject.typeId == id) {
				result = logicalObject;
				break;
			}
		}
		return result;
	}

	/**
	 * Gets the logical object names for display to the users. 
	 * @param includeDescription -- If true, we append the description, if not empty to logical object names. 
	 * @return Returns the list of logical object names.
	 */
	public String[] getLogicalObjectNames(boolean includeDescription) {
		// The names follow the order of logicalObjects, so index i matches list element i. A
		// description is appended only when it is non-empty.
		List<String> list = new ArrayList<String>();
		for (LogicalObject logicalObject : logicalObjects) {
			String name = logicalObject.name;
			if (includeDescription && ((logicalObject.description != null) && (logicalObject.description.length() > 0)))
				name = Messages.formatMessage(com.ibm.toolkit.Messages.label_name_with_optional_description_3, name, 1,
						logicalObject.description);
			list.add(name);
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}
	
	private void loadLogicalObjectDataViaREST(){
		
		List<LogicalTypeInfo> genericTypes = null;
		String result = null;
		
		ObjectMapper mapper = MetaDataAccessor.getObjectMapper();
		
		String url = Constants.URL.GET_LOGICAL_OBJECT_LIST;
		Activator.info("Attempting to load Logical Object Data from "+MetaDataAccessor.getBaseEndpoint()+Constants.URL.GET_LOGICAL_OBJECT_LIST);
		try {
			FCIRESTClient connectionObject = new FCIRESTClient();
			
			String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();		
			String finalURL = serverEndPointDomainName + Constants.URL.GET_LOGICAL_OBJECT_LIST;
			
			// getData returns null on a non-200 status. readValue then throws, the catch below
			// logs it, and the list is unchanged.
			result = connectionObject.getData(finalURL);
			Activator.info("Result:  "+result);
			
			genericTypes = mapper.readValue(result, new TypeReference<List<LogicalTypeInfo>>(){});
			
			// An empty reply replaces the list with an empty one.
			if (genericTypes != null && genericTypes.isEmpty()) {
				genericTypes = null;
				logicalObjects = new ArrayList<LogicalObject>();
			}
			if (genericTypes != null) {
				LogicalTypeInfo[] elements = genericTypes.toArray(new LogicalTypeInfo[genericTypes.size()]);
				// A null name throws here. The catch keeps the previous list.
				Arrays.sort(elements, new Comparator<LogicalTypeInfo>() {
						@Override
						public int compare(LogicalTypeInfo obj1, LogicalTypeInfo obj2) {
							return obj1.getName().compareTo(obj2.getName());
						}
					});
				genericTypes = Arrays.asList(elements);
			
					logicalObjects = new ArrayList<LogicalObject>(genericTypes.size());
					Activator.info("Loading " + genericTypes.size() + " logical object records");
					
					for (LogicalTypeInfo logicalTypeInfo : genericTypes){
						LogicalObject lo = new LogicalObject();
						lo.counterFraudBaseObjectType = logicalTypeInfo.getBaseCfObject();
						lo.name = logicalTypeInfo.getName();
						lo.description = logicalTypeInfo.getDescription();
						lo.stereotype = logicalTypeInfo.getStereotype();
						// loType becomes the typeId that getLogicalObjectById matches on.
						lo.typeId = logicalTypeInfo.getLoType();
						logicalObjects.add(lo);
					}
			}
			if (logicalObjects.isEmpty()) {
				Activator.info("No logical objects found");
			}
		} catch (Throwable t) {
			Activator.warning(ToolkitStatus.REST_FETCH_FAILURE,
							"Exception caught attempting to get data from "+MetaDataAccessor.getBaseEndpoint()+Constants.URL.GET_LOGICAL_OBJECT_LIST, t);
		} 
	}
	
	private void loadLogicalObjectData() {
		loadLogicalObjectDataViaREST();
	}

	public void refresh() {
		loadLogicalObjectData();
	}
}
