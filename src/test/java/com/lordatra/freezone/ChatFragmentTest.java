package com.lordatra.freezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.R;

import org.java_websocket.WebSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ChatStandIn;

/** Two chat clients (two devices, two users) on one channel of the chat stand-in see each other's messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private final CountDownLatch subscribed = new CountDownLatch(2);

    @Test
    public void twoClientsSeeEachOthersMessages() throws Exception {
        ChatStandIn server = server();
        try {
            View ada = open("device-a", "Ada Lovelace");
            View bob = open("device-b", "bob");
            assertTrue(subscribed.await(5, TimeUnit.SECONDS));

            for (int i = 0; i < 4; i++) send(ada, "hello " + i);
            send(bob, "hi ada");

            RecyclerView adaList = ada.findViewById(R.id.reyclerview_message_list);
            RecyclerView bobList = bob.findViewById(R.id.reyclerview_message_list);
            await(() -> adaList.getAdapter().getItemCount() == 5 && bobList.getAdapter().getItemCount() == 5);

            // Incoming frames are shown on the main looper, so Bob's own reply came first in his list.
            assertReceived(row(adaList, 4), "BO", "bob", "hi ada");
            List<Integer> colours = Arrays.asList(color(R.color.chat_color_0), color(R.color.chat_color_1),
                    color(R.color.chat_color_2));
            int first = assertReceived(row(bobList, 1), "AL", "Ada Lovelace", "hello 0");
            assertTrue(colours.contains(first));
            for (int i = 1; i < 4; i++) {
                assertEquals(first, assertReceived(row(bobList, i + 1), "AL", "Ada Lovelace", "hello " + i));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void shortAndSpacedNamesChatAndLeavingClosesTheSocket() throws Exception {
        ChatStandIn server = server();
        try {
            View x = open("device-x", "X");
            View ann = open("device-y", "Ann  Lee");
            assertTrue(subscribed.await(5, TimeUnit.SECONDS));
            send(ann, "hi x");
            RecyclerView xList = x.findViewById(R.id.reyclerview_message_list);
            await(() -> xList.getAdapter().getItemCount() == 1);
            assertReceived(row(xList, 0), "AL", "Ann  Lee", "hi x");

            for (View chat : Arrays.asList(x, ann)) {
                Fragment fragment = FragmentManager.findFragment(chat);
                fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
            await(() -> server.getConnections().isEmpty());
        } finally {
            server.stop();
        }
    }

    /** The chat stand-in, counting the subscriptions to "room-1"; the fragments connect to it. */
    private ChatStandIn server() throws InterruptedException {
        ChatStandIn server = new ChatStandIn() {
            @Override
            public void onMessage(WebSocket conn, String message) {
                super.onMessage(conn, message);
                if (message.contains("subscribeChannel") && message.contains("room-1")) subscribed.countDown();
            }
        };
        System.setProperty("reachall.chat.url", server.url());
        return server;
    }

    /** One device: its ANDROID_ID and signed-in user name, a ChatFragment for channel "room-1". */
    private static View open(String androidId, String userName) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        AppSession.getInstance().setUserName(userName);
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("channelId", "room-1");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private static void send(View chat, String message) {
        EditText box = chat.findViewById(R.id.edittext_chatbox);
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        int before = list.getAdapter().getItemCount();
        box.setText(message);
        chat.findViewById(R.id.button_chatbox_send).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // Shown at once, as own (the sent layout has no initials).
        View own = row(list, before);
        assertEquals(message, text(own, R.id.tv_message_body));
        assertNull(own.findViewById(R.id.tv_message_initials));
    }

    /** Returns the initials' background colour. */
    private static int assertReceived(View row, String initials, String name, String body) {
        assertEquals(initials, text(row, R.id.tv_message_initials));
        assertEquals(name, text(row, R.id.tv_message_name));
        assertEquals(body, text(row, R.id.tv_message_body));
        return ((ColorDrawable) row.findViewById(R.id.tv_message_initials).getBackground()).getColor();
    }

    /** The row the list's adapter builds for a position, as the RecyclerView shows it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        return ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), id);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
