// Stand-in for ChatKit's IMessage (ChatKit is not served for android.support): one chat message as
// the message list reads it.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
