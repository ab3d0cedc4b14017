/*
 * Links a Facebook login to a list of people to analyze. It reads device contacts that have a
 * photo and pages through the logged-in user's Facebook friends on background threads. Both
 * sources merge into friendList, with alreadyAdded acting as a set of seen ids, and the list is
 * handed to FriendsAnalize when the start button is pressed. Login changes arrive through an
 * access-token tracker, a profile tracker, the login callback, or a startup retry loop; the paths
 * that find a profile call getFriendList with a null cursor, which restarts the load from page
 * one. friendList, alreadyAdded and contactsList are guarded by the activity's monitor, which both
 * the network callback and the UI thread take.
 */
package com.evverex.she.friendslooklikeme;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    /**
     * Set by every login path and by the profile tracker; startRecognition refuses to run while it
     * is null.
     */
    public com.facebook.Profile profileFacebook;
    private Button loginButton;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private TextView loadedFriends;
    /**
     * Facebook friend objects first, then contacts that have a photo; a new empty array replaces
     * it on each restart of the load.
     */
    public JSONArray friendList;
    private JSONArray contactsList;
    /**
     * Used only as a set of keys. Facebook ids are stored as they are, and contact ids get a "_#"
     * prefix so a contact row id cannot match a Facebook id.
     */
    private JSONObject alreadyAdded;
    /**
     * Request code passed with the contacts permission request.
     */
    public static final int PERMISSION_REQUEST = 1000;
    private Dialog dialogStartAnimation;
    /**
     * True while the loading dialog is shown, so repeated startAnimation or stopAnimation calls do
     * nothing.
     */
    private boolean _busy=false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts the unique Facebook friends added in the current load and is reset to 0 with
     * friendList.
     */
    int facebookFriendNumber=0;
    private ProfilePictureView profilePictureView;

    /**
     * Builds the screen, starts the ad loads and the contacts read, and wires the four login
     * paths. The trackers are created before the startup check so that check can start them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializationStatus.getAdapterStatusMap();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        AdView mAdView2 = findViewById(R.id.adView2);
        mAdView2.loadAd(adRequest2);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After the interstitial closes, recognition starts unless the activity is finishing; the
        // ad shown from onBackPressed is followed by finish(), so it never launches analysis.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(!isFinishing())
                startRecognition();
            }
        });
        // Without the contacts permission, confirming the dialog requests it and
        // onRequestPermissionsResult later reads and merges the contacts. With it, contacts are
        // read now, before any friend load, so the merge at the end of the load includes them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Library.securedAlertOkAnnulla(this, getString(R.string.grantPermission), "Ok", getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST);
                }
            },null);
        }else{
            try {
                analizeContact();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
            final TextView profileName = findViewById(R.id.profileName);
            final Button startRecognition = findViewById(R.id.startRecognition);
            loadedFriends=findViewById(R.id.loadedFriends);
            loadedFriends.setText(getString(R.string.loadedFriends,0));

        profilePictureView=findViewById(R.id.profilePicture);
        profilePictureView.setDefaultProfilePicture(BitmapFactory.decodeResource(getResources(), R.drawable.unknown));

            // Reacts to token changes while tracking: a null token resets the header to the
            // logged-out look, and a new token shows the profile and reloads friends.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    //here if current access token is null then that means user is logged out else he is logged in

                    if (currentAccessToken == null) {
                        profilePictureView.setProfileId(null);
                        loginButton.setText(R.string.connectFacebookProfile);
                         loginButton.setBackgroundResource(R.drawable.blu);
                        startRecognition.setVisibility(View.INVISIBLE);
                        loadedFriends.setVisibility(View.GONE);
                    }else{
                        // Right after a token change the profile may not be loaded yet; returning
                        // here leaves the profile tracker to fill in the header when it arrives.
                        profileFacebook = com.facebook.Profile.getCurrentProfile();
                        if(profileFacebook==null){
                            return;
                        }
                        try
                        {
                            profilePictureView.setProfileId(profileFacebook.getId());
                        }
                        catch (Exception ex)
                        {
                        }

                        profileName.setText(profileFacebook.getName());
                         loginButton.setText(R.string.disconnectFacebookProfile);
                         loginButton.setBackgroundResource(R.drawable.red);
                        startRecognition.setVisibility(View.VISIBLE);
                        getFriendList(profileFacebook.getId(),null);
                    }
                }
            };

            // Mirrors profile changes into the header and reloads friends, but leaves the login
            // button as it is; the token tracker and login callback set the button.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(com.facebook.Profile oldProfile, com.facebook.Profile currentProfile) {
                    //here we can get old profile and new profile
                    profileFacebook = currentProfile;
                    if(profileFacebook==null){
                        profilePictureView.setProfileId(null);
                        profileName.setText(R.string.notConnected);
                        startRecognition.setVisibility(View.INVISIBLE);
                        loadedFriends.setVisibility(View.GONE);
                    }
                    else
                    {
                        profilePictureView.setProfileId(profileFacebook.getId());
                        profileName.setText(profileFacebook.getName());
                        startRecognition.setVisibility(View.VISIBLE);
                        getFriendList(profileFacebook.getId(),null);

                    }
                }
            };

            // Already logged in at startup: the trackers are started here, since otherwise they
            // start only after a login in this activity.
            if(AccessToken.getCurrentAccessToken()!=null) {
                if(!accessTokenTracker.isTracking())
                accessTokenTracker.startTracking();
                if(!profileTracker.isTracking())
                profileTracker.startTracking();
                // Polls for the cached profile: the first try runs on the next UI frame, then up
                // to five retries 300 ms apart while count goes 0 to 4. That is six tries spread
                // over about 1.5 s.
                profilePictureView.post(new Runnable() {
                    int count = 0;

                    @Override
                    public void run() {

                            profileFacebook = com.facebook.Profile.getCurrentProfile();
                            if(profileFacebook==null  && count<5)
                            {
                                profilePictureView.postDelayed(this, 300);
                                count++;
                                return;
                            }
                            // Retries exhausted; the profile tracker takes over once the profile arrives
                            if(profileFacebook==null){
                                return;
                            }
                            profilePictureView.setProfileId(profileFacebook.getId());
                            profileName.setText(profileFacebook.getName());
                            loginButton.setText(R.string.disconnectFacebookProfile);
                            loginButton.setBackgroundResource(R.drawable.red);
                            startRecognition.setVisibility(View.VISIBLE);
                            getFriendList(profileFacebook.getId(),null);
                    }
                });
            }else{
                startRecognition.setVisibility(View.INVISIBLE);
                loadedFriends.setVisibility(View.GONE);
            }

        // Must exist before any login starts, because onActivityResult forwards the login result
        // through it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // The button toggles on token presence: no token starts a login, and an existing
                // token logs out, which the token tracker turns into the logged-out UI.
                if(AccessToken.getCurrentAccessToken() == null)
                {

                        Vector<String> permissions=new Vector<String>();
                        permissions.add("public_profile");
                        permissions.add("user_friends");
                        LoginManager.getInstance().logInWithReadPermissions(Profile.this, permissions);
                }
                else
                {

                    LoginManager.getInstance().logOut();

                }

            }
        });


            // onSuccess starts the trackers if they are not yet running, then updates the UI
            // directly. Cancel and error leave the screen unchanged.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    if(!accessTokenTracker.isTracking())
                        accessTokenTracker.startTracking();
                    if(!profileTracker.isTracking())
                        profileTracker.startTracking();
                    // The profile can still be null right after login; the profile tracker started
                    // above updates the UI once it arrives.
                    profileFacebook = com.facebook.Profile.getCurrentProfile();
                    if(profileFacebook==null){
                        return;
                    }
                    profilePictureView.setProfileId(profileFacebook.getId());
                    profileName.setText(profileFacebook.getName());
                    if (accessToken != null) {
                        loginButton.setText(R.string.disconnectFacebookProfile);
                        loginButton.setBackgroundResource(R.drawable.red);
                        startRecognition.setVisibility(View.VISIBLE);
                        getFriendList(profileFacebook.getId(),null);
                    }

                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                }
            });


        // Needs a token. A loaded interstitial is shown first and its close handler starts
        // recognition; otherwise recognition starts at once.
        startRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AccessToken.getCurrentAccessToken()!=null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        startRecognition();
                    }
                }
            }
        });
    }

    /**
     * Copies photo_uri, _id and display_name from every row of the contacts cursor and keeps only
     * rows with a photo_uri. It appends without clearing contactsList, and the "_#" check at merge
     * time stops repeated rows from entering friendList twice.
     */
    private void analizeContact() throws Exception {
        if(contactsList==null)
            contactsList=new JSONArray();
        Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("GETContactStart", params);
        // try-with-resources closes the cursor even when a JSON put throws.
        try (Cursor contacts=ContactsPicture.getContacts(this)) {
            // The loop below runs getCount times, advancing with moveToNext at the end of each
            // pass; an empty cursor runs it zero times.
            contacts.moveToFirst();
            int numbers_of_columns = contacts.getColumnCount();
            for (int i = 0; i < contacts.getCount(); i++) {
                JSONObject jsnContact=new JSONObject();
                for (int j = 0; j < numbers_of_columns; j++) {
                    String columnName=contacts.getColumnName(j);
                    Object columnValue;
                    // Anything other than an integer, float or string, including null and blob,
                    // is read as a string.
                    switch (contacts.getType(j)){
                        case Cursor.FIELD_TYPE_INTEGER:
                        columnValue= contacts.getInt(j);
                        break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            columnValue= contacts.getFloat(j);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            columnValue=  contacts.getString(j);
                            break;
                        default:
                            columnValue= contacts.getString(j);
                            break;
                    }
                    // Null values are skipped, so a row with a null photo_uri never gets the key
                    // and is dropped at the has check below.
                    if(columnName.equals("photo_uri") && columnValue!=null)
                        jsnContact.put("photo_uri",columnValue);
                    if(columnName.equals("_id") && columnValue!=null)
                        jsnContact.put("_id",columnValue);
                    if(columnName.equals("display_name") && columnValue!=null)
                        jsnContact.put("display_name",columnValue);
                }
                if(contactsList==null)
                    contactsList=new JSONArray();
                if(jsnContact.has("photo_uri"))
                    contactsList.put(jsnContact);
                contacts.moveToNext();
            }
        }
            Bundle paramsEnd = new Bundle();
            mFirebaseAnalytics.logEvent("GETContactEnd", paramsEnd);
    }

    /**
     * Needs a profile and at least one friend or contact. The list travels to FriendsAnalize as a
     * JSON string extra, alongside the profile object.
     */
    private void startRecognition(){
        if(this.profileFacebook==null || this.friendList==null || this.friendList.length()==0){
            Toast.makeText(this,R.string.errorConnectingToFacebook,Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FriendsAnalize.class);
        intent.putExtra("profile",this.profileFacebook);
        intent.putExtra("friendList",this.friendList.toString());
        startActivity(intent);
    }

    /**
     * A null after marks the first page: state is reset under the lock and the loading dialog is
     * scheduled. Each later page is fetched by calling this method again with the cursor from the
     * previous response, and every page gets its own thread.
     */
    private void getFriendList(final String uid,String after){
        String afterParam;
        if(after==null)
        {
            synchronized (this) {
                this.facebookFriendNumber=0;
                this.friendList=new JSONArray();
                this.alreadyAdded=new JSONObject();
            }
            // The Handler binds to the calling thread's looper; first-page calls come from UI
            // callbacks, so the dialog is shown on the UI thread.
            Handler hndAnm=new Handler();
            hndAnm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            },300);
            // afterParam is assigned exactly once on each branch, which keeps it effectively final
            // for use inside the Runnable below.
            afterParam="";
        }
        else
            afterParam="?after="+after;

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("getFriendListStart", params);
        Thread thrGetFacebook=new Thread(new Runnable() {
            @Override
            public void run() {

                // With uid "abc" and cursor "xyz" the path is "/abc/friends?after=xyz"; on the
                // first page it is just "/abc/friends".
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + uid + "/friends"+ afterParam,
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // When the response has no JSON object or no "data" array, the
                                // lookups throw and the catch below reports zero friends.
                                JSONObject jsnObject=response.getJSONObject();
                                try
                                {
                                    JSONArray dataArray=jsnObject.getJSONArray("data");

                                    synchronized (Profile.this) {
                                        // Ids already seen on earlier pages are skipped, so
                                        // repeated entries across pages are added once.
                                        for(int i=0;i<dataArray.length();i++)
                                        {
                                            JSONObject object= dataArray.getJSONObject(i);
                                            String id=object.getString("id");
                                            if(!alreadyAdded.has(id)){
                                                friendList.put(object);
                                                alreadyAdded.put(id,true);
                                                facebookFriendNumber++;
                                            }
                                        }
                                    }
                                    // A page without "paging", as an empty one, is the last page.
                                    JSONObject paging=jsnObject.optJSONObject("paging");

                                    // Only a "next" link triggers another page, and that page's
                                    // request uses the "after" cursor.
                                    if(paging!=null && paging.has("next"))
                                    {
                                        JSONObject cursors=paging.getJSONObject("cursors");
                                        String nextAfter=cursors.getString("after");
                                        getFriendList(uid,nextAfter);
                                    }
                                    else
                                    {
                                        // The last page merges contacts and updates the views on
                                        // the UI thread, since views must not be touched from this
                                        // worker thread.
                                        Profile.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    synchronized (Profile.this) {
                                                        if(contactsList!=null)
                                                            for(int cx=0;cx<contactsList.length();cx++) {
                                                                JSONObject jsnContactCurrent = contactsList.getJSONObject(cx);
                                                                // Contact ids get the "_#" prefix so they share
                                                                // alreadyAdded with Facebook ids without clashing.
                                                                String contactId="_#"+jsnContactCurrent.getString("_id");
                                                                if(!alreadyAdded.has(contactId)){
                                                                    friendList.put(jsnContactCurrent);
                                                                    alreadyAdded.put(contactId, true);
                                                                }
                                                            }
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }
                                                // The stop is delayed 300 ms like the start was.
                                                // Both post to the UI looper, and completion always
                                                // comes after the first call, so the stop runs after
                                                // the start and the dialog is not left open.
                                                Handler hndStopAnm=new Handler();
                                                hndStopAnm.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopAnimation();
                                                    }
                                                },300);
                                                Bundle params = new Bundle();
                                                mFirebaseAnalytics.logEvent("getFriendListEnd", params);
                                                loadedFriends.setVisibility(View.VISIBLE);
                                                loadedFriends.setText(Profile.this.getString(R.string.loadedFriends,friendList.length()));
                                            }
                                        });
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                    // On any failure the dialog is closed and the count shows 0.
                                    Profile.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Handler hndStopAnm=new Handler();
                                            hndStopAnm.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopAnimation();
                                                }
                                            },300);
                                            loadedFriends.setVisibility(View.VISIBLE);
                                            loadedFriends.setText(Profile.this.getString(R.string.loadedFriends,0));
                                        }
                                    });
                                }
                            }
                        }
                );
                // Runs the request on this background thread, so the callback also runs here and
                // touches the lists outside the UI thread, holding the activity's lock as the UI
                // thread does.
                request.executeAndWait();
            }
        });

        // The request blocks this thread, not the UI thread; when more pages exist, a new thread
        // is started for each.
        thrGetFacebook.start();
    }


    /**
     * Forwards activity results to the CallbackManager, which is how the LoginManager callback
     * registered in onCreate receives the login outcome.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Synchronized with stopAnimation so the _busy check and set cannot interleave. It hides the
     * soft keyboard and then shows a non-cancelable dialog with a transparent background; any
     * exception is swallowed.
     */
    public synchronized void startAnimation() {
        try {
            if (!_busy) {
                _busy = true;
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().getDecorView();
                    if (inputManager != null)
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                dialogStartAnimation = new Dialog(this);
                dialogStartAnimation.setCancelable(false);
                dialogStartAnimation.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialogStartAnimation.setContentView(R.layout.loading_start_animation);

                Window window = dialogStartAnimation.getWindow();
                if(window!=null)
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                dialogStartAnimation.show();
            }
        }
        catch (Exception ex)
        { }
    }

    /**
     * Dismisses only when a dialog was started, so calling it again or before any start is a
     * no-op.
     */
    public synchronized void stopAnimation() {
        if (_busy)
        {
            _busy = false;
            try{
                dialogStartAnimation.dismiss();
            }
            catch (Exception ex){}
        }
    }

    /**
     * Only the first grant result is checked, which matches the single READ_CONTACTS permission
     * requested in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            try {
                analizeContact();
                try {
                    // Contacts merge into the current friend list here since the Facebook load may
                    // have finished first; if no load ever started, alreadyAdded is null, this
                    // throws and the catch skips the merge.
                    synchronized (this) {
                        if(contactsList!=null)
                            for(int cx=0;cx<contactsList.length();cx++) {
                                JSONObject jsnContactCurrent = contactsList.getJSONObject(cx);
                                String contactId="_#"+jsnContactCurrent.getString("_id");
                                if(!alreadyAdded.has(contactId)){
                                    friendList.put(jsnContactCurrent);
                                    alreadyAdded.put(contactId, true);
                                }
                            }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // The dialog may still be open if the Facebook load is running; stopping early is
                // allowed because stopAnimation only acts while _busy is true.
                stopAnimation();
                loadedFriends.setVisibility(View.VISIBLE);
                loadedFriends.setText(getString(R.string.loadedFriends,friendList.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops both trackers so their callbacks no longer update this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * A loaded interstitial is shown and the activity finishes right away; because isFinishing is
     * then true, the ad's close handler skips recognition.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }
        finish();
    }
}
