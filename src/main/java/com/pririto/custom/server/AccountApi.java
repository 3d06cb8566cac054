package com.pririto.custom.server;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountConfig;
import com.pririto.custom.account.AccountStatus;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.OrderInfo;
import com.pririto.custom.account.ResUploadAvatar;
import com.pririto.custom.account.RewardRecord;
import com.pririto.custom.account.WalletInfo;
import com.pririto.custom.account.WithdrawRecord;
import com.pririto.custom.bean.BaseRequest;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.main.ProductItemBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * 账号相关API: user info, binding, wallet and the user's own works.
 */
public interface AccountApi {

    /**
     * The whole request is one encoded body (BaseRequest.encodeWithAction), and the reply's data
     * comes back as a raw string for the caller to decode.
     */
    @POST("api/service/v3/user")
    Call<ResultData<String>> sendUserV3Request(@Body BaseRequest req);

    /**
     * 登录: logintype sms (tel, code), pwd (tel, pwd) or a third party (its ids and niname).
     */
    @FormUrlEncoded
    @POST("api/service/login")
    Call<ResultData<User>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/userinfo")
    Call<ResultData<Account>> getUserInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/modifyuserinfo")
    Call<BaseResult> modifyUserInfo(@FieldMap Map<String, Object> params);

    @Multipart
    @POST("api/service/uploaduserface")
    Call<ResultData<ResUploadAvatar>> uploadUserFace(
            @PartMap() Map<String, RequestBody> params,
            @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("api/service/sysconfig")
    Call<ResultData<AccountConfig>> getSysConfig(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/istelexist")
    Call<ResultData<AccountStatus>> isTelExist(@FieldMap Map<String, Object> params);

    /**
     *  是否绑定微信
     */
    @FormUrlEncoded
    @POST("api/service/isbindweixin")
    Call<ResultData<Account>> isBindWeiXin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/bindaccount")
    Call<ResultData<LoginActivity.BindResult>> bindAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/unbindaccount")
    Call<BaseResult> unbindAccount(@FieldMap Map<String, Object> params);

    /**
     *  会员订单信息
     */
    @FormUrlEncoded
    @POST("api/service/memberorderinfo")
    Call<ResultData<OrderInfo>> getMemberOrderInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/userwallet")
    Call<ResultData<WalletInfo>> getUserWallet(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/modifyrewardwords")
    Call<BaseResult> modifyRewardWords(@FieldMap Map<String, Object> params);

    /**
     *  钱包收入明细
     */
    @FormUrlEncoded
    @POST("api/service/walletincome")
    Call<ResultList<RewardRecord>> getWalletIncome(@FieldMap Map<String, Object> params);

    /**
     *  钱包提现明细
     */
    @FormUrlEncoded
    @POST("api/service/walletwithdraw")
    Call<ResultList<WithdrawRecord>> walletWithdraw(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/getworks")
    Call<ResultList<WorksItem>> getUserWorks(@FieldMap Map<String, Object> params);

    /**
     *  各类作品数量
     */
    @FormUrlEncoded
    @POST("api/service/userworkcount")
    Call<ResultList<ProductItemBean>> getUserWorkCount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/ScreenRecCount")
    Call<BaseResult> updateScreenRecCount(@FieldMap Map<String, Object> params);
}
