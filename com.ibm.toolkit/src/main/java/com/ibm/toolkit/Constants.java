package com.ibm.toolkit;

/**
 * This class is used to declare constants that can be used throughout the toolkit
 *
 *
 */
public final class Constants {

    /**
     * Prevent instantiation
     */
    private Constants() {
    }

    /**
     * An immutable empty string
     */
    public static final String EMPTY_STRING = new String();

    /**
    * string with single underscore
    */
    public static final String UNDERSCORE = "_";

    /**
     * string with single space
     */
    public static final String SPACE = " ";

    /**
      * A format for a HTTPS endpoint.
      */
    public static final String HTTPS_ENDPOINT_FORMAT = "https://{0}:{1}/";

    /**
     * The object type "designator" for analytic logical object types.
     * This designation is intended to be visible to users of the toolkit and is part of cfdb standard metadata fields for a logical table
     * (or "object" entity) so code must not change.
     */
    public static final String ANALYTIC_LOGICAL_OBJECT_TYPE = "logical_analytic";

    /**
     * The object type "designator" for UI logical object types.
     * This designation is intended to be visible to users of the toolkit and is part of cfdb standard metadata fields for a logical table
     * (or "object" entity) so code must not change.
     */
    public static final String UI_LOGICAL_OBJECT_TYPE = "logical_ui";

    /**
     * The logical object primary id name that must be in every logical object.  Changing value of this breaks compatibility.
     */
    public static final String LOGICAL_OBJECT_PRIMARY_ID_NAME = "OBJECT_ID";

    /**
     * The icon directory.
     */
    public static final String ICON_DIRECTORY = "icons/";

    /**
     * The icon path.
     */
    public static final String ICON_PATH = "/" + ICON_DIRECTORY;


    /**
     * URL string
     *
     */
    public final class URL {

        /**
         * Prevent instantiation
         */
        private URL() {
        }

        /**
         * The prepend for all rest api calls with default base url.
         */
        public static final String ICFM_BASE_URL = "ibm/fci/platform/";

        /**
         * The logical object rest base url.
         */
        public static final String LOGICAL_OBJECT_BASE_URL = ICFM_BASE_URL + "logical_object/";

        /**
         * The data import create url.
         */
        public static final String DATA_IMPORT_URL = ICFM_BASE_URL + "dataimport";

        /**
         * The url for getting stereotype data tables.
         */
        public static final String GET_STEREOTYPE_TABLE_URL = ICFM_BASE_URL + "type_code/";
        
        /**
         * The url for getting the list of logical objects.
         */
        public static final String GET_LOGICAL_OBJECT_LIST = LOGICAL_OBJECT_BASE_URL + "object_type_info";

        /**
         * The logical object creation url.
         */
        public static final String CREATE_LOGICAL_OBJECT = LOGICAL_OBJECT_BASE_URL + "definition";

        /**
         * The standard logical object creation url parameter to specify the logical object's type.
         */
        public static final String CREATE_LOGICAL_OBJECT_PARAM_SPECIFY_OBJECT_TYPE_1 = "?object_type={0}";

        /**
         * The standard context list ("group") specification on logical object creation url parameter.
         */
        public static final String CREATE_LOGICAL_OBJECT_PARAM_SPECIFY_CONTEXT_LIST_1 = "&context_csv_list={0}";

        /**
         * The standard id specification parameter on fetching logical object instances.
         */
        public static final String FETCH_LOGICAL_OBJECT_INSTANCE_2 = LOGICAL_OBJECT_BASE_URL +
                "just_data?lob_id_csv_list={1,number,#}&lob_type_csv_list={0,number,#}&start_idx=0&rec_count=1";

        /**
         * The url for browsing a range of logical object instances of a type.
         */
        public static final String BROWSE_LOGICAL_OBJECT_INSTANCE_3 = LOGICAL_OBJECT_BASE_URL +
                "just_data?lob_type_csv_list={0,number,#}&start_idx={1,number,#}&rec_count={2,number,#}";

        /**
         * The cfdb system ID constant.
         */
        public static final long CFDB_SYSTEM_ID = -1L;

        /**
         * The logical objects system ID.  The logical objects "schema" is treated as a system.
         */
        public static final long LOGICAL_OBJECTS_SYSTEM_ID = -2L;

        /**
         * The default system ID.
         */
        public static final String DEFAULT_SYSTEM_ID = "-1";

        /**
         * Returns all schemas, but no tables, for a system
         */
        public static final String REST_GET_SCHEMAS_1 = "dataimport/system/metadata_element?system_id={0,number,#}";

        /**
         * The REST request for retrieving the given metadata by metadata ID.
         */
        public static final String REST_GET_METADATA_BY_METADATA_ID_1 = "dataimport/system/metadata_element/{0,number,#}";

        /**
         * The REST request for retrieving all schemas and tables within a system
         */
        public static final String REST_GET_ALL_SCHEMA_METADATA_1 = REST_GET_SCHEMAS_1 + "&include_children=true";
    }
}
