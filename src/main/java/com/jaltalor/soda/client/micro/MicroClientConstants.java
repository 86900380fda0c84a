/*
 * Collects the fixed keys, codes and defaults the client shares: names under which settings are
 * stored, default values for display and sort options, device system property names, network
 * connection type codes with the URL suffixes for them, and a few tuning numbers. Every member is
 * public static final, so callers read the values straight from the class and never create an
 * instance. The class holds no methods and no changing state. Because the primitive and String
 * members are compile-time constants, Java copies their values into each class that uses them, so
 * a changed value only takes effect once those callers are recompiled too.
 */
package com.jaltalor.soda.client.micro;

public class MicroClientConstants {
    /**
     * Setting keys are looked up as exact strings, and the prefixes are mixed ("SODA_SETTINGS_"
     * here, "SODA_SETTING_" on others), so a key must keep its exact spelling or values saved
     * under the old string will no longer be found.
     */
    public static final String APP_SETTING_ROOT_DIR = "SODA_SETTINGS_ROOT_DIR";
    public static final String APP_SETTING_CHECK_FOR_UPDATES = "SODA_SETTING_CHECK_FOR_UPDATES";
    public static final String APP_SETTING_UPLOAD_RESPONSE_FILES = "SODA_SETTING_UPLOAD_RESPONSE_FILES";
    public static final String APP_SETTING_DEVICE_CERTIFICATE = "SODA_SETTING_DEVICE_CERTIFICATE";
    public static final String APP_SETTING_CURRENT_MESSAGE_ID = "SODA_SETTINGS_CURRENT_MESSAGEID";
    public static final String APP_SETTING_CURENT_RESPONSE_CLIENT_ID = "SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID";
    public static final String APP_SETTING_CURENT_RESPONSE_PROJECT_ID = "SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID";
    public static final String APP_SETTING_INBOX = "SODA_SETTING_INBOX";
    public static final String APP_SETTING_OUTBOX = "SODA_SETTING_OUTBOX";
    public static final String APP_SETTING_SENTBOX = "SODA_SETTING_SENTBOX";
    public static final String APP_SETTING_PROJECT_FILES = "SODA_SETTING_PROJECT_FILES";
    public static final String APP_SETTING_PROJECT_COMPONENTS = "SODA_SETTING_PROJECT_COMPONENTS";
    public static final String APP_SETTING_MESSAGE_QUERY = "SODA_SETTING_MESSAGE_QUERY";
    public static final String APP_SETTING_ALARMS = "SODA_SETTING_ALARMS";
    public static final String APP_SETTING_SELECTED_LOCALE = "SODA_SETTING_SELECTED_LOCALE";
    public static final String APP_SETTING_DEMO_TASKID = "SODA_SETTINGS_DEMO_TASKID";
    public static final String APP_SETTING_MIGRATE_PROJECT_FILES = "SODA_SETTINGS_MIGRATE_PROJECT_FILES";
    public static final String APP_SETTING_AUDIO_RECORD_SAMPLING_RATE = "SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE";
    public static final String APP_SETTING_IS_LOCKED = "SODA_SETTINGS_IS_LOCKED";
    public static final String APP_SETTING_IS_ANON = "SODA_SETTINGS_IS_ANON";
    public static final String APP_SETTING_LOCKED_PASSWORD = "SODA_SETTINGS_LOCKED_PASSWORD";
    public static final String APP_SETTING_SYNC_LOG = "SODA_SETTING_SYNC_LOG";
    public static final String APP_SETTING_VERBOSE_SYNC_LOG = "SODA_SETTING_VERBOSE_SYNC_LOG";
    public static final String APP_SETTING_LICENSE_AGREEMENT = "SODA_SETTING_LICENSE_AGREEMENT";
    public static final String APP_SETTING_INVITE_LIST = "SODA_SETTING_INVITE_LIST";
    public static final String APP_SETTING_TASK_LIST = "SODA_SETTING_TASKLIST";
    public static final String APP_SETTING_TASK_QUERY = "SODA_SETTING_TASK_QUERY";
    /**
     * This group uses a hyphenated "APP-SETTING-" form that differs from the underscore keys
     * above; the same exact-match rule applies, so keep each string as it is.
     */
    public static final String APP_SETTING_VARDEFS_INMEMORY = "APP-SETTING-VARDEFS-INMEMORY";
    public static final String APP_SETTING_CATEGORIES_INMEMORY = "APP-SETTING-CATEGORIES-INMEMORY";
    public static final String APP_SETTING_FORMGROUPS_INMEMORY = "APP-SETTING-FORMGROUPS-INMEMORY";
    public static final String APP_SETTING_PROJECT_FILES_INMEMORY = "APP-SETTING-PROJECT-FILES-INMEMORY";
    public static final String APP_SETTING_FORMS_INMEMORY = "APP-SETTING-FORMS-INMEMORY";
    public static final String APP_SETTING_LANGUAGES_INMEMORY = "APP-SETTING-LANGUAGES-INMEMORY";
    public static final String APP_SETTING_MESSAGE_AGE_IN_HOURS = "APP-SETTING-MESSAGE-AGE-IN-HOURS";
        /**
         * Derived as 14 * 24 = 336 hours, which the compiler folds into a single constant.
         */
        public static final int APP_SETTING_MESSAGE_AGE_IN_HOURS_DEFAULT = 14 * 24; //14 DAYS

    //Task List display options
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_START = "SODA_SETTING_TASKLIST_SHOW_START";
    /**
     * Each display flag below pairs a key with its default; by the inline comments, 0 hides the
     * column and a non-zero value shows it, so with these defaults only the task name appears.
     */
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_START_DEFAULT = 0;//Hide
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_END = "SODA_SETTING_TASKLIST_SHOW_END";
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_END_DEFAULT = 0;//Hide
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_DESC = "SODA_SETTING_TASKLIST_SHOW_DESC";
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_DESC_DEFAULT = 0;//Hide
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_NAME = "SODA_SETTING_TASKLIST_SHOW_NAME";
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_NAME_DEFAULT = 1;//Use Name
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_ID = "SODA_SETTING_TASKLIST_SHOW_ID";
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_ID_DEFAULT = 0;//Hide
    public static final String APP_SETTING_TASK_LIST_SHOW_TASK_PRIORITY = "SODA_SETTING_TASKLIST_SHOW_PRIORITY";
    public static final int APP_SETTING_TASK_LIST_SHOW_TASK_PRIORITY_DEFAULT = 0;//Hide

    //System property names
    public static final String SYSTEM_PROPERTY_MMAPI_VERSION = "microedition.media.version";
    /**
     * These strings are Java ME system property names, not stored setting keys; System.getProperty
     * returns null for a property the device does not define, so any code reading them should
     * allow for that.
     */
    public static final String SYSTEM_PROPERTY_MMAPI_SNAPSHOT_ENCODINGS = "video.snapshot.encodings";
    public static final String SYSTEM_PROPERTY_PROFILES = "microedition.profiles";
    public static final String SYSTEM_PROPERTY_CONFIGURATION = "microedition.configuration";
    public static final String SYSTEM_PROPERTY_LOCATION_VERSION = "microedition.location.version";
    public static final String SYSTEM_PROPERTY_PLATFORM  = "microedition.platform";
    public static final String SYSTEM_PROPERTY_MMAPI_AUDIO_CAPTURE  = "supports.audio.capture";
    public static final String SYSTEM_PROPERTY_MMAPI_VIDEO_CAPTURE  = "supports.video.capture";


    //Response List display and sort options
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_OPEN = "SODA_SETTING_RESPONSE_LIST_SHOW_OPEN";
    /**
     * Response list visibility defaults follow the same 0 hide, 1 show pattern, so by default only
     * open responses are listed.
     */
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_OPEN_DEFAULT = 1;//Show
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_COMPLETED = "SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE";
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_COMPLETED_DEFAULT = 0;//Hide
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_TERMINATED = "SODA_SETTING_RESPONSE_LIST_SHOW_TERMINATE";
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_TERMINATED_DEFAULT = 0;//Hide
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED = "SODA_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED";
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED_DEFAULT = 0;//Hide
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY = "SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY";
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY_DEFAULT = 0;//Hide
    public static final String APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL = "SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL";
    public static final int APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL_DEFAULT = 0;//Hide
    public static final String APP_SETTING_RESPONSE_LIST_SORT_ORDER = "SODA_SETTING_RESPONSE_LIST_SORT_ORDER";
    /**
     * Sort order values are the codes stored under the sort order key: 1 modified, 2 name, 3
     * external id.
     */
    public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_MODIFIED = 1;//Modified
    public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_NAME = 2;//NAme
    public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_EXTERNAL_ID = 3;//External Id
    /**
     * The default is defined through the MODIFIED constant rather than the literal 1, so it
     * follows that constant if its number changes.
     */
    public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_DEFAULT = APP_SETTING_RESPONSE_LIST_SORT_ORDER_MODIFIED;//Use modified date
    
    /**
     * The connection type key stores one of the codes below, 0 through 4; the BIS UID key is a
     * separate setting placed among them and is not one of the codes.
     */
    public static final String APP_SETTING_BLACKBERRY_CONNECTION_TYPE = "APP_SETTING_BLACKBERRY_CONNECTION_TYPE";    
    public static final int APP_SETTING_BLACKBERRY_DETECT = 0;    
    public static final int APP_SETTING_BLACKBERRY_BIS = 1; 
    public static final String APP_SETTING_BLACKBERRY_BIS_UID = "APP_SETTING_BLACKBERRY_BIS_UID";    
    public static final int APP_SETTING_BLACKBERRY_TCP = 2; 
    public static final int APP_SETTING_BLACKBERRY_WIFI = 3; 
    public static final int APP_SETTING_BLACKBERRY_BES = 4; 
    
    /**
     * Each suffix is a parameter string meant to be appended to a connection URL, matching one
     * connection code above.
     */
    public static final String BLACKBERRY_WIFI_SUFFIX = ";interface=wifi";
    /**
     * This suffix ends with "connectionUID=", so a value must be appended after it to complete the
     * parameter.
     */
    public static final String BLACKERRY_BIS_SUFFIX = ";deviceside=false;connectionUID=";
    public static final String BLACKBERRY_TCP_SUFFIX = ";deviceside=1";
    /**
     * Empty, so appending it leaves the URL unchanged.
     */
    public static final String BLACKBERRY_BES_SUFFIX = "";
    
    public static final String APP_SETTING_SHOW_ANDROID_PHOTO_INSTRUCTIONS = "APP_SETTING_SHOW_ANDROID_PHOTO_INSTRUCTIONS";
    public static final String APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS = "APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS";
    public static final String APP_SETTING_SHOW_BB_THUMBNAIL_INSTRUCTIONS = "APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS";
    
    /**
     * Name of the setting that stores the per-project quit password.
     */
    public static final String APP_SETTING_PROJECT_QUIT_PASSWORD = "SODA_SETTING_PROJECT_QUIT_PASSWORD";
    
    /**
     * Unlike most keys this one drops the word PROJECT from its string, so look it up by the
     * string, not by the constant's name.
     */
    public static final String APP_SETTING_PROJECT_RESPONSE_COUNT = "SODA_SETTING_RESPONSE_COUNT";
    
    
    /**
     * A second, separate set of connection codes, 0 through 3, stored under this key; they are
     * independent of the BlackBerry codes, even where numbers coincide.
     */
    public static final String APP_SETTING_CONNECTION_TYPE = "APP_SETTING_CONNECTION_TYPE";    
    public static final int APP_SETTING_CONNECTION_DETECT = 0;    
    public static final int APP_SETTING_CONNECTION_SOCKET = 1;    
    public static final int APP_SETTING_CONNECTION_HTTP = 2;  
    public static final int APP_SETTING_CONNECTION_HTTP_BACKUP = 3;  
    /**
     * A port number, not a connection code, even though it sits among the codes.
     */
    public static final int APP_SETTING_CONNECTION_HTTP_BACKUP_PORT = 8181;      
    
    
    /**
     * Declared as a long literal so it fits long parameters without a cast.
     */
    public static final long SHOW_PROCESSING_DELAY = 500L;
    
    public static final int LARGE_CATEGORY_THRESHOLD = 1;
        
    
}
