/*
 * Callbacks that push each updated profile field back to the profile screen as a string, plus
 * loading toggles; UserSetActivity implements them, parsing the sex string as an integer and
 * formatting the birthday with dashes.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;

public interface IUserSetView extends IBaseView {

    public void setHeader(String headerUrl);
    public void setUserName(String userName);
    public void setBackgd(String backgdUrl);
    public void setSex(String sex);
    public void setBorth(String borth);
    public void setDescription(String description);
    public void setLocation(String location);

    public void showLoading();

    public void hideLoading();

}
