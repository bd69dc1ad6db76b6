/*
 * Exercises three helpers. UniqueStringList drops repeated strings on add and addAll. JsonUtil
 * parses and writes JSON, and FileUtils.formatSize prints byte counts. Text that can't be parsed
 * is expected to come back as null rather than throw, and a parsed empty list must accept new
 * items.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeAd;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** UniqueStringList, the JsonUtil parses and the size texts. */
public class CollectionsAndJsonTest {

    @Test
    public void uniqueListKeepsFirstOccurrenceOnly() {
        // A later duplicate is dropped and the first position kept, including those passed through
        // addAll: a, b, a, c, b gives a, b, c.
        List<String> list = new UniqueStringList();
        list.add("a");
        list.add("b");
        list.add("a");
        list.addAll(Arrays.asList("c", "b"));
        assertEquals(Arrays.asList("a", "b", "c"), list);
    }

    @Test
    public void objectParsesIntoBeanAndMap() {
        // One JSON object is read three ways: into a HomeAd bean, into a Map, and as a parsed
        // object whose nested array prints back as compact JSON.
        String json = "{\"id\":3,\"name\":\"x\",\"albumXMedias\":[{\"id\":1}]}";
        assertEquals(3, JsonUtil.fromJson(json, HomeAd.class).getId());
        Map<String, Object> map = JsonUtil.toMap(json);
        assertEquals("x", map.get("name"));
        assertEquals("[{\"id\":1}]", JsonUtil.parseObject(json).get("albumXMedias").toString());
    }

    @Test
    public void arrayParsesIntoBeansOrPlainValues() {
        List<HomeAd> items = JsonUtil.parseList("[{\"id\":1,\"name\":\"a\"},{\"id\":2}]", HomeAd.class);
        assertEquals(2, items.get(1).getId());
        List<JSONObject> objects = JsonUtil.parseArray("[{\"op\":\"sign-in\"}]");
        assertEquals("sign-in", objects.get(0).getString("op"));
        List<String> strings = JsonUtil.toList("[\"201801\",\"201802\"]", String.class);
        assertEquals("201802", strings.get(1));
    }

    @Test
    public void unparsableTextGivesNull() {
        assertNull(JsonUtil.fromJson("not json", HomeAd.class));
        // parseJson on array text gives null, so it is expected to accept only objects.
        assertNull(JsonUtil.parseJson("[1,2]"));
    }

    @Test
    public void listRoundTripsThroughJson() {
        // The list parsed from [] must be mutable, since the test adds to it before writing it
        // back.
        List<Object> list = JsonUtil.parseList("[]");
        list.add("x");
        assertEquals("[\"x\"]", JsonUtil.toJson(list));
    }

    @Test
    public void sizesUseOneLetterUnits() {
        // Sizes step by 1024 and show two decimals, except zero bytes: 1536 is 1.5 × 1024, so
        // 1.50K, and 3 × 1024 × 1024 gives 3.00M.
        assertEquals("0B", FileUtils.formatSize(0));
        assertEquals("1.50K", FileUtils.formatSize(1536));
        assertEquals("3.00M", FileUtils.formatSize(3L * 1024 * 1024));
    }
}
