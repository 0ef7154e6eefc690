/*
 * Holds the UI's translatable strings as public static fields that NLS fills at class load. The
 * static initializer calls NLS.initializeMessages with BUNDLE_NAME, and NLS sets each field to the
 * bundle value whose key equals the field name. A field with no matching key gets an NLS
 * placeholder text rather than staying null. formatMessage lets callers fill MessageFormat
 * placeholders in any of these texts using the default locale.
 */
package com.ibm.toolkit.bo.editor.ui;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this base name to a messages properties file in the same package and picks
	 * locale variants of it by the usual bundle suffix rules.
	 */
	private static final String BUNDLE_NAME = "com.ibm.toolkit.bo.editor.ui.messages"; //$NON-NLS-1$

	/**
	 * Every field here must stay public, static and non-final so that NLS can assign it by
	 * reflection. Renaming a field means renaming its key in every bundle file, or the field falls
	 * back to the placeholder.
	 */
	public static String qualified_identifier;
	public static String name;
	public static String description;

	/**
	 * Keys are matched by exact field name, so each of these needs its own entry with identical
	 * spelling and case.
	 */
	public static String coreObjects;
	public static String containedObjectSelection;
	public static String dataModelHelp;
	public static String logicalObjectTypeGroupLabel;
	public static String logicalObjectTypeUI;
	public static String logicalObjectTypeAnalytical;
	public static String logicalObjectCreateable;
	public static String fixLogicalObjectCreateable;
	public static String associatedTables;
	public static String availableFields;

	/**
	 * The _label suffix is part of the key itself, so bundle entries must carry it too.
	 */
	public static String deleteLogicalObjectFieldMenuItem_label;
	public static String locateFieldSourceMenuItem_label;
	public static String addArrayFieldMenuItem_label;
	public static String addGroupFieldMenuItem_label;
	public static String addObjectReferenceMenuItem_label;
	public static String addTableLinkMenuItem_label;
	
	/**
	 * Trailing digits such as _1 belong to the key name and have to appear in the bundle exactly
	 * as declared.
	 */
	public static String changeCoreTypeDlg_Title;
	public static String changeCoreTypeDlg_Message_1;

	/**
	 * The underscores are plain characters in the key; NLS reads no nesting or grouping into them.
	 */
	public static String tableColumns_logicalObjectColumn_fieldName;
	public static String tableColumns_logicalObjectColumn_prominence;
	public static String tableColumns_logicalObjectColumn_isRequired;
	public static String tableColumns_logicalObjectColumn_isReadOnly;
	public static String tableColumns_logicalObjectColumn_redact;
	public static String tableColumns_logicalObjectColumn_redact_tooltip_2;
	public static String tableColumns_logicalObjectColumn_searchFlag;
	public static String tableColumns_logicalObjectColumn_enforceUnique;
	public static String tableColumns_logicalObjectColumn_datatype;
	public static String tableColumns_logicalObjectColumn_defaultValue;
	public static String tableColumns_logicalObjectColumn_minCount;
	public static String tableColumns_logicalObjectColumn_maxCount;
	public static String tableColumns_logicalObjectColumn_source;
	public static String tableColumns_logicalObjectColumn_selectionCriteria;

	public static String searchFlag_basic_search_page;
	
	/**
	 * Like every field here, these keep the NLS placeholder text if the bundle lacks them.
	 */
	public static String tableColumns_sourceTableColumn_tooltipTable_1;
	public static String tableColumns_sourceTableColumn_tooltipColumn_2;
	public static String tableColumns_sourceTableColumn_tooltipDivider;
	public static String tableColumns_sourceTableColumn_tooltipLinkage_2;
	public static String tableColumns_sourceTableColumn_tableName;
	public static String tableColumns_sourceTableColumn_primarykey;
	public static String tableColumns_sourceTableColumn_linkedBy;
	public static String tableColumns_sourceTableColumn_criteria;

	public static String tableColumns_expandedTableColumn_fieldName;
	public static String tableColumns_expandedTableColumn_datatype;
	public static String tableColumns_expandedTableColumn_refersTo;
	public static String tableColumns_expandedTableColumn_generated_tooltip;
	public static String tableColumns_expandedTableColumn_not_null_tooltip;

	public static String dialogs_title_1;

	public static String dialogs_genericTypeDisplay_2;

	public static String dialogs_stereotypeColumnName;
	public static String dialogs_stereotypeTableListPrompt;
	public static String dialogs_nameColumnName;
	public static String dialogs_onlinkFormat_2;
	public static String dialogs_selectorOperator_equals;
	public static String dialogs_selectorOperator_in;
	public static String dialogs_selectorStereotypeEqualsWhereClause_4;
	public static String dialogs_selectorStereotypeInWhereClause_3;
	public static String dialogs_selectorStereotypeInWhereClause_4;
	public static String dialogs_default_value;


	public static String fieldDefinitionDlg_Title_1;
	/**
	 * The space before the semicolon doesn't affect the name, so the key is still
	 * fieldDefinitionDlg_fieldName, and likewise on the next line.
	 */
	public static String fieldDefinitionDlg_fieldName ;
	public static String fieldDefinitionDlg_defaultValue ;
	public static String fieldDefinitionDlg_includeStereotype;
	public static String fieldDefinitionDlg_fieldNameForIncludedStereotype;
	public static String fieldDefinitionDlg_sqlFilterGroup;
	public static String fieldDefinitionDlg_sqlOperation;
	public static String fieldDefinitionDlg_sqlWhere;
	public static String fieldDefinitionDlg_duplicateFieldNameError_2;

	public static String linkChildTableDlg_uniqueRecordGroup_1;
	public static String linkChildTableDlg_childTableRadio;
	public static String linkChildTableDlg_intersectionTableRadio;

	public static String linkCodeTableDlg_includeName;
	public static String linkCodeTableDlg_fieldNameForIncludedName;
	public static String linkCodeTableDlg_includeStereotype;
	public static String linkCodeTableDlg_fieldNameForIncludedStereotype;
	public static String linkCodeTableDlg_filterByStereotype;
	public static String linkCodeTableDlg_duplicateFieldNameError_1;
	
	/**
	 * Keys are compared character for character, so the bundle must spell these exactly as
	 * declared here.
	 */
	public static String linkIntersectionTableDlg_oneToOneInteresctionTables;
	public static String linkIntersectionTableDlg_oneToManyInteresectionTables;
	public static String linkIntersectionTableDlg_uniqueRecordGroup_1;

	public static String arbitraryTableLinkDlg_title;
	public static String arbitraryTableLinkDlg_instructions;
	public static String arbitraryTableLinkDlg_existingTables_group;
	public static String arbitraryTableLinkDlg_existingTables_label;
	public static String arbitraryTableLinkDlg_existingTableColumns_label;
	
	public static String arbitraryTableLinkDlg_newLinkedTable_group;
	public static String arbitraryTableLinkDlg_newLinkedTable_schema;
	public static String arbitraryTableLinkDlg_newLinkedTable_table;
	public static String arbitraryTableLinkDlg_newLinkedTable_column;
	
	public static String arbitraryTableLinkDlg_optionalStereotypeFilter_group;
	public static String arbitraryTableLinkDlg_optionalStereotypeFilter_includeCheckboxLabel;
	public static String arbitraryTableLinkDlg_optionalStereotypeFilter_stereotypeColumn;
	public static String arbitraryTableLinkDlg_optionalStereotypeFilter_stereotypeValue;
	public static String arbitraryTableLinkDlg_optionalStereotypeFilter_stereotypeColumn_format;
	
	public static String referencedObjectBaseTableSelectionDlg_title;
	public static String referencedObjectBaseTableSelectionDlg_instructions;
	public static String referencedObjectBaseTableSelectionDlg_baseLinkedTable_group;
	public static String referencedObjectBaseTableSelectionDlg_baseLinkedTable_schema;
	public static String referencedObjectBaseTableSelectionDlg_baseLinkedTable_table;
	public static String referencedObjectBaseTableSelectionDlg_baseLinkedTable_column;

	public static String groupFieldDefinitionDlg_groupTitle;
	public static String groupFieldDefinitionDlg_fieldName_label;

	public static String arrayFieldDefinitionDlg_arrayTitle;
	public static String arrayFieldDefinitionDlg_instructions;
	public static String arrayFieldDefinitionDlg_fieldName_label;
	public static String arrayFieldDefinitionDlg_existingTables_group;
	public static String arrayFieldDefinitionDlg_existingTables_label;
	public static String arrayFieldDefinitionDlg_existingTableColumns_label;
	
	public static String objectReferenceFieldDefinitionDlg_title;
	public static String objectReferenceFieldDefinitionDlg_instructions;
	public static String objectReferenceFieldDefinitionDlg_existingTables_group;
	public static String objectReferenceFieldDefinitionDlg_existingTables_label;
	public static String objectReferenceFieldDefinitionDlg_existingTableColumns_label;
	public static String objectReferenceFieldDefinitionDlg_childLogicalObject_label;
	public static String objectReferenceFieldDefinitionDlg_childLogicalObject_viewDefinition;
	public static String objectReferenceFieldDefinitionDlg_childLogicalObject_viewDefinition_default;

	/**
	 * If any of these values holds MessageFormat placeholders, they are filled only when passed
	 * through formatMessage. Read straight from the field, the braces stay as literal text.
	 */
	public static String redactFieldDlg_title_1;
	public static String redactFieldDlg_presetRedactionExampleLabel;
	public static String redactFieldDlg_testDataGroup;
	public static String redactFieldDlg_redactionGroup;
	public static String redactFieldDlg_regex_label;
	public static String redactFieldDlg_replacement_label;
	public static String redactFieldDlg_unicode_label;
	public static String redactFieldDlg_unicode_insert_label;
	public static String redactFieldDlg_example_ssn_formatted;
	public static String redactFieldDlg_example_ssn_unformatted;
	public static String redactFieldDlg_example_all_but_last_four;
	public static String redactFieldDlg_example_all_but_last_four_length_hidden;
	public static String redactFieldDlg_example_mask_all;
	public static String redactFieldDlg_example_mask_all_length_hidden;
	public static String redactFieldDlg_example_email_address;
	public static String redactFieldDlg_example_url;

	/**
	 * These are set once at class load, so changing the bundle file at run time doesn't update
	 * them.
	 */
	public static String validate_and_fix_everything_ok;
	public static String validate_and_fix_error_group;
	public static String validate_and_fix_fix_group;
	public static String validate_and_fix_added_field_9;

	/**
	 * Error texts are ordinary fields too. A caller that needs arguments in them must pass the
	 * field as the pattern to formatMessage.
	 */
	public static String error_invalid_field_definition_no_physical_source;
	public static String error_invalid_field_definition_missing_physical_source_keys;
	public static String error_table_columns_not_configured_property_3;
	public static String error_invalid_reference_business_object_name;
	public static String error_no_nested_arrays_allowed_title;
	public static String error_no_nested_arrays_allowed_message;
	public static String error_wrong_datatype_2;

	/**
	 * Wizard page texts come from the same bundle and follow the same exact-name rule.
	 */
	public static String page_business_objects_wizard_title;
	public static String page_business_objects_root_page_name;
	public static String page_business_objects_root_page_description;
	public static String page_business_objects_name_text;
	public static String page_business_objects_description_text;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Builds a new MessageFormat for each call, using the default locale. It then replaces {0},
	 * {1} and so on with the arguments in order, formatting numbers and dates for that locale.
	 * Example: the pattern "Field {0} exists" with "name" gives "Field name exists". A single
	 * quote in a pattern starts quoted literal text, so a literal apostrophe must be written as
	 * two. A placeholder with no matching argument is left in the output as written.
	 */
	public static String formatMessage(final String messageFormat, final Object... arguments) {
		final MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
		return messageFormatter.format(arguments);
	}

}
