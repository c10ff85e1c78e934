/*
 * Tracks install metadata. The constructor records the installer package reported by
 * PackageManager, falling back to "direct". Install time and an activation code are persisted in
 * default SharedPreferences under the static key fields. Static helpers record the first-run time
 * and read or write the activation code. writeJson re-reads both from preferences on every call,
 * so later changes made through those helpers show up without a new instance. installMillis stays
 * 0 in the JSON until recordInstallTime has run. Only installMarket, installMillis and activate
 * are serialized; the referrer, source, campaign and content fields are not written.
 */
package com.cyratro.sdk.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONStringer;

public final class InstallInfo {
    
	/**
	 * Preference key names. Of these, only activateKey and installMillisKey are read or written in
	 * this class.
	 */
	public static String adKey = "a.fik",
    		offerKey = "o.fik", gameKey = "g.fik", gameFreeKey = "g.fikfr",
    		oprkKey = "oprk.fik",
    		activateKey = "d.aui", installMillisKey = "dt.li", installAliKey = "dt.ali";
	public String installMarket = "direct";
	public long installMillis = 0;
	public String installReferrer = null;
	public String installSource = null;
	public String installCampaign = null;
	public String installContent = null;
	public boolean activate = false;
	public final Context context;
    
    private void refreshInstallState(){
    	
    	SharedPreferences installPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Reads the same preference values that writeJson reads.
    	this.installMillis =  installPrefs.getLong(installMillisKey, 0);  // may have been updated since creation
    	this.activate = false;
    	int activateState = getActivateState(context);
        // Stored codes 0 and 1 mean activated, while 2 or a negative code does not. A missing key
        // reads as 0, so an install with nothing stored counts as activated.
        if (activateState == 0 || activateState == 1) {
        	this.activate = true;
        }
    	
    }
    
    public final void writeJson(JSONStringer stringer) throws JSONException {
    	
        SharedPreferences installPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    	this.installMillis =  installPrefs.getLong(installMillisKey, 0);  // may have been updated since creation
    	this.activate = false;
    	
    	int activateState = getActivateState(context);
        if (activateState == 0 || activateState == 1) {
        	this.activate = true;
        }
        
        stringer.object();
        
        stringer.key("installMarket").value(installMarket);
        stringer.key("installMillis").value(installMillis);
        stringer.key("activate").value(activate);
                
        stringer.endObject();
    	
    }
    
    public InstallInfo(Context context) {
    	this.context = context;
    	
    	// determine the package installer service name
        PackageManager pm = context.getPackageManager();
        String installPackageName = pm.getInstallerPackageName(context.getPackageName());
        // A null or empty installer name keeps the "direct" default.
        if (installPackageName != null && installPackageName.length() > 0) {
        	installMarket = installPackageName;
        }
    }
    
    /**
     * get activation state code
     * 
     * @param context
     * @return the stored activation state, 0 if none is stored
     */
	public static int getActivateState(Context context) {
    	// Same default file and key that writeJson consults, so a change shows up on its next
    	// call.
    	return PreferenceManager.getDefaultSharedPreferences(context).getInt(activateKey, 0);
    }
    
    /**
     * update activation state; values above 2 are ignored
     * 
     * @param context
     * @param activateState
     */
	public static void setActivateState(Context context, int activateState) {
		// Codes up to 2 are stored, negatives included, while e.g. 3 is dropped silently. commit
		// writes synchronously on the calling thread.
		if (activateState <= 2) {
    		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(activateKey, activateState).commit();
    	}
    }
    
    /***
     * records the millis of the first run
     * 
     * @param context
     */
	public static void recordInstallTime(Context context) {
        // Keeps the first recorded time: once a positive value is stored, later calls write the
        // same value back. For example, a first run stores the current millis and later runs
        // re-store it.
        long installMillis =  getInstallMillis(context);
        if (installMillis <= 0) {
        	installMillis = System.currentTimeMillis();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(installMillisKey, installMillis).commit();
    }
    
    /**
     * gets install time
     * @param context
     * @return
     */
    private static long getInstallMillis(Context context) {
    	// Returns 0 when no time has been recorded, which triggers recording in recordInstallTime.
    	return PreferenceManager.getDefaultSharedPreferences(context).getLong(installMillisKey, 0);
    }

}
