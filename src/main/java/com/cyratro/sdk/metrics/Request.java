package com.cyratro.sdk.metrics;

import org.json.JSONException;

/**
 * A request whose body {@linkplain SecureHttpClient} encrypts and posts.
 */
public interface Request {

    String getBody() throws JSONException;
}
