package com.galtenor.kxqp.qrcode;

public enum CodeFormat {
    QR_CODE
}
