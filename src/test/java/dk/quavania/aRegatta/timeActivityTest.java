/*
 * Starts the time picker from its action intent with display extras and types 10:30:59 into the
 * three fields. The plus and minus buttons must step each field by one: hours 10+1+1-1 gives 11
 * and minutes 30-1+1+1 gives 31. Save must return RESULT_OK with the fields as string extras HOUR,
 * MINUTE and SECOND and finish. A fresh picker's cancel must return RESULT_CANCELED and finish.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class timeActivityTest {

	// as the main screen's time button starts it
	private timeActivity start() {
		// The intent carries only the action; buildActivity still creates timeActivity from the
		// class it is given.
		Intent intent = new Intent(timeActivity.ACTIVITY_SELECT_TIME);
		intent.putExtra("width", 480);
		intent.putExtra("height", 295);
		intent.putExtra("displayColor", 0);
		timeActivity activity = Robolectric.buildActivity(timeActivity.class, intent).setup().get();
		// Idling lets work posted during setup finish before the fields are typed over.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void plusMinusThenSaveReturnsTheTimeAndCancelReturnsNothing() {
		timeActivity activity = start();
		((EditText) activity.findViewById(R.id.hourText)).setText("10");
		((EditText) activity.findViewById(R.id.minuteText)).setText("30");
		((EditText) activity.findViewById(R.id.secondText)).setText("59");
		activity.findViewById(R.id.hourPlus).performClick();
		activity.findViewById(R.id.hourPlus).performClick();
		activity.findViewById(R.id.hourMinus).performClick();
		activity.findViewById(R.id.minuteMinus).performClick();
		activity.findViewById(R.id.minutePlus).performClick();
		activity.findViewById(R.id.minutePlus).performClick();
		// Seconds start at 59, and with minus stepping down by one the asserted 58 means this plus
		// left the field at 59 rather than going to 60.
		activity.findViewById(R.id.secondPlus).performClick();
		activity.findViewById(R.id.secondMinus).performClick();
		assertEquals("11", ((EditText) activity.findViewById(R.id.hourText)).getText().toString());
		assertEquals("31", ((EditText) activity.findViewById(R.id.minuteText)).getText().toString());
		assertEquals("58", ((EditText) activity.findViewById(R.id.secondText)).getText().toString());

		activity.findViewById(R.id.save_button).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("11", shadow.getResultIntent().getStringExtra("HOUR"));
		assertEquals("31", shadow.getResultIntent().getStringExtra("MINUTE"));
		assertEquals("58", shadow.getResultIntent().getStringExtra("SECOND"));
		assertEquals(true, activity.isFinishing());

		// A second instance checks cancel on an activity that has set no result yet.
		timeActivity cancelled = start();
		cancelled.findViewById(R.id.cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(true, cancelled.isFinishing());
	}
}
