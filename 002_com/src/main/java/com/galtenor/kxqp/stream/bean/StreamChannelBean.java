package com.galtenor.kxqp.stream.bean;

public class StreamChannelBean {
}
