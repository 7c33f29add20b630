/*
 * Central table of fixed values shared across the app: keys for preferences, intent extras and
 * JSON fields, broadcast action strings, queue and request names, status labels, and numeric
 * intervals, limits and reward points. The class holds no state and no methods; each member is a
 * public static final constant read directly through the class name. Constants of String or
 * primitive type set from literals are compile-time constants that Java inlines into every caller,
 * so a changed value only reaches classes recompiled after the change. Several names share one
 * string value and are therefore interchangeable keys.
 */
package com.fenvitix.sensor.utils;

/**
 * Only static members are declared, so an instance of this class would carry nothing usable.
 */
public class STConstant {

    /**
     * The value is the constant's own name, so the string seen in stored data or logs matches the
     * identifier exactly.
     */
    public static final String SENSOR_TRANSPORT_SP = "SENSOR_TRANSPORT_SP";

    /**
     * Two-letter codes in ISO 639-1 form (English, Chinese, Urdu, Indonesian); String comparisons
     * are case-sensitive, so "EN" would not match LANGUAGE_EN.
     */
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_UR = "ur";
    public static final String LANGUAGE_ID = "id";

    /**
     * The extra key strings differ from the constant names (for example "ble_mac_address"), so
     * finding a key seen in a bundle or log means searching for the value, not the identifier.
     */
    public static final String SENSOR_SERVICE_MAC_ADDR_EXTRA = "ble_mac_address";
    public static final String SENSOR_SERVICE_SHIPMENT_ID_EXTRA = "ble_shipment_id";
    public static final String SENSOR_SERVICE_TAG_CODE_EXTRA = "tag_code";
    public static final String LAST_UPDATED_SENSOR_DATA = "last_updated_sensor_data";
    public static final String LAST_DISCONNECT_SENSOR_NOTIF = "last_disconnect_sensor_notif";
    public static final int SENSOR_NOTIFICATION_INTERVAL_VAL = 300; // every 5 minutes, in seconds
    /**
     * Also 300 seconds, the same five-minute span as the line above, but kept as a separate
     * constant so either interval can change without moving the other.
     */
    public static final int SENSOR_DISCONNECT_NOTIFICATION_INTERVAL_VAL = 300;
    /**
     * Units differ from the two intervals above: 300000 ms is 300 s times 1000. Mixing them
     * without that factor would turn five minutes into 300000 seconds, about 83 hours.
     */
    public static final long INTERVAL_SINCE_LAST_SCAN_FOR_LOGGER_SYNC = 300000; // every 5 minutes, in ms

    /**
     * KEY_SEQ_NUM holds "seq_num", the same string as KEY_LOG_SEQ below, so both name one key;
     * KEY_SEQUENCE_NUMBER is a different key despite the similar name.
     */
    public static final String KEY_SEQ_NUM = "seq_num";
    public static final String KEY_SEQUENCE_NUMBER = "sequence_number";

    /**
     * Short field names for single readings: temperature variants, humidity, light, pressure and
     * three-axis motion values with X, Y and Z suffixes. The "light" value here equals
     * SENSOR_LIGHT below.
     */
    public static final String SENSOR_DATA_TEMP_OBJ = "temp";
    public static final String SENSOR_DATA_TEMP_AMBIENT = "ambient";
    public static final String SENSOR_DATA_TEMP_HUMIDITY = "h2o";
    public static final String SENSOR_DATA_TEMP_LIGHT = "light";
    public static final String SENSOR_DATA_TEMP_AIR_PRESSURE = "psi";
    public static final String SENSOR_DATA_TEMP_ACC_X = "accX";
    public static final String SENSOR_DATA_TEMP_ACC_Y = "accY";
    public static final String SENSOR_DATA_TEMP_ACC_Z = "accZ";
    public static final String SENSOR_DATA_TEMP_GYRO_X = "gyroX";
    public static final String SENSOR_DATA_TEMP_GYRO_Y = "gyroY";
    public static final String SENSOR_DATA_TEMP_GYRO_Z = "gyroZ";
    public static final String SENSOR_DATA_TEMP_COMPASS_X = "compassX";
    public static final String SENSOR_DATA_TEMP_COMPASS_Y = "compassY";
    public static final String SENSOR_DATA_TEMP_COMPASS_Z = "compassZ";
    
	/**
	 * SENSOR_LIGHT equals SENSOR_DATA_TEMP_LIGHT, but temperature and humidity differ from "temp"
	 * and "h2o", so a lookup with one set of names will not find values stored under the other.
	 */
	public static final String SENSOR_TEMPERATURE = "temperature";
    public static final String SENSOR_HUMIDITY = "humidity";
    public static final String SENSOR_LIGHT = "light";
    
    /**
     * Two model identifiers plus SENSOR_MODEL, a key name; a match against a model must use the
     * exact string, including case and hyphen.
     */
    public static final String SENSOR_MODEL_TZ = "TZ-BT04";
    public static final String SENSOR_MODEL_TI = "CC2650S";
    public static final String SENSOR_MODEL = "sensor_model";

    public static final String SYNC_REQUEST = "sync_request";
    public static final String SYNC_REQUEST_ITEM = "sync_request_item";
    /**
     * Broadcast action strings carry the app package as a prefix to keep them apart from other
     * apps' actions; a sender and its receiver's filter must use the identical string.
     */
    public static final String READING_LOGGED_DATA_STARTED_FILTER = "com.fenvitix.sensor.READING_LOGGED_DATA_STARTED";
    public static final String READING_LOGGED_DATA_FINISHED_FILTER = "com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED";

    public static final String EXTRA_NEW_PREFERENCES = "new_preferences";

    public static final String EXTRA_OPEN_CAMERA_DEFAULT = "extra_open_camera";
    public static final String EXTRA_FROM_MAIN = "from_main";
    public static final String EXTRA_FROM_SHIPMENT = "from_shipment";
    public static final String EXTRA_SHIPMENT_INFO = "extra_shipment_info";
    public static final String EXTRA_SHIPMENT_STOP = "extra_shipment_stop";
    public static final String EXTRA_SHIPMENT_PHOTO = "extra_shipment_photo";
    public static final String SENSOR_ACTIVATION_INTENT_FILTER = "com.fenvitix.sensor.SENSOR_ACTIVATION";
    public static final String CALL_STATE_CHANGED_INTENT_FILTER = "com.fenvitix.sensor.CALL_STATE_INTENT_FILTER";
    public static final String EXTRA_INCOMING_NUMBER = "incoming_number";
    public static final String EXTRA_PHONE_STATE = "phone_state";
    public static final String EXTRA_PING_INFO = "extra_ping_info";
    /**
     * Android replaces a shown notification when another is posted with the same ID, so every
     * notification posted with 114 occupies one slot.
     */
    public static final int NEW_PREFERENCES_NOTIF_ID = 114;
    /**
     * SHIPMENT_NUMBER_EXTRA holds "shipmentNumber", the same string as KEY_SHIPMENT_NUMBER.
     * SHIPMENT_ID_EXTRA ("shipment_id") and SENSOR_SERVICE_SHIPMENT_ID_EXTRA ("ble_shipment_id")
     * are different keys and not interchangeable.
     */
    public static final String SHIPMENT_NUMBER_EXTRA = "shipmentNumber";
    public static final String SHIPMENT_ID_EXTRA = "shipment_id";
    public static final String EXTRA_DEVICE_INFO = "device_info";
    public static final String EXTRA_LAST_LOCATION = "extra_last_location";

    public static final String OFF_DUTY_INTENT_FILTER = "com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER";

    public static final String SHIPMENT_SENSOR_UPDATE = "shipment_sensor_update";

    /**
     * Radius in kilometres: 0.25 km is 250 m. A distance measured in metres must be divided by
     * 1000 before comparing, so 180 m becomes 0.18 and is within the radius.
     */
    public static final double GEO_FENCE_DISTANCE_KM = 0.25;

    /**
     * Plain int point values: delivery 35, pickup 25, and 15 each for on-time and inside-fence.
     * Added together, a delivery with both bonuses comes to 35 + 15 + 15 = 65.
     */
    public static final int REWARD_POINT_DELIVERY = 35;
    public static final int REWARD_POINT_PICKUP = 25;
    public static final int REWARD_POINT_ON_TIME = 15;
    public static final int REWARD_POINT_INSIDE_GEO_FENCE = 15;

    /**
     * Lowercase action words, matched by exact string.
     */
    public static final String PING_ACTION_ON = "on";
    public static final String PING_ACTION_OFF = "off";
    public static final String PING_ACTION_SCAN = "scan";
    public static final String PING_ACTION_PING = "ping";
    public static final String PING_ACTION_DISTANCE = "distance";
    public static final String PING_ACTION_TIME = "time";
    public static final String PING_ACTION_ALERT = "alert";
    public static final String PING_COUNTER_UPDATE_INTENT_FILTER = "com.fenvitix.sensor.PING_COUNTER_UPDATE_INTENT_FILTER";

    public static final String DEBUG_ENABLED = "debug_enabled";
    public static final String LOGGING_ENABLED = "logging_enabled";
    public static final String NOTIFICATION_TONE_URI = "notif_tone_uri";

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String FRAGMENT_PARAM_DATE = "fragment_param_date";
    public static final String FRAGMENT_PARAM_SEARCH = "fragment_param_search";
    // used when a fragment needs a param but not used
    public static final String FRAGMENT_PARAM_NONE = "fragment_param_none";
    /**
     * The FRAGMENT_TYPE_* strings and FRAGMENT_NUM_* ints describe the same three screens side by
     * side. The numbers run 0 to 2 in the order pending, pickup, delivered, which fits zero-based
     * positions, so a reorder means changing both sets together.
     */
    public static final String FRAGMENT_TYPE_PENDING = "fragment_type_pending";
    public static final String FRAGMENT_TYPE_PICKUP = "fragment_type_pickup";
    public static final String FRAGMENT_TYPE_DELIVERED = "fragment_type_delivered";
    public static final int FRAGMENT_NUM_PENDING = 0;
    public static final int FRAGMENT_NUM_PICKUP = 1;
    public static final int FRAGMENT_NUM_DELIVERED = 2;

    public static final String SENSOR_SERVICE_STARTED_INTENT_FILTER = "com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER";
    /**
     * Three distinct status strings; none equals another, so a receiver comparing them can tell
     * every case apart.
     */
    public static final String SENSOR_SERVICE_STATUS_CONNECTED = "sensor_connected";
    public static final String SENSOR_SERVICE_STATUS_DISCONNECTED = "sensor_disconnected";
    public static final String SENSOR_SERVICE_STATUS_STOPPED = "sensor_stopped";

    public static final int SENSOR_DATA_UPDATE_INTERVAL_VAL = 180; // in seconds
    public static final int SENSOR_DATA_UPDATE_INTERVAL_VAL_DMO = 60; // in seconds
    /**
     * Key for a configurable interval. The two defaults above are in seconds: 180 is 3 minutes and
     * 60 is 1 minute, three times as frequent.
     */
    public static final String SENSOR_DATA_UPDATE_INTERVAL = "sensor_data_update_interval";
    public static final String X_LATEST_DATE = "x_latest_date";

    /**
     * Field names for log records. KEY_LOG_SEQ repeats the "seq_num" string of KEY_SEQ_NUM, so
     * both constants address the same field.
     */
    public static final String KEY_LOG_SEQ = "seq_num";
    public static final String KEY_LOG_TAG = "tag";
    public static final String KEY_LOG_REQUEST_URL = "url";
    public static final String KEY_LOG_REQUEST_METHOD = "method";
    public static final String KEY_LOG_REQUEST_HEADER = "req_header";
    public static final String KEY_LOG_REQUEST_ENTITY = "str_entity";
    public static final String KEY_LOG_RESPONSE = "response";
    public static final String KEY_LOG_REQUEST_TIME = "req_time";
    public static final String KEY_LOG_RESPONSE_TIME = "res_time";

    /**
     * Numbered 1 to 5. Nothing here builds these names from a counter, so a sixth field needs its
     * own constant.
     */
    public static final String KEY_LOG_GENERAL_1 = "general_1";
    public static final String KEY_LOG_GENERAL_2 = "general_2";
    public static final String KEY_LOG_GENERAL_3 = "general_3";
    public static final String KEY_LOG_GENERAL_4 = "general_4";
    public static final String KEY_LOG_GENERAL_5 = "general_5";

    /**
     * Each "_queue" value is a separate string from its counterpart without the suffix, for
     * example "event_loading" against "event_loading_queue", so the suffix alone decides which
     * name matches.
     */
    public static final String USER_IS_DC_USER = "isDcUser";
    public static final String EVENT_LOADING = "event_loading";
    public static final String EVENT_UNLOADING = "event_unloading";
    public static final String EVENT_UPDATE = "event_update";
    public static final String EVENT_LOADING_QUEUE = "event_loading_queue";
    public static final String EVENT_UNLOADING_QUEUE = "event_unloading_queue";
    public static final String MILKRUN_EVENT_LOADING = "milkrun_event_loading";
    public static final String MILKRUN_EVENT_UNLOADING = "milkrun_event_unloading";
    public static final String MILKRUN_EVENT_LOADING_QUEUE = "milkrun_event_loading_queue";
    public static final String MILKRUN_EVENT_UNLOADING_QUEUE = "milkrun_event_unloading_queue";
    public static final String UPLOAD_PICKUP_FILE_REQUEST_QUEUE = "upload_pickup_file_request_queue";
    public static final String UPLOAD_DELIVERY_FILE_REQUEST_QUEUE = "upload_delivery_file_request_queue";
    public static final String PICTURE_UPLOAD_PICKUP_MILK_RUN_SHIPMENT_QUEUE = "picture_upload_pickup_milkrun_shipment_queue";
    public static final String PICTURE_UPLOAD_DELIVERY_MILK_RUN_SHIPMENT_QUEUE = "picture_upload_delivery_milkrun_shipment_queue";
    public static final String UPLOAD_FILE_REQUEST_QUEUE = "upload_file_request_queue";
    /**
     * The value reads "file" where the name says picture: "milkrun_delete_file_queue". Only the
     * value is matched at runtime.
     */
    public static final String MILKRUN_DELETE_PICTURE_QUEUE = "milkrun_delete_file_queue";
    public static final String MILKRUN_DELETE_PICKUP_PICTURE_QUEUE = "milkrun_delete_pickup_file_queue";
    public static final String MILKRUN_DELETE_DELIVERY_PICTURE_QUEUE = "milkrun_delete_delivery_file_queue";
    public static final String DELETE_FILE_REQUEST_QUEUE = "delete_file_request_queue";
    public static final String DELETE_FILE_PICKUP_REQUEST_QUEUE = "delete_pickup_file_request_queue";
    public static final String DELETE_FILE_DELIVERY_REQUEST_QUEUE = "delete_delivery_file_request_queue";
    public static final String PICKUP_MILK_RUN_SHIPMENT_QUEUE = "pickup_milkrun_shipment_queue";
    public static final String DELIVER_MILK_RUN_SHIPMENT_QUEUE = "deliver_milkrun_shipment_queue";
    public static final String SUBMIT_UNDELIVERABLE_MILKRUN = "submit_undeliverable_milkrun";
    public static final String UPDATE_PICKUP_SHIPMENT_QUEUE = "update_pickup_shipment_queue";
    public static final String UPDATE_DELIVERY_SHIPMENT_QUEUE = "update_delivery_shipment_queue";
    public static final String SYNC_REQUEST_DELIVERED = "sync_request_delivered";
    public static final String DELIVER_MILK_RUN_SHIPMENT = "deliver_milkrun_shipment";
    public static final String PICKUP_MILK_RUN_SHIPMENT = "pickup_milkrun_shipment";
    public static final String SYNC_REQUEST_DELTA = "sync_request_delta";
    public static final String SUBMIT_UNDELIVERABLE = "submit_undeliverable";
    /**
     * Likewise the value is "milkrun_delete_file", not a picture wording.
     */
    public static final String MILKRUN_DELETE_PICTURE = "milkrun_delete_file";
    public static final String SENSOR_DATA_UPLOAD = "sensor_data_upload";
    public static final String PICTURE_UPLOAD_MILK_RUN_SHIPMENT = "picture_upload_milkrun_shipment";
    public static final String PICTURE_UPLOAD_MILK_RUN_SHIPMENT_QUEUE = "picture_upload_milkrun_shipment_queue";
    public static final String DRIVER_UPLOAD_PROFILE = "driver_upload_profile";
    public static final String REQUEST_LABEL_LIST = "req_label_list";
    public static final String GET_LANGUAGE_LIST = "get_lang_list";
    /**
     * The version is the string "0", not a number. Ordering versions as strings puts "10" before
     * "9", so numeric ordering needs parsing first.
     */
    public static final String INIT_LANG_VERSION = "0";

    public static final String SENSOR_SERVICE_TZ_SN_EXTRA = "tz_serial_number";
    public static final String SENSOR_SERVICE_REQUIRED = "sensor_service_required";
    public static final String SENSOR_SERVICE_REQUIRED_FOR_SHIPMENT = "sensor_service_required_for_shipment";

    public static final String NEW_USER = "new_user";
    public static final String REGISTER_USER = "user_register";
    public static final String MIGRATE_USER = "user_migrate";

    public static final String DATA_NEED_REFRESH = "data_need_refresh";

    public static final String REQUEST_LANG_UPDATE = "language_update";

    public static final String AUTO_REFRESH_INTENT_FILTER = "com.fenvitix.sensor.AUTO_REFRESH_STORED";
    /**
     * Capitalised values ("Off", "On", "Server"): an equals check against "off" fails, while
     * equalsIgnoreCase would match.
     */
    public static final String AUTO_REFRESH_OFF = "Off";
    public static final String AUTO_REFRESH_ON = "On";
    public static final String AUTO_REFRESH_SERVER = "Server";
    /**
     * 115 differs from NEW_PREFERENCES_NOTIF_ID (114), so a chat notification and a preferences
     * notification can be shown together without replacing each other.
     */
    public static final int NEW_CHAT_MESSAGE_NOTIF_ID = 115;

    public static final String NEW_ALERT_STORED_INTENT_FILTER = "com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER";
    /**
     * One key per reading type, so each type keeps its own last-notification record, separate from
     * the others.
     */
    public static final String LAST_AMBIENT_SENSOR_NOTIF= "last_ambient_sensor_notif";
    public static final String LAST_HUMIDITY_SENSOR_NOTIF= "last_humidity_sensor_notif";
    public static final String LAST_LIGHT_SENSOR_NOTIF= "last_light_sensor_notif";
    public static final String LAST_OBJECT_SENSOR_NOTIF= "last_object_sensor_notif";


    public static final String NEW_CHAT_MESSAGE_STORED_INTENT_FILTER = "com.fenvitix.sensor.NEW_CHAT_MESSAGE_STORED_INTENT_FILTER";

    public static final String SELF_ASSIGNED_SUCCESS_INTENT_FILTER = "com.fenvitix.sensor.SELF_ASSIGNED_SUCCESS_INTENT_FILTER";
    /**
     * Unlike the other action strings here, this one has no package prefix.
     */
    public static final String TOKEN_EXPIRED_INTENT_FILTER = "TOKEN_EXPIRED_INTENT_FILTER";

    public static final String EXTERNAL_EMAIL_CRASH_REPORT = "crash.reports@mail.example";

    public static final String LAST_LOG_CAT_FILE = "last_log_cat_file";
    public static final String TZ_DEFAULT_TOKEN = "000000";

    public static final String USER_ROLE_DRIVER = "driver";
    public static final String USER_ROLE_LOADER = "loader";

    /**
     * These values equal TABLE_ADDRESS_TYPE_* and KEY_SHIPMENT_PICKUP/KEY_SHIPMENT_DELIVERY
     * ("pickup", "delivery"), so the same strings serve as type names and as keys.
     */
    public static final String SHIPMENT_TYPE_DELIVERY = "delivery";
    public static final String SHIPMENT_TYPE_PICKUP = "pickup";

    public static final String CHANGE_LANG_INTENT_FILTER = "com.fenvitix.sensor.CHANGE_LANG_STORED";
    public static final String REWARD_HISTORY_DETAIL = "reward_history";
    public static final String REWARD_DATA_SUMMARY = "reward_data_summary";
    public static final String LEADERBOARD_TOP_10 = "leaderboard_top10";

    public static final String BEACON_INTENT_CALL = "beacon_wake_up";
    /**
     * Activity request codes come back unchanged in the result callback, which tells requests
     * apart by these ints, so 114, 115 and 116 must stay distinct from one another.
     */
    public static final int REQUEST_CODE_UNDELIVERABLE_REASON = 114;
    public static final int REQUEST_CODE_CUSTOM_SENSOR_PROFILE = 115;
    public static final int REQUEST_CODE_EXISTING_SHIPMENT = 116;

    public static final String EXTRA_SENSOR_INFO = "extra_sensor_info";
    public static final String EXTRA_SENSOR_GRAPH_DATA_WRAPPER = "graph_data_wrapper";

    /**
     * The five dialog type values are all distinct strings, so a single extra can carry any one of
     * them without ambiguity.
     */
    public static final String OPTION_DIALOG_TYPE_SELECT_LANGUAGE = "option_select_language";
    public static final String OPTION_DIALOG_INTENT_RESULT = "dialog_intent_result";
    public static final String OPTION_DIALOG_TYPE_SELECT_COUNTRY = "option_select_country";
    public static final String OPTION_DIALOG_TYPE_SELECT_EVENT_NAME = "option_select_event_name";
    public static final String OPTION_DIALOG_TYPE_SELECT_SENSOR_MODEL = "option_select_sensor_model";
    public static final String OPTION_DIALOG_TYPE_SELECT_TX_POWER = "option_select_tx_power";

    public static final String EXTRA_OPTION_DIALOG_TYPE = "option_dialog";

    /**
     * Three mode values; none equals another.
     */
    public static final String APP_MODE_NONE = "none";
    public static final String APP_MODE_PAIRED = "paired";
    public static final String APP_MODE_BROADCAST = "broadcast";

    public static final String EXTRA_SENSOR_ACTIVITY_MODE = "sensor_activity_mode";
    /**
     * Activity names held as plain strings. The compiler does not tie them to any class, so
     * renaming a class leaves these values unchanged.
     */
    public static final String AVAILABLE_ACTIVITY_GPS_ONLY = "GpsOnlyActivity";
    public static final String AVAILABLE_ACTIVITY_MAIN = "MainActivity";

    public static final String SENSOR_TAG_PROFILE = "sensortag_profile";
    public static final String SENSOR_TAG_REGISTRATION = "sensor_tag_registration";
    public static final String SENSOR_TAG_ASSIGNMENT = "sensor_tag_assignment";


    /**
     * Lower camel case, unlike the rest of the class. If each of the 5 attempts waits the full 5
     * seconds, retries add up to 25 seconds. ignoreReadTimeout is a compile-time false, so any
     * test of it is fixed when the code is built.
     */
    public static final int maxRetryAttempt = 5;
    public static final int timeToRetryInSecond = 5;
    public static final boolean ignoreReadTimeout = false;

    /**
     * Four distinct lowercase states. on_hold stands beside the unprocessed, processing and
     * processed names, and any status check must handle all four.
     */
    public static final String QUEUE_STATUS_UNPROCESSED = "unprocessed";
    public static final String QUEUE_STATUS_PROCESSING = "processing";
    public static final String QUEUE_STATUS_PROCESSED = "processed";
    public static final String QUEUE_STATUS_ON_HOLD = "on_hold";
    public static final String QUEUE_STATUS_UPDATE_INTENT_FILTER = "com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER";

    /**
     * Alert field names. "sensor" is the same string as KEY_SHIPMENT_SENSOR.
     */
    public static final String KEY_ALERT_TITLE = "title";
    public static final String KEY_ALERT_DESCRIPTION = "description";
    public static final String KEY_ALERT_DATE = "date";
    public static final String KEY_ALERT_LAT = "lat";
    public static final String KEY_ALERT_LON = "lon";
    public static final String KEY_ALERT_SENSOR = "sensor";
    public static final String KEY_ALERT_VALUE = "value";
    public static final String KEY_ALERT_UNIT = "unit";
    public static final String KEY_ALERT_SEVERITY = "severity";
    public static final String KEY_ALERT_STATUS = "status";

    /**
     * Severity labels are capitalised words, while the status labels below are lowercase; both
     * need exact-case matches.
     */
    public static final String ALERT_SEVERITY_CRITICAL = "Critical";
    public static final String ALERT_SEVERITY_WARNING = "Warning";
    public static final String ALERT_SEVERITY_INFO = "Information";

    public static final String ALERT_STATUS_NEW = "new";
    public static final String ALERT_STATUS_CLEARED = "cleared";


    public static final String KEY_PING_DATE = "ping_date";

    public static final String KEY_SHIPMENT_SENSOR = "sensor";

    public static final String KEY_SHIPMENT_ALERTS = "alerts";

    public static final String EXTRA_WEB_URL = "web_url";

    /**
     * Names and values do not always agree: UpdatePickupShipment holds "pickupShipment", and
     * SubmitLaTLng keeps its mixed capitals in the value.
     */
    public static final String Back = "back";
    public static final String LoginRequest = "login";
    public static final String RetrievePassword = "retrievePassword";
    public static final String ChangePassword = "changePassword";
    public static final String ShipmentsRequest = "getShipmentsList";
    public static final String ShipmentsItem = "getShipmentsItem";
    public static final String RequestLatLng = "requestLatLng";
    public static final String SubmitLaTLng = "submitLaTLng";
    public static final String SubmitLaTLngQueue = "submitLaTLngQueue";
    public static final String UpdateShipment = "updateShipment";
    public static final String UpdatePickupShipment = "pickupShipment";
    public static final String DeletePicRequest = "deletePicRequest";
    public static final String UploadFileRequest = "uploadFileRequest";

    public static final String EXTRA_TRACKING_ANIMATED = "extra_tracking_animated";

    public static final String TABLE_ADDRESS_TYPE_PICKUP = "pickup";
    public static final String TABLE_ADDRESS_TYPE_DELIVERY = "delivery";

    /**
     * PACKAGE_PROD is the base and the other three add a suffix to it. startsWith(PACKAGE_PROD)
     * therefore matches all four, while equals matches only one.
     */
    public static final String PACKAGE_DMO = "com.fenvitix.sensor.dmo";
    public static final String PACKAGE_UAT = "com.fenvitix.sensor.uat";
    public static final String PACKAGE_SPT = "com.fenvitix.sensor.spt";
    public static final String PACKAGE_PROD = "com.fenvitix.sensor";

    public static final String EXTRA_SN = "sn";
    public static final String EXTRA_PREVIOUS_SCREEN = "previousScreen";




    /**
     * Display-style words with "US" as the only abbreviation. COUNTRY_AUTO and COUNTRY_OTHER are
     * choices rather than countries.
     */
    public static final String COUNTRY_CHINA = "China";
    public static final String COUNTRY_US= "US";
    public static final String COUNTRY_AUTO= "Auto";
    public static final String COUNTRY_INDI= "India";
    public static final String COUNTRY_PAKI= "Pakistan";
    public static final String COUNTRY_INDO= "Indonesia";
    public static final String COUNTRY_OTHER= "Other";

    public static final String EXTRA_REWARD_INFO = "extra_reward_info";
    public static final String EXTRA_SHIPMENT_EVENT_WRAPPER = "shipment_event_wrapper";
    public static final String EXTRA_SENSOR_ALERT_INFO = "extra_sensor_alert_info";
    /**
     * Uppercase stage names. The statuses below use title case with spaces ("Assigned Driver",
     * "Picked Up"), so each set needs exact matching.
     */
    public static final String SHIPMENT_STATUS_TENDER = "TENDER";
    public static final String SHIPMENT_STATUS_ORIGIN = "ORIGIN";
    public static final String SHIPMENT_STATUS_DESTINATION = "DESTINATION";

    public static final String SHIPMENT_STATUS_ASSIGN = "Assigned Driver";
    public static final String SHIPMENT_STATUS_PICKED_UP = "Picked Up";

    public static final String SHIPMENT_STATUS_DELIVERED = "Delivered";

    /**
     * Two short sync keys, "dt" and "dltDt"; they are distinct and are not confused by case.
     */
    public static final String KEY_SYNC_DT = "dt";
    public static final String KEY_SYNC_DLT_DT = "dltDt";

    /**
     * The leading underscore is part of the key, so "id" would not match.
     */
    public static final String KEY_SHIPMENT_SID = "_id";

    public static final String KEY_SHIPMENT_NUMBER = "shipmentNumber";
    public static final String KEY_SHIPMENT_CUSTOMER_REF = "customerReference";
    public static final String KEY_SHIPMENT_TRACKING_NBR = "trackingNbr";
    public static final String KEY_SHIPMENT_PROD_DESC = "productDescription";
    public static final String KEY_SHIPMENT_QTY = "qty";
    public static final String KEY_SHIPMENT_WT = "wt";
    public static final String KEY_SHIPMENT_VOL = "vol";
    public static final String KEY_SHIPMENT_LOAD_TYPE = "loadType";
    public static final String KEY_SHIPMENT_COMMODITY = "commodity";
    public static final String KEY_SHIPMENT_CREATED = "created";
    public static final String KEY_SHIPMENT_UPDATED = "updated";
    public static final String KEY_SHIPMENT_COMPANY_CONFIG = "companyConfig";
    /**
     * Two parallel sets: the keys ending in "Dt" and the plain start/end keys (for example
     * "pickupStartDt" and "pickupStart") are different strings.
     */
    public static final String KEY_SHIPMENT_PICKUP_START_DT = "pickupStartDt";
    public static final String KEY_SHIPMENT_PICKUP_END_DT = "pickupEndDt";
    public static final String KEY_SHIPMENT_ACTUAL_PICKUP_DT = "actualPickupDt";
    public static final String KEY_SHIPMENT_DELIVERY_START_DT = "deliveryStartDt";
    public static final String KEY_SHIPMENT_DELIVERY_END_DT = "deliveryEndDt";
    public static final String KEY_SHIPMENT_ACTUAL_DELIVER_DT = "actualDeliveryDt";
    public static final String KEY_SHIPMENT_PICKUP_START = "pickupStart";
    public static final String KEY_SHIPMENT_PICKUP_END = "pickupEnd";
    public static final String KEY_SHIPMENT_DELIVERY_START = "deliveryStart";
    public static final String KEY_SHIPMENT_DELIVERY_END = "deliveryEnd";

    public static final String KEY_SHIPMENT_STATUS = "status";
    public static final String KEY_SHIPMENT_TAG = "tag";
    public static final String KEY_SHIPMENT_COMPANY = "company";
    public static final String KEY_SHIPMENT_PICKUP = "pickup";
    public static final String KEY_SHIPMENT_DELIVERY = "delivery";
    public static final String KEY_SHIPMENT_DRIVER = "driver";
    public static final String KEY_SHIPMENT_IS_VIEWED = "isViewed";
    public static final String KEY_SHIPMENT_IS_PREP_OPT = "isPrepop";
    public static final String KEY_SHIPMENT_IS_LDR_OPT = "isLdrOpt";
    public static final String KEY_SHIPMENT_IS_RCVR_OPT = "isRcvrOpt";
    public static final String KEY_SHIPMENT_HOUSE_REF_NBR = "houseRefNbr";
    public static final String KEY_SHIPMENT_STORED_DATE = "stored_date";
    public static final String KEY_SHIPMENT_STOPS = "stops";

    /**
     * The pickup and delivery address keys hold identical values field by field, so code keyed on
     * either set reads both address objects; changing only one set would split them.
     */
    public static final String KEY_PICKUP_NAME = "name";
    public static final String KEY_PICKUP_LINE1 = "line1";
    public static final String KEY_PICKUP_HOUSE_NUMBER = "houseNumber";
    public static final String KEY_PICKUP_BUILDING = "building";
    public static final String KEY_PICKUP_FLOOR_APARTMENT = "floorApartment";
    public static final String KEY_PICKUP_STREET_NAME = "streetName";
    public static final String KEY_PICKUP_POSTCODE = "postalCode";
    public static final String KEY_PICKUP_CITY_LOCALITY = "cityLocality";
    public static final String KEY_PICKUP_PROVINCE = "province";
    public static final String KEY_PICKUP_COUNTRY = "country";
    public static final String KEY_PICKUP_LAT = "lat";
    public static final String KEY_PICKUP_LON = "lon";

    public static final String KEY_DELIVERY_NAME = "name";
    public static final String KEY_DELIVERY_LINE1 = "line1";
    public static final String KEY_DELIVERY_HOUSE_NUMBER = "houseNumber";
    public static final String KEY_DELIVERY_BUILDING = "building";
    public static final String KEY_DELIVERY_FLOOR_APARTMENT = "floorApartment";
    public static final String KEY_DELIVERY_STREET_NAME = "streetName";
    public static final String KEY_DELIVERY_POSTCODE = "postalCode";
    public static final String KEY_DELIVERY_CITY_LOCALITY = "cityLocality";
    public static final String KEY_DELIVERY_PROVINCE = "province";
    public static final String KEY_DELIVERY_COUNTRY = "country";
    public static final String KEY_DELIVERY_LAT = "lat";
    public static final String KEY_DELIVERY_LON = "lon";

    /**
     * KEY_PICTURE_TYPE is snake case ("picture_type"), while the file keys are camel case
     * ("fileName", "fileId"); each must be written exactly.
     */
    public static final String KEY_PICTURE_TYPE = "picture_type";
    public static final String KEY_PICTURE_FILE_NAME = "fileName";
    public static final String KEY_PICTURE_FILE_ID = "fileId";

    /**
     * Two purpose values that differ only in their suffix, "picture" against "background".
     */
    public static final String PHOTO_PURPOSE_PROFILE_PICTURE = "profile_picture";
    public static final String PHOTO_PURPOSE_PROFILE_BACKGROUND = "profile_background";

}
