/*
 * Reports and toggles the Wi-Fi radio through WifiManager and checks Wi-Fi network availability
 * through ConnectivityManager, each looked up from the passed Context on every call. The icon
 * depends only on whether the radio is enabled; availability is computed and logged but does not
 * change the drawable.
 */
package bd.timefactory.android.timemute.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import bd.timefactory.android.timemute.R;

public class WifiHelper {
	
	private static WifiHelper instance = new WifiHelper();
	
	private WifiHelper() {}
	
	public static WifiHelper getInstance() {
		return instance;
	}
	
	public int getStateImageResource(Context ctx) {
		boolean	isEnable		= isEnabled(ctx);
		boolean	isWifiAvailable	= isWifiAvailable(ctx);
		Logs.d("WIFI - isEnable:"+ isEnable +"/isWifiAvailable:"+ isWifiAvailable);

		if(isEnable) {
			return R.drawable.selector_circle_wifi_on;
		} else {
			return R.drawable.selector_circle_wifi_off;
		}
    }
	
    /**
     * A missing WifiManager counts as disabled.
     */
    private boolean isEnabled(Context ctx) {
        WifiManager	wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) {
            return false;
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Asks ConnectivityManager whether a Wi-Fi network is available, which can differ from the
     * radio being on. With no ConnectivityManager or no Wi-Fi network it returns false.
     */
    public boolean isWifiAvailable(Context ctx) {
        boolean isAvailable	= false;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo	info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiAvailable	= info != null && info.isAvailable();
            if(isWifiAvailable) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }
	
	/**
	 * Flips the radio to the opposite of its current state; the result of setWifiEnabled is not
	 * checked, and nothing happens without a WifiManager.
	 */
	public void changeWifiState(Context ctx) {
	    WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	    if(wm != null) {
		    if(wm.isWifiEnabled()) {
		    	wm.setWifiEnabled(false);
		    } else {
		    	wm.setWifiEnabled(true);
		    }
	    }
	}
}
