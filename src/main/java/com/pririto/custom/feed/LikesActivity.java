/*
 * Shows the likes list for one work. It reads the work number, author id and expected message
 * count from the launch extras or saved state, requires a logged-in user, then hosts a
 * MessageListFragment whose events return through the FeedCallback methods. A tip view is visible
 * while the count is zero and finishes the screen with RESULT_OK when tapped. Author clicks toggle
 * following through SocialRequests, guarded by the requesting flag, and failures are posted to a
 * WeakHandler and shown as a toast.
 */
package com.pririto.custom.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.FollowInfo;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import feature.FeatureGate;

public class LikesActivity extends BaseActivity implements MessageListFragment.FeedCallback {
	/**
	 * 接收参数：作品编号，作品发布者用户ID，消息数量
	 * */
	private static final String MESSAGES_COUNT_KEY = "EXTRA_MESSAGES_COUNT";

	private String workNo;//作品编号
	private String workAuthorId;//作品作者ID
	private String accountToken;
	private String accountUserId;
	/**
	 * Starts at -1, but readArguments replaces it with the bundle value. Bundle.getInt yields 0
	 * for an absent key, so a missing count shows the empty tip.
	 */
	private int messagesCount = -1;
	private MessageListFragment likesFragment;
	private View likesTipView;
	/**
	 * True while a follow request is in flight, so repeated author taps are dropped.
	 */
	private boolean requesting = false;

	/**
	 * Message what codes for the handler; onMessage acts only on MSG_ERROR.
	 */
	private static final int MSG_SUCCESS = 51, MSG_ERROR = 52;

	/**
	 * Must run after setContentView. Initial visibility comes from the launch count, and
	 * onDataLoaded later replaces it using the fragment's loaded count.
	 */
	private void initTipView() {
		likesTipView = findViewById(R.id.txt_likes_tip);
		if (messagesCount == 0) {
			likesTipView.setVisibility(View.VISIBLE);
		} else {
			likesTipView.setVisibility(View.GONE);
		}
		likesTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Reuses a fragment the manager already holds under the class-name tag, as after recreation,
	 * and only updates its filter. Otherwise it creates one and replaces the likes_layout
	 * container.
	 */
	private void showLikesFragment() {
		if(!isAlive()){
			return;
		}
		String tag = MessageListFragment.class.getName();
		if ((likesFragment = (MessageListFragment) getSupportFragmentManager()
				.findFragmentByTag(tag)) != null) {
			getSupportFragmentManager().beginTransaction().
					show(likesFragment).commit();
			likesFragment.setWorksFilter(-1, workNo, messagesCount);
		} else {
			likesFragment = MessageListFragment.newInstance(accountToken, workNo);
			getSupportFragmentManager().beginTransaction().replace(R.id.likes_layout, likesFragment, tag).commit();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. Returns silently on a
	 * null context or an empty workNo, which onCreate would reject anyway.
	 */
	public static void launch(Context context, String workNo, String authorId, int count) {
		if (context == null) return;
		if (TextUtils.isEmpty(workNo)) return;
		Intent intent = new Intent(context, LikesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle(4);
		bundle.putString("KEY_WORK_NO", workNo);
		bundle.putString("KEY_WORK_AUTHOR_ID", authorId);
		bundle.putInt(MESSAGES_COUNT_KEY, count);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Same extras as launch but without the new-task flag. Returns null instead of an Intent on a
	 * null context or an empty workNo.
	 */
	public static Intent createIntent(Context context, String workNo, String authorId, int count) {
		if (context == null) return null;
		if (TextUtils.isEmpty(workNo)) return null;
		Intent intent = new Intent(context, LikesActivity.class);
		Bundle bundle = new Bundle(4);
		bundle.putString("KEY_WORK_NO", workNo);
		bundle.putString("KEY_WORK_AUTHOR_ID", authorId);
		bundle.putInt(MESSAGES_COUNT_KEY, count);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Used by the follow callbacks: onStart sets the flag, and both onSuccess and onFailure clear
	 * it.
	 */
	static void setRequesting(LikesActivity likesActivity, boolean requesting) {
		likesActivity.requesting = requesting;
	}

	private void toggleFollow(AuthorBean author){
		if(requesting){
			return;
		}
		// An author without an open uid cannot be passed to followUser, so it is rejected before
		// the login and network checks.
		if(author == null || TextUtils.isEmpty(author.getOpenUid())) {
			showShortToast("数据错误!");
			return;
		}
		final String userId = Account.getCurrentUserId();
		if(TextUtils.isEmpty(userId)){
			goToLogin();
			return;
		}
		else if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		// 结果消息由 onMessage 处理
		final WeakHandler handler = new WeakHandler(this);
		final SocialRequests.FollowCallback callback = new SocialRequests.FollowCallback() {
			@Override
			public void onSuccess(FollowInfo info) {
				setRequesting(LikesActivity.this, false);
				removeCoverOnUi();
				// The author object is updated in place, then posted as an AuthorInfo MessageEvent
				// carrying that same instance.
				author.setFollowStatus(info.getFollowStatus());
				author.setFansCount(info.getFollowCount());
				MessageEvent.postEvent(new MessageEvent("AuthorInfo", author));
				Message.obtain(handler, MSG_SUCCESS, author).sendToTarget();
			}

			@Override
			public void onStart() {
				setRequesting(LikesActivity.this, true);
				showTransparentCover();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				setRequesting(LikesActivity.this, false);
				removeCoverOnUi();
				Message.obtain(handler, MSG_ERROR, content).sendToTarget();
			}
		};
		// Unfollowing asks for confirmation first, while following is sent at once. Both paths
		// request the negation of the current state, e.g. isFollowed() true sends false.
		if(author.isFollowed()){
			ConfirmDialog confirmDialog = new ConfirmDialog(this, "取消关注?", new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					SocialRequests.followUser(userId, author.getOpenUid(), !author.isFollowed(), callback);
				}

				@Override
				public void onCancel() {
				}
			});
			confirmDialog.show();
		}else {
			SocialRequests.followUser(userId, author.getOpenUid(), !author.isFollowed(), callback);
		}
	}

	/**
	 * autoId is compared with the current user's openid. On a match the work opens in
	 * WebViewWorksActivity with its type parsed from workNo; otherwise it opens in
	 * WorksDetailActivity with worksAuthorId.
	 */
	private void openWork(String workNo, String worksAuthorId, String autoId) {
		if (!TextUtils.isEmpty(accountUserId)
				&& accountUserId.equals(autoId)) {
			WebViewWorksActivity.launchWithType(this, WorksItem.parseProductType(workNo), workNo);
		} else {
			WorksDetailActivity.startWithUrl(this, workNo, worksAuthorId, 0);
		}
	}

	/**
	 * Keys must match those written by launch, createIntent and onSaveInstanceState.
	 */
	private void readArguments(Bundle bundle) {
		if (bundle == null) return;
		workNo = bundle.getString("KEY_WORK_NO");
		workAuthorId = bundle.getString("KEY_WORK_AUTHOR_ID");
		messagesCount = bundle.getInt(MESSAGES_COUNT_KEY);
	}

	@Override
	public void onWorkAction(String workNo, String worksAuthorId, String autoId) {
		openWork(workNo, worksAuthorId, autoId);
	}

	/**
	 * Sets the app-wide pushRefresh flag, then shows the tip only when the fragment reports zero
	 * messages. Skipped if the fragment or the tip view is not yet created.
	 */
	@Override
	public void onDataLoaded() {
		BApp.pushRefresh = true;
		if (likesFragment != null && likesTipView != null) {
			if (likesFragment.getMessagesCount() != 0) {
				likesTipView.setVisibility(View.GONE);
			} else {
				likesTipView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		// Messages arriving after finish has begun are dropped.
		if(msg == null || isFinishing()){
			return;
		}
		if (msg.what == MSG_ERROR) {
			Object obj = msg.obj;
			showShortToast(obj == null ? "出错了":obj.toString());
			return;
		}
	}

	@Override
	public void onItemClick(FeedCard data) {

	}

	@Override
	public void onItemLongClick(FeedCard data) {

	}

	@Override
	public void onReply(FeedCard data) {
		finish();
	}

	/**
	 * Acts only when FeatureGate is enabled. Opens the profile of the user given by
	 * getFromUserLocation, unless that id equals the current user's openid.
	 */
	@Override
	public void onLike(FeedCard data) {
		if (FeatureGate.isEnabled()) {
			if (data != null && !TextUtils.isEmpty(data.getFromUserLocation())) {
				if (data.getFromUserLocation().equals(Account.getCurrentOpenid())) {
				} else {
					UserActivity.startWithUid(this, data.getFromUserLocation(), 0, 0);
				}
			}
		}
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onAuthorClick(AuthorBean authorUser) {
		toggleFollow(authorUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state takes precedence over the launch extras, so the values stored by
		// onSaveInstanceState survive recreation.
		readArguments(savedInstanceState == null ? getIntent().getExtras()
				: savedInstanceState);
		if (TextUtils.isEmpty(workNo)) {
			showShortToast("数据错误!");
			return;
		}
		setContentView(R.layout.activity_likes);
		// accountToken holds the current user id and accountUserId the openid. The token is passed
		// to the fragment, and an empty token ends the screen.
		accountToken = Account.getCurrentUserId();
		accountUserId = Account.getCurrentOpenid();
		if (TextUtils.isEmpty(accountToken)) {
			showShortToast("请登录!");
			finish();
			return;
		}
		initTipView();
		showLikesFragment();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Writes the same three keys that readArguments reads back in onCreate.
		outState.putString("KEY_WORK_NO", this.workNo);
		outState.putString("KEY_WORK_AUTHOR_ID", this.workAuthorId);
		outState.putInt(MESSAGES_COUNT_KEY, this.messagesCount);
		super.onSaveInstanceState(outState);
	}
}
