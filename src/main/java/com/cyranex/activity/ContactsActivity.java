/*
 * Lists the phone's contact numbers sorted by display name and returns the tapped one to the
 * caller. The cursor queried in onCreate backs the list adapter and is also read directly in
 * onItemClick, so it stays open for the whole life of the activity and is closed in onDestroy. A
 * tap ends the screen with RESULT_OK and the extras "contactName" and "phoneNumber"; the back
 * button ends it without a result.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;

/**
 * 通讯录：选择联系人，返回姓名和电话
 */
public class ContactsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_contacts);
        findViewById(R.id.back).setOnClickListener(this);

        // 读取手机联系人（姓名、电话）
        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // Binds the DISPLAY_NAME and NUMBER columns to the two text views of each row; flags 0
        // means the adapter registers no content observer and does not requery on its own.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.screens_item_contact, cursor,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                new int[]{R.id.screens_contact_name, R.id.screens_contact_phone}, 0);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position equals the cursor row because the adapter shows the cursor unfiltered.
        // Column indexes 1 and 2 follow the projection order _ID, DISPLAY_NAME, NUMBER.
        cursor.moveToPosition(position);
        Intent intent = new Intent();
        intent.putExtra("contactName", cursor.getString(1));
        // 去掉号码中的空格和横线
        intent.putExtra("phoneNumber", cursor.isNull(2) ? "" : cursor.getString(2).replaceAll("[\\s-]", ""));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query can return null, so the check avoids a NullPointerException on close.
        if (cursor != null) {
            cursor.close();
        }
    }
}
