package com.cyratro.sdk.metrics;

/**
 * Receives the decrypted answer of a request posted by {@linkplain SecureHttpClient}.
 */
public interface ResponseListener {

    void onResponse(String response);
}
