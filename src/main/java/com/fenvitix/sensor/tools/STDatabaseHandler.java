/*
 * Keeps the app's local SQLite store for shipments, upload queues, proof-of-delivery photos, chat
 * dialogs and messages, sensor alerts, ping records, request logs and language labels. One helper
 * opens a writable database in its constructor, and the query and update methods all work on that
 * shared handle. They build SQL from constants for the table and column names. Model objects are
 * flattened into text columns, with nested objects serialized to JSON through Gson, and are
 * rebuilt from cursors when read back. Chat writes chain together: storing a message also inserts
 * or refreshes its dialog row, then broadcasts intents so other parts of the app can react.
 */
package com.fenvitix.sensor.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.model.STPingStatInfo;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STRequestLog;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.model.messaging.STChatShipmentInfo;
import com.fenvitix.sensor.model.messaging.STChatUserInfo;
import com.fenvitix.sensor.model.shipment.STShipmentAddress;
import com.fenvitix.sensor.model.shipment.STShipmentCompanyConfig;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentStop;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the framework runs onCreate when the file is first created and
 * onUpgrade when DATABASE_VERSION rises; the constructor triggers whichever applies by asking for
 * a writable database.
 */
public class STDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Tag used for the Log.d calls made by this class.
     */
    private static final String TAG = "STDatabaseHandler";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates most tables; getDatabaseVersion also reports this value.
     */
    private static final int DATABASE_VERSION = 19;

    /**
     * File name passed to SQLiteOpenHelper; every helper built with this name opens the same
     * database file.
     */
    private static final String DATABASE_NAME = "fenvitix_db";

    // Table Names
    private static final String TABLE_LANGUAGE = "language";
    /**
     * Maps each language code to its display name; storeLangCode replaces it wholesale, and
     * getLangName and getLangCodes read it.
     */
    private static final String TABLE_LANG_CODE_REF = "lang_code_ref";
    /**
     * Holds one row per logged request and response, written by storeLog and read back by column
     * position in getLogList.
     */
    private static final String TABLE_LOG = "op_log";

    /**
     * Generic queue whose rows are read by column position, so the column order in
     * CREATE_OP_QUEUE_TABLE must not change; sensor readings land here as shipment_sensor_update
     * rows.
     */
    private static final String TABLE_QUEUE = "op_queue";
    /**
     * One row per shipment, with pickup, delivery, company config, stops and alerts each kept as
     * JSON text in a single column.
     */
    private static final String TABLE_SHIPMENT = "op_shipment";
    /**
     * The address tables are created in onCreate and emptied by the reset methods.
     */
    private static final String TABLE_PICKUP_ADDRESS = "op_pickup_address";
    private static final String TABLE_DELIVERY_ADDRESS = "op_delivery_address";

    /**
     * Sensor alerts keyed by the seq_num AUTOINCREMENT column, which STSensorAlertInfo carries as
     * its id.
     */
    private static final String TABLE_ALERT = "st_alert";
    /**
     * Emptied together with shipments by resetShipmentTable and resetQueueAndShipmentTable.
     */
    private static final String TABLE_SHIPMENT_PICTURE = "op_shipment_picture";
    /**
     * One row per ping holding its event date as text; the stat queries group or match on that
     * text.
     */
    private static final String TABLE_PING_STAT = "st_ping_stat";

    /**
     * Request queue in which each row carries a URL, an entity and a tag; readers return rows
     * ordered by queue_id so the oldest comes first.
     */
    private static final String TABLE_ST_QUEUE = "st_queue";
    /**
     * Proof-of-delivery photo rows; updates and deletes find a row by its file path rather than by
     * its id.
     */
    private static final String TABLE_ST_SHIPMENT_POD = "st_shipment_pod";

    /**
     * One row per chat conversation, using the shipment id as the dialog id;
     * storeOrUpdateChatDialog looks that id up before it inserts.
     */
    private static final String TABLE_ST_CHAT_DIALOG = "st_chat_dialog";
    /**
     * One row per chat message; the sender, recipient and shipment are stored as JSON text.
     */
    private static final String TABLE_ST_CHAT_MESSAGE = "st_chat_message";

    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_FILE_ID = "file_id";
    /**
     * Five free-form text columns shared by op_queue and op_log; createSensorDataUploadQueue gives
     * each a meaning where it fills them.
     */
    private static final String KEY_GENERAL_1 = "general_1";
    private static final String KEY_GENERAL_2 = "general_2";
    private static final String KEY_GENERAL_3 = "general_3";
    private static final String KEY_GENERAL_4 = "general_4";
    private static final String KEY_GENERAL_5 = "general_5";

    // Language Table Columns names
    private static final String KEY_LANG_CODE = "lang_code";
    private static final String KEY_STRING_NAME = "string_name";
    private static final String KEY_STRING_TEXT = "string_text";

    // Language ref table columns names
    private static final String KEY_LANG_NAME = "lang_name";

    // Queue table columns names
    private static final String KEY_QUEUE_ID = "queue_id";
    private static final String KEY_QUEUE_TAG = "tag";
    /**
     * The same text names the status column of st_queue, so updateStQueueStatus can pass this
     * constant for that table as well.
     */
    private static final String KEY_QUEUE_STATUS = "status";
    private static final String KEY_QUEUE_CREATED_DATE = "created_date";
    private static final String KEY_QUEUE_PROCESSED_DATE = "processed_date";
    /**
     * Shipment column of op_queue; isShipmentInQueue and isDeliveryQueueAvailable filter on it.
     */
    private static final String KEY_SHIPMENT_ID = "shipment_id";
    private static final String KEY_SHIPMENT_NUM = "shipment_number";
    private static final String KEY_UPDATE_TIME = "updatetime";
    private static final String KEY_UPDATE_COUNT = "update_count";
    /**
     * Createsensor rows put the sensor action here.
     */
    private static final String KEY_REASON_CODE = "reason_code";
    private static final String KEY_RECIPIENT_NAME = "recipient_name";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ORDER_STATUS = "order_status";

    // Shipment Detail Photo Table Columns
    private static final String KEY_ST_QUEUE_PIC_SHIPMENT_ID = "shipmentId";
    private static final String KEY_ST_QUEUE_PIC_URL = "url";
    private static final String KEY_ST_QUEUE_PIC_PATH = "path";
    private static final String KEY_ST_QUEUE_PIC_OPERATION = "operation";
    private static final String KEY_ST_QUEUE_PIC_TYPE = "type";
    private static final String KEY_ST_QUEUE_PIC_TITLE = "title";
    private static final String KEY_ST_QUEUE_PIC_DESCRIPTION = "description";
    private static final String KEY_ST_QUEUE_PIC_EVENT_ID = "eventId";
    private static final String KEY_ST_QUEUE_PIC_CATEGORY = "category";
    private static final String KEY_ST_QUEUE_PIC_STATUS = "status";
    private static final String KEY_ST_QUEUE_PIC_CREATED_DATE = "createdDate";
    private static final String KEY_ST_QUEUE_PIC_UPDATED_DATE = "updatedDate";

    // Chat Message Table Columns
    private static final String KEY_ST_CHAT_MESSAGE_ID = "chatMessageId";
    private static final String KEY_ST_CHAT_MESSAGE_SHIPMENT_ID = "chatMessageShipmentId";
    private static final String KEY_ST_CHAT_MESSAGE_TEXT = "chatMessageText";
    private static final String KEY_ST_CHAT_MESSAGE_PHOTO = "chatMessagePhoto";
    /**
     * The To, From and Shipment columns hold Gson JSON of STChatUserInfo and STChatShipmentInfo,
     * which the readers turn back into objects.
     */
    private static final String KEY_ST_CHAT_MESSAGE_TO_JSON = "chatMessageTo";
    private static final String KEY_ST_CHAT_MESSAGE_FROM_JSON = "chatMessageFrom";
    private static final String KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON = "chatMessageShipment";
    private static final String KEY_ST_CHAT_MESSAGE_CREATED = "chatMessageCreated";
    private static final String KEY_ST_CHAT_MESSAGE_STATUS = "chatMessageStatus";
    /**
     * Declared INTEGER: a Java boolean written through ContentValues lands as 1 or 0, and the
     * readers treat 1 as unread.
     */
    private static final String KEY_ST_CHAT_MESSAGE_UNREAD_STATUS = "chatMessageUnreadStatus";

    // Chat Dialog Table Columns
    private static final String KEY_ST_CHAT_DIALOG_ID = "chatDialogId";
    private static final String KEY_ST_CHAT_DIALOG_PHOTO = "chatDialogPhoto";
    private static final String KEY_ST_CHAT_DIALOG_NAME = "chatDialogName";
    private static final String KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID = "chatDialogLastMessageId";
    /**
     * Holds the Gson JSON array of participants written by storeChatDialog.
     */
    private static final String KEY_ST_CHAT_DIALOG_USERS = "chatDialogUsers";
    private static final String KEY_ST_CHAT_DIALOG_CREATED = "chatDialogCreated";
    private static final String KEY_ST_CHAT_DIALOG_UPDATED = "chatDialogUpdated";

    // Shipment Queue Table Columns
    private static final String KEY_ST_QUEUE_ID = "queue_id";
    private static final String KEY_ST_QUEUE_SHIPMENT_ID = "shipmentId";
    private static final String KEY_ST_QUEUE_URL = "url";
    private static final String KEY_ST_QUEUE_ENTITY = "entity";
    private static final String KEY_ST_QUEUE_TAG = "tag";
    private static final String KEY_ST_QUEUE_DESC = "description";
    private static final String KEY_ST_QUEUE_STATUS = "status";
    private static final String KEY_ST_QUEUE_CREATED_DATE = "createdDate";
    private static final String KEY_ST_QUEUE_UPDATED_DATE = "updatedDate";

    /**
     * Opened once in the constructor and shared by all data methods; no method here reopens it.
     */
    private SQLiteDatabase db;

    /**
     * Process-wide instance handed out by getInstance, created lazily on the first call.
     */
    private static STDatabaseHandler sInstance;
    /**
     * Used to read the logged-in user, build avatar URLs, send broadcasts and write shared
     * preferences.
     */
    private Context mContext;

    /**
     * Synchronized so two threads calling for the first time cannot build two helpers; later calls
     * ignore the context they pass and return the first instance.
     */
    public static synchronized STDatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new STDatabaseHandler(context);
        }
        return sInstance;
    }

    /**
     * Public as well as reachable through getInstance, so code can build extra helpers on the same
     * file beside the shared one.
     */
    public STDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Asking for a writable database here creates or upgrades the file at once, so onCreate or
        // onUpgrade runs inside this constructor rather than on the first query.
        db = getWritableDatabase();
    }

    // Table Create Statements
    // language table create statement
    private static final String CREATE_LANGUAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANGUAGE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT,"
            + KEY_STRING_NAME + " TEXT,"
            + KEY_STRING_TEXT + " TEXT"
            + ")";

    // lang_code_ref table create statement
    private static final String CREATE_LANG_CODE_REF_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANG_CODE_REF + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT,"
            + KEY_LANG_NAME + " TEXT"
            + ")";

    // op_queue table create statement
    private static final String CREATE_OP_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_QUEUE + "(" + KEY_QUEUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_QUEUE_TAG + " TEXT,"
            + KEY_QUEUE_STATUS + " TEXT,"
            + KEY_QUEUE_CREATED_DATE + " TEXT,"
            + KEY_QUEUE_PROCESSED_DATE + " TEXT,"
            + KEY_SHIPMENT_ID + " TEXT,"
            + KEY_SHIPMENT_NUM + " TEXT,"
            + KEY_UPDATE_TIME + " TEXT,"
            + KEY_UPDATE_COUNT + " TEXT,"
            + KEY_REASON_CODE + " TEXT,"
            + KEY_RECIPIENT_NAME + " TEXT,"
            + KEY_LATITUDE + " TEXT,"
            + KEY_LONGITUDE + " TEXT,"
            + KEY_ORDER_STATUS + " TEXT,"
            + KEY_FILE_PATH + " TEXT,"
            + KEY_FILE_ID + " TEXT,"
            + KEY_GENERAL_1 + " TEXT,"
            + KEY_GENERAL_2 + " TEXT,"
            + KEY_GENERAL_3 + " TEXT,"
            + KEY_GENERAL_4 + " TEXT,"
            + KEY_GENERAL_5 + " TEXT"
            + ")";

    // op_shipment table create statement
    private static final String CREATE_OP_SHIPMENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SHIPMENT + "(sequence_number INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_id" + " TEXT,"
            + "vol" + " TEXT,"
            + "wt" + " TEXT,"
            + "qty" + " TEXT,"
            + "loadType" + " TEXT,"
            + "houseRefNbr" + " TEXT,"
            + "trackingNbr" + " TEXT,"
            + "deliveryEndDt" + " TEXT,"
            + "deliveryStartDt" + " TEXT,"
            + "actualDeliveryDt" + " TEXT,"
            + "pickupEndDt" + " TEXT,"
            + "pickupStartDt" + " TEXT,"
            + "actualPickupDt" + " TEXT,"
            + "driver" + " TEXT,"
            + "productDescription" + " TEXT,"
            + "commodity" + " TEXT,"
            + "customerReference" + " TEXT,"
            + "shipmentNumber" + " TEXT,"
            + "updated" + " TEXT,"
            + "created" + " TEXT,"
            + "status" + " TEXT,"
            + "company" + " TEXT,"
            + "companyConfig" + " TEXT,"
            + "pickup" + " TEXT,"
            + "delivery" + " TEXT,"
            + "stops" + " TEXT,"
            + "sensor" + " TEXT,"
            + "alerts" + " TEXT,"
            + "isViewed" + " TEXT"
            + ")";

    // Pickup address table create statement
    private static final String CREATE_OP_PICKUP_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PICKUP_ADDRESS + "(pickup_sequence_number INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "pickup__id" + " TEXT,"
            + "pickup_building" + " TEXT,"
            + "pickup_cityLocality" + " TEXT,"
            + "pickup_country" + " TEXT,"
            + "pickup_floorApartment" + " TEXT,"
            + "pickup_houseNumber" + " TEXT,"
            + "pickup_line1" + " TEXT,"
            + "pickup_name" + " TEXT,"
            + "pickup_postalCode" + " TEXT,"
            + "pickup_province" + " TEXT,"
            + "pickup_streetName" + " TEXT,"
            + "pickup_lat" + " TEXT,"
            + "pickup_lon" + " TEXT,"
            + "pickup_stored_date" + " TEXT"
            + ")";

    // Delivery address table create statement
    private static final String CREATE_OP_DELIVERY_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DELIVERY_ADDRESS + "(delivery_sequence_number INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "delivery__id" + " TEXT,"
            + "delivery_building" + " TEXT,"
            + "delivery_cityLocality" + " TEXT,"
            + "delivery_country" + " TEXT,"
            + "delivery_floorApartment" + " TEXT,"
            + "delivery_houseNumber" + " TEXT,"
            + "delivery_line1" + " TEXT,"
            + "delivery_name" + " TEXT,"
            + "delivery_postalCode" + " TEXT,"
            + "delivery_province" + " TEXT,"
            + "delivery_streetName" + " TEXT,"
            + "delivery_lat" + " TEXT,"
            + "delivery_lon" + " TEXT,"
            + "delivery_stored_date" + " TEXT"
            + ")";

    // Shipment picture table create statement
    private static final String CREATE_OP_SHIPMENT_PICTURE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SHIPMENT_PICTURE + "(sequence_number INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_id" + " TEXT,"
            + "fileId" + " TEXT,"
            + "fileName" + " TEXT,"
            + "picture_type" + " TEXT"
            + ")";

    // log table create statement
    private static final String CREATE_OP_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LOG + "(seq_num INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "tag" + " TEXT,"
            + "req_time" + " TEXT,"
            + "url" + " TEXT,"
            + "method" + " TEXT,"
            + "req_header" + " TEXT,"
            + "str_entity" + " TEXT,"
            + "response" + " TEXT,"
            + "res_time" + " TEXT,"
            + KEY_GENERAL_1 + " TEXT,"
            + KEY_GENERAL_2 + " TEXT,"
            + KEY_GENERAL_3 + " TEXT,"
            + KEY_GENERAL_4 + " TEXT,"
            + KEY_GENERAL_5 + " TEXT"
            + ")";

    // Alert table create statement
    private static final String CREATE_ST_ALERT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ALERT + "(seq_num INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title TEXT,"
            + "description TEXT,"
            + "sensor TEXT,"
            + "value TEXT,"
            + "lat TEXT,"
            + "lon TEXT,"
            + "unit TEXT,"
            + "date TEXT,"
            + "status TEXT,"
            + "severity TEXT"
            + ")";

    // Ping stat table create statement
    private static final String CREATE_ST_PING_STAT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PING_STAT + "(seq_num INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "ping_date TEXT"
            + ")";

    // Shipment Queue table create statement
    private static final String CREATE_ST_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ST_QUEUE + "(" + KEY_ST_QUEUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ST_QUEUE_SHIPMENT_ID + " TEXT,"
            + KEY_ST_QUEUE_URL + " TEXT,"
            + KEY_ST_QUEUE_TAG + " TEXT,"
            + KEY_ST_QUEUE_DESC + " TEXT,"
            + KEY_ST_QUEUE_ENTITY + " TEXT,"
            + KEY_ST_QUEUE_STATUS + " TEXT,"
            + KEY_ST_QUEUE_CREATED_DATE + " TEXT,"
            + KEY_ST_QUEUE_UPDATED_DATE + " TEXT"
            + ")";

    // Shipment POD table create statement
    private static final String CREATE_ST_QUEUE_PIC_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ST_SHIPMENT_POD + "(" + KEY_ST_QUEUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ST_QUEUE_PIC_SHIPMENT_ID + " TEXT,"
            + KEY_ST_QUEUE_PIC_URL + " TEXT,"
            + KEY_ST_QUEUE_PIC_PATH + " TEXT,"
            + KEY_ST_QUEUE_PIC_OPERATION + " TEXT,"
            + KEY_ST_QUEUE_PIC_TYPE + " TEXT,"
            + KEY_ST_QUEUE_PIC_TITLE + " TEXT,"
            + KEY_ST_QUEUE_PIC_DESCRIPTION + " TEXT,"
            + KEY_ST_QUEUE_PIC_EVENT_ID + " TEXT,"
            + KEY_ST_QUEUE_PIC_CATEGORY + " TEXT,"
            + KEY_ST_QUEUE_PIC_STATUS + " TEXT,"
            + KEY_ST_QUEUE_PIC_CREATED_DATE + " TEXT,"
            + KEY_ST_QUEUE_PIC_UPDATED_DATE + " TEXT"
            + ")";

    // Chat Dialog table create statement
    private static final String CREATE_ST_CHAT_DIALOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ST_CHAT_DIALOG + "(" + KEY_QUEUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ST_CHAT_DIALOG_ID + " TEXT,"
            + KEY_ST_CHAT_DIALOG_PHOTO + " TEXT,"
            + KEY_ST_CHAT_DIALOG_NAME + " TEXT,"
            + KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID + " TEXT,"
            + KEY_ST_CHAT_DIALOG_USERS + " TEXT,"
            + KEY_ST_CHAT_DIALOG_CREATED + " TEXT,"
            + KEY_ST_CHAT_DIALOG_UPDATED + " TEXT"
            + ")";

    // Chat Message table create statement
    private static final String CREATE_ST_CHAT_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ST_CHAT_MESSAGE + "(" + KEY_QUEUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ST_CHAT_MESSAGE_ID + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_SHIPMENT_ID + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_TEXT + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_PHOTO + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_TO_JSON + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_FROM_JSON + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_CREATED + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_STATUS + " TEXT,"
            + KEY_ST_CHAT_MESSAGE_UNREAD_STATUS + " INTEGER"
            + ")";

    /**
     * Create the table
     *
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_LANGUAGE_TABLE);
        // Every CREATE uses IF NOT EXISTS, so onUpgrade can rerun this after dropping only some
        // tables while the tables it kept stay as they were.
        db.execSQL(CREATE_LANG_CODE_REF_TABLE);
        db.execSQL(CREATE_OP_QUEUE_TABLE);
        db.execSQL(CREATE_OP_SHIPMENT_TABLE);
        db.execSQL(CREATE_OP_PICKUP_ADDRESS_TABLE);
        db.execSQL(CREATE_OP_DELIVERY_ADDRESS_TABLE);
        db.execSQL(CREATE_OP_SHIPMENT_PICTURE_TABLE);
        db.execSQL(CREATE_OP_LOG_TABLE);
        db.execSQL(CREATE_ST_ALERT_TABLE);
        db.execSQL(CREATE_ST_PING_STAT_TABLE);
        db.execSQL(CREATE_ST_QUEUE_TABLE);
        db.execSQL(CREATE_ST_QUEUE_PIC_TABLE);
        db.execSQL(CREATE_ST_CHAT_DIALOG_TABLE);
        db.execSQL(CREATE_ST_CHAT_MESSAGE_TABLE);
    }

    /**
     * Drop older table if existed and re create
     *
     * @param db         SQLiteDatabase
     * @param oldVersion Integer
     * @param newVersion Integer
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT);
        // language, lang_code_ref, op_queue and st_ping_stat are not dropped, so their rows
        // survive a version change and keep their old schema; the other ten tables lose their data
        // and are recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PICKUP_ADDRESS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DELIVERY_ADDRESS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT_PICTURE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST_QUEUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST_SHIPMENT_POD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST_CHAT_DIALOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST_CHAT_MESSAGE);

        // Creating tables again
        onCreate(db);
    }

    /**
     * Builds the chat list, newest conversation first. For each dialog it loads the last message,
     * picks the participant who is not the logged-in user, counts unread rows for that message id,
     * and wraps the result in a Dialog that also carries the message object.
     */
    public ArrayList<Dialog> getChatDialogList() {

        ArrayList<Dialog> chatDialogList = new ArrayList<>();

        // DATETIME() turns the stored yyyy-MM-dd HH:mm:ss text into a value SQLite can compare;
        // text it cannot read becomes NULL, and NULLs come last in a DESC order.
        String selectQuery = "SELECT *  FROM " + TABLE_ST_CHAT_DIALOG + " ORDER BY " + "DATETIME(" + KEY_ST_CHAT_DIALOG_UPDATED + ") DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ArrayList<User> users = new ArrayList<>();
                // Each dialog row runs two more queries for its last message. If that message row
                // is missing, lastMessageInfo is null and the dialog is skipped.
                STChatMessageInfo lastMessageInfo = getChatMessageByMessageId(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID)));
                if (lastMessageInfo == null) {
                    // Inside a do-while, continue jumps to the while test, so the cursor still
                    // advances to the next dialog.
                    continue;
                }
                // Counts rows that carry this message id and have the unread flag set to 1.
                int unreadCount = getMessageUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID)));

                // The participant list holds one User: the sender when someone else sent the last
                // message, otherwise the recipient.
                STChatUserInfo fromUserInfo = lastMessageInfo.getFrom();
                STChatUserInfo toUserInfo = lastMessageInfo.getTo();

                // check if from user or to user matches with current logged in user
                if (!fromUserInfo.getID().equals(STUserInfo.getUserDetails(mContext).get_id())) {
                    User fromUser = new User(fromUserInfo.getID(), fromUserInfo.getName(), fromUserInfo.getAvatar(), true);
                    users.add(fromUser);
                } else {
                    User toUser = new User(toUserInfo.getID(), toUserInfo.getName(), toUserInfo.getAvatar(), true);
                    users.add(toUser);
                }
                Log.d(TAG, "getChatDialogList: IKT-users: " + users.toString());
                // The constructor arguments are positional: dialog id, name, photo URL,
                // participants, last message converted for display, and unread count.
                Dialog dialog = new Dialog(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_ID)), // shipment id
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_NAME)), // shipment number
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_PHOTO)), // user avatar URL
                        users, // other chat participant
                        lastMessageInfo.toMessage(mContext, false), // last message
                        unreadCount);

                dialog.setMessageInfo(lastMessageInfo); // add extra object to hold message object
                Log.d(TAG, "getChatDialogList: IKT-dialogName, updateDate: " + cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_NAME)) + ", " + cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_DIALOG_UPDATED)));
                chatDialogList.add(dialog);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatDialogList;
    }

    /**
     * Inserts a new dialog row for the shipment named in the message. The message's created time
     * is converted to the device time zone and reparsed, so the updated column sorts by local
     * time; if parsing fails, the ParseException is printed and no row is written.
     */
    public void storeChatDialog(STChatMessageInfo messageInfo) {
        Gson gson = new Gson();
        // The text returned by convertToCurrentTimeZone must match this pattern, or parse throws
        // and the whole insert is skipped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // convert date time to current timezone
        String convertedCreateDateTime = STUtils.convertToCurrentTimeZone(messageInfo.getCreated());
        Date created;

        try {
            created = format.parse(convertedCreateDateTime);

            String avatarUrl;
            ArrayList<User> users = new ArrayList<>();
            // check if from user or to user matches with current logged in user
            if (!messageInfo.getFrom().getID().equals(STUserInfo.getUserDetails(mContext).get_id())) {
                User fromUser = new User(messageInfo.getFrom().getID(), messageInfo.getFrom().getName(), messageInfo.getFrom().getAvatar(), true);
                users.add(fromUser);
                // The dialog photo is the API base URL, then /AVATAR/, then the other
                // participant's avatar value; for example, an avatar of abc.png becomes
                // <base>/AVATAR/abc.png.
                avatarUrl = STApi.getSensorAppApiBaseUrl(mContext) + "/AVATAR/" + messageInfo.getFrom().getAvatar();
            } else {
                User toUser = new User(messageInfo.getTo().getID(), messageInfo.getTo().getName(), messageInfo.getTo().getAvatar(), true);
                users.add(toUser);
                avatarUrl = STApi.getSensorAppApiBaseUrl(mContext) + "/AVATAR/" + messageInfo.getTo().getAvatar();
            }

            ContentValues values = new ContentValues();
            values.put(KEY_ST_CHAT_DIALOG_ID, messageInfo.getShipment().getID());
            values.put(KEY_ST_CHAT_DIALOG_PHOTO, avatarUrl);
            values.put(KEY_ST_CHAT_DIALOG_NAME, messageInfo.getShipment().getShipmentNumber());
            values.put(KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID, messageInfo.getID());
            // Gson writes the one-element participant list as JSON array text.
            values.put(KEY_ST_CHAT_DIALOG_USERS, gson.toJson(users));
            // created holds the local time of insertion, while updated holds the message time,
            // which drives the order of getChatDialogList.
            values.put(KEY_ST_CHAT_DIALOG_CREATED, format.format(new Date())); // local date and time
            values.put(KEY_ST_CHAT_DIALOG_UPDATED, format.format(created));

            // When called from storeChatMessage, this nests inside that method's transaction, so
            // the insert commits only when the outer transaction ends successfully.
            db.beginTransaction();
            db.insert(TABLE_ST_CHAT_DIALOG, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points an existing dialog at a newer message by refreshing the photo, the last message id
     * and the updated time, matching rows by shipment id. Name, users and created are left as
     * stored. A ParseException on the converted time skips the update.
     */
    public void updateChatDialog(STChatMessageInfo messageInfo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // convert date time to current timezone
        String convertedCreateDateTime = STUtils.convertToCurrentTimeZone(messageInfo.getCreated());
        Date created;

        try {
            created = format.parse(convertedCreateDateTime);

            String avatarUrl;
            // check if from user or to user matches with current logged in user
            if (!messageInfo.getFrom().getID().equals(STUserInfo.getUserDetails(mContext).get_id())) {
                // Same avatar rule as storeChatDialog: the participant who is not the logged-in
                // user supplies the photo.
                avatarUrl = STApi.getSensorAppApiBaseUrl(mContext) + "/AVATAR/" + messageInfo.getFrom().getAvatar();
            } else {
                avatarUrl = STApi.getSensorAppApiBaseUrl(mContext) + "/AVATAR/" + messageInfo.getTo().getAvatar();
            }

            ContentValues values = new ContentValues();
            values.put(KEY_ST_CHAT_DIALOG_PHOTO, avatarUrl);
            values.put(KEY_ST_CHAT_DIALOG_LAST_MESSAGE_ID, messageInfo.getID());
            values.put(KEY_ST_CHAT_DIALOG_UPDATED, format.format(created));

            String[] args = {messageInfo.getShipment().getID()};
            // Every dialog row with this shipment id is updated; when none exists, the call
            // changes nothing and inserts nothing.
            db.update(TABLE_ST_CHAT_DIALOG, values, KEY_ST_CHAT_DIALOG_ID + "=?", args);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses insert or update by whether a dialog row already exists for the message's shipment
     * id; storeChatMessage calls it only after a message row was inserted.
     */
    private void storeOrUpdateChatDialog(STChatMessageInfo messageInfo) {
        if (isChatDialogAvailable(messageInfo.getShipment().getID())) {
            updateChatDialog(messageInfo);
        } else {
            storeChatDialog(messageInfo);
        }
    }

    /**
     * Returns true when at least one dialog row has this id. The matching rows are fetched and
     * counted, and the cursor is closed before returning.
     */
    public boolean isChatDialogAvailable(String chatDialogId) {
        String query = "SELECT *  FROM " + TABLE_ST_CHAT_DIALOG + " WHERE " + KEY_ST_CHAT_DIALOG_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(chatDialogId)});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every dialog row; messages in st_chat_message are left alone.
     */
    public void removeChatDialog() {
        db.delete(TABLE_ST_CHAT_DIALOG, null, null);
    }

    /**
     * Writes one message row with its participants and shipment as JSON, then creates or refreshes
     * the matching dialog inside the same transaction. After committing, it broadcasts
     * NEW_CHAT_MESSAGE when the message is PENDING.
     */
    public void storeChatMessage(STChatMessageInfo messageInfo) {
        Gson gson = new Gson();
        String jsonStringTo = gson.toJson(messageInfo.getTo());
        String jsonStringFrom = gson.toJson(messageInfo.getFrom());
        String jsonStringShipment = gson.toJson(messageInfo.getShipment());

        ContentValues values = new ContentValues();
        values.put(KEY_ST_CHAT_MESSAGE_ID, messageInfo.getID());
        values.put(KEY_ST_CHAT_MESSAGE_SHIPMENT_ID, messageInfo.getShipment().getID());
        values.put(KEY_ST_CHAT_MESSAGE_TEXT, messageInfo.getMessage());
        values.put(KEY_ST_CHAT_MESSAGE_PHOTO, messageInfo.getPhoto());
        values.put(KEY_ST_CHAT_MESSAGE_CREATED, messageInfo.getCreated());
        values.put(KEY_ST_CHAT_MESSAGE_TO_JSON, jsonStringTo);
        values.put(KEY_ST_CHAT_MESSAGE_FROM_JSON, jsonStringFrom);
        values.put(KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON, jsonStringShipment);
        values.put(KEY_ST_CHAT_MESSAGE_STATUS, messageInfo.getStatus().toString());
        // The boolean is stored as 1 or 0 in the INTEGER column, and the readers compare it with
        // 1.
        values.put(KEY_ST_CHAT_MESSAGE_UNREAD_STATUS, messageInfo.isUnread());

        db.beginTransaction();
        // insert returns the new row id, or -1 when SQLite rejects the row.
        long insert = db.insert(TABLE_ST_CHAT_MESSAGE, null, values);
        if (insert != -1) { // only update or store if insert in above code line was successful
            storeOrUpdateChatDialog(messageInfo);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // check if message status is pending and send intent to send out new message
        if (messageInfo.getStatus().toString().equals(STChatMessageInfo.Status.PENDING.toString())) {
            // The broadcast goes out after endTransaction, so a receiver that queries for PENDING
            // messages sees the committed row.
            Intent intent = new Intent("com.fenvitix.sensor.NEW_CHAT_MESSAGE");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Changes only the status column. Both the id and the created text must match the stored row
     * exactly, character for character.
     */
    public void updateChatMessageStatus(STChatMessageInfo messageInfo) {
        ContentValues values = new ContentValues();
        values.put(KEY_ST_CHAT_MESSAGE_STATUS, messageInfo.getStatus().toString());

        // Every message not yet on the server has the id "-1"; its creation time tells it apart.
        String[] args = {messageInfo.getID(), messageInfo.getCreated()};
        db.update(TABLE_ST_CHAT_MESSAGE, values, KEY_ST_CHAT_MESSAGE_ID + "=? AND " + KEY_ST_CHAT_MESSAGE_CREATED + "=?", args);
    }

    /**
     * Sets the unread flag on every message of the dialog's shipment, because the dialog id is the
     * shipment id, then broadcasts so unread counters can refresh.
     */
    public void updateChatMessageUnreadStatus(Dialog chatRoom, boolean unreadStatus) {
        ContentValues values = new ContentValues();
        values.put(KEY_ST_CHAT_MESSAGE_UNREAD_STATUS, unreadStatus);

        String[] args = {chatRoom.getId()};
        db.update(TABLE_ST_CHAT_MESSAGE, values, KEY_ST_CHAT_MESSAGE_SHIPMENT_ID + "=?", args);

        // Send out intent to update message unread count
        Intent intent = new Intent("com.fenvitix.sensor.CHAT_MESSAGE_UNREAD_INTENT_FILTER");
        mContext.sendBroadcast(intent);
    }

    /**
     * Rebuilds every message of a shipment from its row, in table order. Gson turns the three JSON
     * columns back into objects, and the fourth constructor argument is the literal 0 for every
     * row.
     */
    public List<STChatMessageInfo> getChatMessageByShipmentId(String shipmentId) {
        List<STChatMessageInfo> chatMessageList = new ArrayList<>();

        String query = "SELECT *  FROM " + TABLE_ST_CHAT_MESSAGE + " WHERE " + KEY_ST_CHAT_MESSAGE_SHIPMENT_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId)});
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                // convert all string values to respective POJO object
                STChatUserInfo toUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TO_JSON)), STChatUserInfo.class);
                STChatUserInfo fromUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_FROM_JSON)), STChatUserInfo.class);
                STChatShipmentInfo shipment = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON)), STChatShipmentInfo.class);
                STChatMessageInfo messageInfo = new STChatMessageInfo(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TEXT)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_PHOTO)),
                        0,
                        toUser,
                        fromUser,
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_CREATED)),
                        shipment);
                // valueOf needs the stored text to equal a Status constant name; otherwise it
                // throws IllegalArgumentException and the whole method fails.
                messageInfo.setStatus(STChatMessageInfo.Status.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_STATUS))));
                // Reads back the 1 or 0 written from the boolean; any other value counts as read.
                messageInfo.setUnread(cursor.getInt(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_UNREAD_STATUS)) == 1);
                chatMessageList.add(messageInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatMessageList;
    }

    /**
     * Uses the same row mapping as getChatMessageByShipmentId, filtered on message id instead.
     */
    public STChatMessageInfo getChatMessageByMessageId(String messageId) {
        List<STChatMessageInfo> chatMessageList = new ArrayList<>();

        String query = "SELECT *  FROM " + TABLE_ST_CHAT_MESSAGE + " WHERE " + KEY_ST_CHAT_MESSAGE_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                // convert all string values to respective POJO object
                STChatUserInfo toUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TO_JSON)), STChatUserInfo.class);
                STChatUserInfo fromUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_FROM_JSON)), STChatUserInfo.class);
                STChatShipmentInfo shipment = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON)), STChatShipmentInfo.class);
                STChatMessageInfo messageInfo = new STChatMessageInfo(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TEXT)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_PHOTO)),
                        0,
                        toUser,
                        fromUser,
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_CREATED)),
                        shipment);
                messageInfo.setStatus(STChatMessageInfo.Status.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_STATUS))));
                messageInfo.setUnread(cursor.getInt(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_UNREAD_STATUS)) == 1);
                chatMessageList.add(messageInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Only the first matching row is returned, and null when there is none. Callers must
        // check the result before using it.
        return chatMessageList.size() > 0 ? chatMessageList.get(0) : null;
    }

    /**
     * Returns messages with the given status, for example PENDING ones still to be sent. The
     * status text is written into the SQL between single quotes.
     */
    public List<STChatMessageInfo> getChatMessageByStatus(STChatMessageInfo.Status status) {
        List<STChatMessageInfo> chatMessageList = new ArrayList<>();

        String query = "SELECT *  FROM " + TABLE_ST_CHAT_MESSAGE + " WHERE " + KEY_ST_CHAT_MESSAGE_STATUS + " = '" + status.toString() + "'";
        Cursor cursor = db.rawQuery(query, null);
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                // convert all string values to respective POJO object
                STChatUserInfo toUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TO_JSON)), STChatUserInfo.class);
                STChatUserInfo fromUser = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_FROM_JSON)), STChatUserInfo.class);
                STChatShipmentInfo shipment = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_SHIPMENT_JSON)), STChatShipmentInfo.class);
                STChatMessageInfo messageInfo = new STChatMessageInfo(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_TEXT)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_PHOTO)),
                        0,
                        toUser,
                        fromUser,
                        cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_CREATED)),
                        shipment);
                messageInfo.setStatus(STChatMessageInfo.Status.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_STATUS))));
                messageInfo.setUnread(cursor.getInt(cursor.getColumnIndex(KEY_ST_CHAT_MESSAGE_UNREAD_STATUS)) == 1);
                chatMessageList.add(messageInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatMessageList;
    }

    /**
     * COUNT(1) without GROUP BY yields exactly one row, so moveToFirst succeeds and column 0 holds
     * the count, which is 0 when nothing matches.
     */
    public int getMessageUnreadCount(String messageId) {
        String query = "SELECT COUNT(1) FROM " + TABLE_ST_CHAT_MESSAGE
                + " WHERE " + KEY_ST_CHAT_MESSAGE_ID + " = ?"
                + " AND " + KEY_ST_CHAT_MESSAGE_UNREAD_STATUS + " = 1";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        int count = 0;

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count;
    }

    /**
     * Tells whether op_shipment holds a row with this _id; it runs the same query as
     * isShipmentStored.
     */
    public boolean isValidShipmentId(String shipmentId) {
        String query = "SELECT  * FROM " + TABLE_SHIPMENT + " WHERE " + "_id" + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId)});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every message row, pending ones included; dialog rows stay.
     */
    public void removeChatMessage() {
        db.delete(TABLE_ST_CHAT_MESSAGE, null, null);
    }

    /**
     * Deletes only the DELIVERED and READ statuses; a row with any other status remains.
     */
    public void removeNonPendingChatMessage() {
        String query = "DELETE FROM " + TABLE_ST_CHAT_MESSAGE + " WHERE "
                + KEY_ST_CHAT_MESSAGE_STATUS + " = '" + STChatMessageInfo.Status.DELIVERED.toString() + "'"
                + " OR " + KEY_ST_CHAT_MESSAGE_STATUS + " = '" + STChatMessageInfo.Status.READ.toString() + "'";

        db.execSQL(query); // clear all messages that is not in pending status
    }

    /**
     * True when op_shipment has at least one row, whatever its status.
     */
    public boolean isLocalShipmentAvailable() {
        String query = "SELECT  * FROM " + TABLE_SHIPMENT;

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first shipment whose sensor column equals the given name, rebuilt with its JSON
     * parts, or null when none matches.
     */
    public STShipmentInfo getShipmentWithSensor(String sensorName) {

        STShipmentInfo shipmentInfo = null;
        String selectQuery = "SELECT  * FROM " + TABLE_SHIPMENT + " WHERE "
                + "sensor" + " = ? ";
        String[] selectArgs = {String.valueOf(sensorName)};

        db.rawQuery(selectQuery, selectArgs);

        System.out.println("IKT-Query: " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, selectArgs);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            // This column-to-setter mapping must stay in step with getShipmentList and
            // storeShipment, since all three name the same columns by text.
            shipmentInfo = new STShipmentInfo();
            shipmentInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
            shipmentInfo.setVol(cursor.getString(cursor.getColumnIndex("vol")));
            shipmentInfo.setWt(cursor.getString(cursor.getColumnIndex("wt")));
            shipmentInfo.setQty(cursor.getString(cursor.getColumnIndex("qty")));
            shipmentInfo.setLoadType(cursor.getString(cursor.getColumnIndex("loadType")));
            shipmentInfo.setHouseRefNbr(cursor.getString(cursor.getColumnIndex("houseRefNbr")));
            shipmentInfo.setTrackingNbr(cursor.getString(cursor.getColumnIndex("trackingNbr")));
            shipmentInfo.setDeliveryEndDt(cursor.getString(cursor.getColumnIndex("deliveryEndDt")));
            shipmentInfo.setDeliveryStartDt(cursor.getString(cursor.getColumnIndex("deliveryStartDt")));
            shipmentInfo.setPickupEndDt(cursor.getString(cursor.getColumnIndex("pickupEndDt")));
            shipmentInfo.setPickupStartDt(cursor.getString(cursor.getColumnIndex("pickupStartDt")));
            shipmentInfo.setProductDescription(cursor.getString(cursor.getColumnIndex("productDescription")));
            shipmentInfo.setCommodity(cursor.getString(cursor.getColumnIndex("commodity")));
            shipmentInfo.setCustomerReference(cursor.getString(cursor.getColumnIndex("customerReference")));
            shipmentInfo.setShipmentNbr(cursor.getString(cursor.getColumnIndex("shipmentNumber")));
            shipmentInfo.setUpdated(cursor.getString(cursor.getColumnIndex("updated")));
            shipmentInfo.setCreated(cursor.getString(cursor.getColumnIndex("created")));
            shipmentInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            shipmentInfo.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            shipmentInfo.setDriver(cursor.getString(cursor.getColumnIndex("driver")));
            shipmentInfo.setActualPickupDt(cursor.getString(cursor.getColumnIndex("actualPickupDt")));
            shipmentInfo.setActualDeliveryDt(cursor.getString(cursor.getColumnIndex("actualDeliveryDt")));

            Gson gson = new Gson();

            // Gson turns the stored JSON text back into objects; a column holding the text null
            // yields a null object.
            STShipmentCompanyConfig companyConfig = gson.fromJson(cursor.getString(cursor.getColumnIndex("companyConfig")), STShipmentCompanyConfig.class);
            STShipmentAddress pickupAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("pickup")), STShipmentAddress.class);
            STShipmentAddress deliveryAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("delivery")), STShipmentAddress.class);

            shipmentInfo.setCompanyConfig(companyConfig);
            shipmentInfo.setPickup(pickupAddress);
            shipmentInfo.setDelivery(deliveryAddress);

            // parse shipment stops from JsonArray string
            STShipmentStop[] stops;
            String stopJsonArray = cursor.getString(cursor.getColumnIndex("stops"));
            List<STShipmentStop> stopList = new ArrayList<>();

            // storeShipment writes Gson's text null when a shipment has no stops; new JSONArray
            // rejects that text, the JSONException is printed, and stops stay unset.
            if (stopJsonArray != null && !stopJsonArray.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(stopJsonArray);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each array element is turned back into a string and handed to Gson, so
                        // org.json splits the array and Gson fills the fields.
                        STShipmentStop shipmentStop = gson.fromJson(jsonArray.getJSONObject(j).toString(), STShipmentStop.class);
                        stopList.add(shipmentStop);
                    }

                    stops = stopList.toArray(new STShipmentStop[stopList.size()]);
                    shipmentInfo.setStops(stops);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            shipmentInfo.setSensor(cursor.getString(cursor.getColumnIndex("sensor")));

            // parse shipment alerts from JsonArray string
            STAlertInfo[] alerts;
            String alertsJsonArray = cursor.getString(cursor.getColumnIndex("alerts"));
            List<STAlertInfo> alertList = new ArrayList<>();

            // Alerts follow the same path as stops, with the same handling of empty, null or
            // malformed text.
            if (alertsJsonArray != null && !alertsJsonArray.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(alertsJsonArray);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        STAlertInfo alert = gson.fromJson(jsonArray.getJSONObject(j).toString(), STAlertInfo.class);
                        alertList.add(alert);
                    }

                    alerts = alertList.toArray(new STAlertInfo[alertList.size()]);
                    shipmentInfo.setAlerts(alerts);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return shipmentInfo;
    }
    /**
     * Get  list
     *
     * @return List<STShipmentInfo>
     */
    public List<STShipmentInfo> getShipmentList(String pageNumber, String recordPerPage, String searchKeyword, String orderBy, String pickupDateFilter, String filterType) {

        // Page numbers start at 1: page 3 with 20 per page gives (3 - 1) * 20 = 40 as the row
        // offset. Both strings must parse as integers, or NumberFormatException is thrown before
        // any query runs.
        int limitCount = (Integer.parseInt(pageNumber) - 1) * Integer.parseInt(recordPerPage);

        String orderWhereClause = "";
        String searchKeyClause = null;
        List<String> queryArgs = new ArrayList<>();

        if (orderBy != null) {
            // The two start-date columns are wrapped in datetime() so stored date text orders as
            // time. Any other orderBy text goes into the SQL unchanged, so it must be a valid
            // column name, optionally followed by ASC or DESC.
            if (orderBy.equalsIgnoreCase("pickupStartDt") || orderBy.equalsIgnoreCase("deliveryStartDt")) {
                orderWhereClause = " ORDER BY datetime(" + orderBy + ")";
            } else {
                orderWhereClause = " ORDER BY " + orderBy;
            }
        } else {
            orderWhereClause = " ORDER BY shipmentNumber";
        }

        // check search filter
        if (searchKeyword.contains("search")) {
            // The keyword arrives as search!term, and splitting on ! puts the term at index 1; for
            // example, search!ABC becomes %ABC%. Text without a ! after search throws
            // ArrayIndexOutOfBoundsException, and searchKeyword itself must not be null.
            String[] keywordArray = searchKeyword.split("!");
            String likeKeyword = "%" + keywordArray[1] + "%";
            // pickup and delivery hold address JSON, so LIKE can match any text inside those
            // objects, key names included.
            searchKeyClause = " AND (A.shipmentNumber LIKE ?"
                    + " OR A.loadType LIKE ?"
                    + " OR A.productDescription LIKE ?"
                    + " OR A.pickup LIKE ?"
                    + " OR A.delivery LIKE ?" + ")";
            // One bound argument for each ? in the clause above; this count of five must match the
            // number of LIKE tests.
            for (int k = 0; k < 5; k++) {
                queryArgs.add(likeKeyword);
            }
        }

        String selectQuery = "SELECT A.* FROM " + TABLE_SHIPMENT + " A WHERE 1 = 1";
        if (searchKeyClause != null) {
            selectQuery = selectQuery + searchKeyClause;
        } else if (pickupDateFilter != null && !pickupDateFilter.equals("")) {
            selectQuery = selectQuery + " AND pickupStartDt LIKE ?";
            queryArgs.add(pickupDateFilter + "%");
        }

        // Delivered and TENDER select that exact status, and any other non-null filterType selects
        // the remaining rows.
        if (filterType != null) {
            if (filterType.equals("Delivered")) {
                selectQuery = selectQuery + " AND status='Delivered'";
            } else if (filterType.equals("TENDER")) {
                selectQuery = selectQuery + " AND status='TENDER'";
            } else {
                // The status tests are grouped in parentheses so they combine with any search or
                // date clause. Rows with a NULL status are included, as are rows whose status is
                // neither 'Delivered' nor 'TENDER', such as empty or 'null' text.
                selectQuery = selectQuery + " AND (status IS NULL OR (status!='Delivered' AND status!='TENDER'))";
            }
        } else {
            // With no filterType, Delivered rows are left out; a NULL status makes this comparison
            // NULL, so those rows are left out as well.
            selectQuery = selectQuery + " AND status!='Delivered'";
        }

        // ORDER BY has to follow every WHERE part and come before LIMIT.
        selectQuery = selectQuery + orderWhereClause;

        // SQLite reads LIMIT a, b as offset a and count b, so page 3 of 20 gives LIMIT 40, 20.
        // Page 1 gives offset 0, so no LIMIT is added and every matching row is returned.
        if (limitCount != 0) {
            selectQuery = selectQuery
                    + " LIMIT " + String.valueOf(limitCount) + ", " + recordPerPage;
        }

        System.out.println("IKT-Query: " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, queryArgs.toArray(new String[queryArgs.size()]));
        // The loop below tests isAfterLast, which is true at once on an empty result, so the list
        // then stays empty.
        cursor.moveToFirst();

        // looping through all rows and adding to list
        List<STShipmentInfo> shipmentList = new ArrayList<>();
        while (cursor.isAfterLast() == false) {

            STShipmentInfo shipmentInfo = new STShipmentInfo();
            shipmentInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
            shipmentInfo.setVol(cursor.getString(cursor.getColumnIndex("vol")));
            shipmentInfo.setWt(cursor.getString(cursor.getColumnIndex("wt")));
            shipmentInfo.setQty(cursor.getString(cursor.getColumnIndex("qty")));
            shipmentInfo.setLoadType(cursor.getString(cursor.getColumnIndex("loadType")));
            shipmentInfo.setHouseRefNbr(cursor.getString(cursor.getColumnIndex("houseRefNbr")));
            shipmentInfo.setTrackingNbr(cursor.getString(cursor.getColumnIndex("trackingNbr")));
            shipmentInfo.setDeliveryEndDt(cursor.getString(cursor.getColumnIndex("deliveryEndDt")));
            shipmentInfo.setDeliveryStartDt(cursor.getString(cursor.getColumnIndex("deliveryStartDt")));
            shipmentInfo.setPickupEndDt(cursor.getString(cursor.getColumnIndex("pickupEndDt")));
            shipmentInfo.setPickupStartDt(cursor.getString(cursor.getColumnIndex("pickupStartDt")));
            shipmentInfo.setProductDescription(cursor.getString(cursor.getColumnIndex("productDescription")));
            shipmentInfo.setCommodity(cursor.getString(cursor.getColumnIndex("commodity")));
            shipmentInfo.setCustomerReference(cursor.getString(cursor.getColumnIndex("customerReference")));
            shipmentInfo.setShipmentNbr(cursor.getString(cursor.getColumnIndex("shipmentNumber")));
            shipmentInfo.setUpdated(cursor.getString(cursor.getColumnIndex("updated")));
            shipmentInfo.setCreated(cursor.getString(cursor.getColumnIndex("created")));
            shipmentInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            shipmentInfo.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            shipmentInfo.setDriver(cursor.getString(cursor.getColumnIndex("driver")));
            shipmentInfo.setActualPickupDt(cursor.getString(cursor.getColumnIndex("actualPickupDt")));
            shipmentInfo.setActualDeliveryDt(cursor.getString(cursor.getColumnIndex("actualDeliveryDt")));

            // A new Gson is built for each row; the mapping matches getShipmentWithSensor field
            // for field.
            Gson gson = new Gson();

            STShipmentCompanyConfig companyConfig = gson.fromJson(cursor.getString(cursor.getColumnIndex("companyConfig")), STShipmentCompanyConfig.class);
            STShipmentAddress pickupAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("pickup")), STShipmentAddress.class);
            STShipmentAddress deliveryAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("delivery")), STShipmentAddress.class);

            shipmentInfo.setCompanyConfig(companyConfig);
            shipmentInfo.setPickup(pickupAddress);
            shipmentInfo.setDelivery(deliveryAddress);

            // parse shipment stops from JsonArray string
            STShipmentStop[] stops;
            String stopJsonArray = cursor.getString(cursor.getColumnIndex("stops"));
            List<STShipmentStop> stopList = new ArrayList<>();

            if (stopJsonArray != null && !stopJsonArray.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(stopJsonArray);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        STShipmentStop shipmentStop = gson.fromJson(jsonArray.getJSONObject(j).toString(), STShipmentStop.class);
                        stopList.add(shipmentStop);
                    }

                    stops = stopList.toArray(new STShipmentStop[stopList.size()]);
                    shipmentInfo.setStops(stops);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            shipmentInfo.setSensor(cursor.getString(cursor.getColumnIndex("sensor")));

            // parse shipment alerts from JsonArray string
            STAlertInfo[] alerts;
            String alertsJsonArray = cursor.getString(cursor.getColumnIndex("alerts"));
            List<STAlertInfo> alertList = new ArrayList<>();

            if (alertsJsonArray != null && !alertsJsonArray.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(alertsJsonArray);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        STAlertInfo alert = gson.fromJson(jsonArray.getJSONObject(j).toString(), STAlertInfo.class);
                        alertList.add(alert);
                    }

                    alerts = alertList.toArray(new STAlertInfo[alertList.size()]);
                    shipmentInfo.setAlerts(alerts);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            shipmentList.add(shipmentInfo);
            // Moving past the last row makes isAfterLast true, which ends the loop.
            cursor.moveToNext();
        }

        // close cursor
        cursor.close();

        return shipmentList;
    }

    /**
     * Add shipment to DB
     *
     * @param shipmentInfo Object
     */
    public void storeShipment(STShipmentInfo shipmentInfo) {

        // Flattens the shipment into one row. Pickup, delivery, company config, stops and alerts
        // become Gson JSON, and the four start and end dates are copied out of the pickup and
        // delivery objects. Pickup and delivery must be non-null, because their getters are called
        // directly.
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put("_id", shipmentInfo.getId());
        values.put("vol", shipmentInfo.getVol());
        values.put("wt", shipmentInfo.getWt());
        values.put("qty", shipmentInfo.getQty());
        values.put("loadType", shipmentInfo.getLoadType());
        values.put("houseRefNbr", shipmentInfo.getHouseRefNbr());
        values.put("trackingNbr", shipmentInfo.getTrackingNbr());
        values.put("productDescription", shipmentInfo.getProductDescription());
        values.put("commodity", shipmentInfo.getCommodity());
        values.put("customerReference", shipmentInfo.getCustomerReference());
        values.put("shipmentNumber", shipmentInfo.getShipmentNbr());
        values.put("updated", shipmentInfo.getUpdated());
        values.put("created", shipmentInfo.getCreated());
        values.put("pickup", gson.toJson(shipmentInfo.getPickup()));
        values.put("delivery", gson.toJson(shipmentInfo.getDelivery()));
        values.put("company", shipmentInfo.getCompany());
        values.put("actualPickupDt", shipmentInfo.getActualPickupDt());
        values.put("actualDeliveryDt", shipmentInfo.getActualDeliveryDt());
        values.put("driver", shipmentInfo.getDriver());
        values.put("companyConfig", gson.toJson(shipmentInfo.getCompanyConfig()));
        // Copying these dates into their own columns lets getShipmentList filter on pickupStartDt
        // and sort through datetime() without parsing JSON.
        values.put("deliveryEndDt", shipmentInfo.getDelivery().getEndDt());
        values.put("deliveryStartDt", shipmentInfo.getDelivery().getStartDt());
        values.put("pickupEndDt", shipmentInfo.getPickup().getEndDt());
        values.put("pickupStartDt", shipmentInfo.getPickup().getStartDt());
        values.put("stops", gson.toJson(shipmentInfo.getStops()));
        values.put("sensor", shipmentInfo.getSensor());
        values.put("alerts", gson.toJson(shipmentInfo.getAlerts()));
        values.put("status", shipmentInfo.getStatus());
        // The existence check, the queue check and the write all run inside one transaction.
        db.beginTransaction();

        // There are three outcomes. With no stored row, the shipment is inserted. A stored row
        // with no unprocessed, processing or on_hold op_queue entry is replaced. A stored row with
        // such an entry is left as it is.
        if (isShipmentStored(shipmentInfo.getId())) {
            if (!isShipmentInQueue(shipmentInfo)) { // only update if it is not in queue
                updateShipment(shipmentInfo.getId(), values);
            }
        } else {
            db.insert(TABLE_SHIPMENT, null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Replace stored shipment row
     *
     * @param shipmentId     String
     * @param shipmentValues ContentValues
     */
    private void updateShipment(String shipmentId, ContentValues shipmentValues) {

        // Replaces the row rather than updating it: the old row is deleted and the new one
        // inserted, so it gets a new sequence_number, and isViewed, absent from the values, goes
        // back to NULL.
        String query = "DELETE FROM " + TABLE_SHIPMENT
                + " WHERE _id=?";

        db.execSQL(query, new Object[]{String.valueOf(shipmentId)});

        db.insert(TABLE_SHIPMENT, null, shipmentValues);
    }

    /**
     * Update Shipment
     *
     * @param shipmentInfo Object
     */
    public void updateShipment(STShipmentInfo shipmentInfo) {

        // Updates the row in place by _id, so sequence_number and isViewed are kept. Unlike
        // storeShipment, it skips the queue check and inserts nothing when no row matches. Pickup
        // and delivery must be non-null here too.
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put("vol", shipmentInfo.getVol());
        values.put("wt", shipmentInfo.getWt());
        values.put("qty", shipmentInfo.getQty());
        values.put("loadType", shipmentInfo.getLoadType());
        values.put("productDescription", shipmentInfo.getProductDescription());
        values.put("commodity", shipmentInfo.getCommodity());
        values.put("customerReference", shipmentInfo.getCustomerReference());
        values.put("shipmentNumber", shipmentInfo.getShipmentNbr());
        values.put("updated", shipmentInfo.getUpdated());
        values.put("created", shipmentInfo.getCreated());
        values.put("pickup", gson.toJson(shipmentInfo.getPickup()));
        values.put("delivery", gson.toJson(shipmentInfo.getDelivery()));
        values.put("company", shipmentInfo.getCompany());
        values.put("actualPickupDt", shipmentInfo.getActualPickupDt());
        values.put("actualDeliveryDt", shipmentInfo.getActualDeliveryDt());
        values.put("driver", shipmentInfo.getDriver());
        values.put("companyConfig", gson.toJson(shipmentInfo.getCompanyConfig()));
        values.put("deliveryEndDt", shipmentInfo.getDelivery().getEndDt());
        values.put("deliveryStartDt", shipmentInfo.getDelivery().getStartDt());
        values.put("pickupEndDt", shipmentInfo.getPickup().getEndDt());
        values.put("pickupStartDt", shipmentInfo.getPickup().getStartDt());
        values.put("stops", gson.toJson(shipmentInfo.getStops()));
        values.put("sensor", shipmentInfo.getSensor());
        values.put("alerts", gson.toJson(shipmentInfo.getAlerts()));
        values.put("status", shipmentInfo.getStatus());

        db.beginTransaction();

        String[] args = {shipmentInfo.getId()};
        db.update(TABLE_SHIPMENT, values, "_id=?", args);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Update Shipment status
     *
     * @param shipmentId String
     * @param status     String
     */
    public void updateShipmentStatus(String shipmentId, String status) {

        // Changes only the status column of rows matching the _id; when nothing matches, nothing
        // changes.
        ContentValues values = new ContentValues();
        values.put("status", status);

        String[] args = {shipmentId};
        db.update(TABLE_SHIPMENT, values, "_id=?", args);
    }

    /**
     * Update Shipment isViewed
     *
     * @param shipmentId String
     */
    public void setShipmentViewed(String shipmentId) {

        // isViewed is the text '1'; storeShipment does not set it, so newly stored rows start as
        // NULL.
        ContentValues values = new ContentValues();
        values.put("isViewed", "1");

        String[] args = {shipmentId};
        db.update(TABLE_SHIPMENT, values, "_id=?", args);
    }

    /**
     * Delete Shipment by Id
     *
     * @param shipmentId String
     */
    public void removeShipment(String shipmentId) {

        // Removes every row with this _id; address, picture and queue rows are not touched.
        System.out.println("IKT-deleting shipment with ID: " + shipmentId);

        String query = "DELETE FROM " + TABLE_SHIPMENT
                + " WHERE _id=?";

        db.execSQL(query, new Object[]{String.valueOf(shipmentId)});
    }

    /**
     * Checking Shipment is stored
     *
     * @param shipmentId String
     * @return flag
     */
    public boolean isShipmentStored(String shipmentId) {

        // Fetches the matching rows and counts them; storeShipment uses the result to choose
        // between insert and replace.
        String query = "SELECT  * FROM " + TABLE_SHIPMENT + " WHERE "
                + "_id" + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId)});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checking Shipment with given status is available
     *
     * @param status String
     * @return flag
     */
    public boolean isShipmentWithStatusAvailable(String status) {

        // True when at least one shipment has exactly this status text; the comparison uses
        // SQLite's default binary collation, so case matters.
        String query = "SELECT  * FROM " + TABLE_SHIPMENT + " WHERE "
                + "status" + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(status)});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create Sensor data queue
     */
    public void createSensorDataUploadQueue(STSensorInfo sensorInfo) {
        // Adds an unprocessed shipment_sensor_update row to op_queue for one sensor reading. The
        // four readings are packed into one text as
        // light:<light>|h2o:<humidity>|temp:<object>|ambient:<ambient>; readings that print as 12,
        // 40, 21.5 and 20 give light:12|h2o:40|temp:21.5|ambient:20.
        ContentValues values = new ContentValues();

        Log.d("IKT-DBHandler", "createSensorDataUploadQueue: sensorData: " + sensorInfo.getSensorData().toString());

        StringBuilder sensorValueBuilder = new StringBuilder();
        sensorValueBuilder.append("light");
        sensorValueBuilder.append(":");
        sensorValueBuilder.append(sensorInfo.getLight());
        sensorValueBuilder.append("|");
        sensorValueBuilder.append("h2o");
        sensorValueBuilder.append(":");
        sensorValueBuilder.append(sensorInfo.getHumidity());
        sensorValueBuilder.append("|");
        sensorValueBuilder.append("temp");
        sensorValueBuilder.append(":");
        sensorValueBuilder.append(sensorInfo.getTempObj());
        sensorValueBuilder.append("|");
        sensorValueBuilder.append("ambient");
        sensorValueBuilder.append(":");
        sensorValueBuilder.append(sensorInfo.getTempAmbient());

        System.out.println("IKT-sensor-data: " + sensorValueBuilder.toString());

        Date date = new Date();
        // The created date uses the T-separated pattern in the device's default time zone, while
        // st_queue updates use a space-separated pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String processedDate = dateFormat.format(date);

        // The tag marks the row type, and unprocessed makes the row count toward getQueueNumber
        // and isQueueAvailable.
        values.put(KEY_QUEUE_TAG, "shipment_sensor_update");
        values.put(KEY_QUEUE_STATUS, "unprocessed");
        values.put(KEY_QUEUE_CREATED_DATE, processedDate);
        // Columns that have no value for a sensor row are set to empty text rather than left NULL.
        values.put(KEY_QUEUE_PROCESSED_DATE, "");
        values.put(KEY_SHIPMENT_ID, sensorInfo.getShipmentId());
        values.put(KEY_SHIPMENT_NUM, "");
        values.put(KEY_UPDATE_TIME, "");
        values.put(KEY_UPDATE_COUNT, "");
        // The sensor action goes into reason_code, and the coordinates go into the latitude and
        // longitude columns.
        values.put(KEY_REASON_CODE, sensorInfo.getAction());
        values.put(KEY_RECIPIENT_NAME, "");
        values.put(KEY_LATITUDE, sensorInfo.getLatitude());
        values.put(KEY_LONGITUDE, sensorInfo.getLongitude());
        values.put(KEY_ORDER_STATUS, "");
        values.put(KEY_FILE_PATH, "");
        values.put(KEY_FILE_ID, "");
        values.put(KEY_GENERAL_1, sensorInfo.getEventDate()); // measurement time
        values.put(KEY_GENERAL_2, sensorValueBuilder.toString()); // sensor value string
        values.put(KEY_GENERAL_3, sensorInfo.getTagAddress()); // tag address
        values.put(KEY_GENERAL_4, sensorInfo.getSpeed()); // speed
        values.put(KEY_GENERAL_5, sensorInfo.getBearing()); // Heading angle

        db.insert(TABLE_QUEUE, null, values);

    }

    /**
     * Store Shipment Detail Photo
     *
     * @param podInfo Object
     */
    public void createShipmentPod(STShipmentDetailPhoto podInfo) {

        // Inserts a photo row as given, without looking for an existing row with the same path;
        // the path-based update and delete then act on every row that shares that path.
        ContentValues values = new ContentValues();
        values.put(KEY_ST_QUEUE_PIC_SHIPMENT_ID, podInfo.getShipmentId());
        values.put(KEY_ST_QUEUE_PIC_PATH, podInfo.getPath());
        values.put(KEY_ST_QUEUE_PIC_URL, podInfo.getUrl());
        values.put(KEY_ST_QUEUE_PIC_OPERATION, podInfo.getOperation());
        values.put(KEY_ST_QUEUE_PIC_TYPE, podInfo.getPodType());
        values.put(KEY_ST_QUEUE_PIC_STATUS, podInfo.getStatus());
        values.put(KEY_ST_QUEUE_PIC_TITLE, podInfo.getTitle());
        values.put(KEY_ST_QUEUE_PIC_EVENT_ID, podInfo.getEventId());
        values.put(KEY_ST_QUEUE_PIC_CATEGORY, podInfo.getCategory());
        values.put(KEY_ST_QUEUE_PIC_DESCRIPTION, podInfo.getDescription());
        values.put(KEY_ST_QUEUE_PIC_CREATED_DATE, podInfo.getCreatedDate());
        values.put(KEY_ST_QUEUE_PIC_UPDATED_DATE, podInfo.getUpdatedDate());

        db.insert(TABLE_ST_SHIPMENT_POD, null, values);

    }

    /**
     * Update Shipment Detail Photo
     *
     * @param podInfo Object
     */
    public void updateShipmentPod(STShipmentDetailPhoto podInfo) {

        // Matches rows by file path and rewrites every field except shipmentId and createdDate. A
        // path changed in podInfo finds no row and updates nothing.
        ContentValues values = new ContentValues();
        values.put(KEY_ST_QUEUE_PIC_PATH, podInfo.getPath());
        values.put(KEY_ST_QUEUE_PIC_URL, podInfo.getUrl());
        values.put(KEY_ST_QUEUE_PIC_OPERATION, podInfo.getOperation());
        values.put(KEY_ST_QUEUE_PIC_TYPE, podInfo.getPodType());
        values.put(KEY_ST_QUEUE_PIC_STATUS, podInfo.getStatus());
        values.put(KEY_ST_QUEUE_PIC_TITLE, podInfo.getTitle());
        values.put(KEY_ST_QUEUE_PIC_EVENT_ID, podInfo.getEventId());
        values.put(KEY_ST_QUEUE_PIC_CATEGORY, podInfo.getCategory());
        values.put(KEY_ST_QUEUE_PIC_DESCRIPTION, podInfo.getDescription());
        values.put(KEY_ST_QUEUE_PIC_UPDATED_DATE, podInfo.getUpdatedDate());

        db.beginTransaction();

        String[] args = {podInfo.getPath()};
        db.update(TABLE_ST_SHIPMENT_POD, values, "path=?", args);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every photo row, oldest queue_id first. The constructor takes id, shipment id, url,
     * path, operation, type, status, title, description, created, updated, event id and category
     * in that order, which differs from the table's column order, so keep those positions when
     * editing.
     */
    public List<STShipmentDetailPhoto> getShipmentPod() {

        String selectQuery = "SELECT *  FROM " + TABLE_ST_SHIPMENT_POD + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<STShipmentDetailPhoto> podList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                STShipmentDetailPhoto podInfo = new STShipmentDetailPhoto(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_SHIPMENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_PATH)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_OPERATION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_UPDATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_EVENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CATEGORY)));
                Log.d(TAG, "getShipmentPod: IKT-podInfo: " + podInfo.toString());
                podList.add(podInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return podList;
    }

    /**
     * Get shipment detail photo list for given status
     *
     * @param status String
     * @return List<STShipmentDetailPhoto>
     */
    public List<STShipmentDetailPhoto> getShipmentPodList(String status) {
        // Photos with one status across all shipments, oldest first, built with the same
        // positional constructor as getShipmentPod.
        String query = "SELECT *  FROM " + TABLE_ST_SHIPMENT_POD + " WHERE "
                + KEY_ST_QUEUE_PIC_STATUS + " = ?"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(status)});

        List<STShipmentDetailPhoto> podList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                podList.add(new STShipmentDetailPhoto(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_SHIPMENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_PATH)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_OPERATION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_UPDATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_EVENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CATEGORY))));

            } while (cursor.moveToNext());
        }

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return podList;
    }

    /**
     * Narrows the status filter to one shipment; both values are bound as arguments.
     */
    public List<STShipmentDetailPhoto> getShipmentPodList(String shipmentId, String status) {
        String query = "SELECT *  FROM " + TABLE_ST_SHIPMENT_POD + " WHERE "
                + KEY_ST_QUEUE_PIC_SHIPMENT_ID + " = ?"
                + " AND " + KEY_ST_QUEUE_PIC_STATUS + " = ?"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId), String.valueOf(status)});

        List<STShipmentDetailPhoto> podList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                podList.add(new STShipmentDetailPhoto(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_SHIPMENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_PATH)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_OPERATION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_UPDATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_EVENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CATEGORY))));

            } while (cursor.moveToNext());
        }

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return podList;
    }

    /**
     * Adds operation to the shipment and status filters.
     */
    public List<STShipmentDetailPhoto> getShipmentPodListForShipment(String shipmentId, String operation, String status) {
        String query = "SELECT *  FROM " + TABLE_ST_SHIPMENT_POD + " WHERE "
                + KEY_ST_QUEUE_PIC_SHIPMENT_ID + " = ?"
                + " AND " + KEY_ST_QUEUE_PIC_OPERATION + " = ?"
                + " AND " + KEY_ST_QUEUE_PIC_STATUS + " = ?"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId), String.valueOf(operation), String.valueOf(status)});

        List<STShipmentDetailPhoto> podList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                podList.add(new STShipmentDetailPhoto(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_SHIPMENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_PATH)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_OPERATION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_UPDATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_EVENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CATEGORY))));

            } while (cursor.moveToNext());
        }

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return podList;
    }

    /**
     * Filters on type instead of status, so rows of every upload status come back.
     */
    public List<STShipmentDetailPhoto> getShipmentPodByType(String shipmentId, String operation, String type) {
        String query = "SELECT *  FROM " + TABLE_ST_SHIPMENT_POD + " WHERE "
                + KEY_ST_QUEUE_PIC_SHIPMENT_ID + " = ?"
                + " AND " + KEY_ST_QUEUE_PIC_OPERATION + " = ?"
                + " AND " + KEY_ST_QUEUE_PIC_TYPE + " = ?"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Log.d(TAG, "getShipmentPodByType: IKT-selectQuery: " + query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentId), String.valueOf(operation), String.valueOf(type)});

        List<STShipmentDetailPhoto> podList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                STShipmentDetailPhoto podInfo = new STShipmentDetailPhoto(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_SHIPMENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_PATH)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_OPERATION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_UPDATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_EVENT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_PIC_CATEGORY)));
                Log.d(TAG, "getShipmentPodByType: IKT-podInfo: " + podInfo.toString());
                podList.add(podInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return podList;
    }

    /**
     * Delete queued shipment detail photo by path
     *
     * @param podInfo Object
     */
    public void removeShipmentPod(STShipmentDetailPhoto podInfo) {

        // Deletes every photo row that shares this path, whatever its shipment or status.
        String query = "DELETE FROM " + TABLE_ST_SHIPMENT_POD
                + " WHERE path=?";

        db.execSQL(query, new Object[]{String.valueOf(podInfo.getPath())});
    }

    /**
     * Create new queue
     *
     * @param queueInfo
     */
    public void createStQueue(STQueueInfo queueInfo) {
        // Inserts one st_queue row; queue_id comes from AUTOINCREMENT and is not taken from
        // queueInfo.
        ContentValues values = new ContentValues();
        values.put(KEY_ST_QUEUE_SHIPMENT_ID, queueInfo.getShipmentId());
        values.put(KEY_ST_QUEUE_URL, queueInfo.getUrl());
        values.put(KEY_ST_QUEUE_ENTITY, queueInfo.getEntity());
        values.put(KEY_ST_QUEUE_TAG, queueInfo.getTag());
        values.put(KEY_ST_QUEUE_DESC, queueInfo.getDescription());
        values.put(KEY_ST_QUEUE_STATUS, queueInfo.getStatus());
        values.put(KEY_ST_QUEUE_CREATED_DATE, queueInfo.getCreatedDate());
        values.put(KEY_ST_QUEUE_UPDATED_DATE, queueInfo.getUpdatedDate());

        db.insert(TABLE_ST_QUEUE, null, values);
    }

    /**
     * Reads op_queue rows of one status into maps keyed by column name. Values are read by
     * positions 0 to 20, which match only while CREATE_OP_QUEUE_TABLE keeps its column order and
     * count.
     */
    public List<HashMap<String, String>> getQueueList(String status) {
        String query = "SELECT *  FROM " + TABLE_QUEUE + " WHERE " + KEY_QUEUE_STATUS + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(status)});

        List<HashMap<String, String>> queueList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> queue = new HashMap<>();
                // Index 0 is queue_id, 5 is shipment_id, and 16 to 20 are the five general
                // columns; for example, general_2 holds the packed sensor text.
                queue.put(KEY_QUEUE_ID, cursor.getString(0));
                queue.put(KEY_QUEUE_TAG, cursor.getString(1));
                queue.put(KEY_QUEUE_STATUS, cursor.getString(2));
                queue.put(KEY_QUEUE_CREATED_DATE, cursor.getString(3));
                queue.put(KEY_QUEUE_PROCESSED_DATE, cursor.getString(4));
                queue.put(KEY_SHIPMENT_ID, cursor.getString(5));
                queue.put(KEY_SHIPMENT_NUM, cursor.getString(6));
                queue.put(KEY_UPDATE_TIME, cursor.getString(7));
                queue.put(KEY_UPDATE_COUNT, cursor.getString(8));
                queue.put(KEY_REASON_CODE, cursor.getString(9));
                queue.put(KEY_RECIPIENT_NAME, cursor.getString(10));
                queue.put(KEY_LATITUDE, cursor.getString(11));
                queue.put(KEY_LONGITUDE, cursor.getString(12));
                queue.put(KEY_ORDER_STATUS, cursor.getString(13));
                queue.put(KEY_FILE_PATH, cursor.getString(14));
                queue.put(KEY_FILE_ID, cursor.getString(15));
                queue.put(KEY_GENERAL_1, cursor.getString(16));
                queue.put(KEY_GENERAL_2, cursor.getString(17));
                queue.put(KEY_GENERAL_3, cursor.getString(18));
                queue.put(KEY_GENERAL_4, cursor.getString(19));
                queue.put(KEY_GENERAL_5, cursor.getString(20));
                queueList.add(queue);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return queueList;
    }

    /**
     * Maps st_queue rows of one status to STQueueInfo, oldest first, reading columns by name so
     * their order in the table does not matter.
     */
    public List<STQueueInfo> getStQueueList(String status) {
        String query = "SELECT *  FROM " + TABLE_ST_QUEUE + " WHERE " + KEY_ST_QUEUE_STATUS + " = ?"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(status)});

        List<STQueueInfo> queueList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                STQueueInfo queueInfo = new STQueueInfo(cursor.getInt(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ENTITY)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_TAG)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_DESC)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_UPDATED_DATE)));
                // The constructor takes no shipment id, so it is set after construction.
                queueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_SHIPMENT_ID)));
                queueList.add(queueInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return queueList;
    }

    /**
     * Same map layout as getQueueList, for rows still unprocessed or processing; no ORDER BY is
     * given, so row order is up to SQLite.
     */
    public List<HashMap<String, String>> getQueueListForView() {
        String query = "SELECT *  FROM " + TABLE_QUEUE + " WHERE " + KEY_QUEUE_STATUS + " = 'unprocessed'" + " OR " + KEY_QUEUE_STATUS + " = 'processing'";

        Cursor cursor = db.rawQuery(query, null);

        List<HashMap<String, String>> queueList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> queue = new HashMap<>();
                queue.put(KEY_QUEUE_ID, cursor.getString(0));
                queue.put(KEY_QUEUE_TAG, cursor.getString(1));
                queue.put(KEY_QUEUE_STATUS, cursor.getString(2));
                queue.put(KEY_QUEUE_CREATED_DATE, cursor.getString(3));
                queue.put(KEY_QUEUE_PROCESSED_DATE, cursor.getString(4));
                queue.put(KEY_SHIPMENT_ID, cursor.getString(5));
                queue.put(KEY_SHIPMENT_NUM, cursor.getString(6));
                queue.put(KEY_UPDATE_TIME, cursor.getString(7));
                queue.put(KEY_UPDATE_COUNT, cursor.getString(8));
                queue.put(KEY_REASON_CODE, cursor.getString(9));
                queue.put(KEY_RECIPIENT_NAME, cursor.getString(10));
                queue.put(KEY_LATITUDE, cursor.getString(11));
                queue.put(KEY_LONGITUDE, cursor.getString(12));
                queue.put(KEY_ORDER_STATUS, cursor.getString(13));
                queue.put(KEY_FILE_PATH, cursor.getString(14));
                queue.put(KEY_FILE_ID, cursor.getString(15));
                queue.put(KEY_GENERAL_1, cursor.getString(16));
                queue.put(KEY_GENERAL_2, cursor.getString(17));
                queue.put(KEY_GENERAL_3, cursor.getString(18));
                queue.put(KEY_GENERAL_4, cursor.getString(19));
                queue.put(KEY_GENERAL_5, cursor.getString(20));
                queueList.add(queue);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return queueList;
    }

    /**
     * Get unprocessed & processing queue list
     *
     * @return unprocessed & processing stQueueList
     */
    public List<STQueueInfo> getStQueueListForView() {
        // Rows that are unprocessed or processing, oldest first; on_hold and any other status are
        // left out.
        String query = "SELECT *  FROM " + TABLE_ST_QUEUE + " WHERE " + KEY_ST_QUEUE_STATUS + " = 'unprocessed'" + " OR " + KEY_ST_QUEUE_STATUS + " = 'processing'"
                + " ORDER BY " + KEY_ST_QUEUE_ID + " ASC";

        Cursor cursor = db.rawQuery(query, null);

        List<STQueueInfo> queueList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                STQueueInfo queueInfo = new STQueueInfo(cursor.getInt(cursor.getColumnIndex(KEY_ST_QUEUE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_ENTITY)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_TAG)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_DESC)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_STATUS)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_CREATED_DATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_UPDATED_DATE)));
                queueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex(KEY_ST_QUEUE_SHIPMENT_ID)));
                queueList.add(queueInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return queueList;
    }

    /**
     * Loads every unprocessed row just to count them; isQueueAvailable gives the yes-or-no answer.
     */
    public int getQueueNumber() {
        return getQueueList("unprocessed").size();
    }

    /**
     * Same counting approach, applied to unprocessed st_queue rows.
     */
    public int getStQueueNumber() {
        return getStQueueList("unprocessed").size();
    }

    /**
     * True when op_queue has at least one unprocessed row.
     */
    public boolean isQueueAvailable() {
        String query = "SELECT  * FROM " + TABLE_QUEUE + " WHERE " + KEY_QUEUE_STATUS + "='unprocessed'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * storeShipment uses this to leave a stored shipment unchanged while op_queue still holds open
     * work for it. Only op_queue is checked; st_queue rows do not count.
     */
    public boolean isShipmentInQueue(STShipmentInfo shipmentInfo) {
        // The parentheses make the AND apply to all three statuses; without them it would bind
        // only to on_hold, because AND binds tighter than OR.
        String query = "SELECT  * FROM " + TABLE_QUEUE + " WHERE "
                + "(" + KEY_QUEUE_STATUS + "='unprocessed'"
                + " OR " + KEY_QUEUE_STATUS + "='processing'"
                + " OR " + KEY_QUEUE_STATUS + "='on_hold')"
                + " AND " + KEY_SHIPMENT_ID + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipmentInfo.getId())});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check new Queue is available
     *
     * @return true / false
     */
    public boolean isStQueueAvailable() {
        // Same test as isQueueAvailable, run against st_queue.
        String query = "SELECT  * FROM " + TABLE_ST_QUEUE + " WHERE " + KEY_ST_QUEUE_STATUS + "='unprocessed'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check on hold Queue is available
     *
     * @return true / false
     */
    public boolean isOnHoldQueueAvailable() {
        // True when any op_queue row is on_hold, with no shipment filter.
        String query = "SELECT  * FROM " + TABLE_QUEUE + " WHERE " + KEY_QUEUE_STATUS + "='on_hold'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check on hold ST Queue is available
     *
     * @return true / false
     */
    public boolean isOnHoldStQueueAvailable() {
        // True when any st_queue row is on_hold.
        String query = "SELECT  * FROM " + TABLE_ST_QUEUE + " WHERE " + KEY_ST_QUEUE_STATUS + "='on_hold'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks for an unprocessed op_queue row tagged updateShipment for this shipment; processing or
     * on_hold rows do not count.
     */
    public boolean isDeliveryQueueAvailable(String shipment_id) {
        String query = "SELECT  * FROM " + TABLE_QUEUE + " WHERE " + KEY_QUEUE_STATUS + "='unprocessed' AND " + KEY_SHIPMENT_ID + " = ? AND " + KEY_QUEUE_TAG + " = 'updateShipment'";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(shipment_id)});
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the op_queue row with this id; an unknown id deletes nothing.
     */
    public void removeFromQueue(String queueId) {

        String query = "DELETE FROM " + TABLE_QUEUE
                + " WHERE queue_id=?";

        db.execSQL(query, new Object[]{String.valueOf(queueId)});
    }

    /**
     * Remove Queue from table
     *
     * @param queueId String
     */
    public void removeFromStQueue(String queueId) {

        // Deletes the st_queue row with this id; op_queue is not touched.
        String query = "DELETE FROM " + TABLE_ST_QUEUE
                + " WHERE queue_id=?";

        db.execSQL(query, new Object[]{String.valueOf(queueId)});
    }

    /**
     * Sets the status only; processed_date is left as it was.
     */
    public void updateQueueStatus(String queueId, String status) {

        ContentValues values = new ContentValues();
        values.put(KEY_QUEUE_STATUS, status);

        String[] args = {queueId};
        db.update(TABLE_QUEUE, values, "queue_id=?", args);
    }

    /**
     * Update Queue Status
     *
     * @param queueId String
     * @param status  String
     */
    public void updateStQueueStatus(String queueId, String status) {

        // Also stamps updatedDate with the device's current local time in yyyy-MM-dd HH:mm:ss
        // form. KEY_QUEUE_STATUS has the same text as st_queue's status column, so it names the
        // right column here.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String updatedDate = dateFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(KEY_QUEUE_STATUS, status);
        values.put(KEY_ST_QUEUE_UPDATED_DATE, updatedDate);

        String[] args = {queueId};
        db.update(TABLE_ST_QUEUE, values, "queue_id=?", args);
    }

    /**
     * Update queue status
     *
     * @param stQueueInfo Object
     */
    public void updateStQueueStatus(STQueueInfo stQueueInfo) {

        // Same update, keyed by the object's int id converted to text; only the status is taken
        // from stQueueInfo.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String updatedDate = dateFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(KEY_QUEUE_STATUS, stQueueInfo.getStatus());
        values.put(KEY_ST_QUEUE_UPDATED_DATE, updatedDate);

        String[] args = {String.valueOf(stQueueInfo.getId())};
        db.update(TABLE_ST_QUEUE, values, "queue_id=?", args);
    }

    /**
     * True when op_log holds any row.
     */
    public boolean isLogAvailable() {
        String query = "SELECT *  FROM " + TABLE_LOG;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getCount();

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get  list
     *
     * @return List<STRequestLog>
     */
    public List<STRequestLog> getLogList() {

        // Rebuilds every log row in table order. Columns are read by position, 0 for seq_num
        // through 13 for general_5, which matches CREATE_OP_LOG_TABLE, so that statement's column
        // order must stay fixed.
        List<STRequestLog> logList = new ArrayList<>();

        String selectQuery = "SELECT *  FROM " + TABLE_LOG;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                STRequestLog log = new STRequestLog();
                log.setId(cursor.getString(0));
                log.setTag(cursor.getString(1));
                log.setRequestTime(cursor.getString(2));
                log.setRequestUrl(cursor.getString(3));
                log.setRequestMethod(cursor.getString(4));
                log.setRequestHeader(cursor.getString(5));
                log.setRequestEntity(cursor.getString(6));
                log.setResponse(cursor.getString(7));
                System.out.println("IKT-responsetime-db: " + cursor.getString(8));
                log.setResponseTime(cursor.getString(8));
                log.setGeneral1(cursor.getString(9));
                log.setGeneral2(cursor.getString(10));
                log.setGeneral3(cursor.getString(11));
                log.setGeneral4(cursor.getString(12));
                log.setGeneral5(cursor.getString(13));
                logList.add(log);
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return logList;
    }

    /**
     * Store log to SQLite DB
     *
     * @param logModel STRequestLog
     */
    public void storeLog(STRequestLog logModel) {
        // Adds one log row inside its own transaction; seq_num comes from AUTOINCREMENT.
        ContentValues values = new ContentValues();
        values.put("tag", logModel.getTag());
        values.put("req_time", logModel.getRequestTime());
        values.put("url", logModel.getRequestUrl());
        values.put("method", logModel.getRequestMethod());
        values.put("req_header", logModel.getRequestHeader());
        values.put("str_entity", logModel.getRequestEntity());
        values.put("response", logModel.getResponse());
        values.put("res_time", logModel.getResponseTime());
        values.put(KEY_GENERAL_1, logModel.getGeneral1());
        values.put(KEY_GENERAL_2, logModel.getGeneral2());
        values.put(KEY_GENERAL_3, logModel.getGeneral3());
        values.put(KEY_GENERAL_4, logModel.getGeneral4());
        values.put(KEY_GENERAL_5, logModel.getGeneral5());

        db.beginTransaction();
        db.insert(TABLE_LOG, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Update all language pack
     *
     * @param languagePack
     */
    public void updateLanguage(JSONArray languagePack) {
        // Rewrites the text of labels already stored. A label with no row is not added, because
        // update then changes zero rows. One ContentValues is reused, and each pass overwrites its
        // text before the update. Each pack must carry a data array: optJSONArray returns null
        // when it is missing, and the NullPointerException from length() is not caught.
        ContentValues values = new ContentValues();

        try {

            for (int i = 0; i < languagePack.length(); i++) {

                JSONObject langPack = languagePack.getJSONObject(i);

                String langCode = langPack.optString("lang");
                JSONArray languageStringData = langPack.optJSONArray("data");

                for (int k = 0; k < languageStringData.length(); k++) {

                    JSONObject labelData = languageStringData.getJSONObject(k);

                    String stringName = labelData.optString("id");

                    // This overload reads the key text; optString gives empty text when the key is
                    // absent.
                    values.put(KEY_STRING_TEXT, labelData.optString("text"));

                    String[] args = {langCode, stringName};
                    db.update(TABLE_LANGUAGE, values, "lang_code=? AND string_name=?", args);
                }

            }
        } catch (JSONException exe) {
            exe.printStackTrace();
        }

    }

    /**
     * Update language pack
     *
     * @param jsonObject JSONObject
     * @param context    Context
     */
    public void updateLanguage(JSONObject jsonObject, Context context) {

        // Imports a language pack only when its langVer differs from the version saved in shared
        // preferences. For each language it inserts or renames the lang_code_ref entry, then
        // inserts or updates each label by code and id.
        String langCode;
        String langName;
        String stringName;
        String stringText;

        try {

            String langVer = jsonObject.optString("langVer");
            String currentLangVer = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version");

            // Equal versions skip the whole import, so labels change only when a different version
            // text arrives.
            if (!langVer.equals(currentLangVer)) {

                // The new version is saved before any row is written.
                STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version", langVer);

                JSONArray languagePack = jsonObject.optJSONArray("languagePack");

                // languagePack must be present: optJSONArray returns null when it is absent, and
                // the NullPointerException from length() is not handled by the JSONException
                // catch.
                for (int i = 0; i < languagePack.length(); i++) {

                    JSONObject langPack = languagePack.getJSONObject(i);

                    langCode = langPack.optString("lang");
                    langName = langPack.optString("name");

                    if (!isLangCodeAvailable(langCode)) {

                        insertNewLangCode(langCode, langName);

                    } else {
                        updateLanguageCode(langCode, langName);
                    }

                    JSONArray labelArray = langPack.optJSONArray("data");

                    for (int k = 0; k < labelArray.length(); k++) {

                        JSONObject labelData = labelArray.optJSONObject(k);

                        stringName = labelData.optString("id");
                        // Labels in this format use the keys id and txt.
                        stringText = labelData.optString("txt");

                        // check is available
                        if (!isLabelAvailable(stringName, langCode)) {

                            // Missing labels are inserted with code, name and text; labels already
                            // present get only their text replaced.
                            ContentValues values = new ContentValues();

                            values.put(KEY_LANG_CODE, langCode);
                            values.put(KEY_STRING_NAME, stringName);
                            values.put(KEY_STRING_TEXT, stringText);

                            db.insert(TABLE_LANGUAGE, null, values);

                        } else {
                            ContentValues values = new ContentValues();

                            values.put(KEY_STRING_TEXT, stringText);

                            String updateQuery = KEY_LANG_CODE + "=? AND " + KEY_STRING_NAME + "=?";
                            String[] args = {langCode, stringName};

                            // Update
                            db.update(TABLE_LANGUAGE, values, updateQuery, args);
                        }

                    }
                }
            }

        } catch (JSONException exe) {
            exe.printStackTrace();
        }

    }

    /**
     * Update all language pack
     */
    public void updateLanguageST(JSONObject jsonObject) {
        // Upserts labels from a flat data array in which each element carries its own name (cd),
        // text (txt) and language (lang). The existence test looks at the name alone, while the
        // update matches language and name together.
        JSONArray languageStringData = jsonObject.optJSONArray("data");

        for (int i = 0; i < languageStringData.length(); i++) {

            JSONObject labelData = languageStringData.optJSONObject(i);

            String stringName = labelData.optString("cd");
            String stringText = labelData.optString("txt");
            String langCode = labelData.optString("lang");

            // check is available
            if (!isLabelAvailableST(stringName)) {

                ContentValues values = new ContentValues();

                values.put(KEY_LANG_CODE, langCode);
                values.put(KEY_STRING_NAME, stringName);
                values.put(KEY_STRING_TEXT, stringText);

                db.insert(TABLE_LANGUAGE, null, values);

            } else {
                ContentValues values = new ContentValues();

                values.put(KEY_STRING_TEXT, stringText);

                String updateQuery = KEY_LANG_CODE + "=? AND " + KEY_STRING_NAME + "=?";
                String[] args = {langCode, stringName};

                // Update
                db.update(TABLE_LANGUAGE, values, updateQuery, args);
            }

            // The seq of the last element becomes the saved language version; with three elements
            // it is read when i is 2. An empty array saves nothing.
            if (i == languageStringData.length() - 1) {
                STShareDataUtils.setSharedStringData(mContext, "SENSOR_TRANSPORT_SP", "current_lang_version", labelData.optString("seq"));
            }
        }
    }

    /**
     * Store language code list
     *
     * @param langCodeArray JSONArray
     */
    public void storeLangCode(JSONArray langCodeArray) {

        // Clears the table first, so the stored list becomes exactly the array given; an empty
        // array leaves the table empty.
        db.delete(TABLE_LANG_CODE_REF, null, null);

        for (int i = 0; i < langCodeArray.length(); i++) {

            // optJSONObject returns null for an element that is not an object, and the optString
            // call on it would then throw NullPointerException.
            JSONObject langCodeObj = langCodeArray.optJSONObject(i);

            ContentValues values = new ContentValues();

            values.put(KEY_LANG_CODE, langCodeObj.optString("lang"));
            values.put(KEY_LANG_NAME, langCodeObj.optString("name"));

            db.insert(TABLE_LANG_CODE_REF, null, values);
        }
    }

    /**
     * Store language pack to db
     *
     * @param langCode      String
     * @param languageArray Object
     */
    public void storeLabels(String langCode, JSONArray languageArray) {

        // Deletes the labels of every language, not just langCode, before inserting; afterwards
        // only langCode has labels.
        db.delete(TABLE_LANGUAGE, null, null);

        for (int i = 0; i < languageArray.length(); i++) {

            JSONObject labelData = languageArray.optJSONObject(i);

            String stringName = labelData.optString("cd");
            String stringText = labelData.optString("txt");

            ContentValues values = new ContentValues();
            values.put(KEY_LANG_CODE, langCode);
            values.put(KEY_STRING_NAME, stringName);
            values.put(KEY_STRING_TEXT, stringText);
            db.insert(TABLE_LANGUAGE, null, values);

            // As in updateLanguageST, the seq of the last element becomes the saved version.
            if (i == languageArray.length() - 1) {
                STShareDataUtils.setSharedStringData(mContext, "SENSOR_TRANSPORT_SP", "current_lang_version", labelData.optString("seq"));
            }

        }

        // The stored flag is set even when the array is empty, after the delete has already
        // emptied the table.
        STShareDataUtils.setSharedBooleanData(mContext, "SENSOR_TRANSPORT_SP", "language_stored", true);
    }

    /**
     * Renames a stored language; an unknown code updates nothing.
     */
    private void updateLanguageCode(String langCode, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_LANG_NAME, name);

        String updatequery = KEY_LANG_CODE + "=?";
        String[] args = {langCode};

        // Update
        db.update(TABLE_LANG_CODE_REF, values, updatequery, args);
    }

    /**
     * Get Language Pack
     *
     * @param languageCode
     * @return Hash Map Object
     */
    public HashMap<String, String> getLangPack(String languageCode) {

        // Builds a name-to-text map for one language. When two rows share a name, the row read
        // later replaces the earlier one in the map.
        String selectQuery = "SELECT  string_name, string_text FROM "
                + TABLE_LANGUAGE + " WHERE "
                + KEY_LANG_CODE + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(languageCode)});

        HashMap<String, String> langMap = new HashMap<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            do {

                langMap.put(cursor.getString(0), cursor.getString(1));

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }


        return langMap;

    }

    /**
     * Insert new language
     *
     * @param langCode String
     * @param langName String
     */
    public void insertNewLangCode(String langCode, String langName) {

        // Inserts without checking for an existing code; updateLanguage checks isLangCodeAvailable
        // before calling it.
        ContentValues values = new ContentValues();

        values.put(KEY_LANG_CODE, langCode);
        values.put(KEY_LANG_NAME, langName);

        db.insert(TABLE_LANG_CODE_REF, null, values);

    }

    /**
     * Returns the name from the first row for this code, or empty text when there is none.
     */
    public String getLangName(String currentLangCode) {
        String langName = "";
        String selectQuery = "SELECT  " + KEY_LANG_NAME + " FROM " + TABLE_LANG_CODE_REF + " WHERE "
                + KEY_LANG_CODE + " = ?";

        System.out.println("Query: " + selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(currentLangCode)});

        if (c.moveToFirst()) {
            langName = c.getString(c.getColumnIndex(KEY_LANG_NAME));
        }

        c.close();

        return langName;
    }

    /**
     * @return The list of the locally saved Language codes
     */
    public HashMap<String, String> getLangCodes() {

        // Returns code-to-name pairs in a HashMap, which keeps no order, so callers get no defined
        // iteration order from it.
        String selectQuery = "SELECT  " + KEY_LANG_CODE + ", " + KEY_LANG_NAME + " FROM "
                + TABLE_LANG_CODE_REF + " ORDER BY " + KEY_LANG_CODE + " ASC";

        Cursor c = db.rawQuery(selectQuery, null);

        HashMap<String, String> langCodes = new HashMap<>();

        // looping through all rows and adding to list
        if (c.moveToFirst()) {

            do {
                langCodes.put(c.getString(0), c.getString(1));

            } while (c.moveToNext());
        }

        // close cursor
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return langCodes;

    }

    /**
     * @param langCode the Language Code to verify
     * @return true If the Language Code is already available in the database
     */
    public boolean isLangCodeAvailable(String langCode) {

        // True when lang_code_ref has a row for this code.
        boolean isLangCodeAvailable;

        int count;

        String query = "SELECT  * FROM " + TABLE_LANG_CODE_REF + " WHERE " + KEY_LANG_CODE + "=?";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(langCode)});
        c.moveToFirst();
        count = c.getCount();

        // close cursor
        if (c != null && !c.isClosed()) {
            c.close();
        }

        // Checking the language code is already available by count
        isLangCodeAvailable = count > 0;

        return isLangCodeAvailable;
    }

    /**
     * Method to check a label is available
     *
     * @param stringName String
     * @param langCode   String
     * @return flag
     */
    public boolean isLabelAvailable(String stringName, String langCode) {

        // Note the argument order: the query binds langCode first and stringName second, the
        // reverse of the parameter list.
        boolean isLabelAvailable;
        int count;

        String query = "SELECT  * FROM " + TABLE_LANGUAGE + " WHERE " + KEY_LANG_CODE + "=? AND " + KEY_STRING_NAME + "=?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(langCode), String.valueOf(stringName)});
        c.moveToFirst();
        count = c.getCount();

        // close cursor
        if (c != null && !c.isClosed()) {
            c.close();
        }


        // Checking the label is already available by count
        isLabelAvailable = count > 0;

        return isLabelAvailable;
    }

    /**
     * Matches on string_name in any language.
     */
    public boolean isLabelAvailableST(String stringName) {

        boolean isLabelAvailable;

        int count;

        String query = "SELECT  * FROM " + TABLE_LANGUAGE + " WHERE " + KEY_STRING_NAME + "=?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(stringName)});
        c.moveToFirst();
        count = c.getCount();

        // close cursor
        if (c != null && !c.isClosed()) {
            c.close();
        }


        // Checking the label is already available by count
        isLabelAvailable = count > 0;

        return isLabelAvailable;
    }

    /**
     * Method to check if labels for a given language code are stored
     *
     * @param langCode String
     * @return flag
     */
    public boolean isLabelsForLangStored(String langCode) {

        // True when the language has at least one label row.
        boolean isLabelsForLangStored;

        int count;

        String query = "SELECT  * FROM " + TABLE_LANGUAGE + " WHERE " + KEY_LANG_CODE + " = ?";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(langCode)});

        c.moveToFirst();

        count = c.getCount();

        // close cursor
        if (c != null && !c.isClosed()) {
            c.close();
        }


        // Checking the label is already available by count
        isLabelsForLangStored = count > 0;

        return isLabelsForLangStored;
    }

    /**
     * Store ping date to SQLite DB
     *
     * @param sensorInfo STSensorInfo
     */
    public void storePingStat(STSensorInfo sensorInfo) {
        // Records one ping as its event date text; seq_num keeps insertion order.
        ContentValues values = new ContentValues();
        values.put("ping_date", sensorInfo.getEventDate());

        db.beginTransaction();
        db.insert(TABLE_PING_STAT, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Get ping stat list
     *
     * @return List<STPingStatInfo>
     */
    public List<STPingStatInfo> getPingStatCountGroupedByDate() {
        // Groups pings by calendar day using month-day-year text from strftime and returns one
        // day-and-count pair per group. ping_date text that SQLite cannot read as a time gives
        // NULL, and all such rows fall into one group.
        String selectQuery = "SELECT strftime('%m-%d-%Y', " + "ping_date" + ") AS pdate, COUNT(1) "
                + " FROM " + TABLE_PING_STAT
                + " GROUP BY strftime('%m-%d-%Y', " + "ping_date" + ")"
                + " ORDER BY strftime('%m-%d-%Y', " + "ping_date" + ") DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        List<STPingStatInfo> pingStatList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding ping stat to list
                STPingStatInfo pingStatInfo = new STPingStatInfo();
                // Column 0 is the formatted day and column 1 the count, both read as text.
                pingStatInfo.setDate(cursor.getString(0));
                pingStatInfo.setValue(cursor.getString(1));
                pingStatList.add(pingStatInfo);

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return pingStatList;
    }

    /**
     * Counts pings whose date text starts with pingDate; a prefix holding only the year and month
     * counts a whole month. Rows are counted by stepping through the cursor, which gives the same
     * number as getCount().
     */
    public int getPingStatCountForDate(String pingDate) {
        int pingCount = 0;
        String selectQuery = "SELECT *  FROM " + TABLE_PING_STAT
                + " WHERE " + "ping_date" + " LIKE ?";

        Log.d(TAG, "getPingStatCountForDate: IKT-query: " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, new String[]{pingDate + "%"});

        // looping through all rows and counting them
        if (cursor.moveToFirst()) {
            do {
                pingCount++;
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return pingCount;
    }


    /**
     * Add sensor alert
     *
     * @param sensorAlertInfo
     */
    public void storeAlert(STSensorAlertInfo sensorAlertInfo) {

        // lat and lon are saved as text through String.valueOf, and the readers parse them back to
        // double.
        ContentValues values = new ContentValues();
        values.put("title", sensorAlertInfo.getTitle());
        values.put("description", sensorAlertInfo.getDescription());
        values.put("sensor", sensorAlertInfo.getSensor());
        values.put("value", sensorAlertInfo.getValue());
        values.put("lat", String.valueOf(sensorAlertInfo.getLat()));
        values.put("lon", String.valueOf(sensorAlertInfo.getLon()));
        values.put("unit", sensorAlertInfo.getUnit());
        values.put("date", sensorAlertInfo.getDate());
        values.put("status", sensorAlertInfo.getStatus());
        values.put("severity", sensorAlertInfo.getSeverity());

        db.beginTransaction();

        db.insert(TABLE_ALERT, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Update sensor alert
     *
     * @param alertInfo
     */
    public void updateAlert(STSensorAlertInfo alertInfo) {

        // Rewrites every column of the alert whose seq_num equals the object's id; an id with no
        // row changes nothing.
        ContentValues values = new ContentValues();
        values.put("title", alertInfo.getTitle());
        values.put("description", alertInfo.getDescription());
        values.put("sensor", alertInfo.getSensor());
        values.put("value", alertInfo.getValue());
        values.put("lat", String.valueOf(alertInfo.getLat()));
        values.put("lon", String.valueOf(alertInfo.getLon()));
        values.put("unit", alertInfo.getUnit());
        values.put("date", alertInfo.getDate());
        values.put("status", alertInfo.getStatus());
        values.put("severity", alertInfo.getSeverity());

        db.beginTransaction();

        String[] args = {alertInfo.getId()};
        db.update(TABLE_ALERT, values, "seq_num=?", args);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * where is appended straight after the table name, so it must begin with a space and its own
     * WHERE, for example ' WHERE status = ...'. Empty text means no filter, and null throws. Rows
     * come newest first by seq_num.
     */
    public List<STSensorAlertInfo> getAllAlert(String where) {

        List<STSensorAlertInfo> alertList = new ArrayList<>();

        String selectQuery = "";
        if (!where.equals("")) {
            selectQuery = "SELECT *  FROM " + TABLE_ALERT + where;
        } else {
            selectQuery = "SELECT *  FROM " + TABLE_ALERT;
        }

        selectQuery = selectQuery + " ORDER BY seq_num DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                STSensorAlertInfo alertInfo = new STSensorAlertInfo();
                alertInfo.setId(cursor.getString(cursor.getColumnIndex("seq_num")));
                alertInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                alertInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                alertInfo.setSensor(cursor.getString(cursor.getColumnIndex("sensor")));
                alertInfo.setValue(cursor.getString(cursor.getColumnIndex("value")));
                String lat = cursor.getString(cursor.getColumnIndex("lat"));
                String lon = cursor.getString(cursor.getColumnIndex("lon"));
                // Empty or NULL coordinates read as 0.0; for example, '12.5' becomes 12.5, while
                // text that is not a number throws NumberFormatException.
                alertInfo.setLat(lat != null && !lat.equals("") ? Double.parseDouble(lat) : 0.0);
                alertInfo.setLon(lon != null && !lon.equals("") ? Double.parseDouble(lon) : 0.0);
                alertInfo.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                alertInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
                alertInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                alertInfo.setSeverity(cursor.getString(cursor.getColumnIndex("severity")));

                alertList.add(alertInfo);
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return alertList;
    }

    /**
     * Get Alert by ID
     *
     * @param alertId
     * @return STSensorAlertInfo
     */
    public STSensorAlertInfo getAlertById(String alertId) {

        // Returns the alert with this seq_num, or null when there is none; coordinates are read as
        // in getAllAlert.
        STSensorAlertInfo alertInfo = null;

        String selectQuery = "SELECT *  FROM " + TABLE_ALERT + " WHERE seq_num = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(alertId)});

        if (cursor.moveToFirst()) {
            alertInfo = new STSensorAlertInfo();
            alertInfo.setId(cursor.getString(cursor.getColumnIndex("seq_num")));
            alertInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            alertInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            alertInfo.setSensor(cursor.getString(cursor.getColumnIndex("sensor")));
            alertInfo.setValue(cursor.getString(cursor.getColumnIndex("value")));
            String lat = cursor.getString(cursor.getColumnIndex("lat"));
            String lon = cursor.getString(cursor.getColumnIndex("lon"));
            alertInfo.setLat(lat != null && !lat.equals("") ? Double.parseDouble(lat) : 0.0);
            alertInfo.setLon(lon != null && !lon.equals("") ? Double.parseDouble(lon) : 0.0);
            alertInfo.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
            alertInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
            alertInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            alertInfo.setSeverity(cursor.getString(cursor.getColumnIndex("severity")));
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return alertInfo;
    }

    /**
     * Delete Alert
     *
     * @param alertInfo STSensorAlertInfo
     */
    public void deleteAlert(STSensorAlertInfo alertInfo) {

        // Deletes by the object's id; the other fields of alertInfo are ignored.
        String query = "DELETE FROM " + TABLE_ALERT
                + " WHERE seq_num=?";

        db.execSQL(query, new Object[]{String.valueOf(alertInfo.getId())});

    }

    /**
     * Reset all tables
     */
    public void resetTables() {

        // Clears the language, language code, op_queue, shipment and both address tables;
        // pictures, logs, alerts, pings, st_queue, photos and chat tables stay.
        db.delete(TABLE_LANGUAGE, null, null);
        db.delete(TABLE_LANG_CODE_REF, null, null);
        db.delete(TABLE_QUEUE, null, null);
        db.delete(TABLE_SHIPMENT, null, null);
        db.delete(TABLE_PICKUP_ADDRESS, null, null);
        db.delete(TABLE_DELIVERY_ADDRESS, null, null);
    }

    /**
     * Reset Log table
     */
    public void resetLogTable() {
        // Empties op_log, so isLogAvailable returns false afterwards.
        db.delete(TABLE_LOG, null, null);
    }

    /**
     * Reset Queue table
     */
    public void resetQueueTable() {
        // Empties op_queue only; st_queue is untouched.
        db.delete(TABLE_QUEUE, null, null);
    }

    /**
     * Reset Shipment table
     */
    public void resetShipmentTable() {
        // Empties shipments together with the address and picture tables; both queues keep their
        // rows.
        db.delete(TABLE_SHIPMENT, null, null);
        db.delete(TABLE_PICKUP_ADDRESS, null, null);
        db.delete(TABLE_DELIVERY_ADDRESS, null, null);
        db.delete(TABLE_SHIPMENT_PICTURE, null, null);
    }

    /**
     * Reset Queue and Shipment table
     */
    public void resetQueueAndShipmentTable() {
        // Combines resetQueueTable and resetShipmentTable in one call.
        db.delete(TABLE_QUEUE, null, null);
        db.delete(TABLE_SHIPMENT, null, null);
        db.delete(TABLE_PICKUP_ADDRESS, null, null);
        db.delete(TABLE_DELIVERY_ADDRESS, null, null);
        db.delete(TABLE_SHIPMENT_PICTURE, null, null);
    }

    /**
     * Reset language table
     */
    public void resetLanguageTables() {
        // Clears both language tables; the language version saved in shared preferences is left as
        // it was.
        db.delete(TABLE_LANGUAGE, null, null);
        db.delete(TABLE_LANG_CODE_REF, null, null);
    }

    /**
     * Compares two dates
     *
     * @param date1
     * @param date2
     * @return Comparison Result
     */
    private int compareTime(String date1, String date2) {
        // Returns a negative, zero or positive number as date1 is before, equal to or after date2,
        // both in yyyy-MM-dd HH:mm:ss form. The calendars are set only after both strings parse,
        // so if either parse fails, both keep the time taken when Calendar.getInstance was called.
        Date newDate1;
        Date newDate2;
        final String dateFormat = "yyyy-MM-dd HH:mm:ss";
        // Both strings are read in the same default time zone, so the zone does not affect the
        // comparison.
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar first = Calendar.getInstance();
        Calendar second = Calendar.getInstance();
        try {
            newDate1 = formatter.parse(date1);
            newDate2 = formatter.parse(date2);
            first.setTime(newDate1);
            second.setTime(newDate2);
        } catch (ParseException e) {
            // unparsable dates keep the current time
        }
        return first.compareTo(second);
    }

    @Override
    public synchronized void close() {
        // Delegates to SQLiteOpenHelper.close, which closes the database opened in the
        // constructor; the method is kept synchronized.
        super.close();
    }

    /**
     * Reports the schema number the helper opened the file with.
     */
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
