/*
 * Callbacks for PptBean screens: lists of PptBean and DiretoryBean, NppBean lookups and creations
 * that echo back the PptBean they concern, collect and cancel results as ints, a status check, and
 * parameterless success signals for edit, delete, make and move. Failures arrive through
 * showCreateNppFailed with the PptBean or through showFailedGetPPt with a message.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;

import java.util.List;

public interface IPptView extends IBaseView {



    void doGetPpt(List<PptBean> ipBean, boolean isKuaiSu);

    void doCreatePptDir(DiretoryBean ipBean);

    void getNppById(NppBean ipBean, boolean isKuaiSu, PptBean pptBean);

    void getPptStatus(boolean hasNpp, int status);

    void doCreateNppForPpt(NppBean ipBean, PptBean pptBean);

    void showCreateNppFailed(PptBean pptBean);

    void showFailedGetPPt(String str);

    void doCollect(int result);

    void doCreateNpp(NppBean ipBean, PptBean mDatas);

    void doGetDiretory(List<DiretoryBean> result);

    void doEditDiretorySucess();

    void doDeletePptSucess();

    void doEditPptSucess();

    void doMakeSucess();

    void doMoveSucess();

    void doCancleCollect(int result);

    void doEditDeleteSucess();
}
