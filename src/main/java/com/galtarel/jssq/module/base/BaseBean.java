/*
 * Read-only generic envelope of code, msg and typed data. SUCCESS is the code LeoHttp compares
 * each reply against before it delivers data.
 */
package com.galtarel.jssq.module.base;

/**
 * 服务器返回的统一格式 {"code":200,"msg":"...","data":...}
 */
public class BaseBean<T> {

    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
