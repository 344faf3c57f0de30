/*
 * Checks Base64ParamConverter through RESTEasy requests and directly. Parameters encoded with
 * XmlBase64 arrive decoded, plain ones pass too, and an unparseable int or long becomes 0 instead
 * of failing.
 */
package com.lorrodor.core.rs;

import static org.junit.Assert.assertEquals;

import com.lorrodor.core.util.XmlBase64;

import org.junit.Test;

public class Base64ParamConverter002Test {

    @Test
    public void parametersArriveDecodedThroughResteasy() throws Exception {
        assertEquals("ann|b ob|3", RsJobsTest.get("/r/path/" + XmlBase64.encode("ann") + "?q=" + XmlBase64.encode("b ob") + "&n=3"));
        assertEquals("5|6|1.5|8|GREEN|MON", RsJobsTest.get("/r/types?i=5&l=6&b=1.5&w=" + XmlBase64.encode("8") + "&c=green&d=mx"));
    }

    @Test
    public void intAndLongAreReadLeniently() {
        assertEquals(12, (int) new Base64ParamConverter<Integer>(int.class).fromString(XmlBase64.encode("12")));
        assertEquals(0, (int) new Base64ParamConverter<Integer>(int.class).fromString("x"));
        assertEquals(0L, (long) new Base64ParamConverter<Long>(long.class).fromString("x"));
        // toString encodes the value, the reverse of fromString.
        assertEquals(XmlBase64.encode("12"), new Base64ParamConverter<Integer>(int.class).toString(12));
    }
}
