/*
 * Unit tests that call the core static helpers with fixed inputs and compare the results. The
 * helpers covered are parameter decoding and hashing, tag markup, quote codes and price limits,
 * date conversion, invite codes, keyword and repeat filters, jump links, parameter checks and
 * serialization, property copying, and a thread pool that tracks the tasks it is running.
 * RequestFilter remembers keys across calls, so the repeat-filter test builds its key from
 * System.nanoTime to stay independent of earlier runs. The pool test orders its threads with
 * latches rather than sleeps, so the timing of each assertion is fixed.
 */
package com.lorrodor.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrodor.core.Lorrodor;
import com.lorrodor.core.pojo.Tag;
import com.lorrodor.core.rs.Base64ParamConverter;
import com.lorrodor.core.util.filter.RequestFilter;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UtilJobsTest {

    /**
     * Only Child binds Base's type argument, so a generic-type lookup on GrandChild has to climb
     * past GrandChild's own superclass to reach String.
     */
    static class Base<T> {
    }

    static class Child extends Base<String> {
    }

    static class GrandChild extends Child {
    }

    @Test
    public void lorrodorDecodesHashesAndFindsGenericTypes() {
        // An XmlBase64-encoded value decodes back to the original text, including non-ASCII
        // characters and a space, while a plain value passes through unchanged; null makes
        // getParameter throw NullPointerException.
        assertEquals("张三 x", Lorrodor.getParameter(XmlBase64.encode("张三 x")));
        assertEquals("plain", Lorrodor.getParameter("plain"));
        try {
            Lorrodor.getParameter(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Each byte becomes two lower-case hex digits: 10 gives "0a" and -1 (0xFF) gives "ff". An
        // empty array yields null, not "".
        assertEquals("0aff", Lorrodor.toHexString(new byte[] {10, -1}));
        assertNull(Lorrodor.toHexString(new byte[0]));
        assertEquals("aGk=", Lorrodor.base64Encode("hi".getBytes()));
        assertEquals("hi", new String(Lorrodor.base64Decode("aGk=")));
        // md5Hex and md5Encode with a null second argument produce the same digest; an empty
        // string yields null, not the digest of empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Lorrodor.md5Hex("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Lorrodor.toHexString(Lorrodor.md5Encode("abc", null)));
        assertNull(Lorrodor.md5Hex(""));
        assertEquals(String.class, Lorrodor.getSuperClassGenricType(GrandChild.class));
        // String's superclass is plain Object, with no type argument, so the lookup returns null.
        assertNull(Lorrodor.getSuperClassGenricType(String.class));
        Base64ParamConverter<String> converter = new Base64ParamConverter<String>(String.class);
        // A value holding a '~' survives the converter's toString/fromString round trip unchanged.
        assertEquals("a~b", converter.fromString(converter.toString("a~b")));
    }

    @Test
    public void tagsEscapeTheirTextAndMeasureIt() {
        // The nick is XML-escaped inside a space-separated, self-closing atuser element; getLength
        // is 4 here for a three-character nick.
        Tag at = Tag.newAtUser("1", "<b>");
        assertTrue(at.toString().startsWith("<atuser "));
        assertTrue(at.toString().contains(" nick=\"&lt;b&gt;\" "));
        assertTrue(at.toString().contains(" uid=\"1\" "));
        assertTrue(at.toString().endsWith("/>"));
        assertEquals(4, at.getLength());
        // Length depends on the tag kind: newUser with "ab" gives 3, and newStock with a six-digit
        // code and "ab" gives 10.
        assertEquals(3, Tag.newUser("2", "ab").getLength());
        assertEquals(10, Tag.newStock("600000", "ab").getLength());
        // newFont escapes its text and accepts the size as either an int or a String; either way,
        // getAttr returns the string form.
        assertEquals("&amp;", Tag.newFont("&", "s", "red", 12).getAttr("text"));
        assertEquals("12", Tag.newFont("x", "s", "red", "12").getAttr("size"));
        // A double quote in the match name is stored as &quot;, yet getLength still reports 3, the
        // length of the raw name.
        Tag match = Tag.newMatch("3", "a\"b");
        assertEquals("a&quot;b", match.getAttr("text"));
        assertEquals(3, match.getLength());
    }

    @Test
    public void quotePricesFollowTheCodeAndName() {
        // getFormart returns the number of decimal places for a code: 3 for the two eight-digit
        // codes tested first, and 2 for 11600000 and for the six-digit 600000.
        assertEquals(3, QuoteUtil.getFormart("11900901"));
        assertEquals(3, QuoteUtil.getFormart("21150001"));
        assertEquals(2, QuoteUtil.getFormart("11600000"));
        assertEquals(2, QuoteUtil.getFormart("600000"));
        // Limits come back as {upper, lower} from the previous price. An ordinary name gives ±10%
        // (10 → 11, 9), a "*ST" name gives ±5% (10.5, 9.5), and an "N " name gives 15 and 6.
        assertArrayEquals(new double[] {11, 9}, QuoteUtil.getHlPrice("Bank", 10), 1e-9);
        assertArrayEquals(new double[] {10.5, 9.5}, QuoteUtil.getHlPrice("*ST Bad", 10), 1e-9);
        assertArrayEquals(new double[] {15, 6}, QuoteUtil.getHlPrice("N New", 10), 1e-9);
        // The String overload formats with the code's decimal places. 1.0 with three places gives
        // "1.100" and "0.900". For 10.01, ±10% gives 11.011 and 9.009, which print with two places
        // as "11.01" and "9.01".
        assertArrayEquals(new String[] {"1.100", "0.900"}, QuoteUtil.getHlPrice("11510050", "Fund", 1.0));
        assertArrayEquals(new String[] {"11.01", "9.01"}, QuoteUtil.getHlPrice("21000001", "Bank", 10.01));
        // Both times fall on today's date, so only the hour and minute separate the two cases.
        Date afternoon = at(15, 30);
        Date morning = at(10, 0);
        // At 15:30 the limits are derived from the first price (20 → 22, 18); at 10:00 they come
        // from the second (10 → 11, 9).
        assertArrayEquals(new double[] {22, 18}, QuoteUtil.getHlPrice("Bank", afternoon, 20, 10), 1e-9);
        assertArrayEquals(new double[] {11, 9}, QuoteUtil.getHlPrice("Bank", morning, 20, 10), 1e-9);
        assertArrayEquals(new String[] {"22.00", "18.00"}, QuoteUtil.getHlPrice("11600000", "Bank", afternoon, 20, 10));
        // With a null first argument and zero prices, stopFlag returns 1.
        assertEquals(1, QuoteUtil.stopFlag(null, 0, 0));
        // (11 - 10) / 10 gives "10.00%". A zero current price and a zero base price both give
        // "0.00%", so neither case produces an infinite or NaN string.
        assertEquals("10.00%", QuoteUtil.getChangePercent(11, 10));
        assertEquals("0.00%", QuoteUtil.getChangePercent(0, 10));
        assertEquals("0.00%", QuoteUtil.getChangePercent(5, 0));
    }

    @Test
    public void quoteCodesAndTypes() {
        // convertTo6 drops the two-character prefix of an eight-digit code and returns shorter
        // codes as they are. convertTo8 prefixes "11" to 600000 and "21" to 300001, and returns
        // 999999 unchanged.
        assertEquals("600000", QuoteUtil.convertTo6("11600000"));
        assertEquals("60000", QuoteUtil.convertTo6("60000"));
        assertEquals("11600000", QuoteUtil.convertTo8("600000"));
        assertEquals("21300001", QuoteUtil.convertTo8("300001"));
        assertEquals("999999", QuoteUtil.convertTo8("999999"));
        // Both level lookups return "0" for a code they do not classify, including a six-digit
        // code for the first level.
        assertEquals("2", QuoteUtil.getLevelFirst("11600000"));
        assertEquals("1", QuoteUtil.getLevelFirst("21399001"));
        assertEquals("0", QuoteUtil.getLevelFirst("600000"));
        assertEquals("21", QuoteUtil.getLevelSecond("21300001"));
        assertEquals("22", QuoteUtil.getLevelSecond("21002001"));
        assertEquals("0", QuoteUtil.getLevelSecond("11600000"));
        // Market-specific mappings to old type codes; a market and type pair with no mapping
        // yields "0".
        assertEquals("03", QuoteUtil.convertOldFirstType(QuoteUtil.MARKET_SH, "2"));
        assertEquals("12", QuoteUtil.convertOldFirstType(QuoteUtil.MARKET_SZ, "6"));
        assertEquals("0", QuoteUtil.convertOldFirstType(QuoteUtil.MARKET_BOARD, "2"));
        assertEquals("0802", QuoteUtil.convertToOldSecondType(QuoteUtil.MARKET_SZ, "42"));
        assertEquals("0", QuoteUtil.convertToOldSecondType(QuoteUtil.MARKET_SH, "42"));
    }

    /**
     * Builds today's date with only the hour and minute replaced; seconds and milliseconds keep
     * their current values.
     */
    static Date at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    @Test
    public void datesConvertAndCount() throws Exception {
        // Only the first fourteen digits (yyyyMMddHHmmss) are used; the trailing "1234" does not
        // appear in the output.
        assertEquals("2012-01-01 23:02:00", DateUtil.toDateStringFormat("201201012302001234"));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With a limit of 2, a timestamp three hours old is accepted and the current time is
        // refused.
        assertTrue(DateUtil.isSessionOk(df.format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L)), 2));
        assertFalse(DateUtil.isSessionOk(df.format(new Date()), 2));
        // dateAsInt and intAsDate round-trip through the yyyyMMdd integer, and intAsDate's
        // Calendar lands on the same instant as the parsed midnight.
        Date day = DateUtil.String2Date("yyyyMMdd", "20111225");
        assertEquals(20111225, DateUtil.dateAsInt(day));
        assertEquals(day, DateUtil.intAsDate(20111225).getTime());
        assertEquals(20111225, DateUtil.dateAsInt(DateUtil.intAsDate(20111225)));
        assertEquals(12, DateUtil.getMonthOfYear(20111225));
        // 2012-01-01 counts as week 1 of its year.
        assertEquals(1, DateUtil.getWeekOfYear(20120101));
        // Adding 11 days to 2011-12-25 crosses the year end to 20120105; stepping back 25 days
        // lands on 20111130.
        assertEquals("20120105", DateUtil.date2String("yyyyMMdd", DateUtil.addDate(day, 11)));
        assertEquals("20111130", DateUtil.getDateAfter("yyyyMMdd", day, -25));
        // Unparseable input returns null instead of throwing.
        assertNull(DateUtil.String2Date("yyyyMMdd", "x"));
        Date later = DateUtil.String2Date("yyyyMMddHH", "2011122823");
        // From Dec 25 00:00 to Dec 28 23:00, the flag decides the count: false gives 3 and true
        // gives 4.
        assertEquals(3, DateUtil.daysBetween(day, later, false));
        assertEquals(4, DateUtil.daysBetween(day, later, true));
    }

    @Test
    public void invitesEncodeTheValue() {
        // Every generated character must come from InviteUtil.random.
        String random = InviteUtil.makeRandom(6);
        assertEquals(6, random.length());
        for (char c : random.toCharArray()) {
            assertTrue(new String(InviteUtil.random).indexOf(c) >= 0);
        }
        // For 982 with length 5, the invite is a key digit, two characters, the separator at index
        // 3, then the digits 9, 8 and 2, each mapped through code[key][digit]; 1 + 2 + 1 + 3 = 7
        // characters. With 2, the invite is 5 characters.
        String invite = InviteUtil.makeInvite(982, 5);
        int key = invite.charAt(0) - '0';
        assertEquals(invite.length(), 1 + 2 + 1 + 3);
        assertEquals(InviteUtil.SEPARATOR, invite.charAt(3));
        assertEquals("" + InviteUtil.code[key][9] + InviteUtil.code[key][8] + InviteUtil.code[key][2], invite.substring(4));
        assertEquals(1 + 1 + 3, InviteUtil.makeInvite(982, 2).length());
    }

    @Test
    public void keywordsAreFilteredAndRepeatsRefused() throws Exception {
        // Before loadKeyWord nothing is masked. Afterwards, each listed word becomes a single "*",
        // whatever its length.
        KeywordFilter filter = new KeywordFilter();
        assertEquals("spam", filter.doFilter("spam"));
        filter.loadKeyWord();
        assertEquals("a * and * or *", filter.doFilter("a spam and scam or fraud"));
        String key = "user-" + System.nanoTime();
        // The first call for a key returns false and records it, and a repeat returns true. The
        // two-argument form keeps separate records, so a key already seen alone still counts as
        // new under "u".
        assertFalse(RequestFilter.isContainsKey(key));
        assertTrue(RequestFilter.isContainsKey(key));
        assertFalse(RequestFilter.isContainsKey("u", key));
        assertTrue(RequestFilter.isContainsKey("u", key));
    }

    @Test
    public void jumpLinksNameTheirPage() {
        assertEquals("lorrodor://homepage?weight=1&uid=2&nickname=n", LorrodorJumpProtocol.homePage(1, 2, "n"));
        // A null nickname drops the nickname parameter from the link.
        assertEquals("lorrodor://homepage?weight=0&uid=2", LorrodorJumpProtocol.homePage(0, 2, null));
        assertEquals("lorrodor://stockmatch?matchid=1", LorrodorJumpProtocol.stockmatch(1));
        assertTrue(LorrodorJumpProtocol.notion_stock_list("c", "n").endsWith("notion_code=c&notion_name=n"));
        assertTrue(LorrodorJumpProtocol.system_message_list().startsWith(LorrodorJumpProtocol.PROTOCOL));
    }

    /**
     * The two beans share property names but not types: long when becomes a Date, the Date born
     * becomes epoch milliseconds, and int count is boxed to Integer.
     */
    public static class From {
        public long getWhen() {
            return 1000L;
        }

        public Date getBorn() {
            return new Date(2000L);
        }

        public int getCount() {
            return 3;
        }

        public String getName() {
            return "n";
        }
    }

    public static class To {
        Date when;
        long born;
        Integer count;
        String name;

        public void setWhen(Date when) {
            this.when = when;
        }

        public void setBorn(long born) {
            this.born = born;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void paramsCheckSerializeAndCast() {
        // The string overload maps "undefined" to the default and trims other input. The int
        // overload parses trimmed text and falls back on non-numbers. The Date overloads return
        // the default for null and otherwise format with the given pattern.
        assertEquals("d", ParamUtil.CheckParam("undefined", "d"));
        assertEquals("v", ParamUtil.CheckParam(" v ", "d"));
        assertEquals(5, ParamUtil.CheckParam("x", 5));
        assertEquals(7, ParamUtil.CheckParam(" 7 ", 5));
        assertEquals("none", ParamUtil.CheckParam((Date) null, "none"));
        assertEquals("1970", ParamUtil.CheckParam(new Date(0), "none", "yyyy"));
        List<String> list = new ArrayList<String>(Collections.singletonList("x"));
        // getFromObj and getFromByte round-trip a serializable object.
        assertEquals(list, ParamUtil.getFromByte(ParamUtil.getFromObj(list)));
        // The ByteBuffer overload reads from the buffer's current position, so the leading marker
        // byte must be consumed with get() before decoding.
        ByteBuffer buffer = ByteBuffer.allocate(200);
        buffer.put((byte) 1);
        buffer.put(ParamUtil.getFromObj("y"));
        buffer.flip();
        buffer.get();
        assertEquals("y", ParamUtil.getFromByte(buffer));
        // Passing the String as an Object selects the overload that serializes it to a ByteBuffer,
        // which the buffer overload then decodes.
        assertEquals("z", ParamUtil.getFromByte(ParamUtil.getFromByte((Object) "z")));

        To to = ClassCast.cast(new From(), To.class);
        assertEquals(new Date(1000L), to.when);
        assertEquals(2000L, to.born);
        assertEquals(3, (int) to.count);
        assertEquals("n", to.name);
        // A null source makes cast return null.
        assertNull(ClassCast.cast(null, To.class));
    }

    @Test
    public void poolListsRunningTasksAndReportsEachEnd() throws Exception {
        SubThreadPoolExecutor pool = SubThreadPoolExecutor.newSubThreadPoolExecutor(2);
        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        final CountDownLatch done = new CountDownLatch(2);
        // The callback runs once after each task, receiving the task's thrown Throwable or null
        // when run returned normally.
        pool.onAfterExecute(new SubThreadPoolExecutor.IThreadCallBack() {
            public void callBack(Runnable r, Throwable t) {
                errors.add(t);
                done.countDown();
            }
        });
        // The release latch holds the first task inside run, so the running-task list is stable
        // while it is measured.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        pool.execute(new Runnable() {
            public void run() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        started.await();
        // getWorkNowQueue lists only tasks currently in run: one is blocked, so the size is
        // exactly 1.
        assertEquals(1, pool.getWorkNowQueue().size());
        release.countDown();
        pool.execute(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        // The latch counts both callbacks, one for the normal task and one for the task that
        // throws.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // Once the pool has terminated, no task remains in the running list.
        assertTrue(pool.getWorkNowQueue().isEmpty());
        assertTrue(errors.contains(null));
        boolean boom = false;
        for (Throwable t : errors) {
            boom |= t != null && "boom".equals(t.getMessage());
        }
        assertTrue(boom);
        assertNotEquals(0, errors.size());
    }
}
