package dk.quavania.aRegatta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The device the app runs on under Robolectric: OpenGL ES 2, GPS, an SD card, the permissions granted,
 * and BluetoothGpsService really started and bound when the app asks for it.
 */
class AppHost {
	/**
	 * Created in launch. run feeds started services to it, so run is used only after launch.
	 */
	static ServiceController<BluetoothGpsService> service;

	// Starts the launcher activity of the manifest, as Android does
	static ActivityController<ARegattaActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		// 0x20000 is OpenGL ES 2.0 in reqGlEsVersion, which the map needs.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		service = Robolectric.buildService(BluetoothGpsService.class).create();
		// Binding returns the binder of the one service instance. Binding and startService then
		// reach the same object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothGpsService.class),
				service.get().onBind(new Intent()));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		// Resolving through the manifest uses the activity it declares as launcher, not a fixed
		// class.
		launch.setClassName(app, info.activityInfo.name);
		ActivityController<ARegattaActivity> controller = Robolectric.buildActivity(ARegattaActivity.class, launch).setup();
		// Startup starts the GPS service and posts work, and this lets both happen.
		run(Duration.ofSeconds(1));
		return controller;
	}

	// Lets the app run: started services get their start commands, posted work runs
	static void run(Duration time) {
		Intent start;
		// Drains every queued start intent. Any left would never reach the service.
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.withIntent(start).startCommand(0, 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
