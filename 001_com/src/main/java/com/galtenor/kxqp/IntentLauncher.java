package com.galtenor.kxqp;

public class IntentLauncher {
}
