/*
 * Screen where the signed-in user turns a work's comment, reward and photo-preview switches on or
 * off, and can pick a group (circle) to publish the work to. Arguments come from an Intent built
 * by newIntent or newIntentByWorkNo, or from saved state under the same keys. onCreate then fills
 * a GroupSelectAdapter, fetches the work details if none were passed, and loads groups when social
 * mode applies. Network callbacks post MSG_ codes through handlers, and onMessage applies the
 * results to fields and the list. The flags articleLoading, submitting, groupLoading and
 * publishing keep overlapping requests and clicks from starting.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.model.ReqWork;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.GroupSelectAdapter;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * 设置作品相关的属性
 */
public class WorksSettingActivity extends BaseActivity implements SocialRequests.CircleJoinCallback {

    /**
     * Bound in bindViews, which runs only after setContentView.
     */
    TextView backButton;
    TextView titleView;
    TextView nextButton;
    RecyclerView groupsList;


    /**
     * Values sent to the server for each switch in saveSettings; a stored flag above zero counts
     * as enabled.
     */
    static public final int FLAG_ENABLED = 1;
    static public final int FLAG_DISABLED = 0;

    /**
     * Message codes handled in onMessage: 1 and 2 show and hide the cover, and each later pair is
     * a success code followed by its failure code.
     */
    private final static int MSG_SHOW_LOADING   = 1;
    private final static int MSG_HIDE_LOADING   = 2;
    private final static int MSG_WORK_LOADED    = 11;
    private final static int MSG_WORK_FAILED    = 12;
    private final static int MSG_SETTING_SAVED    = 41;
    private final static int MSG_SETTING_FAILED    = 42;
    private final static int MSG_GROUP_LOADED   = 51;
    private final static int MSG_GROUP_FAILED   = 52;
    private final static int MSG_PUBLISHED     = 61;
    private final static int MSG_PUBLISH_FAILED     = 62;




    /**
     * accountId is read from Account in onCreate, never from the arguments; workNo and productType
     * come from the arguments.
     */
    private String accountId;
    private String workNo;
    private String productType;


    /**
     * Null when the screen is started by work number; it is filled later by MSG_WORK_LOADED or by
     * the result from WorksModifyActivity.
     */
    private WorksItem workItem;

    /**
     * Request code for the edit screen opened in openWorkModify and matched in onActivityResult.
     */
    private static final int REQUEST_WORK_MODIFY = 1;
    private static final String SOCIAL_MODE_EXTRA = "EXTRA_SOCIAL_MODE";
    private static final String WORKS_CONTRIBUTE_EXTRA ="EXTRA_WORKS_CONTRIBUTE";

    /**
     * 1 when the product type is a supported template type, otherwise 0; it is saved and restored,
     * while isSocialMode recomputes from productType.
     */
    private int socialMode;

    /**
     * Group the work is published to; zero or less means none, and publishToGroup refuses that.
     */
    private long groupId;


    /**
     * When true, finishing after a publish or a confirmed discard returns EXTRA_PUBLISH_TO_GROUP
     * to the caller.
     */
    private boolean contributeMode;


    /**
     * Receives the publish results posted from the CircleJoinCallback methods.
     */
    final WeakHandler handler = new WeakHandler(this);

    private final GroupSelectAdapter adapter = new GroupSelectAdapter(1);


    /**
     * Returns null when the context or the work is missing. Because the work itself is bundled,
     * onCreate finds workItem set and skips the fetch; the product type is resolved from the item.
     */
    public static Intent newIntent(Context context, WorksItem worksItem,long groupId,boolean contributeMode) {
        if (context == null || worksItem == null) {
            return null;
        }
        Intent intent = new Intent(context, WorksSettingActivity.class);
        Bundle data = new Bundle(4);
        data.putParcelable("KEY_WORK_DETAIL", worksItem);
        data.putString("KEY_PRODUCT_TYPE", worksItem.resolveProductType());
        data.putString("KEY_WORK_NO", worksItem.getWorkNo());
        data.putLong("KEY_GROUP_ID",groupId);
        data.putBoolean(WORKS_CONTRIBUTE_EXTRA,contributeMode);
        if (BApp.isSupportedTemplateType(worksItem.resolveProductType())) {
            data.putInt(SOCIAL_MODE_EXTRA, 1);
        }
        intent.putExtras(data);

        return intent;
    }

    /**
     * No work detail is bundled, so onCreate will fetch it; the product type is parsed from the
     * work number instead.
     */
    public static Intent newIntentByWorkNo(Context context, String workNo,long groupId,boolean contributeMode) {
        if (context == null || TextUtils.isEmpty(workNo))   return null;

        Intent intent = new Intent(context, WorksSettingActivity.class);
        Bundle data = new Bundle(4);
        data.putString("KEY_PRODUCT_TYPE", WorksItem.parseProductType(workNo));
        data.putString("KEY_WORK_NO", workNo);
        data.putLong("KEY_GROUP_ID",groupId);
        data.putBoolean(WORKS_CONTRIBUTE_EXTRA,contributeMode);
        if (BApp.isSupportedTemplateType(WorksItem.parseProductType(workNo))) {
            data.putInt(SOCIAL_MODE_EXTRA, 1);
        }
        intent.putExtras(data);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved bundle wins over the launch extras; both use the same keys.
        readArguments((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);

        this.accountId = Account.getCurrentUserId();
        // Without a work number or a signed-in user nothing can be loaded or saved, so the screen
        // closes before any layout is set.
        if (TextUtils.isEmpty(this.workNo) || TextUtils.isEmpty(this.accountId)) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        adapter.setOpenUid(productType);

        setContentView(R.layout.activity_works_setting);

        bindViews();

        // setupList needs the views from bindViews, and refreshWorkItem needs the adapter wired,
        // hence this order.
        setupList();
        refreshWorkItem();
        if (this.workItem == null) {
            fetchWorkArticle();
        }
        if (isSocialMode()) {
            loadGroupInfo();
        }
    }




    /**
     * Pushes the current work into the adapter. Nothing happens when the work is null, so callers
     * can invoke it unconditionally.
     */
    private void refreshWorkItem() {
        if (this.workItem == null)  return;

        this.adapter.setWorksItem(this.workItem);
    }


    private void readArguments(Bundle args) {
        if (args == null)   return;

        this.workNo = args.getString("KEY_WORK_NO");
        this.productType = args.getString("KEY_PRODUCT_TYPE");
        this.workItem = args.getParcelable("KEY_WORK_DETAIL");
        this.socialMode = args.getInt(SOCIAL_MODE_EXTRA,0);
        this.groupId = args.getLong("KEY_GROUP_ID");
        this.contributeMode = args.getBoolean(WORKS_CONTRIBUTE_EXTRA);

    }

    /**
     * Writes every key that readArguments reads, so a recreated screen restores the same state.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putString("KEY_WORK_NO", this.workNo);
        outState.putParcelable("KEY_WORK_DETAIL", this.workItem);
        outState.putString("KEY_PRODUCT_TYPE", this.productType);
        outState.putInt(SOCIAL_MODE_EXTRA, this.socialMode);
        outState.putLong("KEY_GROUP_ID",this.groupId);
        outState.putBoolean(WORKS_CONTRIBUTE_EXTRA,this.contributeMode);

        super.onSaveInstanceState(outState);
    }

    private void bindViews() {

        backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        nextButton = (TextView) findViewById(R.id.btn_titlebar_next);
        groupsList = (RecyclerView) findViewById(R.id.groups_list_layout);

        // Both buttons go through onViewClicked, which drops rapid repeat taps.
        backButton.setOnClickListener(view -> onViewClicked(view));
        nextButton.setOnClickListener(view -> onViewClicked(view));
    }

    private void setupList() {


        // Each switch callback ignores taps while a save is running, flips the view's selected
        // state at once, then calls saveSettings with exactly one true argument naming that
        // switch. If the save fails, MSG_SETTING_FAILED refreshes from the unchanged workItem,
        // which puts the switch back.
        this.adapter.setItemListener(new GroupSelectAdapter.ItemActionListener() {
            @Override
            public void onCommentClick(View view) {

                if (submitting) return;

                view.setSelected(!view.isSelected());

                saveSettings(true,false,false);

            }

            @Override
            public void onGroupClick(GroupBean groupBean) {
                WorksSettingActivity.this.selectGroup(groupBean);
            }

            @Override
            public void onScanClick() {
                WorksSettingActivity.this.openWorkModify();
            }

            @Override
            public void onPreviewClick(View view) {
                if (submitting) return;

                view.setSelected(!view.isSelected());

                saveSettings(false,false,true);

            }

            @Override
            public void onDonateClick(View view) {
                if (submitting) return;

                view.setSelected(!view.isSelected());

                saveSettings(false,true,false);
            }
        });

        // Shows the cached shared group list at once; MSG_GROUP_LOADED swaps in the list again
        // once loadGroupInfo finishes.
        this.adapter.setGroups(SocialRequests.sharedGroups);

        this.adapter.setShowHeader(isSocialMode());

        groupsList.setLayoutManager(new LinearLayoutManager(this));

        disableChangeAnimations(groupsList);

        groupsList.setAdapter(this.adapter);

        this.titleView.setText("设置");

        this.nextButton.setText("完成");

        // The finish button is shown or hidden purely by the feature gate.
        if (FeatureGate.isFinishButtonHidden()){
            this.nextButton.setVisibility(View.GONE);
        }else{
            this.nextButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Both conditions must hold: with the social gate off this is false for every product type.
     */
    private boolean isSocialMode() {
        if (!FeatureGate.isSocialEnabled()) return false;

        return BApp.isSupportedTemplateType(this.productType);
    }

    private void onViewClicked(View view) {
        if (null == view) {
            return;
        }
       if (isRapidRepeat())  return;


        switch (view.getId()) {

            case R.id.btn_titlebar_back:

                confirmDiscard();

                break;
            case R.id.btn_titlebar_next:

                // Contribute mode always tries to publish, and outside it a selected group also
                // publishes. For example, contributeMode false with groupId 0 just closes, while
                // contribute mode with groupId 0 gets a toast from publishToGroup instead.
                if (this.contributeMode) {
                    publishToGroup(this.groupId, this.workNo);
                }
                else if (this.groupId > 0) {
                    publishToGroup(this.groupId,this.workNo);
                }else{
                    //其它模式下仅关闭
                    finish();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Outside contribute mode the screen closes without setting a result here. In contribute mode
     * the user must confirm, and confirming returns RESULT_OK with EXTRA_PUBLISH_TO_GROUP true;
     * cancelling keeps the screen open.
     */
    private void confirmDiscard() {
        if (!this.contributeMode) {
            //其它模式下仅关闭
            finish();

            return;
        }

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                Intent data = new Intent();
                data.putExtra("EXTRA_PUBLISH_TO_GROUP", true);

                setResult(RESULT_OK, data);

                finish();
            }
        };

        new ConfirmDialog(this, "放弃投稿？", "取消", "放弃", listener).show();
    }

    /**
     * Toggles the choice: tapping the already-selected group clears it to 0, and any other group
     * becomes selected. Taps are ignored while a publish is in progress.
     */
    private void selectGroup(GroupBean groupBean) {
        if (null == groupBean)  return;

        if (this.publishing)    return;

        if (this.adapter.getSelectedGroupId() == groupBean.getGroupId()) {
            this.adapter.setSelectedGroupId(0);
            this.groupId = 0;
        } else {
            this.adapter.setSelectedGroup(groupBean);
            this.groupId = groupBean.getGroupId();
        }

        // The whole list is redrawn because both the old and the new selected rows change.
        this.adapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen's result is handled. RESULT_OK is passed on so the caller learns
        // the work changed even if no extras come back.
        switch (requestCode) {
            case REQUEST_WORK_MODIFY:
                if (resultCode != RESULT_OK) {
                    return;
                }

                setResult(RESULT_OK);

                Bundle args = data.getExtras();
                if (args == null) {
                    return;
                }
                try {
                    this.workItem = args.getParcelable("KEY_WORK_DETAIL");
                    // Keeps the product type known at launch on the returned work.
                    if (this.workItem != null && this.productType != null) {
                        this.workItem.setProductType(this.productType);
                    }

                    refreshWorkItem();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applies results that the network callbacks post by code.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg)    return;

        switch (msg.what) {
            case MSG_SHOW_LOADING: {
                showTransparentCover();
                break;
            }
            case MSG_HIDE_LOADING: {
                removeCoverOnUi();
                break;
            }
            // Replaces the work with the loaded object and pushes it to the adapter.
            case MSG_WORK_LOADED: {
                this.workItem = (WorksItem) msg.obj;

                refreshWorkItem();

                break;
            }
            case MSG_WORK_FAILED: {

                String desc = null != msg.obj ? msg.obj.toString() : "出错了";

                showShortToast(desc);

                break;
            }
            // Copies all three values the request was built from into workItem, so the next toggle
            // starts from the saved state. For example, comment flag 1 is toggled, 0 is sent, and
            // 0 is stored here.
            case MSG_SETTING_SAVED:{
                removeCoverOnUi();

                this.submitting = false;

                if (this.workItem!=null){
                    if(msg.obj instanceof SettingValues){
                        SettingValues settings=(SettingValues)msg.obj;
                        this.workItem.setCommentFlag(settings.allowComment);
                        this.workItem.setDonateFlag(settings.allowReward);
                        this.workItem.setImagePreviewFlag(settings.allowViewPhoto);

                        refreshWorkItem();
                    }
                }

                showShortToast("设置成功");
                setResult(RESULT_OK);

                break;
            }
            // workItem was not changed, so the refresh returns the flipped switch to its previous
            // state.
            case MSG_SETTING_FAILED:{
                removeCoverOnUi();

                this.submitting = false;

                String desc = msg.obj!=null ? msg.obj.toString() : "出错了";

                showShortToast(desc);

                //刷新界面，放弃修改
                refreshWorkItem();

                break;
            }

            // Reapplies groupId so a group passed in the arguments appears selected once the list
            // arrives.
            case MSG_GROUP_LOADED: {
                this.groupLoading = false;

                this.adapter.setGroups(SocialRequests.sharedGroups);

                this.adapter.setSelectedGroupId(this.groupId);

                this.adapter.notifyDataSetChanged();

                break;
            }
            case MSG_GROUP_FAILED: {
                this.groupLoading = false;

                String desc = null != msg.obj ? msg.obj.toString() : "出错了";

                showShortToast(desc);

                break;
            }
            // The result carries EXTRA_PUBLISH_TO_GROUP only in contribute mode, and the screen
            // then closes.
            case MSG_PUBLISHED: {
                removeCoverOnUi();

                final Intent data = new Intent();
                if (this.contributeMode) {
                    data.putExtra("EXTRA_PUBLISH_TO_GROUP",true);
                }

                setResult(RESULT_OK, data);

                finish();

                break;
            }
            case MSG_PUBLISH_FAILED: {
                removeCoverOnUi();

                String desc = null != msg.obj ? msg.obj.toString() : "出错了";

                showShortToast(desc);

                break;

            }


            default: {
                break;
            }
        }
    }


    /**
     * Reacts to the ContributeSuccess event posted in onSuccess2 or elsewhere. A matching work
     * number sets social state 2 and permission 4 on the work and redraws the list.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent msg) {

        if ("ContributeSuccess".equals(msg.getAction())) {
            //投稿成功，更新作品状态并刷新界面
            if ( this.workItem!=null && this.workItem.getWorkNo().equals(msg.getExtra())) {

                this.workItem.setSocialState(2);
                this.workItem.setPermission(4);

                this.adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * publishing is set in onStart2 and cleared in both outcomes, which blocks selectGroup until
     * the join request ends.
     */
    @Override
    public void onFailure3(long groupId, String workNo, int status, String desc) {
        removeCoverOnUi();
        Message.obtain(this.handler, MSG_PUBLISH_FAILED, desc).sendToTarget();

        this.publishing = false;
    }

    @Override
    public void onStart2(long groupId, String workNo) {
        this.publishing = true;
        showTransparentCover();
    }

    @Override
    public void onSuccess2(long groupId, String workNo) {
        removeCoverOnUi();
        Message.obtain(this.handler, MSG_PUBLISHED).sendToTarget();
        // Broadcasting the event lets other listeners, including onEventReceived here, update the
        // work's state.
        MessageEvent.postEvent(new MessageEvent("ContributeSuccess", workNo, groupId));

        this.publishing = false;
    }


    /**
     * Every back key-up is consumed. The inherited backPressed flag is reset on each key-up, and
     * the discard dialog opens only if it was set beforehand.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean lastPressed = this.backPressed;
        this.backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (lastPressed)    confirmDiscard();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Snapshot of the three flags after one toggle, sent with MSG_SETTING_SAVED so the handler
     * stores exactly what was requested.
     */
    private static class SettingValues{
        final int allowComment;
        final int allowReward;
        final int allowViewPhoto;

        public SettingValues(int allowComment,int allowReward,int allowViewPhoto) {
            this.allowComment=allowComment;
            this.allowReward=allowReward;
            this.allowViewPhoto=allowViewPhoto;
        }
    }

    /**
     * 设置开关
     */
    private void saveSettings(boolean allowComment,boolean allowReward,boolean allowViewPhoto) {

       // Exactly one switch is toggled per call, checked in the order comment, reward, preview,
       // and only that field goes in the request. The new value is the inverse of the work's
       // current flag: above 0 becomes FLAG_DISABLED, and 0 or below becomes FLAG_ENABLED. For
       // example, donate flag 1 with allowReward true sends allowreward 0 and keeps the other two
       // values.
       if (TextUtils.isEmpty(this.workNo) || TextUtils.isEmpty(this.accountId) || this.workItem==null) return;

       // With no switch named there is nothing to send.
       if (!allowComment && !allowReward && !allowViewPhoto)   return;

        try {
            // Blocks a second save until the callback or onMessage clears the flag.
            if (this.submitting) return;
            this.submitting = true;
            showTransparentCover();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photoworks.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            TemplateApiService httpService = retrofit.create(TemplateApiService.class);

            // Account parameters from DataHelper plus the work number; the toggled field is added
            // below.
            Map<String,Object> params= DataHelper.createAccountParams();
            params.put("workno", DataHelper.nullToEmpty(this.workNo));

            int allowCommentValue=workItem.getCommentFlag();
            int allowRewardValue=workItem.getDonateFlag();
            int allowViewPhotoValue=workItem.getImagePreviewFlag();

            if (allowComment){
                allowCommentValue=allowCommentValue>0? FLAG_DISABLED:FLAG_ENABLED;
                params.put("allowcomment", allowCommentValue);
            }else if(allowReward){
                allowRewardValue=allowRewardValue>0?FLAG_DISABLED:FLAG_ENABLED;
                params.put("allowreward", allowRewardValue);
            }else{
                allowViewPhotoValue=allowViewPhotoValue>0?FLAG_DISABLED:FLAG_ENABLED;
                params.put("allowviewphoto", allowViewPhotoValue);
            }

           // Built before sending so the success path applies the same values that went to the
           // server.
           final SettingValues settings=new SettingValues(allowCommentValue, allowRewardValue, allowViewPhotoValue);

            final Handler presenter = new ActivityPresenter(this);



            httpService.saveWorkSetting(params).enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    // Cleared in the callback and again in onMessage, so either path unblocks the
                    // switches.
                    WorksSettingActivity.this.submitting = false;

                    try {
                        BaseResult result = response.body();
                        if (result == null || !result.isSuccess()) {
                            String desc = result!=null ? result.getResultdesc() : null;
                            Message.obtain(presenter, MSG_SETTING_FAILED,desc).sendToTarget();
                            return;
                        }

                        Message.obtain(presenter, MSG_SETTING_SAVED,settings).sendToTarget();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        Message.obtain(presenter, MSG_SETTING_FAILED).sendToTarget();

                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    WorksSettingActivity.this.submitting = false;

                    t.printStackTrace();

                    Message.obtain(presenter, MSG_SETTING_FAILED).sendToTarget();;
                }
            });
        } catch (Exception ex) {
            // Clearing the flag lets later taps try again after the request could not be built.
            ex.printStackTrace();

            this.submitting = false;
        }
    }


    private boolean articleLoading;
    private boolean submitting;
    private boolean groupLoading;
    private boolean publishing;

    /**
     * 获取响应的文章信息
     */
    private void fetchWorkArticle() {
        // Only one fetch runs at a time; openWorkModify also checks this flag.
        if (this.articleLoading) return;

        if (TextUtils.isEmpty(workNo)) {
            showShortToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        this.articleLoading = true;

        final Handler presenter = new ActivityPresenter(this);
        final String workNoValue = this.workNo;

        // The cover shown here is hidden in both the success and failure paths before the outcome
        // message is sent.
        presenter.sendEmptyMessage(MSG_SHOW_LOADING);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoworks.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService apiService = retrofit.create(MainApiService.class);

        apiService.getWorkInfo(new ReqWork(accountId, workNoValue)).enqueue(new Callback<ResultData<ArticleModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ArticleModel>> call, @NonNull Response<ResultData<ArticleModel>> response) {
                WorksSettingActivity.this.articleLoading = false;

                presenter.sendEmptyMessage(MSG_HIDE_LOADING);

                try {
                    ResultData result = response.body();
                    if (result == null || !result.isSuccess() || null == result.data) {
                        String desc = result!=null ? result.getResultdesc() : null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_WORK_FAILED, desc));
                        return;
                    }

                    ((ArticleModel) result.data).buildDraftContents();

                    presenter.sendMessage(presenter.obtainMessage(MSG_WORK_LOADED, result.data));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    presenter.sendEmptyMessage(MSG_WORK_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ArticleModel>> call, @NonNull Throwable t) {
                t.printStackTrace();

                WorksSettingActivity.this.articleLoading = false;

                presenter.sendEmptyMessage(MSG_HIDE_LOADING);
                presenter.sendEmptyMessage(MSG_WORK_FAILED);
            }
        });
    }




    /**
     * 打开作品编辑
     */
    private void openWorkModify() {
        // Editing needs the full work. If it is absent, a fetch starts and the user is asked to
        // wait and tap again.
        if (this.articleLoading) {
            showShortToast("正在获取信息，请稍后");
            return;
        }
        if (this.workItem == null) {
            fetchWorkArticle();
            showShortToast("正在获取信息，请稍后");
            return;
        }

        Intent argsIntent = WorksModifyActivity.createIntent(this, this.workItem);
        if (null == argsIntent) {
            showShortToast("数据错误");
            return;
        }

        startActivityForResult(argsIntent, REQUEST_WORK_MODIFY);
    }





    private void publishToGroup(long groupId, String workNo) {
        // Checks the field rather than the parameter; both callers pass this.groupId, so they
        // agree. The result arrives through the CircleJoinCallback methods.
        if (this.groupId <= 0) {
            showLongToast("请选择一个圈子");

            return;
        }
        SocialRequests.joinCircle(this.accountId, groupId, workNo, this);
    }




    /**
     * 加载圈子列表
     *
     */
    private void loadGroupInfo() {
        // Uses its own handler. On success, onMessage rereads SocialRequests.sharedGroups rather
        // than taking a list from the callback.
        if (this.groupLoading)   return;

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        this.groupLoading = true;

        final Handler groupHandler = new WeakHandler(this);

        SocialRequests.loadGroups(this.accountId, new SocialRequests.GroupListCallback() {
            @Override
            public void onSuccess() {
                Message.obtain(groupHandler, MSG_GROUP_LOADED).sendToTarget();
                WorksSettingActivity.this.groupLoading = false;
            }

            @Override
            public void onStart() {
                WorksSettingActivity.this.groupLoading = true;
            }

            @Override
            public void onFailure(int status, String desc) {
                Message.obtain(groupHandler, MSG_GROUP_FAILED, desc).sendToTarget();
                WorksSettingActivity.this.groupLoading = false;
            }
        });
    }
}
