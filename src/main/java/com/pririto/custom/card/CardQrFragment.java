/*
 * Shows a name-card QR panel whose title is set in code and whose back button removes this
 * fragment from its manager. Its root view takes every touch, so taps never reach the views
 * underneath.
 */
package com.pririto.custom.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.liuying.R;

/**
 * 名片二维码界面
 */

public class CardQrFragment extends BaseFragment {
    TextView titleText;

    private void initViews(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.tv_titlebar_title);
        rootView.findViewById(R.id.btn_titlebar_back).setOnClickListener(this::onBackClick);
    }

    // 拦截触摸事件，避免穿透到下层界面
    private static boolean consumeTouch(View v, MotionEvent event) {
        // Returning true marks each touch as handled.
        return true;
    }

    public static CardQrFragment newInstance() {
        CardQrFragment fragment = new CardQrFragment();
        return fragment;
    }

    /**
     * Removal happens only with a fragment manager, a first tap, the fragment attached and
     * visible; otherwise the tap does nothing.
     */
    private void onBackClick(View view) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        if (isFastClick()) return;
        if (!isAdded()) return;
        if (isVisible())
            fm.beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_qr, container, false);
        initViews(view);
        titleText.setText("微信保存二维码");

        // Set on the root view, so the whole panel area takes every touch.
        view.setOnTouchListener(CardQrFragment::consumeTouch);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
