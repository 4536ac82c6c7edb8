/*
 * Declares the same four callbacks as IEditView (loading toggles, image upload result and
 * doEditFankui) as a separate type.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.UniversalImageUrlBean;

public interface IEditViewNew extends IBaseView {

    void showLoading();

    void hideLoading();

    void doUploadImage(UniversalImageUrlBean ipBean);

    void doEditFankui();
}
