/*
 * An item callback that passes a list position and the clicked View, without the IBaseView base.
 */
package com.galtarel.jssq.module.view;

import android.view.View;

public interface IUnFabuMoreView {

    void more(int position, View view);
}
