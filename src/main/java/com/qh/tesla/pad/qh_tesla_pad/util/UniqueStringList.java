package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of strings that keeps each value once, in first-added order: adding a value already
 * present changes nothing.
 */
public class UniqueStringList extends ArrayList<String> {

    @Override
    public boolean add(String s) {
        return !contains(s) && super.add(s);
    }

    @Override
    public void add(int index, String s) {
        if (!contains(s)) {
            super.add(index, s);
        }
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        boolean changed = false;
        for (String s : c) {
            changed |= add(s);
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends String> c) {
        int i = index;
        for (String s : c) {
            if (!contains(s)) {
                super.add(i++, s);
            }
        }
        return i != index;
    }
}
