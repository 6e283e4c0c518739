package com.quarilix.repository.file;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.util.NdProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * For a given <code>NdFileRepositoryEntry</code>, this class
 * implements methods for reading and writing attributes in the
 * directory where the entry is stored. The attributes are in the
 * attributes file which is a sibling to the entry.
 *
 * @see NdFileRepositoryDirectory
 * @see NdFileRepositoryEntry
 *
 */
public class FileEntryAttributes implements EntryAttributeStore {
    /**
     * Attribute ids for getFilteredAttributes. "innovatorLastModified" is never stored in the
     * attributes file: setAttributes drops it, and reads compute it from the entry file's
     * modification time.
     */
    private static final String[] defaultAttributeNames =
        new String[]{
            "innovatorLastModified"
        };


    /**
     * Create a FileEntryAttributes object for entries in the
     * given directory.
     *
     * @param   directory  The directory that contains the entries whose
     * attributes we want to manage.
     *
     */

    public FileEntryAttributes(NdFileRepositoryDirectory directory) {
    }

    /**
     * Write several attributes for an entry.
     */
    public void setAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        // Null or empty input returns before any file access, so no attributes file is created or
        // rewritten.
        if (attributes == null || attributes.length == 0) {
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        NdFileRepositoryDirectory directory = (NdFileRepositoryDirectory) entry.getContainerDirectory();
        try {
            NdProperties props = new NdProperties();

            // Determine File
            String attbsFileName;
            // The attributes file sits beside the entry and is named after it. For example, entry
            // "rules.adb" uses "rules.adb.innovator_attbs". Every method here builds the name the
            // same way.
            attbsFileName = entry.getName() + ".innovator_attbs";
            File open;
            try {
                open = new File(directory.getFile(), attbsFileName);
            } catch (Error e) {
                // An Error from building the path is rethrown as a repository exception that names
                // both the directory path and the file name.
                throw new NdFileEntryRepositoryException(
                        NdStrings.formatTwo("InvalidFileName", directory.getFile().getPath(), attbsFileName) + "\n" +
                        NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
            }

            // Read attibutes from the file
            if (open.exists()) {
                in = new FileInputStream(open);
                // With no existing file, props stays empty, so the file is rewritten holding only
                // the attributes passed in.
                props.load(in);
            }

            int i;
            // Process the attributes that should be deleted.
            for (i = 0; i < attributes.length; i++) {
                // Removals run in their own pass before any puts. If the array both removes and
                // sets the same id, that id ends up set. Null elements are skipped in both passes.
                if (attributes[i] != null
                        && attributes[i].getAttbValue() == null) {
                    props.remove(attributes[i].getAttbId());
                }
            }

            // Process the other attributes
            for (i = 0; i < attributes.length; i++) {
                if (attributes[i] != null) {
                    String id = attributes[i].getAttbId();
                    String value = attributes[i].getAttbValue();
                    if (value != null) {
                        // A written last-modified value is discarded, because reads always take it
                        // from the file system.
                        if (!id.equals("innovatorLastModified")) {
                            props.put(attributes[i].getAttbId(), value);
                        }
                    }
                }
            }

            // Delete the file if it cannot be written, so that it is
            // created anew below.
            if (!open.canWrite()) {
                // canWrite is also false for a file that does not exist; delete then does nothing.
                open.delete();
            }

            // Write out the new attbs values to the file.
            out = new FileOutputStream(open);
            // The whole property set is written back, with a header naming the entry.
            props.save(out, NdStrings.formatOne("AttbsFileHeader", entry.getName()));
        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(
                    NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()),
                    directory, e);
        } finally {
            // A close failure here is thrown in place of any exception already leaving the try
            // block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new NdFileEntryRepositoryException(
                            NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()),
                            directory, e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new NdFileEntryRepositoryException(
                            NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()),
                            directory, e);
                }
            }
        }
    }

    /**
     * Read several attributes for an entry at the same time.
     */
    public NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry entry, String[] attributes) throws NdRepositoryException {

        // If the file does not exist, then bail.
        if (!((NdFileRepositoryEntry) entry).getFile().exists()) {
            // The entry's own file must exist. A missing attributes file is not an error here; the
            // requested values just come back null.
            throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(entry));
        }
        // One result per requested id, in the same order. An id absent from the file yields an
        // attribute whose value is null.
        NdRepositoryEntryAttribute[] attrValues = new NdRepositoryEntryAttribute[attributes.length];
        NdFileRepositoryDirectory directory = (NdFileRepositoryDirectory) entry.getContainerDirectory();
        InputStream in = null;
        try {
            NdProperties props = new NdProperties();

            // Determine File
            String attbsFileName;
            attbsFileName = entry.getName() + ".innovator_attbs";
            File open;
            try {
                open = new File(directory.getFile(), attbsFileName);
            } catch (Error e) {
                throw new NdFileEntryRepositoryException(
                        NdStrings.formatTwo("InvalidFileName", directory.getFile().getPath(), attbsFileName) + "\n" +
                        NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
            }

            // Read attibutes from the file
            if (open.exists()) {
                in = new FileInputStream(open);
                props.load(in);
            }

            // Convert the Properties to NdRepositoryEntryAttributes
            String id;
            String value;

            for (int i = 0; i < attributes.length; i++) {
                id = attributes[i];
                // Formatted with DateFormat.getInstance(), so the text depends on the default
                // locale of the JVM.
                if (id.equals("innovatorLastModified")) {
                    // last modified from the file system.
                    long lm = ((NdFileRepositoryEntry) entry).getFile().lastModified();
                    DateFormat df = DateFormat.getInstance();
                    value = df.format(new Date(lm));
                } else {
                    value = (String) props.get(id);
                }
                attrValues[i] = new NdRepositoryEntryAttribute(id, value);
            }

        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(
                    NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()),
                    directory, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new NdFileEntryRepositoryException(
                            NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()),
                            directory, e);
                }
            }
        }

        return attrValues;

    }

    /**
     * Get repository-defined flat attributes that should be copied to new version files.
     */
    public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        // Yields a single attribute: the entry file's last-modified time.
        return getAttributes(entry, defaultAttributeNames);
    }

    /**
     * Read all defined attributes for an entry.
     */
    public NdRepositoryEntryAttribute[] loadAllAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        // If the file does not exist, then bail.
        if (!((NdFileRepositoryEntry) entry).getFile().exists()) {
            // Unlike setAttributes, this requires the entry's own file to exist.
            throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(entry));
        }
        NdRepositoryEntryAttribute[] attrValues;
        NdFileRepositoryDirectory directory = (NdFileRepositoryDirectory) entry.getContainerDirectory();
        InputStream in = null;
        try {
            NdProperties props = new NdProperties();

            // Determine File
            String attbsFileName;
            attbsFileName = entry.getName() + ".innovator_attbs";
            File open;
            try {
                open = new File(directory.getFile(), attbsFileName);
            } catch (Error e) {
                throw new NdFileEntryRepositoryException(
                        NdStrings.formatTwo("InvalidFileName", directory.getFile().getPath(), attbsFileName) + "\n" +
                        NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
            }

            // Read attibutes from the file
            if (open.exists()) {
                in = new FileInputStream(open);
                // A missing attributes file fails only for items whose name does not end in
                // ".cfg". Other entries get just the last-modified attribute.
                props.load(in);
            } else if (entry instanceof NdFileRepositoryItem) {
                // If this file is an item (not a configuration file), and there is no .attbs file,
                // then there is a problem.
                if (!entry.getName().endsWith(".cfg")) {
                    throw new NdFileEntryRepositoryException(
                            NdStrings.formatOne("CouldNotGetEntryAttributes", NdRepositorySupport.getAbsolutePath(entry)), (NdFileRepositoryEntry) entry);
                }
            }

            // Convert the Properties to NdRepositoryEntryAttributes
            attrValues = new NdRepositoryEntryAttribute[props.size() + 1];
            Enumeration e = props.keys();
            String key;
            String value;
            int i = 0;
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                value = (String) props.get(key);
                attrValues[i] = new NdRepositoryEntryAttribute(key, value);
                i++;
            }

            // Also Provide "File Last Modified" from file system
            long lm = ((NdFileRepositoryEntry) entry).getFile().lastModified();
            DateFormat df = DateFormat.getInstance();
            attrValues[props.size()] = new NdRepositoryEntryAttribute("innovatorLastModified",
                    df.format(new Date(lm)));
        } catch (IOException e) {
            throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
                }
            }
        }
        return attrValues;
    }

    /**
     * Delete attributes for an object.
     *
     * @param entry The entry whose attributes are being deleted
     * @exception   NdRepositoryException Thrown if there is an exception
     * deleting the attributes.
     */
    public void deleteAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        String attbsFileName = entry.getName() + ".innovator_attbs";
        NdFileRepositoryDirectory directory = (NdFileRepositoryDirectory) entry.getContainerDirectory();
        // A missing attributes file is not reported, because the result of delete is ignored.
        File fi = NdDotNETLib.getFileSupport().getFile(
                directory.getFile().getAbsolutePath(),
                attbsFileName);
        fi.delete();
    }
}// end class FileEntryAttributes
