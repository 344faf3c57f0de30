/*
 * Tests the JSON helpers built on json-lib. These cover the status and message envelopes, bean and
 * list conversion with date and number patterns, the older JSONUtil, the value processors, a
 * property filter and name processor in a JsonConfig, and a converter registry that resolves
 * through superclasses. Inputs come from the Trade bean and the fixed NOON date. Each expected
 * string is that data run through the pattern under test, in the default time zone.
 */
package com.lorrodor.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrodor.core.dao.IdPropertyNameProcessor;
import com.lorrodor.core.util.DateValueConverter;
import com.lorrodor.core.util.DecimalValueConverter;
import com.lorrodor.core.util.JSONUtil;
import com.lorrodor.core.util.JsonConverter;
import com.lorrodor.core.util.JsonConverterProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.junit.Test;

public class JsonJobsTest {

    /**
     * The public no-argument constructor lets json2Object build a Trade before it sets properties
     * from JSON.
     */
    public static class Trade {
        private Date time;
        private double price;
        private String secret;
        private Integer id;

        public Trade() {
        }

        /**
         * Fills secret and id so the tests can check that one is dropped and the other renamed.
         */
        Trade(Date time, double price) {
            this.time = time;
            this.price = price;
            this.secret = "s";
            this.id = 9;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * Keeps "secret" out of object2JSON and list2JSONArray output, as the conversion tests
         * assert.
         */
        @JsonIgnore
        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

    /**
     * Takes a month from 1 to 12 and converts it to Calendar's 0-based month. clear() zeroes the
     * minutes, seconds and milliseconds, so dates compare exactly.
     */
    static Date date(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, 0);
        return cal.getTime();
    }

    /**
     * A fixed instant in the default time zone that every formatted expectation is derived from.
     */
    static final Date NOON = date(2020, 1, 2, 12);

    @Test
    public void envelopesCarryStatusMessageAndResult() {
        // An exact string match, so it also fixes the key order: status, then message.
        assertEquals("{\"status\":\"1\",\"message\":\"m\"}", JSONHelper.returnJSON("1", "m"));
        assertEquals("x", JSONHelper.createJSON("1", "x").getString("message"));
        assertEquals(5, JSONObject.fromObject(JSONHelper.returnJSON("1", "m", "k", 5)).getInt("k"));
        // The cast to Object picks the overload that puts the value under "result".
        assertEquals("r", JSONObject.fromObject(JSONHelper.returnJSON("1", "m", (Object) "r")).getString("result"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("status", "9");
        map.put("extra", 1);
        // The map's status wins, and message falls back to "ok" when the map has none.
        JSONObject merged = JSONObject.fromObject(JSONHelper.returnJSON(map));
        assertEquals("9", merged.getString("status"));
        assertEquals("ok", merged.getString("message"));
        // "num" is present only when a count is passed.
        JSONObject counted = JSONObject.fromObject(JSONHelper.returnJSON(Arrays.asList(1, 2), 2));
        assertEquals(2, counted.getInt("num"));
        assertFalse(JSONObject.fromObject(JSONHelper.returnJSON(Arrays.asList(1))).has("num"));
        assertEquals("t", JSONObject.fromObject(JSONHelper.returnJSON((Object) "d", "t")).getString("token"));
    }

    @Test
    public void beansConvertWithFormatsAndIgnoredFields() {
        Trade trade = new Trade(NOON, 1.5);
        // The pattern "0.00" turns 1.5 into "1.50".
        JSONObject json = JSONHelper.object2JSON(trade, "yyyy-MM-dd HH", "0.00");
        assertEquals("2020-01-02 12", json.getString("time"));
        assertEquals("1.50", json.getString("price"));
        assertFalse(json.has("secret"));
        assertFalse(JSONObject.fromObject(JSONHelper.object2JSON(trade)).has("secret"));
        // A string argument comes back unchanged.
        assertEquals("{}", JSONHelper.object2JSON("{}"));
        assertEquals("2020-01-02", JSONHelper.object2JSON(trade, "yyyy-MM-dd").getString("time"));
        JSONArray array = JSONHelper.list2JSONArray(Collections.singletonList(trade), "yyyy", "0.0");
        assertEquals("2020", array.getJSONObject(0).getString("time"));
        assertEquals("1.5", array.getJSONObject(0).getString("price"));
        assertEquals("2020", JSONHelper.list2JSONArray(Collections.singletonList(trade), "yyyy").getJSONObject(0).getString("time"));
        assertFalse(JSONHelper.list2JSONArray(Collections.singletonList(trade)).getJSONObject(0).has("secret"));
        // DecimalFormat rounds half-even, so 1.5 with pattern "0" gives "2", and "MM" gives the
        // zero-padded "01".
        JSONObject reply = JSONObject.fromObject(JSONHelper.returnJSON(Collections.singletonList(trade), "MM", "0"));
        assertEquals("01", reply.getJSONArray("result").getJSONObject(0).getString("time"));
        assertEquals("2", reply.getJSONArray("result").getJSONObject(0).getString("price"));

        // Parsing with the same pattern gives back exactly NOON.
        Trade back = JSONHelper.json2Object("{\"time\":\"2020/01/02 12\",\"price\":2.5}", Trade.class, "yyyy/MM/dd HH");
        assertEquals(NOON, back.getTime());
        assertEquals(2.5, back.getPrice(), 0);
        // With no pattern, the JSON number still lands in the Integer id.
        assertEquals(3, (int) JSONHelper.json2Object("{\"id\":3}", Trade.class).getId());
    }

    @Test
    public void olderJsonUtilFormatsDatesAndNumbers() {
        Trade trade = new Trade(NOON, 1.26);
        JSONObject json = JSONUtil.object2Json(trade, "yyyyMMdd", "0.0");
        assertEquals("20200102", json.getString("time"));
        // 1.26 with pattern "0.0" rounds up to "1.3".
        assertEquals("1.3", json.getString("price"));
        assertEquals("20200102", JSONUtil.list2JsonArray(Collections.singletonList(trade), "yyyyMMdd").getJSONObject(0).getString("time"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("when", NOON);
        map.put("much", 2.0);
        // Map values are formatted by type too: the date with "HH" gives "12", and 2.0 with "0.00"
        // gives "2.00".
        JSONObject mapped = JSONUtil.map2Json(map, "HH", "0.00");
        assertEquals("12", mapped.getString("when"));
        assertEquals("2.00", mapped.getString("much"));
        // Dates parsed with a date-only pattern come out at midnight.
        Trade back = JSONUtil.json2Object("{\"time\":\"02.01.2020\"}", Trade.class, new String[] {"dd.MM.yyyy"});
        assertEquals(date(2020, 1, 2, 0), back.getTime());
        back = JSONUtil.json2Object("{\"time\":\"2021.04.03\"}", Trade.class, new String[] {"yyyy.MM.dd"});
        assertEquals(date(2021, 4, 3, 0), back.getTime());
    }

    @Test
    public void processorsFormatValuesAndArrays() {
        DateValueProcessor dates = new DateValueProcessor("yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTime(NOON);
        // The date processor accepts a Calendar as well as a Date.
        assertEquals("2020", dates.processObjectValue("k", cal, null));
        assertArrayEquals(new String[] {"2020", "2020"}, (String[]) dates.processArrayValue(new Date[] {NOON, NOON}, null));
        assertArrayEquals(new String[] {"2020"}, (String[]) dates.processArrayValue(new Calendar[] {cal}, null));
        // A null value stays null instead of being formatted.
        assertNull(dates.processObjectValue("k", null, null));
        NumberValueProcessor numbers = new NumberValueProcessor("0.0");
        assertEquals("1.0", numbers.processObjectValue("k", 1d, null));
        assertArrayEquals(new String[] {"1.0", "2.5"}, (String[]) numbers.processArrayValue(new Double[] {1d, 2.5}, null));
        // A null element stays null in the output array.
        assertArrayEquals(new String[] {"1.0", null}, (String[]) numbers.processArrayValue(new Double[] {1d, null}, null));
        // An element that is not a number appears unchanged.
        assertArrayEquals(new String[] {"x"}, (String[]) numbers.processArrayValue(new Object[] {"x"}, null));
    }

    @Test
    public void filtersAndNameProcessorsApplyInAJsonConfig() {
        JsonConfig config = new JsonConfig();
        config.setJsonPropertyFilter(new NullPropertyFilter("price"));
        config.registerJsonPropertyNameProcessor(Trade.class, new IdPropertyNameProcessor());
        // time is null, so the filter drops it, and it drops price by name.
        Trade trade = new Trade(null, 1);
        JSONObject json = JSONObject.fromObject(trade, config);
        assertFalse(json.has("time"));
        assertFalse(json.has("price"));
        // IdPropertyNameProcessor renames id to "_id".
        assertEquals(9, json.getInt("_id"));
    }

    @Test
    public void convertersAreFoundThroughTheSuperclassChain() {
        JsonConverterProvider provider = new JsonConverterProvider();
        JsonConverter dates = new DateValueConverter("yyyy-MM-dd");
        provider.add(Date.class, dates);
        provider.add(Number.class, new DecimalValueConverter("0.00"));
        // java.sql.Date has no converter of its own and finds Date's converter through its
        // superclass. contain checks only the exact class, so it is false here.
        assertSame(dates, provider.get(new java.sql.Date(0)));
        assertFalse(provider.contain(java.sql.Date.class));
        // Double resolves to the converter registered for Number.
        assertEquals("2.50", provider.get(2.5).toString("k", 2.5, null));
        assertEquals(date(2020, 1, 2, 0), provider.get(Date.class).fromString("k", "2020-01-02", null));
        assertEquals(1.25, ((Number) provider.get(Double.class).fromString("k", "1.25", null)).doubleValue(), 0);
        // No converter is registered for String or on the superclass chain, so get gives null.
        assertNull(provider.get("text"));
        // A Runnable has no registered class in its chain, so find gives null.
        assertNull(provider.find(Runnable.class));
        assertTrue(provider.contain(Date.class));
    }
}
