/*
 * Builds a dialog that asks how each row of an intersection table is made unique: by a join
 * between a foreign key column and the primary key it references, or by a stereotype filter on a
 * related code table. createDialogArea fills one group by calling createPrimaryKeyGroupArea and
 * then createStereotypeGroupArea, and each of these creates its radio button only when it has
 * something to offer. Selection events keep the two choices consistent and re-enable OK through
 * isComplete. On OK, the chosen key columns and any stereotype selectors are written into
 * sourceTable before the editor expands it.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog is presented when the user adds an "intersection" table.
 * 
 * An intersection table is a table which provides a link between two other tables with the purpose of
 * solving a many-to-many relationship.
 */
public class LinkIntersectionTableDialog extends AbstractLinkTableDialog {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n\nPID 5725-P56\n\n(C) Copyright Acme Software 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.\n\n"; //$NON-NLS-1$
  /**
   * Stays null when no candidate join column is found, so every use of it is null-checked.
   */
  private Button primaryKeyRadio = null;
  private Button needStereotypeFilterRadio = null;
  private Combo onLinkCombo = null;
  /**
   * The join applied on OK. It is preset to the first candidate when the combo is built and
   * follows the combo's selection. It is null when there are no candidates, and then OK leaves the
   * key columns of sourceTable unchanged.
   */
  private JoinInformation onLinkSelected;

  protected LinkIntersectionTableDialog(Shell parentShell, BusinessObjectEditorPage editor, SourceTableElement sourceTable) {
    super(parentShell, editor, sourceTable);
  }

  /**
   * Pairs a referencing column with the primary key it points to, plus the text shown for that
   * pair in the combo.
   */
  private static class JoinInformation {
    public final String description;
    public final MetadataElementPOJO localKeyColumn;
    public final MetadataElementPOJO remoteKeyColumn;

    public JoinInformation(MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn) {
      this.localKeyColumn = localKeyColumn;
      this.remoteKeyColumn = remoteKeyColumn;
      this.description = BusinessObjectEditorPage.createOnLinkFragment(localKeyColumn, remoteKeyColumn);
    }
  }

  /**
   * createDialogArea passes the source table with its local key column, and the linked table with
   * its remote key column. Candidates are the linked table's columns that reference
   * childPrimaryKey, followed by the source table's columns that reference parentPrimaryKey.
   */
  private void createPrimaryKeyGroupArea(Composite parent, MetadataElementPOJO fromTable, MetadataElementPOJO childPrimaryKey, MetadataElementPOJO toTable, MetadataElementPOJO parentPrimaryKey) {
    primaryKeyRadio = PageHelper.createRadioButton(parent, Messages.linkIntersectionTableDlg_oneToOneInteresctionTables, this);

    Collection<MetadataElementPOJO> children = null;
    List<JoinInformation> possibleValues = new ArrayList<JoinInformation>();

    // Collect the columns of the linked table that reference the child primary key
    if (childPrimaryKey != null) {
      long childPrimaryKeyId = childPrimaryKey.getMetadata_element_id();
      children = toTable.getChildren();
      for (MetadataElementPOJO child : children) {
        MetadataElementPOJO focalElement = child.getFocal_element();
        // A column whose focal element is null references nothing. Boxing to Long lets that case
        // be tested before comparing.
        Long fk = (focalElement != null ? focalElement.getMetadata_element_id() : null);

        // The primitive id is boxed for equals, so ids are compared by value rather than by
        // reference.
        if (fk != null && fk.equals(childPrimaryKeyId)) {
          possibleValues.add(new JoinInformation(child, childPrimaryKey));
        }
      }
    }

    // Collect the columns of the source table that reference the parent primary key
    if (parentPrimaryKey != null) {
      long parentPrimaryKeyId = parentPrimaryKey.getMetadata_element_id();
      children = fromTable.getChildren();
      for (MetadataElementPOJO child : children) {
        MetadataElementPOJO focalElement = child.getFocal_element();
        Long fk = (focalElement != null ? focalElement.getMetadata_element_id() : null);

        if (fk != null && fk.equals(parentPrimaryKeyId)) {
          possibleValues.add(new JoinInformation(child, parentPrimaryKey));
        }
      }
    }

    if (!possibleValues.isEmpty()) {
      // Descriptions are copied in list order, so combo index i matches possibleValues.get(i). For
      // example, two matching columns in the linked table and one in the source table give three
      // entries, and the first is preselected.
      String[] values = new String[possibleValues.size()];
      int i = 0;
      for (JoinInformation link : possibleValues) {
        values[i] = link.description;
        i++;
      }

      onLinkCombo = PageHelper.createCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY, values, this);
      onLinkCombo.select(0);
      // The list is kept on the combo so widgetSelected can map a selection index back to its
      // JoinInformation.
      onLinkCombo.setData(possibleValues);
      onLinkSelected = possibleValues.get(0);
    }
    else {
      // With no candidates, the radio is removed and nulled and no combo is created, so
      // onLinkCombo and onLinkSelected stay null.
      primaryKeyRadio.dispose();
      primaryKeyRadio = null;
    }
  }

  private void createStereotypeGroupArea(Composite parent) {
    List<StereotypeMapping> codeTables = findRelatedCodeTables(sourceTable.table);
    // With no related code tables, needStereotypeFilterRadio stays null and isComplete always
    // reports true.
    if (!codeTables.isEmpty()) {
      needStereotypeFilterRadio = PageHelper.createRadioButton(parent, Messages.linkIntersectionTableDlg_oneToManyInteresectionTables, this);
      createStereotypeTableList(parent, codeTables);
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    Composite group = PageHelper.createGroup(composite, Messages.formatMessage(Messages.linkIntersectionTableDlg_uniqueRecordGroup_1, sourceTable.table.getName()));
    createPrimaryKeyGroupArea(group, sourceTable.table, sourceTable.localKeyColumn, sourceTable.linkedBy.table, sourceTable.remoteKeyColumn);
    createStereotypeGroupArea(group);
    return composite;
  }

  /*
   * Verify that the dialog is valid
   */
  protected boolean isComplete() {
    // Only the stereotype option can make the dialog incomplete. It needs a chosen radio button, a
    // filter list and a selected index in that list. The primary key option always counts as
    // complete.
    boolean result = true;
    if (needStereotypeFilterRadio != null && needStereotypeFilterRadio.getSelection()) {
      if (this.selectedStereotypeRadioButton == null || this.selectedStereotypeFilterList == null || this.selectedStereotypeFilterList.getSelectionIndex() == -1) {
        // Each missing piece is logged so an OK button that stays disabled can be traced.
        Activator.info("selectedStereotypeRadioButton =", selectedStereotypeRadioButton);
        Activator.info("selectedStereotypeFilterList =", selectedStereotypeFilterList);
        if (selectedStereotypeFilterList != null) {
          Activator.info("selectedStereotypeFilterList.getSelectionIndex() =", selectedStereotypeFilterList.getSelectionIndex());
        }
        result = false;
      }
    }
    return result;
  }

  @Override
  protected void okPressed() {
    MetadataCache metadataCache = DataCache.getMetadataCache();

    if (onLinkSelected != null) {
      // The key columns are overwritten before expandTable so the expansion uses the chosen join.
      sourceTable.localKeyColumn = onLinkSelected.localKeyColumn;
      sourceTable.remoteKeyColumn = onLinkSelected.remoteKeyColumn;
    }

    if (needStereotypeFilterRadio != null && needStereotypeFilterRadio.getSelection()) {
      // The qualified name picked in the list is resolved through the metadata cache to the code
      // table. That table's stereotype column and primary key are then handed, with the local
      // column from the chosen radio, to configureStereotypeBasedSelectors.
      String stereotypeTableQI = getStereotypeFromStereotypeFilterList(selectedStereotypeFilterList);
      MetadataElementPOJO localColumn = getStereotypeTableMetadataFromRadioButton(selectedStereotypeRadioButton);
      MetadataElementPOJO stereotypeTable = metadataCache.byQualifiedName(stereotypeTableQI);
      MetadataElementPOJO stereotypeColumn = findStereotypeColumnForCodeTable(stereotypeTable);
      MetadataElementPOJO stereotypePrimaryKey = getCodeTablePrimaryKey(stereotypeTable);
      configureStereotypeBasedSelectors(sourceTable, localColumn, stereotypePrimaryKey, stereotypeTable, stereotypeColumn, selectedStereotypeFilterList);
    }

    // The table is expanded whichever option is selected, including when neither is.
    editor.expandTable(sourceTable);

    super.okPressed();
  }

  public void widgetSelected(SelectionEvent e) {
    if (e.widget == needStereotypeFilterRadio) {
      // Nothing to change; only the OK button state is refreshed below
    }
    else if (isStereotypeChoiceWidget(e.widget)) {
      handleStereotypeChoiceWidget(e.widget);
      // Picking any stereotype widget switches the group to stereotype mode, clearing the primary
      // key radio when it exists.
      if (!needStereotypeFilterRadio.getSelection()) {
        if (primaryKeyRadio != null) {
          primaryKeyRadio.setSelection(false);
        }
        needStereotypeFilterRadio.setSelection(true);
      }
    }
    else if (e.widget == onLinkCombo) {
      @SuppressWarnings("unchecked")
      List<JoinInformation> possibleValues = (List<JoinInformation>) onLinkCombo.getData();
      // The combo entries were built in list order, so the selection index addresses the matching
      // JoinInformation.
      onLinkSelected = possibleValues.get(onLinkCombo.getSelectionIndex());
    }
    else if (e.widget == primaryKeyRadio) {
      // Primary key radio button has been pressed.
      // Deselect any stereotype widgets that have been previously selected
      if (selectedStereotypeFilterList != null) {
        // Clearing these fields makes a later switch back to stereotype mode start with no choice,
        // so isComplete keeps OK disabled until a new choice is made.
        selectedStereotypeFilterList.deselectAll();
        selectedStereotypeFilterList = null;
      }
      if (selectedStereotypeRadioButton != null) {
        selectedStereotypeRadioButton.setSelection(false);
        selectedStereotypeRadioButton = null;
      }
    }
    // Runs after every branch, including the otherwise empty stereotype radio case.
    okButton.setEnabled(isComplete());
  }

  public void widgetDefaultSelected(SelectionEvent e) {
  }

  public void handleEvent(Event event) {
    okButton.setEnabled(isComplete());
  }
}
