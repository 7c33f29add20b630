/*
 * Binds an incoming photo message into ChatKit's incoming image bubble and shows the message text
 * as a caption. The caption view is hidden when there is no text.
 */
package com.fenvitix.sensor.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.chat.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class IncomingPhotoMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private TextView tvTitle;

    public IncomingPhotoMessageViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // Visibility is set in both branches because holders are recycled. A view hidden for an
        // empty caption must be shown again when it is reused for a captioned photo.
        if (message.getText() == null || message.getText().equals("")) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(message.getText());
            tvTitle.setVisibility(View.VISIBLE);
        }
    }
}
