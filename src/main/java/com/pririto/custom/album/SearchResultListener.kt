package com.pririto.custom.album

import com.pririto.custom.server.LoadCallback
import com.pririto.custom.social.SocialWorksMode

class SearchResultListener(private val page: Long, private val activity: TagSearchActivity) : LoadCallback<SocialWorksMode> {
    override fun onStart() {
    }

    override fun onSuccess(mode: SocialWorksMode?) {
    }

    /**
     * A page above 0 appends to the adapter; page 0 or below replaces its data.
     */
    override fun onListSuccess(list: MutableList<SocialWorksMode>?) {
        if (page > 0L) {
            // An empty or null later page gets the same call as a short one, and appends nothing.
            if (list.isNullOrEmpty()) {
                activity.refreshLayout?.A()
            } else {
                // 20 items is the full-page threshold.
                if (list.size >= 20) {
                    activity.refreshLayout?.h()
                } else {
                    activity.refreshLayout?.A()
                }
                activity.adapter.appendData(list)
            }
        } else {
            if (list == null) {
                activity.refreshLayout?.M()
                activity.refreshLayout?.h()
            } else {
                activity.refreshLayout?.m(true)
                activity.refreshLayout?.h()
                if (list.size >= 20) {
                    activity.refreshLayout?.a(false)
                } else {
                    activity.refreshLayout?.a(true)
                }
            }

            // This runs even when list is null, so setData receives null.
            activity.adapter.setData(list)
        }

    }

    override fun onError(code: Int, message: String) {
        if (page > 0L) {
            activity.refreshLayout?.K(false)
        } else {
            activity.refreshLayout?.L()
        }

        // The message is shown for every page.
        activity.showError(message)
    }
}
