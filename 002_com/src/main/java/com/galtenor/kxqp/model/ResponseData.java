package com.galtenor.kxqp.model;

public class ResponseData {
}
