/*
 * Shows a titled MaterialDialog list of a fixed set of city names and passes the tapped entry back
 * through OnChooseListener. getInstance builds a new object on each call rather than reusing one,
 * so each keeps the Context it was given. The listener must not be null, since the selection
 * callback invokes it directly.
 */
package com.galtarel.jssq.citychooser;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * City picker: a list dialog that hands the chosen name to OnChooseListener.
 */
public class CityUtil {
    private static final String[] CITIES = {"北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京",
            "苏州", "武汉", "成都", "西安", "长沙", "郑州", "济南", "青岛", "沈阳", "大连", "哈尔滨", "长春",
            "石家庄", "太原", "合肥", "福州", "厦门", "南昌", "南宁", "海口", "昆明", "贵阳", "兰州", "西宁",
            "银川", "乌鲁木齐", "拉萨", "呼和浩特", "香港", "澳门", "台北"};
    private final Context context;

    private CityUtil(Context context) {
        this.context = context;
    }

    public static CityUtil getInstance(Context context) {
        return new CityUtil(context);
    }

    public void chooseCity(final OnChooseListener listener) {
        new MaterialDialog.Builder(context)
                .title("选择城市")
                .items(CITIES)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // text is the displayed entry, so the listener receives the city name
                        // itself rather than its position.
                        listener.doSomething(text.toString());
                    }
                })
                .show();
    }

    public interface OnChooseListener {
        void doSomething(String result);
    }
}
