/*
 * Binds an outgoing chat message that carries a document into ChatKit's outgoing text bubble. It
 * then puts the document title and the message time into the two extra views of the layout.
 */
package com.fenvitix.sensor.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.chat.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class OutcomingDocMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private TextView tvTitle;
    private TextView tvTime;

    public OutcomingDocMessageViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.title);
        tvTime = (TextView) itemView.findViewById(R.id.time);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The document is read with no null check, so every message routed to this holder must
        // carry one.
        tvTitle.setText(message.getDocument().getTitle());
        // The time is shown with ChatKit's TIME template.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
