package com.galtenor.kxqp.qrcode;

public enum EncodeHint {
    CHARACTER_SET,
    ERROR_CORRECTION,
    MARGIN
}
