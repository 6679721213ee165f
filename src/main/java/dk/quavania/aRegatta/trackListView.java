/*
 * Shows the stored tracks in a list and lets the user open one on a map or delete it. onCreate
 * reads the screen size, color and preference extras, applies the background color and fills the
 * list through reReadAdapter. reReadAdapter loads the tracks from dataHelper and puts a header
 * Track with id 0 first. Tapping a row with a non-zero id starts mapActivity with that track and
 * the passed-through settings. A long press opens a dialog whose Delete button removes the track
 * from the database and rebuilds the list.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class trackListView extends Activity {
	RelativeLayout layout_2;
	
	ListView list;  
	int globHeight;
	int globWidth;
	int displayColor;
	/**
	 * prefAnalysisUpgrade and prefSpeedUnit are read from the intent only to be forwarded to
	 * mapActivity.
	 */
	int prefAnalysisUpgrade;
	int prefSpeedUnit;
	int WaypointFormat;
	
	Button cancelButton;

    ArrayAdapter<Track> adapter;
    /**
     * Rebuilt from the database on each reReadAdapter call. The adapter receives an array copy, so
     * changing this list alone does not change the rows shown.
     */
    ArrayList<Track> tracks;
	
	public final static int ACTIVITY_TRACK_LIST =30;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_list);
        
        layout_2 = (RelativeLayout) findViewById(R.id.track_listlayout);

        list = (ListView)findViewById(R.id.list);
        cancelButton = (Button)findViewById(R.id.cancel_button);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Set window flag to keep display alive
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // Get screen size
    	Intent myIntent = getIntent();
    	// Every extra defaults to 0 when the starter did not supply it.
    	WaypointFormat = myIntent.getIntExtra("waypointFormat",0);
    	globWidth = myIntent.getIntExtra("width", 0);
    	globHeight = myIntent.getIntExtra("height", 0);
    	displayColor = myIntent.getIntExtra("displayColor", 0);
    	prefAnalysisUpgrade = myIntent.getIntExtra("prefAnalysisUpgrade", 0);
        prefSpeedUnit = myIntent.getIntExtra("prefSpeedUnit", 0);

    	switch(displayColor) {
			case 0: // Standard display
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
            	list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));     
            	// The cache color hint matches the background so rows scroll against the same
            	// color as the list.
            	list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));         
				break;
			case 1: // Black display
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
            	list.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));         
            	list.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));         
				break;
			case 2: // Night display
                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
            	list.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));     
            	list.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));         
				break;
			default:
				break;
		}

        // Set the column adapter 
        reReadAdapter();
        
        cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}});

        // Open map showing track 
    	list.setOnItemClickListener(new OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// We get the track from list item 
    			int trackId = ((Track)list.getAdapter().getItem(position)).id; 		
    			if (trackId!=0) {
    				Intent newAct = new Intent();
    				newAct.setClass(trackListView.this, mapActivity.class);
    				newAct.setAction(mapActivity.ACTIVITY_TRACK_ON_MAP);
    				newAct.putExtra("width", globWidth);
    				newAct.putExtra("height", globHeight);
    				newAct.putExtra("displayColor", displayColor);
    				newAct.putExtra("trackId", trackId);
    				newAct.putExtra("prefAnalysisUpgrade", prefAnalysisUpgrade);
    				newAct.putExtra("prefSpeedUnit", prefSpeedUnit);
    				// The request code is distinct from ACTIVITY_TRACK_LIST. This activity
    				// does not handle any result from it.
    				startActivityForResult(newAct, mapActivity.ACTIVITY_MAP_ROUTE);
    			}
    		}
        });
        
    	// Returning true consumes the long press, so the click handler does not also open the map
    	// for that row.
    	list.setOnItemLongClickListener(new OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		// We get the track from list item 
    			int trackId = ((Track)list.getAdapter().getItem(position)).id; 		
    			if (trackId!=0) {
    				Show_Alert_box(trackListView.this, "Please select action.", position);
    			}
    			return true;
    		}
        });
        
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Must run after list is found and the extras are read, because the adapter copies globWidth,
	 * globHeight and displayColor when it is built. If getTracks returns null, only the header row
	 * is shown. Each call replaces the list's adapter, so the rows match the database at that
	 * moment.
	 */
	public void reReadAdapter() {
		// open database
		dataHelper dh = new dataHelper(getBaseContext());
		// retrieve all tracks from database
		ArrayList<Track> dbTracks = dh.getTracks();
		dh.close();

		tracks = new ArrayList<Track>();
		
		// Create header row first
		Track trk = new Track();
		// Only id and name are set; the adapter relies on id 0 to draw this entry with the header
		// layout.
		trk.id=0;
		trk.name="Tracks";
		tracks.add(trk);
		
		if (dbTracks!=null) {
			for(int i=0;i<dbTracks.size();i++) {
				tracks.add(dbTracks.get(i));
			}
		}
		
	    adapter = new trackListAdapter(this, tracks.toArray(new Track[tracks.size()]), WaypointFormat, globWidth, globHeight, displayColor);
	    list.setAdapter(adapter);

	}
	
	/**
	 * pos is final so the Delete handler can read it later. The track id is looked up when Delete
	 * is pressed, from whatever adapter the list holds then.
	 */
	public void Show_Alert_box(Context context, String message, final int pos) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					int trackId = ((Track)list.getAdapter().getItem(pos)).id;
    				dataHelper dh = new dataHelper(getBaseContext());					
					// On success a toast confirms the delete; if removeTrack throws, the catch
					// below shows the failure toast instead.
					dh.removeTrack(trackId);
					Toast.makeText(trackListView.this,"Track deleted", Toast.LENGTH_LONG).show();
					dh.close();
					// Refreshing after the delete removes the row from the view. An exception
					// from the delete or the refresh is shown, and the list stays as it was.
					reReadAdapter();
				}
				catch (Exception e) {
					Toast.makeText(trackListView.this,"Track could not be deleted", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Cancel only dismisses the dialog and leaves the track and the list unchanged.
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.setMessage(message);
		alertDialog.show();
	}


	
}
