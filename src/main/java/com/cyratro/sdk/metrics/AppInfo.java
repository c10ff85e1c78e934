/*
 * Holds app and SDK build metadata and turns it into one flat JSON object. The constructor takes
 * version code, debug flag and edition from BuildInfo and fixes build type and mraid. toJson first
 * re-reads configVersion from default shared preferences, when a context exists, and then writes
 * all eight fields. versionName and libNumber are not assigned in this class, so they serialize as
 * empty strings unless a caller sets them.
 */
package com.cyratro.sdk.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyratro.sdk.BuildInfo;

import org.json.JSONException;
import org.json.JSONStringer;

public final class AppInfo {
	
	public String versionName = "";
    public int versionCode = 0;
    public String libNumber = "";
    public boolean debug = false;
    public long configVersion = 0;
    public int mraid = 0;
    public String sdkBuildType = null;
    public String sdkEdition = null;
    
    public final Context context;
    
    public AppInfo(Context context) {
    	
    	this.context = context;
    	
    	versionCode = BuildInfo.VERSION_CODE;
        debug = BuildInfo.DEBUG;
        mraid  = 0;
        sdkEdition = BuildInfo.ENVIRONMENT;
        sdkBuildType = "play";
    	
    }
    
    public final String toJson() throws JSONException {
    	    	
    	JSONStringer stringer = new JSONStringer();
    	
    	if (context != null){    			
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		// Overwrites the field on every call, so the stored value wins over any assignment;
    		// reads 0 when the key is absent.
    		configVersion = prefs.getLong("configVersion", 0);    		
    	}
    	
    	stringer.object();
    	stringer.key("versionName").value(versionName);
		stringer.key("versionCode").value(versionCode);
		stringer.key("libNumber").value(libNumber);
		stringer.key("debug").value(debug);
		stringer.key("configVersion").value(configVersion);
		stringer.key("mraid").value(mraid);
		// sdkEdition may be null if BuildInfo.ENVIRONMENT is, and JSONStringer then writes a JSON
		// null.
		stringer.key("sdkBuildType").value(sdkBuildType);
		stringer.key("sdkEdition").value(sdkEdition);
		stringer.endObject();
    
    	return stringer.toString();
    	
    }

}
