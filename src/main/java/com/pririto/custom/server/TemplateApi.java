/*
 * Retrofit declaration of the GET that lists article templates, with every query parameter taken
 * from the caller's map.
 */
package com.pririto.custom.server;

import com.pririto.custom.article.ArticleTemplates;
import com.pririto.custom.bean.ResultList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 模板API
 */
public interface TemplateApi {

    @GET("api/service/gettemplates")
    Call<ResultList<ArticleTemplates>> getTemplates(@QueryMap Map<String, Object> paramsMap);
}
