/*
 * Counts ticks on a java.util.Timer and reports elapsed time as the tick count times the tick
 * period in milliseconds. start() schedules CountTask, which increments mTime on the timer's own
 * thread and then notifies the listener. On every mDoPeriod boundary it also updates the TimeView.
 * pause() and resume() only toggle the shared running flag, so the timer keeps firing but ticks
 * are skipped; clear() cancels and drops the timer.
 */
package com.galtarel.jssq.utils.time;

import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时归纳类
 * 
 */
public class TimerUtils {
	private final static int Second = 1 * 1000;
	private int mPeriod = 1 * Second;// 计时间隔
	private int mDoPeriod = 1 * Second;//计数间隔
	private int mDelay = 0;//延迟计数

	private TimeView mView;
	private CountTask task;
	private Timer timer;
	private boolean running;
	private long mTime;
	private Listener listener;

	/**
	 * 
	 * @param pPeriod
	 *            计时间隔
	 * @param pDelay
	 *            延迟计数
	 */
	public TimerUtils(int pPeriod, int pDelay) {
		this.mDelay = pDelay;
		this.mPeriod = pPeriod;
	}

	public TimerUtils() {
		this(Second);
	}

	/** 计时间隔 */
	public TimerUtils(int pPeriod) {
		this(pPeriod, 0);
	}

	public void setTimeView(TimeView pView) {
		this.mView = pView;
	}

	/***
	 * 
	 * @param pDoPeriod
	 *            执行间隔
	 */
	public void setDoPeriod(int pDoPeriod) {
		mDoPeriod = pDoPeriod;
	}

	public void start() {
		if (!running) {
			running = true;
			timer = new Timer();
			task = new CountTask();
			timer.schedule(task, mDelay, mPeriod);
		}
	}

	public boolean isStarted() {
		return timer != null && task != null;
	}

	public void resume() {
		running = true;
	}

	public void pause() {
		running = false;
	}

	public void setTime(int pSecond) {
		// Converts seconds to ticks: pSecond 3 with mPeriod 500 gives 3*1000/500 = 6 ticks. Any
		// remainder below one period is dropped.
		mTime = pSecond * Second / mPeriod;
	}

	public void setTime(long pMillSecond) {
		mTime = pMillSecond / mPeriod;
	}
	
	public String formatCountTime(){
		return TimeUtils.format(mTime * mPeriod / Second);
	}

	public int getSecond() {
		return (int) (mTime * mPeriod / Second);
	}

	public long getMillSecond() {
		return mTime * mPeriod;
	}

	/**
	 * 計數线程
	 * 
	 */
	private class CountTask extends TimerTask {

		@Override
		public void run() {
			if (running) {
				mTime++;
				if(listener!=null){
					listener.onTime(mTime * mPeriod);
				}
				// mDoPeriod must be nonzero. With mPeriod 500 and mDoPeriod 1000 the view updates
				// on every second tick, at 1000 ms, 2000 ms and so on.
				if ((mTime * mPeriod % mDoPeriod) == 0 && mView != null && running) {
					mView.showTime(TimeUtils.format(mTime * mPeriod / Second), mTime);
				}
			}

		}
	}

	/**
	 * mTime is kept, so a later start() continues from the same count unless setTime() resets it.
	 */
	public void clear() {
		running = false;
		if (task != null)
			task.cancel();
		if (timer != null)
			timer.cancel();
		task = null;
		timer = null;
	}
	public interface Listener{
		void onTime(long millSecond);
	}
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
