/*
 * Keeps an object-to-object mapping in a Hashtable and hands keys and values out as ItemList
 * copies rather than as enumerations. Every other method passes straight through to the table.
 */
package bridano;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps a Hashtable; keys and values are returned as ItemList.
 */
final class ObjectMap {
    private Hashtable table;

    public ObjectMap() {
        table = new Hashtable();
    }

    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public final void put(Object key, Object value) {
        table.put(key, value);
    }

    public final Object get(Object key) {
        return table.get(key);
    }

    public final void remove(Object key) {
        table.remove(key);
    }

    public final void clear() {
        table.clear();
    }

    /**
     * Copies the keys into a new list in the table's enumeration order, so later changes to the
     * map leave the returned list as it is.
     */
    public final ItemList keys() {
        ItemList list = new ItemList();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            list.addElement(keys.nextElement());
        }
        return list;
    }

    /**
     * Builds a fresh list in the same way as keys, here from the table's values.
     */
    public final ItemList values() {
        ItemList list = new ItemList();
        Enumeration values = table.elements();
        while (values.hasMoreElements()) {
            list.addElement(values.nextElement());
        }
        return list;
    }

    public final int size() {
        return table.size();
    }

    public final boolean containsKey(Object key) {
        return table.containsKey(key);
    }
}
