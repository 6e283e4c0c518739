/*
 * Converts between JNDI bindings and repository entry data, and NdJndiRepository.openConnection
 * uses it when no entryfactoryclass argument is given. getObjectInstance reads the typed addresses
 * of a Reference and builds repository, directory or item data. getObjectReference goes the other
 * way and copies a data object's name, attributes and any item content into the matching reference
 * form for binding. getJndiRepositoryEntry wraps a binding object in a directory or item entry
 * under a given parent.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Holds no fields, so a single instance can serve every lookup and bind without shared state.
 */
public class NdJndiRepositoryBindingsEntryFactory implements NdJndiRepositoryEntryFactory {


    /**
     * Turns a Reference into entry data. InnovatorClass selects the type, InnovatorItemContent
     * supplies the name (an item holds its name first and its content last under that type), and
     * all other addresses become string attributes.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws NamingException {
        NdJndiRepositoryEntryData entryData = null;
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            RefAddr classRef = ref.get("InnovatorClass");
            RefAddr contentRef = ref.get("InnovatorItemContent");
            // Collects every address except the two reserved types, in Reference order, so
            // attribute order follows address order.
            Vector attListVec = new Vector();
            // When an address type occurs more than once, the loop keeps the last one, overriding
            // the first match found by ref.get(String).
            for (int i = 0, n = ref.size(); i < n; i++) {
                RefAddr a = ref.get(i);
                if ("InnovatorClass".equals(a.getType())) {
                    classRef = a;
                } else if ("InnovatorItemContent".equals(a.getType())) {
                    contentRef = a;
                } else
                    attListVec.addElement(a);
            }
            NdRepositoryEntryAttribute[] repAttribs =
                    new NdRepositoryEntryAttribute[attListVec.size()];
            for (int i = 0; i < attListVec.size(); i++) {
                RefAddr a = (RefAddr) attListVec.elementAt(i);
                // The content of each remaining address is cast to String, so any address whose
                // content is another type raises ClassCastException here.
                NdRepositoryEntryAttribute repEntryAtt =
                        new NdRepositoryEntryAttribute(a.getType(), (String) a.getContent());
                repAttribs[i] = repEntryAtt;
            }
            // A Reference that lacks either reserved address yields null, as does any
            // non-Reference object below.
            if (classRef != null && contentRef != null) {
                // The type names are compared case-sensitively, and a class value other than
                // Repository, Directory or Item also yields null.
                if (((String) classRef.getContent()).equals("Repository")) {
                    entryData =
                        new NdJndiRepositoryData();
                    entryData.setEntryName((String) contentRef.getContent());
                    // Attributes are set only when at least one exists, so entries without extra
                    // addresses keep their default attributes.
                    if (repAttribs.length > 0)
                        entryData.setAttributes(repAttribs);
                    return entryData;

                } else if (((String) classRef.getContent()).equals("Directory")) {
                    entryData =
                        new NdJndiRepositoryDirectoryData();
                    entryData.setEntryName((String) contentRef.getContent());
                    if (repAttribs.length > 0)
                        entryData.setAttributes(repAttribs);
                    return entryData;

                } else if (((String) classRef.getContent()).equals("Item")) {
                    // ref.get returns the first InnovatorItemContent address, while contentRef
                    // holds the last one from the loop; for addresses "a" then "b" the name is "a"
                    // and the content is "b", and with a single address both are the same string.
                    RefAddr itemContRef = ref.get("InnovatorItemContent");
                    entryData =
                        new NdJndiRepositoryItemData();
                    entryData.setEntryName((String) itemContRef.getContent());
                    if (repAttribs.length > 0)
                        entryData.setAttributes(repAttribs);
                    ((NdJndiRepositoryItemData) entryData).setItemContent((String) contentRef.getContent());
                    return entryData;

                } else {
                    return entryData;
                }
            } else {
                return entryData;
            }

        } else {
            return entryData;
        }
    }


    /**
     * Builds the bindable reference form of entry data; any other object type yields null.
     */
    public Object getObjectReference(String string, Context context, Object obj) throws NamingException {
        NdJndiRepositoryEntryDataRef entryData = null;
        // The types are tested in this order and the first match wins, so an object that is an
        // instance of more than one data class becomes the earliest matching reference type.
        if (obj instanceof NdJndiRepositoryItemData) {
            NdJndiRepositoryItemData itemData = (NdJndiRepositoryItemData) obj;
            entryData =
                new NdJndiRepositoryItemDataRef();
            entryData.setEntryName(itemData.getEntryName());
            entryData.setAttributes(itemData.getAttributes());
            ((NdJndiRepositoryItemDataRef) entryData).setItemContentRef(itemData.getItemContent());

        } else if (obj instanceof NdJndiRepositoryDirectoryData) {
            NdJndiRepositoryEntryData itemData = (NdJndiRepositoryDirectoryData) obj;
            entryData =
                new NdJndiRepositoryDirectoryDataRef();
            entryData.setEntryName(itemData.getEntryName());
            entryData.setAttributes(itemData.getAttributes());

        } else if (obj instanceof NdJndiRepositoryData) {
            NdJndiRepositoryEntryData itemData = (NdJndiRepositoryData) obj;
            entryData =
                new NdJndiRepositoryDataRef();
            entryData.setEntryName(itemData.getEntryName());
            entryData.setAttributes(itemData.getAttributes());

        }
        // Stays null for any object that is none of the three data types.
        return entryData;
    }


    public NdJndiRepositoryEntry getJndiRepositoryEntry(
        NdJndiRepositoryDirectory parent,
        NdRepositoryEntryName name,
        Object bindingObj,
        boolean isDirectory) {
        // The type depends only on isDirectory; this method never creates a repository entry.
        NdJndiRepositoryEntry newEntry = null;
        // bindingObj is handed to the new entry unchanged, and the parent and name are not checked
        // here.
        if (isDirectory)
            newEntry = new NdJndiRepositoryDirectory(parent, name, bindingObj);
        else
            newEntry = new NdJndiRepositoryItem(parent, name, bindingObj);
        return newEntry;

    }


}
