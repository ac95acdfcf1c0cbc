package com.galtenor.kxqp;

public class ProcessUtil {
}
