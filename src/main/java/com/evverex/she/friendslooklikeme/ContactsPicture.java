package com.evverex.she.friendslooklikeme;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsPicture {
    /**
     * All device contacts with their _id, display_name and photo_uri; photo_uri is null for a
     * contact without a photo.
     */
    public static Cursor getContacts(Context context) {
        // No selection, arguments or sort order, so every contact comes back in the provider's
        // default order. The caller closes the cursor.
        return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI},
                null, null, null);
    }
}
