/*
 * Forwards the page's back event to the activity's handler: any queued back message is dropped,
 * and a new one is sent only when the flag is false.
 */
package com.pririto.custom.ecard;

import android.content.Context;

class BackEventListener extends ECardPreviewActivity.JsCallbackHandler{

	final ECardPreviewActivity m_H;

	BackEventListener(final ECardPreviewActivity h, Context c){
		h.super(c);
		m_H=h;
	}

	@Override
	public void onBackEvent(boolean has){
		// 30: 返回消息
		ECardPreviewActivity.getHandler(m_H).removeMessages(30);
		if(!has){
			ECardPreviewActivity.getHandler(m_H).sendEmptyMessage(30);
		}
	}
}
