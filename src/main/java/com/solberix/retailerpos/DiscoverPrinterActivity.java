/*
 * Builds its list in code rather than from a layout, filling it from the phone's bonded devices
 * only, so no discovery scan is started. The row a user taps is mapped back to a device address
 * and returned to the opener as the activity result, and the screen then closes.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. The one tapped goes back to PrintSetting with result code 1,
 * "devtype" 1 (Bluetooth, as PrintSetting opens it) and "ipaddress" = its Bluetooth address.
 */
public class DiscoverPrinterActivity extends Activity {

	/**
	 * Kept parallel to the adapter's rows: entry i holds the address of row i, because both are
	 * filled in the same loop.
	 */
	private ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select printer");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			// The row shows the name and the address on two lines, but only the address is kept
			// for the result.
			adapter.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		ListView deviceList = new ListView(this);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("devtype", 1);
				// position indexes addresses directly, relying on the parallel order kept at fill
				// time.
				data.putExtra("ipaddress", addresses.get(position));
				setResult(1, data);
				// finish right after setResult is what delivers the result to the opener's
				// onActivityResult.
				finish();
			}
		});
		setContentView(deviceList);
	}
}
