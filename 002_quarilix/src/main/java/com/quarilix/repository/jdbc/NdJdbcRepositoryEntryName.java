package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

/**
 * Represents the name of a JDBC repository entry.
 *
 * @see com.quarilix.repository.base.NdRepositoryEntryName
 */


public class NdJdbcRepositoryEntryName implements NdRepositoryEntryName {

    /**
     * The default constructor. This is package-private.
     */
    NdJdbcRepositoryEntryName() {
    }

    /**
     * A list of components for the full path of the entry.
     */

    private Vector components = new Vector();

    /**
     * Add a name component to the end of the name.
     *
     * @throws com.quarilix.repository.base.NdRepositoryException
     * @see com.quarilix.repository.base.NdRepositoryEntryName#appendNameComponent(String)
     */

    public void appendNameComponent(String pNameComponent) throws NdRepositoryException {
        // Every access to components holds this object's monitor, so changes and copies do not
        // interleave.
        synchronized (this) {
            components.addElement(pNameComponent);
        }
    }

    /**
     * Remove the last (or lowest level) name component.
     *
     * @throws com.quarilix.repository.base.NdRepositoryException
     * @see com.quarilix.repository.base.NdRepositoryEntryName#removeLastNameComponent()
     */
    public void removeLastNameComponent() throws NdRepositoryException {
        synchronized (this) {
            // The size is read and the last element removed under one lock, so two callers cannot
            // both remove the same element. Removing from an empty name does nothing. For example,
            // ["a","b"] becomes ["a"].
            final int last = components.size();
            if (last > 0) {
                components.removeElementAt(last - 1);
            }
        }
    }

    /**
     * Get a array of strings that represent the component parts of the entry name.
     *
     * @throws com.quarilix.repository.base.NdRepositoryException
     * @see com.quarilix.repository.base.NdRepositoryEntryName#getNameComponents()
     */
    public String[] getNameComponents() throws NdRepositoryException {
        return copyNameComponents();
    }

    /**
     * Returns a copy of the name components.  The copy is synchronized internally.
     *
     * @return A copy of the name components.
     */
    String[] copyNameComponents() {
        // The copy is made under the lock, so callers get a consistent snapshot. Later appends or
        // removals do not change the returned array.
        String[] lcopy = null;
        synchronized (this) {
            lcopy = new String[components.size()];
            components.copyInto(lcopy);
        }
        return lcopy;
    }
}
