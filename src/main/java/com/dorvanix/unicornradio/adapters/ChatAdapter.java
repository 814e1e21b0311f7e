/*
 * Holds chat messages in date order and shows them in recycled chat_entry rows with the sender's
 * picture, name, text and time. addChunkToChat merges fetched messages without repeating ones
 * already shown, then redraws the list. The theme is read once at construction.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat messages, oldest first, so item 0 is the message older ones are paged from and the last
 * item is the newest.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * The caller's list is held as given until the first merge, which swaps in a new list instead
     * of editing this one.
     */
    private List<ChatItem> chatItems;
    /**
     * Read once here, so a theme change shows only in a new adapter.
     */
    boolean isLight;

    public ChatAdapter(List<ChatItem> chatItems) {
        this.chatItems = chatItems;
        this.isLight = Desing.isLightMode();
    }

    public static class ViewHolder {
        NetworkImageView userImageView;
        TextView nameTextView;
        TextView messageTextView;
        TextView timeTextView;
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public ChatItem getItem(int i) {
        return chatItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id.
        return i;
    }

    /**
     * Merges a fetched chunk (older messages, or the latest page after a send) into the list:
     * messages already shown are skipped and the rest take their place by date_time, whose
     * "yyyy-MM-dd HH:mm:ss" text sorts in time order.
     */
    public void addChunkToChat(List<ChatItem> chunk) {
        Set<String> shownIds = new HashSet<String>();
        for (ChatItem chatItem : chatItems) {
            shownIds.add(chatItem.getMessageId());
        }
        List<ChatItem> merged = new ArrayList<ChatItem>();
        // Only messages already in the list are skipped; e.g. shown [A 10:00, B 10:05] and chunk
        // [B, C 09:55] give merged [C, A, B], which sorting leaves as [C, A, B].
        for (ChatItem chatItem : chunk) {
            if (!shownIds.contains(chatItem.getMessageId())) {
                merged.add(chatItem);
            }
        }
        merged.addAll(chatItems);
        // Collections.sort is stable and the chunk's messages come first, so a new message with
        // the same date_time as a shown one sorts ahead of it.
        Collections.sort(merged, new Comparator<ChatItem>() {
            @Override
            public int compare(ChatItem first, ChatItem second) {
                return first.getJson_date().compareTo(second.getJson_date());
            }
        });
        chatItems = merged;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int location, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated through the application instance held by AppController rather than the
            // list's own context.
            LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.chat_entry, viewGroup, false);
            holder.userImageView = (NetworkImageView) view.findViewById(R.id.chatUserImageView);
            holder.nameTextView = (TextView) view.findViewById(R.id.chatNameTextView);
            holder.messageTextView = (TextView) view.findViewById(R.id.chatMessageTextView);
            holder.timeTextView = (TextView) view.findViewById(R.id.chatTimeTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChatItem chatItem = getItem(location);
        holder.nameTextView.setText(chatItem.getName());
        holder.messageTextView.setText(chatItem.getMessage());
        // The date is empty for today's messages, so only the time shows.
        String date = chatItem.getDate();
        holder.timeTextView.setText(date == null || date.isEmpty() ? chatItem.getTime() : date + " " + chatItem.getTime());

        // The launcher icon shows while the sender's picture loads and when loading fails, which
        // also replaces a recycled row's old picture.
        holder.userImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        holder.userImageView.setErrorImageResId(R.mipmap.ic_launcher);
        holder.userImageView.setImageUrl(chatItem.getImage(), AppController.getInstance().getImageLoader());

        // Colors come from the theme read at construction: dark text on light, light text on dark,
        // with the time in grey.
        if (isLight) {
            holder.nameTextView.setTextColor(0xFF000000);
            holder.messageTextView.setTextColor(0xFF000000);
            holder.timeTextView.setTextColor(0xFF555555);
        } else {
            holder.nameTextView.setTextColor(0xFFFFFFFF);
            holder.messageTextView.setTextColor(0xFFFFFFFF);
            holder.timeTextView.setTextColor(0xFFAAAAAA);
        }
        return view;
    }
}
