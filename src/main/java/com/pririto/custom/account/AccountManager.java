/*
 * Keeps the signed-in account for the app in one process-wide AccountManager. init loads the
 * stored user record from UserPrefs. requestAccount serves that record from memory while it is
 * fresh; otherwise it fetches it from the account service with Retrofit, copies it into the cached
 * User, writes it back to storage and notifies every waiting LoginListener on the main thread. The
 * fields uid, user, loggedIn, fresh, requesting and lastCheckTime are shared between callers and
 * the network callbacks, which reach them through the static peek and set helpers. Separate static
 * requests fetch order details, phone status and a login-independent AccountConfig, each reporting
 * through a CallbackDispatcher.
 */
package com.pririto.custom.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.album.TemplateFavoriteManager;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseRequest;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.UserPrefs;
import com.pririto.custom.ecard.ECardRepository;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.DesUtils;
import com.pririto.custom.util.FormatUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用户信息管理
 */
public class AccountManager {
    public static final String FAKE_PARTNER_UNION_ID = "FakePartnerUnionId";

    public static final String ACCOUNT_USERNAME = "account_userniname";
    public static final String ACCOUNT_PASSWORD = "account_password";
    public static final String ACCOUNT_PASSWORD_TEMP = "account_password_temp";
    public static final String ACCOUNT_EMAIL = "account_email";
    public static final String ACCOUNT_PHONE = "account_phone";
    public static final String ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_OPEN_ID = "account_open_id";
    public static final String ACCOUNT_NICKNAME = "account_niname";
    public static final String ACCOUNT_AVATAR = "account_avatar";
    public static final String ACCOUNT_PARTNER_TYPE = "account_partner_type";
    public static final String ACCOUNT_PARTNER_ID = "account_partner_id";
    public static final String ACCOUNT_PARTNER_UNION_ID = "account_partner_unionid";
    public static final String ACCOUNT_HOME_PAGE = "account_home_page";

    /**
     * Key passed to DesUtils both when the password and session are written and when they are read
     * back, so changing it leaves already stored values unreadable.
     */
    private static final String CIPHER_SEED = "personalappfactory";

    /**
     * Property names in UserPrefs that readUserFromStorage and saveUserToStorage use for the
     * stored user record; the two methods must keep using the same names.
     */
    private static final String UID_KEY = "user.uid";
    private static final String OPEN_ID_KEY = "user.openid";
    private static final String PARTNER_UNION_ID_KEY = "user.partnerUnionId";
    private static final String PARTNER_TYPE_KEY = "user.partnerType";
    private static final String PARTNER_UID_KEY = "user.partnerUid";

    private static final String PARTNER_ACCESS_TOKEN_KEY = "user.partnerAccessToken";
    private static final String PARTNER_EXPIRES_IN_KEY = "user.partnerExpiresIn";

    private static final String NAME_KEY = "user.name";
    private static final String FACE_KEY = "user.face";
    private static final String EMAIL_KEY = "user.email";
    private static final String PHONE_KEY = "user.phone";
    private static final String XMID_KEY = "user.xmid";
    private static final String COMPANY_KEY = "user.company";
    private static final String JOB_TITLE_KEY = "user.jobTitle";
    private static final String LOCATION_KEY = "user.location";
    private static final String FOLLOWERS_KEY = "user.followers";
    private static final String FANS_KEY = "user.fans";
    private static final String SCORE_KEY = "user.score";
    private static final String USER_SIGN_KEY = "user.userSign";

    /**
     * The values under these two keys are stored DES-encrypted with CIPHER_SEED, or as an empty
     * string when there is nothing to store.
     */
    private static final String PWD_KEY = "user.pwd";
    private static final String SECRET_KEY_PROP = "user.secretKey";


    private static final String IS_REMEMBER_ME_KEY = "user.isRememberMe";
    /**
     * Holds the text form of the loggedIn field as saveUserToStorage writes it, not the user's own
     * isLogin value.
     */
    private static final String IS_LOGIN_KEY = "user.isLogin";
    /**
     * Set from the stored login flag by loadFromStorage, from user.isLogin() by updateUser, and
     * cleared by logout and clearSession.
     */
    private boolean loggedIn;

    /**
     * Stays null until init runs; until then every property read returns null and every write or
     * removal does nothing.
     */
    private Context context;
    /**
     * Kept apart from user: getUid reads the cached User's id, getUidField reads this field, and
     * setUid can change this one alone. refreshUserInfo compares against this field to drop stale
     * responses.
     */
    private String uid;
    /**
     * Milliseconds of the last successful account fetch. It starts at 0, so the first
     * isCacheExpired call always reports expired.
     */
    private long lastCheckTime;
    private User user;

    /**
     * 不要用这个管理userInfo，这个是没有登录一样有的数据！
     */
    private static AccountConfig userInfo;

    /**
     * Created lazily by getInstance with double-checked locking on INSTANCE_LOCK; the constructor
     * is private, so this is the only instance.
     */
    private static AccountManager instance;
    private static final Object INSTANCE_LOCK=new Object();

    /**
     * Every listener callback is posted through this handler, so LoginListener methods always run
     * on the main thread, even when the result comes from a network thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only after a successful fetch or updateUser; while it stays true and the cache has not
     * expired, requestAccount answers from memory without a request.
     */
    private boolean fresh;
    /**
     * Guards refreshUserInfo so that only one account request is in flight; later callers just add
     * their listener and get the same result.
     */
    private boolean requesting;

    /**
     * These static helpers read and write the instance fields on behalf of the anonymous Retrofit
     * callbacks, which always pass AccountManager.this.
     */
    static boolean peekLoggedIn(AccountManager it) {
        return it.loggedIn;
    }

    static User peekUser(AccountManager it) {
        return it.user;
    }

    static String peekUid(AccountManager it) {
        return it.uid;
    }

    /**
     * 设置最新标志
     */
    static void setFresh(AccountManager it, boolean fresh) {
        it.fresh = fresh;
    }

    /**
     * 设置最后检查时间
     */
    static void setLastCheckTime(AccountManager it, long time){
        it.lastCheckTime = time;
    }

    /**
     * 设置用户信息
     */
    static void setUser(AccountManager it, User user) {
        it.user = user;
    }

    /**
     * 设置查询标志
     */
    static void setRequesting(AccountManager it, boolean requesting) {
        it.requesting = requesting;
    }

    /**
     * 保存用户信息
     */
    static void persistUser(AccountManager it, User user) {
        it.saveUserToStorage(user);
    }

    /**
     * 通知listener查询失败
     */
    static void flushFailures(AccountManager it){
        it.notifyPendingFailure();
    }

    /**
     * 通知listener查询成功
     */
    static void flushSuccesses(AccountManager it, Account account){
        it.notifyPendingSuccess(account);
    }

    /**
     * 获取用户附加信息
     */
    static AccountConfig peekUserInfo() {
        return userInfo;
    }

    /**
     * 保存用户附加信息
     * @param info
     */
    static void setUserInfo(AccountConfig info) {
        AccountManager.userInfo = info;
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from creating two managers.
     */
    public static AccountManager getInstance(){
         if(instance != null){
             return instance;
         }
         //When many of the threads enter in this function concurrently,but only one of them
         //could get into this block (We should use 'static Object' as a lock,Object must be static)
         synchronized (INSTANCE_LOCK) {
             if (instance == null) {
                 //As there is only one thread in execution,here it is a thread-safe;
                 instance = new AccountManager();
             }
         }
         return instance;
    }

    /**
     * Pending callers of requestAccount. Access is always synchronized on the list itself, because
     * callbacks flush and clear it while callers add and remove entries.
     */
    private final ArrayList<LoginListener> listeners = new ArrayList<>();

    private AccountManager() {
    }

    /**
     * Fetches the details of one order for a session. It fails without calling start when the
     * session or order number is empty or there is no network, so callers only see start once a
     * request is really sent.
     */
    public static void queryOrder(@NonNull String sessionId, @NonNull String orderNo, LoadCallback<OrderInfo> callback){
        final CallbackDispatcher<OrderInfo> handler = new CallbackDispatcher<>(callback);

        if(TextUtils.isEmpty(sessionId)){
            handler.fail(-1, "用户未登录!");
            return;
        }

        if(TextUtils.isEmpty(orderNo)){
            handler.fail(-1, "订单号错误!");
            return;
        }

        if(!BApp.isNetworkAvailable()){
            handler.fail(-1, "无法访问到网络!");
            return;
        }

        try {
            handler.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photobook.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi serviceV3 = retrofit.create(AccountApi.class);
            // The request parameters are built from the session id and then get the order number
            // under the key orderno.
            Map<String, Object> params = DataHelper.createParams(sessionId);
            params.put("orderno", orderNo);
            Call<ResultData<OrderInfo>> call = serviceV3.getMemberOrderInfo(params);
            call.enqueue(new Callback<ResultData<OrderInfo>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<OrderInfo>> call, @NonNull Response<ResultData<OrderInfo>> response) {
                    try {
                        ResultData<OrderInfo> body = response.body();
                        // Success needs a body marked successful and non-null data. A body that
                        // fails this check passes the server's own result code and description
                        // through. Retrofit returns a null body for non-2xx responses, and that
                        // case gets the generic -1 error.
                        if (body != null && body.isSuccess() && null != body.data) {
                            handler.success(body.data);
                        } else if (body != null) {
                            handler.fail(body.result, body.resultdesc);
                        } else {
                            handler.fail(-1, "出错了!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.fail(-1, "出错了!");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<OrderInfo>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    handler.fail(-1, "出错了!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.fail(-1, "出错了!");
        }
    }

    /**
     * Restores the cached account from storage. A missing record or one with an empty id counts as
     * logged out, and logout then also resets push, session keys and the other per-user stores.
     */
    private void loadFromStorage(){
        User tempUser = readUserFromStorage();
        if (tempUser == null || TextUtils.isEmpty(tempUser.getId())) {
            logout();
        } else {
            user = tempUser;
            uid = user.getId();
            // The login state comes from the stored flag, not from the id alone, so a stored id
            // with the flag false leaves isLoggedIn false.
            loggedIn = user.isLogin();
        }
    }

    /**
     * Stores the context, which all storage access needs. The stored user is loaded only when
     * BaseActivity.appReady is already set; otherwise the manager stays empty until a later
     * updateUser or setUid. It returns this so calls can be chained.
     */
    public AccountManager init(@NonNull Context context) {
        this.context = context;
        if (BaseActivity.appReady) {
            loadFromStorage();
        }
        return this;
    }

    /**
     * The cache expires when the last check is more than 30 days away in either direction
     * (Math.abs), or when it happened before the start of the current day. With lastCheckTime 0
     * the first branch always fires.
     */
    private boolean isCacheExpired(){
        long diff = Math.abs(System.currentTimeMillis() - lastCheckTime) / 1000L;
        if(diff>60*60*24*30){
            //大于30天，重新查询
            return true;
        }else {
            //当天第一次查询，则重新查询
            long today = System.currentTimeMillis();
            // Integer division cuts the current time down to UTC midnight: 100,000,000 ms becomes
            // 86,400,000. Subtracting 8 hours then moves the cutoff to 57,600,000, and a
            // lastCheckTime of 60,000,000 counts as today.
            today = (today / 86400000L) * 86400000L;
            today -= 3600000L * 8; //UTC => CTT
            return !(lastCheckTime >= today);
        }
    }

    public String getFace() {
        return (user != null) ? user.getAvatarUrl() : null;
    }

    public String getUid() {
        return (user != null) ? user.getId() : null;
    }

    /**
     * The cached User is handed over as the Account argument of onSuccess4.
     */
    private void notifyUser(LoginListener listener) {
        listener.onSuccess4(user);
    }

    private static void notifyAccount(LoginListener listener, Account account) {
        listener.onSuccess4(account);
    }

    public void requestAccount(LoginListener listener){
        requestAccountWithRefresh(listener, false);
    }

    /**
     * Null listeners are ignored. A forced refresh or an expired cache clears fresh first. A fresh
     * cache posts the cached user at once. An empty uid posts onFailure2. Otherwise the listener
     * is queued once (equals-based) and a fetch starts, or the fetch already in flight is joined.
     */
    public void requestAccountWithRefresh(LoginListener listener, boolean refresh){
        if(null==listener){
            return;
        }
        if(refresh){
            setFresh(this, false);
        }
        if (isCacheExpired()) {
            setFresh(this, false);
        }
        if(fresh){
            mainHandler.post(() -> notifyUser(listener));
            return;
        }
        if(TextUtils.isEmpty(uid)){
            mainHandler.post(listener::onFailure2);
            return;
        }
        synchronized (listeners) {
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
        refreshUserInfo(uid);
    }

    /**
     * Fetches the account for targetUserId. The requesting flag is set before the checks and
     * cleared on every early exit, so a failed precondition never blocks later fetches. Failures
     * are sent to every queued listener.
     */
    private void refreshUserInfo(String targetUserId) {
        if (requesting) return;

        setRequesting(this, true);
        if (TextUtils.isEmpty(targetUserId)) {
            notifyPendingFailure();
            setRequesting(this, false);
            return;
        }

        if(!BApp.isNetworkAvailable()){
            notifyPendingFailure();
            setRequesting(this, false);
            return;
        }

        try{
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photobook.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi serviceV3 = retrofit.create(AccountApi.class);
            String action = "userinfo";
            // The userinfo action and its parameters are wrapped by BaseRequest.encodeWithAction,
            // and the reply data comes back as an encoded string that decodeData turns into an
            // Account.
            BaseRequest encodedRequestParam = BaseRequest.encodeWithAction(action, DataHelper.createParams(targetUserId));
            Call<ResultData<String>> call = serviceV3.sendUserV3Request(encodedRequestParam);
            call.enqueue(new Callback<ResultData<String>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<String>> call, @NonNull Response<ResultData<String>> response) {
                    // requesting is cleared before any listener is notified, so a listener that
                    // reacts by calling requestAccount again can start a new request.
                    setRequesting(AccountManager.this, false);
                    try {
                        ResultData<String> body = response.body();
                        if (body != null && body.isSuccess() && body.data != null) {
                            String currentUserId = peekUid(AccountManager.this);
                            // When logout or setUid changed the uid while this request was
                            // running, the reply is thrown away. Queued listeners are not called
                            // here; they stay in the list until the next flush.
                            if(!targetUserId.equals(currentUserId)){
                                //登录用户已经发生改变,此次回调不执行
                                return;
                            }
                            Account account = BaseRequest.decodeData(body.data, Account.class);

                            // The fetched account is copied into the existing User when there is
                            // one, so objects that already hold the cached User see the new
                            // values.
                            if (peekUser(AccountManager.this) == null) {
                                setUser(AccountManager.this, new User());
                            }
                            // 更新
                            peekUser(AccountManager.this).copyFrom(account);
                            // lastCheckTime and fresh are set before storage and listeners, so a
                            // listener that calls requestAccount again gets the cached answer
                            // instead of a new fetch.
                            setLastCheckTime(AccountManager.this, System.currentTimeMillis());
                            setFresh(AccountManager.this, true);
                            //更新成功后同步更新用户信息
                            persistUser(AccountManager.this, AccountManager.peekUser(AccountManager.this));
                            //查询成功
                            flushSuccesses(AccountManager.this, AccountManager.peekUser(AccountManager.this));
                        } else {
                            flushFailures(AccountManager.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        flushFailures(AccountManager.this);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<String>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    setRequesting(AccountManager.this, false);
                    flushFailures(AccountManager.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            setRequesting(AccountManager.this, false);
        }
    }

    public String getName() {
        return (user != null) ? user.getNiname() : null;
    }

    public String getOpenId() {
        return (user != null) ? user.getOpenid() : null;
    }

    public String getPhone() {
        return (user != null) ? user.getTel() : null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVip() {
        return (user != null) && user.isVip();
    }

    /**
     * Logs out and wipes per-user state. Push is unregistered with uid before the field is
     * cleared, because the old uid is lost after that. The debug, Weixin and launch-time globals
     * are reset as well.
     */
    @SuppressWarnings("UnusedReturnValue")
    public void logout() {
        PushHelper.unRegisterPushAccount(uid);
        uid = null;
        user = null;
        loggedIn = false;

        BApp.isDebugMode = false;
        BApp.hasWeixin = false;
        BApp.lastLaunchTime = 0;
        // The session key list leaves EMAIL_KEY, PHONE_KEY, XMID_KEY and USER_SIGN_KEY stored.
        // With UID_KEY removed, loadFromStorage still treats the next start as logged out.
        clearSession();

        ECardRepository.getInstance().clearProduct();

        // 事件通知
        EventBus.getDefault().post(new User());
        MessageEvent.postAction("UserChanged");

        // Passing null makes UploadTokenManager refresh its tokens with no user attached.
        UploadTokenManager.refreshTokens(null);

        TemplateFavoriteManager.getInstance().clearFavorites();

        // Per-user guide settings go back to their defaults: the local music agreement is cleared
        // and the address count is set to 0.
        GuideTipPrefs.getInstance().setLocalMusicAgreement(false);
        GuideTipPrefs.getInstance().setAddressCount(0);
    }

    /**
     * 静态方法，可加载未登录前读取的用户配置信息，不包括用户信息和登录态
     *
     * @return AccountConfig
     */
    public static AccountConfig getUserInfo() {
        return userInfo;
    }

    /**
     * 获取用户配置信息，优先缓存，其次网络获取
     * @param callback callback
     */
    public static void requestUserInfo(LoadCallback<AccountConfig> callback){
        final CallbackDispatcher<AccountConfig> handler = new CallbackDispatcher<>(callback);

        if(peekUserInfo() != null){
            handler.success(peekUserInfo());
            return;
        }

        if(!BApp.isNetworkAvailable()){
            handler.fail(-1, "无法访问到网络!");
            return;
        }

        try {
            handler.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photobook.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi serverApi = retrofit.create(AccountApi.class);
            Call<ResultData<AccountConfig>> call = serverApi.getSysConfig(DataHelper.createAccountParams());
            call.enqueue(new Callback<ResultData<AccountConfig>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<AccountConfig>> call, @NonNull Response<ResultData<AccountConfig>> response) {
                    try {
                        ResultData<AccountConfig> body = response.body();
                        if (body != null && body.isSuccess() && null != body.data) {
                            // The config is stored before success is reported, so getUserInfo
                            // already returns it inside the callback.
                            setUserInfo(body.data);
                            // 获取成功分支
                            handler.success(peekUserInfo());
                        } else if (body != null) {
                            handler.fail(body.result, body.resultdesc);
                        } else {
                            handler.fail(-1, "出错了!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.fail(-1, "出错了!");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<AccountConfig>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    handler.fail(-1, "出错了!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.fail(-1, "出错了!");
        }
    }

    /**
     * 清除登录态，不包括配置信息
     */
    private void clearSession() {
        uid = null;
        user = null;
        loggedIn = false;

        String[] keys = new String[]{
                UID_KEY,
                OPEN_ID_KEY,
                PWD_KEY,
                SECRET_KEY_PROP,
                PARTNER_TYPE_KEY,
                PARTNER_UNION_ID_KEY,
                PARTNER_UID_KEY,
                PARTNER_ACCESS_TOKEN_KEY,
                PARTNER_EXPIRES_IN_KEY,
                NAME_KEY,
                COMPANY_KEY,
                JOB_TITLE_KEY,
                FACE_KEY,
                LOCATION_KEY,
                FOLLOWERS_KEY,
                FANS_KEY,
                SCORE_KEY,
                IS_REMEMBER_ME_KEY,
                IS_LOGIN_KEY
        };
        removeProperties(keys);
    }

    /**
     * Sends the phone number under tel to the isTelExist call. handleData turns the body into
     * success or failure, and the body may be null.
     */
    public static void requestSmsCode(@NonNull String phone, LoadCallback<AccountStatus> callback) {
        final CallbackDispatcher<AccountStatus> handler = new CallbackDispatcher<>(callback);

        if(!BApp.isNetworkAvailable()){
            handler.fail(-1, "无法访问到网络!");
            return;
        }

        try {
            handler.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photobook.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi serviceV3 = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("tel", phone);
            Call<ResultData<AccountStatus>> call = serviceV3.isTelExist(params);
            call.enqueue(new Callback<ResultData<AccountStatus>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<AccountStatus>> call, @NonNull Response<ResultData<AccountStatus>> response) {
                    try {
                        ResultData<AccountStatus> body = response.body();
                        handler.handleData(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.fail(-1, "出错了!");
                    }
                }
                @Override
                public void onFailure(@NonNull Call<ResultData<AccountStatus>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    handler.fail(-1, "出错了!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.fail(-1, "出错了!");
        }
    }

    /**
     * Synchronized on the same list as the flush methods, so removing a listener never overlaps
     * their loop.
     */
    public void removeListener(LoginListener listener) {
        if (listener == null) return;

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 刷新用户，比如修改了昵称，等等
     * @param user 用户
     */
    public void updateUser(final User user) {
        if (user == null) return;
        this.fresh=true;
        this.user = user;
        this.uid=user.getId();
        // loggedIn must be set before saveUserToStorage, because the stored login flag is read
        // from this field, not from the user object.
        this.loggedIn = (user.isLogin());
        saveUserToStorage(this.user);
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setFace(String face) {
        if (this.user != null) {
            this.user.setBigfacepic(face);
            this.user.setFacepic(face);
        }
        saveProperty(FACE_KEY, FormatUtils.nullToEmpty(face));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setUid(String v) {
        this.uid = v;
        refresh();
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setName(String v) {
        if (this.user != null) this.user.setNiname(v);
        this.saveProperty(NAME_KEY, FormatUtils.nullToEmpty(v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setPartnerUnionId(String v) {
        if (this.user != null) this.user.setUnionid(v);
        this.saveProperty(PARTNER_UNION_ID_KEY, FormatUtils.nullToEmpty(v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setPassword(String v) {
        if (this.user != null) this.user.setPwd(v);
        // A null or empty password is stored as an empty string; anything else is encrypted with
        // CIPHER_SEED, the same key readUserFromStorage decrypts with.
        this.saveProperty(PWD_KEY, TextUtils.isEmpty(v) ? "" : DesUtils.encrypt(CIPHER_SEED, v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setSecretKey(String v) {
        // The secret key goes into the user's session field and is stored under the same
        // empty-or-encrypted rule as the password.
        if (this.user != null) this.user.setSession(v);
        this.saveProperty(SECRET_KEY_PROP, TextUtils.isEmpty(v) ? "" : DesUtils.encrypt(CIPHER_SEED, v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setUserSign(String v) {
        if (this.user != null) this.user.setUserSign(v);
        this.saveProperty(USER_SIGN_KEY, FormatUtils.nullToEmpty(v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setPhone(String v) {
        if (this.user != null) this.user.setTel(v);
        this.saveProperty(PHONE_KEY, FormatUtils.nullToEmpty(v));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public AccountManager setXmid(String v) {
        if (this.user != null) this.user.setXmid(v);
        this.saveProperty(XMID_KEY, FormatUtils.nullToEmpty(v));
        return this;
    }

    /**
     * Clears fresh even when the fetch is skipped because another one is running, so the next
     * requestAccount will not serve the old cache.
     */
    public void refresh() {
        this.fresh=false;
        refreshUserInfo(uid);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void clearStorage() {
        UserPrefs.getInstance(this.context).clear();
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean containsKey(String key) {
        // Without a context getProperties returns null, and the key is then reported as absent.
        Hashtable<Object, Object> properties = getProperties();
        return properties != null && properties.containsKey(key);
    }

    public User getUser() {
        return user;
    }

    public String getUidField() {
        return uid;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Properties getProperties() {
        return (this.context != null) ? UserPrefs.getInstance(this.context).getProperties() : null;
    }

    public String getProperty(String key) {
        return (context != null) ? UserPrefs.getInstance(this.context).getProperty(key) : null;
    }

    @SuppressWarnings("UnusedReturnValue")
    public void removeProperties(String... keys) {
        if (context != null) {
            UserPrefs.getInstance(context).removeProperties(keys);
        }
    }

    public void saveProperty(String key, String value) {
        if (this.context == null) return;
        UserPrefs.getInstance(this.context).setProperty(key, value);
    }

    public void saveProperties(final Properties properties) {
        if (context == null) return;
        UserPrefs.getInstance(this.context).setProperties(properties);
    }

    /**
     * Rebuilds a User from the stored properties, or returns null before init. FACE_KEY fills both
     * the large and the small face field. The password and session are decrypted with CIPHER_SEED,
     * and the remember and login flags are parsed from the text that saveUserToStorage wrote with
     * String.valueOf.
     */
    User readUserFromStorage() {
        if (context == null)
            return null;

        User user = new User();
        user.setId(getProperty(UID_KEY));
        user.setOpenid(getProperty(OPEN_ID_KEY));
        user.setPartnerType(getProperty(PARTNER_TYPE_KEY));
        user.setUnionid(getProperty(PARTNER_UNION_ID_KEY));
        user.setPartnerUid(getProperty(PARTNER_UID_KEY));
        user.setNiname(getProperty(NAME_KEY));
        user.setBigfacepic(getProperty(FACE_KEY));
        user.setFacepic(getProperty(FACE_KEY));
        user.setEmail(getProperty(EMAIL_KEY));
        user.setTel(getProperty(PHONE_KEY));
        user.setXmid(getProperty(XMID_KEY));
        user.setCompany(getProperty(COMPANY_KEY));
        user.setJobTitle(getProperty(JOB_TITLE_KEY));
        user.setUserSign(getProperty(USER_SIGN_KEY));
        String raw = getProperty(PWD_KEY);
        String target = DesUtils.decrypt(CIPHER_SEED, raw);
        user.setPwd(target);
        raw = getProperty(SECRET_KEY_PROP);
        target = DesUtils.decrypt(CIPHER_SEED, raw);
        user.setSession(target);
        boolean rememberFlag = FormatUtils.toBoolean(getProperty(IS_REMEMBER_ME_KEY));
        user.setRememberMe(rememberFlag);
        boolean loginFlag = FormatUtils.toBoolean(getProperty(IS_LOGIN_KEY));
        user.setLogin(loginFlag);

        return user;
    }

    /**
     * Writes the whole user record in one setProperties call, using an anonymous Properties
     * subclass filled by its instance initializer. Null fields go through nullToEmpty, and the
     * password and session are encrypted only when not empty.
     */
    private void saveUserToStorage(@NonNull final User user) {
        saveProperties(new Properties() {{
            setProperty(UID_KEY, FormatUtils.nullToEmpty(user.getId()));
            setProperty(OPEN_ID_KEY, FormatUtils.nullToEmpty(user.getOpenid()));
            setProperty(PARTNER_UNION_ID_KEY, FormatUtils.nullToEmpty(user.getUnionid()));
            setProperty(PARTNER_UID_KEY, FormatUtils.nullToEmpty(user.getPartnerUid()));
            setProperty(PARTNER_TYPE_KEY, FormatUtils.nullToEmpty(user.getPartnerType()));
            setProperty(NAME_KEY, FormatUtils.nullToEmpty(user.getNiname()));
            // FACE_KEY is written from getAvatarUrl, and reading it back fills both face fields.
            setProperty(FACE_KEY, FormatUtils.nullToEmpty(user.getAvatarUrl()));
            setProperty(EMAIL_KEY, FormatUtils.nullToEmpty(user.getEmail()));

            setProperty(PHONE_KEY, FormatUtils.nullToEmpty(user.getTel()));
            setProperty(XMID_KEY, FormatUtils.nullToEmpty(user.getXmid()));
            setProperty(COMPANY_KEY, FormatUtils.nullToEmpty(user.getCompany()));
            setProperty(JOB_TITLE_KEY, FormatUtils.nullToEmpty(user.getJobTitle()));
            setProperty(USER_SIGN_KEY, FormatUtils.nullToEmpty(user.getUserSign()));

            String pwd = TextUtils.isEmpty(user.getPwd()) ? "" : DesUtils.encrypt(CIPHER_SEED, user.getPwd());
            String secretKey = (TextUtils.isEmpty(user.getSession())) ? "" : DesUtils.encrypt(CIPHER_SEED, user.getSession());

            setProperty(PWD_KEY, pwd);
            setProperty(IS_REMEMBER_ME_KEY, String.valueOf(user.isRememberMe()));
            // The login flag is taken from the manager's loggedIn field, not from the user passed
            // in, so callers must set that field first.
            setProperty(IS_LOGIN_KEY, String.valueOf(AccountManager.peekLoggedIn(AccountManager.this)));
            setProperty(SECRET_KEY_PROP, secretKey);
        }});

        // 使推送服务使用的是最新的登录账户
        PushHelper.registerPushAccount(null, user.getId(), -1);

        // 事件通知
        EventBus.getDefault().post(AccountManager.this.user);
        MessageEvent.postAction("UserChanged");
    }

    /**
     * Callback for requestAccount. Exactly one of the two methods is posted on the main thread for
     * each request a listener joins.
     */
    public interface LoginListener {

        /**
         * Receives either the cached User or the User just updated from the server, handed over as
         * an Account.
         */
        void onSuccess4(Account object);

        void onFailure2();
    }

    /**
     * LoginListener under the names WebViewActivity uses.
     */
    public interface AccountListener extends LoginListener {
        void onLoaded(Account account);

        void onLoadFailed();

        @Override
        default void onSuccess4(Account object) {
            onLoaded(object);
        }

        @Override
        default void onFailure2() {
            onLoadFailed();
        }
    }

    /**
     * LoginListener under the names WebViewWorksActivity uses.
     */
    public interface AccountCallback extends LoginListener {
        void onSuccess(Account account);

        void onError();

        @Override
        default void onSuccess4(Account object) {
            onSuccess(object);
        }

        @Override
        default void onFailure2() {
            onError();
        }
    }

    /**
     * 保存查询待处理的listener失败回调
     */
    private void notifyPendingFailure(){
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                for (LoginListener listener : listeners) {
                    if (listener == null)
                        continue;
                    mainHandler.post(listener::onFailure2);
                }
                listeners.clear();
            }
        }
    }


    /**
     * 保存查询待处理的listener成功回调
     */
    private void notifyPendingSuccess(Account account){
        synchronized (listeners) {
            if(!listeners.isEmpty()){
                for(LoginListener listener : listeners){
                    if (listener == null)
                        continue;
                    mainHandler.post(() -> notifyAccount(listener, account));
                }
                listeners.clear();
            }
        }
    }
}
