/*
 * Assorted string helpers. getNumberWithUnit scales a count into the largest fitting byte or bit
 * unit through power, size, maxPower and upgradeUnit. The other methods make random letters, pull
 * a digit code, hash with MD5, read a stream into bytes, re-encode a string and strip a leading
 * error code.
 */
package com.galtarel.jssq.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils implements CommonString {
	/** To a block to find a number(like 1000) belongs to unit   */
	public enum UNIT_Byte { B, KB, MB, GB }
	public enum UNIT_bit { b, Kb, Mb, Gb }

	/**
	 * Values under 1024 keep the given unit unchanged and unparsed. Otherwise 1536 with "B"
	 * becomes "1.5KB", and 2048 with "KB/s" becomes "2.0MB/s", with the "/s" suffix moved back to
	 * the end.
	 */
	public static String getNumberWithUnit(long _old, String unit) {
		String result ;
		if (_old < 1024) {
			result = _old + unit;
		} else {
			// maxPower caps how far the unit can step up, so "KB" can rise at most to GB.
			int powerNum = power(_old, maxPower(unit));
			float _new_1024 = size(_old, powerNum);
			DecimalFormat df = new DecimalFormat("0.0");
			String temp = df.format(_new_1024);
			if (unit.contains("/")) {
				String end = unit.substring(unit.indexOf("/"));
				result = temp + upgradeUnit(unit.replace(end, ""), powerNum) + end;
			} else {
				result = temp + upgradeUnit(unit, powerNum);
			}
		}

		return result;
	}

	/**
	 * Returns the largest i-1 with the value below 1024^i. If the value is at least
	 * 1024^(powerMax+1), the cap powerMax is returned unchanged.
	 */
	private static int power(long _old, int powerMax) {
		for(int i = 1; i<=powerMax+1; i++) {
			if (_old < Math.pow(1024.0, i)) {
				powerMax = i-1;
				break;
			}
		}
		return powerMax;
	}

	private static float size(long _old, int power) {
		 return (float) (_old / Math.pow(1024.0, power));
	}

	/**
	 * A unit containing a capital "B" is read as UNIT_Byte, otherwise as UNIT_bit. Any other name
	 * makes valueOf throw IllegalArgumentException. The result is the number of steps left above
	 * the unit, for example 3 for "B" and 2 for "Kb".
	 */
	private static int maxPower(String unit) {
		String temp = unit;
		if (temp.contains("/")) {
			temp = unit.substring(0, unit.indexOf("/"));
		}
		int max;
		if (temp.contains("B")) {
			UNIT_Byte u = UNIT_Byte.valueOf(temp);
			max = UNIT_Byte.values().length - u.ordinal() - 1;
		} else {
			UNIT_bit u = UNIT_bit.valueOf(temp);
			max = UNIT_bit.values().length - u.ordinal() - 1;
		}

		return max;
	}

	private static String upgradeUnit(String _old, int power) {
		String result;
		if (_old.contains("B")) {
			UNIT_Byte u = UNIT_Byte.valueOf(_old);
			int i = u.ordinal() + power;
			// The index is clamped to 3, so nothing goes past GB or Gb.
			if (i >= 4) i=3;
			result = UNIT_Byte.values()[i].name();
		} else {
			UNIT_bit u = UNIT_bit.valueOf(_old);
			int i = u.ordinal() + power;
			if (i >= 4) i=3;
			result = UNIT_bit.values()[i].name();
		}
		return result;
	}

	/**
	 * 返回随机的英文字母
	 */
	public static String getRandomString(int codeLength) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<codeLength;i++) {
			// 97 is 'a' in ASCII, so each character is a lowercase letter from a to z. A length of
			// 0 or less gives an empty string.
			char tempchar = (char) (new Random().nextInt(26) + 97);
			sb.append(tempchar);
		}
		return sb.toString();
	}

	/**
	 * get the first run of codeLen digits in the content
	 *
	 * @return code or null
	 */
	public static String getCode(String content, int codeLen) {
		if (!(content == null || content.isEmpty())) {
			// The match can be part of a longer run of digits: "code 1234567" with codeLen 4 gives
			// "1234".
			String matchString = String.format("([0-9]{%d})", codeLen);
			Pattern pattern = Pattern.compile(matchString);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	public static String getMD5(String val) {
		MessageDigest md5=null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The bytes come from the platform default charset.
		md5.update(val.getBytes());
		byte[] m = md5.digest();
		return getString(m);
	}

	/**
	 * Each byte is appended as a signed decimal number with no separator, so the length varies and
	 * negative bytes add a "-" sign.
	 */
	private static String getString(byte[] b){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < b.length; i ++){
			sb.append(b[i]);
		}
		return sb.toString();
	}

	/**
	 * read inputStream to byteArray
	 */
	public static byte[] readStream(InputStream inStream, long length) {
		byte[] result = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len;
		// Returns null when length does not fit in an int or on IOException. The streams are
		// closed only on success. An unknown (-1) or zero length reads in 1024-byte steps.
		int len1 = (int) length;
		Log.i("zyf", "int:" + len1 + " long:" + length);
		if (length == len1) {
			byte[] buffer1 = new byte[len1 > 0 ? len1 : 1024];
			try {
				while ((len = inStream.read(buffer1)) != -1) {
					outStream.write(buffer1, 0, len);
				}
				outStream.close();
				inStream.close();
				result = outStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Change string to UTF-8 String.
	 */
	public static String toUTF8String(String beforeString){
		String afterString = null;
		try {
			byte[] names = beforeString.getBytes("UTF-8");
			// The UTF-8 bytes are decoded again with the platform default charset. If getBytes
			// throws, the method returns null.
			afterString = new String(names);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return afterString;
	}

	/**
	 * 去除错误串口中可能存在的错误码 -300
	 */
	public static String getErrorInfo(String errorString) {
		// Finds the first "-" followed by three digits anywhere in the text.
		Pattern pattern = Pattern.compile("(-[0-9]{3})");
		Matcher matcher = pattern.matcher(errorString);
		String code = "";
		if (matcher.find()) {
			code = matcher.group(1);
		}
		// The code is removed only when it starts at index 0 or 1. "-300 timeout" becomes "
		// timeout", while "failed -300" is returned unchanged. replace removes every copy of the
		// code, not just the first.
		if (!(code.isEmpty() || errorString.indexOf(code) > 1)) {
			errorString = errorString.replace(code, "");
		}
		return errorString;
	}
}
