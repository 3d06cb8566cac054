/*
 * Screen started for a result that names a link inside rich text: one of the static starters packs
 * the URL, the name and an edit-mode flag into the Intent; onCreate shows them; Done checks the
 * trimmed name and returns the URL and name; Delete, shown only in edit mode, returns just a
 * delete flag. The result uses the same extra keys as the input, so the caller reads
 * EXTRA_LINK_URL and EXTRA_LINK_NAME back, or EXTRA_LINK_DELETE first.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.WorksItem;
import com.pririto.liuying.R;

/**
 * Names a link to a work inside the rich text: a new link (from the work picked in
 * WorkChooseActivity) or an existing one, which can also be deleted. The result carries
 * EXTRA_LINK_URL and EXTRA_LINK_NAME, or EXTRA_LINK_DELETE = 1.
 */
public class LinkEditActivity extends BaseActivity {
    private static final String KEY_EDIT_MODE = "KEY_EDIT_MODE";
    private static final String KEY_WORK_NO = "KEY_WORK_NO";
    /**
     * The values of these keys serve both as the incoming extras and as the result extras the
     * caller reads.
     */
    private static final String KEY_LINK_URL = "EXTRA_LINK_URL";
    private static final String KEY_LINK_NAME = "EXTRA_LINK_NAME";
    private static final String KEY_LINK_DELETE = "EXTRA_LINK_DELETE";
    /**
     * Enforced by the LengthFilter in onCreate, which also cuts a longer initial name given by the
     * caller down to 30 characters.
     */
    private static final int NAME_MAX_COUNT = 30;

    private EditText nameEdit;
    /**
     * Taken from the Intent and never edited here; it is only shown and echoed back in the result.
     */
    private String linkUrl;

    /**
     * Prefers the work URL and falls back to the share URL when it is empty, and the work's title
     * becomes the default link name; a null activity or item starts nothing.
     */
    public static void startAddLink(Activity activity, int requestCode, boolean editMode, String workNo, WorksItem item) {
        if (activity == null || item == null) {
            return;
        }
        String url = TextUtils.isEmpty(item.getWorkUrl()) ? item.getShareUrl() : item.getWorkUrl();
        start(activity, requestCode, editMode, workNo, url, item.getTitle());
    }

    /**
     * Passes the existing URL and name through unchanged so the user can rename the link or delete
     * it.
     */
    public static void startEditLink(Activity activity, int requestCode, boolean editMode, String workNo, String linkUrl, String linkName) {
        if (activity == null) {
            return;
        }
        start(activity, requestCode, editMode, workNo, linkUrl, linkName);
    }

    /**
     * The requestCode comes back in the caller's onActivityResult; editMode picks the title text
     * and whether Delete is visible.
     */
    private static void start(Activity activity, int requestCode, boolean editMode, String workNo, String linkUrl, String linkName) {
        Intent intent = new Intent(activity, LinkEditActivity.class);
        intent.putExtra(KEY_EDIT_MODE, editMode);
        intent.putExtra(KEY_WORK_NO, workNo);
        intent.putExtra(KEY_LINK_URL, linkUrl);
        intent.putExtra(KEY_LINK_NAME, linkName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_edit);
        boolean editMode = getIntent().getBooleanExtra(KEY_EDIT_MODE, false);
        linkUrl = getIntent().getStringExtra(KEY_LINK_URL);

        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(editMode ? "编辑链接" : "添加链接");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        TextView done = findViewById(R.id.btn_titlebar_next);
        done.setText("完成");
        done.setOnClickListener(v -> onDone());

        nameEdit = findViewById(R.id.edit_link_name);
        nameEdit.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(NAME_MAX_COUNT)});
        // Only on first creation: after recreation the EditText restores what the user typed, and
        // setting the name again would overwrite those edits.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(KEY_LINK_NAME);
            nameEdit.setText(name == null ? "" : name);
        }
        ((TextView) findViewById(R.id.txt_link_url)).setText(linkUrl);

        View deleteButton = findViewById(R.id.btn_delete_link);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The delete result carries only the flag, with no URL or name, so the caller has to check
        // it before reading the others.
        deleteButton.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(KEY_LINK_DELETE, 1);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    private void onDone() {
        // Trimmed, so a name made only of spaces counts as empty and is refused.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShortToast("请输入链接名称");
            return;
        }
        // linkUrl is empty when the caller passed no URL, or when the work had neither a work URL
        // nor a share URL; Done then refuses to return.
        if (TextUtils.isEmpty(linkUrl)) {
            showShortToast("链接数据错误!");
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_LINK_URL, linkUrl);
        data.putExtra(KEY_LINK_NAME, name);
        setResult(RESULT_OK, data);
        // The keyboard is hidden before finishing while nameEdit is still attached.
        hideSoftKeyboard(this, nameEdit);
        finish();
    }

    /**
     * Nothing is posted to a handler here, so there are no messages to handle.
     */
    @Override
    public void onMessage(Message message) {
    }
}
