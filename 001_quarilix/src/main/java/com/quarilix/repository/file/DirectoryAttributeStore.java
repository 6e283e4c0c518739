/*
 * Keeps the attributes of every entry in one directory in a single shared properties file inside
 * that directory, each key built from the entry name and the attribute id. Besides the directory,
 * the only state is the enabled flag. The constructor sets it to true when the file exists or is
 * created on request, and to false when the file is absent or marked obsolete. Every read and
 * write reloads the whole file from disk, and writes save all keys back. The store methods read
 * the file whether or not the store is enabled.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class to handle reading, writing, and deleting attributes, at the directory
 * level.
 */
class DirectoryAttributeStore implements EntryAttributeStore {
    private static final String ATTRIBUTES_FILE_NAME = ".innovator_attbs";
    /**
     * Set by the constructor and cleared by markObsolete.
     */
    private boolean enabled;
    private NdFileRepositoryDirectory directory;

    /**
     * With create false, a missing file leaves the store disabled and nothing is written. With
     * create true, a new file holding only obsolete=false is saved and then read back like an
     * existing one.
     */
    DirectoryAttributeStore(NdFileRepositoryDirectory directory, boolean create) throws NdRepositoryException {

        this.directory = directory;

        try {
            File file = new File(directory.getFile(), ATTRIBUTES_FILE_NAME);

            if (!file.exists()) {
                if (create) {
                    FileOutputStream out = new FileOutputStream(file);
                    NdProperties props = new NdProperties();
                    props.put("obsolete", "false");
                    try {
                        props.save(out, NdStrings.formatOne("AttbsFileHeader", this.directory.getName()));
                    } finally {
                        out.close();
                    }
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                enabled = true;
            }
            // An attributes file marked obsolete disables this store.
            if (enabled) {
                // The file is read even just after it was created, so one check of the obsolete
                // key covers new and existing files alike.
                FileInputStream in = new FileInputStream(file);
                NdProperties props = new NdProperties();
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                String s = (String) props.get("obsolete");
                // Only the exact lower-case value true disables the store; any other value, or no
                // obsolete key at all, keeps it enabled.
                if ((s != null) && s.equals("true")) {
                    enabled = false;
                }
            }
        } catch (IOException e) {
            // Any read or write failure, such as a missing directory, becomes a repository
            // exception that names the directory.
            throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotAccessAttbsFile", this.directory.getName()), this.directory, e);
        }
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Rewrites the file with obsolete=true and keeps the keys of every entry, so later stores
     * built on this directory start disabled. A missing file gives an IOException, which is
     * wrapped as below.
     */
    void markObsolete() throws NdRepositoryException {
        File file = new File(directory.getFile(), ATTRIBUTES_FILE_NAME);
        try {
            FileInputStream in = new FileInputStream(file);
            NdProperties props = new NdProperties();
            props.load(in);
            // Opening the output stream empties the file, so the load above must come first or all
            // stored keys would be lost.
            FileOutputStream out = new FileOutputStream(file);
            props.put("obsolete", "true");
            props.save(out, NdStrings.formatOne("AttbsFileHeader", this.directory.getName()));
            enabled = false;
        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotAccessAttbsFile", this.directory.getName()), this.directory, e);
        }
    }

    /**
     * Fills the EntryAttbKey message with the entry name and the attribute id, then replaces every
     * character that is not a letter, digit or underscore. For example, the text my
     * file.txt/color-2 would become my_file_txt_color_2. Letters follow Character.isLetterOrDigit,
     * so non-ASCII letters are kept.
     */
    private String buildKey(NdRepositoryEntry entry, String attbId) throws NdRepositoryException {
        String key = NdStrings.formatTwo("EntryAttbKey", entry.getName(), attbId);

        // Replace every character that is not a letter, digit or '_' with '_'.
        char[] oldChs = new char[key.length()];
        char[] newChs = new char[key.length()];
        key.getChars(0, key.length(), oldChs, 0);
        for (int i = 0; i < oldChs.length; i++) {
            if (!Character.isLetterOrDigit(oldChs[i]) && oldChs[i] != '_') {
                newChs[i] = '_';
            } else {
                newChs[i] = oldChs[i];
            }
        }
        return new String(newChs);
    }

    /**
     * Write several attributes for an entry.
     */
    public void setAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {

        // The whole file is loaded, changed and saved in one pass. A missing file fails with an
        // IOException, and nothing is written.
        try {
            NdProperties props = new NdProperties();
            File file = new File(directory.getFile(), ATTRIBUTES_FILE_NAME);
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }

            // process the attributes that should be delete
            for (int i = 0; i < attributes.length; i++) {
                // Removals run in their own pass before any value is put. If one id appears both
                // with null and with a value, the value is kept, whatever the order in the array.
                if (attributes[i].getAttbValue() == null) {
                    props.remove(buildKey(entry, attributes[i].getAttbId()));
                }
            }

            // Process other attributes
            for (int i = 0; i < attributes.length; i++) {

                String value = attributes[i].getAttbValue();
                if (value != null) {
                    props.put(buildKey(entry, attributes[i].getAttbId()), value);
                }
            }
            // The save writes every loaded key back, including the obsolete flag and the
            // attributes of other entries.
            FileOutputStream out = new FileOutputStream(file);
            try {
                props.save(out, NdStrings.formatOne("AttbsFileHeader", directory.getName()));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
        }
    }

    /**
     * Read several attributes for an entry at the same time.
     */
    public NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry entry, String[] attributes) throws NdRepositoryException {

        // The result matches the requested ids index by index; an id with no stored key yields an
        // attribute whose value is null.
        NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[attributes.length];
        try {
            NdProperties props = new NdProperties();
            File file = new File(directory.getFile(), ATTRIBUTES_FILE_NAME);
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }

            for (int i = 0; i < attributes.length; i++) {
                String value = (String) props.get(buildKey(entry, attributes[i]));
                String id = attributes[i];
                attrs[i] = new NdRepositoryEntryAttribute(id, value);
            }
        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
        }
        return attrs;
    }

    /**
     * Get repository-defined flat attributes that should be copied to new version files.
     *
     * @param entry The entry whose attributes are requested.
     * @exception   NdRepositoryException Thrown if there is an exception
     * getting the attributes.
     */
    public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        // Return a zero-length array to indicate that no attributes should be
        // copied from the existing version to a new version file.
        return new NdRepositoryEntryAttribute[0];
    }

    public NdRepositoryEntryAttribute[] loadAllAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        throw new NdRepositoryException(NdStrings.get("LoadEntryAttributesMethodNotImplemented"));
    }

    public void deleteAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        // Attributes of all entries share one file per directory, so nothing
        // is deleted here.
    }
}
