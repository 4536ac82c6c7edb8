/*
 * Callbacks for NppBean screens: plain and lunbo NppBean lists, each with an isRefresh flag from
 * the caller, single-item info, directory creation, album fetch, create and delete, item deletion,
 * and a position paired with its noteId.
 */
package com.galtarel.jssq.module.view;

import com.galtarel.jssq.module.base.IBaseView;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;

import java.util.List;

public interface INppView extends IBaseView {
    void doGetNpp(List<NppBean> ipBean,boolean isRefresh);

    void doCreatePptDir(DiretoryBean ipBean);

    void doGetNppInfo(NppBean nppBean);

    void doGetAlbum(List<AlbumBean> albumBean);

    void doCreateAlbum(AlbumBean albumBean);

    void doDeleteAlbum();

    void doGetLunBoNpp(List<NppBean> nppBeen,boolean isRefresh);

    void doDeleteNpp();

    void doPosition(int position, String noteId);
}
