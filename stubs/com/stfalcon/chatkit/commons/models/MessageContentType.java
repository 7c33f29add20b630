// Stand-in for ChatKit's MessageContentType (ChatKit is not served for android.support): marks a
// message that carries more than text; Image is the built-in picture content.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {

        String getImageUrl();
    }
}
