/*
 * Shows a two-column grid of slide thumbnails for the NppBean passed in the intent and returns the
 * tapped slide to the caller. initView builds one thumbnail URL per page from the npp's single
 * thumb URL, marks the first item as checked and scrolls to the page given in the "page" extra. A
 * tap sends the position back with result code 1 and finishes.
 */
package com.galtarel.jssq.module.ui.control;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.ImageAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.ImageBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.utils.file.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PptLuzhiYuLanActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener,View.OnClickListener {

    EasyRecyclerView controlThumbs;
    ImageAdapter adapter;
    ImageView iv_back;
     int page;


    @Override
    protected int setLayoutId() {
        return R.layout.activity_ppt_yulan;
    }

    @Override
    protected void findView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        controlThumbs = (EasyRecyclerView) findViewById(R.id.control_thumbs);
    }

    @Override
    protected void initView() {
        iv_back.setOnClickListener(this);
        Intent intent = getIntent();
        NppBean nppInfo = (NppBean) getIntent().getParcelableExtra("nppBean");
        // "page" is one-based with a default of 1; scrollToPosition below subtracts 1 to get the
        // list index.
        this.page = intent.getIntExtra("page",1);
        if (nppInfo != null) {
            FileUtils.getInstance(this).saveLog("跳转到了预览页","" +nppInfo.getNppId());
        }
        controlThumbs.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ImageAdapter(this,page);
        List<ImageBean>imageBeens = new ArrayList<>();
        if (nppInfo!=null){
            for (int i = 0;i<nppInfo.getPageAmount();i++){
                String str = nppInfo.getThumb();
                ImageBean imageBean = new ImageBean();
                // The character just before the last "." is replaced by the page index and
                // "https:" is put in front. A thumb ending "s0.png" gives "s3.png" for i = 3.
                imageBean.setImageUrl("https:" +str.substring(0,str.lastIndexOf(".")-1)+
                        i+
                        str.substring(str.lastIndexOf("."),str.length()));
                // Only the first thumbnail starts checked, whatever page was passed in.
                if (i ==0){
                    imageBean.setCheck(true);
                }else {
                    imageBean.setCheck(false);
                }
                imageBeens.add (imageBean);
            }

        }
        adapter.addAll(imageBeens);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(this);
        controlThumbs.setAdapter(adapter);
        controlThumbs.scrollToPosition(page - 1);
    }


    /**条目点击事件**/
    @Override
    public void onItemClick(final int position) {
            // 返回选择的编码
                Intent mIntent = new Intent();
                // The position is the zero-based adapter index, so the first slide is sent back as
                // 0.
                mIntent.putExtra("position", position);
                // The result code is 1 rather than RESULT_OK, so the caller has to test for 1.
                setResult(1, mIntent);
                finish();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
