package com.pririto.custom.bean;

/**
 * api接口bean
 */
public interface ApiBean {
}
