/*
 * Wraps one chat message as received from the server (ids, text, an optional attachment file name,
 * sender and recipient, a creation timestamp string and a linked shipment) and carries it between
 * Android components as a Parcelable. toMessage converts it into the chat UI's Message/User
 * objects, building avatar and attachment URLs from the API base URL. getAttachmentType classifies
 * the attachment by file extension, and both toMessage and the placeholder text depend on that
 * result. The local fields status and unread are never parcelled. store and updateStatus hand the
 * object to the shared database handler.
 */
package com.fenvitix.sensor.model.messaging;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class STChatMessageInfo implements Parcelable {

    /**
     * Lombok accessors are suppressed for _id, so it is read and written only through getID and
     * setID.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String _id;
    private String message = "";
    private String photo = "";
    private long __v;
    private STChatUserInfo to;
    private STChatUserInfo from;
    private String created;
    private STChatShipmentInfo shipment;

    /**
     * These fields are transient and are left out of writeToParcel, so an unparcelled copy always
     * has a null status and unread set to false.
     */
    private transient Status status;
    private transient boolean unread = false;

    public enum Status {
        PENDING("PENDING"),
        SENDING("SENDING"),
        DELIVERED("DELIVERED"),
        READ("READ");

        private final String text;
        Status(final String text) {
            this.text = text;
        }
        @Override
        public String toString() {
            return text;
        }
    }

    public enum AttachmentType {
        DOCUMENT("DOCUMENT"),
        IMAGE("IMAGE"),
        PLAIN("PLAIN");

        private final String text;
        AttachmentType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. readString can return null,
     * which replaces the "" initial values of message and photo.
     */
    private STChatMessageInfo(Parcel in) {
        this._id = in.readString();
        this.message = in.readString();
        this.photo = in.readString();
        this.__v = in.readLong();
        this.to = in.readParcelable(STChatUserInfo.class.getClassLoader());
        this.from = in.readParcelable(STChatUserInfo.class.getClassLoader());
        this.created = in.readString();
        this.shipment = in.readParcelable(STChatShipmentInfo.class.getClassLoader());
    }

    public STChatMessageInfo(String _id, String message, String photo, long __v, STChatUserInfo to, STChatUserInfo from, String created, STChatShipmentInfo shipment) {
        this._id = _id;
        this.message = message;
        this.photo = photo;
        this.__v = __v;
        this.to = to;
        this.from = from;
        this.created = created;
        this.shipment = shipment;
    }

    public String getID() {
        return _id;
    }

    public void setID(String _id) {
        this._id = _id;
    }

    /**
     * Returns null if the created timestamp cannot be parsed, because the Message is built only
     * after a successful parse. The from user must be non-null because its avatar, id and name are
     * read unconditionally.
     */
    public Message toMessage(Context context, boolean utc) {

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Message message = null;

        try {

            String _message;

            // An attachment with empty text gets a placeholder label for chat previews. A message
            // with a photo and real text keeps its text.
            if (photo != null && !photo.equals("") && this.message != null && this.message.equalsIgnoreCase("")) {

                if (getAttachmentType().toString().equals(AttachmentType.DOCUMENT.toString())) {
                    _message = "[Doc Attachment]";
                }
                else {
                    _message = "[Photo Attachment]";
                }
            }
            else {
                _message = this.message;
            }

            // The avatar URL is the API base URL followed by "/AVATAR/" and the sender's avatar
            // value.
            String sender_photo_url = STApi.getSensorAppApiBaseUrl(context) + "/" + "AVATAR" + "/" + from.getAvatar();

            Date date;

            if (utc) {

                // With utc true, created must be an ISO-style instant with milliseconds and a
                // literal Z. It is parsed in the UTC zone, so the resulting Date is absolute.
                SimpleDateFormat utc_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                utc_format.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = utc_format.parse(created);

                User sender = new User(from.getID(), from.getName(), sender_photo_url, true);

                message = new Message(this._id, sender, _message, date);
            } else {

                // Otherwise created is first rewritten by STUtils.convertToCurrentTimeZone, and
                // that result must match the "yyyy-MM-dd HH:mm:ss" pattern in the default locale.
                date = date_format.parse(STUtils.convertToCurrentTimeZone(created));

                User sender = new User(from.getID(), from.getName(), sender_photo_url, true);

                message = new Message(this._id, sender, _message, date);
            }

            // Attachment URLs join the base URL, "/eventlogs/picture/proof.jpg/" and the photo
            // file name. Plain messages get neither a document nor an image.
            if (getAttachmentType().toString().equalsIgnoreCase(AttachmentType.DOCUMENT.toString())) {

                // The document title is the message text when present, otherwise "Document".
                Message.Document document2 = new Message.Document(
                        STApi.getSensorAppApiBaseUrl(context) + "/eventlogs/picture/proof.jpg" + "/" + photo,
                        this.message !=null && !this.message.equals("") ? this.message : "Document");

                message.setDocument(document2);
            } else if (getAttachmentType().toString().equalsIgnoreCase(AttachmentType.IMAGE.toString())) {

                Message.Image image = new Message.Image(
                        STApi.getSensorAppApiBaseUrl(context) + "/eventlogs/picture/proof.jpg" + "/" + photo);
                message.setImage(image);
            }

        } catch (ParseException e) {
            // A parse failure is only logged. message is still null here and is returned as such.
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Returns PLAIN when photo is null or empty, DOCUMENT for office and PDF extensions compared
     * case-insensitively, and IMAGE for everything else, including names without any dot.
     */
    public AttachmentType getAttachmentType() {

        if (photo != null && (!photo.equals(""))) {

            // split takes a regex, so the dot is quoted to split on a literal '.'. For example,
            // "report.PDF" gives ["report", "PDF"] and therefore DOCUMENT.
            String[] parts = photo.split(Pattern.quote("."));

            // An array can be empty only when the name has nothing but dots. For example, "."
            // splits to zero parts and is treated as IMAGE.
            if (parts.length > 0) {

                String extension = parts[parts.length-1];

                if (extension.equalsIgnoreCase("pdf")
                        || extension.equalsIgnoreCase("doc")
                        || extension.equalsIgnoreCase("docx")
                        || extension.equalsIgnoreCase("xls")
                        || extension.equalsIgnoreCase("xlsx")
                        || extension.equalsIgnoreCase("ppt")
                        || extension.equalsIgnoreCase("pptx")) {

                    return AttachmentType.DOCUMENT;
                }
                else {
                    return AttachmentType.IMAGE;
                }
            }
            else {
                return AttachmentType.IMAGE;
            }
        }
        else {
            return AttachmentType.PLAIN;
        }
    }

    /**
     * Persists through the database handler singleton for this context. updateStatus below takes
     * the same route but only changes the stored status.
     */
    public void store(Context context) {

        STDatabaseHandler.getInstance(context).storeChatMessage(this);
    }

    public void updateStatus(Context context) {

        STDatabaseHandler.getInstance(context).updateChatMessageStatus(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor. Adding a field means changing
     * both methods in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.message);
        dest.writeString(this.photo);
        dest.writeLong(this.__v);
        dest.writeParcelable(this.to, flags);
        dest.writeParcelable(this.from, flags);
        dest.writeString(this.created);
        dest.writeParcelable(this.shipment, flags);
    }

    @Override
    public String toString() {
        return "STChatMessageInfo{" +
                "_id='" + _id + '\'' +
                ", message='" + message + '\'' +
                ", photo='" + photo + '\'' +
                ", __v=" + __v +
                ", to=" + to +
                ", from=" + from +
                ", created='" + created + '\'' +
                ", shipment=" + shipment +
                ", status=" + status +
                ", unread=" + unread +
                '}';
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<STChatMessageInfo> CREATOR = new Creator<STChatMessageInfo>() {
        @Override
        public STChatMessageInfo createFromParcel(Parcel dest) {
            return new STChatMessageInfo(dest);
        }

        @Override
        public STChatMessageInfo[] newArray(int size) {
            return new STChatMessageInfo[size];
        }
    };
}
