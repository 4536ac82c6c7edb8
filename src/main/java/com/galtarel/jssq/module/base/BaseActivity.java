/*
 * Base for activities. It registers each instance with ActivityCollector on create and removes it
 * on destroy, inflates the layout id a subclass supplies, looks up four title bar views, then
 * calls findView and initView in that order.
 */
package com.galtarel.jssq.module.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.jssq.R;
import com.galtarel.jssq.utils.ActivityCollector;

public abstract class BaseActivity extends AppCompatActivity {

    // 标题栏，布局里没有的为null
    protected TextView tv_center;
    protected TextView tv_right;
    protected ImageView ib_right;
    protected ImageView iv_shangchuan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // The content view must be set before any findViewById, so setLayoutId must return a
        // layout resource.
        setContentView(setLayoutId());
        tv_center = (TextView) findViewById(R.id.tv_titleBar);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ib_right = (ImageView) findViewById(R.id.ib_right);
        iv_shangchuan = (ImageView) findViewById(R.id.iv_shangchuan);
        // Runs after the title bar fields are filled, so subclasses can use them in findView and
        // initView.
        findView();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    protected abstract int setLayoutId();

    protected abstract void findView();

    protected abstract void initView();
}
