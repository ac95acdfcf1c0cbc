package com.galtenor.kxqp.avds;

public class InitFactory {
}
