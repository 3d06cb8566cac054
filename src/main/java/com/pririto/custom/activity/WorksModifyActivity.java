/*
 * Lets the user edit a work's title and who may view it (public, share, question-and-answer,
 * four-digit password or secret), then sends the change to a server. onCreate reads the work and
 * product type from saved state or from the extras built by createIntent, then finds the views,
 * binds the work's values and shows the inputs for its current permission. Tapping a permission
 * row calls switchPermission, which updates permissionType and the visible inputs. Save runs
 * validation, may first ask for confirmation, then submitWork sends the request. The network
 * callback reports MSG_SAVE_SUCCESS or MSG_SAVE_FAILED to onMessage, which clears the in-flight
 * flag and, on success, returns the edited copy and finishes.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pririto.custom.account.Account;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * 作品权限修改
 */
public class WorksModifyActivity extends BaseActivity implements View.OnClickListener, MessageDialogFragment.ButtonClickListener {
    private static final String TAG = "WorksModifyActivity";
    /**
     * Extras and saved-state key for the social flag; createIntent stores SOCIAL_MODE_ON only for
     * supported template types, and readArguments reads 0 when the key is absent.
     */
    private static final String EXTRA_KEY_SOCIAL_MODE = "EXTRA_SOCIAL_MODE";
    /**
     * Limit shared by the question and the answer in validateInput; a 16-character question is
     * rejected.
     */
    private static final int MAX_QUESTION_LENGTH = 15;
    /**
     * An existing password is shown as four of these characters instead of its digits; stripping
     * them later tells an untouched field ("****" becomes "") from a newly typed one.
     */
    private static final String MASK_CHAR = "*";
    /**
     * Message codes posted by the network callback or the no-network path and handled in
     * onMessage.
     */
    private static final int MSG_SAVE_SUCCESS = 11;
    private static final int MSG_SAVE_FAILED = 12;
    /**
     * Permission codes sent to the server and compared with WorksItem.getPermission();
     * switchPermission's default branch shows any code it does not list as public.
     */
    public static final int PERMISSION_PASSWORD = 1;
    public static final int PERMISSION_SHARE = 0;

    private static final int PERMISSION_PUBLIC = 4;
    private static final int PERMISSION_QA = 2;
    private static final int PERMISSION_SECRET = 3;
    private static final int SOCIAL_MODE_ON = 1;
    private int socialMode;
    /**
     * Currently selected permission; set from the work in bindDataToViews and by every
     * switchPermission call, sent by saveWork and compared by hasChanges.
     */
    private int permissionType = PERMISSION_SHARE;

    View publicLayout;
    View shareLayout;
    View qaLayout;
    View passwordLayout;
    View secretLayout;

    View publicIcon;
    View shareIcon;
    View qaIcon;
    View passwordIcon;
    View secretIcon;

    EditText questionEdit;
    EditText answerEdit;
    TextView passwordLabel;
    EditText passwordEdit;

    private View loadingView;

    private EditText titleEdit;
    View questionLayout;
    View answerLayout;

    private String productType;
    /**
     * Blocks a second request while one is in flight; set in submitWork and cleared only in
     * onMessage, for both success and failure.
     */
    private boolean submitting;
    /**
     * The work as received; it is not modified here and serves as the baseline for hasChanges and
     * the value kept in instance state.
     */
    private WorksItem originalItem = null;
    /**
     * Working copy replaced in bindDataToViews; the success callback writes the saved values into
     * it and onMessage returns it as the result and event payload.
     */
    private WorksItem editingItem = new WorksItem();

    private View worksLayout;
    private ImageView workImage;

    /**
     * Used by submitWork only to report failure when there is no network; the network callback
     * posts to its own presenter.
     */
    private Handler handler = new BaseActivity.ActivityPresenter(this);

    /**
     * Filled from the current user id in bindDataToViews and passed to submitWork as the request's
     * account.
     */
    private String accountName = "";

    /**
     * Must run after readArguments and the view lookups, since it dereferences originalItem and
     * the fields found there. Copying first keeps originalItem untouched whether the save fails or
     * the user backs out.
     */
    private void bindDataToViews() {
        this.accountName = Account.getCurrentUserId();
        editingItem = originalItem.copy();

        // The cover image is loaded only for photo-book products; setupViews hides the whole works
        // layout for the others.
        if (FeatureConfig.isPhotoBook(productType)) {
            int radius = getResources().getDimensionPixelOffset(R.dimen.corner_radius);
            Glide.with(this)
                    .load(originalItem.getSharePic())
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.ic_loading)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                    .into(workImage);
        }

        setTextOrEmpty(titleEdit, originalItem.getTitle());

        setTextOrEmpty(questionEdit, originalItem.getQuestion());
        setTextOrEmpty(answerEdit, originalItem.getAnswer());

        // onCreate calls switchPermission with this value right after, which shows the inputs
        // matching the work's current permission.
        permissionType = originalItem.getPermission();
        if (PERMISSION_PASSWORD == permissionType) {
            // Four mask characters stand for the existing password. validateInput accepts them
            // unchanged (length 4, stripped length 0) and saveWork then sends an empty password.
            passwordEdit.setText("****");
        }
        // The filter is installed after the mask is set, because TextView applies its input
        // filters to setText as well; installed earlier, the digit filter would strip "****" to
        // nothing.
        setDigitFilter(passwordEdit);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            private void setPasswordText(String s) {
                getPasswordEdit().setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // As soon as the user edits the masked text, every remaining mask character is
            // removed. For example, deleting one character from "****" leaves "***", which becomes
            // "". The reset is posted so it runs outside this callback; the follow-up call finds
            // no mask and returns early, which ends the recursion.
            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                String newText = txt.replace(MASK_CHAR, "");
                if (newText.equals(txt)) {
                    return;
                }
                getPasswordEdit().post(() -> {
                    setPasswordText(newText);
                });
            }
        });

        // The public row is offered only for template types that isSocialMode accepts.
        if (isSocialMode()) {
            publicLayout.setVisibility(View.VISIBLE);
        } else {
            publicLayout.setVisibility(View.GONE);
        }

    }

    private EditText getPasswordEdit() {
        return passwordEdit;
    }

    /**
     * Returns null when the input is valid, otherwise the message to show. The name limit is
     * AppConstants2.maxRecentItems; password and question/answer are checked only for their own
     * permission types.
     */
    private String validateInput(final String name, final int privateState, final String password, final String question, final String answer) {
        // Checks run in order and the first failure is returned, so the user sees one message at a
        // time.
        String message = null;
        if (TextUtils.isEmpty(name)) {
            return "名称不能为空";
        }
        if (name.length() > AppConstants2.maxRecentItems) {
            return "名称过长!";
        }

        switch (privateState) {
            case PERMISSION_PUBLIC:
            case PERMISSION_SHARE:
            case PERMISSION_SECRET:
                break;
            case PERMISSION_PASSWORD:
                // The raw text, masks included, must be exactly four characters; the LengthFilter
                // keeps it from being longer.
                if (password == null || password.length() != 4) {
                    return "请设置4位数字密码";
                }
                // "****" strips to "" and returns null, meaning the old password is kept. A mix
                // such as "12**" strips to "12" and is rejected below; "1234" passes.
                String pwd = password.replace(MASK_CHAR, "");
                if (pwd.length() == 0) {
                    return null;
                }
                if (pwd.length() != 4) {
                    return "请设置4位新的数字密码";
                }
                break;
            // Although it is written before the question-and-answer case, Java matches case labels
            // by value, so only codes not listed anywhere reach this error.
            default:
                return "参数错误";
            // Question and answer must both be non-empty and at most MAX_QUESTION_LENGTH
            // characters; the question is checked before the answer.
            case PERMISSION_QA:
                if (TextUtils.isEmpty(question)) {
                    message = "请设置问题";
                    return message;
                }
                if (question.length() > MAX_QUESTION_LENGTH) {
                    message = "请设置" + MAX_QUESTION_LENGTH + "字内的问题";
                    return message;
                }
                if (TextUtils.isEmpty(answer)) {
                    message = "请设置答案";
                    return message;
                }
                if (answer.length() > MAX_QUESTION_LENGTH) {
                    message = "请设置" + MAX_QUESTION_LENGTH + "字内的答案";
                    return message;
                }
                break;
        }
        // Still null here, meaning the input is valid.
        return message;
    }

    private void submitWork(final String accountName, final String workno,
                            final int permission, final String title,
                            final String password,
                            final String question, final String answer) {
        // The flag is set before the network check; the failure message sent on that path is what
        // clears it again in onMessage.
        if (submitting) {
            return;
        }
        submitting = true;

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_SAVE_FAILED);
            return;
        }

        // The loading view stays visible until onMessage hides it for either result.
        loadingView.setVisibility(View.VISIBLE);

        OkHttpClient httpClient = OkHttpUtil.getDefaultClient();
        // A Retrofit instance is built for each submission on top of the shared default OkHttp
        // client.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        TemplateApiService service = retrofit.create(TemplateApiService.class);

        // This presenter belongs to the request. The callback only posts messages to it and leaves
        // view updates and the result to onMessage.
        final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);
        // DataHelper.createParams starts the map from the account. Each string field passes
        // through nullToEmpty, so none is sent as null.
        Map<String, Object> params = DataHelper.createParams(accountName);
        params.put("workno", DataHelper.nullToEmpty(workno));
        params.put("title", DataHelper.nullToEmpty(title));
        params.put("password", DataHelper.nullToEmpty(password));
        params.put("permission", permission);
        params.put("question", DataHelper.nullToEmpty(question));
        params.put("answer", DataHelper.nullToEmpty(answer));
        Call<BaseResult> call = service.modifyWork(params);
        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call,
                                   @NonNull Response<BaseResult> response) {
                try {
                    String message = null;
                    BaseResult baseResult = response.body();
                    // Success needs both a parsed body and isSuccess(); an empty body counts as
                    // failure with no message.
                    if (baseResult != null && baseResult.isSuccess()) {

                        // Writes what was saved into editingItem, so the item returned by
                        // onMessage matches what the server accepted.
                        WorksItem item = getWorksItem();
                        if (item != null) {
                            // 回调中同步
                            item.setPermission(permission);
                            item.setTitle(title);
                            item.setShareTitle(title);
                            item.setQuestion(question);
                            item.setAnswer(answer);

                            // Any permission other than public sets the social state to -1;
                            // switching from public to password, for example, changes it.
                            if (PERMISSION_PUBLIC != permission) {
                                item.setSocialState(-1);
                            }
                        }


                        presenter.sendEmptyMessage(MSG_SAVE_SUCCESS);
                    } else {
                        if (baseResult != null) {
                            message = baseResult.getResultdesc();
                        }
                        // The server's result description travels as msg.obj; onMessage shows it,
                        // or a generic text when it is null.
                        presenter.sendMessage(presenter.obtainMessage(MSG_SAVE_FAILED, message));
                    }
                } catch (Exception e) {
                    // Any exception while handling the body is turned into a generic failure, so
                    // the loading view is still hidden and the flag still cleared.
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_SAVE_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_SAVE_FAILED);
            }
        });

    }

    /**
     * Clears the selection mark on all five rows; switchPermission then shows the single selected
     * one.
     */
    private void hidePermissionIcons() {
        publicIcon.setVisibility(View.INVISIBLE);
        shareIcon.setVisibility(View.INVISIBLE);
        qaIcon.setVisibility(View.INVISIBLE);
        passwordIcon.setVisibility(View.INVISIBLE);
        secretIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides both the question-and-answer and password inputs; used by the public, share and secret
     * choices.
     */
    private void hidePermissionInputs() {
        questionLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
    }

    /**
     * Must run before setupViews, which attaches click listeners to the row layouts found here.
     */
    private void findInputViews() {
        questionEdit = findViewById(R.id.permission_qa_question_edit);
        answerEdit = findViewById(R.id.permission_qa_answer_edit);

        passwordLabel = findViewById(R.id.power_pwd_password_edit_label);

        questionLayout = findViewById(R.id.permission_qa_question_edit_layout);
        answerLayout = findViewById(R.id.permission_qa_answer_edit_layout);

        publicLayout = findViewById(R.id.power_public_layout);
        shareLayout = findViewById(R.id.power_share_layout);
        qaLayout = findViewById(R.id.permission_qa_layout);
        passwordLayout = findViewById(R.id.power_pwd_layout);
        secretLayout = findViewById(R.id.power_secret_layout);

        publicIcon = findViewById(R.id.power_public_img);
        shareIcon = findViewById(R.id.power_share_img);
        qaIcon = findViewById(R.id.permission_qa_img);
        passwordIcon = findViewById(R.id.power_pwd_img);
        secretIcon = findViewById(R.id.power_secret_img);

    }

    private static final String EXTRA_KEY_BUNDLE_DETAIL = "KEY_WORK_DETAIL";
    private static final String EXTRA_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";

    /**
     * Returns false when the bundle is null, the work is missing or the product type is empty;
     * onCreate then shows an error toast and finishes.
     */
    private boolean readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        originalItem = savedInstanceState.getParcelable(EXTRA_KEY_BUNDLE_DETAIL);
        productType = savedInstanceState.getString(EXTRA_PRODUCT_TYPE);
        socialMode = savedInstanceState.getInt(EXTRA_KEY_SOCIAL_MODE, 0);


        if (originalItem == null || TextUtils.isEmpty(productType)) {
            return false;
        }

        return true;

    }

    /**
     * The back and save buttons go through onBackClicked and onSaveClicked; the title text depends
     * on whether the product is a photo book.
     */
    private void setupTitleBar() {
        View backView = findViewById(R.id.btn_titlebar_back);
        TextView titleView = findViewById(R.id.tv_titlebar_title);
        TextView nextView = findViewById(R.id.btn_titlebar_next);

        backView.setOnClickListener(view -> {
            onBackClicked(view);
        });

        if (FeatureConfig.isPhotoBook(productType)) {
            titleView.setText("编辑");
        } else {
            titleView.setText("谁能看");
        }

        nextView.setText("保存");
        nextView.setVisibility(View.VISIBLE);
        nextView.setOnClickListener(view -> {
            onSaveClicked(view);
        });
    }

    private void setupViews() {
        this.loadingView = findViewById(R.id.view_loading);
        // passwordEdit is found here rather than in findInputViews; bindDataToViews relies on it
        // being set first.
        passwordEdit = findViewById(R.id.power_pwd_password_edit);
        titleEdit = findViewById(R.id.titleedit);
        worksLayout = findViewById(R.id.works_layout);
        workImage = findViewById(R.id.workimg);

        // When FeatureGate is enabled, the share and secret rows are hidden, leaving the other
        // choices.
        if (FeatureGate.isEnabled()) {
            shareLayout.setVisibility(View.GONE);
            secretLayout.setVisibility(View.GONE);
        }

        secretLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        qaLayout.setOnClickListener(this);
        workImage.setOnClickListener(this);

        if (!FeatureConfig.isPhotoBook(productType)) {
            worksLayout.setVisibility(View.GONE);
        }

        // The scroll view takes focus ahead of its children and requests it on touch, so tapping
        // outside an edit field moves focus away from it.
        ScrollView scrollView = findViewById(R.id.scroll_view_content);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((v, event) -> requestFocusOnTouch(v, event));
    }

    /**
     * Returns false so the touch is not consumed and scrolling still works.
     */
    private static boolean requestFocusOnTouch(View v, MotionEvent event) {
        v.requestFocusFromTouch();
        return false;
    }

    /**
     * Checks the permission first, then the title, and compares question and answer only when the
     * original permission was question-and-answer and has not changed. Example: original QA, same
     * title, edited answer gives true.
     */
    private boolean hasChanges() {
        boolean isModified = false;
        if (originalItem != null) {
            if (permissionType != originalItem.getPermission()) {
                isModified = true;
            } else if (!originalItem.getTitle().equals(titleEdit.getText().toString())) {
                isModified = true;
            } else if (originalItem.getPermission() == PERMISSION_QA) {
                String question = questionEdit.getText().toString();
                String answer = answerEdit.getText().toString();
                if (!question.equals(originalItem.getQuestion()) || !answer.equals(originalItem.getAnswer())) {
                    isModified = true;
                }
            }
        }
        return isModified;
    }

    /**
     * Decides whether the public row is shown, based on the product type.
     */
    private boolean isSocialMode() {
        return BApp.isSupportedTemplateType(productType);
    }


    /**
     * Same flow as the hardware back key in onKeyUp: hide the keyboard, then ask before discarding
     * edits or finish at once.
     */
    private void onBackClicked(View v) {
        if (isRapidRepeat()) {
            return;
        }
        hideFocusedKeyboard();

        if (hasChanges()) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * Returns early when isRapidRepeat reports true. Otherwise either the confirmation dialog or
     * saveWork runs.
     */
    private void onSaveClicked(View v) {
        if (isRapidRepeat()) {
            return;
        }
        hideFocusedKeyboard();
        // A non-public choice on an item whose social state is unset or private first asks for confirmation.
        // Confirming calls onOkClick, which saves.
        if (PERMISSION_PUBLIC != this.permissionType && editingItem != null && !editingItem.isSocialUnsetOrPrivate()) {
            showPermissionWarning();
        } else {
            saveWork();
        }
    }

    /**
     * Builds the replacement text from digits '0' to '9' only, so pasting "12a3" inserts "123". A
     * non-null result always replaces the inserted text, and a null source yields "".
     */
    private static CharSequence filterDigits(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        if (src == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        int length = src.length();
        for (int i = 0; i < length; ++i) {
            char ch = src.charAt(i);
            if (ch < '0' || ch > '9') {
                continue;
            }
            builder.append(ch);
        }
        return builder;
    }

    /**
     * Puts the cursor after the existing question text and opens the keyboard. A failing
     * setSelection is logged, and the keyboard is still shown.
     */
    private void moveQuestionCursorToEnd() {
        try {
            questionEdit.setSelection(questionEdit.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSoftKeyboardView(questionEdit);
    }

    /**
     * Same as moveQuestionCursorToEnd for the password field.
     */
    private void movePasswordCursorToEnd() {
        try {
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSoftKeyboardView(passwordEdit);
    }

    /**
     * Reads all four fields whatever the permission, and shows the first validation message as a
     * toast instead of sending.
     */
    private void saveWork() {
        final String title = titleEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        final String question = questionEdit.getText().toString();
        final String answer = answerEdit.getText().toString();

        String errors = this.validateInput(title, permissionType, password, question, answer);

        if (!TextUtils.isEmpty(errors)) {
            showShortToast(errors);
            return;
        }

        // Masks are stripped before sending, so an untouched "****" goes out as an empty password
        // and "1234" as itself.
        final String passwordText = password.replace(MASK_CHAR, "");
        submitWork(accountName, originalItem.getWorkNo(),
                permissionType,
                title, passwordText,
                question, answer);

    }

    /**
     * Digits first, then at most four characters. setFilters replaces any filters the field had,
     * and a null field is ignored.
     */
    public static void setDigitFilter(EditText numberEdit) {
        if (numberEdit == null) {
            return;
        }
        InputFilter[] filters = {
                (src, start, end, dst, dstart, dend) -> filterDigits(src, start, end, dst, dstart,
                        dend),
                new InputFilter.LengthFilter(4),
        };
        numberEdit.setFilters(filters);
    }

    /**
     * Confirming closes the screen without saving; cancelling keeps the user on it with the edits
     * intact.
     */
    private void showDiscardDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, "放弃修改?",
                "取消", "确定", listener);
        dialog.show();
    }

    /**
     * Tag and data are null, so onOkClick cannot tell this dialog apart from others; it saves
     * regardless.
     */
    private void showPermissionWarning() {
        MessageDialogFragment.showDialogWithExtraData(getSupportFragmentManager(),
                "查看权限修改为非公开会将此作品从圈子撤稿，确定修改？", "取消", "确定",
                null, null);
    }

    /**
     * Returns null for a null context or item. The keys written here are the ones readArguments
     * reads back; the social flag is added only for supported template types.
     */
    public static Intent createIntent(Context context, WorksItem item) {
        if (context == null || item == null) {
            return null;
        }
        Intent intent = new Intent(context, WorksModifyActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putParcelable(EXTRA_KEY_BUNDLE_DETAIL, item);
        bundle.putString(EXTRA_PRODUCT_TYPE, item.resolveProductType());
        if (BApp.isSupportedTemplateType(item.resolveProductType())) {
            bundle.putInt(EXTRA_KEY_SOCIAL_MODE, SOCIAL_MODE_ON);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Every branch first clears all icons and then marks one. The keyboard flag matters only for
     * question-and-answer and password, where focus is requested and moving the cursor is posted
     * until after the inputs become visible.
     */
    private void switchPermission(int permission, boolean showSoftKeyboardIfNeed) {
        permissionType = permission;
        hidePermissionIcons();
        switch (permissionType) {
            case PERMISSION_SHARE:
                shareIcon.setVisibility(View.VISIBLE);
                hideKeyboardView(titleEdit);
                hidePermissionInputs();
                break;
            case PERMISSION_PASSWORD:
                // 密码
                questionLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);

                passwordIcon.setVisibility(View.VISIBLE);
                passwordLabel.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                if (showSoftKeyboardIfNeed) {
                    passwordEdit.requestFocus();
                    passwordEdit.post(() -> {
                        movePasswordCursorToEnd();
                    });
                }
                break;
            case PERMISSION_QA:
                qaIcon.setVisibility(View.VISIBLE);

                questionLayout.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);

                passwordLabel.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.GONE);
                if (showSoftKeyboardIfNeed) {

                    questionEdit.requestFocus();
                    questionEdit.post(() -> {
                        moveQuestionCursorToEnd();
                    });
                }
                break;
            case PERMISSION_SECRET:
                secretIcon.setVisibility(View.VISIBLE);
                hideKeyboardView(titleEdit);
                hidePermissionInputs();
                break;
            // Covers PERMISSION_PUBLIC and any code not listed above.
            default:
                publicIcon.setVisibility(View.VISIBLE);
                hideKeyboardView(titleEdit);
                hidePermissionInputs();
                break;
        }
    }

    private WorksItem getWorksItem() {
        return this.editingItem;
    }

    /**
     * Both results clear submitting and hide the loading view. Only success sets RESULT_OK with
     * editingItem and finishes.
     */
    @Override
    public void onMessage(final Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_SAVE_SUCCESS:
                submitting = false;
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }

                showLongToast("修改成功");

                Intent intent = new Intent();
                Bundle bundle = new Bundle(1);
                bundle.putParcelable(EXTRA_KEY_BUNDLE_DETAIL, editingItem);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                BApp.enableRewardAd = BApp.enableCollage = true;
                // The event name depends on the product type; for types not listed here no event
                // is posted, though the result is still set.
                String event = null;
                if (FeatureConfig.isQwVideo(productType)) {
                    event = "AlbumWorksSettingChanged";
                } else if (FeatureConfig.isTuwen(productType)) {
                    event = "ArticleWorksSettingChanged";
                } else if (FeatureConfig.isMvAlbum(productType)) {
                    event = "MvAlbumWorksSettingChanged";
                } else if (FeatureConfig.isTextAlbum(productType)) {
                    event = "TextAlbumWorksSettingChanged";
                }
                if (!TextUtils.isEmpty(event)) {
                    MessageEvent.postEvent(new MessageEvent(event, editingItem));
                }
                finish();
                break;
            case MSG_SAVE_FAILED:
                submitting = false;
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                // Shows the server's description when the callback supplied one, otherwise a
                // generic failure text.
                if (msg.obj != null) {
                    showShortToast(msg.obj.toString());
                } else {
                    showShortToast("修改失败");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Public, question-and-answer and password ask for the keyboard so their inputs can be filled;
     * share and secret have no input and pass false.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (isRapidRepeat()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.power_public_layout) {
            switchPermission(PERMISSION_PUBLIC, true);
        } else if (id == R.id.power_share_layout) {
            switchPermission(PERMISSION_SHARE, false);
        } else if (id == R.id.permission_qa_layout) {
            switchPermission(PERMISSION_QA, true);
        } else if (id == R.id.power_pwd_layout) {
            switchPermission(PERMISSION_PASSWORD, true);
        } else if (id == R.id.power_secret_layout) {
            switchPermission(PERMISSION_SECRET, false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logError(TAG, "onCreate");

        // Saved state takes priority over the intent extras, so a recreated activity restores the
        // work it was saving and not a fresh launch.
        boolean readready = this.readArguments(savedInstanceState == null ?
                getIntent().getExtras() : savedInstanceState);
        if (!readready) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        // The order matters: views are found before setupViews wires them, and bindDataToViews
        // sets permissionType before switchPermission displays it.
        setContentView(R.layout.activity_modifyworks);

        findInputViews();
        getResources().getDimensionPixelOffset(R.dimen.corner_radius);

        setupTitleBar();

        setupViews();

        bindDataToViews();

        switchPermission(permissionType, false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // backPressed is read and reset on every key up, so a back key-up triggers the discard
        // check only when that flag was set beforehand.
        boolean preBackPressed = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {

            if (preBackPressed) {
                hideFocusedKeyboard();

                if (hasChanges()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
            }
            // The back key-up is always consumed here, so the base class never handles it.
            return true;
        }

        return super.onKeyUp(keyCode, event);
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
        // Stores the same three values readArguments reads, keeping the original work rather than
        // the edited copy.
        outState.putParcelable(EXTRA_KEY_BUNDLE_DETAIL, originalItem);
        outState.putString(EXTRA_PRODUCT_TYPE, productType);
        outState.putInt(EXTRA_KEY_SOCIAL_MODE, socialMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onOkClick(String tag, String data) {
        saveWork();
    }

    @Override
    public void onCancelClick(String tag, String data) {

    }
}
