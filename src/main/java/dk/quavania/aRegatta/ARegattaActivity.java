package dk.quavania.aRegatta;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The main screen. Its statics are shared with the service and the import/export screen.
 */
public class ARegattaActivity extends FragmentActivity {

	// The build's name, shown by helpView in a format string, so it holds no '%'
	public static String IREGATTA_TYPE = "aRegatta Free";
	// Folder on external storage that importExportView and BluetoothGpsService use
	static final String APP_FOLDER = "iRegatta";

	private static String inputStatusText = "";
	private static TextView inputStatusView = null;

	// Shows the input source status in the race page's status line; callable before the page exists
	public static void setInputStatus(String status) {
		inputStatusText = status;
		if (inputStatusView != null) inputStatusView.setText(status == null ? "" : status);
	}

	// A polar row as stored by dataHelper: 4 bytes a float, big-endian
	public static byte[] toByta(float[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
		for (float f : data) buffer.putFloat(f);
		return buffer.array();
	}

	public static float[] toFloatA(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		float[] result = new float[data.length / 4];
		for (int i = 0; i < result.length; i++) result[i] = buffer.getFloat();
		return result;
	}

	// Reads a polar CSV as importExportView exports it (angle, then TWS 1..40 in knots) into
	// polar[tws][twa] in m/s. Returns the number of data lines, or -1 when the file can't be read.
	public static int readPolarFile(String filename, float[][] polar) {
		int lines = 0;
		File f = new File(Environment.getExternalStorageDirectory() + "/" + APP_FOLDER + "/" + filename);
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cells = line.split(",");
				int angle;
				try {
					angle = Integer.parseInt(cells[0].trim());
				} catch (NumberFormatException nfe) {
					continue; // a header line
				}
				if (angle < 0 || angle > 359) continue;
				for (int col = 1; col < cells.length && col <= 40; col++) {
					try {
						polar[col - 1][angle] = Float.parseFloat(cells[col].trim()) / 1.943844f;
					} catch (NumberFormatException nfe) {
						polar[col - 1][angle] = 0;
					}
				}
				lines++;
			}
			reader.close();
		} catch (IOException e) {
			return -1;
		}
		return lines;
	}

	// Port and starboard are alike: a zero angle takes the value of its mirror angle
	public static void mirrorPolar(float[][] polar) {
		for (int tws = 0; tws < polar.length; tws++) {
			for (int a = 1; a < 180; a++) {
				if (polar[tws][a] == 0) polar[tws][a] = polar[tws][360 - a];
				else if (polar[tws][360 - a] == 0) polar[tws][360 - a] = polar[tws][a];
			}
		}
	}

	// Fills the zero angles of each wind speed by linear interpolation between known angles
	public static void smoothPolar(float[][] polar) {
		for (int tws = 0; tws < polar.length; tws++) {
			float[] row = polar[tws];
			int last = -1;
			for (int a = 0; a < 360; a++) {
				if (row[a] == 0) continue;
				if (last >= 0) {
					for (int b = last + 1; b < a; b++) {
						row[b] = row[last] + (row[a] - row[last]) * (b - last) / (a - last);
					}
				}
				last = a;
			}
		}
	}
}
