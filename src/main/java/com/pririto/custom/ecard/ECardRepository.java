/*
 * Keeps the most recently fetched e-card product and template data in one shared instance and
 * fetches each from the remote service through Retrofit. Both fetch methods follow the same
 * sequence: wrap the caller's callback in a CallbackDispatcher, fail early when a precondition is
 * not met, call start, and then enqueue an asynchronous request whose outcome goes back through
 * the dispatcher. The cached fields change only inside response callbacks. So getProduct and
 * getFolderData return null until a matching fetch has succeeded, and clearProduct resets only the
 * product cache.
 */
package com.pririto.custom.ecard;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.card.VCard;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ECardRepository {
    /**
     * First item of the last successful product list; it keeps its previous value when a response
     * is empty or unsuccessful.
     */
    private ECardDetail product;

    /**
     * Written only when a template response carries a non-null data object.
     */
    private ECardTemplate folderData;

    private static ECardRepository instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ECardRepository getInstance() {
        if (instance == null) {
            instance = new ECardRepository();
        }

        return instance;
    }

    private ECardRepository() {

    }

    public void clearProduct() {
        product = null;
    }

    public ECardDetail getProduct() {
        return product;
    }

    public ECardTemplate getFolderData() {
        return folderData;
    }

    /**
     * An empty id is treated as no logged-in user and fails before any network check or request.
     */
    public void fetchProduct(@NonNull String id, final LoadCallback<ECardDetail> callback) {
        final CallbackDispatcher<ECardDetail> dispatcher = new CallbackDispatcher<>(callback);

        if (TextUtils.isEmpty(id)) {
            dispatcher.fail(-1, "用户未登录!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }

        try {
            // start runs only after both checks pass, so an early failure reaches the callback
            // without a preceding start.
            dispatcher.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.cardhost.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            EcardApiService service = retrofit.create(EcardApiService.class);

            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("prodtype", "ecard");
            Call<ResultList<ECardDetail>> call = service.getEcardWorks(params);

            call.enqueue(new Callback<ResultList<ECardDetail>>() {
                @Override
                public void onFailure(@NonNull Call<ResultList<ECardDetail>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    dispatcher.fail(-1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull Call<ResultList<ECardDetail>> call, @NonNull Response<ResultList<ECardDetail>> response) {
                    ResultList<ECardDetail> result = response.body();

                    // Only a successful, non-empty list replaces the cache; e.g. a success with
                    // zero items leaves the previous product in place.
                    if (result != null && result.isSuccess() && result.list != null && !result.list.isEmpty()) {
                        product = result.list.get(0);
                    }

                    // The raw body, which may be null, goes to the dispatcher whether or not the
                    // cache was updated.
                    dispatcher.handleList(response.body());
                }
            });
        } catch (Exception e) {
            // Errors while building or enqueueing the request are reported as a generic failure
            // with code -1.
            e.printStackTrace();
            dispatcher.fail(-1, "出错了!");
        }
    }

    public void fetchFolderData(final LoadCallback<ECardTemplate> callback) {
        final CallbackDispatcher<ECardTemplate> dispatcher = new CallbackDispatcher<>(callback);

        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }

        try {
            dispatcher.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.cardhost.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            EcardApiService service = retrofit.create(EcardApiService.class);

            Map<String, Object> params = DataHelper.createAccountParams();

            Call<ResultData<ECardTemplate>> call = service.getEcardTemplateInfo(params);

            call.enqueue(new Callback<ResultData<ECardTemplate>>() {
                @Override
                public void onFailure(@NonNull Call<ResultData<ECardTemplate>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    dispatcher.fail(-1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull Call<ResultData<ECardTemplate>> call, @NonNull Response<ResultData<ECardTemplate>> response) {
                    ResultData<ECardTemplate> result = response.body();

                    // Missing flag labels are filled from VCard.labelFor before caching, so an
                    // attribute whose flagStr is null gets the label for its flag value.
                    if (result != null && result.data != null) {
                        if (result.data.getAttrList() != null) {
                            for (ECardTemplate.TemplateAttr attr : result.data.getAttrList()) {
                                if (attr.getFlagStr() == null) {
                                    attr.setFlagStr(VCard.labelFor(attr.getFlag()));
                                }
                            }
                        }

                        folderData = result.data;
                    }

                    dispatcher.handleData(response.body());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dispatcher.fail(-1, "出错了!");
        }
    }

    /**
     * Fetches without a callback when nothing is cached or the demo page is empty; the cache fills
     * in later, so folderData may still be null right after this returns.
     */
    public void ensureFolderData() {
        if (folderData == null || TextUtils.isEmpty(folderData.getEcardDemoPage())) {
            fetchFolderData(null);
        }
    }
}
