package com.evverex.she.friendslooklikeme;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The device's contacts: Grace and Alan have a photo, Linus has none. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns the same three rows whatever the URI, selection or sort order. Columns take the
         * caller's projection, so values line up only with an id, name, photo URI projection, as
         * ContactsPicture asks; a projection with a different column count makes addRow throw.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[]{1, "Grace", "content://photo/1"});
            contacts.addRow(new Object[]{2, "Linus", null});
            contacts.addRow(new Object[]{3, "Alan", "content://photo/3"});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Setting the token and profile to null notifies any trackers still tracking. Clearing the
     * property makes a later login with no account cancel.
     */
    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
        System.clearProperty("facebook.account");
    }

    /** Points the sign-in at an account of the given friend ids, each named "Friend " + id. */
    private static void account(String... friendIds) throws Exception {
        // For example, account("1", "2") gives the friends {id 1, "Friend 1"} and {id 2, "Friend
        // 2"} under user 42, Ada.
        JSONArray friends = new JSONArray();
        for (String id : friendIds) {
            friends.put(new JSONObject().put("id", id).put("name", "Friend " + id));
        }
        writeAccount(new JSONObject().put("id", "42").put("name", "Ada").put("friends", friends));
    }

    private static void writeAccount(JSONObject account) throws Exception {
        // Each call makes a fresh temp file that is deleted when the JVM exits; only the property
        // points at it, so the last write wins.
        File file = File.createTempFile("account", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), account.toString().getBytes());
        System.setProperty("facebook.account", file.getPath());
    }

    /**
     * Distinct ids from 1000 up: ids(3) gives 1000, 1001, 1002, and ids(0) gives an empty array.
     */
    private static String[] ids(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(1000 + i);
        }
        return ids;
    }

    private static void withContacts(boolean granted) {
        // Registers the nested provider under the contacts authority so queries on
        // ContactsContract URIs reach it; without the grant, READ_CONTACTS stays denied.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    private static Profile launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the launcher intent also checks that the manifest's launcher is Profile.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Profile.class.getName(), launch.getComponent().getClassName());
        Profile profile = Robolectric.buildActivity(Profile.class, launch).setup().get();
        // Runs work posted during startup, such as the permission alert that later tests fetch.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private static void click(Profile profile, int id) {
        profile.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Waits until the friend load shows the count, then lets the loading dialog open and close. */
    private static void waitForCount(Profile profile, int count) throws InterruptedException {
        String expected = profile.getString(R.string.loadedFriends, count);
        View loadedFriends = profile.findViewById(R.id.loadedFriends);
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper on
        // each round. It stops early once the label is visible with the expected text.
        for (int i = 0; i < 500 && !(loadedFriends.getVisibility() == View.VISIBLE && expected.equals(text(profile, R.id.loadedFriends))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // idle() runs only tasks that are already due; advancing the looper clock by a second also
        // runs delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A timeout shows up here as a plain assertion mismatch.
        assertEquals(View.VISIBLE, loadedFriends.getVisibility());
        assertEquals(expected, text(profile, R.id.loadedFriends));
    }

    @Test
    public void startOpensProfileNotConnected() {
        Profile profile = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(profile.getSupportActionBar());
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.profilePicture)).getDrawable());
        assertEquals(profile.getString(R.string.notConnected), text(profile, R.id.profileName));
        assertEquals(profile.getString(R.string.connectFacebookProfile), text(profile, R.id.login_button));
        // INVISIBLE, not GONE: the button keeps its place in the layout while it is hidden.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.startRecognition).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.loadedFriends).getVisibility());
    }

    @Test
    public void grantedContactsWithPhotoJoinLoadedListOnce() throws Exception {
        // The provider is present but the permission is not granted, so contacts stay out of the
        // first count of 2.
        withContacts(false);
        account("1", "2");
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 2);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.grantPermission), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the request; nothing is granted or answered until the test does
        // it below.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // The grant comes before the result is reported, so a contacts query made while handling
        // the result succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The duplicate result must not add the contacts twice. Grace and Alan have photos and
        // Linus has none, so the count is 2 + 2 = 4.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(profile.getString(R.string.loadedFriends, 4), text(profile, R.id.loadedFriends));
        assertEquals(4, profile.friendList.length());
    }

    @Test
    public void cancelOnAlertRequestsNothing() {
        Profile profile = launch();
        // The permission alert is already showing after launch without any account; Cancel must
        // close it without requesting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profile).getLastRequestedPermission());
    }

    @Test
    public void loginButtonLogsInAndOut() throws Exception {
        account("1", "2");
        Profile profile = launch();
        click(profile, R.id.login_button);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        assertEquals("Ada", text(profile, R.id.profileName));
        assertEquals(profile.getString(R.string.disconnectFacebookProfile), text(profile, R.id.login_button));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.startRecognition).getVisibility());
        waitForCount(profile, 2);
        click(profile, R.id.login_button);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(profile.getString(R.string.notConnected), text(profile, R.id.profileName));
        assertEquals(profile.getString(R.string.connectFacebookProfile), text(profile, R.id.login_button));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.startRecognition).getVisibility());
    }

    @Test
    public void friendLoadFollowsPagesAndMergesContacts() throws Exception {
        withContacts(true);
        // Sixty friends at 25 per page give pages starting at 0, 25 and 50. All three must be
        // followed and Grace and Alan added: 60 + 2 = 62.
        account(ids(60));
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 62);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog's content is a bare ProgressBar, and it is closed once the count is
        // shown.
        assertTrue(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertFalse(loading.isShowing());
    }

    @Test
    public void friendRepeatedAcrossPagesJoinsOnce() throws Exception {
        String[] friendIds = ids(30);
        // The copy of the first id sits at index 29, on the second page, while the original is on
        // the first, so repeats must be caught across pages: 30 − 1 = 29.
        friendIds[29] = friendIds[0];
        account(friendIds);
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 29);
    }

    @Test
    public void failedFriendRequestShowsZero() throws Exception {
        withContacts(true);
        // An account whose friends can't be read: the Graph request fails, and no contact is merged.
        writeAccount(new JSONObject().put("id", "42").put("name", "Ada"));
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 0);
    }

    @Test
    public void emptyFriendPageStillMergesContacts() throws Exception {
        withContacts(true);
        // With no friends the Graph page has no paging; it is still the last page.
        account();
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 2);
    }

    @Test
    public void restoredSessionFillsScreenAndLoads() throws Exception {
        account("1", "2", "3");
        click(launch(), R.id.login_button);
        Profile profile = launch();
        assertEquals("Ada", text(profile, R.id.profileName));
        assertEquals(profile.getString(R.string.disconnectFacebookProfile), text(profile, R.id.login_button));
        waitForCount(profile, 3);
    }

    @Test
    public void startRecognitionOpensAnalysisAfterInterstitial() throws Exception {
        withContacts(true);
        // One friend plus Grace and Alan gives 3.
        account("1");
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 3);
        profile.findViewById(R.id.startRecognition).performClick();
        // The press alone starts nothing; the analysis screen opens only after queued main-looper
        // work runs.
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendsAnalize.class.getName(), started.getComponent().getClassName());
        assertEquals("Ada", started.<com.facebook.Profile>getParcelableExtra("profile").getName());
        // The merged list travels as a JSON string that FriendsAnalize parses back, here 3
        // entries.
        assertEquals(3, new JSONArray(started.getStringExtra("friendList")).length());
        // The interstitial was shown once; with none loaded the next press opens it at once.
        profile.findViewById(R.id.startRecognition).performClick();
        assertNotNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void startRecognitionWithEmptyListShowsError() throws Exception {
        // No account friends and no contacts registered, so the count is 0.
        account();
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 0);
        click(profile, R.id.startRecognition);
        assertNull(shadowOf(profile).getNextStartedActivity());
        // An empty list shows a toast instead of opening the analysis.
        assertEquals(profile.getString(R.string.errorConnectingToFacebook), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsInterstitialAndFinishes() throws Exception {
        account("1");
        Profile profile = launch();
        click(profile, R.id.login_button);
        waitForCount(profile, 1);
        // Back after a load finishes the activity without starting any other.
        profile.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
