package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest. It serves one path, GET /{uid}/friends with an
 * optional ?after=cursor, from the account file (see Account), in pages shaped as the Graph API's;
 * the callback runs on the calling thread. A missing token, or a uid other than the token's user,
 * gets a response with no JSON body.
 */
public class GraphRequest {
    private static final int PAGE_SIZE = 25;
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * Parameters and httpMethod are ignored here, unlike the SDK, which sends them with the
     * request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(friendsPage());
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private JSONObject friendsPage() {
        String[] pathAndQuery = graphPath.split("\\?after=", 2);
        String friendsPath = pathAndQuery[0];
        if (accessToken == null || !friendsPath.equals("/" + accessToken.getUserId() + "/friends")) {
            return null;
        }
        try {
            JSONObject account = Account.load();
            JSONArray friends = account.getJSONArray("friends");
            // A cursor is the index of the first friend of its page.
            int start = pathAndQuery.length > 1 ? Integer.parseInt(pathAndQuery[1]) : 0;
            int end = Math.min(start + PAGE_SIZE, friends.length());
            JSONArray data = new JSONArray();
            for (int i = start; i < end; i++) {
                JSONObject friend = friends.getJSONObject(i);
                data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name")));
            }
            JSONObject paging = new JSONObject().put("cursors",
                    new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end)));
            if (end < friends.length()) {
                paging.put("next", friendsPath + "?after=" + end);
            }
            JSONObject page = new JSONObject().put("data", data);
            // As from the Graph API, an empty page comes with no paging.
            return data.length() == 0 ? page : page.put("paging", paging);
        } catch (Exception e) {
            return null;
        }
    }
}
