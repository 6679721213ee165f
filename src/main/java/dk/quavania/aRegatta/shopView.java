package dk.quavania.aRegatta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shop view.
 * 
 * Lists the in-app upgrades and starts their purchase.
 */

public class shopView extends Activity {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final String BASE64_PUBLIC_KEY_FREE = "YOUR_BASE64_PUBLIC_KEY_FREE";
	
	static final boolean DEBUG = false;
	// Debug tag, for logging
    private static final String TAG = "BillingService";

    // Does the device have a readable SD card?
    boolean sdReadable = false;
    // Does the device have a writeable SD card?
    boolean sdWriteable = false;
	// Upgrade unlocked basic
	boolean prefBasicUpgrade = false;
	// Upgrade unlocked nmea
	boolean prefNmeaUpgrade = false;
	// Upgrade unlocked ais
	boolean prefAisUpgrade = false;
	// Upgrade unlocked pebble
	boolean prefPebbleUpgrade = false;	
	// Upgrade unlocked analysis
	boolean prefAnalysisUpgrade = false;
	// Upgrade unlocked sailplan
	boolean prefSailplanUpgrade = false;
    // Product id of the selected listing
    String filename;
    // Cancel button
    ImageButton cancelButton;

    ArrayAdapter<ShopListing> adapter;
    
	int bgColor;
	int globWidth;
	int globHeight;
	int displayColor;

    ListView list;
    ArrayList<ShopListing> shoplistings;
	
	RelativeLayout layout_2;
	
	// Used to communicate with the inAppBilling system
	IabHelper mHelper;

	/*
	 * Called when the activity is first created.
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);
    	
        cancelButton = (ImageButton)findViewById(R.id.cancel_button);
        list = (ListView) findViewById(R.id.list);
        layout_2 = (RelativeLayout)findViewById(R.id.shoplayout);
			    		        
		// Read previous state of application
        readAppState();
        
		// Set landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
		// Get the intent handed from main program
        Intent myIntent = getIntent();
        
        // Read the screen size and the display colour
        globWidth = myIntent.getIntExtra("width",0);
        globHeight = myIntent.getIntExtra("height",0);
        displayColor = myIntent.getIntExtra("displayColor",0);

        // Set colours for the chosen display colour
        switch (displayColor) {
			// Only the values 0, 1 and 2 set a colour. Any other displayColor leaves bgColor at 0,
			// skips updateColours and keeps the button's layout images.
			case 0:
				bgColor = ContextCompat.getColor(getApplicationContext(), R.color.backgroundColor);	    		
				updateColours();
				cancelButton.setBackgroundResource(R.drawable.img_button);
				cancelButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.cancel));
			break;
			case 1:
				bgColor = ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack);    	
				updateColours();
				cancelButton.setBackgroundResource(R.drawable.img_button_white);
				cancelButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.cancel_white));
			break;
			case 2:
				bgColor = ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorNight);	    		
				updateColours();
				cancelButton.setBackgroundResource(R.drawable.img_button_night);
				cancelButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(),R.drawable.cancel_night));
			break;
		}

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, final View view,
        			int position, long id) {
        		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        		// filename holds the SKU id of the tapped row, and the checks below compare it
        		// with that id.
        		filename = ((ShopListing) list.getAdapter().getItem(position)).id;
        		
        		// Taps on rows already purchased start nothing.
        		if (!((ShopListing) list.getAdapter().getItem(position)).purchased) {          			
        			if (filename.equals(IS_BASIC)) {  				
        				startBasicPurchase();
        			}
        			if (filename.equals(IS_NMEA)) {  				
        				startNmeaPurchase();
        			} 
        			if (filename.equals(IS_AIS)) {  				
        				startAisPurchase();
        			}        			
        			if (filename.equals(IS_ANALYSIS)) {  				
        				startAnalysisPurchase();
        			} 
        			if (filename.equals(IS_PRO_ANALYSIS)) {  				
        				startProAnalysisPurchase();
        			}         			
        			if (filename.equals(IS_SAILPLAN)) {  				
        				startSailplanPurchase();
        			}
        			if (filename.equals(IS_PRO_SAILPLAN)) {  				
        				startProSailplanPurchase();
        			}  
        		}
        	}
        });
        
		// Listen if 'cancel' button is pressed
        cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// State is saved before finishing so the main program sees any upgrade bought in
				// this view.
				writeAppState();
				finish();
			}
		});

		// Determine when the shop layout has been laid out, and grab its size
    	ViewTreeObserver vto = layout_2.getViewTreeObserver(); 
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    		public void onGlobalLayout() { 
    			// The measured layout size replaces the size passed in the intent. Anything sized
    			// before this pass, including an adapter built earlier, still uses the intent
    			// values, which default to 0.
    			globHeight = layout_2.getHeight();
    			globWidth = layout_2.getWidth();    			    		   		
    			// Set page size 'globWidth' and 'globHeight'
    			setPageSize(globWidth, globHeight);
    			
    			ViewTreeObserver obs = layout_2.getViewTreeObserver();
    			// The listener removes itself so that setPageSize runs only for the first layout
    			// pass; later layout changes do not resize the views.
    			obs.removeGlobalOnLayoutListener(this); 
    		} 
    	});
    	
		String base64EncodedPublicKey = "";
		// The string built from the exported BASE64 key in Google Play.
		if (getPackageName().equals("dk.quavania.aRegatta")) {
			base64EncodedPublicKey = BASE64_PUBLIC_KEY;
		} else {
			base64EncodedPublicKey = BASE64_PUBLIC_KEY_FREE;
		}

        // create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        shoplistings = new ArrayList<ShopListing>();
		// Start setup. This is asynchronous and the specified listener will be called once setup
		// completes.
		
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	

        		if (result.isSuccess()) {
    				// The package name picks which SKU set is queried: the pro package lists only
    				// the two pro upgrades, and any other package lists the five plain ones.
    				if (getPackageName().equals("dk.quavania.aRegatta")) {
    					String[] moreSkus = {IS_PRO_ANALYSIS,IS_PRO_SAILPLAN};
    					mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);    	
    				} else {
                		String[] moreSkus = {IS_BASIC, IS_NMEA, IS_AIS, IS_ANALYSIS,IS_SAILPLAN};
                		mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);
    				}

        			
        		}
            }
        });        
		
    }
    
	/*
	 * Listener that's called when we finish querying the items we control
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
			= new IabHelper.QueryInventoryFinishedListener() {
		
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        if (result.isFailure()) {
	            // handle error
	        	complain("Failed to query inventory, make sure you are connected to the internet.");
	            return;
	        } else {
	        	// Only a successful query overwrites the flags loaded by readAppState; after a
	        	// failure the stored values stay in place.
	        	prefBasicUpgrade = inventory.hasPurchase(IS_BASIC);
	        	prefNmeaUpgrade = inventory.hasPurchase(IS_NMEA);
	        	prefAisUpgrade = inventory.hasPurchase(IS_AIS);
				// In the pro package the inventory holds only the pro SKUs, so the analysis and
				// sailplan flags must be read from the pro SKU ids there, and from the plain ids
				// otherwise.
				if (getPackageName().equals("dk.quavania.aRegatta")) {
					prefAnalysisUpgrade = inventory.hasPurchase(IS_PRO_ANALYSIS);
				} else { 
					prefAnalysisUpgrade = inventory.hasPurchase(IS_ANALYSIS);
				}
				if (getPackageName().equals("dk.quavania.aRegatta")) {
					prefSailplanUpgrade = inventory.hasPurchase(IS_PRO_SAILPLAN);
				} else {
					prefSailplanUpgrade = inventory.hasPurchase(IS_SAILPLAN);
				}
				
				// The wait screen is cleared before the listings are built, once the inventory
				// answer has arrived.
				setWaitScreen(false);
				
	        	// The order of these checks, not the order of the query list, fixes the order of
	        	// rows in the shop list.
	        	if (inventory.hasDetails(IS_BASIC)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_BASIC);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_BASIC;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		sl.purchased = prefBasicUpgrade;
	        		
	        		// Listings are only appended and never cleared, so the list holds one entry
	        		// per SKU only while this listener runs once.
	        		shoplistings.add(sl);
	        	}
	        	if (inventory.hasDetails(IS_NMEA)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_NMEA);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_NMEA;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		sl.purchased = prefNmeaUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}
	        	if (inventory.hasDetails(IS_AIS)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_AIS);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_AIS;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		sl.purchased = prefAisUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}	        	
	        	if (inventory.hasDetails(IS_ANALYSIS)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_ANALYSIS);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_ANALYSIS;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		sl.purchased = prefAnalysisUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}
	        	if (inventory.hasDetails(IS_PRO_ANALYSIS)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_PRO_ANALYSIS);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_PRO_ANALYSIS;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		// Pro and plain analysis share one flag, so owning either one shows both
	        		// listings as purchased.
	        		sl.purchased = prefAnalysisUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}
	        	if (inventory.hasDetails(IS_SAILPLAN)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_SAILPLAN);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_SAILPLAN;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		sl.purchased = prefSailplanUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}
	        	if (inventory.hasDetails(IS_PRO_SAILPLAN)) {
	        		SkuDetails details = inventory.getSkuDetails(IS_PRO_SAILPLAN);
	        		ShopListing sl = new ShopListing();
	        		sl.id = IS_PRO_SAILPLAN;
	        		sl.name = details.getTitle();
	        		sl.description = details.getDescription();
	        		sl.price = details.getPrice();
	        		// Pro and plain sailplan share one flag, the same way as analysis.
	        		sl.purchased = prefSailplanUpgrade;
	        		
	        		shoplistings.add(sl);
	        	}
	        	
	        	reloadAdapter();
	        }
	    }
	};

	/*
	 * Listener that's called when we finish a purchase
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
			= new IabHelper.OnIabPurchaseFinishedListener() {
		
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        // The wait screen is cleared on failure as well, so the shop does not stay blocked.
	        if (result.isFailure()) {
	            complain("Error purchasing: " + result);
				setWaitScreen(false);
	            return;
	        } else {
	            // Each SKU matches at most one of these checks. Every match saves the flags at
	            // once, so the upgrade is kept even if the view closes without a back or cancel
	            // press.
	            if (purchase.getSku().equals(IS_BASIC)){
	            	alert("Thank you.");
	            	prefBasicUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_NMEA)){
	            	alert("Thank you.");
	            	prefNmeaUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_AIS)){
	            	alert("Thank you.");
	            	prefAisUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_ANALYSIS)){
	            	alert("Thank you.");
	    			prefAnalysisUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_PRO_ANALYSIS)){
	            	alert("Thank you.");
	    			prefAnalysisUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_SAILPLAN)){
	            	alert("Thank you.");
	    			prefSailplanUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	            if (purchase.getSku().equals(IS_PRO_SAILPLAN)){
	            	alert("Thank you.");
	    			prefSailplanUpgrade = true;
					writeAppState();
					setWaitScreen(false);
	            }
	        }
	    }
	};

	/*
	 * Called when a key was pressed; 'back' saves the state and closes the view
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
        // Back is consumed here after saving, and every other key falls through to the default
        // handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			writeAppState();
        	finish();
        	result=true;
        } else {
            result=super.onKeyDown(keyCode, event);
        }

        return(result);
    }
	
    /*
     * Write current state of app
     */
    
	private void writeAppState() {
        dataHelper dh = new dataHelper(this.getBaseContext());
        
        // These key names must match the ones read in readAppState, or a saved upgrade reads back
        // as false.
        dh.setCode("basicUpgrade",prefBasicUpgrade,"boolean");
        dh.setCode("nmeaUpgrade",prefNmeaUpgrade,"boolean");
        dh.setCode("aisUpgrade",prefAisUpgrade,"boolean");
        dh.setCode("analysisUpgrade",prefAnalysisUpgrade,"boolean");
        dh.setCode("sailplanUpgrade",prefSailplanUpgrade,"boolean");
        
        dh.close(); 
	}

    /*
     * Read current state of app from preferences
     */
	private void readAppState() {
        dataHelper dh = new dataHelper(this.getBaseContext());

        // The cast relies on getCode returning a Boolean for these keys, with false when a key has
        // no stored value.
        prefBasicUpgrade = (Boolean) dh.getCode("basicUpgrade",false);
        prefNmeaUpgrade = (Boolean) dh.getCode("nmeaUpgrade",false);
        prefAisUpgrade = (Boolean) dh.getCode("aisUpgrade",false);
        prefAnalysisUpgrade = (Boolean) dh.getCode("analysisUpgrade",false);
        prefSailplanUpgrade = (Boolean) dh.getCode("sailplanUpgrade",false);
        
        dh.close(); 
	}

	/*
	 * Load the list adapter with the current shop listings
	 */
	private void reloadAdapter() {
		  adapter = new shopAdapter(this,
				  shoplistings.toArray(new ShopListing[shoplistings.size()]),
                  globWidth,globHeight,displayColor);

          // A new adapter is built from a copy of the current listings each time; rows added later
          // appear only after another reload.
          list.setAdapter(adapter);		
	}

	/*
	 * Purchase the Basic version 
	 */
	private void startBasicPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_BASIC, RC_REQUEST, 
				mPurchaseFinishedListener);
	}
	
	/*
	 * Purchase the Nmea version 
	 */
	private void startNmeaPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_NMEA, RC_REQUEST, 
				mPurchaseFinishedListener);
	}
	
	/*
	 * Purchase the Ais version 
	 */
	private void startAisPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_AIS, RC_REQUEST, 
				mPurchaseFinishedListener);
	}
	/*
	 * Purchase the Analysis version 
	 */
	private void startAnalysisPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_ANALYSIS, RC_REQUEST, 
				mPurchaseFinishedListener);
	}

	/*
	 * Purchase the Analysis version 
	 */
	private void startProAnalysisPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_PRO_ANALYSIS, RC_REQUEST, 
				mPurchaseFinishedListener);
	}
	
	/*
	 * Purchase the Sailplan version 
	 */
	private void startSailplanPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_SAILPLAN, RC_REQUEST, 
				mPurchaseFinishedListener);
	}

	/*
	 * Purchase the Sailplan version 
	 */
	private void startProSailplanPurchase() {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, IS_PRO_SAILPLAN, RC_REQUEST, 
				mPurchaseFinishedListener);
	}
	
	static final String IS_BASIC = "dk.quavania.iregatta.basic";
	static final String IS_NMEA = "dk.quavania.iregatta.nmea";
	static final String IS_AIS = "dk.quavania.iregatta.ais";
	static final String IS_ANALYSIS = "dk.quavania.iregatta.analysis";
	static final String IS_SAILPLAN = "com.zifigo.iregatta.sailplan";
	static final String IS_PRO_ANALYSIS = "dk.quavania.iregattapro.analysis";
	static final String IS_PRO_SAILPLAN = "com.zifigo.iregattapro.sailplan";
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

    public static final int ACTIVITY_FILE_LIST = 10;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
	}

    
    
	/*
	 * Called when activity is running
	 */
	protected void onResume() {
		super.onResume();
	}
	
	/* 
	 * Called when activity is started
	 */
	protected void onStart() {
		super.onStart();
	}
	
	/*
	 * Called when activity looses focus
	 */
	protected void onPause() {
		super.onPause();
	}
	
	/*
	 * Called when activity is stopped
	 */
	protected void onStop() {
		super.onStop();
	}
	
	/*
	 * Called when the activity is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		// very important:
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}

	// shows an error alert with the given message
	void complain(String message) {
		alert("Error: " + message);
	}

	// shows the alert with the given message
	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    bld.create().show();
	}
	
	void setWaitScreen(boolean set) {
	}
	
    /*
     * Determines the new x position of the element depending on screen size
     */

    private int newX(int oldX) {
    	// Positions are designed for a 480 wide page and scaled to the real width. For example,
    	// with globWidth 960, newX(45) gives 960*45/480 = 90. Multiplying before dividing keeps
    	// integer truncation to a single step.
    	return this.globWidth * oldX / 480;
    }
    /*
     * Determines the new y position of the element depending on screen size
     */
    private int newY(int oldY) {
    	// Same scaling against a 295 high design page. For example, with globHeight 590, newY(45)
    	// gives 590*45/295 = 90.
    	return this.globHeight * oldY / 295;
    }    

	/*
	 * Sets the page size when the layout is complete.
	 */
	private void setPageSize(int globWidth, int globHeight) {
    	
    	//- Initialise the cancel button
   		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// The 20 pixel margins are not scaled. This keeps the button 20 pixels above the bottom
		// edge: with height 590 and button height 90, the top margin is 590-20-90 = 480.
		params1.setMargins(20, globHeight - 20 - newY(45),0,0);
		cancelButton.setLayoutParams(params1);

    	//- Initialise the listview
   		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(460), newY(220));
		params6.setMargins(newX(10), newY(5),0,0);
		list.setLayoutParams(params6);

    }
	
	/*
	 * Update colours in view depending on chosen colourspace
	 */
	private void updateColours() {

		layout_2.setBackgroundColor(bgColor);
	    list.setBackgroundColor(bgColor);
	    // The cache colour hint matches the background so that rows drawn while scrolling keep the
	    // chosen colour.
	    list.setCacheColorHint(bgColor);
		
	}

}
