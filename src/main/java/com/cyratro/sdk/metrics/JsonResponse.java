package com.cyratro.sdk.metrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an answer as a JSON object, hands it to {@linkplain #parseJson}, then calls
 * {@linkplain #onComplete}. An answer that does not parse ends here without a throw.
 */
public abstract class JsonResponse implements ResponseListener {

    @Override
    public void onResponse(String response) {
        try {
            parseJson(new JSONObject(response));
            onComplete();
        } catch (JSONException e) {
        }
    }

    public abstract void parseJson(JSONObject data) throws JSONException;

    public abstract void onComplete();
}
