/*
 * Holds constants for storing a table row as one string: its fields are joined with a pipe and
 * split back with the escaped pattern. Each nested class gives the field positions for one kind of
 * table, and private constructors leave only the static constants usable.
 */
package com.ibm.toolkit.bo.editor.ui;

/**
    @noinstantiate
 */
public final class TableConfig
{
    public static final String RECORD_SEPARATOR = "|";
    /** Used for {@code String.split()} */
    public static final String RECORD_SEPARATOR_REGULAR_EXPRESSION = "\\|";

    private TableConfig()
    {
        // intentionally blank
    }

    public final class ExpandedTable
    {
        public static final int NAME_INDEX        = 0;
        public static final int DATA_TYPE_INDEX   = 1;
        public static final int FOREIGN_KEY_INDEX = 2;

        private ExpandedTable()
        {
            // intentionally blank
        }
    }

    public final class SourceTable
    {
        /** The {@code qualified_identifier} of the container that holds
         *  the source table PK.  */
        public static final String INDICATOR = "<SourceTables>";

        public static final int QUALIFIED_IDENTIFIER_INDEX = 0;
        public static final int PRIMARY_KEY_INDEX          = 1;

        private SourceTable()
        {
            // intentionally blank
        }
    }

    public final class LogicalObjectTable
    {
        public static final int FIELD_NAME_INDEX = 0;
        public static final int SOURCE_INDEX     = 1;
        public static final int SELECTION_INDEX  = 2;

        private LogicalObjectTable()
        {
            // intentionally blank
        }
    }
}
