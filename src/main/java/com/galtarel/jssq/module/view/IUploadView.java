/*
 * Upload flow callbacks: the uploaded file path, a created or edited NppBean, zip upload done, tag
 * creation for a noteId, and an untyped update result.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.NppBean;

public interface IUploadView extends IBaseView {


    void uploadSucess(String path);

    void creatNppSucess(NppBean ipBean);

    void editNppSucess();

    void doUploadZip();

    void doCreateTag(int noteId);

    void updateSucess(Object ipBean);
}
