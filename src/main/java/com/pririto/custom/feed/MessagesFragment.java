/*
 * Shows one tile per message type with an unread badge, and opens that type's list when a tile is
 * tapped. Counts arrive as MessageCountUpdate events carrying a MessagesCount. The data is kept in
 * messagesCount and painted by updateCountViews. onResume asks MessageCountManager for fresh
 * counts, so a new event follows every return to this page. Views are looked up in onCreateView
 * before onActivityCreated paints the first counts, which may be empty; an event that arrives
 * before the views exist only stores its data.
 */
package com.pririto.custom.feed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.MessageEvent;
import com.pririto.liuying.R;

/**
 * The message centre as a page of its own (NormalActivity): one tile per message type with its
 * unread count from MessageCountManager. A tile opens that type's list in MessagesActivity.
 */
public class MessagesFragment extends BaseFragment {
    private static final String KEY_SHOW_BACK = "ARG_SHOW_BACK";

    /**
     * Decides whether the title bar's back button is visible. It stays false when the fragment was
     * created without arguments.
     */
    private boolean showBack;
    /**
     * Holds the counts from the last successful MessageCountUpdate event. It is null until one
     * arrives, and while null every badge is hidden.
     */
    private MessagesCount messagesCount;

    /**
     * Holds the badge views. likeCountView also tells updateCountViews whether the view hierarchy
     * exists yet. The interact tile has no badge of its own.
     */
    private TextView likeCountView, replyCountView, systemCountView, fansCountView, favoriteShareCountView;

    public static MessagesFragment newInstance(boolean showBack) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(KEY_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showBack = args.getBoolean(KEY_SHOW_BACK);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        View backView = view.findViewById(R.id.btn_titlebar_back);
        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        backView.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        backView.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        ((TextView) view.findViewById(R.id.tv_titlebar_title)).setText(MessagesActivity.TITLE_MESSAGES);

        likeCountView = view.findViewById(R.id.txt_message_like_count);
        replyCountView = view.findViewById(R.id.txt_message_reply_count);
        systemCountView = view.findViewById(R.id.txt_message_system_count);
        fansCountView = view.findViewById(R.id.txt_message_fans);
        favoriteShareCountView = view.findViewById(R.id.txt_message_favorite_share);

        bindTile(view, R.id.layout_message_like, MessagesActivity.TYPE_LIKE);
        bindTile(view, R.id.layout_message_reply, MessagesActivity.TYPE_REPLY);
        bindTile(view, R.id.layout_message_system, MessagesActivity.TYPE_SYSTEM);
        bindTile(view, R.id.layout_message_interact, MessagesActivity.TYPE_INTERACT);
        bindTile(view, R.id.layout_message_fans, MessagesActivity.TYPE_FANS);
        bindTile(view, R.id.layout_message_favorite_share, MessagesActivity.TYPE_FAVORITE_SHARE);
        return view;
    }

    private void bindTile(View root, int id, final int type) {
        root.findViewById(id).setOnClickListener(v -> {
            // Drops a repeated tap, so one tap opens the list only once.
            if (isFastClick()) {
                return;
            }
            MessagesActivity.start(getContext(), type, type, 0);
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateCountViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening a list marks its messages read, so the counts are asked again on every return.
        MessageCountManager.getInstance().refreshCount();
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        // Only a successful event with a MessagesCount payload replaces the stored counts; a
        // failed refresh leaves the previous badges as they were.
        if ("MessageCountUpdate".equals(event.getAction())) {
            if (event.isSuccess() && event.getData() instanceof MessagesCount) {
                messagesCount = (MessagesCount) event.getData();
                updateCountViews();
            }
        }
    }

    private void updateCountViews() {
        if (likeCountView == null) {
            return;
        }
        // Read once into a local, so all five badges come from the same snapshot.
        final MessagesCount count = messagesCount;
        setCount(likeCountView, count == null ? 0 : count.getLikeCount());
        setCount(replyCountView, count == null ? 0 : count.getCommentCount());
        setCount(systemCountView, count == null ? 0 : count.getSystemCount());
        setCount(fansCountView, count == null ? 0 : count.getFollowCount());
        setCount(favoriteShareCountView, count == null ? 0 : count.getShareCount());
    }

    private static void setCount(TextView view, int count) {
        // Zero or a negative count hides the badge. 1 to 99 shows the number, and 100 or more
        // shows "99+"; for example 7 shows "7" and 150 shows "99+". INVISIBLE again keeps the
        // badge's space.
        if (0 < count) {
            view.setText(100 <= count ? "99+" : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
