/*
 * Everything happens once in onCreate. It reads a parcelled profile and a JSON string from the
 * launching intent, fills the header, then collects the names into a list. That list is the only
 * data behind the row adapter, and nothing is reloaded afterwards.
 */
package com.evverex.she.friendslooklikeme;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows what Profile hands on: the Facebook profile's name and one row per entry of the friend
 * list, a Facebook friend by its "name", a contact by its "display_name".
 */
public class FriendsAnalize extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_analize);
        // The intent must carry a "profile" extra; without one this is null and getName below
        // throws.
        com.facebook.Profile profileFacebook = getIntent().getParcelableExtra("profile");
        TextView profileName = findViewById(R.id.analizeProfileName);
        profileName.setText(profileFacebook.getName());
        ArrayList<String> names = new ArrayList<>();
        try {
            // A malformed string throws JSONException, which is caught below, so the screen still
            // opens with whatever names were collected before the failure.
            JSONArray friendList = new JSONArray(getIntent().getStringExtra("friendList"));
            for (int i = 0; i < friendList.length(); i++) {
                JSONObject friend = friendList.getJSONObject(i);
                // For example, {"id":"1","name":"Charles"} gives Charles and
                // {"_id":7,"display_name":"Grace"} gives Grace. An entry with neither key makes
                // getString throw, which ends the loop but keeps the earlier names.
                names.add(friend.has("name") ? friend.getString("name") : friend.getString("display_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView friendRows = findViewById(R.id.analizeFriendList);
        // simple_list_item_1 puts each string in a single TextView, in array order.
        friendRows.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
