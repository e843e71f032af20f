/*
 * Exercises incoming chat through the message popup service: another device sends through the
 * server, the popup shows the text, and a tap opens ChatActivity for the sender. Setup order
 * matters: the main screen must exist before the service wrapper reads the next started service.
 * The tests then cover the sender card (verification mark, dynamics), one popup at a time, no
 * duplicate messages after resume, replies reaching the other side, refusal of blank messages, and
 * gift effects.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.tencent.qcloud.timchat.pop.MessagePopService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ServerTest {
    /**
     * The app's own account seen from the server side; its uid is the target of every message.
     */
    private OtherDevice me;
    private OtherDevice anna;
    private Service popups;

    /** The message popup service that the main screen started. */
    private static class Service {
        final MessagePopService service;

        Service() {
            Application app = RuntimeEnvironment.getApplication();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MessagePopService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(MessagePopService.class, started).create().startCommand(0, 1).get();
        }

        /** The popup showing the text, once it shows. */
        View popup(String text) {
            // Popups are windows added through the service's window manager, so its shadow lists
            // them.
            ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
            View[] found = new View[1];
            // The one-element array carries the match out of the lambda; the last attached window
            // whose tv_content equals the text wins, and detached windows are skipped.
            TestApp.waitUntil(() -> {
                List<View> views = windows.getViews();
                for (View v : views) {
                    TextView content = v.findViewById(R.id.tv_content);
                    if (content != null && text.equals(content.getText().toString()) && v.isAttachedToWindow()) found[0] = v;
                }
                return found[0] != null;
            });
            return found[0];
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.newUserAtMain(server, "13800000161", "我");
        me = OtherDevice.appUser(server);
        // Must come after the main screen is up, since it consumes the service start that screen
        // made.
        popups = new Service();
        anna = new OtherDevice(server, "13800000162", "Anna");
    }

    /** Their message pops up; a tap opens the chat with them. */
    private Activity openChatFromPopup(String text) throws Exception {
        return chatFromPopup(anna, text).get();
    }

    private ActivityController<ChatActivity> chatFromPopup(OtherDevice from, String text) throws Exception {
        // Message text goes into a form-encoded body unescaped, so the texts used here avoid & and
        // =.
        from.call("chat/send", "to_uid=" + me.uid + "&text=" + text);
        popups.popup(text).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat is keyed by the sender's uid, passed as a string extra.
        assertEquals(String.valueOf(from.uid), open.getStringExtra("identify"));
        return Robolectric.buildActivity(ChatActivity.class, open).setup();
    }

    @Test
    public void theirMessagePopsUpAndATapOpensTheChatWhereItShows() throws Exception {
        // Marking the sender as verified before the chat opens is what the tip and the mark depend
        // on.
        server.userByUid(anna.uid).extra.put("real_person_state", 1);
        Activity chat = openChatFromPopup("hello");
        assertTrue(TestApp.visibleTexts(chat.getWindow().getDecorView()).contains("hello"));
        assertTrue(TestApp.visibleTexts(chat.getWindow().getDecorView()).contains("Anna"));
        // they are verified: the card shows the mark and the tip says so
        TestApp.waitUntil(() -> chat.findViewById(R.id.chat_auth_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_auth_real).getVisibility());
        // the seed gives them dynamics: the latest shows on the card
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_user_dynamic).getVisibility());
    }

    @Test
    public void aNewPopupReplacesTheOneShown() throws Exception {
        anna.call("chat/send", "to_uid=" + me.uid + "&text=first");
        View first = popups.popup("first");
        new OtherDevice(server, "13800000164", "Bob").call("chat/send", "to_uid=" + me.uid + "&text=second");
        popups.popup("second");
        assertFalse(first.isAttachedToWindow());
    }

    @Test
    public void backInAChatTheMessagesThatCameMeanwhileShowOnce() throws Exception {
        ActivityController<ChatActivity> annaChat = chatFromPopup(anna, "hi");
        // Pausing leaves Anna's chat in the background while Bob's chat is opened on top.
        annaChat.pause();
        ActivityController<ChatActivity> bobChat = chatFromPopup(new OtherDevice(server, "13800000164", "Bob"), "yo");
        anna.call("chat/send", "to_uid=" + me.uid + "&text=again");
        // With Bob's chat in front, Anna's new message is still expected to pop up.
        popups.popup("again");
        bobChat.pause().stop().destroy();
        annaChat.resume();
        List<String> lines = TestApp.visibleTexts(annaChat.get().findViewById(R.id.ll_messages));
        // After resume, the message that arrived meanwhile must be added once, and the earlier one
        // must not be loaded a second time.
        assertEquals(1, Collections.frequency(lines, "again"));
        assertEquals(1, Collections.frequency(lines, "hi"));
    }

    @Test
    public void aReplyFromTheChatReachesThem() throws Exception {
        Activity chat = openChatFromPopup("greetings");
        TextView field = chat.findViewById(R.id.et_message);
        field.setText("nice to meet you");
        chat.findViewById(R.id.tv_send).performClick();
        // An emptied input field is taken as the sign that the send went through.
        TestApp.waitUntil(() -> field.length() == 0);
        assertTrue(TestApp.visibleTexts(chat.findViewById(R.id.ll_messages)).contains("nice to meet you"));
        // Anna's poll from the beginning must hold just the reply; her own greeting does not
        // count.
        JSONArray got = anna.call("im/user_poll", "after=0").getJSONArray("list");
        assertEquals(1, got.size());
        assertTrue(got.getJSONObject(0).getString("data").contains("nice to meet you"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        Activity chat = openChatFromPopup("hey");
        int lines = ((android.view.ViewGroup) chat.findViewById(R.id.ll_messages)).getChildCount();
        ((TextView) chat.findViewById(R.id.et_message)).setText("   ");
        chat.findViewById(R.id.tv_send).performClick();
        TestApp.pump();
        // Sending may be asynchronous, so the looper is pumped before and after a short real sleep
        // to give a wrongly accepted send time to show.
        Thread.sleep(300);
        TestApp.pump();
        assertEquals(lines, ((android.view.ViewGroup) chat.findViewById(R.id.ll_messages)).getChildCount());
        assertEquals(0, anna.call("im/user_poll", "after=0").getJSONArray("list").size());
    }

    @Test
    public void theirGiftPlaysItsEffectInTheOpenChat() throws Exception {
        Activity chat = openChatFromPopup("gift");
        // The sender is given coins so the server accepts the gift; the effect must play in the
        // chat that is already open.
        server.userByUid(anna.uid).coins = 100;
        anna.call("gift_log/create", "gift_id=6&to_uid=" + me.uid + "&roomid=0&number=1");
        View effect = chat.findViewById(R.id.chat_gift_effect);
        TestApp.waitUntil(() -> effect.getVisibility() == View.VISIBLE);
        assertTrue(TestApp.visibleTexts(chat.getWindow().getDecorView()).contains("送出了礼物：香水"));
    }
}
