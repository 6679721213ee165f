// Stands in for the weather tile service that weatherMapActivity asks for views, times, legend and tiles; not rebuilt.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class weatherServer {

	static final String CYCLE = "standin";
	static final String[] VIEWS = { "wind", "Wind", "rain", "Rain", "pressure", "Pressure" };
	static final int[] COLOURS = { 0xFF0000FF, 0xFF00FF00, 0xFFFF0000 };

	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wx/", weatherServer::answer);
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	static void answer(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		byte[] body;
		String type = "image/png";
		if (p.length == 4 && p[3].equals("init")) {
			body = init().getBytes("UTF-8");
			type = "application/json";
		} else if (p.length == 6 && p[2].equals("colorbar")) {
			body = png(16, 64, colour(p[3]));
		} else if (p.length == 9 && p[2].equals("tile")) {
			body = png(256, 256, colour(p[4]));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// {"cycle": ..., "views": {key: label, ...}, "times": {key: ["yyyy-MM-dd HH:mm:ss", ...]}}, times 3, 6 and 9 hours from now (UTC)
	static String init() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		String times = "[\"" + f.format(new Date(now + 3 * 3600000L)) + "\", \"" + f.format(new Date(now + 6 * 3600000L)) + "\", \"" + f.format(new Date(now + 9 * 3600000L)) + "\"]";
		StringBuilder views = new StringBuilder();
		StringBuilder allTimes = new StringBuilder();
		for (int i = 0; i < VIEWS.length; i += 2) {
			String sep = i == 0 ? "" : ", ";
			views.append(sep + "\"" + VIEWS[i] + "\": \"" + VIEWS[i + 1] + "\"");
			allTimes.append(sep + "\"" + VIEWS[i] + "\": " + times);
		}
		return "{\"cycle\": \"" + CYCLE + "\", \"views\": {" + views + "}, \"times\": {" + allTimes + "}}";
	}

	static int colour(String view) {
		for (int i = 0; i < VIEWS.length; i += 2) {
			if (VIEWS[i].equals(view)) return COLOURS[i / 2];
		}
		return 0xFF808080;
	}

	static byte[] png(int w, int h, int argb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
