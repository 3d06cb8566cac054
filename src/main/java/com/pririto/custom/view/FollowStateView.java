/*
 * Holds two ints, the follow state and the show mode, and redraws text and selected state from
 * them whenever either setter runs. The constructor draws at once with both at 0, which gives the
 * not-followed look until a state is set.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Follow button of a user row or profile. The follow state is the server's followstatus: 0 not
 * followed, 1 followed, 2 or more mutual (as AuthorBean reads it). Not followed is drawn selected,
 * like the circle follow buttons, so the "+关注" action stands out.
 * Show mode 0 (rows) says only whether the user is followed; show mode 1 (profile) also tells a
 * mutual follow apart.
 */
public class FollowStateView extends AppCompatTextView {

    private int followState;
    private int showMode;

    public FollowStateView(Context context) {
        this(context, null);
    }

    public FollowStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        refresh();
    }

    public void setFollowState(int followState) {
        this.followState = followState;
        refresh();
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
        refresh();
    }

    private void refresh() {
        // Negative values count as not followed as well.
        if (followState <= 0) {
            setSelected(true);
            setText("+关注");
        } else if (followState >= 2 && 1 == showMode) {
            setSelected(false);
            setText("互相关注");
        } else {
            setSelected(false);
            setText("已关注");
        }
    }
}
