/*
 * Pins expected outputs of QuoteUtil code conversions, InviteCodeUtil, OAuthTokenUtil, and
 * ParamUtil's default-on-bad-input checks and byte serialization.
 */
package com.lorrodor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorrodor.core.util.oauth.OAuthTokenUtil;

import java.nio.ByteBuffer;

import org.junit.Test;

public class Util002Test {

    @Test
    public void quoteCodesCoverFuturesMarkets() {
        // convertTo8 puts a prefix that depends on market and code before the code, and convertTo6
        // strips it again. The result is not always eight characters: 10001 in market 6 gives
        // 6110001.
        assertEquals("31rb1905", QuoteUtil.convertTo8("rb1905", QuoteUtil.MARKET_SHFE));
        assertEquals("6110001", QuoteUtil.convertTo8("10001", 6));
        assertEquals("60abc", QuoteUtil.convertTo8("abc", 6));
        assertEquals("10000001", QuoteUtil.convertTo8("000001", QuoteUtil.MARKET_SH));
        assertEquals("11600000", QuoteUtil.convertTo8("600000", QuoteUtil.MARKET_SH));
        assertEquals("20399001", QuoteUtil.convertTo8("399001", QuoteUtil.MARKET_SZ));
        assertEquals("21000001", QuoteUtil.convertTo8("000001", QuoteUtil.MARKET_SZ));
        // Without a market argument, 300001 gets the same 21 prefix that 000001 gets in MARKET_SZ.
        assertEquals("21300001", QuoteUtil.convertTo8("300001"));
        assertEquals("rb1905", QuoteUtil.convertTo6("31rb1905", QuoteUtil.MARKET_DCE));
        assertEquals("600000", QuoteUtil.convertTo6("11600000", QuoteUtil.MARKET_SH));
        assertEquals("rb1905", QuoteUtil.futConvertTo6("31rb1905"));
        assertEquals("41rb", QuoteUtil.futCodeConvert("rb", QuoteUtil.MARKET_CZCE));
        assertTrue(QuoteUtil.isNumeric("0123"));
        assertFalse(QuoteUtil.isNumeric("01a"));
        assertEquals("2", QuoteUtil.getLevelFirst("11600000"));
        assertEquals("07", QuoteUtil.convertOldFirstType(QuoteUtil.MARKET_SH, QuoteUtil.FIRST_TYPE_FND));
        assertEquals("0501", QuoteUtil.convertToOldSecondType(QuoteUtil.MARKET_SZ, QuoteUtil.SECOND_TYPE_GEM));
        assertEquals(3, QuoteUtil.getFormart("21159001"));
        // -10.00% matches (9 - 10) / 10 as a percentage with two decimals.
        assertEquals("-10.00%", QuoteUtil.getChangePercent(9, 10));
    }

    @Test
    public void codesAndTokens() {
        String invite = InviteCodeUtil.generateInviteCode(100, 6);
        assertEquals(6, invite.length());
        // Only the shape is fixed here: three characters from a-z0-9, then the tail wcs for these
        // inputs. The code itself is the failure message.
        assertTrue(invite, invite.matches("[a-z0-9]{3}wcs"));
        assertTrue(InviteCodeUtil.generateInviteCode(16, 3).endsWith("wj"));
        String token = OAuthTokenUtil.makeToken();
        assertEquals(40, token.length());
        assertNotEquals(token, OAuthTokenUtil.makeToken());
    }

    @Test
    public void paramsCheckAndSerialize() {
        // CheckParam returns the parsed value, or the default for the literal text null, for
        // unparseable text, and for blank text.
        assertEquals(9L, ParamUtil.CheckParam("9", 0L));
        assertEquals(4L, ParamUtil.CheckParam("null", 4L));
        assertEquals(3, ParamUtil.CheckParam("x", 3));
        assertEquals("d", ParamUtil.CheckParam(" ", "d"));
        ByteBuffer buffer = ByteBuffer.allocate(100);
        // A leading byte is written and then skipped, so getFromByte must read from the buffer's
        // current position, not from index 0.
        buffer.put((byte) 7).put(ParamUtil.getFromObj("v")).flip();
        buffer.get();
        assertEquals("v", ParamUtil.getFromByte(buffer));
        assertEquals("w", ParamUtil.getFromByte(ParamUtil.getFromObj("w")));
    }
}
