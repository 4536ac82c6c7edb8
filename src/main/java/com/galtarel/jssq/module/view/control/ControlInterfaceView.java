/*
 * Contract for a presentation controller: configuration setters, page and animation navigation,
 * playback start, pause, resume and stop, and lifecycle callbacks with the same signatures as
 * ContextLifeCycleInterface.
 */
package com.galtarel.jssq.module.view.control;

import android.os.Handler;

import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.view.TimeView;

public interface ControlInterfaceView {
	void setPublisherPath(String path);

	void setThroughNet(boolean throughNet, boolean needResponse);

	void setSaveOnLocal(boolean saveOnLocal);

	void setLive(LiveRoomBean live);

	void setTimeView(TimeView timeView);

	void setHandler(Handler handler);

	int getSecond();

	void pre();

	/**
	 * The count overloads move several steps in one call; WebViewControl passes the count straight
	 * to its JavaScript call.
	 */
	void pre(int count);

	void next();

	void next(int count);

	void gotoPage(int page);

	/**
	 * Takes a page and a step within that page, as WebViewControl forwards both to one JavaScript
	 * call.
	 */
	void jumpToAnim(int page, int nextStep);

	void pause();

	void resume(int maxStep, int currentStep);

	void stop();

	void doShare(String message);

	void start(int status, int step, boolean playAudio);

	void autoBlackScreen();

	boolean canDoAction();

	void onContextResume();

	void onContextStop();

	void onContextDestroy();

	void setHandlerMessage(int what, int arg1, int arg2, int arg3, int arg4);
}
