/*
 * Builds a dialog that adds an object-reference field to the logical object being edited. The user
 * picks one of the editor's expanded tables, a column of that table, and another logical object
 * type to reference. The table combo is filled from the editor's expanded tables, and the child
 * combo from the cached logical object types, leaving out the one being edited. Selection events
 * refresh the column combo and the child definition tooltip, then enable OK only when a column and
 * a child are chosen. okPressed builds a LogicalObjectObjectReferenceField and hands it to
 * editor.addFieldToLogicalObject.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.LogicalObjectTypesCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ObjectReferenceFieldDialog extends AbstractLogicalObjectEditorDialog {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n\nPID 5725-P56\n\n(C) Copyright Acme Software 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.\n\n"; //$NON-NLS-1$

  /**
   * Field initializers run after the super constructor, so both rely on editor being set there.
   * The list order defines the table combo indices that okPressed reads back.
   */
  private final List<ExpandedTableModel> expandedTableList = editor.getListOfExpandedTables();
  private Combo existingTablesCombo;
  private Combo existingTableColumnsCombo;
  private Combo childLogicalObjectsCombo;
  private Label viewLogicalObjectDefinition;
  /**
   * Captured in createButtonBar and disabled at first, then toggled by validateDialogSettings.
   */
  private Button okButton;
  private String localLogicalObjectQualifiedIdentifier = editor.getLogicalQualifiedIdentifier();
  
  public ObjectReferenceFieldDialog(Shell parentShell, BusinessObjectEditorPage logicalObjectEditorPage) {
    super(parentShell, logicalObjectEditorPage);
    setShellStyle(getShellStyle() | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
    // Use an empty identifier when the editor has none
    if (localLogicalObjectQualifiedIdentifier == null) {
      localLogicalObjectQualifiedIdentifier = Constants.EMPTY_STRING;
    }
  }
  
  @Override
  protected Control createButtonBar(Composite parent) {
    final Control result = super.createButtonBar(parent);
    // The OK button exists only after super.createButtonBar has created the button bar.
    okButton = getButton(IDialogConstants.OK_ID);
    okButton.setEnabled(false);
    return result;
  }
  
  @Override
  public void configureShell(Shell shell) {
    shell.setText(Messages.objectReferenceFieldDefinitionDlg_title);
    super.configureShell(shell);
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    final Composite composite = (Composite)super.createDialogArea(parent);
    final List<LogicalObjectTypesCache.LogicalObject> allLogicalObjects = DataCache.getLogicalObjectTypes().logicalObjects;
    final List<LogicalObjectTypesCache.LogicalObject> childLogicalObjects = allLogicalObjects;

    GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    final Label instructions = PageHelper.createLongLabel(composite, Messages.objectReferenceFieldDefinitionDlg_instructions);
    GridData instructionsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    instructions.setLayoutData(instructionsGridData);

    // Now we can layout the combo boxes
    final Composite promptPane = PageHelper.createComposite(composite, 2);
    existingTablesCombo = createLabeledCombo(promptPane, Messages.objectReferenceFieldDefinitionDlg_existingTables_label, EMPTY_LIST);
    // Tables are added in list order, so combo index i corresponds to expandedTableList.get(i).
    for (ExpandedTableModel expandedTable : expandedTableList) {
      SourceTableElement sourceTableElement = expandedTable.getSourceTableElement();
      final String expandedTableLabel = sourceTableElement.table.getQualified_identifier();
      // The visible label joins the table's qualified identifier with a suffix, and with the
      // linking table's identifier when the table is linked. The data stored under the label keeps
      // the plain identifier.
      String label = formatLabel(expandedTableLabel, findExpandedTableLabelSuffix(sourceTableElement));
      if (sourceTableElement != null && sourceTableElement.linkedBy != null) {
        label = formatLabel(label, sourceTableElement.linkedBy.table.getQualified_identifier()); 
      }
      existingTablesCombo.add(label);
      existingTablesCombo.setData(label, expandedTableLabel);
    }

    existingTableColumnsCombo = createLabeledCombo(promptPane, Messages.objectReferenceFieldDefinitionDlg_existingTableColumns_label, EMPTY_LIST);
    childLogicalObjectsCombo = createLabeledCombo(promptPane, Messages.objectReferenceFieldDefinitionDlg_childLogicalObject_label, EMPTY_LIST);
    for (LogicalObjectTypesCache.LogicalObject child : childLogicalObjects) {
      // Leaving out the logical object being edited stops it from referencing itself.
      if (!localLogicalObjectQualifiedIdentifier.equals(child.name)) {
        childLogicalObjectsCombo.add(child.name);
        childLogicalObjectsCombo.setData(child.name, child);
      }
    }
    // The dialog width follows the natural width of the prompt pane plus 20 pixels. For example, a
    // 300-pixel pane gives a width hint of 320.
    final Point promptPaneSize = promptPane.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Add a margin to the prompt pane width
    compositeGridData.widthHint= promptPaneSize.x + 20;
    parent.setLayout(new GridLayout());
    composite.setLayoutData(compositeGridData);
    
    viewLogicalObjectDefinition = PageHelper.createSimpleLabel(composite, Messages.objectReferenceFieldDefinitionDlg_childLogicalObject_viewDefinition);
    viewLogicalObjectDefinition.setToolTipText(Messages.objectReferenceFieldDefinitionDlg_childLogicalObject_viewDefinition_default);
    return composite;
  }

  @Override
  protected void okPressed() {
    final String childName = childLogicalObjectsCombo.getText();
    Activator.info("childName =", childName);
    // When no child is chosen, nothing is added. super.okPressed still runs afterwards, so the
    // dialog closes on every path.
    if (childName == null || childName.isEmpty()) {
      Activator.info("Couldn't find the child name or sourceColumnName selected!");
    } else {
      final LogicalObjectTypesCache.LogicalObject child = (LogicalObjectTypesCache.LogicalObject)childLogicalObjectsCombo.getData(childName);
      final MetadataElementPOJO sourceColumn = getMetadataFromCombo(existingTableColumnsCombo);
      Activator.info("sourceColumn =", sourceColumn);
      if (child != null) {
        // The child's typeId is resolved again through the logical object cache to get the
        // qualified identifier stored on the new field.
        final MetadataElementPOJO referenceDetails = DataCache.getLogicalObjectCache().byId(child.typeId);
        if (referenceDetails != null) {
          final LogicalObjectObjectReferenceField objectReferenceField = new LogicalObjectObjectReferenceField();
          objectReferenceField.objectReferenceName = referenceDetails.getQualified_identifier();
          objectReferenceField.physicalField = sourceColumn;
          // The tables combo's selection index selects the model at the same position in
          // expandedTableList.
          objectReferenceField.expandedTable = LogicalObjectsHandler.expandedTableModelToExpandedTable(expandedTableList.get(existingTablesCombo.getSelectionIndex()));
          Activator.info("adding object reference field to logical object:  ", objectReferenceField.toString());
          editor.addFieldToLogicalObject(objectReferenceField);
        } else {
          Activator.info("failed to find details for logical object", child.name, "with id", child.typeId);
        }
      } else {
        Activator.info("failed to find the LogicalObject information for", childName);
      }
    }
    super.okPressed();
  }
  
  private void validateDialogSettings() {
    // Only the column and child selections are checked.
    final boolean isOk = comboHasSelection(existingTableColumnsCombo) &&
                   comboHasSelection(childLogicalObjectsCombo);
    okButton.setEnabled(isOk);
  }
  
  /**
   * Returns the child's name alone when its metadata or fields are missing. Otherwise it returns a
   * header line with the name and description, then each field name on its own line indented by
   * four spaces. A child with fields A and B gives the header, then "    A", then "    B".
   */
  private String getLogicalObjectDefinition(LogicalObjectTypesCache.LogicalObject child) {
    String result;
    final MetadataElementPOJO childMetadata = DataCache.getLogicalObjectCache().byId(child.typeId);
    result = child.name;
    if (childMetadata != null) {
      final Collection<MetadataElementPOJO>fields = childMetadata.getChildren();
      if (fields == null || fields.isEmpty()) {
        Activator.info("No data found by metadata helper!");
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append(formatLabel(child.name, child.description)).append(System.lineSeparator());
        for (MetadataElementPOJO field : fields) {
          sb.append("    ").append(field.getName()).append(System.lineSeparator());
        }
        result = sb.toString();
      }
    } else {
      Activator.info("Child", child.typeId, "not found!");
    }
    return result;
  }
  
  public void widgetSelected(SelectionEvent event) {
    if (event.widget == existingTablesCombo) {
      // Choosing a table refreshes the column combo from that table.
      updateChildComboBasedOnParent(existingTablesCombo, existingTableColumnsCombo, false);
    } else if (event.widget == childLogicalObjectsCombo) {
      final LogicalObjectTypesCache.LogicalObject child = (LogicalObjectTypesCache.LogicalObject)childLogicalObjectsCombo.getData(childLogicalObjectsCombo.getText());
      final String logicalObjectDefinition = getLogicalObjectDefinition(child);
      // The tooltip on the definition label is the only place the child's definition is shown.
      viewLogicalObjectDefinition.setToolTipText(logicalObjectDefinition);
    }
    // OK is re-evaluated after every selection event, whichever widget sent it.
    validateDialogSettings();
  }
  
  public void widgetDefaultSelected(SelectionEvent e) {}

  public void handleEvent(Event event) {}
}
