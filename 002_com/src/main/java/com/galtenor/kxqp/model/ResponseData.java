package com.galtenor.kxqp.model;

public class ResponseData<T> {
    public int code;
    public T data;
}
