// Stand-in for Google Play services' appindexing Action: built and passed on, keeps nothing.
package com.google.android.gms.appindexing;

public final class Action {

	public static final class Builder {

		public Builder(String actionType) {
		}

		public Builder setObject(Thing thing) {
			return this;
		}

		public Builder setActionStatus(String status) {
			return this;
		}

		public Action build() {
			return new Action();
		}
	}
}
