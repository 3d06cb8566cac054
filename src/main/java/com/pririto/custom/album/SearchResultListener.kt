/*
 * Handles search results for one page by updating the activity's refresh layout and works adapter.
 * The page fixed at construction decides whether a result is handled as a load-more or a refresh,
 * both on success and on error. onStart and onSuccess do nothing.
 */
package com.pririto.custom.album

import com.pririto.custom.server.LoadCallback
import com.pririto.custom.social.SocialWorksMode

class SearchResultListener(private val page: Long, private val activity: TagSearchActivity) : LoadCallback<SocialWorksMode> {
    override fun onStart() {
    }

    override fun onSuccess(mode: SocialWorksMode?) {
    }

    /**
     * A page above 0 appends to the adapter; page 0 or below replaces its works.
     */
    override fun onListSuccess(list: MutableList<SocialWorksMode>?) {
        if (page > 0L) {
            if (list.isNullOrEmpty()) {
                activity.refreshLayout?.finishLoadMoreWithNoMoreData()
            } else {
                // A batch of 20 or more keeps load-more open: 20 items leaves it enabled, while 19
                // marks no more data.
                if (list.size >= 20) {
                    activity.refreshLayout?.finishLoadMore()
                } else {
                    activity.refreshLayout?.finishLoadMoreWithNoMoreData()
                }
                activity.adapter.appendWorks(list)
            }
        } else {
            if (list == null) {
                activity.refreshLayout?.finishRefresh()
                activity.refreshLayout?.finishLoadMore()
            } else {
                activity.refreshLayout?.finishRefresh(true)
                activity.refreshLayout?.finishLoadMore()
                // The same 20-item threshold applies here, so a first page shorter than 20 flags
                // no more data.
                if (list.size >= 20) {
                    activity.refreshLayout?.setNoMoreData(false)
                } else {
                    activity.refreshLayout?.setNoMoreData(true)
                }
            }

            // This runs even when list is null, so setWorks receives null.
            activity.adapter.setWorks(list)
        }

    }

    override fun onError(code: Int, message: String) {
        // Errors use the same page split: a load-more is finished as failed, and a refresh ends
        // with no more data. The message is shown in either case.
        if (page > 0L) {
            activity.refreshLayout?.finishLoadMore(false)
        } else {
            activity.refreshLayout?.finishRefreshWithNoMoreData()
        }

        activity.showError(message)
    }
}
