/*
 * Collects the fixed vocabulary of a scripting layer as public static constants, with no other
 * state. The strings are uppercase keywords for close, save, timeout and sync outcomes, task and
 * variable types, colours, backcheck states, calendar names and missing-data codes. The regex
 * strings are validation patterns, and the boxed-type arrays describe the argument lists that
 * script functions accept. Script variables and functions each come as a name string paired with
 * an integer id, and plain ints encode close actions, save types and goto types. The one method,
 * VariableTypeLabel, turns an integer variable-type code into one of the type-name strings
 * declared here.
 */
package com.jaltalor.soda.common;

/**
 * Every member is static, so callers reach the constants through the class name; no constructor is
 * declared, so Java supplies a public no-argument one.
 */
public class ScriptConstants {
    /**
     * Defines the values representing the different types of survey closure.
     */
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_MENU = "MENU";
    /**
     * The close-action strings are plain words, so RESTART and MENU here equal the timeout-action
     * strings of the same words, and a value alone cannot show which set it came from. They are a
     * separate encoding from the int close codes further down, where MENU is 1 and RESTART is 2.
     */
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_RESTART = "RESTART";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_SURVEY = "SURVEY";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_REMOVE = "REMOVE";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_QUIT = "QUIT";

    /**
     * Defines the values representing the possible save results when a task is saved.
     */
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_COMPLETE = "COMPLETE";
    /**
     * Each value is the uppercase word that ends its name. SAVE, DISCARD, DISQUALIFY and SUSPEND
     * are also the spellings of the script function names of the same words declared below, so a
     * string test cannot tell a save result from a function name. The int save types near the end
     * use the same six words as names, numbered 6 to 11.
     */
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_TERMINATE = "TERMINATE";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_SAVE = "SAVE";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_DISCARD = "DISCARD";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_DISQUALIFY = "DISQUALIFY";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_SUSPEND = "SUSPEND";

    /**
     * Defines the values representing the possible timeout result when a task times out.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_COMPLETE = SCRIPT_CONSTANT_SAVE_ACTION_COMPLETE;
    /**
     * The timeout states are references to the save-action constants rather than new literals, so
     * TIMEOUT_STATE_COMPLETE equals SAVE_ACTION_COMPLETE and, as compile-time constants, both name
     * one interned String. Changing a save-action value changes the matching timeout state too.
     * Only three of the six save outcomes have a timeout counterpart.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_TERMINATE = SCRIPT_CONSTANT_SAVE_ACTION_TERMINATE;
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_DISCARD = SCRIPT_CONSTANT_SAVE_ACTION_DISCARD;

    /**
     * Defines the values representing the possible actions taken when a task times out.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_ACTION_RESTART = "RESTART";
    /**
     * These two strings hold the same text as the close actions RESTART and MENU at the top of the
     * class.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_ACTION_MENU = "MENU";

    /**
     * Defines the different types of Sync actions that can be taken with tasks
     */
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_NONE = "SYNCACTION.NONE";
    /**
     * Unlike the save and close words, the sync values carry a SYNCACTION prefix joined by a dot,
     * the ALIAS_DELIMITER character. For example, SCRIPT_CONSTANT_SYNC_ACTION_UPLOAD_KEEP is the
     * string SYNCACTION.UPLOADKEEP, with no underscore inside the suffix.
     */
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_UPLOAD_KEEP = "SYNCACTION.UPLOADKEEP";
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_UPLOAD_REMOVE = "SYNCACTION.UPLOADREMOVE";

    /**
     * Defines the different types of Tasks
     */
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_INTERVIEW = "INTERVIEW";
    /**
     * Each value is the uppercase word at the end of the constant name, for example
     * TASK_TYPE_RESUME holds RESUME.
     */
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_RESPOND = "RESPOND";
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_DESIGN = "DESIGN";
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_TRANSLATE = "TRANSLATE";
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_RESUME = "RESUME";
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_TEST = "TEST";
    public static final String SCRIPT_CONSTANTS_TASK_TYPE_MANAGE = "MANAGE";

    /**
     * Defines the names of the variable types.
     */
    public static final String SCRIPT_CONSTANT_VAR_TYPE_NUMERIC = "NUMERIC";
    /**
     * Here the name and the value differ: SCRIPT_CONSTANT_VAR_TYPE_STRING holds TEXT, so a
     * comparison against the literal STRING will not match. VariableTypeLabel at the end of this
     * class returns these strings for codes 1 to 10.
     */
    public static final String SCRIPT_CONSTANT_VAR_TYPE_STRING = "TEXT";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_DATE = "DATE";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_CATEGORICAL = "CATEGORICAL";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_SET = "SET";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_RANK = "RANK";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_IMAGE = "IMAGE";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_AUDIO = "AUDIO";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_VIDEO = "VIDEO";
    /**
     * BOOLEAN has no integer code in VariableTypeLabel, so that method never returns it; GPS,
     * declared after it, is the label for code 10.
     */
    public static final String SCRIPT_CONSTANT_VAR_TYPE_BOOLEAN = "BOOLEAN";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_GPS = "GPS";

    /**
     * Defines the names of the supported colours.
     */
     public static final String SCRIPT_CONSTANT_COLOUR_RED = "COLOUR.RED";
     /**
      * Each colour name carries the COLOUR prefix and a dot, for example COLOUR.RED. The _VALUE
      * constants below hold one hex colour per name, five pairs in all.
      */
     public static final String SCRIPT_CONSTANT_COLOUR_GREEN = "COLOUR.GREEN";
     public static final String SCRIPT_CONSTANT_COLOUR_ORANGE = "COLOUR.ORANGE";
     public static final String SCRIPT_CONSTANT_COLOUR_BLUE = "COLOUR.BLUE";
     public static final String SCRIPT_CONSTANT_COLOUR_GREY = "COLOUR.GREY";

    /**
     * Defines the values for the supported colours (RGB hex).
     */
    public static final String SCRIPT_CONSTANT_COLOUR_RED_VALUE = "DD0000";
    /**
     * Each value is six hex digits, two per channel in red, green, blue order, with no leading #
     * sign, so CSS-style use needs it prepended. Names and values pair only through the constant
     * names, for example SCRIPT_CONSTANT_COLOUR_GREY with SCRIPT_CONSTANT_COLOUR_GREY_VALUE; no
     * lookup table links them here.
     */
    public static final String SCRIPT_CONSTANT_COLOUR_GREEN_VALUE = "00C000";
    public static final String SCRIPT_CONSTANT_COLOUR_ORANGE_VALUE = "FFCC66";
    public static final String SCRIPT_CONSTANT_COLOUR_BLUE_VALUE = "0000FF";
    public static final String SCRIPT_CONSTANT_COLOUR_GREY_VALUE = "CCCCCC";

    /**
     * Defines the values representing the status of a backcheck record.
      */
     public static final String SCRIPT_CONSTANT_BACKCHECK_NOT_REQUIRED = "BACKCHECK_NOT_REQUIRED";
     /**
      * The stored string does not always repeat the constant name. SKIPPED_CRITERIA_NOT_MET holds
      * BACKCHECK_CRITERIA_NOT_MET and SKIPPED_OVER_QUOTA holds BACKCHECK_OVER_QUOTA. The two
      * REJECTED_ constants hold BACKCHECK_INVALID and BACKCHECK_REASSIGNED. Values read from data
      * must be matched against these strings, not against words taken from the names.
      */
     public static final String SCRIPT_CONSTANT_BACKCHECK_SKIPPED_CRITERIA_NOT_MET = "BACKCHECK_CRITERIA_NOT_MET";
     public static final String SCRIPT_CONSTANT_BACKCHECK_SKIPPED_OVER_QUOTA = "BACKCHECK_OVER_QUOTA";
     public static final String SCRIPT_CONSTANT_BACKCHECK_ELIGIBLE = "BACKCHECK_ELIGIBLE";
     public static final String SCRIPT_CONSTANT_BACKCHECK_REQUIRED_UNASSIGNED = "BACKCHECK_REQUIRED_UNASSIGNED";
     public static final String SCRIPT_CONSTANT_BACKCHECK_REQUIRED_ASSIGNED = "BACKCHECK_REQUIRED_ASSIGNED";
     public static final String SCRIPT_CONSTANT_BACKCHECK_IN_REVIEW = "BACKCHECK_IN_REVIEW";
     public static final String SCRIPT_CONSTANT_BACKCHECK_REJECTED_INVALID = "BACKCHECK_INVALID";
     public static final String SCRIPT_CONSTANT_BACKCHECK_REJECTED_REASSIGNED = "BACKCHECK_REASSIGNED";
     public static final String SCRIPT_CONSTANT_BACKCHECK_PASSED_AUTO_ACCEPTED = "BACKCHECK_PASSED_AUTO_ACCEPTED";
     public static final String SCRIPT_CONSTANT_BACKCHECK_WAITING_REVIEW = "BACKCHECK_WAITING_REVIEW";
     public static final String SCRIPT_CONSTANT_BACKCHECK_PASSED_REVIEWED = "BACKCHECK_PASSED_REVIEWED";

    /**
     * Defines the names for the days of the week.
     */
    public static final String SCRIPT_CONSTANT_SUNDAY = "SUNDAY";
    /**
     * Listed Sunday first, the order in which java.util.Calendar numbers its DAY_OF_WEEK values;
     * the strings themselves are uppercase English names and carry no number.
     */
    public static final String SCRIPT_CONSTANT_MONDAY = "MONDAY";
    public static final String SCRIPT_CONSTANT_TUESDAY = "TUESDAY";
    public static final String SCRIPT_CONSTANT_WEDNESDAY = "WEDNESDAY";
    public static final String SCRIPT_CONSTANT_THURSDAY = "THURSDAY";
    public static final String SCRIPT_CONSTANT_FRIDAY = "FRIDAY";
    public static final String SCRIPT_CONSTANT_SATURDAY = "SATURDAY";

    /**
     * Defines the name for missing data values
     */
    public static final String SCRIPT_CONSTANT_MISSING_ANSWERED = "ANSWERED";
    /**
     * Each value is the uppercase form of the name's suffix, for example MISSING_DONT_KNOW is
     * DONT_KNOW, with an underscore and no apostrophe; the group holds eight values.
     */
    public static final String SCRIPT_CONSTANT_MISSING_DONT_KNOW = "DONT_KNOW";
    public static final String SCRIPT_CONSTANT_MISSING_REFUSED = "REFUSED";
    public static final String SCRIPT_CONSTANT_MISSING_USER_SKIPPED = "USER_SKIPPED";
    public static final String SCRIPT_CONSTANT_MISSING_NOT_ASKED = "NOT_ASKED";
    public static final String SCRIPT_CONSTANT_MISSING_NOT_APPLICABLE = "NOT_APPLICABLE";
    public static final String SCRIPT_CONSTANT_MISSING_NOT_SUPPORTED = "NOT_SUPPORTED";
    public static final String SCRIPT_CONSTANT_MISSING_FILTERED = "FILTERED";

    /**
     * Defines the names for the months of the year.
     */
    public static final String SCRIPT_CONSTANT_JANUARY = "JANUARY";
    /**
     * Month names run January to December in calendar order; they are names, not the zero-based
     * month numbers that java.util.Calendar uses.
     */
    public static final String SCRIPT_CONSTANT_FEBRUARY = "FEBRUARY";
    public static final String SCRIPT_CONSTANT_MARCH = "MARCH";
    public static final String SCRIPT_CONSTANT_APRIL = "APRIL";
    public static final String SCRIPT_CONSTANT_MAY = "MAY";
    public static final String SCRIPT_CONSTANT_JUNE = "JUNE";
    public static final String SCRIPT_CONSTANT_JULY = "JULY";
    public static final String SCRIPT_CONSTANT_AUGUST = "AUGUST";
    public static final String SCRIPT_CONSTANT_SEPTEMBER = "SEPTEMBER";
    public static final String SCRIPT_CONSTANT_OCTOBER = "OCTOBER";
    public static final String SCRIPT_CONSTANT_NOVEMBER = "NOVEMBER";
    public static final String SCRIPT_CONSTANT_DECEMBER = "DECEMBER";

    /**
     * Defines the values to represent TRUE and FALSE
     */
     public static final String SCRIPT_CONSTANT_TRUE = "TRUE";
     /**
      * Both are uppercase, so they differ from Boolean.toString output, which is lowercase true or
      * false. A plain equals between the two fails, while equalsIgnoreCase matches.
      */
     public static final String SCRIPT_CONSTANT_FALSE = "FALSE";

     /**
      * Defines the names of the date fields.
      */
     public static final String SCRIPT_CONSTANT_MILLISECOND = "MILLISECOND";
     /**
      * These strings spell the names of java.util.Calendar field constants such as HOUR and
      * HOUR_OF_DAY. They are text, not Calendar's integer field codes, so turning one into a field
      * needs a mapping that this class does not hold.
      */
     public static final String SCRIPT_CONSTANT_SECOND = "SECOND";
     public static final String SCRIPT_CONSTANT_MINUTE = "MINUTE";
     public static final String SCRIPT_CONSTANT_HOUR = "HOUR";
     public static final String SCRIPT_CONSTANT_HOUR_OF_DAY = "HOUR_OF_DAY";
     public static final String SCRIPT_CONSTANT_DAY_OF_WEEK = "DAY_OF_WEEK";
     public static final String SCRIPT_CONSTANT_DAY_OF_MONTH = "DAY_OF_MONTH";
     public static final String SCRIPT_CONSTANT_MONTH = "MONTH";
     public static final String SCRIPT_CONSTANT_YEAR = "YEAR";

    /**
     * Defines the script start and end markers
     */
    public static final String[] SCRIPT_START = { "[%", "<%" };
    /**
     * START and END are parallel arrays: index 0 pairs [% with %] and index 1 pairs <% with %>.
     * Every marker in both arrays is two characters long.
     */
    public static final String[] SCRIPT_END = { "%]", "%>" };
    /**
     * This is the java.util.Formatter string conversion. String.format on a text containing it
     * puts the argument's string form at that spot, and a text without %s simply ignores extra
     * arguments.
     */
    public static final String FORMAT_INSERT = "%s";

    /**
     * Defines the string validation types and their patterns.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_EMAIL = "ISEMAIL";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_EMAIL_EX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_ZIP = "ISUSZIP";
    /**
     * Anchors wrap each branch, so the input must be exactly five digits, or five digits, a hyphen
     * and four digits. 12345 matches the first branch and 12345-6789 the second. 123456789 fails
     * both because the nine digits lack the hyphen, and 1234 is too short. The doubled backslashes
     * are Java string escapes, so the regex engine receives a single one.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_ZIP_EX = "^\\d{5}$|^\\d{5}-\\d{4}$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_PHONE = "ISUSPHONE";
    /**
     * The phone pattern allows an optional non-digit, three digits, up to two non-digits, three
     * digits, an optional non-digit, then four digits, anchored at both ends. In (555) 123-4567,
     * the ( fills the first optional slot, the ) and the space fill the two separators, and the -
     * fills the third. 5551234567 matches with every separator empty. +1 555 123 4567 fails: after
     * the + the pattern needs three digits but finds 1 and a space.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_PHONE_EX = "^\\D?(\\d{3})\\D?\\D?(\\d{3})\\D?(\\d{4})$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_UK_POST = "ISUKPOST";
    /**
     * Uppercase only, with no leading or trailing space. The outward part is one character from
     * the first class, one from the second, then up to two optional characters from the third and
     * fourth classes. Next come one or two spaces, a digit, and two letters from a set that leaves
     * out C, I, K, M and V. GIR 0AA is accepted as a literal alternative. AB1 2DE matches, AB1 2CD
     * fails on the C, and AB12DE fails for lack of a space.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_UK_POST_EX = "^([A-PR-UWYZ0-9][A-HK-Y0-9][AEHMNPRTVXY0-9]?[ABEHMNPRVWXY0-9]? {1,2}[0-9][ABD-HJLN-UW-Z]{2}|GIR 0AA)$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_CA_POST = "ISCAPOST";
    /**
     * The first letter comes from the listed set, which leaves out D, F, I, O, Q, U, W and Z. Then
     * come a digit, any capital, zero or more spaces, and finally digit, capital, digit. A1B 2C3
     * and A1B2C3 both match because the space is optional. a1b 2c3 fails since every class is
     * uppercase, and D1B 2C3 fails on the first letter. The {1} quantifiers change nothing.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_CA_POST_EX = "^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$";

    /**
     * Defines the delimiter used within aliases.
     */
    public static final char ALIAS_DELIMITER = '.';

    /**
    * Defines the list of the classes we accept for parameters.
    */
    public static final Class[] SCRIPT_FUNCTION_SAVE_PARAMS1 = {Integer.class};
    /**
     * Each array lists, in call order, the boxed argument types one form of a script function
     * accepts, and a function with several forms gets one array per form; SAVE, for example, takes
     * one Integer or two. Only Integer, String and Double appear, never primitives, and int.class
     * is not equal to Integer.class.
     */
    public static final Class[] SCRIPT_FUNCTION_SAVE_PARAMS2 = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_DISCARD_PARAMS1 = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_DISQUALIFY_PARAMS1 = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_DISQUALIFY_PARAMS2 = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_RANDOM_PARAMS_MIN_MAX = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_DATE_DIFF_PARAMS = {String.class, String.class};
    /**
     * GETSETTING's two forms have the same length and differ only in the second slot, String in
     * one and Integer in the other, so they can be told apart only by that argument's type;
     * SETSETTING mirrors this.
     */
    public static final Class[] SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS1 = {String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS2 = {String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS1 = {String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS2 = {String.class, Integer.class};
    /**
     * SETALARM has four forms: two of three arguments that differ in the third type, and two of
     * six arguments that also differ in the third type. The last three slots of both six-argument
     * forms are Integer.
     */
    public static final Class[] SCRIPT_FUNCTION_SET_ALARM_PARAMS1 = {String.class, String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_SET_ALARM_PARAMS2 = {String.class, String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_ALARM_PARAMS3 = {String.class, String.class, String.class, Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_ALARM_PARAMS4 = {String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_IS_ALARM_REGISTERED_PARAMS = {String.class};
    /**
     * The two REGISTERALARM forms differ in length, three slots against five, so the argument
     * count alone tells them apart.
     */
    public static final Class[] SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS1 = {String.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS2 = {String.class, String.class, String.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_UNREGISTER_ALARM_PARAMS = {String.class};
    public static final Class[] SCRIPT_FUNCTION_REGISTER_REMINDER_PARAMS = {String.class, String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_UNREGISTER_REMINDER_PARAMS = {String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_PARAMS = {String.class};
    public static final Class[] SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS_PARAMS = {String.class};
    public static final Class[] SCRIPT_FUNCTION_CREATE_DATE_PARAMS1 = {Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_CREATE_DATE_PARAMS2 = {Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_MINUTE_OF_DAY_PARAMS = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_FORMAT_DATE_PARAMS = {String.class};
    public static final Class[] SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS2 = {Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS3 = {Integer.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_ROUND_PARAMS = {Double.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SEND_MESSAGE_PARAMS = {String.class, String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_DISPLAY_IMAGE_PARAMS = {String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_STR_REPLACE_PARAMS = {String.class, String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_STR_LEFT_PARAMS = {String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_STR_RIGHT_PARAMS = {String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_STR_MID_PARAMS = {String.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_STR_IN_PARAMS = {String.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_STR_VALIDATE_PARAMS = {String.class, String.class};
    /**
     * The BTASMA connect and read forms take one Integer each, while the close array is empty, the
     * same shape as SCRIPT_FUNCTION_PARAM_NONE.
     */
    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_CONNECT_PARAMS_TIMEOUT = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_READ_PARAMS_TIMEOUT = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_CLOSE_PARAMS_TIMEOUT = { };
    public static final Class[] SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK = {Integer.class};
    /**
     * The rank helpers come in pairs where the second form appends an Integer, so GETVALUEATRANK
     * takes {Integer} or {Integer, Integer}. GETRANKOFVALUE has four forms: its first argument may
     * be Integer or String, each with or without that trailing Integer. SETRANKOFVALUE follows the
     * same plan, with the Integer or String in the second slot.
     */
    public static final Class[] SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK_AND_INDEX = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE_AND_INDEX = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS = {String.class};
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS_AND_INDEX = {String.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE_AND_INDEX = {Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS = {Integer.class, String.class};
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS_AND_INDEX = {Integer.class, String.class, Integer.class};
    /**
     * The date-field arrays follow the same plan: each _AND_INDEX form appends one Integer to its
     * base form. GETDATEFIELD grows from one slot to two, and SETDATEFIELD and ROLLDATE grow from
     * two to three.
     */
    public static final Class[] SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = {Integer.class, Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART = {Integer.class, Integer.class};
    public static final Class[] SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = {Integer.class, Integer.class, Integer.class};
    /**
     * These generic shapes repeat contents found above. PARAM_INDEX and PARAM_INTEGER both hold
     * {Integer}, yet each is a separate array object, so == between them is false while
     * java.util.Arrays.equals is true.
     */
    public static final Class[] SCRIPT_FUNCTION_PARAM_NONE = { };
    public static final Class[] SCRIPT_FUNCTION_PARAM_INDEX = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_PARAM_STRING = {String.class};
    public static final Class[] SCRIPT_FUNCTION_PARAM_INTEGER = {Integer.class};
    public static final Class[] SCRIPT_FUNCTION_PARAM_DOUBLE = {Double.class};
    public static final Class[] SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX = {String.class, Integer.class};

    /**
     * Definitions for script variables
     */
    public static final String SCRIPT_VARIABLE_PROJECT_ID = "PROJECT.ID";
    /**
     * Script variables come as name and id pairs, with names split into prefix and field by the
     * dot. Ids are grouped by prefix: PROJECT uses 1000 to 1006, SYSTEM small numbers from 1,
     * RESPONSE 2000 onward and TASK 3000 onward. These ids overlap the function ids further down,
     * where 1000 is also the VALUE function, so an id has meaning only together with its kind.
     */
    public static final int SCRIPT_VARIABLE_PROJECT_ID_ID = 1000;
    public static final String SCRIPT_VARIABLE_PROJECT_NAME = "PROJECT.NAME";
    public static final int SCRIPT_VARIABLE_PROJECT_NAME_ID = 1001;
    public static final String SCRIPT_VARIABLE_PROJECT_REVISION = "PROJECT.REVISION";
    public static final int SCRIPT_VARIABLE_PROJECT_REVISION_ID = 1002;
    public static final String SCRIPT_VARIABLE_PROJECT_REVISION_NAME = "PROJECT.REVISION_NAME";
    public static final int SCRIPT_VARIABLE_PROJECT_REVISION_NAME_ID = 1003;
    public static final String SCRIPT_VARIABLE_PROJECT_LANGUAGE = "PROJECT.LANGUAGE";
    public static final int SCRIPT_VARIABLE_PROJECT_LANGUAGE_ID = 1004;
    public static final String SCRIPT_VARIABLE_PROJECT_CREATED = "PROJECT.CREATED";
    public static final int SCRIPT_VARIABLE_PROJECT_CREATED_ID = 1005;
    public static final String SCRIPT_VARIABLE_PROJECT_MODIFIED = "PROJECT.MODIFIED";
    public static final int SCRIPT_VARIABLE_PROJECT_MODIFIED_ID = 1006;
    public static final String SCRIPT_VARIABLE_SYSTEM_VAR_INDEX = "SYSTEM.VARINDEX";
    /**
     * SYSTEM ids run from 1 in declaration order up to 23, except SYSTEM.DEVICE.PLATFORM.MODEL. It
     * is declared right after the platform version yet holds 24, so read ids by constant, not by
     * position.
     */
    public static final int SCRIPT_VARIABLE_SYSTEM_VAR_INDEX_ID = 1;
    public static final String SCRIPT_VARIABLE_SYSTEM_TIME = "SYSTEM.TIME";
    public static final int SCRIPT_VARIABLE_SYSTEM_TIME_ID = 2;
    public static final String SCRIPT_VARIABLE_SYSTEM_URL = "SYSTEM.URL";
    public static final int SCRIPT_VARIABLE_SYSTEM_URL_ID = 3;
    public static final String SCRIPT_VARIABLE_SYSTEM_USERNAME = "SYSTEM.USERNAME";
    public static final int SCRIPT_VARIABLE_SYSTEM_USERNAME_ID = 4;
    public static final String SCRIPT_VARIABLE_SYSTEM_PASSWORD = "SYSTEM.PASSWORD";
    public static final int SCRIPT_VARIABLE_SYSTEM_PASSWORD_ID = 5;
    public static final String SCRIPT_VARIABLE_SYSTEM_PACKET_SIZE = "SYSTEM.PACKET_SIZE";
    public static final int SCRIPT_VARIABLE_SYSTEM_PACKET_SIZE_ID = 6;
    public static final String SCRIPT_VARIABLE_SYSTEM_LOCATION = "SYSTEM.LOCATION";
    public static final int SCRIPT_VARIABLE_SYSTEM_LOCATION_ID = 7;
    public static final String SCRIPT_VARIABLE_SYSTEM_LANGUAGE = "SYSTEM.LANGUAGE";
    public static final int SCRIPT_VARIABLE_SYSTEM_LANGUAGE_ID = 8;
    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_MAJOR = "SYSTEM.VERSION.MAJOR";
    /**
     * The version names contain two dots each, so splitting SYSTEM.VERSION.MAJOR on the delimiter
     * gives three parts, SYSTEM, VERSION and MAJOR, not a prefix and one field. The device
     * platform names below contain three dots and split into four parts.
     */
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_MAJOR_ID = 9;
    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_MINOR = "SYSTEM.VERSION.MINOR";
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_MINOR_ID = 10;
    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_BUILD = "SYSTEM.VERSION.BUILD";
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_BUILD_ID = 11;
    /**
     * The SUPPORTS names join their words with no separator, for example
     * SYSTEM.SUPPORTSPHOTOCAPTURE, while SYSTEM.PACKET_SIZE above keeps an underscore.
     */
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_PHOTO_CAPTURE = "SYSTEM.SUPPORTSPHOTOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_PHOTO_CAPTURE_ID = 12;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_GPS_CAPTURE = "SYSTEM.SUPPORTSGPSCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_GPS_CAPTURE_ID = 13;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_CAPTURE = "SYSTEM.SUPPORTSAUDIOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_CAPTURE_ID = 14;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_CAPTURE = "SYSTEM.SUPPORTSVIDEOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_CAPTURE_ID = 15;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_BARCODE_CAPTURE = "SYSTEM.SUPPORTSBARCODECAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_BARCODE_CAPTURE_ID = 16;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_PLAYER = "SYSTEM.SUPPORTSAUDIOPLAYER";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_PLAYER_ID = 17;
    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_PLAYER = "SYSTEM.SUPPORTSVIDEOPLAYER";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_PLAYER_ID = 18;
    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_NAME = "SYSTEM.DEVICE.PLATFORM.NAME";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_NAME_ID = 19;
    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_VERSION = "SYSTEM.DEVICE.PLATFORM.VERSION";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_VERSION_ID = 20;
    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_MODEL = "SYSTEM.DEVICE.PLATFORM.MODEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_MODEL_ID = 24;
    public static final String SCRIPT_VARIABLE_SYSTEM_AUTOSYNC = "SYSTEM.AUTOSYNC";
    public static final int SCRIPT_VARIABLE_SYSTEM_AUTOSYNC_ID = 21;
    public static final String SCRIPT_VARIABLE_SYSTEM_BATTERY_LEVEL = "SYSTEM.BATTERYLEVEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_BATTERY_LEVEL_ID = 22;
    public static final String SCRIPT_VARIABLE_SYSTEM_VOLUME_LEVEL = "SYSTEM.VOLUMELEVEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_VOLUME_LEVEL_ID = 23;
    public static final String SCRIPT_VARIABLE_RESPONSE_ID = "RESPONSE.ID";
    /**
     * RESPONSE ids run from 2000 to 2012 in declaration order. The reminder variable's string is
     * RESPONSE.ALARMREMINDER although its constant name ends in REMINDER. The two backcheck
     * variables add a third level, RESPONSE.BACKCHECK.STATUS and RESPONSE.BACKCHECK.NOTES.
     */
    public static final int SCRIPT_VARIABLE_RESPONSE_ID_ID = 2000;
    public static final String SCRIPT_VARIABLE_RESPONSE_NAME = "RESPONSE.NAME";
    public static final int SCRIPT_VARIABLE_RESPONSE_NAME_ID = 2001;
    public static final String SCRIPT_VARIABLE_RESPONSE_ELAPSED = "RESPONSE.ELAPSED";
    public static final int SCRIPT_VARIABLE_RESPONSE_ELAPSED_ID = 2002;
    public static final String SCRIPT_VARIABLE_RESPONSE_CREATED = "RESPONSE.CREATED";
    public static final int SCRIPT_VARIABLE_RESPONSE_CREATED_ID = 2003;
    public static final String SCRIPT_VARIABLE_RESPONSE_MODIFIED = "RESPONSE.MODIFIED";
    public static final int SCRIPT_VARIABLE_RESPONSE_MODIFIED_ID = 2004;
    public static final String SCRIPT_VARIABLE_RESPONSE_EXTERNAL_ID = "RESPONSE.EXTERNALID";
    public static final int SCRIPT_VARIABLE_RESPONSE_EXTERNAL_ID_ID = 2005;
    public static final String SCRIPT_VARIABLE_RESPONSE_COMMENT = "RESPONSE.COMMENT";
    public static final int SCRIPT_VARIABLE_RESPONSE_COMMENT_ID = 2006;
    public static final String SCRIPT_VARIABLE_RESPONSE_SYNC_ACTION = "RESPONSE.SYNCACTION";
    public static final int SCRIPT_VARIABLE_RESPONSE_SYNC_ACTION_ID = 2007;
    public static final String SCRIPT_VARIABLE_RESPONSE_COLOUR = "RESPONSE.COLOUR";
    public static final int SCRIPT_VARIABLE_RESPONSE_COLOUR_ID = 2008;
    public static final String SCRIPT_VARIABLE_RESPONSE_ALARM = "RESPONSE.ALARM";
    public static final int SCRIPT_VARIABLE_RESPONSE_ALARM_ID = 2009;
    public static final String SCRIPT_VARIABLE_RESPONSE_REMINDER = "RESPONSE.ALARMREMINDER";
    public static final int SCRIPT_VARIABLE_RESPONSE_REMINDER_ID = 2010;
    public static final String SCRIPT_VARIABLE_RESPONSE_BACKCHECK_STATUS = "RESPONSE.BACKCHECK.STATUS";
    public static final int SCRIPT_VARIABLE_RESPONSE_BACKCHECK_STATUS_ID = 2011;
    public static final String SCRIPT_VARIABLE_RESPONSE_BACKCHECK_NOTES = "RESPONSE.BACKCHECK.NOTES";
    public static final int SCRIPT_VARIABLE_RESPONSE_BACKCHECK_NOTES_ID = 2012;
    public static final String SCRIPT_VARIABLE_TASK_ID = "TASK.ID";
    /**
     * TASK ids start at 3000, and TASK.SURVEYCODE is 3009. SCREEN.HEIGHT and SCREEN.WIDTH carry a
     * different prefix yet take 3008 and 3007 from the same block, with width numbered below
     * height.
     */
    public static final int SCRIPT_VARIABLE_TASK_ID_ID = 3000;
    public static final String SCRIPT_VARIABLE_TASK_NAME = "TASK.NAME";
    public static final int SCRIPT_VARIABLE_TASK_NAME_ID = 3001;
    public static final String SCRIPT_VARIABLE_TASK_TYPE = "TASK.TYPE";
    public static final int SCRIPT_VARIABLE_TASK_TYPE_ID = 3002;
    public static final String SCRIPT_VARIABLE_TASK_START = "TASK.START";
    public static final int SCRIPT_VARIABLE_TASK_START_ID = 3003;
    public static final String SCRIPT_VARIABLE_TASK_END = "TASK.END";
    public static final int SCRIPT_VARIABLE_TASK_END_ID = 3004;
    public static final String SCRIPT_VARIABLE_TASK_PRIORITY = "TASK.PRIORITY";
    public static final int SCRIPT_VARIABLE_TASK_PRIORITY_ID = 3005;
    public static final String SCRIPT_VARIABLE_TASK_DESCRIPTION = "TASK.DESCRIPTION";
    public static final int SCRIPT_VARIABLE_TASK_DESCRIPTION_ID = 3006;
    public static final String SCRIPT_VARIABLE_TASK_GROUP_NUM = "TASK.GROUPNUM";
    public static final int SCRIPT_VARIABLE_TASK_GROUP_NUM_ID = 30010;
    public static final String SCRIPT_VARIABLE_TASK_SURVEY_CODE = "TASK.SURVEYCODE";
    public static final int SCRIPT_VARIABLE_TASK_SURVEY_CODE_ID = 3009;
    public static final String SCRIPT_VARIABLE_SCREEN_HEIGHT = "SCREEN.HEIGHT";
    public static final int SCRIPT_VARIABLE_SCREEN_HEIGHT_ID = 3008;
    public static final String SCRIPT_VARIABLE_SCREEN_WIDTH = "SCREEN.WIDTH";
    public static final int SCRIPT_VARIABLE_SCREEN_WIDTH_ID = 3007;

    /**
     * Definitions for Functions
     */
    public static final String SCRIPT_FUNCTION_NEXT = "NEXT";
    /**
     * Function names are uppercase words with no separators, for example GETSELECTEDCOUNT, and
     * several match save-action strings: SCRIPT_FUNCTION_SAVE and SCRIPT_CONSTANT_SAVE_ACTION_SAVE
     * are equal strings. Some values are shorter than their constant names. CAPTURE_LOCATION is
     * CAPTURE and GPS_ACCURACY is ACCURACY, and the category load, add and remove functions drop
     * the CATEGORY word.
     */
    public static final String SCRIPT_FUNCTION_GOTO = "GOTO";
    public static final String SCRIPT_FUNCTION_LABEL = "LABEL";
    public static final String SCRIPT_FUNCTION_VALUE = "VALUE";
    public static final String SCRIPT_FUNCTION_SAVE = "SAVE";
    public static final String SCRIPT_FUNCTION_DISCARD = "DISCARD";
    public static final String SCRIPT_FUNCTION_SUSPEND = "SUSPEND";
    public static final String SCRIPT_FUNCTION_DISQUALIFY = "DISQUALIFY";
    public static final String SCRIPT_FUNCTION_NEXT_GROUP = "NEXTGROUP";
    public static final String SCRIPT_FUNCTION_RELOAD = "RELOAD";
    public static final String SCRIPT_FUNCTION_BACK = "BACK";
    public static final String SCRIPT_FUNCTION_QUIT_PASSWORD = "QUITPASSWORD";
    public static final String SCRIPT_FUNCTION_EXCLUDE = "EXCLUDE";
    public static final String SCRIPT_FUNCTION_INCLUDE = "INCLUDE";
    public static final String SCRIPT_FUNCTION_EXCLUDEALL = "EXCLUDEALL";
    public static final String SCRIPT_FUNCTION_INCLUDEALL = "INCLUDEALL";
    public static final String SCRIPT_FUNCTION_SELECTED = "SELECTED";
    public static final String SCRIPT_FUNCTION_CATEGORY_COUNT = "CATEGORYCOUNT";
    public static final String SCRIPT_FUNCTION_CATEGORY_NAME = "CATEGORYNAME";
    public static final String SCRIPT_FUNCTION_CATEGORY_ID = "CATEGORYID";
    public static final String SCRIPT_FUNCTION_TYPE = "TYPE";
    public static final String SCRIPT_FUNCTION_MISSING = "MISSING";
    public static final String SCRIPT_FUNCTION_GETSELECTEDCOUNT = "GETSELECTEDCOUNT";
    public static final String SCRIPT_FUNCTION_GETVALUEATRANK = "GETVALUEATRANK";
    public static final String SCRIPT_FUNCTION_GETRANKOFVALUE = "GETRANKOFVALUE";
    public static final String SCRIPT_FUNCTION_SETRANKOFVALUE = "SETRANKOFVALUE";
    public static final String SCRIPT_FUNCTION_CLEAR = "CLEAR";
    public static final String SCRIPT_FUNCTION_OFFPATH = "OFFPATH";
    public static final String SCRIPT_FUNCTION_SUBSET = "SUBSET";
    public static final String SCRIPT_FUNCTION_INCLUDESET = "INCLUDESET";
    public static final String SCRIPT_FUNCTION_EXCLUDESET = "EXCLUDESET";
    public static final String SCRIPT_FUNCTION_FILESIZE = "FILESIZE";
    public static final String SCRIPT_FUNCTION_CATEGORY_LOAD_FROM_RESOURCE = "LOADFROMRESOURCE";
    public static final String SCRIPT_FUNCTION_CATEGORY_ADD_ITEM = "ADDITEM";
    public static final String SCRIPT_FUNCTION_CATEGORY_REMOVE_ITEM = "REMOVEITEM";
    public static final String SCRIPT_FUNCTION_CATEGORY_REMOVE_ALL = "REMOVEALL";
    public static final String SCRIPT_FUNCTION_ITEM_DISPLAY_ORDER = "ITEMDISPLAYORDER";
    public static final String SCRIPT_FUNCTION_CAPTURE_LOCATION = "CAPTURE";
    public static final String SCRIPT_FUNCTION_GPS_ACCURACY = "ACCURACY";
    public static final String SCRIPT_FUNCTION_AS_INT = "ASINT";
    public static final String SCRIPT_FUNCTION_AS_NUM = "ASNUM";
    public static final String SCRIPT_FUNCTION_SYNC = "SYNC";
    public static final String SCRIPT_FUNCTION_RANDOM = "RANDOM";
    public static final String SCRIPT_FUNCTION_DATE_DIFF = "DATEDIFF";
    public static final String SCRIPT_FUNCTION_STR_TO_INT = "STRTOINT";
    public static final String SCRIPT_FUNCTION_INT_TO_STR = "INTTOSTR";
    /**
     * The app-setting functions are spelled GETSETTING and SETSETTING, without APP, and
     * ROLL_DATE_FIELD below is spelled ROLLDATE.
     */
    public static final String SCRIPT_FUNCTION_GET_APP_SETTING = "GETSETTING";
    public static final String SCRIPT_FUNCTION_SET_APP_SETTING = "SETSETTING";
    public static final String SCRIPT_FUNCTION_MESSAGE = "MESSAGE";
    public static final String SCRIPT_FUNCTION_GET_DATE_FIELD = "GETDATEFIELD";
    public static final String SCRIPT_FUNCTION_SET_DATE_FIELD = "SETDATEFIELD";
    public static final String SCRIPT_FUNCTION_ROLL_DATE_FIELD = "ROLLDATE";
    public static final String SCRIPT_FUNCTION_STR_TO_NUM = "STRTONUM";
    public static final String SCRIPT_FUNCTION_NUM_TO_STR = "NUMTOSTR";
    public static final String SCRIPT_FUNCTION_GET_SYSTEM_PROPERTY = "GETSYSTEMPROPERTY";
    public static final String SCRIPT_FUNCTION_LOOP = "LOOP";
    public static final String SCRIPT_FUNCTION_INIT_GPS = "INITGPS";
    public static final String SCRIPT_FUNCTION_SUPPORTS_GPS = "SUPPORTSGPS";
    public static final String SCRIPT_FUNCTION_SUPPORTS_PHOTO = "SUPPORTSPHOTO";
    public static final String SCRIPT_FUNCTION_GET_MONTH_NAME = "GETMONTHNAME";
    public static final String SCRIPT_FUNCTION_NUM_TO_INT = "NUMTOINT";
    public static final String SCRIPT_FUNCTION_INT_TO_NUM = "INTTONUM";
    public static final String SCRIPT_FUNCTION_CANCEL_ALARM = "CANCELALARM";
    public static final String SCRIPT_FUNCTION_CANCEL_ALARMS = "CANCELALARMS";
    public static final String SCRIPT_FUNCTION_CREATE_DATE = "CREATEDATE";
    public static final String SCRIPT_FUNCTION_FORMAT_DATE = "FORMATDATE";
    public static final String SCRIPT_FUNCTION_MINUTE_OF_DAY = "MINUTEOFDAY";
    public static final String SCRIPT_FUNCTION_DOWNLOAD_PROJECT_RESOURCE = "DOWNLOADRESOURCE";
    public static final String SCRIPT_FUNCTION_SEARCH_PROJECT_RESOURCE = "SEARCHRESOURCE";
    public static final String SCRIPT_FUNCTION_DISPLAY_IMAGE = "DISPLAYIMAGE";
    public static final String SCRIPT_FUNCTION_HTTP_GET = "HTTPGET";
    public static final String SCRIPT_FUNCTION_SET_TIMEOUT = "SETTIMEOUT";
    public static final String SCRIPT_FUNCTION_ROUND = "ROUND";
    public static final String SCRIPT_FUNCTION_SEND_MESSAGE = "SENDMESSAGE";
    public static final String SCRIPT_FUNCTION_SET_ALARM = "SETALARM";
    public static final String SCRIPT_FUNCTION_IS_ALARM_REGISTERED = "ISALARMREGISTERED";
    public static final String SCRIPT_FUNCTION_REGISTER_ALARM = "REGISTERALARM";
    public static final String SCRIPT_FUNCTION_UNREGISTER_ALARM = "UNREGISTERALARM";
    public static final String SCRIPT_FUNCTION_REGISTER_REMINDER = "REGISTERREMINDER";
    public static final String SCRIPT_FUNCTION_UNREGISTER_REMINDER = "UNREGISTERREMINDER";
    public static final String SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM = "ACKNOWLEDGEALARM";
    public static final String SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS = "ACKNOWLEDGEALLREMINDERS";
    public static final String SCRIPT_FUNCTION_NEXT_ALARM_TIME = "NEXTALARMTIME";
    public static final String SCRIPT_FUNCTION_NEXT_ALARM_NAME = "NEXTALARMNAME";
    public static final String SCRIPT_FUNCTION_STR_REPLACE = "STRREPLACE";
    public static final String SCRIPT_FUNCTION_STR_LEFT = "STRLEFT";
    public static final String SCRIPT_FUNCTION_STR_RIGHT = "STRRIGHT";
    public static final String SCRIPT_FUNCTION_STR_MID = "STRMID";
    public static final String SCRIPT_FUNCTION_STR_UPPER = "STRUPPER";
    public static final String SCRIPT_FUNCTION_STR_LOWER = "STRLOWER";
    /**
     * SCRIPT_FUNCTION_STR_IN holds INSTR, with STR after IN, unlike the other string functions,
     * which begin with STR.
     */
    public static final String SCRIPT_FUNCTION_STR_IN = "INSTR";
    public static final String SCRIPT_FUNCTION_STR_IS_INT = "STRISINT";
    public static final String SCRIPT_FUNCTION_STR_LENGTH = "STRLENGTH";
    public static final String SCRIPT_FUNCTION_STR_TRIM = "STRTRIM";
    public static final String SCRIPT_FUNCTION_WAIT = "WAIT";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE = "STRVALIDATE";
    public static final String SCRIPT_FUNCTION_ISONLINE = "ISONLINE";
    public static final String SCRIPT_FUNCTION_BT_ASMA_CONNECT = "BTASMACONNECT";
    public static final String SCRIPT_FUNCTION_BT_ASMA_READ = "BTASMAREAD";
    public static final String SCRIPT_FUNCTION_BT_ASMA_CLOSE = "BTASMACLOSE";
    /**
     * Function ids are declared in a different order from the names, so read each one by its
     * constant. They fall in blocks: 10 to 13 for SAVE, DISCARD, SUSPEND and DISQUALIFY, and 100
     * to 105 for RELOAD, NEXT, BACK, NEXTGROUP, GOTO and QUITPASSWORD. Mostly general helpers sit
     * in the 200s, string functions plus WAIT and ISONLINE at 300 to 312, and BTASMA at 400 to
     * 402. Alarm registration and SETTIMEOUT use 500 to 510, and value, category, rank, set and
     * conversion functions use 1000 to 1033. No two function ids are equal.
     */
    public static final int SCRIPT_FUNCTION_RELOAD_ID = 100;
    public static final int SCRIPT_FUNCTION_NEXTGROUP_ID = 103;
    public static final int SCRIPT_FUNCTION_GOTO_ID = 104;
    public static final int SCRIPT_FUNCTION_NEXT_ID = 101;
    public static final int SCRIPT_FUNCTION_BACK_ID = 102;
    /**
     * These function ids do not match the int save types near the end: DISCARD is function 11 but
     * save type 7, and 11 is also the save type COMPLETE. The two number sets must not be mixed.
     */
    public static final int SCRIPT_FUNCTION_DISCARD_ID = 11;
    public static final int SCRIPT_FUNCTION_DISQUALIFY_ID = 13;
    public static final int SCRIPT_FUNCTION_EXCLUDEALL_ID = 1011;
    public static final int SCRIPT_FUNCTION_INCLUDEALL_ID = 1012;
    public static final int SCRIPT_FUNCTION_SUBSET_ID = 1021;
    public static final int SCRIPT_FUNCTION_INCLUDESET_ID = 1022;
    public static final int SCRIPT_FUNCTION_EXCLUDESET_ID = 1023;
    public static final int SCRIPT_FUNCTION_CATEGORY_LOAD_FROM_RESOURCE_ID = 1029;
    public static final int SCRIPT_FUNCTION_CATEGORY_ADD_ITEM_ID = 1030;
    public static final int SCRIPT_FUNCTION_CATEGORY_REMOVE_ITEM_ID = 1031;
    public static final int SCRIPT_FUNCTION_CATEGORY_REMOVE_ALL_ID = 1032;
    public static final int SCRIPT_FUNCTION_CAPTURE_LOCATION_ID = 1024;
    public static final int SCRIPT_FUNCTION_GPS_ACCURACY_ID = 1033;
    public static final int SCRIPT_FUNCTION_AS_INT_ID = 1026;
    public static final int SCRIPT_FUNCTION_AS_NUM_ID = 1027;
    public static final int SCRIPT_FUNCTION_RANDOM_ID = 202;
    public static final int SCRIPT_FUNCTION_DATE_DIFF_ID = 205;
    public static final int SCRIPT_FUNCTION_GET_DATE_FIELD_ID = 203;
    public static final int SCRIPT_FUNCTION_SET_DATE_FIELD_ID = 204;
    public static final int SCRIPT_FUNCTION_ROLL_DATE_FIELD_ID = 227;
    public static final int SCRIPT_FUNCTION_STR_TO_INT_ID = 207;
    public static final int SCRIPT_FUNCTION_INT_TO_STR_ID = 206;
    public static final int SCRIPT_FUNCTION_GET_APP_SETTING_ID = 210;
    public static final int SCRIPT_FUNCTION_SET_APP_SETTING_ID = 211;
    public static final int SCRIPT_FUNCTION_LOOP_ID = 213;
    public static final int SCRIPT_FUNCTION_ROUND_ID = 214;
    public static final int SCRIPT_FUNCTION_INIT_GPS_ID = 217;
    public static final int SCRIPT_FUNCTION_DOWNLOAD_PROJECT_RESOURCE_ID = 229;
    public static final int SCRIPT_FUNCTION_SEARCH_PROJECT_RESOURCE_ID = 230;
    public static final int SCRIPT_FUNCTION_INT_TO_NUM_ID = 221;
    public static final int SCRIPT_FUNCTION_NUM_TO_INT_ID = 220;
    public static final int SCRIPT_FUNCTION_LABEL_ID = 1001;
    public static final int SCRIPT_FUNCTION_VALUE_ID = 1000;
    public static final int SCRIPT_FUNCTION_OFFPATH_ID = 1020;
    public static final int SCRIPT_FUNCTION_SAVE_ID = 10;
    public static final int SCRIPT_FUNCTION_QUIT_PASSWORD_ID = 105;
    public static final int SCRIPT_FUNCTION_INCLUDE_ID = 1009;
    public static final int SCRIPT_FUNCTION_EXCLUDE_ID = 1010;
    public static final int SCRIPT_FUNCTION_CATEGORY_COUNT_ID = 1006;
    public static final int SCRIPT_FUNCTION_CATEGORY_NAME_ID = 1005;
    public static final int SCRIPT_FUNCTION_CATEGORY_ID_ID = 1004;
    public static final int SCRIPT_FUNCTION_TYPE_ID = 1003;
    public static final int SCRIPT_FUNCTION_MISSING_ID = 1002;
    public static final int SCRIPT_FUNCTION_GETSELECTEDCOUNT_ID = 1007;
    public static final int SCRIPT_FUNCTION_SELECTED_ID = 1008;
    public static final int SCRIPT_FUNCTION_GETVALUEATRANK_ID = 1016;
    public static final int SCRIPT_FUNCTION_GETRANKOFVALUE_ID = 1017;
    public static final int SCRIPT_FUNCTION_SETRANKOFVALUE_ID = 1018;
    public static final int SCRIPT_FUNCTION_CLEAR_ID = 1019;
    public static final int SCRIPT_FUNCTION_FILESIZE_ID = 1028;
    public static final int SCRIPT_FUNCTION_ITEM_DISPLAY_ORDER_ID = 1025;
    public static final int SCRIPT_FUNCTION_MESSAGE_ID = 200;
    public static final int SCRIPT_FUNCTION_SYNC_ID = 201;
    public static final int SCRIPT_FUNCTION_STR_TO_NUM_ID = 209;
    public static final int SCRIPT_FUNCTION_NUM_TO_STR_ID = 208;
    public static final int SCRIPT_FUNCTION_GET_SYSTEM_PROPERTY_ID = 212;
    public static final int SCRIPT_FUNCTION_SUPPORTS_GPS_ID = 218;
    public static final int SCRIPT_FUNCTION_SUPPORTS_PHOTO_ID = 219;
    public static final int SCRIPT_FUNCTION_GET_MONTH_NAME_ID = 234;
    public static final int SCRIPT_FUNCTION_SUSPEND_ID = 12;
    public static final int SCRIPT_FUNCTION_CANCEL_ALARMS_ID = 228;
    public static final int SCRIPT_FUNCTION_CANCEL_ALARM_ID = 216;
    public static final int SCRIPT_FUNCTION_SET_ALARM_ID = 215;
    /**
     * The alarm registration ids open a separate 500 block, while SETALARM 215, CANCELALARM 216
     * and CANCELALARMS 228 stay in the 200s. No constant here holds 506.
     */
    public static final int SCRIPT_FUNCTION_IS_ALARM_REGISTERED_ID = 500;
    public static final int SCRIPT_FUNCTION_REGISTER_ALARM_ID = 501;
    public static final int SCRIPT_FUNCTION_UNREGISTER_ALARM_ID = 502;
    public static final int SCRIPT_FUNCTION_REGISTER_REMINDER_ID = 503;
    public static final int SCRIPT_FUNCTION_UNREGISTER_REMINDER_ID = 504;
    public static final int SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_ID = 505;
    public static final int SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS_ID = 507;
    public static final int SCRIPT_FUNCTION_NEXT_ALARM_TIME_ID = 508;
    public static final int SCRIPT_FUNCTION_NEXT_ALARM_NAME_ID = 509;
    public static final int SCRIPT_FUNCTION_SET_TIMEOUT_ID = 510;
    public static final int SCRIPT_FUNCTION_CREATE_DATE_ID = 231;
    public static final int SCRIPT_FUNCTION_FORMAT_DATE_ID = 232;
    public static final int SCRIPT_FUNCTION_MINUTE_OF_DAY_ID = 233;
    public static final int SCRIPT_FUNCTION_DISPLAY_IMAGE_ID = 225;
    public static final int SCRIPT_FUNCTION_HTTP_GET_ID = 226;
    public static final int SCRIPT_FUNCTION_SEND_MESSAGE_ID = 224;
    public static final int SCRIPT_FUNCTION_STR_REPLACE_ID = 302;
    public static final int SCRIPT_FUNCTION_STR_LEFT_ID = 304;
    public static final int SCRIPT_FUNCTION_STR_RIGHT_ID = 305;
    public static final int SCRIPT_FUNCTION_STR_MID_ID = 306;
    public static final int SCRIPT_FUNCTION_STR_UPPER_ID = 308;
    public static final int SCRIPT_FUNCTION_STR_LOWER_ID = 307;
    public static final int SCRIPT_FUNCTION_STR_IN_ID = 311;
    public static final int SCRIPT_FUNCTION_STR_IS_INT_ID = 301;
    public static final int SCRIPT_FUNCTION_STR_LENGTH_ID = 300;
    public static final int SCRIPT_FUNCTION_STR_TRIM_ID = 303;
    public static final int SCRIPT_FUNCTION_WAIT_ID = 310;
    public static final int SCRIPT_FUNCTION_STR_VALIDATE_ID = 309;
    public static final int SCRIPT_FUNCTION_ISONLINE_ID = 312;
    public static final int SCRIPT_FUNCTION_BT_ASMA_CONNECT_ID = 400;
    public static final int SCRIPT_FUNCTION_BT_ASMA_READ_ID = 401;
    public static final int SCRIPT_FUNCTION_BT_ASMA_CLOSE_ID = 402;

    /**
     * Close actions.
     */

    public static final int NORMAL = 0;
    /**
     * The close actions are NORMAL 0, MENU 1, RESTART 2, QUIT 3, SURVEY 4 and REMOVE 5, declared
     * out of numeric order, and NORMAL has no string counterpart among the close-action strings.
     * The save types continue at 6 to 11, so no close action shares a number with a save type and
     * one int can hold either. The goto types 1 to 5 do overlap, for example 1 is both MENU and
     * NEXT_FORM.
     */
    public static final int QUIT = 3;
    public static final int RESTART = 2;
    public static final int SURVEY = 4;
    public static final int REMOVE = 5;
    public static final int MENU = 1;

    /**
    * Client session save types.
    */

    public static final int SAVE = 6;
    /**
     * The save types are SAVE 6, DISCARD 7, SUSPEND 8, DISQUALIFY 9, TERMINATE 10 and COMPLETE 11;
     * COMPLETE is declared before TERMINATE though it has the higher number.
     */
    public static final int DISCARD = 7;
    public static final int SUSPEND = 8;
    public static final int DISQUALIFY = 9;
    public static final int COMPLETE = 11;
    public static final int TERMINATE = 10;

    /**
    * GotoType.
    */
    public static final int NEXT_FORM = 1;
    /**
     * Goto types run from 1 to 5 with no zero, so an int left at its Java default of 0 matches
     * none of them.
     */
    public static final int NEXT_FORM_GROUP = 2;
    public static final int PREVIOUS_FORM = 3;
    public static final int GOTO_ALIAS = 4;
    public static final int RELOAD_FORM = 5;

    /**
     * Maps an integer variable-type code to a type-name string with a switch: 1 NUMERIC, 2 TEXT, 3
     * DATE, 4 CATEGORICAL, 5 SET, 6 RANK, 7 IMAGE, 8 AUDIO, 9 VIDEO, 10 GPS. Any other code, such
     * as 0, a negative number or 11, matches no case and returns UNKNOWN, never null. The codes
     * are literals in the cases, not constants of this class.
     */
    public static String VariableTypeLabel(int variable_type)
    {
        // UNKNOWN is the value kept when no case assigns, and it is not one of the VAR_TYPE
        // constants.
        String label = "UNKNOWN";

        switch (variable_type)
        {
            case 1:
                label = SCRIPT_CONSTANT_VAR_TYPE_NUMERIC;
                break;
            case 2:
                // Code 2 yields the value of SCRIPT_CONSTANT_VAR_TYPE_STRING, which is TEXT, not
                // the word STRING.
                label = SCRIPT_CONSTANT_VAR_TYPE_STRING;
                break;
            case 3:
                label = SCRIPT_CONSTANT_VAR_TYPE_DATE;
                break;
            case 4:
                label = SCRIPT_CONSTANT_VAR_TYPE_CATEGORICAL;
                break;
            case 5:
                label = SCRIPT_CONSTANT_VAR_TYPE_SET;
                break;
            case 6:
                label = SCRIPT_CONSTANT_VAR_TYPE_RANK;
                break;
            case 7:
                label = SCRIPT_CONSTANT_VAR_TYPE_IMAGE;
                break;
            case 8:
                label = SCRIPT_CONSTANT_VAR_TYPE_AUDIO;
                break;
            case 9:
                label = SCRIPT_CONSTANT_VAR_TYPE_VIDEO;
                break;
            case 10:
                // Code 10 gives GPS, passing over BOOLEAN, which is declared between VIDEO and GPS
                // above.
                label = SCRIPT_CONSTANT_VAR_TYPE_GPS;
                break;
        }
        return label;
    }
}
