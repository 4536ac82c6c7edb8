/*
 * Groups the state enums for the socket link, the recording and the overall control session.
 */
package com.galtarel.jssq.module.view.control;

public interface ControlStates {
	public enum SOCKET_STATES {
		INIT,
		SOCKET_CONNECT_FAIL,//create fail
		SOCKET_SEND_FAIL,
		CONNECTED,
		RECONNECTING
	}
	public enum RECORD_STATES {
		INIT,
		RECORD_FAIL,//create fail
		RECORD_SUCCESS,
		RECORDING
	}
	public enum CONTROL_STATES {
		INIT,
		START,
		RUNNING,
		PAUSING,
		FINISH
	}
}
