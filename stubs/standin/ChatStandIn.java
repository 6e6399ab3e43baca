// Stand-in for the chat WebSocket server (channel subscriptions and message relay), on loopback only.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the subscribers of each channel ({"action":"subscribeChannel","channelId":..}) and relays each
 * {"action":"sendMessage",content,name,userId,channelId} as {"event":"channel_message",name,content,userId} to the
 * channel's other subscribers.
 */
public class ChatStandIn extends WebSocketServer {
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public ChatStandIn() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await();
    }

    /** The ws:// URL clients connect to. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/dev";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject in = JsonParser.parseString(message).getAsJsonObject();
        String action = in.has("action") ? in.get("action").getAsString() : "";
        String channelId = in.has("channelId") ? in.get("channelId").getAsString() : "";
        if (action.equals("subscribeChannel")) {
            channels.computeIfAbsent(channelId, k -> ConcurrentHashMap.newKeySet()).add(conn);
        } else if (action.equals("sendMessage")) {
            JsonObject out = new JsonObject();
            out.addProperty("event", "channel_message");
            out.add("name", in.get("name"));
            out.add("content", in.get("content"));
            out.add("userId", in.get("userId"));
            for (WebSocket other : channels.getOrDefault(channelId, Set.of())) {
                if (other != conn && other.isOpen()) other.send(out.toString());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> subscribers : channels.values()) subscribers.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        started.countDown();
    }
}
