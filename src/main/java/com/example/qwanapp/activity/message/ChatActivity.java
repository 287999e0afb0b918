/*
 * Lists the extras through PlainActivity, then appends the text of every message that
 * chatManager().getMessages returns for the userId extra.
 */
package com.example.qwanapp.activity.message;

import android.os.Bundle;

import com.example.qwanapp.activity.PlainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天：对方信息和发给对方的消息
 */
public class ChatActivity extends PlainActivity {
    @Override
    protected String title() {
        return "聊天";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        // The leading newline starts each message text on its own line after the extras block.
        for (EMMessage message : EMClient.getInstance().chatManager().getMessages(userId)) {
            content.append("\n" + message.getText());
        }
    }
}
