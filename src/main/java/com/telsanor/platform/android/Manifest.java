/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.telsanor.platform.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.telsanor.thine.google.permission.C2D_MESSAGE";
	}
}
