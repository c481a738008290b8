/*
 * Holds the permission name string that other code reads as Manifest.permission.C2D_MESSAGE.
 */
package com.pelreno;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.pelreno.nyu.permission.C2D_MESSAGE";
	}
}
