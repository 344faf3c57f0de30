package com.lorrodor.core.util.oauth;

import com.lorrodor.core.util.MD5;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class OAuthTokenUtil {

    /**
     * 生成token
     * @return
     */
    public static String makeToken() {
        UUID uuid = UUID.randomUUID();
        MD5 md5 = new MD5();
        String md5Str = md5.getMD5ofStr(uuid.toString());
        // 30 hex characters are 30 bytes, which Base64 encodes to exactly 40 characters with no
        // padding.
        md5Str = md5Str.substring(0,30);//只取前30位
        String token = Base64.encodeBase64String(md5Str.getBytes());
        return token;
    }

    public static void main(String[] args) {
        makeToken();

    }

}
