/*
 * A single callback that hands the view a loaded MessageBean.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.MessageBean;

public interface IMessageView extends IBaseView {

    void getMessage(MessageBean ipBean);
}
