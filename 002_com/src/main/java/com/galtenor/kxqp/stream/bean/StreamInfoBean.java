package com.galtenor.kxqp.stream.bean;

public class StreamInfoBean {
}
