/*
 * Shared constants for client traffic and mobile deployment. They cover custom HTTP header names,
 * update and license paths, custom descriptor keys with their defaults, install and delete
 * notification parts, standard MIDlet attribute names and MIME types. All are compile-time
 * constants, so Java inlines them into every class that reads them, and changing a value needs
 * those classes rebuilt.
 */
package com.jaltalor.soda.common;

public class CommsConstants {

    /**
     * Names of custom HTTP headers, all sharing the X-Soda- prefix.
     */
    public static final String HEADER_CRC32 = "X-Soda-Crc32";
    public static final String HEADER_SERVER_API = "X-Soda-Api";
    public static final String HEADER_USERNAME = "X-Soda-Username";
    public static final String HEADER_PASSWORD = "X-Soda-Password";
    public static final String HEADER_COOKIE = "X-Soda-Cookie";

    public static final String CLIENT_CONNECT_PROPERTIES = "PROPERTIES";

    // Overall funcationality constants
    public static final String SODA_CLIENT_UPDATE_CONTEXT_PATH = "SODAClientUpdate";
    /**
     * Built by concatenation, so it resolves to the update context path followed by /license.html
     * and is still a compile-time constant.
     */
    public static final String SODA_LICENSE_DOCUMENT_PATH = SODA_CLIENT_UPDATE_CONTEXT_PATH
            + "/license.html";
    // Java Mobile Constants
    public static final String SODA_MOBILE_MIDLET_JAD_FILE = "SODA.jad";
    /**
     * File and MIDlet names for the packaged mobile client; the service URL holds only a path,
     * with no host.
     */
    public static final String SODA_MOBILE_MIDLET_JAR_FILE = "SODA.jar";
    public static final String SODA_MOBILE_MIDLET_NAME = "SODA";
    public static final String SODA_MOBILE_MIDLET_SERVICE_URL = "/SODA/WebServices";

    // JAD file constants
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_TASK_ID = "SODA-TASKID";
    /**
     * Custom descriptor attribute keys, each prefixed SODA-; the two int constants below are
     * default values paired with the packet size and auto-sync keys.
     */
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL = "SODA-SERVERURL";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_USERNAME = "SODA-USERNAME";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PASSWORD = "SODA-PASSWORD";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PROXY_USERNAME = "SODA-PROXYUSERNAME";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PROXY_PASSWORD = "SODA-PROXYPASSWORD";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PACKET_SIZE = "SODA-PACKETSIZE";
    public static final int SODA_MOBILE_MIDLET_JAD_PARAM_PACKET_SIZE_DEFAULT = 20000;
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_AUTO_SYNC = "SODA-AUTOSYNC";
    public static final int SODA_MOBILE_MIDLET_JAD_PARAM_AUTO_SYNC_DEFAULT = 1;
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PHONENUMBER = "SODA-PHONENUMBER";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PHONECOUNTRY = "SODA-PHONECOUNTRY";

    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALES_URL = "SODA-SERVER-LOCALES-URL";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_LANG = "SODA-LOCALE-LANG";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_NAME = "SODA-LOCALE-NAME";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_URL = "SODA-LOCALE-URL";

    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_UPDATE_URL = "SODA-SERVER-UPDATE-URL";

    /**
     * Default values paired with the locales URL and update URL keys; both spell out the same
     * update context path rather than concatenating SODA_CLIENT_UPDATE_CONTEXT_PATH.
     */
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALES_URL_DEFAULT = "https://app-server.example/SODAClientUpdate/micro_locales.xml";
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_UPDATE_URL_DEFAULT = "https://app-server.example/SODAClientUpdate/micro_update.conf";

    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL_DEFAULT = "https://app-server.example";

    /**
     * Notification path plus the install and delete query fragments, given as ready-made
     * name=value pairs.
     */
    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_URL = "/ota.jsf";
    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_INSTALL = "action=I";
    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_DELETE = "action=D";

    // Implentation constants
    public static final String MIDLET_ID = "MIDlet-1";

    // Java ME MIDlet Constants
    public static final String MIDLET_NAME = "MIDlet-Name";
    /**
     * Standard Java ME descriptor attribute names; MIDLET_PERMISSIONS_VAL names only the HTTP
     * connector permission.
     */
    public static final String MIDLET_VENDOR = "MIDlet-Vendor";
    public static final String MIDLET_VERSION = "MIDlet-Version";
    public static final String MIDLET_JAR_URL = "MIDlet-Jar-URL";
    public static final String MIDLET_INSTALL_URL = "MIDlet-Install-Notify";
    public static final String MIDLET_DELETE_URL = "MIDlet-Delete-Notify";
    public static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";
    public static final String MIDLET_PERMISSIONS = "MIDlet-Permissions";
    public static final String MIDLET_PERMISSIONS_VAL = "javax.microedition.io.Connector.http";
    public static final String MIDLET_PROFILE = "MicroEdition-Profile";
    public static final String MIDLET_CONFIGURATION = "MicroEdition-Configuration";

    // Java ME MIME types
    public static final String MIME_TYPE_JAD = "text/vnd.sun.j2me.app-descriptor";
    /**
     * Content types for descriptors, archives, plain text and XML, with MIME_TYPE_UNKNOWN as the
     * catch-all value.
     */
    public static final String MIME_TYPE_JAR = "application/java-archive";
    public static final String MIME_TYPE_TEXT = "text/plain";
    public static final String MIME_TYPE_XML = "application/xml";
    public static final String MIME_TYPE_UNKNOWN = "application/octetstream";
    // BlackBerry MIME TYPES
    public static final String MIME_TYPE_COD = "application/vnd.rim.cod";

    // RIM COD header fields
    public static final String RIM_COD_URL = "RIM-COD-URL";
    /**
     * Descriptor attribute names for COD module downloads: location, size, SHA-1 digest, module
     * name and dependencies.
     */
    public static final String RIM_COD_SIZE = "RIM-COD-Size";
    public static final String RIM_COD_SHA1 = "RIM-COD-SHA1";
    public static final String RIM_COD_Module_Name = "RIM-COD-Module-Name";
    public static final String RIM_COD_Module_Dependencies = "RIM-COD-Module-Dependencies";

}
