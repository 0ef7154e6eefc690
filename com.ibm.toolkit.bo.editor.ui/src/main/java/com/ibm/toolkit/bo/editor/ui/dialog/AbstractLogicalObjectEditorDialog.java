/*
 * Shared base for editor dialogs that fill SWT combos and lists from the metadata cache and read
 * the user's choices back. Each item is added under a display label, and the label is also the
 * data key for the element's qualified identifier or stereotype value. Selections are resolved by
 * looking up that data and, for identifiers, fetching the element from the cache.
 * updateChildComboBasedOnParent cascades a parent combo's selection into a child combo.
 * configureStereotypeBasedSelectors turns the selected stereotype values into a selector operator
 * and clause on a SourceTableElement.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractLogicalObjectEditorDialog extends Dialog implements Listener, SelectionListener
{
	final public static String COPYRIGHT =
    	"\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Zero-length array used to create combos and lists that start with no items.
	 */
	protected static final String[] EMPTY_LIST = new String[]{};
	protected BusinessObjectEditorPage editor = null;
	/**
	 * Assigned only by makeListFromGenericTypes, so getGenericTypeStereotypeFromDisplayName needs
	 * that call to have run first.
	 */
	private List genericTypeList;

	public AbstractLogicalObjectEditorDialog(Shell parentShell, BusinessObjectEditorPage editor ) {
		super(parentShell);
		this.editor = editor;
	}


	/**
	 * Expects each list item's stereotype value to be stored as data under its display text. One
	 * selected value gives the equals operator and clause, and several give the in operator with a
	 * combined value list. With no selection, operator and clause keep their previous values, but
	 * selectorColumn is still overwritten.
	 */
	public static void configureStereotypeBasedSelectors(SourceTableElement sourceTable
			, MetadataElementPOJO selectorColumn
			, MetadataElementPOJO stereotypePrimaryKey
			, MetadataElementPOJO stereotypeTable
			, MetadataElementPOJO stereotypeColumn
			, List stereotypeValueList
			)
	{
		String[] selectedStereotypeDisplayText = stereotypeValueList.getSelection();
		sourceTable.selectorColumn = selectorColumn;
		if(selectedStereotypeDisplayText.length == 1)
		{
			String stereotypeValue = (String) stereotypeValueList.getData(selectedStereotypeDisplayText[0]);
			sourceTable.selectorOperator = Messages.dialogs_selectorOperator_equals;
			sourceTable.selectorClause = Messages.formatMessage(Messages.dialogs_selectorStereotypeEqualsWhereClause_4
					, stereotypePrimaryKey.getName()
					, stereotypeTable.getQualified_identifier()
					, stereotypeColumn.getName()
					, stereotypeValue
					);
		}
		else if(selectedStereotypeDisplayText.length > 1)
		{
			// Each pass feeds the running list and its current length back into the message
			// pattern, so the pattern alone decides how values are joined.
			String stereotypeList = Constants.EMPTY_STRING;
			for(String stereotypeDisplayText : selectedStereotypeDisplayText)
			{
				String stereotypeValue = (String) stereotypeValueList.getData(stereotypeDisplayText);
				stereotypeList = Messages.formatMessage(Messages.dialogs_selectorStereotypeInWhereClause_3
						,  stereotypeList
						,  stereotypeList.length()
						, stereotypeValue
						);
			}
			sourceTable.selectorOperator = Messages.dialogs_selectorOperator_in;
			sourceTable.selectorClause = Messages.formatMessage(Messages.dialogs_selectorStereotypeInWhereClause_4
					, stereotypePrimaryKey.getName()
					, stereotypeTable.getQualified_identifier()
					, stereotypeColumn.getName()
					, stereotypeList
					);
		}
		// Logs the result even when nothing was selected and the operator and clause were left
		// unchanged.
		Activator.info("Generated: ", selectorColumn.getName(), sourceTable.selectorOperator,  sourceTable.selectorClause);
	}


	/**
	 * Compares child names to the configured name-column name, ignoring case. If several children
	 * match, the last one wins, and null is returned when none do; table must not be null.
	 */
	protected MetadataElementPOJO findNameColumnForCodeTable(MetadataElementPOJO table) {
		MetadataElementPOJO result = null;
		Collection<MetadataElementPOJO> children = table.getChildren();
		for(MetadataElementPOJO child : children)
		{
			if(Messages.dialogs_nameColumnName.equalsIgnoreCase(child.getName()))
			{
				result = child;
			}
		}
		return result;
	}

	/**
	 * Works like findNameColumnForCodeTable but matches the configured stereotype-column name,
	 * again keeping the last match or returning null.
	 */
	protected MetadataElementPOJO findStereotypeColumnForCodeTable(MetadataElementPOJO table) {
		MetadataElementPOJO result = null;
		Collection<MetadataElementPOJO> children = table.getChildren();
		for(MetadataElementPOJO child : children)
		{
			if(Messages.dialogs_stereotypeColumnName.equalsIgnoreCase(child.getName()))
			{
				result = child;
			}
		}
		return result;
	}

	/**
	 * A null column yields the empty string; otherwise the qualified identifier is passed through
	 * StringSanitizer with "_" among its arguments.
	 */
	protected String suggestColumnName(MetadataElementPOJO column) {
		String result = Constants.EMPTY_STRING;
		if(column != null)
		{
			result = StringSanitizer.sanitize(Constants.EMPTY_STRING, Constants.EMPTY_STRING, "_", column.getQualified_identifier());
		}
		return result;
	}

	/**
	 * Builds a scrolling multi-select list with this dialog as its listener. Because each
	 * stereotype is keyed by its display text, two types with the same label appear twice but
	 * share the last stereotype stored.
	 */
	protected List makeListFromGenericTypes(Composite parent, java.util.List<GenericTypePOJO> possibleValues)
	{
		genericTypeList = PageHelper.createList(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI, EMPTY_LIST, this);
		for(GenericTypePOJO possibleValue : possibleValues)
		{
			String displayText = formatLabel(possibleValue.getName(), possibleValue.getDescription());
			String stereotype = possibleValue.getStereotype();
			genericTypeList.add(displayText);
			genericTypeList.setData(displayText, stereotype);
			Activator.info("displayText =", displayText, "; stereotype =", stereotype);
		}
		return genericTypeList;
	}

	/**
	 * Returns null for a label that was never added.
	 */
	protected String getGenericTypeStereotypeFromDisplayName(String displayName)
	{
		return (String) genericTypeList.getData(displayName);
	}
	
	/**
	 * Example: ("CODE", null) or ("CODE", "") returns "CODE" unchanged; a non-empty description is
	 * formatted together with the name and the literal 1.
	 */
	protected String formatLabel(String name, String description)
	{
		String result = name;
		if(description != null && description.length() > 0)
		{
			result = Messages.formatMessage(com.ibm.toolkit.Messages.label_name_with_optional_description_3, name, 1, description);
		}
		Activator.info("name=" + name + "; description=" + description + "; result=" + result);
		return result;
	}


	/**
	 * @param stereotypeTablesOnly - true to list only elements that reference a code table
	 */
	protected void setMetadataElementNamesWithData(Collection<MetadataElementPOJO> pojos, Combo combo, boolean stereotypeTablesOnly)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		combo.removeAll();
		// A null or empty collection leaves the combo with no items.
		if(pojos != null && pojos.isEmpty() == false)
		{
			for(MetadataElementPOJO pojo : pojos)
			{
				String suffix = Constants.EMPTY_STRING;
				// Without filtering, every element is included with an empty suffix.
				boolean includeTable = stereotypeTablesOnly == false;
				if(stereotypeTablesOnly)
				{
					MetadataElementPOJO focalElement = pojo.getFocal_element();
					// In filter mode, elements with no focal element or no id are left out.
					Long focalElementId = focalElement != null ? focalElement.getMetadata_element_id() : null;
					if(focalElementId != null)
					{
						MetadataElementPOJO targetTableColumn = metadataCache.byId(focalElementId);
						// The referenced column's parent is taken as its table, and a non-null
						// code-table lookup admits the element with that column's identifier as
						// the label suffix.
						MetadataElementPOJO targetTable = metadataCache.getParent(targetTableColumn.getMetadata_element_id());
						StereotypeLookupType slt = metadataCache.isCodeTable(targetTable);
						if(slt != null)
						{
							includeTable = true;
							suffix = targetTableColumn.getQualified_identifier();
						}
					}
				}
				if(includeTable)
				{
					String name = formatLabel(pojo.getName(), suffix);
					combo.add(name);
					// Stores the qualified identifier under the label, which getMetadataFromCombo
					// and updateChildComboBasedOnParent resolve back through the cache.
					combo.setData(name, pojo.getQualified_identifier());
				}
			}
		}
	}

	/**
	 * Combo data may be a qualified-identifier String or a metadata element, and both are handled.
	 * With no parent selection, or an element that cannot be resolved, the child is left empty.
	 */
	protected void updateChildComboBasedOnParent(Combo parent, Combo child, boolean stereotypeTablesOnly)
	{
		int comboSelectionIndex = parent.getSelectionIndex();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		child.removeAll();
		if(comboSelectionIndex > -1) {
			Object objectData = parent.getData(parent.getItem(comboSelectionIndex));
			MetadataElementPOJO pojo = null;
			if(objectData instanceof String) {
				String selectedQI = (String) objectData;
				pojo = metadataCache.byQualifiedName(selectedQI);
			}
			else if(objectData instanceof MetadataElementPOJO) {
				pojo = (MetadataElementPOJO) objectData;
			}
			if(pojo != null) {
				Activator.info("updateChildComboBasedOnParent:  selectedQI =", pojo.getQualified_identifier());
				Collection<MetadataElementPOJO> children = pojo.getChildren();
				setMetadataElementNamesWithData(children, child, stereotypeTablesOnly);
			}
		}
		child.clearSelection();
		// Re-lays out the child's container so it sizes to its new items.
		child.getParent().layout(true);
	}

	protected boolean comboHasSelection(Combo combo)
	{
		if(combo.getSelectionIndex() != -1) {
			return true;
		}
		return false;
	}
	protected boolean listHasSelection(List list)
	{
		if(list.getSelectionIndex() != -1) {
			return true;
		}
		return false;
	}
	protected Combo createLabeledCombo(Composite parent, String comboLabel, String[] comboValues)
	{
		Combo result = null;
		PageHelper.createSimpleLabel(parent, comboLabel);
		result = PageHelper.createCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY, comboValues, this);
		return result;
	}

	/**
	 * Walks up the linkedBy chain until it finds a table with a non-empty selector clause.
	 * Example: table A has no clause and is linked by B with clause "X", so the result is "X".
	 * Returns null when no table in the chain has a clause.
	 */
	protected String findExpandedTableLabelSuffix(SourceTableElement sourceTableElement)
	{
		String result = null;
		if(sourceTableElement.selectorClause == null || sourceTableElement.selectorClause.isEmpty())
		{
			if(sourceTableElement.linkedBy != null)
			{
				result = findExpandedTableLabelSuffix(sourceTableElement.linkedBy);
			}
		}
		else {
			result = sourceTableElement.selectorClause;
		}

		return result;
	}

	/**
	 * The combo must have a selection, since an index of -1 would make getItem fail. String data
	 * is resolved through the cache, a metadata element is returned as is, and any other data
	 * gives null.
	 */
	protected MetadataElementPOJO getMetadataFromCombo(Combo combo) {
		MetadataElementPOJO result = null;
		Object selectedObject = combo.getData(combo.getItem(combo.getSelectionIndex()));
		Activator.info("selectedObject =", selectedObject);
		if(selectedObject instanceof String) {
			MetadataCache metadataCache = DataCache.getMetadataCache();
			String selectedQI = (String) selectedObject;
			result = metadataCache.byQualifiedName(selectedQI);
		}
		else if(selectedObject instanceof MetadataElementPOJO) {
			result = (MetadataElementPOJO) selectedObject;
		}
		return result;
	}
}
