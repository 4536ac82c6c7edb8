/*
 * Declares callbacks for the host context's resume, stop and destroy events.
 */
package com.galtarel.jssq.module.view.control;

public interface ContextLifeCycleInterface {
	void onContextResume();
	void onContextStop();
	void onContextDestroy();
}
