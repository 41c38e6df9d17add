package com.cylatix.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cylatix.R;

public class TodosChatsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todos_chats);

    }
}
