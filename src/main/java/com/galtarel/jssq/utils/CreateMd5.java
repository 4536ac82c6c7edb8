package com.galtarel.jssq.utils;

import java.security.MessageDigest;
import java.util.UUID;

public class CreateMd5 {

    /**
     * A fresh 32-character hex MD5, used as the id of a picture set.
     */
    public static String md5Test() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((UUID.randomUUID().toString() + System.currentTimeMillis()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
