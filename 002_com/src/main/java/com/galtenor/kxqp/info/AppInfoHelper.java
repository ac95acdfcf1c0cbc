package com.galtenor.kxqp.info;

public class AppInfoHelper {
}
