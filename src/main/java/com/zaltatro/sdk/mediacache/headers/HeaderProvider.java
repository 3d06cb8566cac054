package com.zaltatro.sdk.mediacache.headers;

import java.util.Map;

/**
 * HTTP请求头部提供者接口
 * 
 * 用于为不同URL提供自定义HTTP请求头部
 *
 */
public interface HeaderProvider {
    /**
     * 获取HTTP请求头部
     * 
     * @param url 请求的URL
     * @return 包含请求头部键值对的Map
     */
    Map<String, String> getHeaders(String url);
}
