/*
 * Dialog that turns one column of an expanded table into a logical-object field. It offers an
 * editable name, an optional default value, an optional extra field for a code table's stereotype
 * column, and an optional SQL filter. Each edit and each checkbox change reruns dialogComplete.
 * That method rebuilds the red error label from duplicate-name checks and enables OK only when the
 * field name, and the stereotype field name if included, are not already taken. On OK, one field,
 * or two when the stereotype checkbox is ticked, is built from the widgets and added to the editor
 * in that order.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.ExpandedTableElement;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog collects additional information needed for defining a logical
 * object field.
 */
public class FieldDefinitionDialog extends AbstractLogicalObjectEditorDialog {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n\nPID 5725-P56\n\n(C) Copyright Acme Software 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.\n\n"; 

	private Button okButton = null;
    private Label errorMessage = null;

    private Text fieldNameWidget = null;
	/**
	 * Stays null for primary- and foreign-key columns, which get no default-value entry.
	 */
	private Text defaultValueWidget = null;
	/**
	 * Created only when the column leads to a code table's stereotype column. It stays null
	 * otherwise, and each use checks for that.
	 */
	private Button includeStereotypeWidget = null;
	private Text stereotypeFieldNameWidget = null;
	
	private Text sqlOperationWidget = null;
	private Text sqlSelectorWidget = null;

	private final ExpandedTableElement field;
	private final ExpandedTable fieldSource;

	public FieldDefinitionDialog(
			Shell parentShell,
			BusinessObjectEditorPage editor,
			ExpandedTableElement field,
			ExpandedTable fieldSource) {
		super(parentShell, editor);
		this.field = field;
		this.editor = editor;
		this.fieldSource = fieldSource;
	}

	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.formatMessage(Messages.fieldDefinitionDlg_Title_1, field.column.getQualified_identifier()));
	}

	@Override
	protected Control createButtonBar(Composite parent) {
	    Control result = super.createButtonBar(parent);
	    okButton = getButton(OK);
	    // JFace builds the dialog area before the button bar, so the widgets that dialogComplete
	    // reads already exist here.
	    okButton.setEnabled(dialogComplete());
	    return result;
	}

	protected MetadataElementPOJO getStereotypeTableColumnFromStereotypeForeignKey(MetadataElementPOJO column) {
		MetadataElementPOJO result = null;

		MetadataCache metadataCache = DataCache.getMetadataCache();

		// Would be nice to replace this use of raw IDs by a more type safe construct...
		MetadataElementPOJO focalElement = column.getFocal_element();
		// A column without a focal element gives a null id, and so the method returns null.
		Long otherColumnId = focalElement != null ? focalElement.getMetadata_element_id() : null;
		if (otherColumnId != null) {
		    MetadataElementPOJO otherTable = metadataCache.getParent(otherColumnId);
		    // isCodeTable returns non-null for a code table, and only then is that table's
		    // stereotype column looked up. Otherwise the result stays null and no stereotype
		    // widgets are shown.
		    if (metadataCache.isCodeTable(otherTable) != null) {
				result = findStereotypeColumnForCodeTable(otherTable);
		    }
		}

		return result;
	}
	
    private boolean defaultValueAllowed(MetadataElementPOJO fieldSource) {
        // The stereotype is compared case-insensitively against the primary-key and foreign-key
        // markers; a column with either marker gets no default value.
        boolean isPK = MetaDataAccessor.DBPKEY.equalsIgnoreCase(fieldSource.getMetadata_element_type().getStereotype());
        boolean isFK = MetaDataAccessor.DBFKEY.equalsIgnoreCase(fieldSource.getMetadata_element_type().getStereotype());
        return !isPK && !isFK;
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// The initial field name comes from the column's qualified identifier, run through
		// StringSanitizer with an underscore argument.
		String defaultFieldname = StringSanitizer.sanitize(null, null, "_", field.column.getQualified_identifier());

		// Error message row
		errorMessage = PageHelper.createSimpleLabel(parent, Constants.EMPTY_STRING);
		errorMessage.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		fieldNameWidget = PageHelper.createTextEntry(parent, Messages.fieldDefinitionDlg_fieldName, defaultFieldname);
		fieldNameWidget.addListener(SWT.Modify, this);

        if (defaultValueAllowed(field.column)) {
    		defaultValueWidget = PageHelper.createTextEntry(parent, Messages.fieldDefinitionDlg_defaultValue, Constants.EMPTY_STRING);
    		defaultValueWidget.addListener(SWT.Modify, this);
        }

		MetadataElementPOJO stereotypeTableColumn = getStereotypeTableColumnFromStereotypeForeignKey(field.column);
		if (stereotypeTableColumn != null) {
			includeStereotypeWidget = PageHelper.createCheckbox(parent, Messages.fieldDefinitionDlg_includeStereotype, this);
			// Pre-filled with a name suggested from the stereotype column.
			stereotypeFieldNameWidget = PageHelper.createTextEntry(parent, Messages.fieldDefinitionDlg_fieldNameForIncludedStereotype, suggestColumnName(stereotypeTableColumn));
			stereotypeFieldNameWidget.addListener(SWT.Modify, this);
		}

		// Two-column group holding the operator and clause entries of the optional filter.
		Composite sqlArea = PageHelper.createGroup(parent, Messages.fieldDefinitionDlg_sqlFilterGroup, 2);
		sqlOperationWidget = PageHelper.createTextEntry(sqlArea, Messages.fieldDefinitionDlg_sqlOperation, Constants.EMPTY_STRING);
		sqlOperationWidget.addListener(SWT.Modify, this);
		sqlSelectorWidget = PageHelper.createTextEntry(sqlArea, Messages.fieldDefinitionDlg_sqlWhere, Constants.EMPTY_STRING);
		sqlSelectorWidget.addListener(SWT.Modify, this);

		// Check the default field name for duplicates
		isDuplicateField(defaultFieldname);

		// Set the initial focus to the fieldname widget and highlight
		// the entire field.
		fieldNameWidget.setFocus();
		// Selecting the whole suggestion lets typing replace it.
		fieldNameWidget.selectAll();

		return composite;
	}
	
	/**
	 * A null or empty name counts as not a duplicate and leaves the label untouched. A free name
	 * clears the label. A taken name returns true and formats the duplicate message with the
	 * label's current text as its first argument, so an earlier message can be carried into the
	 * new one.
	 */
	private boolean isDuplicateField(String requestedFieldName) {
	    boolean result = false;
	    if ((requestedFieldName != null) && (requestedFieldName.length() > 0)) {
	        boolean duplicateField = editor.fieldNameExists(requestedFieldName);
	    
	        if (!duplicateField) {
	        	errorMessage.setText(Constants.EMPTY_STRING);
	        } else {
				String oldError = errorMessage.getText();
				Object[] messageArguments = { oldError, requestedFieldName};
	            errorMessage.setText(Messages.formatMessage(Messages.fieldDefinitionDlg_duplicateFieldNameError_2, messageArguments));
	            result = true;
	        }
	    }
	    
	    return result;
	}
	
	private boolean dialogComplete() {
	    // the checks below put together the errors of this state
	    errorMessage.setText(Constants.EMPTY_STRING);
	    // The field name is checked first. The stereotype name is checked after it, and only while
	    // the checkbox is ticked.
	    boolean fieldnameOK = !isDuplicateField(fieldNameWidget.getText());

	    boolean stereotypeOK = true;
	    if ((includeStereotypeWidget != null) && (includeStereotypeWidget.getSelection())) {
	        stereotypeOK = !isDuplicateField(stereotypeFieldNameWidget.getText());
	    }
	    
	    // Both checks must pass. For example, a free field name with the box ticked and a taken
	    // stereotype name gives false.
	    if (fieldnameOK && stereotypeOK) return true;
	    return false;
	}

	@Override
	protected void okPressed() {
		String operator = sqlOperationWidget.getText();
		String clause = sqlSelectorWidget.getText();

		LogicalObjectField logicalObjectField = new LogicalObjectField();
		logicalObjectField.fieldname = fieldNameWidget.getText();
		// Each field built here gets fixed settings: prominence 1, not required, and read-only.
		logicalObjectField.prominence = 1;
		logicalObjectField.required = false;
		logicalObjectField.readOnly = true;
		// Without a default-value widget, the default is the empty string.
		logicalObjectField.defaultValue = defaultValueWidget != null ? defaultValueWidget.getText() : Constants.EMPTY_STRING;
		logicalObjectField.physicalField = field.column;
		// The datatype is the stereotype of the column's datatype element.
		logicalObjectField.datatype = logicalObjectField.physicalField.getMetadata_element_datatype().getStereotype();
		logicalObjectField.physicalFieldSource = fieldSource;
		// The filter is kept only when both operator and clause are non-empty. For example, an
		// operator "=" with an empty clause stores no selector at all.
		if ((operator.length() > 0) && (clause.length() > 0)) {
			logicalObjectField.selectorColumn = field.column;
			logicalObjectField.selectorOperator = operator;
			logicalObjectField.selectorClause = clause;
		}

		editor.addFieldToLogicalObject(logicalObjectField);

		// The second field takes the column's focal element as its physical field. It gets no
		// physical source and no filter.
		if ((includeStereotypeWidget != null) && (includeStereotypeWidget.getSelection())) {
			logicalObjectField = new LogicalObjectField();
			logicalObjectField.fieldname = stereotypeFieldNameWidget.getText();
			logicalObjectField.physicalField = field.column.getFocal_element();
			logicalObjectField.datatype = logicalObjectField.physicalField.getMetadata_element_datatype().getStereotype();
			logicalObjectField.prominence = 1;
			logicalObjectField.required = false;
			logicalObjectField.readOnly = true;
			logicalObjectField.defaultValue = Constants.EMPTY_STRING;

			editor.addFieldToLogicalObject(logicalObjectField);
		}
		// Both fields are added to the editor before super.okPressed closes the dialog.
		super.okPressed();
	}
	 
	public void handleEvent(Event event) {
	    // We'll potentially turn several red with duplicate name, but the event
	    // associated here will only be the fieldname and alternate widget 
	    if (event.widget == fieldNameWidget) {
	        // The changed name entry is checked first, and then dialogComplete rebuilds the label
	        // from all checks. Edits to the default-value and SQL entries skip straight to
	        // dialogComplete.
	        isDuplicateField(fieldNameWidget.getText());
	    } else if (event.widget == stereotypeFieldNameWidget) {
	        isDuplicateField(stereotypeFieldNameWidget.getText());
	    }

	    okButton.setEnabled(dialogComplete());
	}
	
	public void widgetSelected(SelectionEvent e) {
        // Checkbox toggles land here. Ticking the box adds the stereotype name to the checks.
        okButton.setEnabled(dialogComplete());
	
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
