// Stand-in for ChatKit's DialogsListAdapter (ChatKit is not served for android.support): binds each
// dialog's name, photo, last message, its date and the unread count into the caller's item layout
// and reports taps.
package com.stfalcon.chatkit.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The item layout is the caller's; its views are found by the ids dialogName, dialogLastMessage,
 * dialogDate, dialogAvatar and dialogUnreadBubble, and any of them may be left out.
 */
public class DialogsListAdapter<DIALOG extends IDialog>
        extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {

    private final int itemLayoutId;
    private final ImageLoader imageLoader;
    private List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private DateFormatter.Formatter datesFormatter;

    public DialogsListAdapter(int itemLayoutId, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.imageLoader = imageLoader;
    }

    public void setItems(List<DIALOG> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void addItems(List<DIALOG> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setDatesFormatter(DateFormatter.Formatter datesFormatter) {
        this.datesFormatter = datesFormatter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new DialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        final DIALOG dialog = items.get(position);

        if (holder.name != null) {
            holder.name.setText(dialog.getDialogName());
        }
        if (holder.avatar != null && imageLoader != null) {
            imageLoader.loadImage(holder.avatar, dialog.getDialogPhoto());
        }

        IMessage lastMessage = dialog.getLastMessage();
        if (holder.lastMessage != null) {
            holder.lastMessage.setText(lastMessage != null ? lastMessage.getText() : "");
        }
        if (holder.date != null) {
            Date createdAt = lastMessage != null ? lastMessage.getCreatedAt() : null;
            if (createdAt == null) {
                holder.date.setText("");
            } else if (datesFormatter != null) {
                holder.date.setText(datesFormatter.format(createdAt));
            } else {
                holder.date.setText(DateFormatter.format(createdAt, DateFormatter.Template.STRING_DAY_MONTH));
            }
        }
        // Unread dialogs get only the bubble, unlike ChatKit, which also restyles the name, text
        // and background of an unread dialog.
        if (holder.unreadBubble != null) {
            int unread = dialog.getUnreadCount();
            holder.unreadBubble.setText(String.valueOf(unread));
            holder.unreadBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(dialog);
                }
            }
        });
    }

    private static View findPart(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id != 0 ? root.findViewById(id) : null;
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {

        void onDialogClick(DIALOG dialog);
    }

    /**
     * No setter takes this listener, unlike ChatKit's adapter with setOnDialogLongClickListener,
     * so long presses on a dialog do nothing here.
     */
    public interface OnDialogLongClickListener<DIALOG extends IDialog> {

        void onDialogLongClick(DIALOG dialog);
    }

    static class DialogViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView lastMessage;
        final TextView date;
        final ImageView avatar;
        final TextView unreadBubble;

        DialogViewHolder(View itemView) {
            super(itemView);
            name = (TextView) findPart(itemView, "dialogName");
            lastMessage = (TextView) findPart(itemView, "dialogLastMessage");
            date = (TextView) findPart(itemView, "dialogDate");
            avatar = (ImageView) findPart(itemView, "dialogAvatar");
            unreadBubble = (TextView) findPart(itemView, "dialogUnreadBubble");
        }
    }
}
