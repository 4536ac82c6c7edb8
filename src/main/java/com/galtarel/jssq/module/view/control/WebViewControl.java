/*
 * Drives an HTML presentation. Navigation calls become JavaScript method invocations through a
 * JsMethodUtils supplied after construction, while actions go through the inherited actionUtils.
 * setLive chooses between live mode, where no response is expected, and local recording, which
 * turns on local saving and calls sendNew(). Action beans built here are marked version 3 with
 * needBrowser false.
 */
package com.galtarel.jssq.module.view.control;

import android.app.Activity;

import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.presenter.ControlPresenter;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.js.JsMethodUtils;

public class WebViewControl extends ControlPresenter {
	ActionBean mActionBean;

	/**
	 * @param isCrash  从crash中还原
	 */
	public WebViewControl(Activity activity, NppBean nppInfo, NppStatusold nppStatus, PptBean pptInfo, boolean isCrash) {
		super(activity, nppInfo, pptInfo, nppStatus, isCrash);
	}

	@Override
	public void setLive(LiveRoomBean live) {
		super.setLive(live);
		//直播时不需要响应
		if (live != null) {
			actionUtils.setNeedResponse(false);
		} else {
			setSaveOnLocal(true);
			//在本地保存actionBean
			actionUtils.setSaveDataOnLocal(true);
			sendNew();
		}
	}

	@Override
	protected boolean hasHtml() {
		return true;
	}

	@Override
	protected boolean startProgressAtFirst() {
		return false;
	}

	public void doAction(ActionBean actionBean, boolean isCrash) {
		mActionBean = new ActionBean();
		mActionBean.setActionBean(actionBean);

		//为离线npp
		if (nppInfo.getNppId() == 0) {
			String nppid = SharePrefHelper.getInstance(mActivity).getAsString("offlineNppid", "");
			actionUtils.setNppId(nppid);
		} else {
			actionUtils.setNppId(nppInfo.getNppId() + "");
		}
		actionUtils.doAction(actionBean, isCrash);
	}

	private JsMethodUtils jsMethodUtils;
	/**
	 * Must be called before any navigation method, because those dereference jsMethodUtils without
	 * a null check.
	 */
	public void setJsMethodUtils(JsMethodUtils jsMethodUtils) {
		this.jsMethodUtils = jsMethodUtils;
	}
	@Override
	public void pre() {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.PREV);
	}

	@Override
	public void pre(int count) {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.PREV, count);
	}

	@Override
	public void next() {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.NEXT);
	}

	@Override
	public void next(int count) {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.NEXT, count);
	}

	@Override
	public void gotoPage(int position) {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.GOTOPAGE, position);
	}

	@Override
	public void jumpToAnim(int position, int step) {
		jsMethodUtils.invokeJsMethod(JsMethodUtils.METHOD.JUMPTOANIM, position, step);
	}

	@Override
	public void initActionBean(ActionBean.ACTION_TYPE action_type) {
		super.initActionBean(action_type);
		// Adjusts the bean only if the parent call produced one.
		if (actionBean != null) {
			actionBean.setVersion(3);
			actionBean.setNeedBrowser(false);
		}
	}
}
