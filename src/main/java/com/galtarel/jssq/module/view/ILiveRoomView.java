/*
 * Live-room list callbacks: add a room, edit, delete or share the room at a list position, and
 * receive a newly created room or the fetched room list.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.LiveRoomBean;

import java.util.List;

public interface ILiveRoomView extends IBaseView {

    void addLive(LiveRoomBean liveRoomBean);

    void doEditLiveRoom(int position);
    void doDeleteLiveRoom(int position);
    void doShareLiveRoom(int position);


    void doCreateLiveRoom(LiveRoomBean result);

    void doGetLiveRoom(List<LiveRoomBean> ipBean);
}
