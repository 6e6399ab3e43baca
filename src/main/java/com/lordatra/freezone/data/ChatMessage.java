package com.lordatra.freezone.data;

import com.lordatra.freezone.ui.chat.ChatUser;

/**
 * One chat message. Own messages carry no colour index (-1); others carry 0, 1 or 2.
 */
public class ChatMessage {
    private final String content;
    private final ChatUser sender;
    private final long time;
    private final int colorIndex;

    public ChatMessage(String content, ChatUser sender, long time) {
        this(content, sender, time, -1);
    }

    public ChatMessage(String content, ChatUser sender, long time, int colorIndex) {
        this.content = content;
        this.sender = sender;
        this.time = time;
        this.colorIndex = colorIndex;
    }

    public String getContent() {
        return content;
    }

    public ChatUser getSender() {
        return sender;
    }

    public long getTime() {
        return time;
    }

    public int getColorIndex() {
        return colorIndex;
    }
}
