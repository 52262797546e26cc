/*
 * Stand-in for Google Play's APK expansion zip library (com.android.vending.expansion.zipfile),
 * which no package registry serves: finds the app's expansion files in its obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * Opens main.<mainVersion>.<package>.obb and, for a patch version above 0, the patch file over
	 * it, as one ZipResourceFile; null when neither is there.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		ZipResourceFile resourceFile = null;
		// Google's library looks for the main file only when mainVersion is above 0; here it
		// always looks.
		String[] names = patchVersion > 0 ? new String[] { "main." + mainVersion, "patch." + patchVersion }
				: new String[] { "main." + mainVersion };
		for (String name : names) {
			File file = new File(ctx.getObbDir(), name + "." + ctx.getPackageName() + ".obb");
			if (!file.isFile())
				continue;
			if (resourceFile == null)
				resourceFile = new ZipResourceFile(file.getPath());
			else
				resourceFile.addPatchFile(file.getPath());
		}
		return resourceFile;
	}
}
