// Stand-in for Google Play services' ConnectionResult: only the SUCCESS code the availability checks return.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
