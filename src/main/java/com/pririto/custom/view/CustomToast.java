/*
 * Shows a message in a view added to the activity's decor view and removes it two seconds after
 * the most recent show call. show switches to the UI thread. The view is inflated on first use and
 * reused while it is still present, and each show restarts the hide timer. The hide removes the
 * view and clears both references, so the next show inflates a fresh view.
 */
package com.pririto.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.liuying.R;

/**
 * 自定义Toast
 */
public class CustomToast
{
	@NonNull
	private final Activity activity;
	private TextView messageView;
	private View toastView;
	private static final int MSG_HIDE = 1;
	private final Handler handler;

	public CustomToast(@NonNull Activity activity)
	{
		this.activity=activity;

		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message message)
			{
				if (MSG_HIDE == message.what)
				{
					hideOnUiThread();
				}
			}
		};

	}
	@SuppressLint("InflateParams")
	private void createView()
	{
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
		View toastView = activity.getLayoutInflater().inflate(R.layout.custom_toast, rootView, false);
		rootView.addView(toastView);

		this.toastView = toastView;
		this.messageView = toastView.findViewById(R.id.txt_toast_content);
	}
	private void scheduleHide()
	{
		handler.removeMessages(MSG_HIDE);
		// The 2000 ms delay runs from the latest show. Removing the pending message first means
		// repeated shows extend the display instead of hiding at the earlier deadline.
		handler.sendEmptyMessageDelayed(MSG_HIDE, 2000);
	}
	private void hideOnUiThread()
	{
		// The handler already runs on the main looper, so runOnUiThread executes hideView right
		// away there.
		activity.runOnUiThread(this::hideView);
	}
	private void hideView()
	{
		try
		{
			if (toastView != null)
			{
				if (messageView != null)
				{
					messageView.setText("");
				}
				ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
				rootView.removeView(toastView);
				toastView = null;
				messageView = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void showMessage(String message)
	{
		try
		{
			if (toastView == null)
			{
				createView();
			}
			if (messageView != null)
			{
				if (!TextUtils.isEmpty(message))
				{
					messageView.setText(message);
				}
				else
				{
					messageView.setText("");
				}
			}
			// If creating the view throws, toastView stays null and this line throws as well. The
			// exception is printed and scheduleHide still runs.
			toastView.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		scheduleHide();
	}

	public void show(String message)
	{
		activity.runOnUiThread(() -> showMessage(message));
	}
}
