package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.data.ChatMessage;
import com.lordatra.smi.R;

import java.util.List;

/**
 * Shows the chat list it is given (the caller appends to the same list, then notifies). Own
 * messages use the sent layout; others show initials on one of three colours, name and text.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {
    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int[] COLORS = {R.color.chat_color_0, R.color.chat_color_1, R.color.chat_color_2};

    private final List<ChatMessage> messages;

    public ChatMessageAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getSender().isMine() ? TYPE_SENT : TYPE_RECEIVED;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SENT ? R.layout.item_message_sent : R.layout.item_message_received;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.body.setText(message.getContent());
        if (holder.initials != null) {
            holder.initials.setText(message.getSender().getInitials());
            holder.initials.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    COLORS[message.getColorIndex()]));
            holder.name.setText(message.getSender().getName());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView body;
        final TextView initials;
        final TextView name;

        MessageHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.tv_message_body);
            initials = itemView.findViewById(R.id.tv_message_initials);
            name = itemView.findViewById(R.id.tv_message_name);
        }
    }
}
