/*
 * Checks whether a permission, chosen from a small enum, has been granted. The check is run
 * against the fixed package name in PACKAGE_NAME rather than the caller's own package.
 */
package com.galtarel.jssq.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionCheckUtils {

	private static final String PACKAGE_NAME = "com.sharefang.galtarel";

	public static boolean hasPermission(Context context, PermissionType permissionType) {
		// UNKNOWN carries no real permission string, so it is answered false without asking
		// PackageManager.
		if (permissionType == PermissionType.UNKNOWN) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(permissionType.getPermission(), PACKAGE_NAME) == PackageManager.PERMISSION_GRANTED;
	}

	public enum PermissionType {
		UNKNOWN("unknown"),
		RECORD(Manifest.permission.RECORD_AUDIO);
		private String string;
		PermissionType(String permission) {
			this.string = permission;
		}

		public String getPermission() {
			return this.string;
		}
	}
}
