/*
 * Socket contract for opening, reconnecting and closing, with a connection-state query.
 */
package com.galtarel.jssq.module.view.control;

public interface ControlNetworkInterface{
	void openSocket();
	boolean reconnect();
	void setNeedResponse(boolean needResponse);
	boolean isConnecting();
	void closeSocket();
}
