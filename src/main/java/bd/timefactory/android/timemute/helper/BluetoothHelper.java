/*
 * Reports and changes the Bluetooth radio through the default BluetoothAdapter, fetched again on
 * each call, and maps its state to an on or off drawable. A device with no Bluetooth gives a null
 * adapter, which every method treats as off or as a failed change.
 */
package bd.timefactory.android.timemute.helper;

import android.bluetooth.BluetoothAdapter;

import bd.timefactory.android.timemute.R;

public class BluetoothHelper {
	
	private static BluetoothHelper instance = new BluetoothHelper();
	
	private BluetoothHelper() {}
	
	public static BluetoothHelper getInstance() {
		return instance;
	}
	
	public int getStateImageResource() {
		if(isBluetoothEnabled()) {
			return R.drawable.selector_circle_bluetooth_on;
		} else {
			return R.drawable.selector_circle_bluetooth_off;
		}
	}

	private boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null) {
			return false;
		}
		
		return bluetoothAdapter.isEnabled();
	}
	
	/**
	 * Flips the radio to the opposite of its current state and ignores whether the request was
	 * accepted.
	 */
	public void changeBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null) {
			if(bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.disable();
			} else {
				bluetoothAdapter.enable();
			}
		}
	}
	
	/**
	 * 블루투스 켜기/끄기
	 * @param status : 켜기(true), 끄기(false)
	 */
	public boolean setBluetooth(boolean status) {
		// Stays true when the radio already matches the request, since no call is needed;
		// otherwise it carries what enable or disable returned.
		boolean isSuccess = true;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(bluetoothAdapter == null) {
			isSuccess = false;
		} else {
			boolean state	= bluetoothAdapter.isEnabled();
			if(status && !state) {
				isSuccess	= bluetoothAdapter.enable();
			} else if(!status && state) {
				isSuccess	= bluetoothAdapter.disable();
			}
		}
		
		return isSuccess;
	}
	
}
