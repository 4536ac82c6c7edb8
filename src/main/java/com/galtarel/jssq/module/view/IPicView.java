/*
 * A callback asking the view to remove the picture at a list position.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;

public interface IPicView extends IBaseView {

    void deletePic(int position);
}
