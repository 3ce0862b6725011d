package com.peltarel.car.fact;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts by key, in insertion order. The entries are kept as two parallel lists, exposed as the
 * bean properties keys and values, so the map also travels through bean serialisers that have no
 * java.util.Map support.
 */
public class FactObjectMap extends FactObject {
    private static final long serialVersionUID = 1L;

    private List keys = new ArrayList();

    private List values = new ArrayList();

    /**
     * Replaces the value of an existing key in place, otherwise appends the entry.
     */
    public void put(String key, FactObject value) {
        int index = keys.indexOf(key);
        if (index < 0) {
            keys.add(key);
            values.add(value);
        }
        else {
            values.set(index, value);
        }
    }

    public FactObject get(String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : (FactObject) values.get(index);
    }

    public FactObject remove(String key) {
        int index = keys.indexOf(key);
        if (index < 0) {
            return null;
        }
        keys.remove(index);
        return (FactObject) values.remove(index);
    }

    public String[] getKeys() {
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    public void setKeys(String[] keys) {
        this.keys = toList(keys);
    }

    public FactObject[] getValues() {
        return (FactObject[]) values.toArray(new FactObject[values.size()]);
    }

    public void setValues(FactObject[] values) {
        this.values = toList(values);
    }

    private static List toList(Object[] array) {
        List list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        }
        return list;
    }
}
