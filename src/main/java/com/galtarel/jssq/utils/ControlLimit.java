/*
 * Rate-limits controls with static timestamps shared by all callers: each check passes only when
 * enough milliseconds have passed since the last accepted call. Page controls and scrolling keep
 * separate timestamps, and offsetTime measures the gap between its own calls.
 */
package com.galtarel.jssq.utils;

public final class ControlLimit implements CommonCode {

	private static long lastTimeControl;
	private static long lastScrollTime;
	private static long lastTime;

	public static boolean controlTooFast(){
		/**
		 * 500毫秒内不支持控制翻页
		 */
		return controlTooFast(minControlMSecond);
	}


	/**
	 * 控制翻页时间
	 * @param controlMSecond
	 * @return true，太快了
	 */
	public static boolean controlTooFast(long controlMSecond){

		boolean tooFast = false;
		// The very first call only records the time and is allowed. Rejected calls leave the stamp
		// alone, so with 500 ms, calls at 0, 300 and 600 ms are allowed, too fast, then allowed.
		if (lastTimeControl == 0L) {
			lastTimeControl = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - lastTimeControl < controlMSecond) {
				tooFast = true;
			} else {
				lastTimeControl = System.currentTimeMillis();
			}
		}
		return tooFast;

	}

	public static  boolean controlTooFastOnScroll() {
		/**
		 * 500毫秒内不支持滚动
		 */
		return  controlTooFastOnScroll(minControlMSecond);
	}

	public static  boolean controlTooFastOnScroll(long controlMSecond) {
		/**
		 * controlMSecond毫秒内不支持滚动
		 */
		boolean tooFast = false;
		// Same scheme as controlTooFast, with its own timestamp, so scrolling does not block page
		// controls.
		if (lastScrollTime == 0L) {
			lastScrollTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - lastScrollTime < controlMSecond) {
				tooFast = true;
			} else {
				lastScrollTime = System.currentTimeMillis();
			}
		}
		return tooFast;
	}

	/**
	 * @return return offset time
	 */
	public static int offsetTime() {
		// The first call only records the time and returns 0.
		int temp = lastTime == 0L ? 0 : (int) (System.currentTimeMillis() - lastTime);
		lastTime = System.currentTimeMillis();
		return temp;
	}


}
