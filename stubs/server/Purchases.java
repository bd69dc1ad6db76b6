package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Purchases and what they unlock, for the server replacement (part of StubServer): the purchase
 * history answers (HistoryVersion, round history), the expiry trial (expireRule), and which
 * albums and recommends of the catalogue a user may see.
 */
final class Purchases {
    private final Catalog catalog;

    Purchases(Catalog catalog) {
        this.catalog = catalog;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Free areas for all; a round category once bought; an edition month when bought or on trial. */
    boolean canSee(Accounts.User u, String category, String month, List<String> purchaseTimes) {
        if (catalog.isFree(category)) {
            return true;
        }
        if (u == null) {
            return false;
        }
        for (Accounts.Purchase p : u.purchases) {
            if (p.version.equals(category) && (catalog.isRound(category) || p.month.equals(month))) {
                return true;
            }
        }
        JSONObject trial = u.hasOrder("G1") ? expireRule(category, month, u.id.substring(u.id.length() - 1)) : null;
        if (trial == null || today().compareTo(trial.getString("baseDay")) < 0) {
            return false;
        }
        String pt = trial.getString("purchaseTime");
        return purchaseTimes.contains(pt) || purchaseTimes.contains(pt.substring(6));
    }

    /**
     * The expiry trial of an edition month, or null when the edition has no such month: it opens
     * on day 1 + tail digit of that month (roll-out by the user id's last digit); even tails get
     * type "A", odd ones "B"; its purchaseTime is month + baseDay.
     */
    JSONObject expireRule(String version, String month, String tail) {
        List<String> months = catalog.months(version);
        if (months == null || !months.contains(month)) {
            return null;
        }
        int digit = tail != null && tail.matches("\\d") ? Integer.parseInt(tail) : 0;
        String baseDay = month + String.format("%02d", 1 + digit);
        return StubServer.obj("baseDay", baseDay, "purchaseTime", month + baseDay, "type", digit % 2 == 0 ? "A" : "B");
    }

    /** Albums of a category the user may see, limited to months and A/B marks when given. */
    List<JSONObject> albums(Accounts.User u, String category, List<String> months,
                            List<String> purchaseTimes, List<String> marks) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : catalog.albumsOf(category)) {
            String month = a.getString("yearsMonth");
            boolean markOk = marks.isEmpty() || !a.containsKey("versionMark") || marks.contains(Catalog.versionMark(a));
            if ((months == null || months.contains(month)) && markOk && canSee(u, category, month, purchaseTimes)) {
                list.add(a);
            }
        }
        return list;
    }

    List<JSONObject> recommends(Accounts.User u, String category, List<String> months,
                                List<String> purchaseTimes) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject rec : catalog.recommendsOf(category)) {
            String month = rec.getString("yearsMonth");
            if ((months == null || months.contains(month)) && canSee(u, category, month, purchaseTimes)) {
                list.add(rec);
            }
        }
        return list;
    }

    /** HistoryVersion of the user's edition purchases (round categories excluded). */
    JSONObject historyVersion(Accounts.User u) {
        List<Accounts.Purchase> bought = new ArrayList<Accounts.Purchase>(u.purchases);
        Collections.sort(bought, new Comparator<Accounts.Purchase>() {
            @Override
            public int compare(Accounts.Purchase a, Accounts.Purchase b) {
                return a.month.compareTo(b.month);
            }
        });
        JSONObject months = new JSONObject(true), times = new JSONObject(true), marks = new JSONObject(true);
        Set<String> orders = new LinkedHashSet<String>();
        String maxMonth = "", maxVersion = "";
        for (Accounts.Purchase p : bought) {
            if (catalog.isRound(p.version)) {
                continue;
            }
            if (!months.containsKey(p.version)) {
                months.put(p.version, new JSONArray());
                times.put(p.version, new JSONArray());
                marks.put(p.version, new JSONArray());
            }
            months.getJSONArray(p.version).add(p.month);
            times.getJSONArray(p.version).add(p.month + p.date);
            marks.getJSONArray(p.version).add(p.versionMark);
            orders.add(p.orderCategory);
            maxMonth = p.month;
            maxVersion = p.version;
        }
        StringBuilder orderCategory = new StringBuilder();
        for (String o : orders) {
            orderCategory.append(orderCategory.length() > 0 ? "," : "").append(o);
        }
        return StubServer.obj("historyVersions", months, "purchaseTime", times, "multiVersion", marks, "version", maxVersion,
                "maxVersion", maxVersion, "maxMonth", maxMonth, "orderCategory", orderCategory.toString());
    }

    JSONArray roundHistory(Accounts.User u, boolean namesOnly) {
        JSONArray list = new JSONArray();
        Set<String> seen = new HashSet<String>();
        for (Accounts.Purchase p : u == null ? new ArrayList<Accounts.Purchase>() : u.purchases) {
            if (catalog.isRound(p.version) && seen.add(p.version)) {
                list.add(namesOnly ? p.version : StubServer.obj("name", p.version, "orderTime", p.date));
            }
        }
        return list;
    }
}
