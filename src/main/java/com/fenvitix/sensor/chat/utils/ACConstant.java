/*
 * Holds the shared strings and numbers the chat code uses to pass data between components:
 * broadcast action names, Intent extra keys and two integer settings. Sender and receiver must use
 * the same constant. A string that differs on either side is simply never matched, and no error is
 * raised.
 */
package com.fenvitix.sensor.chat.utils;

public class ACConstant {

    /**
     * Broadcast action strings. The uploader sends CHAT_MESSAGE_UPLOADED with the delivered
     * message stored under EXTRA_CHATS_MESSAGE.
     */
    public static  final String CHAT_MESSAGE_INTENT_FILTER="com.fenvitix.sensor.CHAT_MESSAGE";
    public static  final String CHAT_MESSAGE_UPDATE_INTENT_FILTER="com.fenvitix.sensor.CHAT_MESSAGE_UPDATE";
    public static  final String CHAT_MESSAGE_UNREAD_INTENT_FILTER="com.fenvitix.sensor.CHAT_MESSAGE_UNREAD_INTENT_FILTER";
    public static  final String CHAT_MESSAGE_UPLOADED_INTENT_FILTER="com.fenvitix.sensor.CHAT_MESSAGE_UPLOADED";

    public static  final String NEW_CONTACT_INTENT_FILTER="com.fenvitix.sensor.NEW_CONTACT_INTENT_FILTER";

    /**
     * Keys for values carried as Intent extras; they are not action names.
     */
    public static  final String EXTRA_CHATS_IMAGE_PATH="extra_chat_image_path";
    public static  final String EXTRA_CHATS_MESSAGE_TEXT="extra_chat_message_text";
    public static  final String EXTRA_CHATS_TO_NAME="extra_chat_to_name";
    public static  final String EXTRA_CHATS_MESSAGE="extra_chats_message";
    public static  final String EXTRA_CHAT_INTENT_TYPE="extra_chat_intent_type";
    public static  final String EXTRA_CHAT_INTENT_TYPE_SEND="extra_chat_intent_type_send";
    public static  final String EXTRA_CHAT_INTENT_TYPE_UPDATE="extra_chat_intent_type_update";

    public static  final String EXTRA_CHAT_DIALOG="extra_chat_dialog";

    public static  final String NEW_CHAT_MESSAGE_INTENT_FILTER="com.fenvitix.sensor.NEW_CHAT_MESSAGE";
    public static  final String NEW_INCOMING_CHAT_MESSAGE_INTENT_FILTER="com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE";

    public static final int NEW_CHAT_MESSAGE_NOTIFICATION_ID=20;

    public static final int LIST_CHAT_MAX_LINE=20;

}
