/*
 * Receives share-result events through an Otto subscriber method and writes each outcome (success
 * with its id, failure with its exception, cancel) to the Android info log.
 */
package com.galtarel.jssq.wxapi;

import android.util.Log;

import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;
import com.squareup.otto.Subscribe;

public class WXEntryActivity extends WXCallbackActivity
{
	@Subscribe
	public void onShareResult(ShareBusEvent event) {
		switch (event.getType()) {
			case ShareBusEvent.TYPE_SUCCESS:
				Log.i("GifHeaderParser", "onShareResult#ShareBusEvent.TYPE_SUCCESS " + event.getId());
				break;
			case ShareBusEvent.TYPE_FAILURE:
				Log.i("GifHeaderParser", "onShareResult#ShareBusEvent.TYPE_FAILURE " + event.getException().toString());
				break;
			case ShareBusEvent.TYPE_CANCEL:
				Log.i("GifHeaderParser", "onShareResult#ShareBusEvent.TYPE_CANCEL");
				break;
			// Any other event type is ignored and nothing is logged.
			default:
				break;
		}
	}
}
