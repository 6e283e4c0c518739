/*
 * Keeps its elements in an ArrayList sorted by natural order, with a HashSet alongside for
 * duplicate checks and contains. Every add goes through addUnique, and the whole list is then
 * sorted again, so iteration and toArray give ascending order. Elements must be mutually
 * Comparable. Duplicates are decided by equals and hashCode, but order is decided by compareTo.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class NdSortedSet implements Set {
    private ArrayList elements = new ArrayList();
    private HashSet seen = new HashSet();

    public NdSortedSet() {
    }

    /**
     * Adds to the list and the hash set together so both hold the same elements; returns false for
     * a duplicate.
     */
    private boolean addUnique(Object o)
    {
        boolean ret = false;
        if (!seen.contains(o)) {
            elements.add(o);
            seen.add(o);
            ret = true;
        }
        return ret;
    }

    public boolean add(Object o)
    {
        final boolean ret = addUnique(o);
        // Example: adding 3 then 1 gives [3, 1], which is sorted to [1, 3]; adding 3 again returns
        // false and skips the sort.
        if (ret && (elements.size() > 1)) {
            //only sort if something was actually added
            Collections.sort(elements);
        }
        return ret;
    }

    public boolean addAll(Collection c)
    {
        boolean ret = false;
        final int size = c.size();
        // The argument must be a List because elements are read by index; any other Collection
        // fails on this cast.
        final List l = (List)c;
        for (int i = 0; i < size; i++) {
            final Object o = l.get(i);
            if (addUnique(o)) ret = true;
        }
        // One sort after the whole batch rather than one per element.
        if (ret && (elements.size() > 1)) {
            Collections.sort(elements);
        }
        return ret;
    }

    public void clear() {
        seen.clear();
        elements.clear();
    }

    public boolean contains(Object o)
    {
        return seen.contains(o);
    }

    public boolean containsAll(Collection c) {
        NdBaseObject.apiError("Not implemented");
        return false;
    }

    public boolean isEmpty() {
        return elements.size() == 0;
    }

    public Iterator iterator() {
        return elements.iterator();
    }

    public boolean remove(Object o) {
        NdBaseObject.apiError("Not implemented");
        return false;
    }

    public boolean removeAll(Collection c) {
        NdBaseObject.apiError("Not implemented");
        return false;
    }

    public boolean retainAll(Collection c) {
        NdBaseObject.apiError("Not implemented");
        return false;
    }

    public int size() {
        return elements.size();
    }

    public Object[] toArray() {
        return elements.toArray();
    }

    public Object[] toArray(Object[] old) {
        NdBaseObject.apiError("Not implemented");
        return null;
    }
}
