/*
 * Probes the device's connection (access class, raw telephony network type, MCC/MNC, operator
 * name), adds any stored location, and serializes them as a JSON object. toJson does all the
 * probing itself on every call, so the fields reflect the moment of serialization. It creates a
 * fresh LocationTracker, classifies connectivity, reads telephony data, writes the location cached
 * in PreferenceStore, and may start a GoogleApiClient connection. That client and
 * lastLocationChange are static on LocationTracker and shared by every instance, so at most one
 * client is built while the field stays set.
 */
package com.cyratro.sdk.metrics;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.cyratro.sdk.util.ClassUtils;
import com.cyratro.sdk.util.ConnectionTypeSwitchMap;
import com.cyratro.sdk.util.ClassUtils.ConnectionType;
import com.cyratro.sdk.util.LocationTracker;
import com.cyratro.sdk.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONStringer;

public final class ConnectionInfo {
	final private Context context;
	/**
	 * Stays NO_CONNECTION until a state has been computed.
	 */
	public int connectionType = ConnectionType.NO_CONNECTION;
    public int networkType = 0;
    public String mnc = null;
    public String mcc = null;
    public String operatorName = null;
    public LocationTracker locationTracker = null;
    
    public ConnectionInfo(Context context) {
    	this.context = context;    		
	}
    
    /**
     * re-calculates the network state - it does not add a json key value
     */
    private void updateNetworkState(){
    	    	
    	// create a fresh location tracker
		
		locationTracker=new LocationTracker(context);
    	
        // internet access type
    	int connectivity_state = ConnectionType.UNKNOWN;
    	
    	// Without ACCESS_NETWORK_STATE the state stays UNKNOWN, not NO_CONNECTION. Network kinds
    	// other than Wi-Fi and mobile also leave it UNKNOWN.
    	boolean hasNetworkStatePermission = ClassUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    	
    	if (hasNetworkStatePermission){
    		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo ni = conManager.getActiveNetworkInfo();
    		// A null active network means no network is up at all.
    		if (ni == null) {
    			connectivity_state = ConnectionType.NO_CONNECTION;
    		} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
    			connectivity_state = ConnectionType.WIFI;
    		} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
    			TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    			if (telMan == null) {
    				connectivity_state = ConnectionType.NO_CONNECTION;
    			} else {
    				// Maps the radio technology to a generation, e.g. HSPA gives CELLULAR_3G and
    				// LTE gives CELLULAR_4G. Any type not listed, including unknown and newer
    				// ones, falls to UNKNOWN.
    				switch (telMan.getNetworkType()) {
    				case TelephonyManager.NETWORK_TYPE_1xRTT:
    				case TelephonyManager.NETWORK_TYPE_CDMA:
    				case TelephonyManager.NETWORK_TYPE_EDGE:
    				case TelephonyManager.NETWORK_TYPE_GPRS:
    				case TelephonyManager.NETWORK_TYPE_IDEN:
    					connectivity_state = ConnectionType.CELLULAR_2G; 
    					break;
    				case TelephonyManager.NETWORK_TYPE_UMTS:
    				case TelephonyManager.NETWORK_TYPE_EHRPD:
    				case TelephonyManager.NETWORK_TYPE_EVDO_0:
    				case TelephonyManager.NETWORK_TYPE_EVDO_A:
    				case TelephonyManager.NETWORK_TYPE_HSDPA:
    				case TelephonyManager.NETWORK_TYPE_HSPA:
    				case TelephonyManager.NETWORK_TYPE_HSPAP:
    				case TelephonyManager.NETWORK_TYPE_EVDO_B:
    				case TelephonyManager.NETWORK_TYPE_HSUPA:
    					connectivity_state = ConnectionType.CELLULAR_3G; 
    					break;
    				case TelephonyManager.NETWORK_TYPE_LTE:
    					connectivity_state = ConnectionType.CELLULAR_4G; 
    					break;
    				default: 										// UNKNOWN   
    					connectivity_state = ConnectionType.UNKNOWN;
    					break;
    				}
    			}
    		}
    	}

    	connectionType = connectivity_state;
    	
    	// network type
    	TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// Stores the raw TelephonyManager constant, separate from the coarse class above.
    	networkType = (telMan == null) ? TelephonyManager.NETWORK_TYPE_UNKNOWN :  telMan.getNetworkType();
    	
    	// MCC and MNC
    	
    	try {
    		
    		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    		// A null service throws here, and the empty catch swallows it. mcc, mnc and
    		// operatorName then keep their previous values, because nothing resets them.
    		int type = tel.getNetworkType();

    		// CDMA and unknown networks are skipped, so they report no MCC/MNC or operator name.
    		if (type != TelephonyManager.NETWORK_TYPE_UNKNOWN && type != TelephonyManager.NETWORK_TYPE_CDMA) {
    			String op = tel.getNetworkOperator();
    			if (op!=null && op.length() > 0) {
    				// The operator string is the 3-digit MCC followed by the MNC, e.g. "12345"
    				// gives mcc "123" and mnc "45". A string shorter than 3 characters throws and
    				// is caught below.
    				mcc = op.substring(0,3);
    				mnc = op.substring(3);
    			}

    			// update operator name
    			operatorName = tel.getSimOperatorName();
    		}
    	} 

    	catch (Exception e) { }
    	
	}

	/**
	 * Recomputes connectivity and telephony state before writing, so each call reports current
	 * values. The only checked exception comes from the stringer.
	 */
	public final String toJson() throws JSONException {
    	
    	// create a fresh location tracker
		
		this.locationTracker=new LocationTracker(context);
    	
        // internet access type
    	int connectivity_state = ConnectionType.UNKNOWN;
    	
    	boolean hasNetworkStatePermission = ClassUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    	
    	if (hasNetworkStatePermission){
    		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo ni = conManager.getActiveNetworkInfo();
    		if (ni == null) {
    			connectivity_state = ConnectionType.NO_CONNECTION;
    		} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
    			connectivity_state = ConnectionType.WIFI;
    		} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
    			TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    			if (telMan == null) {
    				connectivity_state = ConnectionType.NO_CONNECTION;
    			} else {
    				switch (telMan.getNetworkType()) {
    				case TelephonyManager.NETWORK_TYPE_1xRTT:
    				case TelephonyManager.NETWORK_TYPE_CDMA:
    				case TelephonyManager.NETWORK_TYPE_EDGE:
    				case TelephonyManager.NETWORK_TYPE_GPRS:
    				case TelephonyManager.NETWORK_TYPE_IDEN:
    					connectivity_state = ConnectionType.CELLULAR_2G; 
    					break;
    				case TelephonyManager.NETWORK_TYPE_UMTS:
    				case TelephonyManager.NETWORK_TYPE_EHRPD:
    				case TelephonyManager.NETWORK_TYPE_EVDO_0:
    				case TelephonyManager.NETWORK_TYPE_EVDO_A:
    				case TelephonyManager.NETWORK_TYPE_HSDPA:
    				case TelephonyManager.NETWORK_TYPE_HSPA:
    				case TelephonyManager.NETWORK_TYPE_HSPAP:
    				case TelephonyManager.NETWORK_TYPE_EVDO_B:
    				case TelephonyManager.NETWORK_TYPE_HSUPA:
    					connectivity_state = ConnectionType.CELLULAR_3G; 
    					break;
    				case TelephonyManager.NETWORK_TYPE_LTE:
    					connectivity_state = ConnectionType.CELLULAR_4G; 
    					break;
    				default: 										// UNKNOWN   
    					connectivity_state = ConnectionType.UNKNOWN;
    					break;
    				}
    			}
    		}
    	}

    	// The computed class is stored before serialization because the access-type switch below
    	// reads the field.
    	connectionType = connectivity_state;
    	
    	// network type
    	TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	networkType = (telMan == null) ? TelephonyManager.NETWORK_TYPE_UNKNOWN :  telMan.getNetworkType();
    	
    	// MCC and MNC
    	
    	try {
    		
    		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    		int type = tel.getNetworkType();

    		if (type != TelephonyManager.NETWORK_TYPE_UNKNOWN && type != TelephonyManager.NETWORK_TYPE_CDMA) {
    			String op = tel.getNetworkOperator();
    			if (op!=null && op.length() > 0) {
    				mcc = op.substring(0,3);
    				mnc = op.substring(3);
    			}

    			// update operator name
    			operatorName = tel.getSimOperatorName();
    		}
    	} 

    	catch (Exception e) { }
    	
    	JSONStringer stringer = new JSONStringer();
		stringer.object();
    	
		// Reads the last location saved in PreferenceStore; this call never waits for a fresh fix.
		double latitude = PreferenceStore.getDouble(context, PreferenceStore.LOCATION_LATITUDE_KEY);
		double longitude = PreferenceStore.getDouble(context, PreferenceStore.LOCATION_LONGITUDE_KEY);
		float accuracy = PreferenceStore.getFloat(context, PreferenceStore.LOCATION_ACCURACY_KEY);
		
		// A coordinate exactly 0.0 counts as no stored location, and then the whole location
		// object is left out.
		if (latitude != 0.0 && longitude != 0.0){
			
			stringer.key("location");
			stringer.object();
			stringer.key("lat").value(latitude);
			stringer.key("lon").value(longitude);
			// Zero accuracy is treated as unknown and omitted.
			if (accuracy != 0.0){
				stringer.key("accuracy").value(accuracy);
			}
			stringer.endObject();		
		}
		
		// if the last location change is more than one hour ago, re-calculate
		boolean recalculate = (LocationTracker.lastLocationChange = PreferenceStore.getLong(locationTracker.context, PreferenceStore.LOCATION_CHANGE_KEY)) == 0 ||
				  System.currentTimeMillis() - LocationTracker.lastLocationChange > 1 * 60 * 60 * 1000; 
		
		// recalculate above also copies the stored change time into the static field. It is true
		// when no time is stored or it is over 3,600,000 ms old, e.g. stored at 10:00 and checked
		// at 11:30 gives 5,400,000 ms, so it is stale.
		boolean hasFineLocation = ClassUtils.hasPermission(locationTracker.context, Manifest.permission.ACCESS_FINE_LOCATION);
		boolean hasCoarseLocation = ClassUtils.hasPermission(locationTracker.context, Manifest.permission.ACCESS_COARSE_LOCATION);
		
		// Coarse permission alone still yields a manager, but the refresh below also requires fine
		// location.
		LocationManager locationManager = (hasFineLocation || hasCoarseLocation) ? (LocationManager) locationTracker.context.getSystemService(Context.LOCATION_SERVICE) : null;
		
		// A refresh needs stale data, fine permission, an enabled GPS provider and no existing
		// client. connect() is asynchronous, so this JSON still carries the values read above.
		if (recalculate && locationManager != null && hasFineLocation){
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && LocationTracker.googleApiClient == null){ 	 	
	        	LocationTracker.googleApiClient = new GoogleApiClient.Builder(locationTracker.context)
								.addConnectionCallbacks(locationTracker.connectionCallbacks)
								.addApi(LocationServices.API)
								.build();
	        	LocationTracker.googleApiClient.connect();
				}	
		}
		
		// With no connection the internetAccessType key is omitted entirely.
		if (this.connectionType != ConnectionType.NO_CONNECTION) {
			String accessType;
			// The switch map is indexed by connectionType minus one. Its entries 1 to 4 select a
			// label, and any other entry, such as for UNKNOWN, writes a null value under the key.
			switch (ConnectionTypeSwitchMap.connectionTypeSwitchMap[connectionType - 1]) {
			case 1:
				accessType = "WIFI";
				break;
			case 2:
				accessType = "CELLULAR_2G";
				break;
			case 3:
				accessType = "CELLULAR_3G";
				break;
			case 4:
				accessType = "CELLULAR_4G";
				break;
			default:
				accessType = null;
				break;
			}
			stringer.key("internetAccessType").value(accessType);
		}
		
		// networkType is always written, even when it is the unknown constant.
		stringer.key("networkType").value(networkType);

		// mnc, mcc and operatorName are each omitted while still null, e.g. on CDMA or after a
		// failed telephony lookup.
		if (mnc != null) {
			stringer.key("mnc").value(mnc);
		}

		if (mcc != null) {
			stringer.key("mcc").value(mcc);
		}

		if (operatorName != null) {
			stringer.key("operatorName").value(operatorName);
		}
		
		stringer.endObject();
		
		return stringer.toString();
    	
    }

}
