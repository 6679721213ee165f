/*
 * Shows a bundled HTML help page in a WebView beside a cancel button, in landscape and with the
 * screen kept on. A theme code from the launching intent picks the page variant, the background
 * colour and the button drawables. Once the layout has its first measured size, setPageSize places
 * the button at the bottom left and the page beside it, scaling from a 480 by 295 reference.
 * Cancel returns RESULT_CANCELED with the launching intent and closes the activity.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

// =======================================================================================================================
// historyActivity.
// This activity shows help information.
// =======================================================================================================================
public class historyActivity extends Activity {

	public final static int ACTIVITY_SHOW = 3000;
	public final static String ACTIVITY_SHOW_INFO = "dk.quavania.iRegatta.show.info";

    RelativeLayout layout_2;
    int globHeight, globWidth;

    int displayColor;

    ImageButton cancel_button;
    WebView webHelp;

    // ---------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.history );

    	layout_2 = (RelativeLayout) findViewById(R.id.historylayout);

        // Receiving passed parameters.
        Intent myIntent = getIntent();
        // Width and height default to 0 when absent. Both are replaced by the measured layout size
        // before setPageSize first runs, so these extras never reach the layout code.
        globWidth = myIntent.getIntExtra("width", 0);
        globHeight = myIntent.getIntExtra("height", 0);

        // A missing extra gives 0, the day theme.
        displayColor = myIntent.getIntExtra( "displayColor", 0 );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cancel_button = (ImageButton) findViewById(R.id.cancel_button);
        webHelp = (WebView) findViewById(R.id.webHelp);
        // Colour 0 is fully transparent, so the themed layout background shows behind the page.
        webHelp.setBackgroundColor(0);
        // This load stays in effect only for theme codes outside 0 to 2, which also keep the
        // layout's default background and button drawables. The cases below load the page again.
        webHelp.loadUrl("file:///android_asset/help2.html");

        switch( displayColor )  {
            case 0: // Day
                webHelp.loadUrl("file:///android_asset/help2.html");

                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
                cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
                break;
            case 1: // White
                // Only the white theme loads a different page. Day and night share one page and
                // differ only in background and button drawables.
                webHelp.loadUrl("file:///android_asset/help2black.html");

                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
                cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
                cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
                break;
            case 2: // Night.
                webHelp.loadUrl("file:///android_asset/help2.html");

                layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
                cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
                cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_night));
                break;
            default:
                break;
            }


        // Register cancel button listener.
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = historyActivity.this.getIntent();
                // The launching intent is handed back unchanged, so the caller gets
                // RESULT_CANCELED together with the extras it sent.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });


        // Wait for layout to be created.
        ViewTreeObserver vto = layout_2.getViewTreeObserver();
        // Sizes are zero until the first layout pass, so placement waits for it. The listener
        // removes itself after one run, because setPageSize changes layout params, which triggers
        // another layout and would otherwise call it again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                globHeight = layout_2.getHeight();
                globWidth = layout_2.getWidth();
                setPageSize( globWidth, globHeight );

                ViewTreeObserver obs = layout_2.getViewTreeObserver();

                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }


    // -----------------------------------------------------------------------------------------------------------------------
    // On resume
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()    {
        super.onResume();
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // On start
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // On pause
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // On stop
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
    }


    // -----------------------------------------------------------------------------------------------------------------------
    private int newX( int OldX )    {
        // Uses the same 480 by 295 reference scaling as the help page, multiplying before
        // dividing: at width 960, 45 becomes 90.
        return (globWidth * OldX / 480);
    }

    private int newY( int OldY )    {
        return (globHeight * OldY / 295);
    }

    // -----------------------------------------------------------------------------------------------------------------------
    private void setPageSize( int globWidth, int globHeight )  {

    	// ===========================================================================================================
        // Cancel button.
        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(newX( 45 ), newY( 45 ));
        // The parameters shadow the fields of the same name, while newX and newY read the fields;
        // the only caller passes the fields, so the two agree. Cancel sits 20 from the left and 20
        // above the bottom, so at the reference height its top is 295 - 20 - 45 = 230.
        params14.setMargins( 20, globHeight - 20- newY( 45 ), 0, 0 );
        cancel_button.setLayoutParams( params14 );

        // ===========================================================================================================
        // WebView.
        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams( globWidth - newX( 45+10 ) - 20 - 20, globHeight - newY( 10+10 ) );
        // The page starts 20 past the scaled 55-wide button column and ends 20 from the right
        // edge. At the reference width it starts at 75 and is 480 - 55 - 40 = 385 wide, ending at
        // 460. Vertically it sits a scaled 10 in from top and bottom, making it 275 high at the
        // reference height.
        params15.setMargins( newX( 45+10 ) + 20, newY( 10 ), 0, 0 );
        webHelp.setLayoutParams( params15 );
    }
}
