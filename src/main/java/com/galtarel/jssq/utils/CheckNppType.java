/*
 * Classifies an npp by the files in the app's npplist folder: a non-empty <nppId>.amr means
 * Record, otherwise a file named live<nppId> means PushLive, and anything else is Unknown.
 */
package com.galtarel.jssq.utils;

import android.content.Context;

import com.galtarel.jssq.utils.file.FileString;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;

public final class CheckNppType implements FileString {
	public static final int Unknown = -1;//浏览型
	public static final int Record = 1;//录音型
	public static final int PushLive = 2;//直播型

	private final static String LIVE_NAME = "live";
	private static String path;

	//type:
	// -1:unknown  1：record   2:pushlive
	public static int getType(String nppId, Context context){
		FileUtils.getInstance(context);
		// The static path is rebuilt on every call.
		path = FileUtils.getAPPPATH() + "/npplist";
		int type = Unknown;
		File newFile = new File(path,nppId + ".amr");
		// An empty .amr file does not count as Record and falls through to the live check.
		if (newFile.exists() && newFile.length() > 0) {
				type = Record;
		} else {
			newFile = new File(path,LIVE_NAME + nppId);
			if (newFile.exists()) {
				type = PushLive;
			}
		}
		return type;
	}


}
