/*
 * Kinds of network connection, each carrying a lower-case label; fromString maps a label back
 * case-insensitively, so "WiFi" gives WIFI, and returns null for null or unmatched text.
 */
package com.telsanor.platform.android.net;

public enum ConnectivityStatus {
	NOT_CONNECTED("not connected"), WIFI("wifi"), MOBILE("mobile");

	String value;

	private ConnectivityStatus(String value) {
		this.value = value;
	}

	public String getString() {
		return this.value;
	}

	public static ConnectivityStatus fromString(String value) {
		if (value == null) {
			return null;
		}
		for (ConnectivityStatus status : ConnectivityStatus.values()) {
			if (value.equalsIgnoreCase(status.value)) {
				return status;
			}
		}
		return null;
	}

}
