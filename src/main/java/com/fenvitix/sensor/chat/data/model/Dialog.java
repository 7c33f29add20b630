/*
 * Carries one chat thread for chatkit's dialog list and between screens as a Parcelable. The
 * public constructor leaves messageInfo null; it is attached afterwards with setMessageInfo and
 * then travels in the parcel with the other fields. The parcel constructor and writeToParcel must
 * keep the same field order. setUnread is the only method that writes through to the database.
 */
package com.fenvitix.sensor.chat.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat thread as chatkit shows it. The id is the shipment id and the name the shipment number;
 * users holds the other participant. messageInfo keeps the server form of the last message, which
 * the chat screen reads to find the recipient.
 */
public class Dialog implements IDialog<Message>, Parcelable {

    private String id;
    private String dialogName;
    private String dialogPhoto;
    private ArrayList<User> users;
    private Message lastMessage;
    /**
     * The thread's badge count; after construction only setUnread changes it.
     */
    private int unreadCount;
    /**
     * May be null; writeParcelable and readParcelable carry a null through the parcel as null.
     */
    private STChatMessageInfo messageInfo;

    public Dialog(String id, String dialogName, String dialogPhoto, ArrayList<User> users,
                  Message lastMessage, int unreadCount) {
        this.id = id;
        this.dialogName = dialogName;
        this.dialogPhoto = dialogPhoto;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Dialog(Parcel in) {
        id = in.readString();
        dialogName = in.readString();
        dialogPhoto = in.readString();
        // Pairs with writeTypedList; a null list is written as such and read back as null.
        users = in.createTypedArrayList(User.CREATOR);
        lastMessage = in.readParcelable(Message.class.getClassLoader());
        unreadCount = in.readInt();
        messageInfo = in.readParcelable(STChatMessageInfo.class.getClassLoader());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public List<User> getUsers() {
        // Returns the stored list itself, so a caller's changes to it change this dialog.
        return users;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public STChatMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(STChatMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    /**
     * Marks every stored message of this dialog as read; the database then broadcasts the unread
     * change so the thread list refreshes its counts.
     */
    public void setUnread(Context context) {
        // The in-memory count is zeroed before the database update, so the object shows zero even
        // if the update's broadcast arrives later.
        this.unreadCount = 0;
        STDatabaseHandler.getInstance(context).updateChatMessageUnreadStatus(this, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(dialogName);
        dest.writeString(dialogPhoto);
        // The same order as the parcel constructor; a new field has to go at the same place in
        // both.
        dest.writeTypedList(users);
        dest.writeParcelable(lastMessage, flags);
        dest.writeInt(unreadCount);
        dest.writeParcelable(messageInfo, flags);
    }

    public static final Creator<Dialog> CREATOR = new Creator<Dialog>() {
        @Override
        public Dialog createFromParcel(Parcel in) {
            return new Dialog(in);
        }

        @Override
        public Dialog[] newArray(int size) {
            return new Dialog[size];
        }
    };
}
