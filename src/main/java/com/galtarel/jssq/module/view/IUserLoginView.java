/*
 * Getters supply the username, password and code from the view; the other methods signal loading,
 * a code sent successfully and a transfer.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;

public interface IUserLoginView extends IBaseView {

    String getUserName();
    String getPassword();

    void showLoading();

    void hideLoading();

    void getCodeSucess();

    String getCode();

    void transfer();
}
