/*
 * One chat message passed through chatkit's adapters and, inside an Intent, to other activities.
 * Attachments are optional holders set after construction. getImageUrl exposes only the image's
 * URL, while the document is reached through getDocument. writeToParcel and the parcel constructor
 * share one format: id and text, the time as a long with -1 for no date, the user parcel, then a
 * flag byte before each attachment's strings.
 */
package com.fenvitix.sensor.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One chat message as chatkit shows it: text, sender and time, plus an optional image or document
 * attachment. The image makes chatkit use the image bubbles; the document is picked up by the
 * document content type registered in STChatMessageActivity.
 */
public class Message implements IMessage, MessageContentType.Image, MessageContentType, Parcelable {

    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;
    /**
     * Null for a message without a document; STChatPdfViewerActivity reads it and expects it set.
     */
    private Document document;

    /**
     * Both attachments start null; setImage and setDocument add them.
     */
    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A null date, image or document is
     * written as a marker and comes back as null.
     */
    protected Message(Parcel in) {
        id = in.readString();
        text = in.readString();
        long time = in.readLong();
        createdAt = time == -1 ? null : new Date(time);
        user = in.readParcelable(User.class.getClassLoader());
        // Flag 1 means an image URL string follows; with 0 nothing follows, and the next byte is
        // the document flag.
        if (in.readByte() != 0) {
            image = new Image(in.readString());
        }
        if (in.readByte() != 0) {
            // URL before title, the order writeToParcel uses.
            String url = in.readString();
            String title = in.readString();
            document = new Document(url, title);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return this.user;
    }

    /**
     * The image bubble's URL, or null when the message carries no image.
     */
    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    @Override
    public String toString() {
        // Only the attachments' URLs are included, not the document title.
        return "Message{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", createdAt=" + createdAt +
                ", user=" + user +
                ", image=" + (image == null ? null : image.url) +
                ", document=" + (document == null ? null : document.url) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        // -1 stands for a missing date, and the parcel constructor maps it back to null.
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
        dest.writeParcelable(user, flags);
        // The flag is written even without an image so the reader always knows whether a URL
        // string follows.
        dest.writeByte((byte) (image != null ? 1 : 0));
        if (image != null) {
            dest.writeString(image.url);
        }
        dest.writeByte((byte) (document != null ? 1 : 0));
        if (document != null) {
            dest.writeString(document.url);
            dest.writeString(document.title);
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Image attachment: a server URL, or a local file path while the message is still pending.
     */
    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Document attachment (PDF or office file): a server URL, or a local file path while the
     * message is still pending, and the title shown in the bubble.
     */
    public static class Document {

        private String url;
        private String title;

        public Document(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
