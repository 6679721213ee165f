/*
 * Builds a vertically paged instrument display from the nmea layout and places its labelled
 * readouts and a wind instrument widget by scaling coordinates from a 480x295 reference page.
 * Vertical swipes and drags are handled by its own gesture detector, and on release the view snaps
 * to the nearest page, one view height per page. The listener is told the new page index each time
 * a snap or fling picks one. Callers set the page size before layout and then push colour schemes
 * and wind data as they change.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Each page is exactly one view height tall, so the page index is scrollY divided by getHeight(),
 * rounded to the nearest page.
 */
public class nmeaView extends ScrollView {
	/**
	 * Header and value views are paired by name and filled by init(). setPageSize() gives layout
	 * params to the headers and to latitude and longitude, and only sets text size on the other
	 * value views.
	 */
	TextView cogHeader;
	TextView sogHeader;
	TextView accuracyHeader;
	TextView cog;
	TextView sog;
	TextView accuracy;
	TextView positionHeader;
	TextView latitude;
	TextView longitude;
	TextView time;
	TextView compassHeader;
	TextView compass;
	TextView waterspeedHeader;
	TextView waterspeed;
	TextView watertempHeader;
	TextView watertemp;
	TextView windAngleTrueHeader;
	TextView windAngleTrue;
	TextView windSpeedTrueHeader;
	TextView windSpeedTrue;
	TextView windAngleRelHeader;
	TextView windAngleRel;
	TextView windSpeedRelHeader;
	TextView windSpeedRel;
	TextView depthBelowKeelHeader;
	TextView depthBelowKeel;
	TextView depthBelowSurfaceHeader;
	TextView depthBelowSurface;
	TextView depthBelowTransducerHeader;
	TextView depthBelowTransducer;
	TextView twaHeader;
	TextView awaHeader;
	TextView twsHeader;
	TextView awsHeader;
	TextView twa;
	TextView awa;
	TextView tws;
	TextView aws;
	/**
	 * Wind display widget from the layout. It gets the same colour scheme index and the
	 * integer-truncated wind values that the text labels show.
	 */
	windInstrumentWidget windInstrument;
	/**
	 * Fed from both onInterceptTouchEvent and the touch listener, so a gesture is recognised
	 * whether or not a child saw the event first.
	 */
	private GestureDetector gestureDetector;
    private NmeaListener nmeaListener;
    /**
     * Read by YScrollDetector on each scroll and fling. When false, those handlers decline the
     * gesture, and the release snap still runs.
     */
    boolean isScrollable = true;
    /**
     * Last scheme index passed to setDisplayColor, stored even when it matches no case.
     */
    int displayColor;
    /**
     * Zero until setPageSize runs, and until then newX and newY return 0 for any input.
     */
    int globWidth;
    int globHeight;
	
	/**
	 * Inflation constructor. The context becomes the listener only if it implements NmeaListener,
	 * and otherwise the field stays null.
	 */
	public nmeaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		if (context instanceof NmeaListener) nmeaListener = (NmeaListener) context;
	}

	/**
	 * Programmatic constructor with an explicit listener. init() runs first, so the listener is
	 * assigned only after the touch listener is installed.
	 */
	public nmeaView(Context context, NmeaListener nmealnr) {
		super(context);
		init(context);
		nmeaListener = nmealnr;
	}
	
	/**
	 * Inflates the page layout into this view and caches every labelled view. setDisplayColor,
	 * setPageSize and setWindInstrumentData all depend on these lookups succeeding.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.nmea, this);
		// One detector instance serves both touch paths. Its listener is the inner class, so it
		// sees isScrollable and this view's scroll position.
		gestureDetector = new GestureDetector(new YScrollDetector());
		
		// Each lookup casts to the expected view type. An id in the layout with a different widget
		// type fails here with a ClassCastException.
		cogHeader = (TextView) findViewById (R.id.cog_header);//layout
		cog = (TextView) findViewById (R.id.cog_nmea);//layout		
		sogHeader = (TextView) findViewById (R.id.sog_header);//layout
		sog = (TextView) findViewById (R.id.sog_nmea);//layout		
		accuracyHeader = (TextView) findViewById (R.id.accuracy_header);//layout
		accuracy = (TextView) findViewById (R.id.accuracy_nmea);//layout		
		positionHeader = (TextView) findViewById (R.id.position_header);//layout
		latitude = (TextView) findViewById (R.id.latitude_nmea);//layout		
		longitude = (TextView) findViewById (R.id.longitude_nmea);//layout
		time = (TextView) findViewById (R.id.time_nmea);//layout		
		compassHeader = (TextView) findViewById (R.id.compass_header);//layout
		compass = (TextView) findViewById (R.id.compass_nmea);//layout		
		waterspeedHeader = (TextView) findViewById (R.id.waterspeed_header);//layout
		waterspeed = (TextView) findViewById (R.id.waterspeed_nmea);//layout		
		watertempHeader = (TextView) findViewById (R.id.watertemp_header);//layout
		watertemp = (TextView) findViewById (R.id.watertemp_nmea);//layout		
		windAngleTrueHeader = (TextView) findViewById (R.id.wind_angle_true_header);//layout
		windAngleTrue = (TextView) findViewById (R.id.wind_angle_true_nmea);//layout		
		windSpeedTrueHeader = (TextView) findViewById (R.id.wind_speed_true_header);//layout
		windSpeedTrue = (TextView) findViewById (R.id.wind_speed_true_nmea);//layout		
		windAngleRelHeader = (TextView) findViewById (R.id.wind_angle_rel_header);//layout
		windAngleRel = (TextView) findViewById (R.id.wind_angle_rel_nmea);	//layout	
		windSpeedRelHeader = (TextView) findViewById (R.id.wind_speed_rel_header);//layout
		windSpeedRel = (TextView) findViewById (R.id.wind_speed_rel_nmea);//layout		
		depthBelowKeelHeader = (TextView) findViewById (R.id.depth_below_keel_header);//layout
		depthBelowKeel = (TextView) findViewById (R.id.depth_below_keel_nmea);//layout		
		depthBelowSurfaceHeader = (TextView) findViewById (R.id.depth_below_surface_header);//layout
		depthBelowSurface = (TextView) findViewById (R.id.depth_below_surface_nmea);//layout		
		depthBelowTransducerHeader = (TextView) findViewById (R.id.depth_below_transducer_header);//layout
		depthBelowTransducer = (TextView) findViewById (R.id.depth_below_transducer_nmea);//layout		
		windInstrument = (windInstrumentWidget) findViewById (R.id.windInstrumentWdg);//layout;
		twaHeader = (TextView) findViewById (R.id.twa_header);//layout
		awaHeader = (TextView) findViewById (R.id.awa_header);//layout
		twsHeader = (TextView) findViewById (R.id.tws_header);//layout
		awsHeader = (TextView) findViewById (R.id.aws_header);//layout
		twa = (TextView) findViewById (R.id.twa);//layout
		awa = (TextView) findViewById (R.id.awa);//layout
		tws = (TextView) findViewById (R.id.tws);//layout
		aws = (TextView) findViewById (R.id.aws);//layout

		// Returning true from this listener means ScrollView's own onTouchEvent never runs, so all
		// scrolling comes from YScrollDetector and the page snap below.
		this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getCurrentPage();
                // A recognised vertical scroll or fling has already moved the view. Returning here
                // skips the snap, and a fling snaps on its own.
                if (gestureDetector.onTouchEvent(event))
                    return true;
                else {
                    // Snapping happens only when the finger lifts or the gesture is cancelled, so
                    // an unrecognised drag leaves the view where it was until then.
                    if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        int scrollY = getScrollY();
                        int featureHeight = v.getMeasuredHeight();
                        // Rounds to the nearest whole page. With a height of 400 and scrollY 250,
                        // (200 + 250) / 400 = 1, and scrollY 150 gives 350 / 400 = 0.
                        int newPage = ((featureHeight/2 + scrollY) / featureHeight);
                        setCurrentPage(newPage);
                        // A view built through the AttributeSet constructor takes its context as
                        // the listener.
                        nmeaListener.nmeaRow(newPage);
                    }
                    // Consumed even when nothing snapped, for example on ACTION_DOWN or
                    // ACTION_MOVE that the detector rejected.
                    return true;
                }
            }
        });
	}
	
	/**
	 * Recolours every header (text and background) and every value view for scheme 0, 1 or 2, then
	 * passes the same index to the wind widget. Any other index leaves the text views as they were
	 * but still reaches the widget.
	 */
	public void setDisplayColor(int color) {
		displayColor = color;
		// Position, course, speed, accuracy, compass, water and depth values get greyoutColor in
		// all three schemes. Only time and the four wind readouts change with the scheme.
		switch(color) {
		case 0: // default colours
			cogHeader.setTextColor(getResources().getColor(R.color.headerColor));
			cogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			cog.setTextColor(getResources().getColor(R.color.greyoutColor));
			sogHeader.setTextColor(getResources().getColor(R.color.headerColor));
			sogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			sog.setTextColor(getResources().getColor(R.color.greyoutColor));
			accuracyHeader.setTextColor(getResources().getColor(R.color.headerColor));
			accuracyHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			accuracy.setTextColor(getResources().getColor(R.color.greyoutColor));
			positionHeader.setTextColor(getResources().getColor(R.color.headerColor));
			positionHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			latitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			longitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			time.setTextColor(getResources().getColor(R.color.outColor));
			compassHeader.setTextColor(getResources().getColor(R.color.headerColor));
			compassHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			compass.setTextColor(getResources().getColor(R.color.greyoutColor));
			waterspeedHeader.setTextColor(getResources().getColor(R.color.headerColor));
			waterspeedHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			waterspeed.setTextColor(getResources().getColor(R.color.greyoutColor));
			watertempHeader.setTextColor(getResources().getColor(R.color.headerColor));
			watertempHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			watertemp.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleTrueHeader.setTextColor(getResources().getColor(R.color.headerColor));
			windAngleTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windAngleTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedTrueHeader.setTextColor(getResources().getColor(R.color.headerColor));
			windSpeedTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windSpeedTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleRelHeader.setTextColor(getResources().getColor(R.color.headerColor));
			windAngleRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windAngleRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedRelHeader.setTextColor(getResources().getColor(R.color.headerColor));
			windSpeedRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windSpeedRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowKeelHeader.setTextColor(getResources().getColor(R.color.headerColor));
			depthBelowKeelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowKeel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowSurfaceHeader.setTextColor(getResources().getColor(R.color.headerColor));
			depthBelowSurfaceHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowSurface.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowTransducerHeader.setTextColor(getResources().getColor(R.color.headerColor));
			depthBelowTransducerHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowTransducer.setTextColor(getResources().getColor(R.color.greyoutColor));
			twaHeader.setTextColor(getResources().getColor(R.color.headerColor));
			awaHeader.setTextColor(getResources().getColor(R.color.headerColor));
			twsHeader.setTextColor(getResources().getColor(R.color.headerColor));
			awsHeader.setTextColor(getResources().getColor(R.color.headerColor));
			twa.setTextColor(getResources().getColor(R.color.outColor));
			awa.setTextColor(getResources().getColor(R.color.outColor));
			tws.setTextColor(getResources().getColor(R.color.outColor));
			aws.setTextColor(getResources().getColor(R.color.outColor));
			break;		
			
		// Header text and background switch to the black variants, and time and wind readouts use
		// outColorBlack.
		case 1: // black colours
			cogHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			cogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			cog.setTextColor(getResources().getColor(R.color.greyoutColor));
			sogHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			sogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			sog.setTextColor(getResources().getColor(R.color.greyoutColor));
			accuracyHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			accuracyHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			accuracy.setTextColor(getResources().getColor(R.color.greyoutColor));
			positionHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			positionHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			latitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			longitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			time.setTextColor(getResources().getColor(R.color.outColorBlack));
			compassHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			compassHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			compass.setTextColor(getResources().getColor(R.color.greyoutColor));
			waterspeedHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			waterspeedHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			waterspeed.setTextColor(getResources().getColor(R.color.greyoutColor));
			watertempHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			watertempHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			watertemp.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleTrueHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			windAngleTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			windAngleTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedTrueHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			windSpeedTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			windSpeedTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleRelHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			windAngleRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			windAngleRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedRelHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			windSpeedRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			windSpeedRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowKeelHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			depthBelowKeelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			depthBelowKeel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowSurfaceHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			depthBelowSurfaceHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			depthBelowSurface.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowTransducerHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			depthBelowTransducerHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			depthBelowTransducer.setTextColor(getResources().getColor(R.color.greyoutColor));
			twaHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			awaHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			twsHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			awsHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			twa.setTextColor(getResources().getColor(R.color.outColorBlack));
			awa.setTextColor(getResources().getColor(R.color.outColorBlack));
			tws.setTextColor(getResources().getColor(R.color.outColorBlack));
			aws.setTextColor(getResources().getColor(R.color.outColorBlack));
			break;
			
		// Night scheme keeps the default header background and changes only header text and the
		// time and wind readouts.
		case 2:  // night colours
			cogHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			cogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			cog.setTextColor(getResources().getColor(R.color.greyoutColor));
			sogHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			sogHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			sog.setTextColor(getResources().getColor(R.color.greyoutColor));
			accuracyHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			accuracyHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			accuracy.setTextColor(getResources().getColor(R.color.greyoutColor));
			positionHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			positionHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			latitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			longitude.setTextColor(getResources().getColor(R.color.greyoutColor));
			time.setTextColor(getResources().getColor(R.color.outColorNight));
			compassHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			compassHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			compass.setTextColor(getResources().getColor(R.color.greyoutColor));
			waterspeedHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			waterspeedHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			waterspeed.setTextColor(getResources().getColor(R.color.greyoutColor));
			watertempHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			watertempHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			watertemp.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleTrueHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			windAngleTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windAngleTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedTrueHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			windSpeedTrueHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windSpeedTrue.setTextColor(getResources().getColor(R.color.greyoutColor));
			windAngleRelHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			windAngleRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windAngleRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			windSpeedRelHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			windSpeedRelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			windSpeedRel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowKeelHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			depthBelowKeelHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowKeel.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowSurfaceHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			depthBelowSurfaceHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowSurface.setTextColor(getResources().getColor(R.color.greyoutColor));
			depthBelowTransducerHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			depthBelowTransducerHeader.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			depthBelowTransducer.setTextColor(getResources().getColor(R.color.greyoutColor));
			twaHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			awaHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			twsHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			awsHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			twa.setTextColor(getResources().getColor(R.color.outColorNight));
			awa.setTextColor(getResources().getColor(R.color.outColorNight));
			tws.setTextColor(getResources().getColor(R.color.outColorNight));
			aws.setTextColor(getResources().getColor(R.color.outColorNight));
			break;
			
		}
		// Do it all over again for the widget
		windInstrument.setDisplayColor(color);
	}

	/**
	 * The widget receives each value truncated toward zero, while the labels show rounded text.
	 * For example, 179.7 becomes 179 on the widget and shows as 180 in its label.
	 */
	public void setWindInstrumentData(float iTwa, float iAwa, float iTws, float iAws, float iBoatDirection) {
		windInstrument.setBoatDirection((int)iBoatDirection);
		windInstrument.setTrueWindSpeed((int)iTws);
		windInstrument.setAparentWindSpeed((int)iAws);
		windInstrument.setTrueWindDirection((int)iTwa);
		windInstrument.setAparentWindDirection((int)iAwa);
		// Angles are shown without side: above 180 the label shows 360 minus the angle, so 250
		// shows as 110. Exactly 180 stays 180, and 0 or a negative angle shows a dash.
		if (iTwa > 0) {
			if (iTwa <= 180) {
				twa.setText(String.format("%3.0f", iTwa));
			}
			else {
				twa.setText(String.format("%3.0f", 360 - iTwa));
			}
		}
		else {
			twa.setText("-");
		}
		if (iAwa > 0) {
			if (iAwa <= 180) {
				awa.setText(String.format("%3.0f", iAwa));
			}
			else {
				awa.setText(String.format("%3.0f", 360 - iAwa));
			}
		}
		else {
			awa.setText("-");
		}
		// Speeds show one decimal. A speed of exactly zero or below shows a dash, the same as a
		// missing reading.
		if (iTws > 0) {
			tws.setText(String.format("%3.1f", iTws));
		}
		else {
			tws.setText("-");
		}
		if (iAws > 0) {
			aws.setText(String.format("%3.1f", iAws));
		}
		else {
			aws.setText("-");
		}
	}

	/**
	 * Scales an x coordinate from the 480-wide reference page. The multiplication comes before the
	 * integer division so small values keep precision, e.g. width 960 and oldX 95 give 960*95/480
	 * = 190.
	 */
	private int newX(int oldX) {
		return globWidth*oldX/480;
	}
	
	/**
	 * Same scaling against the 295-high reference. With height 590, oldY 60 gives 120, and oldY
	 * 310 gives 620, which lands on the second page.
	 */
	private int newY(int oldY) {
		return globHeight*oldY/295;
	}

	/**
	 * Turns a reference font size into a DIP size that grows with page height. The division by
	 * pixels-per-100-dip removes display density first, and newY then scales by height.
	 */
	private int newFontSize(int oldFontSize) {
		// Number of pixels in 100 dip on this display, e.g. 200 at density 2.0 and 150 at density
		// 1.5, truncated to an int.
		int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()); //Calibrate 100 DIP
		// At density 2.0 and height 590, size 28 gives 28*100/200 = 14, then 590*14/295 = 28.
		// Integer division truncates at each step, so at density 1.5 size 12 becomes 8 before
		// scaling.
		return (newY(oldFontSize*100/dipScale));
	}

	/*
	 * Coordinates are given for a 480x295 reference page and scaled to the actual size.
	 */
	public void setPageSize(int width, int height) {
		// One params object is built per view. It is not reused, because a view keeps the object
		// it is given.
		RelativeLayout.LayoutParams rl;
		// Must be stored before any newX, newY or newFontSize call below, since all three read
		// these fields.
		globWidth = width;
		globHeight = height;

		// First row of three 95x60 cells at reference x 5, 105 and 205, with the same 12 and 28
		// font sizes as every header and value below.
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(5), newY(25), 0, 0);
		cogHeader.setLayoutParams(rl);
		cogHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		cog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(105), newY(25), 0, 0);
		sogHeader.setLayoutParams(rl);
		sogHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		sog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(205), newY(25), 0, 0);
		accuracyHeader.setLayoutParams(rl);
		accuracyHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		accuracy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));

		// Position block fills the right column. Latitude and longitude boxes start lower in the
		// same column (y 43 and 73) so they sit under the position header.
		rl = new RelativeLayout.LayoutParams(newX(170), newY(125));
		rl.setMargins(newX(305), newY(25), 0, 0);
		positionHeader.setLayoutParams(rl);
		positionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		rl = new RelativeLayout.LayoutParams(newX(170), newY(107));
		rl.setMargins(newX(305), newY(43), 0, 0);
		latitude.setLayoutParams(rl);
		latitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		rl = new RelativeLayout.LayoutParams(newX(170), newY(70));
		rl.setMargins(newX(305), newY(73), 0, 0);
		longitude.setLayoutParams(rl);
		longitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		// Uses the one-argument setTextSize, which takes scaled pixels rather than DIP like the
		// other calls here.
		time.setTextSize(newFontSize(28));

		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(5), newY(90), 0, 0);
		compassHeader.setLayoutParams(rl);
		compassHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		compass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(105), newY(90), 0, 0);
		waterspeedHeader.setLayoutParams(rl);
		waterspeedHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		waterspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(205), newY(90), 0, 0);
		watertempHeader.setLayoutParams(rl);
		watertempHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		watertemp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));

		// Wind row uses four cells, reaching x 305, one more than the other rows.
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(5), newY(155), 0, 0);
		windAngleTrueHeader.setLayoutParams(rl);
		windAngleTrueHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		windAngleTrue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(105), newY(155), 0, 0);
		windSpeedTrueHeader.setLayoutParams(rl);
		windSpeedTrueHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		windSpeedTrue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(205), newY(155), 0, 0);
		windAngleRelHeader.setLayoutParams(rl);
		windAngleRelHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		windAngleRel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(305), newY(155), 0, 0);
		windSpeedRelHeader.setLayoutParams(rl);
		windSpeedRelHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		windSpeedRel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(5), newY(220), 0, 0);
		depthBelowKeelHeader.setLayoutParams(rl);
		depthBelowKeelHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		depthBelowKeel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(105), newY(220), 0, 0);
		depthBelowSurfaceHeader.setLayoutParams(rl);
		depthBelowSurfaceHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		depthBelowSurface.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(205), newY(220), 0, 0);
		depthBelowTransducerHeader.setLayoutParams(rl);
		depthBelowTransducerHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		depthBelowTransducer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));

		// The widget's top margin of 320 exceeds the 295 reference height, so it and the four wind
		// labels below it appear on the page after the first.
		rl = new RelativeLayout.LayoutParams(newX(300), newY(280));
		rl.setMargins(newX(90), newY(320), 0, 0);
		windInstrument.setLayoutParams(rl);
		
		// True-wind labels sit on the left (x 40) and apparent-wind labels on the right (x 345),
		// with angle headers at y 310 and speed headers at y 500.
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(40), newY(310), 0, 0);
		twaHeader.setLayoutParams(rl);
		twaHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		twa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(345), newY(310), 0, 0);
		awaHeader.setLayoutParams(rl);
		awaHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		awa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(40), newY(500), 0, 0);
		twsHeader.setLayoutParams(rl);
		twsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		tws.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		
		rl = new RelativeLayout.LayoutParams(newX(95), newY(60));
		rl.setMargins(newX(345), newY(500), 0, 0);
		awsHeader.setLayoutParams(rl);
		awsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		aws.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));		
		// Forces a new layout pass so the changed params and sizes take effect together.
		requestLayout();
	}

	/**
	 * Scrolls smoothly so the top of page newPage meets the top of the view. Pages above 2 are
	 * ignored, and so is any call before the view has a height.
	 */
	public void setCurrentPage(int newPage) {
		int height = getHeight();
		if (newPage > 2 || height <= 0) {
			return;
		}
		// With a height of 400, page 1 scrolls to y 400 and page 2 to y 800.
		smoothScrollTo(0, height * newPage);
	}
	
	/**
	 * Reports the page whose top is nearest the current scroll position, using the same rounding
	 * as the release snap. It returns 0 before the view has a height.
	 */
	public int getCurrentPage() {
        int height = getHeight();
        // With height 400 and scrollY 599, (599 + 200) / 400 = 1, and scrollY 600 gives 2.
        return height == 0 ? 0 : ((getScrollY() + (height / 2)) / height);
    }
	
	/**
	 * Stops drag scrolling and flings until enable() is called. The release snap in the touch
	 * listener is not affected.
	 */
	public void disable() {
	       isScrollable = false;
	}
	
	public void enable() {
	       isScrollable = true;
	}

	/**
	 * Takes the event away from children only when ScrollView would intercept and the detector
	 * accepts it as a vertical drag or fling. Horizontal gestures stay with the child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    boolean verticalScroll = super.onInterceptTouchEvent(ev);
	    // The detector returns true only when one of YScrollDetector's handlers returned true for
	    // this event.
	    if (gestureDetector.onTouchEvent(ev) == false) {
	        verticalScroll = false;
	    }
	    return verticalScroll;
	}
	
	/**
	 * Detector callbacks that move the view. Drags follow the finger directly and flings jump a
	 * whole page.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While disable() is in effect, drag scrolling is refused, and so is a fling below.
            if (isScrollable) {
                try {
                    // Accepts a movement only when it is more than twice as vertical as
                    // horizontal. For example, distanceX 5 and distanceY 12 pass because 12 > 10,
                    // and distanceY 10 fails.
                    if (Math.abs(distanceY) > Math.abs(distanceX) * 2) {
                        // distanceY is the change since the previous move event and is positive
                        // when the finger moves up, so adding it scrolls the content along with
                        // the finger.
                        smoothScrollTo(0, getScrollY() + (int)distanceY);
                        return true;
                     }
                } catch (Exception e) {
                }
            }
            return false;
        }

        /**
         * A fling can reach only page 0 or page 1, even though setCurrentPage accepts page 2. It
         * snaps there and reports the page to the listener directly.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isScrollable) return false;
            try {
                int height = getHeight();
                // The minimum travel scales with the view, e.g. 100 px for a 500 px tall view. The
                // velocity threshold is 500 px per second in either direction.
                int SWIPE_MIN_DISTANCE = height / 5;
                int SWIPE_THRESHOLD_VELOCITY = 500;
                // e1 is the start of the gesture and e2 its end, so a larger start y means an
                // upward swipe, which moves to page 1.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    setCurrentPage(1);
                    nmeaListener.nmeaRow(1);
                    return true;
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // A downward swipe of the same length and speed returns to page 0.
                    setCurrentPage(0);
                    nmeaListener.nmeaRow(0);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
	}
	
	/**
	 * Callback from this view to its owner, called with the page index each time a release snap or
	 * a fling chooses a page.
	 */
	public interface NmeaListener {
        public void nmeaRow(int NmeaRow);
    }
}
