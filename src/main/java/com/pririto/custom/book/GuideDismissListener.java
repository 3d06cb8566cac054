/*
 * Receives show and dismiss callbacks from the guide overlay built in BookPreviewActivity; both do
 * nothing.
 */
package com.pririto.custom.book;

import com.blog.www.guideview.GuideBuilder;

class GuideDismissListener implements GuideBuilder.OnVisibilityChangedListener {
	final BookPreviewActivity activity;

	GuideDismissListener(BookPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShown() {

	}

	@Override
	public void onDismiss() {

	}
}
