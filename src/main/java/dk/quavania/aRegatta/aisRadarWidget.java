package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * North-up AIS radar: range rings, the own boat at the centre and each ship at its bearing and
 * distance (nm) with a course line showing where it is in 6 minutes, in an alarm colour when its
 * CPA alarm is shown.
 */
public class aisRadarWidget extends View {

	private Paint paint;
	private List<Ship> ships = new ArrayList<Ship>();
	float range = 5.1f; // nm from the centre to the outer ring
	int colorScheme;

	public aisRadarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}

	public aisRadarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	public aisRadarWidget(Context context) {
		super(context);
		paint = new Paint();
	}

	public void setDisplayColor(int Color) {
		colorScheme = Color;
		invalidate();
	}

	public void setRange(float nm) {
		range = nm;
		invalidate();
	}

	public void setShips(List<Ship> newShips) {
		// A copy, so later changes to the caller's list don't change what is drawn.
		ships = new ArrayList<Ship>(newShips);
		invalidate();
	}

	/**
	 * Scheme 1 is black, 2 is night, and any other value is day.
	 */
	private int color(int day, int black, int night) {
		switch (colorScheme) {
		case 1:
			return getResources().getColor(black);
		case 2:
			return getResources().getColor(night);
		default:
			return getResources().getColor(day);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The 2 px margin keeps the outer ring's stroke inside the view.
		float radius = Math.min(centerX, centerY) - 2;
		// A view not yet laid out, or a range of zero or less, would give a zero or endless scale.
		if (radius <= 0 || range <= 0) return;
		// With a 200 px radius and the 5.1 nm default, about 39.2 px per nm.
		float scale = radius / range; // px per nm
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setTextSize(radius / 10);

		// background and range rings, a quarter of the range apart
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color(R.color.backgroundColor, R.color.backgroundColorBlack, R.color.backgroundColorNight));
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color(R.color.headerColor, R.color.headerColorBlack, R.color.headerColorNight));
		for (int i = 1; i <= 4; i++) canvas.drawCircle(centerX, centerY, radius * i / 4, paint);
		paint.setStyle(Paint.Style.FILL);
		// The range label sits just inside the top of the outer ring.
		canvas.drawText(String.format("%1.1f nm", range), centerX + 4, centerY - radius + paint.getTextSize(), paint);

		// own boat
		int shipColor = color(R.color.outColor, R.color.outColorBlack, R.color.outColorNight);
		paint.setColor(shipColor);
		canvas.drawCircle(centerX, centerY, 4, paint);

		for (Ship ship : ships) {
			// Ships beyond the outer ring are not drawn, though a drawn ship's course line may
			// reach past it.
			if (ship.distance > range) continue;
			// The night colour is already red, so the alarm shows yellow there
			if (ship.shownAlarm) paint.setColor(colorScheme == 2 ? Color.YELLOW : Color.RED);
			else paint.setColor(shipColor);
			// Bearings run clockwise from north: sine gives the east offset, and the cosine is
			// subtracted because screen y grows downwards.
			float x = centerX + (float) (Math.sin(Math.toRadians(ship.bearing)) * ship.distance * scale);
			float y = centerY - (float) (Math.cos(Math.toRadians(ship.bearing)) * ship.distance * scale);
			canvas.drawCircle(x, y, 5, paint);
			// sog in m/s: the distance run in 6 minutes, in nm
			float run = (float) (ship.sog * 360 / 1852) * scale;
			canvas.drawLine(x, y, x + (float) Math.sin(Math.toRadians(ship.cog)) * run,
					y - (float) Math.cos(Math.toRadians(ship.cog)) * run, paint);
			// The name sits just right of the 5 px dot.
			if (ship.name != null) canvas.drawText(ship.name, x + 7, y, paint);
		}
	}
}
