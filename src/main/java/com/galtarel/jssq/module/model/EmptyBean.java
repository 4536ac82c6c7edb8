package com.galtarel.jssq.module.model;

/**
 * 无数据返回的请求
 */
public class EmptyBean {
}
