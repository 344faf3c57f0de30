/*
 * Builds a random token: a fresh UUID goes through md5Hex, is cut to its first 30 characters and
 * is Base64-encoded; 30 ASCII characters encode to 40 without padding.
 */
package com.lorrodor.core.util.oauth;

import com.lorrodor.core.Lorrodor;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class OAuthTokenUtil {

    /**
     * 生成token
     * @return
     */
    public static String makeToken() {
        UUID uuid = UUID.randomUUID();
        String md5Str = Lorrodor.md5Hex(uuid.toString());
        md5Str = md5Str.substring(0,30);//只取前30位
        String token = Base64.encodeBase64String(md5Str.getBytes());
        return token;
    }

    public static void main(String[] args) {
        makeToken();

    }

}
