/*
 * Sends one request that creates a work for a product type and optional template number, and
 * reports the outcome to a WeakHandler as messages. loadWorks builds the form parameters, gets a
 * Retrofit service that getService creates on first use and then reuses, and enqueues the call.
 * The response callback posts MSG_SUCCESS with the WorksItem as obj, or MSG_FAILURE with the
 * result code in arg1 and the description in obj. An exception while preparing the request sends
 * STATE_ERROR instead. The handler field is read at each send, so with no handler every outcome is
 * dropped.
 */
package com.pririto.custom.qw

import com.pririto.custom.bean.ResultData
import com.pririto.custom.bean.WeakHandler
import com.pririto.custom.define.AppLog
import com.pririto.custom.define.DataHelper
import com.pririto.custom.define.WorksItem
import com.pririto.custom.server.MainApiService
import com.pririto.custom.server.OkHttpUtil
import com.pririto.custom.util.MoneyFormatter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 按产品类型和模板号创建作品，结果通过 Handler 发送
 */
class WorksLoader(handler: WeakHandler?, prodType: String?, templateNo: String?) {

    /**
     * Sent as the prodtype parameter; null is sent as an empty string.
     */
    private var prodType: String? = prodType
    private var templateNo: String? = templateNo

    private var service: MainApiService? = null

    private var loading = false

    private var handler: WeakHandler? = handler

    fun reset() {
    }

    /**
     * Builds the service with the Gson converter and the OkHttpUtil default client on the first
     * call and caches it in service, so later loads share one instance.
     */
    private fun getService(): MainApiService? {
        var s = service
        if (s == null) {
            s = Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService::class.java)
            service = s
        }
        return s
    }

    fun release() {
    }

    fun loadWorks() {

        try{

            val params = DataHelper.createAccountParams()
            params["prodtype"] = if (this.prodType!=null) this.prodType!! else ""
            params["random"] = DataHelper.nullToEmpty(MoneyFormatter.newUuid())
            this.templateNo?.let {
                if (it.isNotEmpty()){
                    params["templateno"] = it
                }
            }

            val service= getService()
            if (service==null){
                loading = false
                val h = handler
                h?.sendEmptyMessage(MSG_FAILURE)
                return
            }

            service.createWorkByForm(params).enqueue(object : retrofit2.Callback<ResultData<WorksItem>>{
                // Transport failures send an empty MSG_FAILURE, so arg1 is 0 and obj is null,
                // which a receiver can tell apart from a server-side failure.
                override fun onFailure(call: retrofit2.Call<ResultData<WorksItem>>, t: Throwable) {
                    t.printStackTrace()
                    val h = handler
                    h?.sendEmptyMessage(MSG_FAILURE)
                }

                override fun onResponse(
                    call: retrofit2.Call<ResultData<WorksItem>>,
                    response: retrofit2.Response<ResultData<WorksItem>>
                ) {
                    try {
                        val resultData: ResultData<WorksItem>? = response.body()
                        // All three checks must hold for success; for example a body with
                        // isSuccess true but null data goes to the failure branch with the body's
                        // result and resultdesc.
                        if (resultData != null && resultData.isSuccess && resultData.data != null){
                            val resultObj: WorksItem = resultData.data!!
                            val h = handler
                            if (h != null) {
                                val msg = h.obtainMessage(MSG_SUCCESS, resultObj)
                                msg?.sendToTarget()
                                return
                            }
                        }else {
                            var desc: String? = null
                            // Defaults used when body() is null, such as for an unsuccessful HTTP
                            // status: result 1 and no description.
                            var result = 1
                            if (resultData != null) {
                                desc = resultData.resultdesc
                                result = resultData.result
                            }
                            val h = handler
                            if (h != null) {
                                val msg = h.obtainMessage(MSG_FAILURE, result, 0, desc)
                                msg?.sendToTarget()
                            }
                        }
                    }catch (e: Exception) {
                        AppLog.printError(e)
                        val h = handler
                        h?.sendEmptyMessage(MSG_FAILURE)
                    }
                }

            })

        }catch (e: Exception){
            AppLog.printError(e)
            loading = false
            // Failures before the call is enqueued send STATE_ERROR (2) rather than MSG_FAILURE
            // (11), so a receiver must handle both codes to see every failure.
            handler?.sendEmptyMessage(STATE_ERROR)
        }
    }

    companion object{
        const val STATE_LOADING = 1
        const val STATE_ERROR = 2

        const val MSG_FAILURE = 11
        const val MSG_SUCCESS = 12
    }
}
