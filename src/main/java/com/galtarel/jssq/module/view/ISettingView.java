/*
 * Settings screen callbacks: loading toggles and a transfer step after an action.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;

public interface ISettingView extends IBaseView {

    void showLoading();

    void hideLoading();

    public void transfer();

}
