/*
 * Supplies every column of the tree viewer that edits a logical object's fields. Each column has a
 * label provider that renders a cell, and 11 of the 13 columns also have an EditingSupport that
 * loads the value into a cell editor and writes it back. Rows are LogicalObjectField,
 * LogicalObjectArrayField, LogicalObjectObjectReferenceField or a top-level MetadataElementPOJO,
 * and every provider picks its behaviour with instanceof on these. createColumns builds the
 * columns in TREE_TITLES order. Each editor changes the model object in place, refreshes its row
 * and marks the owning BusinessObjectEditorPage dirty. The default-value column is hidden by
 * giving it width zero while the object is not writeable, and setLogicalObjectWriteable reads a
 * column that createColumns must already have built.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.bo.data.LogicalObjectTableColumnException;
import com.ibm.toolkit.bo.editor.ui.data.AbstractTableModel;
import com.ibm.toolkit.bo.editor.ui.dialog.RedactFieldDialog;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.StereotypeCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Column content providers for the tree viewer that makes up the contents of a Logical Object editor.
 *
 */
public class BusinessObjectModelLabelProviders {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
    
    /**
     * The owning editor page. The Required and ReadOnly canEdit methods ask it which rows may be
     * toggled, and DefaultValueEditingSupport asks it whether the object is creatable.
     * makeEditorDirty tells it about every real change and skips that step when the page is null.
     */
    private final BusinessObjectEditorPage controller;
    
    /**
     * Only stores the page. The providers below are created as instance fields when this object is
     * constructed, but no column exists until createColumns is called with a viewer.
     */
    public BusinessObjectModelLabelProviders( final BusinessObjectEditorPage editor ) {
        this.controller = editor;
    }
    
    /**
     * These three standard JFace stylers tell row kinds apart in the text columns. Counter
     * colouring marks array fields, decoration colouring marks plain fields nested in an array,
     * and qualifier colouring marks object references and the top-level element.
     */
    final Styler arrayStyler = StyledString.COUNTER_STYLER;
    final Styler arrayFieldStyler = StyledString.DECORATIONS_STYLER;
    final Styler objectReferenceStyler = StyledString.QUALIFIER_STYLER;
    
    /**
     * Renders the name column for all four row kinds. An array shows its fieldname, a reference
     * shows its objectReferenceName, and the top-level element shows its name. Any other element
     * type raises a RuntimeException carrying the class name, so a new row kind must be handled
     * here or the failure appears when the cell is rendered.
     */
    class FieldNameProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            // Starts as an empty styled string, which is the result of every branch that displays
            // nothing.
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField) {
                Styler fieldStyle = null;
                // A non-null parent means the plain field sits inside an array, so it gets the
                // decoration styler. A null Styler renders plain text.
                if(((LogicalObjectField)element).parent != null) {
                    fieldStyle = arrayFieldStyler;
                }
                result = new StyledString(((LogicalObjectField)element).fieldname, fieldStyle);
            } else if ( element instanceof LogicalObjectArrayField ) {
                result = new StyledString( ((LogicalObjectArrayField)element).fieldname, arrayStyler );
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                result = new StyledString( ((LogicalObjectObjectReferenceField)element).objectReferenceName, objectReferenceStyler );
            } else if ( element instanceof MetadataElementPOJO ) {
                result = new StyledString( ((MetadataElementPOJO)element).getName(), objectReferenceStyler );
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    };
    /**
     * Wraps the styled provider so the column can draw StyledString colours. createColumns sets
     * this same instance on column 0.
     */
    DelegatingStyledCellLabelProvider fieldNameProvider = new DelegatingStyledCellLabelProvider( new FieldNameProvider() );
    
    /**
     * Renders the source column. Plain and array fields show the qualified identifier of their
     * physical field, and a reference shows the focal element of the logical object it points to.
     * The top-level element stays blank, and unknown types throw as in FieldNameProvider.
     */
    class SourceProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if ( element instanceof LogicalObjectField ) {
                Styler fieldStyle = null;
                if(((LogicalObjectField)element).parent != null) {
                    fieldStyle = arrayFieldStyler;
                }
                result = new StyledString(((LogicalObjectField)element).physicalField.getQualified_identifier(), fieldStyle);
            } else if ( element instanceof LogicalObjectArrayField ) {
                result = new StyledString( ((LogicalObjectArrayField)element).physicalField.getQualified_identifier(), arrayStyler );
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // Show the focal element of the referenced Logical Object
                MetadataElementPOJO childDetails = DataCache.getLogicalObjectCache().byQualifiedName( ((LogicalObjectObjectReferenceField)element).objectReferenceName );
                // If the referenced name is not in the logical-object cache, or its target has no
                // focal element, the empty string created above is returned. No exception is
                // raised in either case.
                if ( childDetails != null ) {
                    MetadataElementPOJO focalElementDetails = childDetails.getFocal_element();
                    if ( focalElementDetails != null ) {
                        result = new StyledString( focalElementDetails.getQualified_identifier(), objectReferenceStyler );
                    }
                }
            } else if ( element instanceof MetadataElementPOJO ) {
                // Display nothing
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    };
    DelegatingStyledCellLabelProvider sourceProvider = new DelegatingStyledCellLabelProvider( new SourceProvider() );

    /**
     * Shows prominence as a decimal integer for all three field kinds. Only nested plain fields
     * get a styler. The array and reference branches pass a null Styler, so their numbers render
     * without colour even though their names are coloured.
     */
    class ProminenceProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if ( element instanceof LogicalObjectField) {
                Styler fieldStyle = null;
                if(((LogicalObjectField)element).parent != null) {
                    fieldStyle = arrayFieldStyler;
                }
                result = new StyledString( Integer.toString(((LogicalObjectField)element).prominence), fieldStyle);
            } else if ( element instanceof LogicalObjectObjectReferenceField) {
                Styler fieldStyle = null;
                result = new StyledString( Integer.toString(((LogicalObjectObjectReferenceField)element).prominence), fieldStyle);
            } else if ( element instanceof LogicalObjectArrayField) {
                Styler fieldStyle = null;
                result = new StyledString( Integer.toString(((LogicalObjectArrayField)element).prominence), fieldStyle);
            } else if ( element instanceof MetadataElementPOJO ) {
                // Display nothing
           } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    };
    DelegatingStyledCellLabelProvider prominenceProvider = new DelegatingStyledCellLabelProvider( new ProminenceProvider() );
    
    /**
     * Draws the required flag as a checkbox image instead of text. Because the provider is
     * owner-drawn, measure and paint replace the normal label. Rows with no required flag, such as
     * the top-level element, get no image at all, and unknown types are ignored rather than
     * rejected.
     */
    OwnerDrawLabelProvider isRequiredProvider = new OwnerDrawLabelProvider() {
        @Override
        protected void measure(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Rectangle rectangle = checkedCheckbox.getBounds();
            event.setBounds( new Rectangle(event.x, event.y, rectangle.width, rectangle.height));
        }

        @Override
        protected void paint(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Image uncheckedCheckbox = com.ibm.toolkit.ui.SharedImages.UNCHECKED_CHECKBOX.getImage();
            // A Boolean rather than a boolean, so that null can mean this row has no flag, which
            // skips drawing entirely.
            Boolean value = null;
            if ( element instanceof LogicalObjectField ) {
                value = ((LogicalObjectField)element).required;
            } else if ( element instanceof LogicalObjectArrayField ) {
                value = ((LogicalObjectArrayField)element).required;
            } else if ( element instanceof LogicalObjectObjectReferenceField) {
                value = ((LogicalObjectObjectReferenceField)element).required;
            }
            if ( value != null ) {
                // The image is placed at the top-left corner of the cell bounds.
                Rectangle rectangle = event.getBounds();
                if ( value ) {
                    event.gc.drawImage( checkedCheckbox,  rectangle.x,  rectangle.y );
                } else {
                    event.gc.drawImage( uncheckedCheckbox,  rectangle.x,  rectangle.y );
                }    
            }
        }
    };
    
    /**
     * Draws the readOnly flag with the same checkbox logic as isRequiredProvider. The one
     * difference is that the top-level MetadataElementPOJO also gets a box, taken from its
     * read-only property.
     */
    OwnerDrawLabelProvider isReadOnlyProvider = new OwnerDrawLabelProvider() {
        @Override
        protected void measure(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Rectangle rectangle = checkedCheckbox.getBounds();
            event.setBounds( new Rectangle(event.x, event.y, rectangle.width, rectangle.height));
        }

        @Override
        protected void paint(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Image uncheckedCheckbox = com.ibm.toolkit.ui.SharedImages.UNCHECKED_CHECKBOX.getImage();
            Boolean value = null;
            if ( element instanceof LogicalObjectField ) {
                value = ((LogicalObjectField)element).readOnly;
            } else if ( element instanceof LogicalObjectArrayField ) {
                value = ((LogicalObjectArrayField)element).readOnly;
            } else if ( element instanceof LogicalObjectObjectReferenceField) {
                value = ((LogicalObjectObjectReferenceField)element).readOnly;
            } else if ( element instanceof MetadataElementPOJO ) {
                value = ((MetadataElementPOJO)element).isRead_only();
            }
            if ( value != null ) {
                Rectangle rectangle = event.getBounds();
                if ( value ) {
                    event.gc.drawImage( checkedCheckbox,  rectangle.x,  rectangle.y );
                } else {
                    event.gc.drawImage( uncheckedCheckbox,  rectangle.x,  rectangle.y );
                }    
            }
        }
    };
    
    /**
     * Checkbox column for redaction. There is no separate redaction flag: a plain field counts as
     * redacted exactly when its redactRegex is non-empty, so the pattern itself is the state.
     * Array, reference and top-level rows draw nothing.
     */
    OwnerDrawLabelProvider isRedactedProvider = new OwnerDrawLabelProvider() {
        @Override
        protected void measure(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Rectangle rectangle = checkedCheckbox.getBounds();
            event.setBounds( new Rectangle(event.x, event.y, rectangle.width, rectangle.height));
        }

        @Override
        protected void paint(final Event event, final Object element) {
            Image checkedCheckbox = com.ibm.toolkit.ui.SharedImages.CHECKED_CHECKBOX.getImage();
            Image uncheckedCheckbox = com.ibm.toolkit.ui.SharedImages.UNCHECKED_CHECKBOX.getImage();
            Boolean value = null;
            if ( element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                // For example, a redactRegex of null or "" draws the unchecked box, and any
                // pattern of one or more characters draws the checked one.
                if(field.redactRegex != null && field.redactRegex.length() > 0) {
                    value = Boolean.TRUE;
                } else {
                    value = Boolean.FALSE;
                }
            } else if ( element instanceof LogicalObjectArrayField ) {
                // No interface at the moment
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // No interface at the moment
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            }
            if ( value != null ) {
                Rectangle rectangle = event.getBounds();
                if ( value ) {
                    event.gc.drawImage( checkedCheckbox,  rectangle.x,  rectangle.y );
                } else {
                    event.gc.drawImage( uncheckedCheckbox,  rectangle.x,  rectangle.y );
                }    
            }
        }

        @Override
        public String getToolTipText(final Object element) {
            String result = null;
            if ( element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                if(field.redactRegex != null && field.redactRegex.length() > 0){
                    result = Messages.formatMessage(Messages.tableColumns_logicalObjectColumn_redact_tooltip_2, field.redactRegex, field.redactReplacement);
                }
            } else if ( element instanceof LogicalObjectArrayField ) {
                // No interface at the moment
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // No interface at the moment
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            }
            return result;
        }
    };

    /**
     * Shows a plain field's search flag. A non-empty searchFlag is shown as stored. An empty flag
     * on an indexed physical field shows the basic-search-page message, which matches
     * SearchFlagEditingSupport storing its first entry as an empty string. A non-indexed field
     * with no flag shows a blank cell.
     */
    class SearchFlagProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField){
                LogicalObjectField field = (LogicalObjectField)element;                
                if(field.searchFlag != null && field.searchFlag.length() > 0) {
                    result = new StyledString(((LogicalObjectField)element).searchFlag);
                } else if(field.physicalField.isIndexed()) {
                    result = new StyledString(Messages.searchFlag_basic_search_page);
                }
            } else if ( element instanceof LogicalObjectArrayField ) {
                // No interface at the moment
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // No interface at the moment
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    };
    DelegatingStyledCellLabelProvider searchFlagProvider = new DelegatingStyledCellLabelProvider( new SearchFlagProvider() );

    /**
     * Only array fields show a value here: the name of the contained field stored in
     * enforceUnique, in array colouring. The cell is blank when that name is null or empty.
     */
    class EnforceUniqueProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField){
            	// do nothing
            } else if ( element instanceof LogicalObjectArrayField ) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element; 

                if(field.enforceUnique != null && field.enforceUnique.length() > 0) {
                    result = new StyledString( ((LogicalObjectArrayField)element).enforceUnique, arrayStyler );
                }
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // no interface at the moment
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    };
    DelegatingStyledCellLabelProvider enforceUniqueProvider = new DelegatingStyledCellLabelProvider( new EnforceUniqueProvider() );

    /**
     * Converts a plain field's stored datatype stereotype into a display name through the cached
     * metadata datatypes. A null or empty stereotype, or one with no cached record, shows
     * Constants.EMPTY_STRING. Other known kinds show nothing, and unknown types throw.
     */
    class DatatypeProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField) {
                final String datatype = ((LogicalObjectField)element).datatype;
                // Display the name of the matching datatype, if there is one
                String display = Constants.EMPTY_STRING;
                Styler fieldStyle = null;
                if(((LogicalObjectField)element).parent != null) {
                    fieldStyle = arrayFieldStyler;
                }
                if(datatype != null && !datatype.isEmpty()){
                    // Looks up the cache by stereotype, which is the same key
                    // DatatypeEditingSupport stores into field.datatype.
                    GenericTypePOJO record = DataCache.getMetadataElementDatatypes().getRecordForStereotype(datatype);
                    if(record != null) {
                        display = record.getName();
                    }
                }
                result = new StyledString(display, fieldStyle);
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // Display nothing
            } else if ( element instanceof LogicalObjectArrayField ) {
                // Display nothing
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    }
    DelegatingStyledCellLabelProvider datatypeProvider = new DelegatingStyledCellLabelProvider( new DatatypeProvider() );
    
    /**
     * Shows a plain field's defaultValue unchanged, using the nested styler when the field is
     * inside an array. Other known kinds are blank, and unknown types throw.
     */
    class DefaultValueProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField) {
                Styler fieldStyle = null;
                if(((LogicalObjectField)element).parent != null) {
                    fieldStyle = arrayFieldStyler;
                }
                result = new StyledString(((LogicalObjectField)element).defaultValue, fieldStyle);
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                // Display nothing
            } else if ( element instanceof LogicalObjectArrayField ) {
                // Display nothing
            } else if ( element instanceof MetadataElementPOJO ) {
                // No interface for top-level element at the moment
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    }
    DelegatingStyledCellLabelProvider defaultValueProvider = new DelegatingStyledCellLabelProvider( new DefaultValueProvider() );
    
    /**
     * Formats the column, operator and clause of a selector with AbstractTableModel.formatSelector
     * for plain and array fields, passing null for its first two arguments. Unlike the other text
     * providers, it does not throw on unknown element types; those simply get an empty cell.
     */
    class SelectionCriteriaProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
        	StyledString result = new StyledString();
            if (element instanceof LogicalObjectField) {
                LogicalObjectField field = (LogicalObjectField)element;
                result = new StyledString( AbstractTableModel.formatSelector( null, null, field.selectorColumn, field.selectorOperator, field.selectorClause ));
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
            } else if ( element instanceof MetadataElementPOJO ) {
            } else if ( element instanceof LogicalObjectArrayField) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                result = new StyledString( AbstractTableModel.formatSelector( null, null, field.selectorColumn, field.selectorOperator, field.selectorClause ));
            }
            return result; 
        }
    }
    DelegatingStyledCellLabelProvider selectionCriteriaProvider = new DelegatingStyledCellLabelProvider( new SelectionCriteriaProvider() );
    
    /**
     * Shows minCount for arrays and references only. Plain fields and the top-level element are
     * blank, and unknown types throw.
     */
    class MinCountProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField) {
            	// do nothing
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
            	Styler fieldStyle = null;
                result = new StyledString( Integer.toString(((LogicalObjectObjectReferenceField)element).minCount), fieldStyle );
            } else if ( element instanceof LogicalObjectArrayField ) {
            	Styler fieldStyle = null;
                result = new StyledString( Integer.toString(((LogicalObjectArrayField)element).minCount), fieldStyle );
            } else if ( element instanceof MetadataElementPOJO ) {
                // Display nothing
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    }
    DelegatingStyledCellLabelProvider minCountProvider = new DelegatingStyledCellLabelProvider( new MinCountProvider() );

    /**
     * Works like MinCountProvider, but maxCount is printed with Long.toString, which fits the long
     * parse in MaxCountEditingSupport.
     */
    class MaxCountProvider extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            StyledString result = new StyledString();
            if(element instanceof LogicalObjectField) {
            	// no interface at the moment
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
            	Styler fieldStyle = null;
                result = new StyledString( Long.toString(((LogicalObjectObjectReferenceField)element).maxCount), fieldStyle );
            } else if ( element instanceof LogicalObjectArrayField ) {
            	Styler fieldStyle = null;
                result = new StyledString( Long.toString(((LogicalObjectArrayField)element).maxCount), fieldStyle );
            }  else if ( element instanceof MetadataElementPOJO ) {
                // Display nothing
            } else {
                throw new RuntimeException( element.getClass().getCanonicalName() );
            }
            return result; 
        }
    }
    DelegatingStyledCellLabelProvider maxCountProvider = new DelegatingStyledCellLabelProvider( new MaxCountProvider() );
    
    /**
     * A validator for controlling the editing of number fields in the BO editor
     */
    VerifyListener numbersOnlyVerifier = new VerifyListener() {				        				            
        public void verifyText(final VerifyEvent event ) {
        	// Runs on each insertion into the editor's Text, so it sees only the inserted text,
        	// not the result. Digits and minus signs pass, so "12" and "-3" are accepted and "1a"
        	// is rejected. An empty insertion, as sent for a deletion, matches the pattern.
        	// Because only insertions are checked, text such as "1-2" can still form, and
        	// numbersOnlyValidator then rejects it.
        	event.doit = (event.text != null && event.text.matches("[-0-9]*"));
        }
    };

    /**
     * Keeps the text of a number field's cell editor from its field unless it is a number
     */
    ICellEditorValidator numbersOnlyValidator = new ICellEditorValidator() {
        public String isValid(final Object value) {
            try {
                // A null return tells JFace the value is valid. Any string that does not parse as
                // a long, such as "-" alone or an empty field, returns the exception's message as
                // the error text.
                Long.parseLong(value.toString());
                return null;
            } catch (NumberFormatException e) {
                return e.getMessage();
            }
        }
    };

    /**
     * Text editor for renaming plain and array fields; references and the top-level element are
     * not editable here. Like every EditingSupport in this class, each method first unwraps an SWT
     * Item to its data, so it works whether it is given the tree item or the model element.
     */
    class FieldNameEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public FieldNameEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            // A single cell editor is built on the viewer's tree and reused for every row of this
            // column.
            this.editor = new TextCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = (
                                (element instanceof LogicalObjectField) ||
                                (element instanceof LogicalObjectArrayField)    );
                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                Object result = null;
                if(element instanceof Item) element = ((Item)element).getData();
                if ( element instanceof LogicalObjectField ) {
                        LogicalObjectField field = (LogicalObjectField)element;
                        result = field.fieldname;
                        Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
                } else if ( element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        result = field.fieldname;
                        Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
                } else {
                        Activator.info(this.getClass().getSimpleName(), "getValue for", element);
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
                if(element instanceof Item) element = ((Item) element).getData();
                if (element instanceof LogicalObjectField ) {
                        LogicalObjectField field = (LogicalObjectField)element;
                        String stringValue = value.toString();
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", stringValue );
                        // The model is changed, the row refreshed and the page marked dirty only
                        // when the name actually differs, so confirming an unchanged name leaves
                        // the editor clean.
                        if ( !stringValue.equals(field.fieldname) ) {
                                field.fieldname = value.toString();
                                viewer.refresh(element);
                                makeEditorDirty();
                        }
                } else if (element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        String stringValue = value.toString();
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", stringValue );
                        if ( !stringValue.equals(field.fieldname) ) {
                                field.fieldname = stringValue;
                                viewer.refresh(element);
                                makeEditorDirty();
                        }
                }
        }
    }
	
    /**
     * Numeric text editor for prominence on all three field kinds. getValue hands the editor a
     * string because TextCellEditor edits strings, and setValue parses the string back.
     */
    class ProminenceEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public ProminenceEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new TextCellEditor(viewer.getTree());
            ((Text) editor.getControl()).addVerifyListener(numbersOnlyVerifier);
            // The keystroke filter limits what can be typed, and this validator rejects what slips
            // through, such as a lone "-" or an empty field.
            editor.setValidator(numbersOnlyValidator);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = (
                                (element instanceof LogicalObjectField) ||
                                (element instanceof LogicalObjectArrayField) ||
                                (element instanceof LogicalObjectObjectReferenceField)    );

                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                Object result = null;
                if(element instanceof Item) element = ((Item)element).getData();
                if ( element instanceof LogicalObjectField ) {
                        LogicalObjectField field = (LogicalObjectField)element;
                        Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.prominence);
                        try {
                            result = Integer.toString(field.prominence);
                        } catch(RuntimeException e){
                            result = null;
                        }
                } else if ( element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.prominence);
                        try {
                            result = Integer.toString(field.prominence);
                        } catch(RuntimeException e){
                            result = null;
                        }
                } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                        LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                        Activator.info( this.getClass().getSimpleName(), "getValue", field.objectReferenceName, "is", field.prominence);
                        try {
                            result = Integer.toString(field.prominence);
                        } catch(RuntimeException e){
                            result = null;
                        }
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
        	// A null or empty value is ignored, so clearing the text keeps the old prominence.
        	if(value != null && !value.toString().isEmpty()){
                if(element instanceof Item) element = ((Item) element).getData();
                if(element instanceof LogicalObjectField ) {
                    LogicalObjectField field = (LogicalObjectField)element;
                    Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                    // Parsed as an int and compared with the stored value. For example, "07"
                    // becomes 7, which is a no-op when the prominence is already 7.
                    int newProminence = Integer.parseInt(value.toString());
                    if ( newProminence != field.prominence ) {
                            field.prominence = newProminence;
                            viewer.refresh(element);
                            makeEditorDirty();
                    }
                } else if (element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                        int newProminence = Integer.parseInt(value.toString());
                        if ( newProminence != field.prominence ) {
                            field.prominence = newProminence;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                    } else if (element instanceof LogicalObjectObjectReferenceField) {
                        LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.objectReferenceName, "changed to", value );
                        int newProminence = Integer.parseInt(value.toString());
                        if ( newProminence != field.prominence ) {
                            field.prominence = newProminence;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                }
            }        
        }
    }
	
    /**
     * Checkbox editor for the required flag. Whether a row may be toggled is decided by the page's
     * fieldIsAlwaysRequired rather than by element type. getValue returns null for row kinds it
     * does not handle.
     */
    class RequiredEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public RequiredEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new CheckboxCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            if(element instanceof Item) element = ((Item)element).getData();
            // Rows the page reports as always required stay locked. Only the page's rule decides
            // this, not the row's current value.
            boolean result = ! controller.fieldIsAlwaysRequired(element);
            Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
            return result;
        }

        @Override
        protected Object getValue(Object element) {
            Boolean result = null;
            if(element instanceof Item) element = ((Item)element).getData();
            if ( element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.required);
                result = field.required;
            } else if ( element instanceof LogicalObjectArrayField ) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.required);
                result = field.required;
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.objectReferenceName, "is", field.required);
                result = field.required;
            }
            return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
            if(element instanceof Item) element = ((Item) element).getData();
            if(element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                // CheckboxCellEditor yields a Boolean, so this cast holds for values coming from
                // this column's editor.
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.required != checked ) {
                    field.required = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } else if (element instanceof LogicalObjectArrayField ) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.required != checked ) {
                    field.required = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } else if (element instanceof LogicalObjectObjectReferenceField) {
                LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue", field.objectReferenceName, "changed to", value );
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.required != checked ) {
                    field.required = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            }
        }
    }
	
    /**
     * Follows the same pattern as RequiredEditingSupport for readOnly, gated by the page's
     * fieldMustBeReadOnly. The top-level element's read-only property, which isReadOnlyProvider
     * draws, is never written here.
     */
    class ReadOnlyEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public ReadOnlyEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new CheckboxCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            if(element instanceof Item) element = ((Item)element).getData();
            boolean result = ! controller.fieldMustBeReadOnly(element);
            Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
            return result;
        }

        @Override
        protected Object getValue(Object element) {
            Boolean result = null;
            if(element instanceof Item) element = ((Item)element).getData();
            if ( element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.readOnly);
                result = field.readOnly;
            } else if ( element instanceof LogicalObjectArrayField ) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.readOnly);
                result = field.readOnly;
            } else if ( element instanceof LogicalObjectObjectReferenceField ) {
                LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.objectReferenceName, "is", field.readOnly);
                result = field.readOnly;
            }
            return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
            if(element instanceof Item) element = ((Item) element).getData();
            if (element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue(readOnly)", field.fieldname, "changed to", value );
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.readOnly != checked ) {
                    field.readOnly = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } else if (element instanceof LogicalObjectArrayField ) {
                LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue(readOnly)", field.fieldname, "changed to", value );
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.readOnly != checked ) {
                    field.readOnly = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } else if (element instanceof LogicalObjectObjectReferenceField) {
                LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue(readOnly)", field.objectReferenceName, "changed to", value );
                boolean checked = ((Boolean)value).booleanValue();
                if ( field.readOnly != checked ) {
                    field.readOnly = checked;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            }
        }
    }
	
    /**
     * Checkbox editor that turns redaction on through a dialog and off by clearing the pattern.
     * Only plain fields are editable, the same rows that isRedactedProvider draws.
     */
    class RedactedEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public RedactedEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new CheckboxCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            if(element instanceof Item) element = ((Item)element).getData();
            boolean result = (element instanceof LogicalObjectField); 
            Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
            return result;
        }

        @Override
        protected Object getValue(Object element) {
            Boolean result = null;
            if(element instanceof Item) element = ((Item)element).getData();
            if(element instanceof LogicalObjectField) {
                LogicalObjectField field = (LogicalObjectField)element;
                // Derived the same way as in the label provider: checked means a non-empty
                // redactRegex.
                result = (field.redactRegex != null && field.redactRegex.length() > 0);
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
            } else if(element instanceof LogicalObjectArrayField) {
                // No redaction on array
            } else if(element instanceof LogicalObjectObjectReferenceField) {
                
            }
            return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
            if(element instanceof Item) element = ((Item) element).getData();
            if(element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                Activator.info(this.getClass().getSimpleName(), "setValue(redaction)", field.fieldname, "changed to", value );
                final boolean checked = ((Boolean)value).booleanValue();
                // Checking an unredacted field opens RedactFieldDialog for the pattern and
                // replacement. The model changes only on OK, so Cancel leaves the field as it was
                // and the editor clean. Checking a field that already has a pattern changes
                // nothing.
                if( checked && (field.redactRegex == null || field.redactRegex.length() == 0)) {
                    RedactFieldDialog dialog = new RedactFieldDialog( viewer.getControl().getShell(), field.fieldname);
                    if(dialog.open() == Window.OK) {
                        field.redactRegex = dialog.getRedactionRegex();
                        field.redactReplacement = dialog.getRedactionReplacement();
                        viewer.refresh(element);
                        makeEditorDirty();
                    }
                } else if(! checked && (field.redactRegex != null && field.redactRegex.length() > 0)) {
                    field.redactRegex = Constants.EMPTY_STRING;
                    field.redactReplacement = Constants.EMPTY_STRING;
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } else if(element instanceof LogicalObjectArrayField) {

            } else if(element instanceof LogicalObjectObjectReferenceField) {

            }
        }
    }

    /**
     * Read-only combo over the three entries in values. The combo works with indexes, so getValue
     * and setValue translate between an index and the stored flag string.
     */
    class SearchFlagEditingSupport extends EditingSupport {

        TreeViewer viewer;
        ComboBoxCellEditor editor;
        /**
         * Index 0 holds the basic-search-page message but is stored as an empty string. Indexes 1
         * and 2 are stored as the literal strings listed.
         */
        final String[] values = { 
                Messages.searchFlag_basic_search_page,
                "advancedOnly",
                "disabled"
        };

        public SearchFlagEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            // SWT.READ_ONLY limits the combo to these entries, so no free text reaches setValue.
            this.editor = new ComboBoxCellEditor(viewer.getTree(), values, SWT.READ_ONLY);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = false;
                
                if(element instanceof LogicalObjectField) {
                	// Only fields whose physical field is indexed may change their search flag.
                	// Arrays, references and the top-level element never can.
                	result = ((LogicalObjectField)element).physicalField.isIndexed();
                }
                
                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                // Starts at index 0, which is also the result for an empty flag or one that
                // matches no entry. For example, searchFlag "disabled" gives 2, and "advancedOnly"
                // gives 1.
                Object result = Integer.valueOf(0);
                if(element instanceof Item) element = ((Item)element).getData();
                
                if ( element instanceof LogicalObjectField ) {
                    LogicalObjectField field = (LogicalObjectField)element;
                    if(field.searchFlag != null && field.searchFlag.length() > 0) {
                        for(int i = 0; i < values.length; i++){
                        	if (values[i].equals(field.searchFlag)) {
                        		result = Integer.valueOf(i);
                        		break;
                        	}
                        }
                    } 

                	Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
                } else {
                    Activator.info(this.getClass().getSimpleName(), "getValue for", element);
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
                if(element instanceof Item) element = ((Item) element).getData();
                if (element instanceof LogicalObjectField ) {
                    LogicalObjectField field = (LogicalObjectField)element;
                    int intValue = Integer.parseInt(value.toString());
                    // Picking index 1 stores "advancedOnly". Picking index 0 stores an empty
                    // string instead of the message text, so the flag stays unset and
                    // SearchFlagProvider derives the label from the indexed field.
                    String newValue = values[intValue];
                	if(intValue == 0) {
                		newValue = "";
                	}
                    Activator.info(this.getClass().getSimpleName(), "setValue", field.searchFlag, "changed to", newValue);
                    if ( !newValue.equals(field.searchFlag) ) {
                        field.searchFlag = newValue;
                        viewer.refresh(element);
                        makeEditorDirty();
                    }
                } 
        }
    }
	
    /**
     * Read-only combo that chooses which contained plain field of an array must be unique. The
     * choices depend on the array, so canEdit rebuilds contents and the combo items each time.
     * JFace calls canEdit before getValue and setValue, and both of those read the same contents
     * list by index.
     */
    class EnforceUniqueEditingSupport extends EditingSupport {

        TreeViewer viewer;
        ComboBoxCellEditor editor;
        /**
         * Shared choice list. Index 0 is an empty entry meaning no constraint, followed by the
         * names of the array's plain fields in containedFields order.
         */
        ArrayList<String> contents = new ArrayList<String>();
        
        private String[] contentsAsArray(){
        	String [] result = new String[contents.size()];
        	contents.toArray(result);
        	return result;
        }
        
        public EnforceUniqueEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            // The combo starts with no items because contents is still empty; canEdit fills it for
            // the array being edited.
            this.editor = new ComboBoxCellEditor(viewer.getTree(), 
            		contentsAsArray(), 
            		SWT.READ_ONLY);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = (element instanceof LogicalObjectArrayField);
                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                if(result)
        		{
                	// For example, an array holding plain fields a and b plus a nested reference
                	// gives contents of "", a, b. The reference is skipped because only
                	// LogicalObjectField children are added.
                	contents.clear();
                	contents.add("");
                	for (AbstractLogicalObjectFieldBase child : ((LogicalObjectArrayField)element).containedFields) 
                	{
                		if (child instanceof LogicalObjectField) {
                			contents.add((((LogicalObjectField)child).fieldname));
                		}
                	}
                    // The combo is refreshed from the rebuilt list so its indexes match contents
                    // before the editor opens.
                    editor.setItems(contentsAsArray());
        		}
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                Object result = Integer.valueOf(0);
                if(element instanceof Item) element = ((Item)element).getData();
                
                if ( element instanceof LogicalObjectArrayField ) {
                    LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                    if(field.enforceUnique != null && field.enforceUnique.length() > 0) {
                        // The stored name is looked up in the list just rebuilt. A name that is no
                        // longer among the array's fields gives -1 and falls back to index 0, the
                        // empty entry.
                        int index = contents.indexOf(field.enforceUnique);
                        if(index >= 0) {
                            result = Integer.valueOf(index);
                        }
                    } 

                	Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
                } else {
                    Activator.info(this.getClass().getSimpleName(), "getValue for", element);
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
                if(element instanceof Item) element = ((Item) element).getData();
                if (element instanceof LogicalObjectArrayField ) {
                    LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                    int intValue = Integer.parseInt(value.toString());
                    // In the example above, index 2 stores b and index 0 stores the empty entry,
                    // which clears the constraint.
                    String newValue = contents.get(intValue);
                    Activator.info(this.getClass().getSimpleName(), "setValue", field.enforceUnique, "changed to", newValue);
                    if ( !newValue.equals(field.enforceUnique) ) {
                        field.enforceUnique = newValue;
                        viewer.refresh(element);
                        makeEditorDirty();
                    }
                } 
        }
    }
	
    /**
     * Read-only combo over the cached metadata datatypes, for plain fields only. The combo
     * displays datatypes.getNames(), while indexes are translated through datatypeRecords from
     * getAllTypes(). Both are read once, when the editor is built.
     */
    class DatatypeEditingSupport extends EditingSupport {

        private TreeViewer viewer;
        private CellEditor editor;
        private StereotypeCache datatypes;
        private List<GenericTypePOJO> datatypeRecords;
        
        public DatatypeEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.datatypes = DataCache.getMetadataElementDatatypes();
            this.datatypeRecords = datatypes.getAllTypes();
            final ComboBoxCellEditor comboBoxEditor = new ComboBoxCellEditor(viewer.getTree(), 
            		datatypes.getNames(), 
            		SWT.READ_ONLY);
            this.viewer = viewer;
            this.editor = comboBoxEditor;
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = false;
                if(element instanceof LogicalObjectField) {
                	result = true;
                }
                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
            Object result = null;
            if(element instanceof Item) element = ((Item)element).getData();
            if (element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                if(field.datatype == null || field.datatype.isEmpty()) {
                    // No datatype yet: take the one of the physical field
                    field.datatype = field.physicalField.getMetadata_element_datatype().getStereotype();
                }
                Activator.info("datatype =", field.datatype);

                GenericTypePOJO datatype = datatypes.getRecordForStereotype(field.datatype);
                if(datatype != null) {
                    // The combo index is the record's position in datatypeRecords, found with
                    // indexOf on the record from the cache.
                    result = datatypeRecords.indexOf(datatype);
                }
                if(result == null) {
                    // don't leave it blank.  Default to the first type on the list
                    result = 0;
                }
                Activator.info(this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
            } else {
                Activator.info(this.getClass().getSimpleName(), "getValue for", element);
            }
            return result; 
        }

        @Override
        protected void setValue(Object element, final Object value) {
            if(element instanceof Item) element = ((Item)element).getData();
            if (element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                // The combo supplies an Integer index, and the record at that index provides the
                // stereotype that is stored. Any other value type is only logged and leaves the
                // field unchanged.
                if (value instanceof Integer) {
                    GenericTypePOJO datatype = datatypeRecords.get((Integer) value);
                    String stringValue = datatype.getStereotype();
                    Activator.info(this.getClass().getSimpleName(), "setValue", field.datatype, "changed to", stringValue);
                    if(! stringValue.equals(field.datatype)) {
                        field.datatype = stringValue;
                        viewer.refresh(element);
                        makeEditorDirty();
                    }
                } else if(value != null) {
                    Activator.info("value is of type", value.getClass().getSimpleName(), "but we had expected an integer...");
                } else {
                    Activator.info("value was null!");
                }
            }
        }
    }
    
    /**
     * Free-text editor for a plain field's default value. This column is the one
     * setLogicalObjectWriteable hides when the object is not writeable.
     */
    class DefaultValueEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public DefaultValueEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new TextCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            if(element instanceof Item) element = ((Item)element).getData();
            // Three gates must all pass: the page must not force the row read-only, a plain
            // field's physical type must not be a primary-key or foreign-key stereotype, and the
            // logical object must be creatable. For example, a non-key field of a creatable object
            // that the page leaves writeable is editable, but the same field in a non-creatable
            // object is not.
            boolean result = ! controller.fieldMustBeReadOnly(element);
            if(element instanceof LogicalObjectField) {
                LogicalObjectField field = (LogicalObjectField)element;
                // The key-stereotype check applies only to plain fields, since only they carry a
                // physical field type here.
                GenericTypePOJO fieldType = field.physicalField.getMetadata_element_type();
                final String fieldTypeStereotype = fieldType.getStereotype();
                if( fieldTypeStereotype.equals(MetaDataAccessor.DBFKEY) || fieldTypeStereotype.equals(MetaDataAccessor.DBPKEY) ) {
                    // Foreign and primary keys take no default value
                    result = false;
                }
            }
            if(result && !controller.getLogicalObjectIsCreateable()) {
                // Only a creatable Logical Object takes default values
                result = false;
            }
            Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
            return result;
        }

        @Override
        protected Object getValue(Object element) {
            Object result = null;
            if(element instanceof Item) element = ((Item)element).getData();
            if ( element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                result = field.defaultValue;
                Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", result);
            } else {
                Activator.info(this.getClass().getSimpleName(), "getValue for", element);
            }
            return result; 
        }

        @Override
        protected void setValue(Object element, final Object value) {
            if(element instanceof Item) element = ((Item) element).getData();
            if (element instanceof LogicalObjectField ) {
                LogicalObjectField field = (LogicalObjectField)element;
                String stringValue = value.toString();
                Activator.info(this.getClass().getSimpleName(), "setValue", field.defaultValue, "changed to", stringValue );
                // The text is stored only when it differs. A stored default of null always counts
                // as changed, because equals(null) is false.
                if ( !stringValue.equals(field.defaultValue) ) {
                    field.defaultValue = value.toString();
                    viewer.refresh(element);
                    makeEditorDirty();
                }
            } 
        }
    }
    
    /**
     * Numeric text editor for minCount on arrays and references, using the same keystroke filter
     * and validator as the prominence editor.
     */
    class MinCountEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public MinCountEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new TextCellEditor(viewer.getTree());
            ((Text) editor.getControl()).addVerifyListener(numbersOnlyVerifier);
            editor.setValidator(numbersOnlyValidator);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = (
                                (element instanceof LogicalObjectArrayField) ||
                                (element instanceof LogicalObjectObjectReferenceField)    );

                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                Object result = null;
                if(element instanceof Item) element = ((Item)element).getData();
                if ( element instanceof LogicalObjectArrayField ) {
                    LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                    Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.minCount);
                    try {
                            result = Integer.toString(field.minCount);
                    } catch(RuntimeException e){
                            result = null;
                    }
                } else if ( element instanceof LogicalObjectObjectReferenceField) {
                    LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                    Activator.info( this.getClass().getSimpleName(), "getValue", field.objectReferenceName, "is", field.minCount);
                    try {
                        result = Integer.toString(field.minCount);
                    } catch(RuntimeException e){
                        result = null;
                    }
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
        	// Null or empty input is ignored, so clearing the text keeps the old count.
        	if(value != null && !value.toString().isEmpty()){
                if(element instanceof Item) element = ((Item) element).getData();
                if (element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                        // The text is read as a short and compared with the stored count; the
                        // model is updated only when the value differs.
                        short minCount = Short.parseShort(value.toString());
                        if ( minCount != field.minCount ) {
                            field.minCount = minCount;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                } else if (element instanceof LogicalObjectObjectReferenceField) {
                        LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.objectReferenceName, "changed to", value );
                        short minCount = Short.parseShort(value.toString());
                        if ( minCount != field.minCount ) {
                            field.minCount = minCount;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                }        	
        	}
        }
    }

    /**
     * Works like MinCountEditingSupport, but maxCount is held and parsed as a long, the same range
     * numbersOnlyValidator accepts.
     */
    class MaxCountEditingSupport extends EditingSupport {

        TreeViewer viewer;
        CellEditor editor;

        public MaxCountEditingSupport(final TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            this.editor = new TextCellEditor(viewer.getTree());
            ((Text) editor.getControl()).addVerifyListener(numbersOnlyVerifier);
            editor.setValidator(numbersOnlyValidator);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.editor;
        }

        @Override
        protected boolean canEdit(Object element) {
                if(element instanceof Item) element = ((Item)element).getData();
                boolean result = (
                                (element instanceof LogicalObjectArrayField) ||
                                (element instanceof LogicalObjectObjectReferenceField)    );

                Activator.info(this.getClass().getSimpleName(), "canEdit(", element,")=", result);
                return result;
        }

        @Override
        protected Object getValue(Object element) {
                Object result = null;
                if(element instanceof Item) element = ((Item)element).getData();
                if ( element instanceof LogicalObjectArrayField ) {
                    LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                    Activator.info( this.getClass().getSimpleName(), "getValue", field.fieldname, "is", field.maxCount);
                    try {
                            result = Long.toString(field.maxCount);
                    } catch(RuntimeException e){
                            result = null;
                    }
                } else if ( element instanceof LogicalObjectObjectReferenceField) {
                    LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                    Activator.info( this.getClass().getSimpleName(), "getValue", field.objectReferenceName, "is", field.maxCount);
                    try {
                            result = Long.toString(field.maxCount);
                    } catch(RuntimeException e){
                            result = null;
                    }
                }
                return result;
        }

        @Override
        protected void setValue(Object element, final Object value) {
        	if(value != null && !value.toString().isEmpty()){
                if(element instanceof Item) element = ((Item) element).getData();
                if (element instanceof LogicalObjectArrayField ) {
                        LogicalObjectArrayField field = (LogicalObjectArrayField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.fieldname, "changed to", value );
                        long maxCount = Long.parseLong(value.toString());
                        if ( maxCount != field.maxCount ) {
                            field.maxCount = maxCount;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                } else if (element instanceof LogicalObjectObjectReferenceField) {
                        LogicalObjectObjectReferenceField field = (LogicalObjectObjectReferenceField)element;
                        Activator.info(this.getClass().getSimpleName(), "setValue", field.objectReferenceName, "changed to", value );
                        long maxCount = Long.parseLong(value.toString());
                        if ( maxCount != field.maxCount ) {
                            field.maxCount = maxCount;
                            viewer.refresh(element);
                            makeEditorDirty();
                        }
                }
        	}
        }
    }
    

    /**
     * Titles for each of the columns of the tree in the BO Editor, in column order.
     */
    private static final String[] TREE_TITLES = { 
            Messages.tableColumns_logicalObjectColumn_fieldName,
            Messages.tableColumns_logicalObjectColumn_prominence,
            Messages.tableColumns_logicalObjectColumn_isRequired,
            Messages.tableColumns_logicalObjectColumn_isReadOnly,
            Messages.tableColumns_logicalObjectColumn_redact,
            Messages.tableColumns_logicalObjectColumn_searchFlag,
            
            Messages.tableColumns_logicalObjectColumn_enforceUnique,
            Messages.tableColumns_logicalObjectColumn_minCount,
            Messages.tableColumns_logicalObjectColumn_maxCount,
            Messages.tableColumns_logicalObjectColumn_datatype,
            Messages.tableColumns_logicalObjectColumn_defaultValue,
            Messages.tableColumns_logicalObjectColumn_source,
            Messages.tableColumns_logicalObjectColumn_selectionCriteria,
    }; 

    /**
     * The position of the {@link #defaultValueProvider} column.
     * <p>
     * This number needs to be changed whenever entries are added to {@link #TREE_TITLES}.
     */
    private static final int defaultValuePosition = 10;

    /**
     * The columns of the tree, in the order of {@link #TREE_TITLES}.
     */
    private final TreeViewerColumn[] columns = new TreeViewerColumn[TREE_TITLES.length];
    
    /**
     * Used to recall the width of the "default value" column while it is hidden.
     */
    private int originalDefaultValueWidth = 100;

    /**
     * Is the current Logical Object state supposed to be editable in the first place?
     * This flag is used to decide whether or not to show the default value column.
     */
    private boolean isWriteable = true;

    /**
     * Shows the default value column when the Logical Object is writeable and hides it otherwise.
     * <p>
     * @param isWriteable whether the Logical Object is writeable
     */
    public void setLogicalObjectWriteable(final boolean isWriteable) {
        // Hiding a column means setting its width to zero and making it non-resizable, and the
        // width before hiding is saved so it can be restored. For example, a 150-pixel column that
        // is hidden and then shown returns at 150, while a column never hidden returns at the
        // initial 100. This reads columns[defaultValuePosition], so createColumns must have filled
        // that slot first.
        final TreeColumn defaultValueColumn = columns[defaultValuePosition].getColumn();
        // Stored before the width changes so that the resize listener added in createColumns
        // already sees the new state. Otherwise, showing the column would fire that listener while
        // the old non-writeable flag was still set, and it would shrink the column back to zero.
        this.isWriteable = isWriteable;
        // Acts only when visibility actually changes. Showing a column that already has width, or
        // hiding one already at zero, does nothing, so the saved width is never overwritten with
        // zero.
        if (isWriteable && defaultValueColumn.getWidth() == 0) {
            Activator.info("showing defaultValueColumn");
            defaultValueColumn.setWidth(originalDefaultValueWidth);
            defaultValueColumn.setResizable(true);
        } else if (! isWriteable && defaultValueColumn.getWidth() != 0) {
            Activator.info("hiding defaultValueColumn");
            originalDefaultValueWidth = defaultValueColumn.getWidth();
            defaultValueColumn.setWidth(0);
            defaultValueColumn.setResizable(false);
        }
        Activator.info("isWriteable: ",    isWriteable, 
                       "defaultValue column visible: ", defaultValueColumn.getWidth() != 0, 
                       ", columnWidth =", defaultValueColumn.getWidth(), 
                       ", originalDefaultValueWidth =", originalDefaultValueWidth);
    }
    
    /**
     * Called by every EditingSupport after a real change to the model.
     */
    private void makeEditorDirty() {
        if(controller != null) {
            controller.isDirty(true);
        }
    }
    
    protected TreeViewerColumn createTreeViewerColumn(final TreeViewer viewer, final String title) {
        return createTreeViewerColumn(viewer, title, SWT.NONE);
    }

    /**
     * Builds an image-only header: the title is null, so the helper sets no text.
     */
    protected TreeViewerColumn createTreeViewerColumn(final TreeViewer viewer, final Image image) {
        final TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, null, SWT.NONE);
        final TreeColumn column = viewerColumn.getColumn();
        column.setImage(image);
        return viewerColumn;
    }

    
    protected TreeViewerColumn createTreeViewerColumn(final TreeViewer viewer, final String title,
                                                      final int style) {
        final TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, style);
        final TreeColumn column = viewerColumn.getColumn();
        if ( title != null ) {
            column.setText(title);
        }
        // Every column starts resizable. The default-value column is the only one this class later
        // locks, through setLogicalObjectWriteable.
        column.setResizable(true);
    	Activator.info("Created column", title);
        return viewerColumn;
    }
    
    /**
     * Builds the columns of the tree with their label providers and editing support.
     * <p>
     * @param viewer The TreeViewer to construct columns with.  The label provider and editor support for each column should be attached with this call.
     */
    public void createColumns(final TreeViewer viewer) {
        final Tree tree = viewer.getTree();

        // Enable the tooltip support for the viewer so that the Redact column can show the redaction settings
        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
        Activator.info( "Creating " +  TREE_TITLES.length + " columns");
        
        tree.setHeaderVisible(true);
        
        {   // FIELD NAME column
            // Each block fills columns[i] at the same index as its title in TREE_TITLES. These
            // literal indexes, defaultValuePosition and the title order must be changed together.
            int i = 0;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i]); 
            columns[i].setLabelProvider(fieldNameProvider);
            columns[i].setEditingSupport(new FieldNameEditingSupport( viewer ));
        }
        {   // PROMINENCE column
            int i = 1;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER); 
            columns[i].setLabelProvider(prominenceProvider);
            columns[i].setEditingSupport(new ProminenceEditingSupport( viewer ));
        }
        
        {   // REQUIRED column 
            int i = 2;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(isRequiredProvider);
            columns[i].setEditingSupport(new RequiredEditingSupport( viewer ));
        }
        
        {   // READ_ONLY column
            int i = 3;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(isReadOnlyProvider);
            columns[i].setEditingSupport(new ReadOnlyEditingSupport( viewer ));
        }
        {   // Redaction ("Obfuscate") column
            int i = 4;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(isRedactedProvider);
            columns[i].setEditingSupport(new RedactedEditingSupport( viewer ));
        }
        {   // Search Flag (index, basic or NOT) column
            int i = 5;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(searchFlagProvider);
            columns[i].setEditingSupport(new SearchFlagEditingSupport( viewer ));
        }
        {   // ENFORCE UNIQUE column
            int i = 6;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(enforceUniqueProvider);
            columns[i].setEditingSupport(new EnforceUniqueEditingSupport( viewer ));
        }
        {   // MIN COUNT column
            int i = 7 ;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER); 
            columns[i].setLabelProvider(minCountProvider);
            columns[i].setEditingSupport(new MinCountEditingSupport( viewer ));
        }
        {   // MAX COUNT column
            int i = 8;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER); 
            columns[i].setLabelProvider(maxCountProvider);
            columns[i].setEditingSupport(new MaxCountEditingSupport( viewer ));
        }
        {   // Datatype of this field
            int i = 9;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i], SWT.CENTER);
            columns[i].setLabelProvider(datatypeProvider);
            columns[i].setEditingSupport(new DatatypeEditingSupport( viewer ));
        }
        {   // DEFAULT VALUE column
            int i = 10;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i]);
            columns[i].setLabelProvider(defaultValueProvider);
            columns[i].setEditingSupport(new DefaultValueEditingSupport( viewer ));
            {   // Keep the default-value column hidden while the Logical Object isn't writeable
                // Applies the current writeable state to the new column. If isWriteable is still
                // true and the column has zero width, it gets the saved width. If the page has
                // already marked the object not writeable, a zero-width column stays hidden.
                this.setLogicalObjectWriteable(this.isWriteable);
                final TreeColumn defaultValueColumn = columns[i].getColumn();
                // While the object is not writeable, any resize that gives the column a width puts
                // it back to zero. setResizable(false) stops the user from dragging it open, but
                // not other width changes.
                defaultValueColumn.addControlListener(new ControlListener() {
                    @Override 
                    public void controlResized(final ControlEvent e) {
                        if(! isWriteable && defaultValueColumn.getWidth() != 0) {
                            defaultValueColumn.setWidth(0);
                        }
                    }
                    @Override public void controlMoved(final ControlEvent e) {}
                    
                });
            }

        }
        {   // SOURCE column 
            // Display-only columns: no EditingSupport is attached, so source and selection
            // criteria cannot be edited in the tree.
            int i = 11 ;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i]); 
            columns[i].setLabelProvider(sourceProvider);
        }      
        {   // SELECTION CRITERIA column 
            int i = 12 ;
            columns[i] = createTreeViewerColumn(viewer, TREE_TITLES[i]); 
            columns[i].setLabelProvider(selectionCriteriaProvider);
        }
        
        // Raises LogicalObjectTableColumnException, with this class's name and both counts in the
        // message, when the number of titles and the length of the column array differ.
        if ( TREE_TITLES.length != columns.length) {
            throw new LogicalObjectTableColumnException( Messages.formatMessage(Messages.error_table_columns_not_configured_property_3, this.getClass().getCanonicalName(), TREE_TITLES.length, columns.length));
        }
    }
}
