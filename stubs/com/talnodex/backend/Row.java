/*
 * Stand-in backend (stubs/): one record of its in-memory store, a request body, or a reply object.
 * An insertion-ordered map with lenient typed getters (absent numbers read 0, absent strings "").
 */
package com.talnodex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class Row extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    static Row of(Object... kv) {
        return new Row().with(kv);
    }

    Row with(Object... kv) {
        for (int k = 0; k + 1 < kv.length; k += 2) put((String) kv[k], kv[k + 1]);
        return this;
    }

    long l(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        if (v instanceof String) {
            try {
                return (long) Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    int i(String k) {
        return (int) l(k);
    }

    double d(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        return l(k);
    }

    String s(String k) {
        Object v = get(k);
        return v == null ? "" : v.toString();
    }

    boolean b(String k) {
        Object v = get(k);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return "true".equalsIgnoreCase((String) v) || "1".equals(v);
        return l(k) != 0;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** A new row holding only the given keys (those present). */
    Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) if (containsKey(k)) r.put(k, get(k));
        return r;
    }
}
