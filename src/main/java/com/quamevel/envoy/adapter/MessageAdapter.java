/*
 * Shows the 40 most recent chat messages as a list, each row labelled with who spoke and the
 * message text. fetchItems reads rows from the ChatMessage table while holding the shared database
 * lock, updateView fills one row, and onDatabaseEvent asks for a reload when messages are inserted
 * or deleted.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Message;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

import java.util.ArrayList;
import java.util.Set;

public class MessageAdapter extends DatabaseAdapter<Message> implements DatabaseObserver {

	public MessageAdapter(Context context) {
		super(context);
	}

	@Override
	protected void updateView(View view, Message message, int position) {
		
		String nameText;
		// A Source of "local" marks the device user's own message; any other source shows the
		// sender name, or the fixed allocator label when the Sender column was null.
		if(message.getSource().equals("local")) {
			nameText = "You said";
		} else {
			if(message.getName() == null) {
				nameText = "The allocator said";
			} else {
				nameText = message.getName() + " said";
			}
		}
		
		((TextView) view.findViewById(R.id.message_name)).setText(nameText);
		((TextView) view.findViewById(R.id.message_body)).setText(message.getBody());
	}

	@Override
	protected long getId(Message message) {
		return message.getIdentifier();
	}

	@Override
	protected void fetchItems(ArrayList<Message> messages) {
		SQLiteDatabase database = EnvoyDatabase.lock();
		// Ordering by Id DESC with a limit of "40" keeps only the latest 40 ids, for example ids
		// 100 down to 61.
		Cursor cursor = database.query("ChatMessage", new String[]{"Id", "Source", "Sender", "Body"}, null, null, null, null, "Id DESC", "40");
		
		try {
			while(cursor.moveToNext()) {
				Message message = new Message();
				
				message.setIdentifier(cursor.getLong(0));
				message.setSource(cursor.getString(1));
				message.setName(cursor.getString(2));
				message.setBody(cursor.getString(3));
				
				// Inserting each row at index 0 reverses the descending read, so the list ends in
				// ascending order, 61 up to 100, with the oldest at the top.
				messages.add(0, message);
			}
		} finally {
			EnvoyDatabase.release();
			cursor.close();
		}
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> types) {
		// Only inserts and deletes on ChatMessage trigger a reload; updates to existing rows and
		// events for other tables leave the list as it is.
		if(table.equals("ChatMessage") && (types.contains("insert") || types.contains("delete"))) {
			invalidate();
		}
	}	
	
	@Override
	protected int getViewLayoutId() {
		return R.layout.message_list_item;
	}

}
