/*
 * Holds the string constants shared by the BML DOM: type values found under a config map's type
 * entry, keys used to read entries from those maps, page context names, and status values with
 * prebuilt single-entry status maps. Fields declared in the nested interfaces are implicitly
 * public, static and final, so the explicit modifiers add nothing. Callers compare these values
 * with equals, so case and spelling in configuration must match exactly, except where a caller
 * uses equalsIgnoreCase, as the condition evaluator does for IN.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;

public interface BBConstants {

    /**
     * this section lists BML type values
     */
    public interface BBType {
        /**
         * Every type value is the upper-case string equal to its field name, and the values are
         * kept in separate alphabetical groups.
         */
        public static final String ACTIONTEXT = "ACTIONTEXT";
        public static final String AUTOFOCUS = "AUTOFOCUS";
        public static final String CLEARAPICACHE = "CLEARAPICACHE";
        public static final String CONFIRM = "CONFIRM";
        public static final String DESTROYTEXT = "DESTROYTEXT";
        public static final String EXTRACT = "EXTRACT";
        public static final String FILTER = "FILTER";
        public static final String FORMEDIT = "FORMEDIT";
        public static final String FORMVIEW = "FORMVIEW";
        public static final String LOCALIZE = "LOCALIZE";
        public static final String LOG = "LOG";
        public static final String LOGOUT = "LOGOUT";
        public static final String LOOP = "LOOP";
        public static final String OPENURL = "OPENURL";
        public static final String PAGE = "PAGE";
        public static final String RECONFIRM = "RECONFIRM";
        public static final String REVERSE = "REVERSE";
        public static final String SORT = "SORT";
        public static final String SPINNER = "SPINNER";
        public static final String SPLIT = "SPLIT";
        public static final String SUBSET = "SUBSET";
        public static final String TRIGGER = "TRIGGER";
        public static final String URLSCHEMES = "URLSCHEMES";
        /**
         * BBType.VARIABLE is "VARIABLE" while BBKey.VARIABLE is "variable"; they are distinct
         * strings, and FORMVALID reads the key form, not this type form.
         */
        public static final String VARIABLE = "VARIABLE";

        public static final String ADDRESS = "ADDRESS";
        public static final String APIREQUEST = "APIREQUEST";
        public static final String BACK = "BACK";
        public static final String BMDCOPY = "BMDCOPY";
        public static final String BMDSET = "BMDSET";
        public static final String CARD_NUMBER = "CARD_NUMBER";
        public static final String CURRENCY = "CURRENCY";
        public static final String CVC = "CVC";
        public static final String DATE = "DATE";
        public static final String DDMMYYYY_DATE = "DDMMYYYY_DATE";
        public static final String EMAIL = "EMAIL";
        public static final String FIELD = "FIELD";
        public static final String FIRST = "FIRST";
        public static final String FUNCTION = "FUNCTION";
        public static final String GLOBALVARIABLE = "GLOBALVARIABLE";
        public static final String JOIN = "JOIN";
        public static final String LAST = "LAST";
        public static final String LOCALSTORAGE = "LOCALSTORAGE";
        public static final String LOWERCASE = "LOWERCASE";
        public static final String MANDATORY = "MANDATORY";
        public static final String MMYYYY_DATE = "MMYYYY_DATE";
        public static final String MODAL = "MODAL";
        /**
         * NUMBER is also the dataType value that switches the condition comparisons from string
         * order to numeric parsing.
         */
        public static final String NUMBER = "NUMBER";
        public static final String OBJECT = "OBJECT";
        public static final String PROXY = "PROXY";
        public static final String STATIC = "STATIC";
        public static final String TEXT = "TEXT";
        public static final String UPPERCASE = "UPPERCASE";

        public static final String IF = "IF";
        public static final String TRY = "TRY";

        /**
         * This group holds the condition types dispatched by BBConditionInstance.eval; every one
         * except DEFAULT has a branch there, so a DEFAULT condition reaches unsupportedType.
         */
        public static final String AND = "AND";
        public static final String ANDROID = "ANDROID";
        public static final String BLANK = "BLANK";
        public static final String DEFAULT = "DEFAULT";
        public static final String EMPTY = "EMPTY";
        /**
         * EQ, NE, LT, LTEQ, GT and GTEQ read lhsText and rhsText and honour the dataType and
         * ignoreCase keys.
         */
        public static final String EQ = "EQ";
        public static final String EXISTS = "EXISTS";
        public static final String FALSE = "FALSE";
        public static final String FORMVALID = "FORMVALID";
        public static final String GT = "GT";
        public static final String GTEQ = "GTEQ";
        /**
         * IN is matched against the type entry with equalsIgnoreCase, unlike the other condition
         * types.
         */
        public static final String IN = "IN";
        /**
         * This type value has the same string as BBStatus.LOADING, but eval checks the two in
         * different places: this one against the type entry, the status one against an object's
         * status entry.
         */
        public static final String LOADING = "LOADING";
        public static final String LT = "LT";
        public static final String LTEQ = "LTEQ";
        public static final String NE = "NE";
        public static final String NOT = "NOT";
        public static final String NOTBLANK = "NOTBLANK";
        public static final String OR = "OR";
        public static final String TRUE = "TRUE";


        public static final String INFO = "INFO";
        public static final String COUNT = "COUNT";

        public static final String SEQUENCE = "SEQUENCE";

    }

    /**
     * this section lists BMLView keys
     */
    public interface BBKey {

        /**
         * Keys are the entry names read from configuration maps, mostly camelCase; map lookups are
         * case-sensitive, so a key that differs only in case is treated as absent.
         */
        public static final String ACCESSORY = "accessory";
        public static final String ACTION = "action";
        public static final String ACTIONS = "actions";
        public static final String ADD_EVENT_HANDLERS = "addEventHandlers";
        /**
         * Referenced in code by the field name ADD_FUNTCIONS; the stored key is addFunctions.
         */
        public static final String ADD_FUNTCIONS = "addFunctions";
        public static final String ADD_VARIABLES = "addVariables";
        public static final String AS_KEY = "asKey";
        public static final String AS_VARIABLE = "asVariable";
        public static final String BACK_CONDITION = "backCondition";
        public static final String BADGE_TITLE = "badgeTitle";
        public static final String CANCEL_TEXT = "cancelText";
        /**
         * condition holds one nested condition map, read by NOT; conditions holds a list of
         * condition maps, read by AND and OR.
         */
        public static final String CONDITION = "condition";
        public static final String CONDITIONS = "conditions";
        public static final String CONTEXT = "context";
        public static final String COUNTRY = "country";
        /**
         * dataType selects numeric comparison only when its value is BBType.NUMBER; any other
         * value or none keeps string comparison.
         */
        public static final String DATA_TYPE = "dataType";
        public static final String DEFAULT_TEXT = "defaultText";
        public static final String DEVICE_BACK_BUTTON = "deviceBackButton";
        public static final String DICT = "dict";
        public static final String DID = "did";
        public static final String DID_DISPLAY_ACTION = "didDisplayAction";
        public static final String EARLIEST_DATE = "earliestDate";
        public static final String ELSE = "else";
        public static final String ENVIRONMENT = "environment";
        public static final String ERROR_MESSAGE = "errorMessage";
        public static final String EVENT = "event";
        public static final String FOOTER = "footer";
        public static final String FOOTER_ACTION = "footerAction";
        public static final String FOOTER_TITLE = "footerTitle";
        public static final String FORMAT = "format";
        public static final String FUNCTION = "function";
        public static final String FUNCTIONS = "functions";
        public static final String HEADER = "header";
        public static final String ID = "id";
        /**
         * ignoreCase is read as a boolean defaulting to false and affects only the string
         * comparison paths, since dataType NUMBER is checked first.
         */
        public static final String IGNORE_CASE = "ignoreCase";
        public static final String ITEMS = "items";
        public static final String JOIN_TEXT = "joinText";
        public static final String KEY = "key";
        public static final String LATEST_DATE = "latestDate";
        public static final String LEFT_BUTTON = "leftButton";
        /**
         * lhsText and rhsText supply the two operands of the comparison condition types; a missing
         * one reaches the comparison as null.
         */
        public static final String LHS_TEXT = "lhsText";
        public static final String LIMIT = "limit";
        public static final String LOCAL_TIME = "localTime";
        public static final String LOOKUP_NAME = "lookupName";
        public static final String MAX_VALUE = "maxValue";
        public static final String MIN_VALUE = "minValue";
        public static final String NAME = "name";
        public static final String OBJECTS = "objects";
        /**
         * objectList is read by the EXISTS, EMPTY and LOADING conditions.
         */
        public static final String OBJECT_LIST = "objectList";
        public static final String OBJECT_LISTS = "objectLists";
        public static final String OFFSET = "offset";
        public static final String OK_TEXT = "okText";
        public static final String ON_CLICK_ACTION = "onClickAction";
        public static final String ON_ERROR_ACTION = "onErrorAction";
        public static final String ON_LOAD_ACTION = "onLoadAction";
        public static final String ON_SUCCESS_ACTION = "onSuccessAction";
        public static final String PAGE = "page";
        public static final String PAGES = "pages";
        public static final String PATH = "path";
        public static final String PROXY_ENV_ID = "proxyEnvId";
        public static final String READ_ONLY = "readOnly";
        public static final String REOPEN_APP_URL_TAG = "reopenAppUrlTag";
        public static final String REQUEST = "request";
        public static final String RHS_TEXT = "rhsText";
        public static final String RIGHT_BUTTON = "rightButton";
        public static final String ROW = "row";
        public static final String ROWS = "rows";
        public static final String ROW_LIST = "rowList";
        public static final String RESOURCE = "resource";
        public static final String SCOPE = "scope";
        public static final String SECTION = "section";
        public static final String SECTIONS = "sections";
        public static final String SECTION_LIST = "sectionList";
        public static final String SETTINGS_OBJECT_LIST = "settingsObjectList";
        public static final String SET_OBJECT_LIST = "setObjectList";
        public static final String SET_TEXT = "setText";
        public static final String SPLIT_TEXT = "splitText";
        public static final String START = "start";
        /**
         * status is the single key placed in each BBStatus map and the entry the LOADING condition
         * inspects.
         */
        public static final String STATUS = "status";
        public static final String SUBTITLE = "subtitle";
        public static final String SUBTITLES = "subTitles";
        public static final String SUB_FIELDS = "subFields";
        public static final String SUPPORTS_LOOKUP = "supportsLookup";
        public static final String SYMBOL = "symbol";
        /**
         * text is the single operand of IN, BLANK and NOTBLANK; textList supplies the candidate
         * values for IN.
         */
        public static final String TEXT = "text";
        public static final String TEXT_LIST = "textList";
        public static final String TEXT_LISTS = "textLists";
        public static final String THEN = "then";
        public static final String TITLE = "title";
        /**
         * type is the dispatch key read by eval; its value is compared with the BBType strings.
         */
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String VALIDATION_RULES = "validationRules";
        public static final String VALUE = "value";
        public static final String VALUES_OBJECT_LIST = "valuesObjectList";
        /**
         * variable names the BML view that a FORMVALID condition fetches from the environment.
         */
        public static final String VARIABLE = "variable";
        public static final String WILL_DISPLAY_ACTION = "willDisplayAction";
        public static final String WITH_VARIABLES = "withVariables";

        /**
         * Unlike the other keys, the two SDK version keys are upper-case strings equal to their
         * field names.
         */
        public static final String API_SDK_VERSION = "API_SDK_VERSION";

        public static final String BML_SDK_VERSION = "BML_SDK_VERSION";
    }

    public interface BBPageContexts {
        public static final String DISMISS = "dismiss";
        /**
         * START has the same string as BBKey.START, so either constant matches the same value.
         */
        public static final String START = "start";

    }

    /**
     * This section lists statuses for BML types that use this information in it's values
     */
    public interface BBStatus {
        /**
         * Status strings are upper-case and compared with equals, so a lower-case "loading" status
         * is not recognised by the LOADING condition.
         */
        public static final String OK = "OK";
        public static final String LOADING = "LOADING";
        public static final String ERROR = "ERROR";
        public static final String TIMEOUT = "TIMEOUT";

        /**
         * Each MAP_ constant is an anonymous HashMap subclass filled by an instance initializer
         * when the interface is initialised, holding one entry under BBKey.STATUS; final fixes
         * only the reference, and the map contents are shared by every user of the constant.
         */
        public static final HashMap<String, Object> MAP_ERROR = new HashMap<String, Object>() {{
            put(BBKey.STATUS, ERROR);
        }}; // => [status: ERROR]
        /**
         * A list holding only this map has the single-object shape the LOADING condition tests
         * for, so such a list evaluates as loading.
         */
        public static final HashMap<String, Object> MAP_LOADING = new HashMap<String, Object>() {{
            put(BBKey.STATUS, LOADING);
        }}; // => [status: LOADING]
        /**
         * The LOADING condition reads a status of TIMEOUT or ERROR as not loading.
         */
        public static final HashMap<String, Object> MAP_TIMEOUT = new HashMap<String, Object>() {{
            put(BBKey.STATUS, TIMEOUT);
        }}; // => [status: TIMEOUT]
    }
}
