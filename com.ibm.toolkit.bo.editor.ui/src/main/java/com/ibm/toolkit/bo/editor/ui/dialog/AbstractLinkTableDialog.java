package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Base of the dialogs that link a source table to the table it was expanded from. createDialog
 * picks the subclass from how the two tables reference each other, and for that
 * sourceTable.linkedBy must be non-null.
 */
public abstract class AbstractLinkTableDialog extends AbstractLogicalObjectEditorDialog	{

	public final static String COPYRIGHT =
		"\n\n"
			+ "Licensed Materials - Property of Example Corp.\n\n"
			+ "PID 5725-P56\n\n"
			+ "(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Corp.\n\n";

	/**
	 * Null until createButtonBar has run; in a JFace dialog that happens after the dialog area is
	 * built.
	 */
	protected Button    okButton                       = null;

	/**
	 * Map each stereotype mapping list box to the QI of the stereotype table backing that list box.  Use the
	 * stereotypeTable QI to find the list box.
	 */
	private final Map<String,List> stereotypeTableToList      = new HashMap<String,List>();

	/**
	 * Map each radio button for a stereotype mapping to the QI of the stereotype table that it represents.
	 * Use the radio button to find the corresponding stereotype table QI.
	 */
	private final Map<Button,String> radioButtonToStereotypeTable = new HashMap<Button,String>();

	/**
	 * The radio button for the code table whose mappings we are currently using for filtering
	 * the user's selection of code table mappings, to limit the user's options to only legal
	 * values.
	 */
	protected Button    selectedStereotypeRadioButton  = null;

	/**
	 * The list of values for the code table whose entries we are currently using for filtering
	 * the list of stereotypes in the combo box, to limit the user's options to only legal
	 * choices.
	 */
	protected List      selectedStereotypeFilterList   = null;

	protected SourceTableElement sourceTable = null;


	/**
	 * The constructor.
	 */
	protected AbstractLinkTableDialog(Shell parentShell, BusinessObjectEditorPage editor, SourceTableElement sourceTable)	{
		super(parentShell, editor);

		this.sourceTable = sourceTable;
	}


	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.formatMessage(Messages.dialogs_title_1, sourceTable.table.getQualified_identifier()) );
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);

        // The OK button exists only after super.createButtonBar. It starts enabled whatever
        // isComplete() would say.
        okButton = getButton(Window.OK);
		okButton.setEnabled(true);

		return result;
	}

	// isComplete() - used for ok button enablement
	protected abstract boolean isComplete();


	///////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	///
	///     CODE TABLE METHODS
	///
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Gets the PK of the table passed in, presumably a code table.  If the table is not in the code table list,
	 * the method just returns null, which is not an error so don't throw an exception.
	 * @param codeTable
	 */
	protected MetadataElementPOJO getCodeTablePrimaryKey(MetadataElementPOJO codeTable)
	{
		MetadataElementPOJO result = null;

		MetadataCache metadataCache = DataCache.getMetadataCache();
		StereotypeLookupType stereotypeTable = metadataCache.isCodeTable(codeTable);

		if (stereotypeTable != null)	{
	
			// The id column is matched by name, ignoring case. The first match wins, and the
			// result stays null if no column matches.
			String idColumn = stereotypeTable.getIdString();
			Collection<MetadataElementPOJO> stereotypeColumns = codeTable.getChildren();
			for (MetadataElementPOJO stereotypeColumn: stereotypeColumns)	{
				if (idColumn.equalsIgnoreCase(stereotypeColumn.getName()))	{
					result = stereotypeColumn;
					break;
				}
			}
		}
		else	{
			Activator.info("getCodeTablePrimaryKey:  Table", codeTable.getQualified_identifier(), "is NOT A CODE TABLE!");
		}
		
		return result;
	}
	
	
	/**
	 * Finds the column in the source table that holds the id of the passed-in primary key.
	 * If several columns do, the last one is returned.
	 * 
	 * @param parentPrimaryKey
	 * @return The column that references the <code> parentPrimaryKey </code>, which could be the PK of a
	 *    parent table, a code table, or (in SOME cases) another table in the selected data structure
	 */
	protected MetadataElementPOJO getColumnPointingAtLinkedPrimaryKey(MetadataElementPOJO parentPrimaryKey)	{

		MetadataElementPOJO result = null;

		Long parentPrimaryKeyId = parentPrimaryKey.getMetadata_element_id();

		Collection<MetadataElementPOJO> children = sourceTable.table.getChildren();

		// With no break, the last matching column in getChildren order is returned, or null if
		// none matches.
		for (MetadataElementPOJO child: children)	{
			MetadataElementPOJO focalElement = child.getFocal_element();
			Long fk = (focalElement !=null) ? focalElement.getMetadata_element_id(): null;

			if ((fk != null) && (fk.equals(parentPrimaryKeyId)) )	{
				result = child;
			}
		}

		return result;
	}


	/**
	 * Finds the code tables referenced by the passed-in table, each as a
	 *  &lt;column&gt; --&gt; &lt;code table&gt;  pair.
	 * 
	 * @param table  The table whose relationship to code tables is being investigated.
	 * 
	 * @return The related code tables
	 */
	protected java.util.List<StereotypeMapping> findRelatedCodeTables(MetadataElementPOJO table) {

		java.util.List<StereotypeMapping> codeTables = new ArrayList<StereotypeMapping>();

		MetadataCache metadataCache = DataCache.getMetadataCache();

		Long tableId = table.getMetadata_element_id();

		// A table with no id or with no recorded references yields an empty list, never null.
		if (tableId != null)	{
			
			java.util.List<MetadataCache.TableReference> tableReferences = metadataCache.getTableReferences(tableId);
			
			if (tableReferences != null)	{
				for (MetadataCache.TableReference referencedTable: tableReferences)	{
					
					// Only references to code tables become mappings, one per referencing column.
					// Two columns pointing at the same code table give two entries.
					if (metadataCache.isCodeTable(referencedTable.relatedTable) != null)	{
					
						StereotypeMapping mapping = new StereotypeMapping();
						mapping.tableColumn = referencedTable.column;
						mapping.associatedCodeTable = referencedTable.relatedTable;
						
						codeTables.add(mapping);
					}
				}
			}
		}
		
		return codeTables;
	}
	

	/**
	 * Create a group of radio buttons, one per stereotype-to-code-table mapping.  Beside each, create
	 * a list of the code table's values.
	 * 
	 * @param parent
	 * @param codeTableMappings
	 */
	protected void createStereotypeTableList(Composite parent, java.util.List<StereotypeMapping> codeTableMappings)	{

		Composite subGrouping = PageHelper.createGroup(parent, Messages.dialogs_stereotypeTableListPrompt, 2);

		MetadataCache metadataCache = DataCache.getMetadataCache();

		//  MAP THIS RADIO BUTTON TO ITS STEREOTYPE AND TO THE LIST INTO WHICH THE STEREOTYPES ARE ADDED.
		//  CHECKS AND UPDATES WILL BE DRIVEN FROM THE RADIO BUTTON.
		
		Button rb = null;
		for (StereotypeMapping codeTableMapping: codeTableMappings)	{

			//  Create the radio button, with the mapping data tacked on the radio button
			// as widget data.
			String stereotypeTableQI = codeTableMapping.associatedCodeTable.getQualified_identifier();
			// The button is created before its values are fetched and disposed below if the code
			// table has none, so the maps only hold buttons with a list beside them. getPrimaryKey
			// must find a key for every referenced code table, since its name is read without a
			// null check.
			rb = PageHelper.createRadioButton(subGrouping, stereotypeTableQI, this);
			Activator.info("codeTableMapping =", codeTableMapping);
			rb.setData(codeTableMapping);
			
			//  Retrieve all of the values for the stereotype table.
			java.util.List<GenericTypePOJO> possibleValues = MetaDataAccessor.getGenericTypes(stereotypeTableQI,
					metadataCache.getPrimaryKey(codeTableMapping.associatedCodeTable.getMetadata_element_id()).getName());

			if (!possibleValues.isEmpty())	{
				//  Create a list of the values beside the radio button.
				List list = makeListFromGenericTypes(subGrouping, possibleValues);
				// The list keeps its code table QI so that a click on it can be traced back to its
				// radio button in handleStereotypeChoiceWidget.
				list.setData(stereotypeTableQI);

				//  Add to the radiobutton-to-QI map.
				radioButtonToStereotypeTable.put(rb, stereotypeTableQI);
				
				//  Add to the QI-to-listbox map.
				stereotypeTableToList.put(stereotypeTableQI, list);
			}
			else	{
				//  Remove it from the screen if the code table has no values for the stereotype table.
				rb.dispose();
			}
		}

		//  If there is only one code table, make it the default for filtering.
		//
		if ((codeTableMappings.size() == 1) && !rb.isDisposed())	{
			// rb is the last button created; with exactly one mapping it is the only one. Checking
			// it here does not set selectedStereotypeRadioButton or the filter list, which change
			// only through handleStereotypeChoiceWidget.
			rb.setSelection(true);
		}
	}


	/**
	 * Returns the first selected stereotype radio button, or null if none is selected.
	 */
	protected Button getSelectedStereotypeRadioButton()	{

		Button result = null;
		// HashMap order is unspecified, so if several buttons were selected, which one is returned
		// is arbitrary.
		for (Button radioButton: radioButtonToStereotypeTable.keySet())	{
			if (radioButton.getSelection())	{
				result = radioButton;
				break;
			}
		}
		
		return result;
	}
	
	
	protected Button getStereotypeTableRadioButton(String stereotype)	{
		
		Button result = null;

		// Reverse lookup by scanning all entries. It returns null when no button maps to the QI.
		for (Map.Entry<Button,String> entry: radioButtonToStereotypeTable.entrySet())	{
			if (entry.getValue().equals(stereotype))	{
				result = entry.getKey();
				break;
			}
		}

		return result;
	}
	
	
	/**
	 * See if what we have is a code table radio button
	 * @param widget
	 */
	protected boolean isStereotypeChoiceRadioButton(Widget widget)	{
		
		return (radioButtonToStereotypeTable.containsKey(widget));
	}
	
	/**
	 * See if what we have is a list of code table values.
	 * @param widget
	 */
	protected boolean isStereotypeChoiceComboBox(Widget widget)	{
		
		// Checks the list boxes stored in stereotypeTableToList; containsValue scans every entry.
		return (stereotypeTableToList.containsValue(widget));
	}
	
	protected boolean isStereotypeChoiceWidget(Widget widget)	{
		
		return (isStereotypeChoiceRadioButton(widget) || isStereotypeChoiceComboBox(widget));
	}
	
	
	private void updateSelectedFilterComboAndRadioButton(Button b)	{
		// A null or unchecked button clears the tracked button and filter list without changing
		// any widget.
		if ((b != null) && (b.getSelection()))	{
			
			// Selecting the current button again changes nothing and keeps the selections in its
			// list.
			if (!(b.equals(selectedStereotypeRadioButton)))	{

				//  UNCHECK THE CURRENTLY SELECTED BUTTON, IF THERE IS ONE.
				//
				if (selectedStereotypeRadioButton != null)	{
					selectedStereotypeRadioButton.setSelection(false);
				}

				//  REMOVE THE FILTER VALUES PREVIOUSLY SELECTED, IF ANY.
				//
				if (selectedStereotypeFilterList != null)	{
					selectedStereotypeFilterList.deselectAll();
				}
				
				//  USE THE STEREOTYPE LIST BESIDE THE CLICKED RADIO BUTTON FOR FILTERING.
				//
				String stereotypeTable = getStereotypeFromRadioButton(b);
				Activator.info("Filtering on", stereotypeTable);
				selectedStereotypeFilterList = getStereotypeListFromStereotypeTableQI(stereotypeTable);
				selectedStereotypeRadioButton = b;
			}
		}
		else	{
			selectedStereotypeFilterList = null;
			selectedStereotypeRadioButton = null;
		}
	}
	

	protected void handleStereotypeChoiceWidget(Widget widget)	{
		
		if (isStereotypeChoiceRadioButton(widget)) 
		{
			Button b = (Button)widget;
			
			updateSelectedFilterComboAndRadioButton(b);
		}
		else if (isStereotypeChoiceComboBox(widget))
		{
			//  BACKLINK TO THE RADIO BUTTON AND MAKE IT THE SELECTED ONE, AND DO RIGHT SIDE OF
			//  THE FENCE BOOKKEEPING.
			//
			Button b = getStereotypeTableRadioButton((String)widget.getData());
			// The button is checked first because updateSelectedFilterComboAndRadioButton acts
			// only on a selected button. The list's data must be a QI that some radio button maps
			// to, or b is null here.
			b.setSelection(true);
			updateSelectedFilterComboAndRadioButton(b);
		}
		//  ELSE, the widget clicked was none of our business...
	}


	protected String getStereotypeFromRadioButton(Button radioButton)	{
		return radioButtonToStereotypeTable.get(radioButton);
	}
	
	
	protected String getStereotypeFromStereotypeFilterCombo(Combo selectedStereotypeFilterCombo)	{
		
		// The combo's data must be a String, or the cast throws ClassCastException.
		return (String)selectedStereotypeFilterCombo.getData();
	}

	protected String getStereotypeFromStereotypeFilterList(List selectedStereotypeFilterList)	{
		
		return (String)selectedStereotypeFilterList.getData();
	}

	protected List getStereotypeListFromStereotypeTableQI(String stereotypeTableQI)	{
		
		return stereotypeTableToList.get(stereotypeTableQI);
	}

	protected MetadataElementPOJO getStereotypeTableMetadataFromRadioButton(Button radioButton)	{
		
		// Radio buttons carry their StereotypeMapping as data, set in createStereotypeTableList.
		// This returns the referencing column, not the code table.
		return ((StereotypeMapping)radioButton.getData()).tableColumn;
	}

	/**
	 * The four dialog kinds that createDialog chooses between.
	 */
	private static enum TableRelationshipType
	{  CODE_TABLE, CHILD_TABLE, INTERSECTION_TABLE, COMPLICATED_TABLE  };

	/**
	 * Ask whether the toTable is a code table referenced by a column of the fromTable.
	 * 
	 * @param fromTable  The table we are now linking, which must relate to SOMETHING. 
	 * @param toTable    The table that the user selected to request linking of this table.
	 * @return           Whether the toTable is a code table of the fromTable.
	 */
	private static boolean isTableToCodeTableRelationship(MetadataElementPOJO fromTable, MetadataElementPOJO toTable)	{

		boolean result = false;

		MetadataCache metadataCache = DataCache.getMetadataCache();

		// The result is true when any fromTable column has a focal element that is a column of
		// toTable. A toTable that is not a code table always gives false.
		if (metadataCache.isCodeTable(toTable) != null)	{
			Activator.info("Table is a code table, looking for the linkage...");

			//  Get the ids of the code table's columns
			//
			Set<Long> codeTableColumnIds = new HashSet<Long>();
			Collection<MetadataElementPOJO> codeTableColumns = toTable.getChildren();
			for (MetadataElementPOJO column: codeTableColumns)	{
				codeTableColumnIds.add(column.getMetadata_element_id());
			}

			Collection<MetadataElementPOJO> fromTableColumns = fromTable.getChildren();

			for (MetadataElementPOJO column: fromTableColumns)	{
				MetadataElementPOJO focalElement = column.getFocal_element();
				Long focalElementId = (focalElement !=null) ? focalElement.getMetadata_element_id(): null;
				
				if (codeTableColumnIds.contains(focalElementId))	{
					result = true;
					break;
				}
			}

		}

		return result;
	}


	/**
	 * Ask whether the toTable is an intersection table: it has one foreign key link to the fromTable
	 * and at least one outside it, or more than one link to the fromTable.
	 * 
	 * @param fromTable
	 * @param toTable
	 */
	private static boolean isIntersectionTableRelationshipType(MetadataElementPOJO fromTable, MetadataElementPOJO toTable)	{

		boolean result = false;

		MetadataCache metadataCache = DataCache.getMetadataCache();

		//  Track within table and outside-table links, except for links to code tables.
		//  Must be ONE within table and at least ONE link outside the table, or more than ONE within table.
		//
		Collection<MetadataElementPOJO> toTableColumns = toTable.getChildren();
		int localLinks = 0;
		int remoteLinks = 0;
		
		for (MetadataElementPOJO toTableColumn: toTableColumns)	{

			MetadataElementPOJO focalElement = toTableColumn.getFocal_element();
			Long focalElementId = (focalElement !=null) ? focalElement.getMetadata_element_id(): null;

			Long link = focalElementId;
			
			// Columns without a focal element are not links. Links into code tables count as
			// neither local nor remote.
			if (link != null)	{
				//  We have a linked column.  Which table does it come from, BUT ignore links to code tables,
				//  because those are a separate edge type on the diagram.
				//
				MetadataElementPOJO linkedColumn = metadataCache.byId(link);
				// The cache must resolve every focal id to a column that has a parent table, since
				// both are dereferenced.
				MetadataElementPOJO linkedTable = metadataCache.getParent(linkedColumn.getMetadata_element_id());
				
				if (metadataCache.isCodeTable(linkedTable) == null)	{
					//  Is the link local or remote?
					//
					if (linkedTable.equals(fromTable))	{
						localLinks++;
					}
					else	{
						remoteLinks++;
					}
				}
			}
		}
		
		// Example: one link to fromTable plus one to another table gives true. Two links to
		// fromTable give true. A single link to fromTable and nothing else gives false, which is
		// the child case.
		if ((localLinks == 1) && (remoteLinks >= 1))	{
			result = true;
		}
		else if (localLinks > 1)	{
			result = true;
		}

		Activator.info("fromTable", fromTable.getQualified_identifier(), "toTable", toTable.getQualified_identifier(),
				"localLinks =", localLinks, "remoteLinks =", remoteLinks,
				"isIntersectionTable =", result);

		return result;
	}



	/**
	 * Ask whether the toTable is a child table: it has exactly one foreign key link to the fromTable
	 * and none to other tables.
	 * 
	 * @param fromTable
	 * @param toTable
	 */
	private static boolean isChildTableRelationshipType(MetadataElementPOJO fromTable, MetadataElementPOJO toTable)	{

		boolean result = false;

		MetadataCache metadataCache = DataCache.getMetadataCache();

		//  Track within table and outside-table links, except for links to code tables.
		//  Must be ONE within table and NO link outside the table.
		//
		Collection<MetadataElementPOJO> toTableColumns = toTable.getChildren();
		int localLinks = 0;
		int remoteLinks = 0;
		
		for (MetadataElementPOJO toTableColumn: toTableColumns)	{

			MetadataElementPOJO focalElement = toTableColumn.getFocal_element();
			Long focalElementId = (focalElement !=null) ? focalElement.getMetadata_element_id(): null;

			Long link = focalElementId;
			
			if (link != null)	{
				//  We have a linked column.  Which table does it come from, BUT ignore links to code tables,
				//  because those are a separate edge type on the diagram.
				//
				MetadataElementPOJO linkedColumn = metadataCache.byId(link);
				MetadataElementPOJO linkedTable = metadataCache.getParent(linkedColumn.getMetadata_element_id());
				
				if (metadataCache.isCodeTable(linkedTable) == null)	{
					//  Is the link local or remote?
					//
					if (linkedTable.equals(fromTable))	{
						localLinks++;
					}
					else	{
						remoteLinks++;
					}
				}
			}
		}
		
		// Exactly one link to fromTable and none elsewhere. For example, two links to fromTable do
		// not make a child.
		if ((localLinks == 1) && (remoteLinks == 0))	{
			result = true;
		}

		Activator.info("fromTable", fromTable.getQualified_identifier(), "toTable", toTable.getQualified_identifier(),
				"localLinks =", localLinks, "remoteLinks =", remoteLinks,
				"isChildTable =", result);

		return result;
	}

	
	private static TableRelationshipType getTableRelationshipType(SourceTableElement table)	{
		TableRelationshipType result = TableRelationshipType.COMPLICATED_TABLE;
		
		// The order decides ties: the code table test runs first, then intersection, then child,
		// so a pair that passes several tests gets the earliest kind. INTERSECTION covers table
		// being an intersection of linkedBy or linkedBy being a child of table, and CHILD covers
		// the reverse pairs. linkedBy must be non-null.
		if (AbstractLinkTableDialog.isTableToCodeTableRelationship(table.linkedBy.table, table.table))	{
			result = TableRelationshipType.CODE_TABLE;
		}
		else if (AbstractLinkTableDialog.isIntersectionTableRelationshipType(table.linkedBy.table, table.table) ||
				AbstractLinkTableDialog.isChildTableRelationshipType(table.table, table.linkedBy.table) )	{
			result = TableRelationshipType.INTERSECTION_TABLE;
		}
		else if (AbstractLinkTableDialog.isChildTableRelationshipType(table.linkedBy.table, table.table) ||
				AbstractLinkTableDialog.isIntersectionTableRelationshipType(table.table, table.linkedBy.table) )	{
			result = TableRelationshipType.CHILD_TABLE;
		}
		else	{
			result = TableRelationshipType.COMPLICATED_TABLE;
		}
		
		Activator.info("Table", table.table.getQualified_identifier(),
				"has a", result, "relationship with",
				table.linkedBy.table.getQualified_identifier());
		
		return result;
	}
	
	
	/**
	 * Picks the dialog subclass from the relationship between sourceTable and the table it was
	 * linked by. Anything unmatched gets the complicated-relationship dialog.
	 */
	static public AbstractLinkTableDialog createDialog(Shell parentShell, BusinessObjectEditorPage editor, SourceTableElement sourceTable)	{
		AbstractLinkTableDialog result = null;
		
		TableRelationshipType relationshipType = AbstractLinkTableDialog.getTableRelationshipType(sourceTable);
		
		switch (relationshipType)	{
		case CODE_TABLE:
			result = new LinkCodeTableDialog(parentShell, editor, sourceTable);
			break;
		case CHILD_TABLE:
			result = new LinkChildTableDialog(parentShell, editor, sourceTable);
			break;
		case INTERSECTION_TABLE:
			result = new LinkIntersectionTableDialog(parentShell, editor, sourceTable);
			break;
		case COMPLICATED_TABLE:
		default:
			result = new LinkComplicatedTableRelationshipDialog(parentShell, editor, sourceTable);
			break;
		}

		return result;		
	}


	/**
	 * One column of a table paired with the code table it references. toString needs both fields
	 * set.
	 */
	protected static class StereotypeMapping	{

		public MetadataElementPOJO  	   tableColumn;
		public MetadataElementPOJO associatedCodeTable;
	
		@Override
		public String toString()	{
			return tableColumn.getQualified_identifier() + "-->" + associatedCodeTable.getQualified_identifier();
		}
	}

}
