// Stand-in for ChatKit's MessagesListAdapter (ChatKit is not served for android.support): keeps the
// messages newest first, binds each through the holder MessageHolders picks, and reports taps,
// clicks on registered child views, selection changes and requests for older messages.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    /** Older messages are asked for when the last shown row is this close to the oldest one. */
    private static final int LOAD_MORE_THRESHOLD = 5;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /** Index 0 is the newest message; the list shows it at the bottom. */
    private final List<Wrapper<MESSAGE>> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();

    private RecyclerView.LayoutManager layoutManager;
    private SelectionListener selectionListener;
    private int selectedItemsCount;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageViewClickListener<MESSAGE> onMessageViewClickListener;

    private int currentPage;
    private int previousTotalItemCount;
    private boolean loading;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, new Wrapper<>(message));
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    public void clear() {
        items.clear();
        selectedItemsCount = 0;
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = false;
    }

    /**
     * From now on a long tap selects a message and, while any message is selected, a tap toggles
     * it; the listener hears the number of selected messages after each change.
     */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageViewClickListener(OnMessageViewClickListener<MESSAGE> onMessageViewClickListener) {
        this.onMessageViewClickListener = onMessageViewClickListener;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.append(viewId, listener);
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Called by MessagesList while scrolling, with the position of the oldest row on screen.
     */
    void onScrolledTo(int lastVisiblePosition) {
        if (loadMoreListener == null) {
            return;
        }
        int total = getItemCount();
        if (total > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = total;
        }
        if (!loading && lastVisiblePosition + LOAD_MORE_THRESHOLD >= total) {
            loading = true;
            currentPage++;
            loadMoreListener.onLoadMore(currentPage, total);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MessageHolders.BaseMessageViewHolder holder = holders.createViewHolder(parent, viewType, imageLoader);
        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View child = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (child != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onMessageViewClick(view, items.get(position).item);
                        }
                    }
                });
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(view, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                if (selectionListener == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                toggleSelection(position);
                return true;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        Wrapper<MESSAGE> wrapper = items.get(position);
        holder.isSelected = wrapper.isSelected;
        holder.imageLoader = imageLoader;
        holder.onBind(wrapper.item);
    }

    private void onItemClick(View view, int position) {
        if (selectionListener != null && selectedItemsCount > 0) {
            toggleSelection(position);
            return;
        }
        MESSAGE message = items.get(position).item;
        if (onMessageClickListener != null) {
            onMessageClickListener.onMessageClick(message);
        }
        if (onMessageViewClickListener != null) {
            onMessageViewClickListener.onMessageViewClick(view, message);
        }
    }

    private void toggleSelection(int position) {
        Wrapper<MESSAGE> wrapper = items.get(position);
        wrapper.isSelected = !wrapper.isSelected;
        selectedItemsCount += wrapper.isSelected ? 1 : -1;
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selectedItemsCount);
    }

    private static class Wrapper<DATA> {

        final DATA item;
        boolean isSelected;

        Wrapper(DATA item) {
            this.item = item;
        }
    }

    public interface SelectionListener {

        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {

        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {

        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {

        void onMessageViewClick(View view, MESSAGE message);
    }
}
