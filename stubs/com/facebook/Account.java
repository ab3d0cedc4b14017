package com.facebook;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in, not part of the Facebook SDK: the account that the sign-in stand-in signs in and the
 * Graph stand-in answers for, read from the JSON file named by the system property
 * {@code facebook.account}: {"id", "name", "friends": [{"id", "name"}, ...]}.
 */
public final class Account {
    private Account() {
    }

    /** The account file's content, or null when no account is set. */
    public static JSONObject load() {
        String path = System.getProperty("facebook.account");
        if (path == null) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new FacebookException("cannot read the account " + path + ": " + e);
        }
    }
}
