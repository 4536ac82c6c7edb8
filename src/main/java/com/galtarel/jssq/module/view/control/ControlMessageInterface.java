/*
 * Contract for sending ActionBeans: callers set a listener and default socket and local-save
 * flags, or give both flags on each call with the four-argument doAction.
 */
package com.galtarel.jssq.module.view.control;

import com.galtarel.jssq.module.model.ActionBean;

public interface ControlMessageInterface {
	void setControlActionListener(ControlActionListener controlActionListener);
	void setThroughSocket(boolean yes);
	void setSaveDataOnLocal(boolean yes);
	void doAction(ActionBean actionBean, boolean isCrash);
	void doAction(ActionBean actionBean, boolean throughSocket, boolean saveDataOnLocal, boolean isCrash);
}
