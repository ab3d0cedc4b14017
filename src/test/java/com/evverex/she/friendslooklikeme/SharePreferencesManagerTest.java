/*
 * Checks the singleton preferences wrapper for each value kind: the values read before anything is
 * stored, a round trip, and the sentinel values that read back as unset.
 */
package com.evverex.she.friendslooklikeme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharePreferencesManagerTest {

    @Test
    public void storesAndRemovesEachKind() {
        SharePreferencesManager settings = SharePreferencesManager.getMe();
        assertNull(settings.getGenericString("name"));
        assertEquals(0, settings.getGenericInt("count"));
        // An unset float reads as 1000, not 0.
        assertEquals(1000f, settings.getGenericFloat("ratio"), 0f);
        // An unset boolean reads as false.
        assertFalse(settings.getGenericBoolean("seen"));
        settings.setGenericString("name", "Ada");
        settings.setGenericInt("count", 7);
        settings.setGenericFloat("ratio", 0.5f);
        settings.setGenericBoolean("seen", true);
        assertEquals("Ada", settings.getGenericString("name"));
        assertEquals(7, settings.getGenericInt("count"));
        assertEquals(0.5f, settings.getGenericFloat("ratio"), 0f);
        assertTrue(settings.getGenericBoolean("seen"));
        // A null string, an int of -1 and a float of -1f all read back as unset: null, 0 and 1000.
        // So -1 cannot be stored as an ordinary value for these keys.
        settings.setGenericString("name", null);
        settings.setGenericInt("count", -1);
        settings.setGenericFloat("ratio", -1f);
        assertNull(settings.getGenericString("name"));
        assertEquals(0, settings.getGenericInt("count"));
        assertEquals(1000f, settings.getGenericFloat("ratio"), 0f);
    }
}
