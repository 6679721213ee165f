/*
 * Lets the user pick a time of day in hours, minutes and seconds and returns it to the activity
 * that started it. onCreate reads the size and color extras from the launching intent and fills
 * the three fields with the current clock time. It then applies a color scheme and wires the
 * buttons. The plus and minus buttons rewrite the text fields in place, and save reads them back,
 * clamps them and returns them as string extras with RESULT_OK. Widget sizes and positions are set
 * once, after the first layout pass, by setPageSize, which scales a fixed reference grid to the
 * measured layout size through newX, newY and newFontSize.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class timeActivity extends Activity {
	
	public final static String ACTIVITY_SELECT_TIME="dk.quavania.iRegatta.select.time";
	public final static int ACTIVITY_SET_START_TIME=2218;
	
	RelativeLayout layout_2;
	/**
	 * These start as the width and height intent extras, or 0 if they are absent. onGlobalLayout
	 * replaces them with the measured size of layout_2, and newX and newY scale against these
	 * fields.
	 */
	int globHeight, globWidth;
	/**
	 * Values 0, 1 and 2 select the standard, black and night schemes in onCreate; any other value
	 * leaves the colors and button images from the layout resource.
	 */
	int displayColor;
	
	TextView timeHeader;
	ImageButton cancel_button;
	ImageButton save_button;
	Button hourPlus;
	Button hourMinus;
	EditText hourText;
	Button minutePlus;
	Button minuteMinus;
	EditText minuteText;
	Button secondPlus;
	Button secondMinus;
	EditText secondText;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time);
        
        layout_2 = (RelativeLayout) findViewById(R.id.timelayout);

        // Get screen size
    	Intent myIntent = getIntent();
    	globWidth = myIntent.getIntExtra("width", 0);
    	globHeight = myIntent.getIntExtra("height", 0);
        displayColor = myIntent.getIntExtra("displayColor", 0);
    
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Set window flag to keep display alive
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        timeHeader = (TextView)findViewById(R.id.timeHdr);
        cancel_button = (ImageButton)findViewById(R.id.cancel_button);
        save_button = (ImageButton)findViewById(R.id.save_button);
        hourPlus = (Button)findViewById(R.id.hourPlus);
        hourMinus= (Button)findViewById(R.id.hourMinus);
        minutePlus = (Button)findViewById(R.id.minutePlus);
        minuteMinus= (Button)findViewById(R.id.minuteMinus);
        secondPlus = (Button)findViewById(R.id.secondPlus);
        secondMinus= (Button)findViewById(R.id.secondMinus);
        hourText = (EditText)findViewById(R.id.hourText);
        minuteText = (EditText)findViewById(R.id.minuteText);
        secondText = (EditText)findViewById(R.id.secondText);
        
        // Initialise input with current time
		Calendar cal = Calendar.getInstance();
		int nowSecond=cal.get(Calendar.SECOND);
		int nowMinute=cal.get(Calendar.MINUTE);
		int nowHour=cal.get(Calendar.HOUR_OF_DAY);
        secondText.setText(String.format("%02d", nowSecond));
        minuteText.setText(String.format("%02d", nowMinute));
		// Minutes and seconds are zero-padded to two digits, but the hour uses %2d and is padded
		// with a space, so seven o'clock shows as " 7". The hour handlers trim before parsing
		// because Integer.parseInt rejects the leading space, and the hour would then fall back to
		// 0.
		hourText.setText(String.format("%2d", nowHour));
        
    	// Change background colors according to configuration
		switch(displayColor) {
			case 0: // Standard display
		        layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		        timeHeader.setTextColor(getResources().getColor(R.color.headerColor));
		        // setBackgroundDrawable sets the button frame and setImageDrawable the icon on top
		        // of it; each scheme swaps both so frame and icon match the background.
		        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
		        save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
		        save_button.setImageDrawable(getResources().getDrawable(R.drawable.save));
		        cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
				break;
			case 1: // Black display
		        layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
		        timeHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
		        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
		        save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
		        save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_white));
		        cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
				break;
			case 2: // Night display
		        layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
		        timeHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
		        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
		        save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
		        save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_night));
		        cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_night));
				break;
			default:
				break;
		}

        // Text that Integer.parseInt rejects, such as an empty field or letters, becomes 0, and
        // each value is then clamped to its range. For example hour "25", minute "abc" and second
        // "-3" come back as 23, 0 and 0.
        save_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The result reuses the intent that launched this activity, so any extras it was
				// started with travel back alongside HOUR, MINUTE and SECOND.
				Intent intent = getIntent();
		        String valueString = hourText.getText().toString().trim();
		        int selectedHour=0;
		        try {
		        	selectedHour = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        valueString = minuteText.getText().toString().trim();
		        int selectedMinute=0;
		        try {
		        	selectedMinute = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        valueString = secondText.getText().toString().trim();
		        int selectedSecond=0;
		        try {
		        	selectedSecond = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        
		        // Fix any errors
		        if (selectedHour<0) selectedHour=0;
		        // Out-of-range values are pinned to the nearest limit rather than wrapped, so 60
		        // minutes becomes 59, not 0 of the next hour.
		        if (selectedHour>23) selectedHour=23;
		        if (selectedMinute<0) selectedMinute=0;
		        if (selectedMinute>59) selectedMinute=59;
		        if (selectedSecond<0) selectedSecond=0;
		        if (selectedSecond>59) selectedSecond=59;

		        // The values go out as unpadded decimal strings, not ints, so 5 minutes is sent as
		        // "5"; a receiver has to read them with getStringExtra and parse them.
		        intent.putExtra("HOUR", "" + selectedHour);
		        intent.putExtra("MINUTE", "" + selectedMinute);
		        intent.putExtra("SECOND", "" + selectedSecond);
		        // After finish, the result reaches the caller's onActivityResult with whatever
		        // request code the caller used.
		        setResult(RESULT_OK, intent);
		        finish();
			}});
        
        cancel_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
		        // Cancel sends RESULT_CANCELED with the launching intent unchanged, so none of the
		        // field values go back.
		        setResult(RESULT_CANCELED, intent);
		        finish();
			}});
        
        // Steps the hour up by one and stops at 23 instead of wrapping. Unparseable text counts as
        // 0, so an empty field becomes 1.
        hourPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = hourText.getText().toString().trim();
		        int selectedHour=0;
		        try {
		        	selectedHour = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Increment
		        if (selectedHour<23) selectedHour+=1;
		        // This writes the hour with %d, so after a click the hour loses the space padding
		        // it had at start-up.
		        hourText.setText(String.format("%d", selectedHour));
			}});

        hourMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = hourText.getText().toString().trim();
		        int selectedHour=0;
		        try {
		        	selectedHour = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Decrement
		        if (selectedHour>0) selectedHour-=1;
		        hourText.setText(String.format("%d", selectedHour));
			}});

        // Minute stepping works like the hour buttons over 0 to 59, stops at 59 and keeps the
        // two-digit padding, so "09" becomes "10" and "59" stays "59".
        minutePlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = minuteText.getText().toString();
		        int selectedMinute=0;
		        try {
		        	selectedMinute = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Increment
		        if (selectedMinute<59) selectedMinute+=1;
		        minuteText.setText(String.format("%02d", selectedMinute));
			}});

        minuteMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = minuteText.getText().toString();
		        int selectedMinute=0;
		        try {
		        	selectedMinute = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Decrement
		        if (selectedMinute>0) selectedMinute-=1;
		        minuteText.setText(String.format("%02d", selectedMinute));
			}});

        // Seconds use the same 0 to 59 range, stopping rule and padding as the minute buttons.
        secondPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = secondText.getText().toString();
		        int selectedSecond=0;
		        try {
		        	selectedSecond = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Increment
		        if (selectedSecond<59) selectedSecond+=1;
		        secondText.setText(String.format("%02d", selectedSecond));
			}});

        secondMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String valueString = secondText.getText().toString();
		        int selectedSecond=0;
		        try {
		        	selectedSecond = Integer.parseInt(valueString);
		        } catch (NumberFormatException nfe) {
		        	// Not set properly
		        }
		        // Decrement
		        if (selectedSecond>0) selectedSecond-=1;
		        secondText.setText(String.format("%02d", selectedSecond));
			}});

		// This event is called once the widget has been layed out
		// In here comes our page layouting stuff
		ViewTreeObserver vto = layout_2.getViewTreeObserver(); 
		// Sizing waits for a layout pass because getWidth and getHeight return 0 before the view
		// has been measured.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override 
		    public void onGlobalLayout() {
		    	// Get the real size of the page
		    	globHeight = layout_2.getHeight();
		    	globWidth = layout_2.getWidth();		    	
		    	setPageSize(globWidth, globHeight);
		        // Remove this callback again
		    	ViewTreeObserver obs = layout_2.getViewTreeObserver();
		        // Removing the listener makes the sizing run once. setPageSize changes layout
		        // params, which causes further layout passes that would otherwise call it again.
		        obs.removeGlobalOnLayoutListener(this);
		    }
		    
		});
		

    }
	@Override
	protected void onResume() {
		// The lifecycle overrides only pass through to the superclass; no state is saved or
		// restored here.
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
	
	// Calculate new x-coordinate or y-coordinate based on the width and height of the screen
	private int newX(int oldX) {
		// Example: with globWidth 800, newX(55) = 800*55/480 = 91. Multiplying before dividing
		// keeps integer precision.
		return globWidth*oldX/480;
	}
	private int newY(int oldY) {
		// Same scaling for y against a 295-unit reference height; with globHeight 590, newY(40) =
		// 80.
		return globHeight*oldY/295;
	}
	// Divide the font size by the display density before scaling with globHeight 
	private int newFontSize(int oldFontSize) {
		// dipScale is the pixel size of 100 dp, for instance 150 at density 1.5. For oldFontSize
		// 15 and globHeight 590 that gives 15*100/150 = 10, and newY(10) = 20. setTextSize without
		// a unit reads the result as scaled pixels.
		int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());		
		return newY(oldFontSize*100/dipScale);
	}
	

	/**
	 * The parameters shadow the fields of the same names and carry the same values, since
	 * onGlobalLayout passes those fields; newX and newY read the fields.
	 */
	private void setPageSize(int globWidth,int globHeigt) {
		
		// Set header
        RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(newX(400), RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsHeader.setMargins(newX(40), newY(10), 0, 0);
        timeHeader.setLayoutParams(paramsHeader); 
        timeHeader.setTextSize(newFontSize(15));
		
		// hourPlus button
        RelativeLayout.LayoutParams paramsHourPlus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        // The three columns are each newX(55) wide and sit side by side around globWidth/2. Hours
        // start 1.5 widths left of center, minutes half a width left and seconds half a width
        // right. With globWidth 800 the width is 91 and the left edges are 400-136 = 264, 355 and
        // 445.
        paramsHourPlus.setMargins(globWidth/2-newX(55)*3/2, newY(40), 0, 0);
        hourPlus.setLayoutParams(paramsHourPlus); 
        hourPlus.setTextSize(newFontSize(20));
		
		// hourText button
        RelativeLayout.LayoutParams paramsHourText = new RelativeLayout.LayoutParams(newX(55), newY(40));
        // Each column stacks plus, text and minus at newY(40), newY(80) and newY(120), each
        // newY(40) tall, so the rows touch apart from integer rounding.
        paramsHourText.setMargins(globWidth/2-newX(55)*3/2, newY(80), 0, 0);
        hourText.setLayoutParams(paramsHourText); 
        hourText.setTextSize(newFontSize(20));
		
		// hourMinus button
        RelativeLayout.LayoutParams paramsHourMinus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsHourMinus.setMargins(globWidth/2-newX(55)*3/2, newY(120), 0, 0);
        hourMinus.setLayoutParams(paramsHourMinus); 
        hourMinus.setTextSize(newFontSize(20));
        
        // Save button
        RelativeLayout.LayoutParams paramsSave = new RelativeLayout.LayoutParams(newX(45), newY(45));
        // Save sits in the bottom-right corner and cancel in the bottom-left. Their 20-pixel inset
        // is not scaled, while their newX(45) by newY(45) size is.
        paramsSave.setMargins(globWidth-20-newX(45), globHeigt-20-newY(45), 0, 0);
        save_button.setLayoutParams(paramsSave); 
        
        // Cancel Button
        RelativeLayout.LayoutParams paramsCancel = new RelativeLayout.LayoutParams(newX(45), newY(45));
        paramsCancel.setMargins(20, globHeigt-20-newY(45), 0, 0);
        cancel_button.setLayoutParams(paramsCancel);
        
		// minutePlus button
        RelativeLayout.LayoutParams paramsMinutePlus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsMinutePlus.setMargins(globWidth/2-newX(55)/2, newY(40), 0, 0);
        minutePlus.setLayoutParams(paramsMinutePlus); 
        minutePlus.setTextSize(newFontSize(20));
		
		// minuteText button
        RelativeLayout.LayoutParams paramsMinuteText = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsMinuteText.setMargins(globWidth/2-newX(55)/2, newY(80), 0, 0);
        minuteText.setLayoutParams(paramsMinuteText); 
        minuteText.setTextSize(newFontSize(20));
		
		// minuteMinus button
        RelativeLayout.LayoutParams paramsMinuteMinus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsMinuteMinus.setMargins(globWidth/2-newX(55)/2, newY(120), 0, 0);
        minuteMinus.setLayoutParams(paramsMinuteMinus); 
        minuteMinus.setTextSize(newFontSize(20));

		// secondPlus button
        RelativeLayout.LayoutParams paramsSecondPlus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsSecondPlus.setMargins(globWidth/2+newX(55)/2, newY(40), 0, 0);
        secondPlus.setLayoutParams(paramsSecondPlus); 
        secondPlus.setTextSize(newFontSize(20));
		
		// secondText button
        RelativeLayout.LayoutParams paramsSecondText = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsSecondText.setMargins(globWidth/2+newX(55)/2, newY(80), 0, 0);
        secondText.setLayoutParams(paramsSecondText); 
        secondText.setTextSize(newFontSize(20));
		
		// secondMinus button
        RelativeLayout.LayoutParams paramsSecondMinus = new RelativeLayout.LayoutParams(newX(55), newY(40));
        paramsSecondMinus.setMargins(globWidth/2+newX(55)/2, newY(120), 0, 0);
        secondMinus.setLayoutParams(paramsSecondMinus); 
        secondMinus.setTextSize(newFontSize(20));
	}
	
}
