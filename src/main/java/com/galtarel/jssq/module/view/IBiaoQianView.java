/*
 * Callbacks that deliver tag names and category names as string arrays.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;

public interface IBiaoQianView extends IBaseView {
    void getBiaoqian(String[] result);

    void getLeiBie(String[] arry);
}
