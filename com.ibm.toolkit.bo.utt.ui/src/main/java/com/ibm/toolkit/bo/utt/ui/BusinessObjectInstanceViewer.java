/*
 * Fetches logical object instance data from the platform's REST service and shows it two ways: as
 * pretty-printed raw JSON and as a tree with one column per instance. The user either asks for one
 * instance by type and numeric id or browses a type page by page. widgetSelected routes every
 * button press to a fetch or browse method, which builds a just_data URL, gets the JSON and passes
 * it to updateDataArea. updateDataArea sets the instancedata array as the tree input, and the
 * content provider derives the rows from the first instance and rebuilds the columns. Browsed
 * pages are kept in browseData, so moving over pages already fetched sends no new request.
 */
package com.ibm.toolkit.bo.utt.ui;

import com.ibm.fci.CFException;
import com.ibm.fci.common.util.RESTClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.FCIRESTClient;
import com.ibm.toolkit.datacache.ui.LogicalObjectTypesCache;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;
import com.ibm.toolkit.ui.util.PageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class BusinessObjectInstanceViewer extends Dialog implements SelectionListener {
	
	private Combo logicalObjectTypeCombo = null;
	private Text logicalObjectInstanceId = null;
	private Combo logicalObjectBrowseSizeCombo = null;
	private Button browseLogicalObjectInstances = null;
	private Button fetchLogicalObjectInstance = null;
	private Button viewLogicalObjectInstanceData = null;
	private Button	previousPage =  null;
	private Button	nextPage = null;
	private TreeViewer formattedResultArea = null;
	private LogicalObjectInstanceContentProvider formattedResultContentProvider = null;
	private Text rawResultArea = null;
	private Text dataUrl = null;
	/**
	 * Browsing state: browsingLastIndex is the start index of the next page not yet fetched,
	 * browsingCurrentIndex is the index just past the page on screen, and browsingRecordCount is
	 * the page size; the -1 values mean no browse has started.
	 */
	long browsingLogicalObjectTypeId = -1;
	int browsingLastIndex  = 0;
	int browsingCurrentIndex = 0;
	int browsingRecordCount = -1;
	private RESTClient restClient = null;
	private String restClientEndpoint = null;
	/**
	 * Array field names use the counter style, missing values the qualifier style, and the ", ..."
	 * marker the decorations style.
	 */
	final StyledString.Styler arrayStyler = StyledString.COUNTER_STYLER;
	final StyledString.Styler nullStyler = StyledString.QUALIFIER_STYLER;
	final StyledString.Styler ellipsisStyler = StyledString.DECORATIONS_STYLER;
	
	
	/**
	 * Renders one tree column. With columnIndex -1 it is the field-name column and shows the last
	 * key of each row's path; otherwise it resolves the row's key path inside jsonData, the single
	 * instance that column shows.
	 */
	private class LogicalObjectColumnLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

		private final int columnIndex;
		Object jsonData;
		public LogicalObjectColumnLabelProvider(int columnIndex, Object jsonData) {
			this.columnIndex = columnIndex;
			this.jsonData = jsonData;
		}
		
		@Override
		public StyledString getStyledText(Object element) {
			StyledString result = new StyledString();
			if(element != null) {
				Activator.info("getStyledText(",element.getClass().getSimpleName(),")");
			}
			Activator.info("element =",element);
			if(this.columnIndex != -1) {
				if(element instanceof List<?>) {
					List<String> keyList = (List<String>)element;
					if(jsonData instanceof JSONObject) {
						boolean needEllipsis = false;
						JSONObject currentLocation = (JSONObject)jsonData;
						Object value = null;
						// A row is a key path such as [address, city]: each key is looked up in
						// the current object, a JSON array is replaced by its first element, and a
						// JSON object becomes the next lookup level.
						for (String key : keyList) {
							value = currentLocation.get(key);
							// An array with two or more elements only shows its first entry, so
							// the cell later gets ", ..." to signal hidden values; an empty array
							// stays a JSONArray.
							if(value instanceof JSONArray) {
								if(((JSONArray)value).size() > 1) {
									needEllipsis = true;
								}
								if(((JSONArray)value).size() > 0) {
									value = ((JSONArray) value).get(0);
								}
							}
							if(value instanceof JSONObject) {
								currentLocation = (JSONObject)value;
							}
							Activator.info("key =", key, "value =", value);
						}
						// A missing key gives null and shows the localized null text, while an
						// empty array shows its own key name in array style.
						if(value == null) {
							result = new StyledString(com.ibm.toolkit.Messages.null_pointer,nullStyler);
						} else if (value instanceof String) {
							result = new StyledString((String)value);
						} else if(value instanceof JSONArray) {
							result = new StyledString(keyList.get(keyList.size()-1),arrayStyler);
						} else {
							result = new StyledString(value.toString());
						}
						if(needEllipsis) {
							result.append(", ...", ellipsisStyler);
						}
						return result;
					} else {
						Activator.info("getStyledText not sure how to handle jsonData",jsonData.getClass().getCanonicalName());
					}
				} else {
					Activator.info("getStyledText not sure how to handle element",element.getClass().getCanonicalName());
				}
			} else {
				// Field-name column: key-path rows show their last key, and array rows show the
				// array's key in array style.
				if(element instanceof List<?>) {
					// This is a simple label provider, just show the last thing in the key list.
					List<String> keyPath = (List<String>)element;
					int keyPathSize = keyPath.size();
					result = new StyledString(keyPath.get(keyPathSize-1));
				} else if(element instanceof Map<?,?>) {
					// This is an array
					@SuppressWarnings("unchecked")
					Map<List<String>, Set<Object>> arrayData = (Map<List<String>, Set<Object>>) element;
					// Array rows are one-entry maps from the array's key path to its nested row
					// set, so the first entry is the only one.
					Map.Entry<List<String>, Set<Object>> entry = arrayData.entrySet().iterator().next();
					List<String> keyPath = entry.getKey();
					int keyPathSize = keyPath.size();
					result = new StyledString(keyPath.get(keyPathSize-1),arrayStyler);
					
				}
			}
			return result;
		}
	}
	
	/**
	 * Turns instance JSON into tree rows. dataKeys holds the top-level rows, which are key-path
	 * lists for plain fields and one-entry maps for array fields; a map's nested set becomes its
	 * child rows.
	 */
	private class LogicalObjectInstanceContentProvider implements ITreeContentProvider {
		Set<Object> dataKeys;
		
		
		@Override
		public void dispose() {
		}
		

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(viewer != null) {
				Activator.info("viewer is of type", viewer.getClass().getCanonicalName());
			}
			if(newInput != null) {
				Activator.info("newInput is of type", newInput.getClass().getCanonicalName());
			}
			// Rows and columns are rebuilt only for a JSONArray input whose first element is a
			// JSON object; otherwise dataKeys is null, the old columns stay and getElements yields
			// no rows.
			if(viewer instanceof TreeViewer && newInput instanceof JSONArray) {
				List<String> keyPath = new ArrayList<String>();
				dataKeys = createDataMapFromAnInstance(keyPath,(JSONArray)newInput);
				if(dataKeys != null) {
					createColumns((TreeViewer)viewer, (JSONArray)newInput);
				}
			}
		}
		
		/**
		 * Removes every item and disposes every column so createColumns starts from an empty tree.
		 */
		public void clearTree(TreeViewer viewer) {
			Tree tree = viewer.getTree();
			tree.removeAll();
			 for (TreeColumn treeColumn : tree.getColumns()) {
				 treeColumn.dispose();
			}
		}
		
		/**
		 * Builds the row structure from the first element of model only, so a key present only in
		 * later instances gets no row. Each key extends keyPath, for example [] becomes [address]
		 * and, inside an array under address, [address, city]. Arrays recurse on their own first
		 * element. The method returns null for an empty array or a non-object first element, and
		 * getChildren treats that as no children.
		 */
		Set<Object> createDataMapFromAnInstance(List<String> keyPath,final JSONArray model) {
			final String[] keys;
			int index;
			Set<Object> result = null;
			if(model.size() > 0) {
				Object firstObject = model.get(0);
				if(firstObject instanceof JSONObject) {
					final JSONObject jsonObject = (JSONObject)firstObject;
					final Set<?> keySet = jsonObject.keySet();
					keys = new String[keySet.size()];
					index=0;
					result = new LinkedHashSet<Object>();
					for (Object keyObj : keySet) {
						keys[index] = keyObj.toString();
						index++;
					}
					// Sorting gives rows in alphabetical key order whatever order the JSON object
					// keeps its keys in.
					Arrays.sort(keys);
					for (String key : keys) {
						Object value = jsonObject.get(key);
						String keyStr = key.toString();
						List<String> keySubPath = new ArrayList<String>(keyPath);
						keySubPath.add(keyStr);
						if(value instanceof JSONArray) {
							Activator.info("Starting submap for",keyStr);
							Map<List<String>, Set<Object>> submap = new HashMap<List<String>, Set<Object>>();
							submap.put(keySubPath, createDataMapFromAnInstance(keySubPath,(JSONArray)value));
							Activator.info("key =", keyStr,", value is submap above.");
							result.add(submap);
						} else {
							result.add(keySubPath);
							Activator.info("key =", keyStr,"keyPath =", keySubPath);
						}
					}
					return result;
				}				
			}
			return result;
		}
		
		/**
		 * Creates the field-name column, then one column per instance i, each with a label
		 * provider bound to model.get(i) and a header numbered from 0. Three instances give four
		 * columns. Old columns are disposed first so the count matches the new input.
		 */
		private void createColumns(TreeViewer viewer, JSONArray model) {
			int instanceSize = model.size();
			clearTree(viewer);
			TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
			column.setLabelProvider(new DelegatingStyledCellLabelProvider(new LogicalObjectColumnLabelProvider(-1,model.get(0))));
			TreeColumn internalColumn = column.getColumn();
			internalColumn.setText(Messages.dialog_logical_object_instance_viewer_field_column_title);
			internalColumn.setResizable(true);
			for(int i=0;i < instanceSize; i++) {
				column = new TreeViewerColumn(viewer, SWT.NONE);
				column.setLabelProvider(new DelegatingStyledCellLabelProvider(new LogicalObjectColumnLabelProvider(i,model.get(i))));
				internalColumn = column.getColumn();
				internalColumn.setText(Messages.formatMessage(Messages.dialog_logical_object_instance_viewer_result_instance_number_1, i));
				internalColumn.setResizable(true);
			}
		}
		
		/**
		 * Ignores inputElement and uses dataKeys, which inputChanged fills when setInput is
		 * called, before the viewer asks for elements.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(dataKeys);
		}

		/**
		 * A set yields its elements, and an array map yields its entry's nested set, or null when
		 * that set is null. A null parent yields an empty array. Key-path lists match neither type
		 * and yield null, which makes them leaves.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			Object[] result = null;
			Activator.info("Getting children of",parentElement);
			if(parentElement != null) {
				Activator.info("parentElement.class =",parentElement.getClass());
			} else {
				result = new Object[0];
			}
			if(parentElement instanceof Set<?>) {
				Set<?> theSet = (Set<?>)parentElement;
				result = theSet.toArray();
			} else 	if(parentElement instanceof Map<?,?>) {
				@SuppressWarnings("unchecked")
				Map<String, Set<Object>> theMap = (Map<String, Set<Object>>)parentElement;
				if(!theMap.isEmpty()) {
					Map.Entry<String, Set<Object>> theEntry = theMap.entrySet().iterator().next();
					if(theEntry.getValue() != null) {
						result = theEntry.getValue().toArray();
					}
				}
			}
			Activator.info("result =",result);
			return result;
		}

		/**
		 * Parents are not tracked, so every element reports null.
		 */
		@Override
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * A null or empty child array counts as a leaf.
		 */
		@Override
		public boolean hasChildren(Object element) {
			Object[] children = getChildren(element);
			if(children == null || children.length <= 0) {
				return false;
			} else {
				return true;
			}
		}
		
	}

	public BusinessObjectInstanceViewer(Shell parentShell) {
		super(parentShell);
		// Add the full shell trim so the dialog can be resized, minimized and maximized.
		setShellStyle( getShellStyle() | SWT.SHELL_TRIM);
		String host = PreferenceUtility.getCurrentPreference("fciHostname");
		String port = PreferenceUtility.getCurrentPreference("fciPort");
		String username = PreferenceUtility.getCurrentPreference("fciUsername");
		String password = PreferenceUtility.getCurrentPreference("fciPassword");
		String endpoint = Messages.formatMessage("https://{0}:{1}/",host,port);
		RESTClient localRestclient = new RESTClient(endpoint, null);
		localRestclient.setAutoFetchCsfrToken(true);
		localRestclient.disableCertificateAndHostCheckingInANonProductionEnvironment(false);
		localRestclient.setCredentials(username, password);
		this.restClient =	localRestclient;
		this.restClientEndpoint = endpoint;
	}

	
	/**
	 * Uses the caller's client; the shown URL base comes from the server endpoint preference
	 * instead.
	 */
	public BusinessObjectInstanceViewer(Shell parentShell, RESTClient restClient) {
		super(parentShell);
		// Add the full shell trim so the dialog can be resized, minimized and maximized.
		setShellStyle( getShellStyle() | SWT.SHELL_TRIM);
		this.restClient = restClient;
		this.restClientEndpoint = PreferenceUtility.getServerEndpoint();
	}

	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dialog_logical_object_instance_viewer_title);
	}

	/**
	 * The only button is OK with the done label, so closing never cancels anything.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.dialog_logical_object_instance_viewer_done_button_label,
				true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		createRequestArea(composite);
		createDataArea(composite);
		return composite;
	}

	/**
	 * Page sizes offered in the browse combo; the combo index maps directly into this array.
	 */
	private static final Integer[] browsingBatchSizes = new Integer[] {
			1, 3, 5, 10
	};
	
	/**
	 * Keys read from the first object of every reply: the instance array and the Boolean telling
	 * whether more pages exist.
	 */
	private static final String LOGICAL_OBJECT_INSTANCE_ARRAY = "instancedata";
	private static final String LOGICAL_OBJECT_HAS_MORE_INSTANCES = "more_data";
	
	/**
	 * Builds the request group: a type combo filled from the cached names with the first selected,
	 * an instance-id radio with its text field, a browse radio with the page-size combo, and the
	 * fetch button. Every widget reports to this dialog's selection handler.
	 */
	private void createRequestArea(Composite parent) {
		Composite section = PageHelper.createComposite(parent, false);

		String[] browseSizes = new String[browsingBatchSizes.length];
		Composite group = PageHelper
				.createGroup(section, Messages.dialog_logical_object_instance_viewer_request_group, 2);

		for (int i = 0; i < browsingBatchSizes.length; i++) {
			browseSizes[i] = browsingBatchSizes[i].toString();
		}
		section.setData("requestArea");
		
		PageHelper.createSimpleLabel(group,Messages.dialog_logical_object_instance_viewer_request_logical_object_type);
		
		logicalObjectTypeCombo = PageHelper.createCombo(group, SWT.DROP_DOWN | SWT.READ_ONLY, DataCache.getLogicalObjectTypes().getLogicalObjectNames(false), this);
		logicalObjectTypeCombo.select(0);
		
		fetchLogicalObjectInstance = PageHelper.createRadioButton(group,
				Messages.dialog_logical_object_instance_viewer_request_instance_id, this);

		logicalObjectInstanceId = PageHelper.createTextEntry(group, null, Constants.EMPTY_STRING);
		
		browseLogicalObjectInstances = PageHelper.createRadioButton(group,
				Messages.dialog_logical_object_instance_viewer_request_browse_size, this);
		logicalObjectBrowseSizeCombo = PageHelper.createCombo(group, SWT.DROP_DOWN | SWT.READ_ONLY, browseSizes, this);
		// With four sizes, 4 / 2 = 2 selects "5" as the default page size.
		logicalObjectBrowseSizeCombo.select(browseSizes.length / 2);

		browseLogicalObjectInstances.setSelection(true);
		
		viewLogicalObjectInstanceData = PageHelper.createButton(
				section,
				SWT.PUSH,
				Messages.dialog_logical_object_instance_viewer_request_fetch_button_label, 
				this);
	}
	
	private TabItem createTabFolderItem(TabFolder parent, String tabLabel, Control content) {
		TabItem tabItem = new TabItem(parent,SWT.BORDER);
		tabItem.setText(tabLabel);
		tabItem.setControl(content);
		return tabItem;
	}
	
	/**
	 * Builds the result group: previous and next buttons, a tab folder holding the formatted tree
	 * and the read-only raw text, and the read-only URL field.
	 */
	private void createDataArea(Composite parent) {
		Composite section = PageHelper.createComposite(parent, false);
		Composite group = PageHelper.createGroup(section,
				Messages.dialog_logical_object_instance_viewer_result, 1);
		Composite controlsArea = PageHelper.createComposite(group, 2);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		section.setData("dataArea");
		controlsArea.setData("controlsArea");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.previousPage = PageHelper.createButton(
				controlsArea,
				SWT.PUSH,
				Messages.dialog_logical_object_instance_viewer_result_previous_button_label, 
				this);

		this.nextPage = PageHelper.createButton(
				controlsArea,
				SWT.PUSH,
				Messages.dialog_logical_object_instance_viewer_result_next_button_label, 
				this);
		
		// Paging stays disabled until a browse starts and a reply sets it.
		this.previousPage.setEnabled(false);
		this.nextPage.setEnabled(false);
		
		TabFolder resultsFolder = new TabFolder(group,SWT.NONE);
		resultsFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultsFolder.setData("resultsFolder");

		ScrolledComposite formattedScrollingArea = PageHelper.createScrollingComposite(
				resultsFolder, false, true, true);
		formattedScrollingArea.setData("formattedScrollingArea");
		formattedScrollingArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.formattedResultArea = new TreeViewer(formattedScrollingArea, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Tree tree = this.formattedResultArea.getTree();
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		formattedScrollingArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.formattedResultContentProvider = new LogicalObjectInstanceContentProvider();
		this.formattedResultArea.setContentProvider(formattedResultContentProvider);
		
		
		
		Composite rawDataArea = PageHelper.createComposite(resultsFolder, false);
		rawDataArea.setData("rawArea");
		rawDataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.rawResultArea = new Text(rawDataArea, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		this.rawResultArea.setEditable(false);
		this.rawResultArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		createTabFolderItem(resultsFolder, 
				Messages.dialog_logical_object_instance_viewer_result_formatted,
				formattedScrollingArea);
		createTabFolderItem(resultsFolder, 
				Messages.dialog_logical_object_instance_viewer_result_raw,
				rawDataArea);
		PageHelper.packScrollingComposite(formattedScrollingArea, this.formattedResultArea.getTree());
		
		dataUrl = PageHelper.createTextEntry(group, Messages.dialog_logical_object_instance_viewer_data_url, Constants.EMPTY_STRING);
		this.dataUrl.setEditable(false);
	}
	
	/**
	 * Does nothing when the id field is empty; a non-numeric id selects the field's text and
	 * focuses it instead of sending a request.
	 */
	private void fetchLogicalObjectInstance() {
		String urlFragment = null;
		try {
			String instanceIdString = this.logicalObjectInstanceId.getText();
			if(instanceIdString != null && instanceIdString.length() > 0) {
				long instanceId = Long.parseLong(instanceIdString);
				long logicalObjectTypeId = getLogicalObjectTypeId();
				// The type id fills {0} and the instance id {1}, so type 12 and id 3400 give
				// lob_id_csv_list=3400&lob_type_csv_list=12; start_idx=0 with rec_count=1 asks for
				// that single instance.
				urlFragment = Messages.formatMessage("ibm/fci/platform/logical_object/just_data?lob_id_csv_list={1,number,#}&lob_type_csv_list={0,number,#}&start_idx=0&rec_count=1",logicalObjectTypeId,instanceId);
				Activator.info("Attempting to fetch logical object using: ",urlFragment);
				FCIRESTClient connectionObject = new  FCIRESTClient();
				String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();
				// The request goes to the server endpoint preference, while the URL field shows
				// restClientEndpoint plus the same fragment.
				String url = serverEndPointDomainName + urlFragment;
				String json = connectionObject.getData(url);
				this.dataUrl.setText(this.restClientEndpoint+urlFragment);
				
				Activator.info("Result:",json);
				updateDataArea(json);
			}
		} catch (NumberFormatException e) {
			// Not a numeric value, select it.
			this.logicalObjectInstanceId.selectAll();
			// Set focus to the logical object instance ID edit box.
			this.logicalObjectInstanceId.forceFocus();
		}catch (CFException e) {
			// REST failures are reported with the URL fragment that was tried.
			com.ibm.toolkit.ErrorNotifier.restGetFailed(Activator.PLUGIN_ID,null,urlFragment,e);
		}
	}
	
	/**
	 * Expects a JSON array whose first object holds the instancedata array and the more_data
	 * Boolean. The raw tab gets the whole reply pretty-printed, and if parsing fails it gets the
	 * text exactly as received and an error is reported.
	 */
	private void updateDataArea(String json) {
		try {
			final JSONArray jsonArray = JSONArray.parse(json);
			final JSONObject jsonObject = (JSONObject) jsonArray.get(0);
			this.rawResultArea.setText(jsonArray.serialize(true));
			
			JSONArray instanceData = (JSONArray)jsonObject.get(LOGICAL_OBJECT_INSTANCE_ARRAY);
			Activator.info("There are", instanceData.size(), " element(s) in the results.");
			boolean hasMoreInstances = (Boolean)jsonObject.get(LOGICAL_OBJECT_HAS_MORE_INSTANCES);
			Activator.info("Have more instances =",hasMoreInstances);
			// Next is enabled only while the server says more instances exist.
			this.nextPage.setEnabled(hasMoreInstances);
			
			// setInput calls inputChanged, which rebuilds rows and columns before the viewer asks
			// for elements.
			this.formattedResultArea.setInput(instanceData);
			// Expanding everything creates items for all nested rows so the tree is packed to
			// their content; it is then collapsed again for display.
			this.formattedResultArea.expandAll();
			PageHelper.packTree(this.formattedResultArea);
			this.formattedResultArea.getTree().getParent().layout(true);
			this.formattedResultArea.collapseAll();
		} catch (IOException e) {
			this.rawResultArea.setText(json);
			com.ibm.toolkit.ErrorNotifier.errorSerializingModelToJSON(Activator.PLUGIN_ID,e);
		}
	}
	
	/**
	 * Maps the combo index back to a name through the same getLogicalObjectNames(false) list that
	 * filled the combo, then takes the typeId of the first cached type with that name, or -1 when
	 * none matches.
	 */
	private long getLogicalObjectTypeId() {
		long result = -1;
		int selectedIndex = this.logicalObjectTypeCombo.getSelectionIndex();
		LogicalObjectTypesCache logicalObjectTypeData = DataCache.getLogicalObjectTypes();
		final String logicalObjectName = logicalObjectTypeData.getLogicalObjectNames(false)[selectedIndex];
		// Walk the whole list to find the type with the selected name.
		for (LogicalObjectTypesCache.LogicalObject logicalObjectType : logicalObjectTypeData.logicalObjects) {
			if(logicalObjectName.equals(logicalObjectType.name)) {
				result = logicalObjectType.typeId;
				break;
			}
		}
		return result;
	}
	
	// Cache the data as we go so we don't need to re-fetch data in order to walk back and forth within the data set.
	List<String> browseData = new ArrayList<String>();
	
	/**
	 * Returns without action when no page size is selected or the type id cannot be resolved;
	 * otherwise it clears the page cache, resets both indices to 0 and fetches the first page.
	 */
	private void startBrowseLogicalObjectInstances() {
		int selectedBrowsingRecordCountIndex = this.logicalObjectBrowseSizeCombo.getSelectionIndex();
		if(selectedBrowsingRecordCountIndex >= 0) {
			this.browsingLogicalObjectTypeId = getLogicalObjectTypeId();
			if(browsingLogicalObjectTypeId != -1) {
				browseData.clear();
				this.browsingLastIndex  = 0;
				this.browsingCurrentIndex = 0;
				this.browsingRecordCount = browsingBatchSizes[selectedBrowsingRecordCountIndex];
				browseNextLogicalObject();
			}
		}
	}

	/**
	 * Shows the page after the current one and enables previous from page 2 on. Page numbers are
	 * browsingCurrentIndex / browsingRecordCount, counted from 1.
	 */
	public void browseNextLogicalObject() {
		String urlFragment = null;
		String json = null;
		try {
			// Equal indices mean the page on screen is the newest one fetched. With size 5 the
			// first call requests start_idx=0 and moves both indices to 5 (page 1); the next call
			// requests start_idx=5 and moves them to 10 (page 2).
			if(this.browsingCurrentIndex == this.browsingLastIndex) {
				long logicalObjectTypeId = this.browsingLogicalObjectTypeId;
				urlFragment = Messages.formatMessage("ibm/fci/platform/logical_object/just_data?lob_type_csv_list={0,number,#}&start_idx={1,number,#}&rec_count={2,number,#}",logicalObjectTypeId,this.browsingLastIndex,this.browsingRecordCount);
				this.browsingCurrentIndex = this.browsingLastIndex = this.browsingLastIndex + this.browsingRecordCount;
				Activator.info("Attempting to fetch logical object using: ",urlFragment);
				FCIRESTClient connectionObject = new  FCIRESTClient();
				String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();
				String url = serverEndPointDomainName + urlFragment;
				json = connectionObject.getData(url);
				this.dataUrl.setText(this.restClientEndpoint+urlFragment);
				
				Activator.info("Result:",json);
				this.browseData.add(json);
			} else {
				// Already-fetched page: with size 5 and current index 5 after stepping back,
				// browseData[1] is shown and the current index becomes 10.
				json = browseData.get((this.browsingCurrentIndex/this.browsingRecordCount));
				this.browsingCurrentIndex = this.browsingCurrentIndex + this.browsingRecordCount;
			}
			int index = this.browsingCurrentIndex/this.browsingRecordCount;
			Activator.info("browsingCurrentIndex=",this.browsingCurrentIndex,"browsingRecordCount=",this.browsingRecordCount,"Displaying page",index);
			boolean enablePrevious = (index > 1)?true:false;
			this.previousPage.setEnabled(enablePrevious);
			updateDataArea(json);			
		} catch (CFException e) {
			com.ibm.toolkit.ErrorNotifier.restGetFailed(Activator.PLUGIN_ID,null,urlFragment,e);
		}
		
	}
	
	/**
	 * Steps back one page from the cache only, never fetching. It stops on the first page, when
	 * the current index is at most one page size.
	 */
	public void browsePreviousLogicalObject() {
		if(this.browsingCurrentIndex <= this.browsingRecordCount) {
			// Can't browse back, as we're already on the first instance.
			return;
		}
		// Go back one before grabbing the JSON.
		this.browsingCurrentIndex = this.browsingCurrentIndex - this.browsingRecordCount;
		// Off by 1 in the first position.
		int index = this.browsingCurrentIndex/this.browsingRecordCount;
		// Page n is stored at browseData[n - 1]: with size 5, moving from current index 10 to 5
		// gives page 1 and browseData[0].
		String json = browseData.get(index-1);
		Activator.info("browsingCurrentIndex=",this.browsingCurrentIndex,"browsingRecordCount=",this.browsingRecordCount,"Displaying page",index);
		updateDataArea(json);			
	}

	/**
	 * Fetch mode turns paging off after the fetch, overriding the next state set from more_data,
	 * because a single instance has no pages. Browse mode enables both buttons first; the first
	 * page then disables previous and sets next from more_data. Presses on the combos or radios do
	 * nothing here.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.widget == viewLogicalObjectInstanceData) {
			if(fetchLogicalObjectInstance.getSelection()) {
				fetchLogicalObjectInstance();
				this.previousPage.setEnabled(false);
				this.nextPage.setEnabled(false);
			} else {
				this.previousPage.setEnabled(true);
				this.nextPage.setEnabled(true);
				startBrowseLogicalObjectInstances();
			}
		} else if (e.widget == nextPage) {
			browseNextLogicalObject();
		} else if(e.widget == previousPage) {
			browsePreviousLogicalObject();
		}
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
