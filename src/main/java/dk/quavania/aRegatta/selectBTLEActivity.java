/*
 * Lets the user pick a Bluetooth Low Energy device and returns that device's address to the
 * calling activity. While the activity is resumed it scans for up to ten seconds and lists each
 * distinct address once. onCreate builds the views and applies one of three colour schemes taken
 * from the displayColor extra. It then sizes the views once the first layout pass reports the real
 * screen area. onResume either asks for Bluetooth to be switched on or starts the scan, and scan
 * results are moved onto the UI thread and added with a duplicate check. Choosing a row stops the
 * scan and finishes with RESULT_OK and a DEVICE_ADDRESS extra, while onPause stops any running
 * scan.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class selectBTLEActivity extends Activity {
	
	/**
	 * Replaced by a new adapter over a snapshot array each time a device is added, so its rows
	 * follow btleDevices in the same order.
	 */
	ArrayAdapter<BtleDevice> adapter;
	public static final int ACTIVITY_BTLE_LIST = 10234;
	/**
	 * Devices found by this activity instance, in discovery order and with at most one entry per
	 * address; list row positions index into it.
	 */
	ArrayList<BtleDevice> btleDevices;
	ListView list;
	ImageButton cancelButton;
	TextView infoText;
	/**
	 * Layout size in pixels: first read from the width and height extras (0 when absent), then
	 * overwritten with the measured size of the root layout after the first layout pass.
	 */
	int globWidth;
	int globHeight;
	/**
	 * Colour scheme: 0 uses the plain colour and drawable resources, 1 the Black/white ones and 2
	 * the Night ones.
	 */
	int displayColor;
	RelativeLayout layout_2;
    /**
     * Scan length in milliseconds (10 seconds), after which the posted runnable stops the scan.
     */
    private static final long SCAN_PERIOD = 10000;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * True between startLeScan and the matching stopLeScan; it stops a scan from being stopped
     * twice and tells the delayed stop whether anything is still running.
     */
    private boolean mScanning;
    private Handler btleHandler;
    TextView scanning;
    private BluetoothLeService mBluetoothLeService;
    private boolean btleConnected = false;
	
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;

        setContentView(R.layout.selectbtle);
        list = (ListView)findViewById(R.id.list);
    	cancelButton = (ImageButton)findViewById(R.id.cancel_button);
        infoText = (TextView)findViewById(R.id.infoText);
        scanning = (TextView)findViewById(R.id.scanning);
        // The scanning label is shown only while a scan runs; scanLeDevice switches it on and off.
        scanning.setVisibility(View.INVISIBLE);
        infoText.setText("This feature allows you to connect to CUPS 4.0 from Calypso Marine Instruments.\n (www.calypsoinstruments.com)\n\niRegatta is scanning for available Blurtooth devices, please select your CUPS 4.0 device in the list to the right.");
    	
    	
        layout_2 = (RelativeLayout)findViewById(R.id.selectbtlelayout);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        

	    Intent myIntent = getIntent(); // gets the previously created intent
	    globWidth = myIntent.getIntExtra("width", 0);
	    globHeight = myIntent.getIntExtra("height", 0);
	    displayColor = myIntent.getIntExtra("displayColor", 0);
        // A value outside 0 to 2 matches no case and keeps the colours and button images defined
        // in the layout.
        switch(displayColor) {
        	case (0) : {
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
                cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
                infoText.setTextColor(getResources().getColor(R.color.headerColor));
                scanning.setTextColor(getResources().getColor(R.color.headerColor));
                cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
	            break;
	        }
        	case (1) : {
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
                list.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
                list.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
                cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
                infoText.setTextColor(getResources().getColor(R.color.headerColorBlack));
                scanning.setTextColor(getResources().getColor(R.color.headerColorBlack));
                cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
	            break;
	        }
        	case (2) : {
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
                list.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
                list.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));
                cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
                infoText.setTextColor(getResources().getColor(R.color.headerColorNight));
                scanning.setTextColor(getResources().getColor(R.color.headerColorNight));
                cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_night));
	            break;
	        }
        }
	    // Starts with an empty device list and adapter, so no rows show until the first scan
	    // result arrives.
	    reReadAdapter();
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		// The scan is stopped before the activity finishes.
	    		scanLeDevice(false);
	    		// Return the selected device address to the caller
	    		Intent intent = getIntent();
	    		// position matches btleDevices because the adapter was built from a copy of that
	    		// list in the same order; the extra goes on the intent that started this activity
	    		// and is handed back through setResult.
	    		intent.putExtra("DEVICE_ADDRESS", btleDevices.get(position).address);
	    		
				setResult(Activity.RESULT_OK, intent);

	    		
	    		finish();
	    		
	    	}
	    }); 
	    // Finishing without setResult gives the caller RESULT_CANCELED and no address.
	    cancelButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	    	}
	    });
	    
    	
    	// Sizes can only be read after layout, so the real width and height are taken in the first
    	// global layout callback, and the listener then removes itself so the views are sized
    	// once.
    	final ViewTreeObserver vto = layout_2.getViewTreeObserver();
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    	    @SuppressWarnings("deprecation")
    	    @Override 
    	    public void onGlobalLayout() { 
    	             
	            globHeight = layout_2.getHeight();
	            globWidth = layout_2.getWidth();
	            
	            // Adapters created after this use the measured size; the initial empty adapter was
	            // built with the extras' values.
	            setPageSize(globWidth, globHeight);

    	        ViewTreeObserver obs = layout_2.getViewTreeObserver(); 
    	        obs.removeGlobalOnLayoutListener(this); 
    	    } 
    	}); 
    	
    	// Created on the main thread, so the delayed scan stop runs there too.
    	btleHandler = new Handler();

    	BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    	// Can be null on hardware without Bluetooth; checkForBluetooth treats null like a
    	// switched-off adapter.
    	mBluetoothAdapter = bluetoothManager.getAdapter();

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth was not switched on: there is nothing to scan, so the list closes
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Runs on every return to the foreground, including after the enable-Bluetooth prompt, so
       // an accepted prompt leads straight into a scan.
       checkForBluetooth();
    }

    /**
     * Request code 1 ties this enable request to the check in onActivityResult; if Bluetooth is
     * already on, the scan starts at once.
     */
    public void checkForBluetooth() {
    	if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
    	    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	    startActivityForResult(enableBtIntent, 1);
    	}
    	else {
    	    if (mBluetoothLeService != null) {
    	        mBluetoothLeService.close();
    	    }
    	    scanLeDevice(true);
    	}
    }
    
    /**
     * Starts or stops the LE scan and keeps mScanning and the scanning label in step with it; a
     * start also posts a stop after SCAN_PERIOD, and a stop when nothing is scanning does nothing.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
        	if (btleConnected) mBluetoothLeService.disconnect();
            // Stop scanning automatically after SCAN_PERIOD; an earlier scan's stop is dropped
            btleHandler.removeCallbacksAndMessages(null);
            btleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scan may already have been stopped by onPause or a row click, and then
                    // this run does nothing.
                    if (mScanning) {
                        mScanning = false;
                        scanning.setVisibility(View.INVISIBLE);
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            scanning.setVisibility(View.VISIBLE);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (mScanning) {
                mScanning = false;
                scanning.setVisibility(View.INVISIBLE);
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }
    
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
        	
        	
            // The device list and the ListView are changed only on the UI thread, so each result
            // is passed over with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   	addDevice(device.getName(),device.getAddress());
                }
               
            });
        }
    };

    /**
     * Adds a device unless its address is already listed, then swaps in a new adapter so the row
     * appears. For example, results for A, B, A leave two rows, A then B. The name is stored as
     * given, which is null for a device that reports none.
     */
    public void addDevice(String iName, String iAddress) {
    	boolean found = false;
    	// Linear search over every entry; a repeated address sets found and leaves the list
    	// unchanged.
    	for (int i = 0; i < btleDevices.size(); i++) if (iAddress.equals(btleDevices.get(i).address)) found = true;
    	if (!found) {
    		BtleDevice device = new BtleDevice();
    		device.name = iName;
    		device.address = iAddress;
    		btleDevices.add(device);
		    adapter = new selectBTLEAdapter(this, 
		    		btleDevices.toArray(new BtleDevice[btleDevices.size()]), globWidth, globHeight, displayColor
			    		);
			list.setAdapter(adapter);
    	}
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning whenever the activity leaves the foreground; onResume starts a fresh scan
        // on return.
        scanLeDevice(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets to an empty list and an empty adapter, dropping any devices already found.
     */
    public void reReadAdapter() {
    	    	
    	btleDevices = new ArrayList<BtleDevice>();

	    adapter = new selectBTLEAdapter(this, 
	    		btleDevices.toArray(new BtleDevice[btleDevices.size()]), globWidth, globHeight, displayColor
		    		);
		list.setAdapter(adapter);

    }
	
	// Scale coordinates from a 480x295 reference layout to the actual size
	private int newX(int oldX) {
		// Example: with globWidth 960, newX(240) = 960*240/480 = 480; integer division truncates,
		// and a width of 0 gives 0.
		return (globWidth*oldX)/480;
	}
	private int newY(int oldY) {
		// Example: with globHeight 590, newY(25) = 590*25/295 = 50.
		return (globHeight*oldY)/295;
	}
	private int newFontSize(int oldFontSize) {
		// dipScale is the pixel count of 100 dp. For example, at density 2 it is 200, so size 15
		// becomes 15*100/200 = 7 after integer division, and newY(7) is 14 at height 590.
		int dipScale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
		return newY((oldFontSize*100/dipScale));
	}
    /**
     * Places each view in reference units scaled to the measured size: the list fills the right
     * half, the label and info text sit on the left, and the cancel button sits at the bottom
     * left. The parameters shadow the fields, but newX and newY read the fields, and
     * onGlobalLayout passes the same values.
     */
    private void setPageSize(int globWidth, int globHeight) {
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT);
		// Left margin newX(240) starts the list at the horizontal middle of the 480-wide reference
		// layout.
		params1.setMargins(newX(240), newY(0), 0, 0);
		list.setLayoutParams(params1);

		
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
		                newX(200),
		                newY(25));
	    params9.setMargins(newX(10), newY(10), 0, 0);
	    scanning.setLayoutParams(params9);	
	    scanning.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(15));

	    
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
		                newX(200),
		                globHeight-40-newY(70));
	    params10.setMargins(newX(10), newY(50), 0, 0);
	    infoText.setLayoutParams(params10);
	    infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	    
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(
		                newX(45),
		                newY(45));
	    // Top margin globHeight-10-newY(45) puts the button's bottom edge 10 px above the layout's
	    // bottom; the left margin of 10 is raw pixels and is not scaled.
	    params14.setMargins(10, globHeight-10-newY(45), 0, 0);
	    cancelButton.setLayoutParams(params14);
	    

	    
    }


}
