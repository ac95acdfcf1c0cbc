package com.galtenor.kxqp.util;

public class GlideUtil {
}
