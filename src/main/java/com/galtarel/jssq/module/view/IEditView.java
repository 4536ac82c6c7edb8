/*
 * View callbacks for an edit screen: show and hide loading, receive an uploaded image result, and
 * signal doEditFankui completion.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.UniversalImageUrlBean;

public interface IEditView extends IBaseView {

    void showLoading();

    void hideLoading();

    void doUploadImage(UniversalImageUrlBean ipBean);

    void doEditFankui();
}
