/*
 * Sends the app's social requests: joining a circle, loading all circles, following a user or
 * circle, and liking a work. Each method builds its parameters from the caller's uuid, creates a
 * Retrofit client for the API base URL and enqueues one call. Results come back through a small
 * callback interface. Every callback call in these methods is posted to a shared main-looper
 * Handler, so callers always get onStart or onStart2 followed by a single success or failure on
 * the main thread. A body is treated as failed when it is null or not isSuccess. A failure with no
 * body, or any exception, is reported with error code 1.
 */
package com.pririto.custom.social;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SocialRequests {

    /** 切回主线程执行回调 */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-private accessor, so other classes in this package can post to the same main-thread
     * handler.
     */
    static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * joinCircle fills the String slot of every method with the work number it was given, not a
     * title.
     */
    public interface CircleJoinCallback {
        void onStart2(long groupId, String title);
        void onSuccess2(long groupId, String title);
        void onFailure3(long groupId, String title, int errorCode, String errorMsg);
    }

    /**
     * Posts onStart2, then one of onSuccess2 or onFailure3. When offline it posts only onFailure3
     * with code 1 and returns without sending anything.
     */
    public static void joinCircle(String uuid, long circleId, String workNo, CircleJoinCallback callback) {
        // Only this method and loadGroups check the network first. The follow and like methods
        // send the request and rely on Retrofit's onFailure path when offline.
        if (!BApp.isNetworkAvailable()) {
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure3(circleId, workNo, 1, "无法连接到网络!");
                });
            }
            return;
        }
        // 加入动态-话题
        if (null != callback) {
            // Posted, not called directly. Even on the main thread the callback therefore runs
            // after the current call returns, and in order before any result posted later.
            SocialRequests.getMainHandler().post(() -> {
                callback.onStart2(circleId, workNo);
            });
        }
        try {
            // Starts from the common parameters built for uuid, then adds the work number and
            // circle id as the contributeWork form fields.
            Map<String, Object> params = DataHelper.createParams(uuid);
            params.put("workno", workNo);
            params.put("circleid", circleId);
            // A new Retrofit instance is built on every call. Only the OkHttp client from
            // OkHttpUtil is shared between calls.
            new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(SocialApi.class).contributeWork(params).enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    try {
                        // Retrofit returns a null body for non-2xx HTTP responses or when the body
                        // cannot be read. That case falls to the else branch with error code 1 and
                        // a null message.
                        BaseResult r = response.body();
                        if (r != null && r.isSuccess()) {
                            if (null != callback) {
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onSuccess2(circleId, workNo);
                                });
                            }
                        } else {
                            // Code 1 is the local default for a missing body. When a body exists,
                            // its own result code and description are passed through unchanged.
                            int errorCode = 1;
                            String errorMsg = null;
                            if (null != r) {
                                errorCode = r.result;
                                errorMsg = r.getResultdesc();
                            }
                            if (null != callback) {
                                final int code = errorCode;
                                final String msg = errorMsg;
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onFailure3(circleId, workNo, code, msg);
                                });
                            }
                        }
                    } catch (Exception e) {
                        // An exception while reading the response is reported as a failure with
                        // code 1 and the fixed message "出错了!".
                        e.printStackTrace();
                        if (null != callback) {
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure3(circleId, workNo, 1, "出错了!");
                            });
                        }
                    }

                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    // Covers transport errors such as no connection or timeout. They are reported
                    // as code 1 with the fixed message "异常".
                    t.printStackTrace();
                    if (null != callback) {
                        SocialRequests.getMainHandler().post(() -> {
                            callback.onFailure3(circleId, workNo, 1, "异常");
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions from building the parameters or the Retrofit call. onStart2 has
            // already been posted by then, so the caller still gets a start followed by a failure.
            e.printStackTrace();
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure3(circleId, workNo, 1, "异常");
                });
            }
        }
    }


    /**
     * Written only by loadGroups on a successful response with a non-null list, just before
     * onSuccess is posted. Failures leave the previous value in place, and it stays null until the
     * first successful load.
     */
    public static List<GroupBean> sharedGroups;

    public interface GroupListCallback {
        void onStart();
        void onSuccess();
        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * GroupListCallback.onSuccess carries no data. Callers read the loaded circles from
     * sharedGroups once it fires.
     */
    public static void loadGroups(String uuid, GroupListCallback callback) {
        if (!BApp.isNetworkAvailable()) {
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure(1, "无法连接到网络!");
                });
            }
            return;
        }
        if (null != callback) {
            SocialRequests.getMainHandler().post(() -> {
                callback.onStart();
            });
        }
        try {
            Map<String, Object> params = DataHelper.createParams(uuid);
            new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(SocialApi.class).getAllCircles(params).enqueue(new Callback<ResultList<GroupBean>>() {
                @Override
                public void onResponse(@NonNull Call<ResultList<GroupBean>> call, @NonNull Response<ResultList<GroupBean>> response) {
                    try {
                        ResultList<GroupBean> r = response.body();
                        // A body that reports success but has a null list is still a failure. In
                        // that case the body's own result code is passed to onFailure.
                        if ((null != r) && r.isSuccess() && (null != r.list)) {
                            // Assigned before onSuccess is posted, so the callback always sees the
                            // newly loaded list.
                            sharedGroups = r.list;
                            if (null != callback) {
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onSuccess();
                                });
                            }
                            return;
                        }
                        // Same error mapping as joinCircle, except the exception and transport
                        // paths below pass a null message instead of a fixed text.
                        int errorCode = 1;
                        String errorMsg = null;
                        if (null != r) {
                            errorCode = r.result;
                            errorMsg = r.getResultdesc();
                        }
                        if (null != callback) {
                            final int code = errorCode;
                            final String msg = errorMsg;
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(code, msg);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(1, null);
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultList<GroupBean>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (null != callback) {
                        SocialRequests.getMainHandler().post(() -> {
                            callback.onFailure(1, null);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure(1, null);
                });
            }
        }
    }//End of loadGroups

    /**
     * Shared by followUser and followGroup. onSuccess receives the server's FollowInfo, and a null
     * data field counts as failure.
     */
    public interface FollowCallback {
        void onStart();
        void onSuccess(FollowInfo info);
        void onFailure(int errorCode, String errorMsg);
    }

    // 更新我关注的
    public static void followUser(@NonNull String uuid, @NonNull String followto_openuid, boolean follow, FollowCallback callback) {
        // 关注用户
        if (null != callback) {
            // There is no network check here. onStart is posted at once, and being offline shows
            // up later through Retrofit's onFailure as code 1.
            SocialRequests.getMainHandler().post(() -> {
                callback.onStart();
            });
        }
        try {
            Map<String, Object> params = DataHelper.createParams(uuid);
            params.put("followto_openuid", followto_openuid);
            // Sends the follow state as 1 or 0. The caller chooses the desired state explicitly,
            // unlike followGroup, which toggles.
            params.put("isfollow", follow ? 1 : 0);
            new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(SocialApi.class).addFollow(params).enqueue(new Callback<ResultData<FollowInfo>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<FollowInfo>> call
                        , @NonNull Response<ResultData<FollowInfo>> response) {
                    try {
                        ResultData<FollowInfo> r = response.body();
                        // Success needs a non-null body, isSuccess and non-null data. Anything
                        // else goes to onFailure.
                        if ((null != r) && r.isSuccess() && (null != r.data)) {
                            if (null != callback) {
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onSuccess(r.data);
                                });
                            }
                            return;
                        }

                        int errorCode = 1;
                        String errorMsg = null;
                        if (null != r) {
                            errorCode = r.result;
                            errorMsg = r.getResultdesc();
                        }
                        if (null != callback) {
                            final int code = errorCode;
                            final String msg = errorMsg;
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(code, msg);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(1, null);
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<FollowInfo>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (null != callback) {
                        SocialRequests.getMainHandler().post(() -> {
                            callback.onFailure(1, null);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure(1, null);
                });
            }
        }
    } //End of followUser

    /**
     * Toggles the follow state of the given group, using the same addFollow endpoint as followUser
     * but keyed by circle id. The group object passed in is updated in place on success.
     */
    public static void followGroup(@NonNull String uuid, @NonNull GroupBean group, FollowCallback callback) {
        // The requested state is the opposite of the group's current flag. Calling this twice
        // before the first response returns sends the same request twice, because the flag changes
        // only on success.
        boolean follow = !group.isFollowed();
        // 关注圈子
        if (null != callback) {
            SocialRequests.getMainHandler().post(() -> {
                callback.onStart();
            });
        }
        try {
            Map<String, Object> params = DataHelper.createParams(uuid);
            // followto_circleid takes the place of followto_openuid, which followUser sends to the
            // same endpoint.
            params.put("followto_circleid", group.getGroupId());
            params.put("isfollow", follow ? 1 : 0);
            new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(SocialApi.class).addFollow(params).enqueue(new Callback<ResultData<FollowInfo>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<FollowInfo>> call
                        , @NonNull Response<ResultData<FollowInfo>> response) {
                    try {
                        ResultData<FollowInfo> r = response.body();
                        if ((null != r) && r.isSuccess() && (null != r.data)) {
                            // The group is updated from the server's reply before onSuccess is
                            // posted, so the callback sees the new state. Any status above 0
                            // counts as followed, and the count is taken as given. On failure the
                            // group is left unchanged.
                            group.setFollowed(r.data.getFollowStatus() > 0);
                            group.setFollowCount(r.data.getFollowCount());
                            if (null != callback) {
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onSuccess(r.data);
                                });
                            }
                            return;
                        }

                        int errorCode = 1;
                        String errorMsg = null;
                        if (null != r) {
                            errorCode = r.result;
                            errorMsg = r.getResultdesc();
                        }
                        if (null != callback) {
                            final int code = errorCode;
                            final String msg = errorMsg;
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(code, msg);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(1, null);
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<FollowInfo>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (null != callback) {
                        SocialRequests.getMainHandler().post(() -> {
                            callback.onFailure(1, null);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                SocialRequests.getMainHandler().post(() -> {
                    callback.onFailure(1, null);
                });
            }
        }
    } //End of followGroup

    public interface LikeCallback {
        void onStart();
        void onSuccess(CommentLikeState info);
        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Sets the like state of one work via FeedApiService.addLike and reports the server's
     * CommentLikeState. Like followUser, it posts onStart without checking the network first.
     */
    public static void likeWork(@NonNull String uuid, @NonNull String openUid, boolean like, LikeCallback callback) {
        if (null != callback) {
            SocialRequests.getMainHandler().post(() -> {
                callback.onStart();
            });
        }
        try {
            Map<String, Object> params = DataHelper.createParams(uuid);
            // nullToEmpty guards the form value even though openUid is marked @NonNull, which the
            // compiler does not enforce at runtime.
            params.put("workno", DataHelper.nullToEmpty(openUid));
            params.put("islike", like ? 1 : 0);
            new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(FeedApiService.class).addLike(params).enqueue(new Callback<ResultData<CommentLikeState>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<CommentLikeState>> call
                        , @NonNull Response<ResultData<CommentLikeState>> response) {
                    try {
                        ResultData<CommentLikeState> r = response.body();
                        // The same three conditions as in the follow methods decide success.
                        // r.data is passed to onSuccess without copying.
                        if ((null != r) && r.isSuccess() && (null != r.data)) {
                            if (null != callback) {
                                SocialRequests.getMainHandler().post(() -> {
                                    callback.onSuccess(r.data);
                                });
                            }
                            return;
                        }

                        int errorCode = 1;
                        String errorMsg = null;
                        if (null != r) {
                            errorCode = r.result;
                            errorMsg = r.getResultdesc();
                        }
                        if (null != callback) {
                            final int code = errorCode;
                            final String msg = errorMsg;
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(code, msg);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            SocialRequests.getMainHandler().post(() -> {
                                callback.onFailure(1, null);
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (null != callback) {
                        SocialRequests.getMainHandler().post(()-> {
                            callback.onFailure(1, null);
                        });
                    }
                }
            });
        } catch (Exception e)  {
            e.printStackTrace();
            if (null != callback) {
                SocialRequests.getMainHandler().post(()-> {
                    callback.onFailure(1, null);
                });
            }
        }
    } //End of likeWork
}
