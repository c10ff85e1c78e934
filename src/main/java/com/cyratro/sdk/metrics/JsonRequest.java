package com.cyratro.sdk.metrics;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A request whose body is the JSON that {@linkplain #writeJson} writes.
 */
public abstract class JsonRequest implements Request {

    @Override
    public String getBody() throws JSONException {
        JSONStringer stringer = new JSONStringer();
        writeJson(stringer);
        return stringer.toString();
    }

    public abstract void writeJson(JSONStringer stringer) throws JSONException;
}
