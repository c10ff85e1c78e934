/*
 * Captures device descriptors once in the constructor (manufacturer, model, OS release, screen
 * size, ANDROID_ID, user agent, density) and writes them as a JSON object into a caller-supplied
 * JSONStringer. Only the advertising id and its limit-tracking flag are re-read, via refreshAdId,
 * both at construction and on every writeJson. The other fields are snapshots. writeJson opens and
 * closes its own object, so the caller must place the stringer where a value is expected, such as
 * right after a key.
 */
package com.cyratro.sdk.metrics;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyratro.sdk.util.AdvertisingIdHelper;
import com.cyratro.sdk.util.Display;
import com.cyratro.sdk.util.UserAgentHelper;

import org.json.JSONException;
import org.json.JSONStringer;

public final class DeviceInfo {
	public String vendor = "";
	public int height;
	public int width;
	public String platform = "";
	public String userAgent = "";
	private final Context context;
	public String osVersion = "";
	public String model = "";
	public double density = 1;
	public String adId = "";
	/**
	 * Holds the limit-ad-tracking setting, not whether an id exists.
	 */
	public boolean adIdFlag = false;	
	public String deviceId = "";

	public DeviceInfo(Context context) {
		this.context = context;
		
		// Fills the id fields during construction so they are set before any serialization.
		refreshAdId();
		
        // update user vendor, model and os version
        vendor = Build.MANUFACTURER;
        model = Build.MODEL;        
        platform = "Android";
        osVersion = Build.VERSION.RELEASE;
        
        // update the width and height of the device
		Point size = Display.getScreenSize(context);
        width = size.x;
        height = size.y;
        
        // update device id        
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so the deviceId key always carries a string.
        deviceId = (androidId == null) ? "" : androidId;        
        
        // user-agent
        userAgent = UserAgentHelper.getUserAgent(context);
        
        // update display density
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scale factor relative to a baseline density, e.g. 2.0 on a screen twice as dense.
        density = metrics.density;
        
      
	}
	
	public final void writeJson(JSONStringer stringer) throws JSONException {

		// Refreshed per write so a changed advertising id or tracking choice is reported without
		// rebuilding the object.
		refreshAdId();
		
        stringer.object();
        
        stringer.key("vendor").value(vendor);
        stringer.key("model").value(model);
        stringer.key("platform").value(platform);
        stringer.key("osVersion").value(osVersion);
        stringer.key("width").value(width);
        stringer.key("height").value(height);
        stringer.key("userAgent").value(userAgent);
        stringer.key("adId").value(adId);
        stringer.key("adIdFlag").value(adIdFlag);
        stringer.key("deviceId").value(deviceId);
        stringer.key("density").value(density);
                
        stringer.endObject();
		
	}
	
	private void refreshAdId(){
		
		adId = AdvertisingIdHelper.getAdvertisingId();
        adIdFlag = AdvertisingIdHelper.isLimitAdTrackingEnabled();
		
	}

}
