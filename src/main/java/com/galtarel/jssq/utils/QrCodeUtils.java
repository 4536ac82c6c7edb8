package com.galtarel.jssq.utils;

import android.graphics.Bitmap;

public class QrCodeUtils {

    /**
     * A 500 px QR code of content with the logo in the centre.
     */
    public static Bitmap createCode(String content, Bitmap logo) {
        return QRCode.createQRCodeWithLogo5(content, 500, logo);
    }
}
