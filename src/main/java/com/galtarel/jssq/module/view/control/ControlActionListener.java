/*
 * Callbacks for socket open and reconnect results and for action success or failure, plus queries
 * for record status and a time value.
 */
package com.galtarel.jssq.module.view.control;

import com.galtarel.jssq.module.model.ActionBean;

public interface ControlActionListener {
	void openSocketSuccess();
	void openSocketFailed();
	void reconnecting();
	void reconnectSuccess();
	boolean getrecordStatus();
	void failed(boolean recordStatus, String message);
	void success(ActionBean actionBean);
	void dissmiss();
	long getNewTime();
    void changeTouYing(boolean isOpen, int nppId);
}
