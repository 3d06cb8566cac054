/*
 * A dialog with a title, message, progress bar and a single cancel button. Constructors and
 * setters store state in fields, and onCreate inflates the layout and applies that state through
 * updateViews. setProgressAndMessage can be called at any time: before onCreate it only stores
 * values, and afterwards it updates the progress bar at once and posts the message update onto the
 * message view's queue. A cancel click notifies the listener and then dismisses.
 */
package com.pririto.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pririto.liuying.R;

public class ProgressDialog2 extends Dialog implements View.OnClickListener
{
    private Context context;

    private String title; //对话框标题
    private String message; //对话框提示信息文字

    private String cancelText; //取消按钮文字


    /**
     * updateViews replaces a max of zero or less with 100, so the one-argument constructor ends up
     * with a range of 0 to 100. Progress is capped at max in both updateViews and
     * setProgressAndMessage, but no lower bound is applied.
     */
    private int max;
    private int progress;

    private boolean showButtons = true; //是否显示按钮

    private ProgressDialogListener listener; //处理按钮点击事件回调

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private View spaceLine;
    private CustomProgressView progressView;

    public ProgressDialog2(Context context)
    {
        super(context, R.style.dialogNoTitleNoFrame);
        this.context=context;
    }

    public ProgressDialog2(Context context, int max, String title, String message, String cancelText, ProgressDialogListener listener)
    {
        super(context, R.style.dialogNoTitleNoFrame);
        this.context=context;
        this.max=max;
        this.title=title;
        this.message=message;
        this.cancelText=cancelText;
        this.listener=listener;
    }

    public ProgressDialog2(Context context, String message, ProgressDialogListener listener)
    {
        super(context, R.style.dialogNoTitleNoFrame);
        this.context=context;
        this.max=100;
        this.message=message;
        this.listener=listener;
    }
    /**
     * A null message becomes empty text. This is only reached through the post in
     * setProgressAndMessage.
     */
    private void updateMessage()
    {
        if(message==null)
        {
            messageView.setText("");
        }
        else
        {
            messageView.setText(message);
        }
    }

    private void updateProgress()
    {
        if(progressView==null)
            return;

        progressView.setMax(max);
        progressView.setProgress(progress);
    }

    /**
     * Before onCreate the views are null, so this returns early. messageView stands for the views
     * having been found.
     */
    private void updateViews()
    {
        if(messageView==null)
            return;

        if(!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }

        if(max<=0)
        {
            max=100;
        }
        // For example, with max 100 and a stored progress of 150, the bar shows 100.
        if(progress>max)
        {
            progress=max;
        }

        updateProgress();

        if(TextUtils.isEmpty(message))
        {
            messageView.setText("");
        }
        else
        {
            messageView.setText(message);
        }

        if(!TextUtils.isEmpty(cancelText))
        {
            cancelButton.setText(cancelText);
        }
        else
        {
            cancelButton.setText("取消");
        }

        if(showButtons)
        {
            spaceLine.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            spaceLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    public boolean isShowButtons()
    {
        return showButtons;
    }
    /**
     * Before onCreate the flag is only stored, and updateViews applies it later.
     */
    public void setShowButtons(boolean showButtons)
    {
        this.showButtons=showButtons;
        if(cancelButton==null)
            return;

        if(showButtons)
        {
            spaceLine.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            spaceLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setProgressAndMessage(int progress, String message)
    {
        // Skips the update when both progress and message are unchanged. A null stored message
        // never matches, so that case always goes through.
        if(this.message!=null && this.progress==progress && this.message.equals(message))
        {
            return;
        }
        this.progress=progress;
        this.message=message;

        if(messageView==null)
            return;

        // Called after onCreate, so max has already been normalised. With max 100, a progress of
        // 150 is stored as 100.
        if(progress>max)
        {
            this.progress=max;
        }

        updateProgress();

        // The progress bar is updated directly in this call, but the message text is set through
        // post, so it is applied later on the view's UI thread.
        View tv=this.messageView;
        if(tv==null)
            return;

        //noinspection Convert2Lambda
        tv.post(new Runnable() {
            @Override
            public void run() {
                updateMessage();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if(listener!=null)
        {
            int id=v.getId();
            // Only the cancel id notifies the listener, but a click on any view still dismisses.
            if(R.id.custom_btn_cancel == id)
            {
                listener.onCancel();
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);

        titleView=view.findViewById(R.id.custom_dialog_title);
        messageView=view.findViewById(R.id.custom_dialog_text);
        spaceLine = view.findViewById(R.id.custom_space_line);

        cancelButton=view.findViewById(R.id.custom_btn_cancel);
        cancelButton.setOnClickListener(this);

        progressView=view.findViewById(R.id.custom_dialog_progress);

        updateViews();

        setContentView(view);
    }

    public interface ProgressDialogListener
    {
        void onCancel();
    }
}
