// Stand-in for Google Play services' appindexing Thing: built and passed on, keeps nothing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

	public static final class Builder {

		public Builder setName(String name) {
			return this;
		}

		public Builder setUrl(Uri url) {
			return this;
		}

		public Thing build() {
			return new Thing();
		}
	}
}
