/*
 * Checks price text from an input field and turns it into a number: empty or absent input gives 0,
 * and rejected input shows a toast and gives -1.
 */
package com.galtarel.jssq.utils;

import android.content.Context;
import android.widget.EditText;

public class PriceChecker {

	/**
	 * 检查价格是否合规，价格最多两位小数
	 *
	 * @return 价格，输入为空时为 0，不合规时为 -1
	 */
	public static double checkPrice(Context context, EditText priceView) {
		if (priceView != null) {
			String price = priceView.getText().toString();
			if (price.length() > 0) {
				// More than one dot is rejected; "1.2.3" splits into 3 parts and returns -1.
				if (price.split("\\.").length > 2) {
					UiUtils.toast(context, "请输入正确价格");
					return -1;
				} else if (price.replaceAll("\\.", "").replaceAll("\\d", "").length() > 0) {
					UiUtils.toast(context, "请输入正确价格");
					return -1;
				} else {
					try {
						if (price.contains(".")) {
							String[] prices = price.split("\\.");
							// "12.345" has a 3-digit fraction and is rejected. "12." splits into
							// just ["12"], skips this check and parses as 12.0.
							if (prices.length > 1) {
								if (prices[1].length() > 2) {
									UiUtils.toast(context, "请输入正确价格");
									return -1;
								}
							}
						}
						// A lone "." passes the checks above, but parseDouble throws, so the catch
						// returns -1.
						return Double.parseDouble(price);
					} catch (Exception e) {
						UiUtils.toast(context, "请输入正确价格");
						return -1;
					}
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
}
