/*
 * Supplies a newly created, empty header map for every URL, so requests get no extra headers.
 */
package com.zaltatro.sdk.mediacache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认头部提供者实现
 * 
 * 默认不添加任何自定义头部
 *
 */
public class DefaultHeaderProvider implements HeaderProvider{
    @Override
    public Map<String, String> getHeaders(String url) {
        // 默认不添加任何自定义头部
        return new HashMap<>();
    }
}
