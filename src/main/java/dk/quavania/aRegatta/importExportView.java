/*
 * Moves sailing data between the app's database and files in a folder on external storage.
 * onCreate themes and wires the views, and it reads the storage state into sdReadable and
 * sdWriteable. It then fills the list with the folder's file names through reReadAdapter. Clicking
 * a row stores its name in the static filename and enables the import buttons that fit its
 * extension; each import uses that name, while the exports write fixed file names into the same
 * folder and then refresh the list. Waypoint and route import go through a SAX handler that writes
 * to the database as elements close, and track import runs in an AsyncTask with a progress dialog.
 * Once the layout has its real size, setPageSize places every view by scaling a 480 by 295 grid.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class importExportView extends Activity
{

	public static final int ACTIVITY_FILE_LIST = 10;

	/**
	 * Name of the row last clicked in the list, without the folder path. The import handlers and
	 * the track task read it, and the import buttons only become enabled through a row click that
	 * sets it.
	 */
	static String filename;

	/**
	 * Set in onCreate from the external storage state; true for both writable and read-only media.
	 * It is static and is read by importTrackTask as well as the click handlers.
	 */
	static boolean sdReadable = false;

	/**
	 * True only when the storage is mounted writable; each export handler checks it again before
	 * writing.
	 */
	boolean sdWriteable = false;


	TextView polarHeader;

	TextView waypointsHeader;

	TextView tracksHeader;

	ImageButton cancelButton;

	TextView infoText;

	ImageButton polarExportButton;

	ImageButton polarImportButton;

	ImageButton waypointsExportButton;

	ImageButton waypointsImportButton;
	ImageButton tracksImportButton;

	ListView list;

	/**
	 * Holds the file-list rows built by reReadAdapter, not map waypoints.
	 */
	ArrayAdapter<Waypoint> adapter;

	/**
	 * Has two uses: reReadAdapter fills it with file-list rows, and the waypoint export replaces
	 * it with the database waypoints before writing GPX.
	 */
	ArrayList<Waypoint> waypoints;
	ArrayList<Route> routes;
	/**
	 * Waypoint ids of the route being exported, in the order returned by getCurrentRoute.
	 */
	ArrayList<Integer> currentRoute;

	/**
	 * These start as intent extras and are replaced by the measured layout size in the global
	 * layout listener; newX and newY scale by them.
	 */
	int globWidth;
	int globHeight;
	/**
	 * Theme index from the intent: 0, 1 and 2 pick the plain, Black and Night resource sets, and
	 * any other value leaves the layout's own colours and images.
	 */
	int displayColor;

	RelativeLayout layout_2;

	private static ProgressDialog pDialog;
	private Thread downloadThread;
	/**
	 * The activity itself, set in onCreate; importTrackTask uses it for its dialog and its
	 * database helper.
	 */
	private Context context;
	private static Handler handler;

	/**
	 * Parses a time in the form yyyy-MM-ddTHH:mm:ssZ, read as GMT, into epoch milliseconds. Null
	 * or text that does not match gives 0, so a track row with a bad time column is stored with
	 * timestamp 0 rather than skipped. A new formatter is built on each call.
	 */
	private static long parseTimestamp(String dateString) {
		long d = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (dateString != null) {
			if (dateString != null) {
				try {
					Date date = dateFormat.parse(dateString);
					d = date.getTime();
				} catch (ParseException e) {
				}
			}
		}
		return d;
	}

	/**
	 * Counts newline bytes to give the track task its progress maximum. A non-empty file with no
	 * newline counts as 1 and an empty file as 0; for example the bytes a, newline, b give 1, and
	 * a, newline, b, newline give 2. The stream is closed in finally even when a read fails.
	 */
	public static int count(String filename) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			// Reads in 1024-byte blocks; only the first readChars bytes of each block are new, so
			// the inner loop stops there.
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			is.close();
		}
	}

	/**
	 * Sets everything up in one pass: views, theme, storage state, list contents, listeners and
	 * deferred sizing. The storage check must come before reReadAdapter and before the button
	 * hiding, since both depend on its flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.importexport);
		list  = (ListView) findViewById(R.id.list);

		polarHeader = (TextView) findViewById(R.id.polarHdr);
		waypointsHeader = (TextView) findViewById(R.id.waypointHdr);
		tracksHeader = (TextView) findViewById(R.id.trackHdr);
		cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		polarExportButton = (ImageButton) findViewById(R.id.polarExport_button);
		polarImportButton = (ImageButton) findViewById(R.id.polarImport_button);
		waypointsExportButton = (ImageButton) findViewById(R.id.waypointsExport_button);
		waypointsImportButton = (ImageButton) findViewById(R.id.waypointsImport_button);
		tracksImportButton = (ImageButton) findViewById(R.id.tracksImport_button);
		infoText = (TextView) findViewById(R.id.infoText);

		// Import buttons start disabled and are enabled only by a row click whose file extension
		// matches.
		polarImportButton.setEnabled(false);
		polarImportButton.setClickable(false);
		waypointsImportButton.setEnabled(false);
		waypointsImportButton.setClickable(false);
		tracksImportButton.setEnabled(false);
		tracksImportButton.setClickable(false);

		layout_2 = (RelativeLayout) findViewById(R.id.importexportlayout);

		// Landscape fits the 480 by 295 layout grid.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent myIntent = getIntent();
		// Width and height default to 0 when the extras are absent. The layout listener later
		// replaces them, but the first adapter built by reReadAdapter below still gets these
		// values.
		globWidth = myIntent.getIntExtra("width", 0);
		globHeight = myIntent.getIntExtra("height", 0);
		displayColor = myIntent.getIntExtra("displayColor", 0);

		switch (displayColor)
		{
		case 0:
			layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
			list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
			list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
			cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			polarImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			polarExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			waypointsImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			waypointsExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			tracksImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button ));
			polarHeader.setTextColor(getResources().getColor(R.color.headerColor));
			waypointsHeader.setTextColor(getResources().getColor(R.color.headerColor));
			tracksHeader.setTextColor(getResources().getColor(R.color.headerColor));
			infoText.setTextColor(getResources().getColor(R.color.headerColor));

			cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
			polarImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton));
			polarExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton));
			waypointsImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton));
			waypointsExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton));
			tracksImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton));
			break;
		case 1:
			layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
			list.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
			list.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
			cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			polarImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			polarExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			waypointsImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			waypointsExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			tracksImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white ));
			polarHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			waypointsHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			tracksHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			infoText.setTextColor(getResources().getColor(R.color.headerColorBlack));

			cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.back_white));
			polarImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_white));
			polarExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton_white));
			waypointsImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_white));
			waypointsExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton_white));
			tracksImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_white));
			break;
		case 2:
			layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
			list.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
			list.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));
			cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			polarImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			polarExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			waypointsImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			waypointsExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			tracksImportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night ));
			polarHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			waypointsHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			tracksHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			infoText.setTextColor(getResources().getColor(R.color.headerColorNight));

			cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.back_night));
			polarImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_night));
			polarExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton_night));
			waypointsImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_night));
			waypointsExportButton.setImageDrawable(getResources().getDrawable(R.drawable.exportbutton_night));
			tracksImportButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_night));
			break;

		}

		// Only MEDIA_MOUNTED allows both import and export; read-only media allows import alone,
		// and any other state disables both.
		String auxSDCardStatus = Environment.getExternalStorageState();
		if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED))
	    {
	    	// We can read and write the media
	    	sdReadable = true;
	    	sdWriteable = true;
	    }
	    else if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
	    {
	    	// We can only read the media
	    	Toast.makeText(this, "SD Card is read only - Export not available", Toast.LENGTH_LONG).show();
	    	sdReadable = true;
	    	sdWriteable = false;
	    }
	    else
	    {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	    	Toast.makeText(this, "No SD Card - Import and Export not available", Toast.LENGTH_LONG).show();
	    	sdReadable = false;
	    	sdWriteable = false;
	    }

		// The list is filled whenever the media can be read. sdWriteable is never true alone here,
		// since every branch that sets it true also sets sdReadable true.
		if (sdReadable || sdWriteable)
		{
			reReadAdapter();
		}

		// The import buttons are hidden as well as disabled, so a later row click, which only
		// toggles enabled and clickable, cannot bring them back into view.
		if (!sdReadable)
		{
			polarImportButton.setEnabled(false);
			polarImportButton.setClickable(false);
			polarImportButton.setVisibility(View.INVISIBLE);
			waypointsImportButton.setEnabled(false);
			waypointsImportButton.setClickable(false);
			waypointsImportButton.setVisibility(View.INVISIBLE);
			tracksImportButton.setEnabled(false);
			tracksImportButton.setClickable(false);
			tracksImportButton.setVisibility(View.INVISIBLE);
		}

		// Hides only the two export buttons; there is no track export here.
		if (!sdWriteable)
		{
			polarExportButton.setEnabled(false);
			polarExportButton.setClickable(false);
			polarExportButton.setVisibility(View.INVISIBLE);
			waypointsExportButton.setEnabled(false);
			waypointsExportButton.setClickable(false);
			waypointsExportButton.setVisibility(View.INVISIBLE);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Each row's latitude is reused as a selection mark: all rows are set to 0, the
            	// clicked row to 1, and notifyDataSetChanged makes the adapter redraw them.
            	for (int i = 0; i < list.getAdapter().getCount(); i++)
        		{
        			((Waypoint)list.getAdapter().getItem(i)).latitude = 0.0f;
        		}
            	((Waypoint)list.getAdapter().getItem(position)).latitude = 1.0f;
            	((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

            	// The stored name is what every import later opens, so clicking the heading row
            	// sets filename to its label.
            	filename = ((Waypoint)list.getAdapter().getItem(position)).name;
            	// The extension is taken after the last dot. The import buttons are disabled first, so
            	// a name without a dot (len 0), such as the heading row, enables none of them.
            	String[] separated = filename.split("\\.");
            	// For a name like polar.v2.csv the split gives three parts and len is 2, so the
            	// part tested is csv; for a name with no dot len is 0.
            	int len = separated.length - 1;
            	polarImportButton.setEnabled(false);
            	waypointsImportButton.setEnabled(false);
            	tracksImportButton.setEnabled(false);
            	if (len > 0)
            	{
                	// A .csv file enables polar and track import, and a .gpx file enables only
                	// waypoint import. Any other extension leaves them disabled.
                	if (separated[len].equalsIgnoreCase("csv"))
	            	{
	            		// Allow Polar and Track Import
	            		polarImportButton.setClickable(true);
	            		polarImportButton.setEnabled(true);
	            		waypointsImportButton.setClickable(false);
	            		waypointsImportButton.setEnabled(false);
	            		tracksImportButton.setClickable(true);
	            		tracksImportButton.setEnabled(true);
	            	}
                	if (separated[len].equalsIgnoreCase("gpx"))
	            	{
	            		// Allow Waypoint Import
	            		polarImportButton.setClickable(false);
	            		polarImportButton.setEnabled(false);
	            		waypointsImportButton.setClickable(true);
	            		waypointsImportButton.setEnabled(true);
	            		tracksImportButton.setClickable(false);
	            		tracksImportButton.setEnabled(false);
	            	}

            	}
            }
        });

		polarExportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{
				if (sdWriteable)
		    	{
					// Rows are 40 wind speeds and columns are 360 whole-degree angles. A row with
					// no stored blob stays all zeros and is exported as 0.0 values.
					float polar[][] = new float[40][360];

					// First read polar
					dataHelper dh = new dataHelper(getBaseContext());

					for (int i = 0; i < 40; i++)
					{
						// Blob index i is the same index that polar import writes with setBlob.
						byte[] byt = dh.getBlob(i);
						if (byt != null)
						{
							polar[i] = ARegattaActivity.toFloatA(byt);
						}
					}
					dh.close();

					try
					{
				        // If the folder cannot be created, the FileWriter below throws IOException
				        // and the failure toast is shown.
				        File root = new File(Environment.getExternalStorageDirectory(), "iRegatta");
				        if (!root.exists()) {
				            root.mkdirs(); // this will create folder.
				        }
				        File polarFile = new File(root, "polarExport.csv");
				        // FileWriter truncates by default, so any earlier polarExport.csv is
				        // overwritten.
				        FileWriter writer = new FileWriter(polarFile);
				        // The first header row holds labels; the second starts with the angle
				        // label and is followed by columns 1 to 40, so column i+1 holds polar[i].
				        writer.append(",wind speed in knots (TWS),  speed in knots\nangle (TWA)");
				        for (int i = 0; i < 40; i++)
				        {
				        	writer.append(String.format(",%d", i + 1));
				        }
				        writer.append("\n");
				        for (int j = 0; j < 360; j++)
				        {
				        	// Each data row starts with the angle, 0 to 359.
				        	writer.append(String.format("%d", j));
				        	String line = "";
				        	for (int i = 0; i < 40;i++)
				        	{
				        		// Each speed is multiplied by 1.943844, the number of knots in one
				        		// metre per second, to match the knots header, and is printed with
				        		// one decimal behind a ';' placeholder.
				        		line += String.format(";%3.1f", polar[i][j] * 1.943844d);
				        	}
				        	// String.format uses the default locale, which may write a decimal
				        	// comma. Turning commas into dots and then the ';' placeholders into
				        	// commas gives plain CSV either way: ;5,2 becomes ;5.2 and then ,5.2.
				        	line = line.replace(',', '.').replace(';', ',');
				            writer.append(line);
				            writer.append("\n");
				        }
				        writer.flush();
				        writer.close();
				        Toast.makeText(importExportView.this, "Polar file exported successfully.", Toast.LENGTH_SHORT).show();
				        // Refreshes the list so the new file appears.
				        reReadAdapter();
				    }
				    catch(IOException e)
				    {
				         Toast.makeText(importExportView.this, "Polar file export failed.", Toast.LENGTH_SHORT).show(); 
				    }
		    	}
			}
		});

		polarImportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{
				float polar[][] = new float[40][360];
				if (sdReadable)
		    	{
					// readPolarFile fills polar from the selected file and returns its line count.
					// Only 1 to 360 lines are accepted; any other count, including 0, gives the
					// wrong-format toast and stores nothing.
					int lines = ARegattaActivity.readPolarFile(filename, polar);

					if (lines > 0 && lines < 361)
					{
						// A table with fewer than 360 lines goes through mirrorPolar, smoothPolar
						// and mirrorPolar, in that order, before storing; a full 360-line table is
						// stored as read.
						if (lines < 360)
						{
							ARegattaActivity.mirrorPolar(polar);
							ARegattaActivity.smoothPolar(polar);
							ARegattaActivity.mirrorPolar(polar);
						}

						dataHelper dh = new dataHelper(getBaseContext());

						// All 40 rows are written, so the stored polar is replaced in full,
						// including rows the file left at zero.
						for (int i = 0; i < 40; i++)
						{
							byte[] byt = ARegattaActivity.toByta(polar[i]);
							dh.setBlob(byt, i);
						}

						// The file name is saved under the code currentSailplan; an empty name
						// stores an empty string.
						if (filename.length() > 0)
						{
							dh.setCode("currentSailplan", filename, "string");
						}
						else
						{
							dh.setCode("currentSailplan", "", "string");
						}

						dh.close();
						Toast.makeText(importExportView.this, "Polar file imported successfully.", Toast.LENGTH_SHORT).show();					}
					else
					{
						Toast.makeText(importExportView.this, "Error: wrong file format.", Toast.LENGTH_SHORT).show();
					}
		    	}

			}
		});

		waypointsExportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{
				if (sdWriteable)
		    	{
					// This overwrites the waypoints field, which held the file-list rows;
					// reReadAdapter after a successful write rebuilds it.
					dataHelper dh = new dataHelper(getBaseContext());
					waypoints = dh.getWaypoints();
					routes = dh.getRoutes();

					try
					{
				        File root = new File(Environment.getExternalStorageDirectory(), "iRegatta");
				        if (!root.exists()) {
				            root.mkdirs(); // this will create folder.
				        }
				        File gpxfile = new File(root, "waypointExport.gpx");
				        FileWriter writer = new FileWriter(gpxfile);
				        writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				        // GPX 1.1 root element; its closing tag is written after the routes.
				        writer.append("<gpx creator=\"iRegatta for iPhone by www.appmaker.example\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");
				        if (waypoints != null)
				        {
				        	for (int i = 0; i < waypoints.size(); i++)
				        	{
				        		// Coordinates get 12 decimals, and the replace undoes a decimal
				        		// comma from the default locale. It touches only this coordinate
				        		// line, so commas in names are kept.
				        		String str = String.format("  <wpt lat=\"%15.12f\" lon=\"%15.12f\">\n", waypoints.get(i).latitude, waypoints.get(i).longitude);
				        		str = str.replace(',', '.');
				        		writer.append(str);
				        		// htmlEncode escapes characters such as < and & so that names
				        		// cannot break the XML.
				        		writer.append(String.format("    <name>%s</name>\n", TextUtils.htmlEncode(waypoints.get(i).name)));
				        		writer.append("  </wpt>\n");
				        	}
				        	writer.append("\n");
				        }
				        if (routes != null)
				        {
				        	for (int i = 0; i < routes.size(); i++)
				        	{
				        		writer.append("  <rte>\n");
				        		writer.append(String.format("    <name>%s</name>\n", TextUtils.htmlEncode(routes.get(i).name)));

				        		// Route points are written in the order of currentRoute. Each id
				        		// is matched by a full scan of waypoints, so an id with no stored
				        		// waypoint writes nothing and the route skips it.
				        		currentRoute = dh.getCurrentRoute(routes.get(i).id);
				        		for (int j = 0; j < currentRoute.size(); j++)
				        		{
				        			for (int k = 0; k < waypoints.size(); k++)
				        			{
				        				if (waypoints.get(k).id == currentRoute.get(j))
				        				{
				        					String str = String.format("    <rtept lat=\"%15.12f\" lon=\"%15.12f\">\n", waypoints.get(k).latitude, waypoints.get(k).longitude);
						        			str = str.replace(',', '.');
						        			writer.append(str);
						        			writer.append(String.format("      <name>%s</name>\n", TextUtils.htmlEncode(waypoints.get(k).name)));
						        			writer.append("    </rtept>\n");
				        				}
				        			}
				        		}
				        		writer.append("  </rte>\n");
				        	}
				        }

				        writer.append("  </gpx>\n");

				        writer.flush();
				        writer.close();
				        Toast.makeText(importExportView.this, "Waypoint file exported successfully.", Toast.LENGTH_SHORT).show();
				        reReadAdapter();
				    }
				    catch(IOException e)
				    {
				         Toast.makeText(importExportView.this, "Waypoint file export failed.", Toast.LENGTH_SHORT).show(); 
				    }
					// Closed after the try, so the helper is released after both success and
					// IOException.
					dh.close();
		    	}
			}
		});

		waypointsImportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{

				if (sdReadable)
		    	{
					// Runs synchronously on the UI thread, unlike the track import.
					waypointsImport();
		    	}
			}
		});

		tracksImportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{

				// Runs in the background; the task itself checks sdReadable.
				new importTrackTask().execute();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View viewParam)
			{
				finish();
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Row id 0 is the File List heading, so it gets no delete dialog. Returning true
            	// consumes the long press so no normal click follows it.
            	if (((Waypoint)list.getAdapter().getItem(position)).id != 0)
            	{
            		Show_Alert_box( importExportView.this, "Please select action.", position);
            	}
            	return true;
            }
        });


        // The layout has no size yet during onCreate, so sizing waits for the first global layout
        // pass. The listener removes itself, so setPageSize runs only once with the measured size.
        ViewTreeObserver vto = layout_2.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
		    	globHeight = layout_2.getHeight();
		        globWidth = layout_2.getWidth();
		        setPageSize( globWidth, globHeight);
		        ViewTreeObserver obs = layout_2.getViewTreeObserver();
		        obs.removeGlobalOnLayoutListener(this);
			}
		});

	}


	/**
	 * Imports the selected CSV file as a new track in the background while a dialog shows
	 * progress. execute is called with no arguments, the result is always 0, and onPostExecute
	 * only dismisses the dialog.
	 */
	private class importTrackTask extends AsyncTask<URL, Integer, Long>
	{

		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			// The context is the activity set in onCreate, and the dialog needs an activity
			// window. Cancel is off so that the import cannot be left half-visible.
			dialog = new ProgressDialog(context);
			dialog.setTitle("Track Import");
			dialog.setMessage("Importing track...");
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
				}
			});
			dialog.show();
		}

		@Override
		protected Long doInBackground(URL... urls)
		{
			// These values carry over between rows: a cell that fails to parse keeps the previous
			// row's value, starting from 0.
			int lines = 0;
			double twa = 0;
			double tws = 0;
			double awa = 0;
	 		double aws = 0;
	 		double lon = 0.0d;
	 		double lat = 0.0d;
			double sog = 0.0d;
			double cog = 0.0d;
			double stw = 0.0d;
			double heading = 0.0d;
			double performance = 0.0d;
			double depth_k = 0.0d;
			double depth_s = 0.0d;
			double depth_t = 0.0d;
			int numberOfLines = 0;

			if (sdReadable)
			{
				// Do tracks import here.


				try
				{
					File f = new File(Environment.getExternalStorageDirectory() + "/iRegatta/" + filename);

					try
					{
						// A failed count is only logged and leaves numberOfLines at 0 as the
						// dialog maximum; if the file is missing, the open below fails and is
						// caught by the outer handler.
						numberOfLines = count(Environment.getExternalStorageDirectory() + "/iRegatta/" + filename);
					}
					catch (FileNotFoundException e1)
					{
						e1.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					FileInputStream fileIS = new FileInputStream(f);
					BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
					String readString = new String();
					// The 18 cells are reused for every row. Filling them with empty strings makes
					// an unset cell fail parseFloat with NumberFormatException, which is caught,
					// rather than being null.
					String[] chunks = new String[18];
					Arrays.fill(chunks, "");
					lines = 0;
					long timestamp = 0;
					dataHelper dh = new dataHelper(context);
					// The track is created once the file has opened. A file with only a header, or
					// one that fails partway through, still leaves an Imported Track holding the
					// points read so far.
					int trackId = dh.addTrack("Imported Track", 0);
					while ((readString = buf.readLine()) != null)
					{
						// Row 0 is a header and is skipped. lines still counts it, so progress
						// includes it.
						if (lines > 0)
						{
							TextUtils.SimpleStringSplitter sss = new TextUtils.SimpleStringSplitter(',');
							sss.setString(readString);
							int chunks_count = 0;
							// At most 18 columns are kept. Longer lines are truncated, and cells
							// from the previous line remain in chunks when a line has fewer
							// columns (empty cells when it is the first line).
							while (sss.hasNext() && chunks_count < 18)
							{
								chunks[chunks_count] = sss.next();
								chunks_count++;
							}
							try
							{
								// Columns 1 to 9 share one try, so the first bad cell stops the
								// rest of that group and the later cells keep their old values.
								// Columns 10 to 14 each have their own try.
								lon = Float.parseFloat(chunks[1]);
								lat = Float.parseFloat(chunks[2]);
								sog = Float.parseFloat(chunks[3]);
								cog = Float.parseFloat(chunks[4]);
								twa = Float.parseFloat(chunks[5]);
								tws = Float.parseFloat(chunks[6]);
								awa = Float.parseFloat(chunks[7]);
								aws = Float.parseFloat(chunks[8]);
								performance = Float.parseFloat(chunks[9]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}
							try
							{
								depth_k = Float.parseFloat(chunks[10]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}
							try
							{
								depth_t = Float.parseFloat(chunks[11]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}
							try
							{
								depth_s = Float.parseFloat(chunks[12]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}
							try
							{
								stw = Float.parseFloat(chunks[13]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}
							try
							{
								heading = Float.parseFloat(chunks[14]);
							}
							catch (NumberFormatException e)
							{
								//do nothing
							}

					 		// Column 0 holds the time; a bad time gives 0 and the row is stored
					 		// anyway.
					 		timestamp = parseTimestamp(chunks[0]);
					 		// Latitude comes before longitude in this call, the reverse of the
					 		// file's column order, and three constant 0.0f values fill the middle
					 		// positions.
					 		dh.addTrackPoints(trackId, lat, lon, timestamp, sog, cog, twa, tws, awa, aws, 0.0f, 0.0f, 0.0f, performance, depth_k, depth_s, depth_t, stw, heading);
						}
						lines++;
						// Sends the current line and the total; onProgressUpdate applies both on
						// the UI thread, setting progress and then the maximum.
						publishProgress(lines, numberOfLines);
					}

					fileIS.close();
					dh.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		    	return 0l;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			dialog.setProgress(progress[0]);
			dialog.setMax(progress[1]);
		}

		@Override
		protected void onPostExecute(Long result)
		{
			// Only the dialog is closed; track import shows no success or failure message.
			dialog.dismiss();
		}

	}

	/**
	 * SAX handler that stores GPX waypoints, routes and route points in the database as each
	 * element closes. Boolean flags mark which elements are open so that characters knows where
	 * text belongs. routepoints collects the waypoint ids of the current route until its rte end
	 * tag adds the route. Every wpt is written when it closes, so route points later in the same
	 * file can match waypoints imported earlier.
	 */
	public class gpxParser extends DefaultHandler
	{

		private boolean in_wpttag = false;
		private boolean in_nametag = false;
		private boolean in_descriptiontag = false;
		private boolean in_rtetag = false;
		private boolean in_rtepttag = false;
		/**
		 * Counts rte elements seen; it also numbers the default names of new route-point
		 * waypoints.
		 */
		private int noOfRouteImports;
		private int noOfWaypointImports;
		private String extractedWptName = "";
		private String extractedWptDescription = "";
		private String extractedRteptName = "";
		private String extractedRteName = "";
		private float extractedLat = 0.0f;
		private float extractedLon = 0.0f;
		/**
		 * Comma-separated waypoint ids of the open route, such as 12,15,3; reset at each rte
		 * start.
		 */
		private String routepoints;

		@Override
		public void startDocument() throws SAXException {
			// Counters restart for each parsed document.
			noOfRouteImports = 0;
			noOfWaypointImports = 0;
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException
				{
			if (localName.equals("wpt"))
			{
				float lat = 0f;
				String latitude = atts.getValue("lat");
				try
				{
					// Latitude or longitude text that is not a number leaves the value at 0.
					lat = Float.parseFloat(latitude);
				}
				catch (NumberFormatException e)
				{
					//Do nothing
				}
				float lon = 0f;
				String longitude = atts.getValue("lon");
				try
				{
					lon = Float.parseFloat(longitude);
				}
				catch (NumberFormatException e)
				{
					//Do nothing
				}
				extractedLat = lat;
				extractedLon = lon;

				// Name and description are cleared for each wpt because characters appends to
				// them.
				extractedWptName = "";
				extractedWptDescription = "";
				this.in_wpttag = true;
			}
			else if (localName.equals("name"))
			{
				this.in_nametag = true;
			}
			else if (localName.equals("desc"))
			{
				this.in_descriptiontag = true;
			}
			else if (localName.equals("rte"))
			{
				this.in_rtetag = true;
				// A new route starts with no point ids and an empty name, and the route count goes
				// up before any of its points are read.
				routepoints = "";
				noOfRouteImports++;
				extractedRteName = "";
			}
			else if (localName.equals("rtept"))
			{
				float lat = 0f;
				String latitude = atts.getValue("lat");
				try
				{
					lat = Float.parseFloat(latitude);
				}
				catch (NumberFormatException e)
				{
					//Do nothing
				}
				float lon = 0f;
				String longitude = atts.getValue("lon");
				try
				{
					lon = Float.parseFloat(longitude);
				}
				catch (NumberFormatException e)
				{
					//Do nothing
				}
				extractedLat = lat;
				extractedLon = lon;
				// Cleared for each rtept because characters appends to it.
				extractedRteptName = "";
				this.in_rtepttag = true;
			}

		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException
		{
			if (localName.equals("wpt"))
			{
				this.in_wpttag = false;
				// Each wpt is stored as soon as it closes, using a helper that is opened and
				// closed for that element.
				dataHelper dh = new dataHelper(getBaseContext());
				dh.addWaypoint(extractedWptName, extractedWptDescription, extractedLat, extractedLon, 0);
				noOfWaypointImports++;
				dh.close();
			}
			else if (localName.equals("name"))
			{
				this.in_nametag = false;
			}
			else if (localName.equals("desc"))
			{
				this.in_descriptiontag = false;
			}
			else if (localName.equals("rte"))
			{
				this.in_rtetag = false;
				// routepoints holds comma-separated waypoint ids in route order. A route without
				// points is not added.
				String[] separated = routepoints.split("\\,");
				if (routepoints.length() > 0)
				{
					// at least one route point was added, so we need to add a route and the routepoints
					dataHelper dh = new dataHelper(getBaseContext());
					// A route row is added only when it has points, and its points are added only
					// if addRoute returns an id above 0.
					int insertId = dh.addRoute(extractedRteName, 0);
					if (insertId > 0)
					{
						// possible to add routepoints to this routename
						for (int i = 0; i < separated.length; i++)
						{
							int wpt_id = 0;
							try
							{
								wpt_id = Integer.parseInt(separated[i]);
							}
							catch (NumberFormatException e)
							{
								//Do nothing
							}
							// Order numbers start at 1; a part that is not a number is stored as
							// waypoint id 0.
							dh.addRoutePoint(insertId, (i + 1), wpt_id);
						}
					}
					dh.close();
				}
			}
			else if (localName.equals("rtept"))
			{
				this.in_rtepttag = false;
				boolean foundWpt = false;
				// when rtept is closed, check if there is an existing waypoint close to the rtept that we can associate with this rtept, otherwise create new waypoint
				dataHelper dh = new dataHelper(getBaseContext());
				// Reads all stored waypoints, including ones added earlier from this same file.
				ArrayList<Waypoint> waypoints = dh.getWaypoints();
				for (int i = 0; i < waypoints.size(); i++)
				{
					if (!foundWpt)
					{
						float loclat = waypoints.get(i).latitude;
						float loclon = waypoints.get(i).longitude;
						// Both positions go to calcDistance in radians. The first waypoint with a
						// result below 2.0 is reused, and the rest of the loop does nothing once
						// foundWpt is set.
						float distance = LogLat.calcDistance(Math.toRadians(loclat), Math.toRadians(loclon),
								Math.toRadians(extractedLat), Math.toRadians(extractedLon));
						if (distance < 2.0f)
						{
							// found a waypoint close to this - we use that as the waypoint in this route.
							if (routepoints.length() > 0)
							{
								routepoints += ",";
							}
							routepoints += String.format("%d", waypoints.get(i).id);
							foundWpt = true;
						}
					}
				}
				if (!foundWpt)
				{
					// add this as a waypoint and add the wpt id to this routepoint

					if (extractedRteptName.equals(""))
					{
						// An unnamed route point is named from the route name and the route count,
						// so in the third rte, named Bay, it becomes Bay 3.
						extractedRteptName = String.format("%s %d", extractedRteName, noOfRouteImports);
					}
					noOfWaypointImports++;
					if (routepoints.length() > 0)
					{
						routepoints += ",";
					}
					// The value returned by addWaypoint is used as the new waypoint's id in the
					// route.
					routepoints += String.format("%d", dh.addWaypoint(extractedRteptName, "", extractedLat, extractedLon, 0));
				}
				dh.close();
			}
		}

		/**
		 * Text is taken only while inside both a name or desc tag and its parent. The characters
		 * chunks of one tag are joined.
		 */
		@Override
		public void characters(char ch[], int start, int length) {
			// wpt is tested before rtept, and rtept before rte, so a name inside a rtept goes to
			// the point and not to its route.
			if (this.in_nametag && this.in_wpttag)
			{
				extractedWptName += new String(ch, start, length);
			}
			else if (this.in_descriptiontag && this.in_wpttag)
			{
				extractedWptDescription += new String(ch, start, length);
			}
			else if (this.in_nametag && this.in_rtepttag)
			{
				extractedRteptName += new String(ch, start, length);
			}
			else if (this.in_nametag && this.in_rtetag)
			{
				extractedRteName += new String(ch, start, length);
			}
		}
	}

	/**
	 * Parses the selected file with a gpxParser. External entities are switched off first, and a
	 * parser that lacks these features carries on without them. Any exception, whether from setup,
	 * the file open or a database call inside the handler, shows the failure toast, but rows
	 * already written stay in the database.
	 */
	private void waypointsImport()
	{
		try
		{
			javax.xml.parsers.SAXParserFactory spf =
				javax.xml.parsers.SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser sp = spf.newSAXParser();
			org.xml.sax.XMLReader xr = sp.getXMLReader();
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				// parser does not support these features
			}
			xr.setContentHandler(new importExportView.gpxParser());
			FileInputStream gpxStream = new FileInputStream(Environment.getExternalStorageDirectory() + "/iRegatta/" + filename);
			xr.parse(new InputSource(gpxStream));
			gpxStream.close();
			Toast.makeText(this, "Waypoints and routes imported successfully.", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Waypoints and routes import failed.", Toast.LENGTH_SHORT).show(); 
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


	public void reReadAdapter()
	{
		// Row 0 is a heading with id 0; the long-click handler checks this id to skip it.
		waypoints = new ArrayList<Waypoint>();
		int id = 0;
		{
			Waypoint waypoint = new Waypoint();

			waypoint.id = id;
			waypoint.name = "File List";
			waypoint.latitude = 0.0f;
			waypoint.longitude = 0.0f;
			waypoints.add(waypoint);
			id = id + 1;
		}


        // listFiles gives null when the folder is missing or unreadable; the loop then throws and
        // the empty catch leaves only the heading row.
        File f = new File( Environment.getExternalStorageDirectory() + "/iRegatta/");
        File[] files = f.listFiles();
        setTitle("Current Dir: "+f.getName());

        try
        {
            for (File inFile : files)
			{
                // Directories and hidden files are left out; ids count up from 1 in listing order.
                if ( ! ( inFile.isDirectory() || inFile.isHidden())) {
                	Waypoint wpt = new Waypoint();
                	wpt.id = id;
                	wpt.name = inFile.getName();
                	wpt.description = "";
                	wpt.latitude = 0.0f;
                	wpt.longitude = 0.0f;
                	id = id + 1;
                	waypoints.add(wpt);
                }
            }
        }
        catch (Exception e)
        {
        }

		// Each call builds a new adapter from fresh rows, which also clears any selection mark,
		// and it passes the current globWidth and globHeight.
		adapter = new importExportAdapter
                (
                        this,
                        waypoints.toArray(new Waypoint[waypoints.size()]),
                        globWidth, globHeight, displayColor
                );
        list.setAdapter(adapter);

	}

	/**
	 * Offers Delete and Cancel for the long-pressed row. Delete removes the file named by row pos
	 * from the folder, shows the result and rebuilds the list; any exception is swallowed.
	 */
	public void Show_Alert_box(Context context, String message, final int pos)
    {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	try
            	{
	    			File file = new File(Environment.getExternalStorageDirectory() + "/iRegatta/" + ((Waypoint)list.getAdapter().getItem(pos)).name);
	    			if (file.delete())
	    			{
	    				Toast.makeText(importExportView.this, "File deleted", Toast.LENGTH_LONG).show();
	    			}
	    			else
	    			{
	    				Toast.makeText(importExportView.this, "Delete failed", Toast.LENGTH_LONG).show();
	    			}
		    		reReadAdapter();
            	}
            	catch (Exception e)
            	{
            	}
            }
        });
        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	alertDialog.dismiss();
            }
        });
        alertDialog.setMessage(message);
        alertDialog.show();
        return;
    }

	/**
	 * Scales an x value from the 480-wide design grid to the layout width, multiplying before the
	 * integer division: with width 800, newX(240) = 800*240/480 = 400.
	 */
	private int newX(int oldX)
	{
		return (globWidth * oldX / 480);
	}

	/**
	 * Scales a y value from the 295-high design grid to the layout height: with height 590,
	 * newY(45) = 590*45/295 = 90.
	 */
	private int newY(int oldY)
	{
		return (globHeight * oldY / 295);
	}

	/**
	 * dipScale is the pixel size of 100 dip, for example 150 at density 1.5. The size is divided
	 * by the density (12*100/150 = 8) and then scaled to the height (newY(8) = 16 at height 590),
	 * and callers apply the result as dip.
	 */
	private int newFontSize(int oldFontSize)
	{
	    int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
	    return newY((oldFontSize * 100 / dipScale));
	}

	/**
	 * Places each view with left and top margins in grid units, scaling widths and heights the
	 * same way; it runs once from the layout listener after the real size is known.
	 */
	private void setPageSize(int globWidth, int globHeight)
	{
		RelativeLayout.LayoutParams params;
		// Display Settings
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The list fills everything from grid x 240 onward, which is the right half of the grid.
		params.setMargins(newX(240), newY(0), 0, 0);
		list.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(newX(80), newY(21));
		params.setMargins(newX(20), newY(30), 0, 0);
		polarHeader.setLayoutParams(params);
		polarHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params.setMargins(newX(100), newY(20), 0, 0);
		polarExportButton.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params.setMargins(newX(155), newY(20), 0, 0);
		polarImportButton.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(newX(80), newY(21));
		params.setMargins(newX(20), newY(80), 0, 0);
		waypointsHeader.setLayoutParams(params);
		waypointsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params.setMargins(newX(100), newY(70), 0, 0);
		waypointsExportButton.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params.setMargins(newX(155), newY(70), 0, 0);
		waypointsImportButton.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(newX(80), newY(21));
		params.setMargins(newX(20), newY(130), 0, 0);
		tracksHeader.setLayoutParams(params);
		tracksHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));


		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params.setMargins(newX(155), newY(120), 0, 0);
		tracksImportButton.setLayoutParams(params);

		// The info text box sits under the three sections, from grid y 180.
		params = new RelativeLayout.LayoutParams(newX(145), newY(130));
		params.setMargins(newX(75), newY(180), 0, 0);
		infoText.setLayoutParams(params);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		params = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// The back button uses fixed 20-pixel offsets rather than the grid: 20 from the left edge
		// and 20 above the bottom edge.
		params.setMargins(20, globHeight - 20 - newY(45), 0, 0);
		cancelButton.setLayoutParams(params);

	}
}
