/*
 * Builds a scrollable help and about page by inflating a layout into this ScrollView, forwards
 * each button press to a HelpViewListener, and lets the host restyle it for three colour themes
 * and mark two buttons on or off. The host must call setPageSize with the available size. That
 * method stores the size and places each child by scaling coordinates from a 480 by 295 reference,
 * chaining the text and logos one beneath another. Touch interception is narrowed so the page
 * takes over a gesture only when it is a mostly vertical scroll and scrolling is enabled;
 * otherwise the children receive the touches.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// ===============================================================================================================================
// helpView
// ===============================================================================================================================
public class helpView extends ScrollView {

    /**
     * These are the callbacks the host supplies: one per button press, a separate one for a long
     * press on the pebble button, and getVersion, which init reads once to fill in the version
     * text.
     */
    public static interface HelpViewListener {
        public void preferencesPressed();
        public void shopPressed();
        public void infoPressed();
        public void pebblePressed();
        public void pebbleLongPressed();
        public void btlePressed();
        public String getVersion();
    };

    /**
     * Every button handler calls this without a null check, so a listener must be present before
     * the user can press any button.
     */
    private HelpViewListener helpViewListener;
    /**
     * Holds the text that getVersion returned during init, and stays null when no listener was
     * available at that point.
     */
    public String versionNo;

    ImageButton preference_button, info_button, shop_button, pebble_button, btle_button;

    /**
     * YScrollDetector reads this on each scroll, and disable and enable toggle it. While it is
     * false, this view turns down every interception.
     */
    boolean isScrollable = true;
    /**
     * Receives every event passed to onInterceptTouchEvent, and its answer decides whether the
     * interception is kept.
     */
    private GestureDetector gestureDetector;

    TextView version, web, email, disclaimer1, disclaimer2, licenseStatus;
    /**
     * The page size stored by setPageSize. Both values stay zero until then, which makes newX,
     * newY and newFontSize all return zero.
     */
    int globHeight, globWidth;
    ImageView logo, madlogo;


    // --------------------------------------------------------------------------------------------------------------------------
    // Constructor.
    // --------------------------------------------------------------------------------------------------------------------------
    public helpView(Context context ) {
        super( context );
        // The listener is taken from the context only when the context implements
        // HelpViewListener; otherwise it stays null.
        if (context instanceof HelpViewListener) helpViewListener = (HelpViewListener) context;
        init(context);
    }

    public helpView(Context context, AttributeSet attr )  {
        super(context, attr );
        if (context instanceof HelpViewListener) helpViewListener = (HelpViewListener) context;
        init( context );
    }

    public helpView( Context context, HelpViewListener helplnr )    {
        super( context );
        // Uses the supplied listener directly, and the context is not checked for one.
        helpViewListener = helplnr;
        init(context);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    // Initialize widget.
    // -------------------------------------------------------------------------------------------------------------------------
    private void init( Context context )    {

        // Inflate the layout and get the view references.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children come from this inflate into the ScrollView itself. Every findViewById below
        // depends on it running first and on the help layout defining each id.
        layoutInflater.inflate(R.layout.help, this);

        gestureDetector = new GestureDetector(new YScrollDetector());

        preference_button = (ImageButton) findViewById(R.id.preferences_button);
        info_button = (ImageButton) findViewById(R.id.info_button);
        shop_button = (ImageButton) findViewById(R.id.shop_button);
        pebble_button = (ImageButton) findViewById(R.id.pebble_button);
        btle_button = (ImageButton) findViewById(R.id.btle_button);

        version = (TextView) findViewById(R.id.version);
        logo = (ImageView) findViewById(R.id.logo);
        madlogo = (ImageView) findViewById(R.id.madlogo);
        web = (TextView) findViewById(R.id.web);
        email = (TextView) findViewById(R.id.email);
        disclaimer1 = (TextView) findViewById(R.id.disclaimer1);
        disclaimer2 = (TextView) findViewById(R.id.disclaimer2);
        licenseStatus = (TextView) findViewById(R.id.licenseStatus);

        // The listener is set before init runs (the other constructors take it from the context),
        // so the version text is filled in here.
        if (helpViewListener != null) {
            versionNo = helpViewListener.getVersion();
            version.setText(String.format(ARegattaActivity.IREGATTA_TYPE + ", version %s, copyright by:", versionNo));
        }

        // Assign listener to preferences_button.
        preference_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler reads the listener field at press time and forwards straight
                // to it.
                helpViewListener.preferencesPressed();
            }
        });

        info_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helpViewListener.infoPressed();
            }
        });

        // Assign listener to shop_button.
        shop_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helpViewListener.shopPressed();
            }
        });

        // Assign listener to pebbble button.
        pebble_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                helpViewListener.pebblePressed();
            }
        });

        // Assign listener to pebbble button.
        pebble_button.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the long press, so the short-press handler above does not
            // also fire when the finger lifts.
            @Override
            public boolean onLongClick(View v) {
                helpViewListener.pebbleLongPressed();
                return true;
            }
        });

        btle_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helpViewListener.btlePressed();
            }
        });
    }

    /**
     * Theme codes are 0 for day, 1 for white and 2 for night; any other value leaves every
     * drawable and colour unchanged. Only shop, preference and info get themed backgrounds,
     * because the pebble and btle backgrounds show the on or off state set by setPebbleOnOff and
     * setBtleOnOff. Those two get only themed icons, and the logos are left untouched.
     */
    public void setDisplayColor( int Color )   {

        switch(Color)   {
            case 0: /* Day */
                shop_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button) );
                preference_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button) );
                info_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button) );

                shop_button.setImageDrawable( getResources().getDrawable(R.drawable.shoppingcart) );
                preference_button.setImageDrawable(getResources().getDrawable(R.drawable.preferences));
                info_button.setImageDrawable(getResources().getDrawable(R.drawable.info_button));
                pebble_button.setImageDrawable(getResources().getDrawable(R.drawable.pebblebutton));
                btle_button.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth));

                // All six text views share one colour per theme.
                version.setTextColor( getResources().getColor( R.color.outColor ) );
                web.setTextColor(getResources().getColor(R.color.outColor));
                email.setTextColor( getResources().getColor( R.color.outColor ) );
                disclaimer1.setTextColor( getResources().getColor( R.color.outColor ) );
                disclaimer2.setTextColor( getResources().getColor( R.color.outColor ) );
                licenseStatus.setTextColor( getResources().getColor( R.color.outColor ) );
                break;
            case 1: /* White */
                shop_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_white) );
                preference_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_white) );
                info_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_white) );

                shop_button.setImageDrawable( getResources().getDrawable(R.drawable.shoppingcart_white) );
                preference_button.setImageDrawable(getResources().getDrawable(R.drawable.preferences_white));
                info_button.setImageDrawable(getResources().getDrawable(R.drawable.info_button_white));
                pebble_button.setImageDrawable(getResources().getDrawable(R.drawable.pebblebutton_white));
                btle_button.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_white));

                version.setTextColor( getResources().getColor( R.color.outColorBlack ) );
                web.setTextColor(getResources().getColor(R.color.outColorBlack));
                email.setTextColor( getResources().getColor( R.color.outColorBlack ) );
                disclaimer1.setTextColor( getResources().getColor( R.color.outColorBlack ) );
                disclaimer2.setTextColor( getResources().getColor( R.color.outColorBlack ) );
                licenseStatus.setTextColor( getResources().getColor( R.color.outColorBlack ) );
                break;
            case 2: /* Night */
                shop_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_night) );
                preference_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_night) );
                info_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_night) );

                shop_button.setImageDrawable( getResources().getDrawable(R.drawable.shoppingcart_night) );
                preference_button.setImageDrawable(getResources().getDrawable(R.drawable.preferences_night));
                info_button.setImageDrawable(getResources().getDrawable(R.drawable.info_button_night));
                pebble_button.setImageDrawable(getResources().getDrawable(R.drawable.pebblebutton_night));
                btle_button.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_night));

                version.setTextColor( getResources().getColor( R.color.outColorNight ) );
                web.setTextColor(getResources().getColor(R.color.outColorNight));
                email.setTextColor( getResources().getColor( R.color.outColorNight ) );
                disclaimer1.setTextColor( getResources().getColor( R.color.outColorNight ) );
                disclaimer2.setTextColor( getResources().getColor( R.color.outColorNight ) );
                licenseStatus.setTextColor( getResources().getColor( R.color.outColorNight ) );
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the pebble button's whole background. A later setDisplayColor call leaves this
     * state in place, and the on and off drawables are the same in every theme.
     */
    public void setPebbleOnOff( boolean on )    {
        if (on) {
            pebble_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_on) );
        } else {
            pebble_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_off ) );
        }
    }

    /**
     * Applies the same on or off background scheme as setPebbleOnOff to the btle button.
     */
    public void setBtleOnOff( boolean on )    {
        if (on) {
            btle_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_on) );
        } else {
            btle_button.setBackgroundDrawable( getResources().getDrawable(R.drawable.img_button_off ) );
        }
    }


    /**
     * Scales a reference x coordinate from a 480-wide design to globWidth, multiplying before
     * dividing so integer truncation happens only once. At width 800, 45 becomes 36000 / 480 = 75.
     */
    private int newX( int OldX )    {
        return (globWidth * OldX / 480);
    }

    /**
     * Scales the same way against a 295-high design: at height 590, 45 becomes 90.
     */
    private int newY( int OldY )    {
        return (globHeight * OldY / 295);
    }

    private int newFontSize( int OldSize )  {
        // dipScale is the pixel count of 100 dp, so OldSize is first converted as if in pixels to
        // dp, then scaled by height. With density 2, 16 becomes 8, and at height 590 that is 16.
        final int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // The result is later applied in dp, which multiplies by density again. The two
        // conversions cancel, so the drawn pixel size is about OldSize × height / 295 at any
        // density.
        return newY( OldSize * 100 / dipScale );
    }

    // -------------------------------------------------------------------------------------------------------------------------
    //  Set page size.
    // -------------------------------------------------------------------------------------------------------------------------
    public void setPageSize( int width, int height )   {

        // Both fields must be stored before any newX, newY or newFontSize call below, because
        // those methods read the fields rather than these parameters.
        globWidth = width;
        globHeight = height;

        // ===============================================================================================================
        // Shop button.
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ));
        // Right-column buttons get a left margin of width - 20 - button width, which leaves their
        // right edge 20 pixels from the page edge. At the reference size a 45-wide button starts
        // at 415.
        params4.setMargins( width - 20 - newX( 45 ), newY( 5 ), 0, 0 );
        shop_button.setLayoutParams( params4 );

        // ===============================================================================================================
        // Info button.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
        // The info button sits on the left at the same 20 pixel inset, level with the preference
        // button.
        params3.setMargins( 20, newY( 60 ), 0, 0 );
        info_button.setLayoutParams( params3 );

        // ===============================================================================================================
        // Preference button.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
        params2.setMargins( width - 20 - newX( 45 ), newY( 60 ), 0, 0 );
        preference_button.setLayoutParams( params2 );

        // ===============================================================================================================
        // Pebble button.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ));
        // Pebble sits at the bottom right with its top at scaled height - 45 - 5, which is 245 at
        // the reference height of 295.
        params5.setMargins( width - 20 - newX( 45 ), height - newY( 45 ) - newY( 5 ), 0, 0 );
        pebble_button.setLayoutParams( params5 );

        //
        // =============================================================================
        // BTLE button.
        //
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ));
        // Btle is stacked one button plus one gap above pebble, so at the reference height its top
        // is 245 - 45 - 5 = 195.
        params6.setMargins( width - 20 - newX( 45 ), height - newY( 45 ) - newY( 5 ) - newY( 45 ) - newY( 5 ), 0, 0 );
        btle_button.setLayoutParams( params6 );


        // =============================================================================================================
        // Version.
        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams( width - 40 - newX( 45 ), newY( 25 ));
        // At the reference width the version line is 480 - 40 - 45 = 395 wide: the space beside
        // one button column and two 20 pixel insets.
        params10.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        params10.setMargins( newX( 20 ), newY( 30 ), 0, 0 );
        version.setLayoutParams(params10);
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 16 ) );
        version.setGravity( Gravity.CENTER );

        // =============================================================================================================
        // Logo.
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(newX(278), newY(62));
        params11.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        // The text and logos form one vertical chain through BELOW rules: version, logo, madlogo,
        // licenseStatus, web, email, disclaimer1 and disclaimer2. Each rule needs the view above
        // it to carry an id from the layout.
        params11.addRule( RelativeLayout.BELOW, version.getId() );
        // Half of the 278-wide logo is 139, so this margin aims the logo's centre at the middle of
        // the area left of the button column. At the reference width that is (480 - 45) / 2 - 139
        // = 78.
        params11.setMargins( (width - newX( 45 ))/2 - newX( 139 ), 0, 0, 0 );
        logo.setLayoutParams(params11);

        // =============================================================================================================
        // Madlogo.
        RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(newX(70), newY(70));
        params16.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        params16.addRule( RelativeLayout.BELOW, logo.getId() );
        // The small logo's 70 by 70 reference size is scaled separately on each axis, so it stays
        // square only when the page has the reference proportions.
        params16.setMargins( 0, newY( 2 ), 0, 0 );
        madlogo.setLayoutParams( params16 );

        // =============================================================================================================
        // licenseStatus.
        RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        // The lower text views wrap their content and get their size only from newFontSize, so
        // their height follows the scaled text.
        params17.setMargins( 0, 0, 0, 0 );
        params17.addRule( RelativeLayout.BELOW, madlogo.getId() );
        params17.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        licenseStatus.setLayoutParams( params17 );
        licenseStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 11 ) );

        // =============================================================================================================
        // Web.
        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params12.setMargins(0, 0, 0, 0);
        params12.addRule( RelativeLayout.BELOW, licenseStatus.getId() );
        params12.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        web.setLayoutParams( params12 );
        web.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 16 ) );
        web.setGravity( Gravity.CENTER );

        // =============================================================================================================
        // Email.
        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Madlogo, email and disclaimer1 each get a newY(2) gap below the view above them. The
        // other chained views sit directly beneath theirs.
        params13.setMargins( 0, newY( 2 ), 0, 0 );
        params13.addRule( RelativeLayout.BELOW, web.getId() );
        params13.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        email.setLayoutParams( params13 );
        email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 16 ) );
        email.setGravity( Gravity.CENTER );


        // =============================================================================================================
        // Disclaimer.
        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params14.setMargins( 0, newY( 2 ), 0, 0 );
        params14.addRule( RelativeLayout.BELOW, email.getId() );
        params14.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        disclaimer1.setLayoutParams( params14 );
        disclaimer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 14 ) );

        // =============================================================================================================
        // Disclaimer.
        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params15.setMargins( 0, 0, 0, 0 );
        params15.addRule( RelativeLayout.BELOW, disclaimer1.getId() );
        params15.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        disclaimer2.setLayoutParams( params15 );
        disclaimer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize( 14 ) );
    }


    // -----------------------------------------------------------------------------------------------------------------------
    public void disable()   {
        // While disabled, onScroll reports false for every scroll, so onInterceptTouchEvent never
        // keeps an interception and touches reach the children.
        isScrollable = false;
    }

    // -----------------------------------------------------------------------------------------------------------------------
    public void enable()    {
        // Restores the default, so mostly vertical scrolls can be intercepted again.
        isScrollable = true;
    }


    // -----------------------------------------------------------------------------------------------------------------------
    // On intercept touch event.
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Interception is only kept when the gesture detector also reports true, i.e. a vertical
        // scroll while enabled; horizontal drags pass to the children.
        boolean result = super.onInterceptTouchEvent(ev);
        // The detector is evaluated on every event, even after super has declined, so it still
        // sees the down event that later scroll reports depend on. Only onScroll is overridden, so
        // only a scroll movement can make it return true.
        if (!gestureDetector.onTouchEvent(ev)) {
            result = false;
        }

        return result;
    }

    // =======================================================================================================================
    // YScrollDetector.
    // =======================================================================================================================
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * distanceX and distanceY measure movement since the previous scroll callback, not since
         * the first touch. For example, distanceY 12 and distanceX -5 gives 12 > 5, a vertical
         * scroll; equal magnitudes count as not vertical.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {

                if (isScrollable) {
                    // Return true if the vertical movement dominates.
                    return Math.abs(distanceY) > Math.abs(distanceX);
                }
            } catch (Exception e) {
            }

            // Reached when scrolling is disabled or the check threw; either way the gesture is
            // left to the children.
            return false;
        }
    }

};
