/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package uk.brabeto.hayfever;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "uk.brabeto.hayfever.permission.C2D_MESSAGE";
	}
}
