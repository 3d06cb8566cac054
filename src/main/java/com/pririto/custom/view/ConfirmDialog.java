/*
 * A two-button confirmation dialog whose title, content, sub-content, button labels, icon and
 * button selection are stored in fields and pushed into views inflated in onCreate. Setters called
 * before the dialog is created only record values, and updateViews, run from onCreate, applies
 * them all. Later setter calls update the live views directly or through updateViews. A click on
 * either button notifies the listener and then always dismisses the dialog.
 */
package com.pririto.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.liuying.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener
{
    private CharSequence content;

    private String title; //对话框标题
    private String cancelText; //取消按钮文字
    private String confirmText; //确定按钮文字
    private ConfirmDialogListener listener; //处理按钮点击事件回调
    private TextView contentView;
    private TextView subContentView;
    private CharSequence subContent;
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView iconView;
    private int iconResId;
    private View headView;
    /**
     * The size is in pixels. Zero or less means the layout's own text size is kept.
     */
    private int contentTextSize;
    private int contentGravity= Gravity.CENTER;
    private int subContentGravity= Gravity.CENTER;

    /**
     * By default the confirm button is drawn selected and the cancel button is not.
     */
    private boolean cancelSelected =false;
    private boolean confirmSelected =true;

    public ConfirmDialog(Context context, CharSequence content, String cancelText, String confirmText, ConfirmDialogListener listener)
    {
        super(context, R.style.dialogNoTitleNoFrame);
        this.content=content;
        this.cancelText=cancelText;
        this.confirmText=confirmText;
        this.listener=listener;
    }

    public ConfirmDialog(Context context, CharSequence content, ConfirmDialogListener listener)
    {
        super(context, R.style.dialogNoTitleNoFrame);
        this.content=content;
        this.listener=listener;
    }

    public ConfirmDialog(@NonNull Context context)
    {
        super(context, R.style.dialogNoTitleNoFrame);
    }

    /**
     * Before onCreate the views are null, so this returns early. contentView stands for all of the
     * views having been found.
     */
    private void updateViews()
    {
        if(contentView==null)
            return;

        if(TextUtils.isEmpty(title))
            headView.setVisibility(View.GONE);
        else
        {
            titleView.setText(title);
            headView.setVisibility(View.VISIBLE);
        }

        // Null or empty content clears the text, so earlier text passed through setContent does
        // not linger.
        if(TextUtils.isEmpty(content))
        {
            contentView.setText("");
        }
        else
        {
            contentView.setText(content);
        }
        if(contentTextSize>0)
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTextSize);
        if(contentGravity!=contentView.getGravity())
        {
            contentView.setGravity(contentGravity);
        }
        if(subContentGravity!=subContentView.getGravity())
        {
            subContentView.setGravity(subContentGravity);
        }

        // Reuses setSubContent so empty sub-content hides its view and non-empty sub-content shows
        // it.
        setSubContent(subContent);

        if(!TextUtils.isEmpty(confirmText))
        {
            confirmButton.setText(confirmText);
        }
        else
        {
            // Fallback labels are used when a label is null or empty, as with the constructors
            // that take no button texts.
            confirmButton.setText("确定");
        }

        if(!TextUtils.isEmpty(cancelText))
        {
            cancelButton.setText(cancelText);
        }
        else
        {
            cancelButton.setText("取消");
        }

        cancelButton.setSelected(cancelSelected);
        confirmButton.setSelected(confirmSelected);

        // A resource id of zero or less counts as no icon. The view is set to GONE so it takes no
        // space.
        if(iconResId<=0)
        {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
        else
        {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        }
    }
    public ConfirmDialog setButtonSelected(boolean cancelSelected,boolean confirmSelected)
    {
        this.cancelSelected = cancelSelected;
        this.confirmSelected = confirmSelected;

        // Before onCreate the buttons do not exist. The stored flags are applied when onCreate
        // runs.
        if(confirmButton==null)
            return this;

        cancelButton.setSelected(cancelSelected);
        confirmButton.setSelected(this.confirmSelected);
        return this;
    }
    public ConfirmDialog setContent(CharSequence content, String cancelText, String confirmText, ConfirmDialogListener listener)
    {
        this.content=content;
        this.cancelText=cancelText;
        this.confirmText=confirmText;
        this.listener=listener;
        updateViews();
        return this;
    }

    public ConfirmDialog setIconResId(int iconResId)
    {
        // Passing the current id again returns without touching the view.
        if(this.iconResId==iconResId)
            return this;

        this.iconResId=iconResId;
        if(iconView==null)
            return this;

        if(iconResId<=0)
        {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
        else
        {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        }
        return this;
    }
    public ConfirmDialog setContentTextSize(int size)
    {
        this.contentTextSize=size;
        // A size of zero or less is stored but leaves the view's current size unchanged, both here
        // and in updateViews.
        if(size>0 && contentView!=null)
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTextSize);
        return this;
    }

    public ConfirmDialog setSubContent(CharSequence subContent)
    {
        this.subContent=subContent;
        if(subContentView!=null)
        {
            if(TextUtils.isEmpty(subContent))
                subContentView.setVisibility(View.GONE);
            else
            {
                subContentView.setText(this.subContent);
                subContentView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }
    /**
     * Only stores the values. The views change on the next updateViews call (from onCreate,
     * setContent or setTitleText), so calling this alone after the dialog is shown changes nothing
     * visible.
     */
    public ConfirmDialog setGravity(int contentGravity,int subContentGravity)
    {
        this.contentGravity=contentGravity;
        this.subContentGravity=subContentGravity;
        return this;
    }

    public ConfirmDialog setTitleText(String title)
    {
        this.title=title;
        updateViews();
        return this;
    }
    @Override
    public void onClick(View v)
    {
        if(listener!=null)
        {
            int id=v.getId();
            // A click on any other view id calls no listener method but still dismisses.
            if(R.id.custom_btn_ok == id)
            {
                listener.onConfirm();
            }
            else if(R.id.custom_btn_cancel == id)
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

        // The view is inflated with no parent, so the layout params on the XML root are not
        // applied.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);

        headView=view.findViewById(R.id.custom_dialog_head);

        titleView=view.findViewById(R.id.custom_dialog_title);

        contentView=view.findViewById(R.id.custom_dialog_text);
        subContentView=view.findViewById(R.id.custom_dialog_text_second);

        cancelButton=view.findViewById(R.id.custom_btn_cancel);

        confirmButton=view.findViewById(R.id.custom_btn_ok);

        iconView=view.findViewById(R.id.custom_dialog_image);

        cancelButton.setSelected(cancelSelected);
        confirmButton.setSelected(confirmSelected);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Runs after every view has been found, and before setContentView, so the dialog appears
        // already filled in.
        updateViews();

        setContentView(view);
    }

    public interface ConfirmDialogListener
    {
        void onConfirm();

        void onCancel();
    }

}
