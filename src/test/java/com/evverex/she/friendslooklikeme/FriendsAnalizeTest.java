/*
 * Launches FriendsAnalize under Robolectric with a hand-built intent instead of going through
 * Profile. It checks that the header shows the parcelled name and that both entry shapes become
 * rows in array order.
 */
package com.evverex.she.friendslooklikeme;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendsAnalizeTest {

    @Test
    public void showsProfileNameAndEveryEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsAnalize.class);
        intent.putExtra("profile", new com.facebook.Profile("42", "Ada"));
        // The first entry is shaped like a Graph friend and the second like a contact cursor row,
        // so the "name" path and the "display_name" path are both exercised.
        intent.putExtra("friendList", "[{\"id\":\"1\",\"name\":\"Charles\"},{\"_id\":7,\"display_name\":\"Grace\",\"photo_uri\":\"content://photo/7\"}]");
        FriendsAnalize analize = Robolectric.buildActivity(FriendsAnalize.class, intent).setup().get();
        assertEquals("Ada", ((TextView) analize.findViewById(R.id.analizeProfileName)).getText().toString());
        ListView rows = analize.findViewById(R.id.analizeFriendList);
        // Two entries in, two rows out: nothing is dropped or merged.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Charles", rows.getAdapter().getItem(0));
        assertEquals("Grace", rows.getAdapter().getItem(1));
    }
}
