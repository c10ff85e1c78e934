package com.cyratro.sdk.util;

import android.content.Context;

import java.util.UUID;

public final class Identity {

    private static final String USER_ID_KEY = "user_id";

    private Identity() {
    }

    /**
     * The user id of this install: made on first use and kept in the default preferences.
     */
    public static String getUserId(Context context) {
        String userId = PreferenceStore.getString(context, USER_ID_KEY, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            PreferenceStore.putString(context, USER_ID_KEY, userId);
        }
        return userId;
    }
}
