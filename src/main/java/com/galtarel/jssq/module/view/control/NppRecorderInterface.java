/*
 * Recorder contract: start fresh or resume after a crash from a given step, pause, resume, stop,
 * release, query STATE, and report through RecordCallback.
 */
package com.galtarel.jssq.module.view.control;

public interface NppRecorderInterface {
	void start(boolean onInitShow);
	void startFromCrash(int nextStep);
	void stop();
	void pause();
	void resume();
	void release();
	STATE getState();
	interface RecordCallback {
		void onInitFail(RecorderError currentError);

		void onRecordStart();

		void listenVolume(int db);

		void saveFailed(RecorderError recorderError);

		void saveSuccess();
	}
	enum STATE {
		INIT,
		RUNNING,
		PAUSE,
		STOP,
		FAIL
	}
}
