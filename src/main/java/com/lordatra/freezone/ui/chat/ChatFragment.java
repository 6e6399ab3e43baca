/*
 * Shows one chat channel's messages in a RecyclerView and exchanges JSON frames with a WebSocket
 * server. onCreate builds the message list, the local user (device ANDROID_ID plus session name)
 * and the color map. onCreateView then reads the channel id, wires the list and send button, and
 * connects the socket asynchronously, subscribing once the handshake completes. Sending shows the
 * message locally before transmitting it. Incoming frames are moved to the main thread and added
 * only when they are channel messages from someone else.
 */
package com.lordatra.freezone.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.AppSession;
import com.lordatra.freezone.adapters.ChatMessageAdapter;
import com.lordatra.freezone.data.ChatMessage;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ChatFragment extends Fragment implements View.OnClickListener {
    /**
     * The same list instance is handed to the adapter, so rows appear by appending here and then
     * notifying the adapter.
     */
    private List<ChatMessage> messages;
    private String channelId;
    private RecyclerView recyclerView;
    private EditText inputField;
    private Button sendButton;
    private WebSocket socket;
    private ChatUser currentUser;
    /**
     * Maps a sender's user id to a color index from 0 to 2.
     */
    private Map<String, Integer> colorMap;
    private ChatMessageAdapter adapter;

    // Gives each sender a color index that stays the same for later messages.
    private int pickColor(String userId) {
        if (this.colorMap.containsKey(userId)) {
            return this.colorMap.get(userId);
        } else {
            SecureRandom r = new SecureRandom();
            // Only three values exist, so different senders can share a color.
            int color = r.nextInt(3);
            this.colorMap.put(userId, color);
            return color;
        }
    }

    /**
     * Own messages use the constructor without a color index, while others get their sender's
     * stable color. The timestamp is local arrival time, not the time the sender wrote it.
     */
    private void addMessage(String user, String content, String userId, boolean mine) {
        String initials = initialsOf(user);
        ChatUser sender = new ChatUser(initials, user, userId, mine);
        if (mine) {
            this.messages.add(new ChatMessage(content, sender, System.currentTimeMillis()));
        } else {
            this.messages.add(new ChatMessage(content, sender, System.currentTimeMillis(), pickColor(userId)));
        }
        this.scrollToLatest();
    }

    private void scrollToLatest() {
        // Assumes the new message was appended at the end: after a third message, the insert and
        // the scroll both target position 2. It touches views, so it must run on the UI thread.
        this.recyclerView.getAdapter().notifyItemInserted(this.messages.size() - 1);
        this.recyclerView.smoothScrollToPosition(this.messages.size() - 1);
    }

    private boolean isCurrentUser(String userId) {
        // A case-insensitive match, so "ABC" and "abc" count as the same user. The argument must
        // not be null.
        return  userId.equalsIgnoreCase(this.currentUser.getUserId());
    }

    /**
     * For example, "Ada Lovelace" gives "AL", "bob" gives "BO" and "X" gives "X". Words after the
     * second are ignored. A name of only spaces splits into nothing, which gives "UN".
     */
    private static String initialsOf(String user) {
        String[] names = user.split(" +");
        String initials = "UN";
        if (names.length== 1) {
            initials = names[0].substring(0, Math.min(2, names[0].length()));
        }
        else if (names.length> 1) {
            initials = names[0].substring(0, 1) + names[1].substring(0, 1);
        }
        return initials.toUpperCase();
    }

    /**
     * Runs from onConnected on the socket's thread and sends
     * {"action":"subscribeChannel","channelId":...}; a failure here is dropped without retry.
     */
    private void subscribe() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "subscribeChannel");
            jsonObj.put("channelId", this.channelId);
            this.socket.sendText(jsonObj.toString());
        } catch (Exception ee) {
        }
    }

    @Override
    public final void onClick(View view) {
        String text = this.inputField.getText().toString();
        if (text == null || text.isEmpty()) {
            return;
        }
        // The field is cleared before sending, so the typed text is not kept if building or
        // sending the frame fails.
        this.inputField.setText("");
        try {
            JSONObject jsonObj = new JSONObject();
            String user = this.currentUser.getName();
            jsonObj.put("content", text);
            jsonObj.put("action", "sendMessage");
            jsonObj.put("name", user);
            jsonObj.put("userId", this.currentUser.getUserId());
            jsonObj.put("channelId", this.channelId);
            // The message is shown before the network send. The server's echo carries this user's
            // id, so handleIncoming skips it and the message appears only once.
            addMessage(user, text, this.currentUser.getUserId(), true);
            socket.sendText(jsonObj.toString());
        } catch (Exception ee) {
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messages = new ArrayList<>();
        // The device's ANDROID_ID serves as the user id, so it stays the same across sessions on
        // this device and lets own echoes be recognized.
        String userId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String user = AppSession.getInstance().getUserName();
        String initials = initialsOf(user);
        this.currentUser = new ChatUser(initials, user, userId, true);
        this.colorMap = new HashMap<>();
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            // Without arguments, channelId stays null and the subscription goes out without a
            // usable channel.
            this.channelId = args.getString("channelId");
        }
        View baseView = inflater.inflate(R.layout.fragment_chat_message_list, container, false);
        this.recyclerView = baseView.findViewById(R.id.reyclerview_message_list);
        this.inputField = baseView.findViewById(R.id.edittext_chatbox);
        this.sendButton = baseView.findViewById(R.id.button_chatbox_send);
        this.adapter = new ChatMessageAdapter(this.messages);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        this.sendButton.setOnClickListener(this);
        // The connection attempt gives up after 5000 ms.
        WebSocketFactory factory = (new WebSocketFactory()).setConnectionTimeout(5000);

        try {
            // The endpoint can be overridden with the "reachall.chat.url" system property;
            // otherwise the built-in default is used.
            this.socket = factory.createSocket(System.getProperty("reachall.chat.url", "wss://chat-api.example/dev"));
            this.socket.addListener(new WebSocketAdapter() {
                @Override
                public final void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    // Subscribing here, rather than right after connectAsynchronously, keeps the
                    // frame from being sent before the handshake finishes.
                    ChatFragment.this.subscribe();
                }

                @Override
                public final void onTextMessage(WebSocket websocket, String text) {
                    // Frames arrive on the socket's reading thread; the list and its view change on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> ChatFragment.this.handleIncoming(text));
                }
            });
            // Connects on a background thread, so onCreateView returns without waiting for the
            // network.
            this.socket.connectAsynchronously();
        } catch (IOException e) {
            // If socket creation fails, socket stays null and onDestroyView skips the disconnect.
            e.printStackTrace();
        }


        return baseView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The socket belongs to the view made in onCreateView; the next view opens its own.
        if (this.socket != null) {
            this.socket.disconnect();
        }
    }

    public final void handleIncoming(String text) {
        try {
            // The frame must hold "name", "content", "event" and "userId" strings. If any is
            // missing, getString throws and the whole frame is silently dropped.
            JSONObject jsonObj = new JSONObject(text);
            String user = jsonObj.getString("name");
            String content = jsonObj.getString("content");
            String event = jsonObj.getString("event");
            String userId = jsonObj.getString("userId");
            if (userId == null) {
                userId = "";
            }

            boolean mine = this.isCurrentUser(userId);
            // Example: a "CHANNEL_MESSAGE" frame from another id is added, but the same frame
            // whose userId matches this device in any letter case is skipped as an echo.
            if ("channel_message".equalsIgnoreCase(event) && !mine) {
                this.addMessage(user, content, userId, mine);
            }
        } catch (Exception ee) {
        }
    }
}
