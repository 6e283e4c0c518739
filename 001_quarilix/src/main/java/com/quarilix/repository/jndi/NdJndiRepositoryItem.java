/*
 * Reads and writes an item's content and last-modified stamp in a JNDI directory, choosing between
 * two storage modes by the repository's type string on every call. In "attribute-based" mode the
 * content and stamp live in attributes of the directory entry. In "referenceable-based" mode the
 * content lives in an item data object that is re-bound under the entry's name. Errors other than
 * repository exceptions are wrapped in an entry exception whose message comes from NdStrings and
 * names the item.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;

import java.text.DateFormat;
import java.util.Date;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/** Implementation of <code>NdRepositoryItem</code> for JNDI providers.
 */
public class NdJndiRepositoryItem extends NdJndiRepositoryEntry implements NdRepositoryItem {

    /**
     * The stamp is written and read with DateFormat.getInstance(), whose default style is short
     * date and time, so a stored value keeps only minutes: for example, 10:15:42 reads back as
     * 10:15:00.
     */
    private static final String ITEM_CONTENT_ATTRIBUTE = "innovatorItemContent";
    private static final String LAST_MODIFIED_ATTRIBUTE = "innovatorLastModified";

    /**
     * These arrays are passed to getAttributes as the attribute ids to fetch, so only those
     * attributes come back from the directory.
     */
    private static final String[] CONTENT_ATTRIBUTES = new String[] {ITEM_CONTENT_ATTRIBUTE};
    private static final String[] CONTENT_AND_MODIFIED_ATTRIBUTES = new String[] {ITEM_CONTENT_ATTRIBUTE, LAST_MODIFIED_ATTRIBUTE};
    private static final String[] MODIFIED_ATTRIBUTES = new String[] {LAST_MODIFIED_ATTRIBUTE};

    /** Constructs an <code>NdJndiRepositoryItem</code>.
     * @param parentDir The directory in which the item is located.
     * @param location The location of the item.
     * @param repEntry The repository entry for the item.
     */
    NdJndiRepositoryItem(NdJndiRepositoryDirectory parentDir, NdLocation location, Object repEntry) {
        super(parentDir, location, repEntry);
    } // NdJndiRepositoryItem()

    /*
     * NdRepositoryItem interface
     */

    /** Return the item's content. */
    public NdRepositoryItemContent getContent() throws NdRepositoryException {
        // Stays empty when the type matches neither mode, so an unknown type yields empty content
        // rather than an error.
        String itemContent = new String("");
        try {
            if(getRepository().getRepositoryType().equals("attribute-based")) {
                Attributes itemAtts = ((DirContext)getRepDirContext()).getAttributes(getRepName(), CONTENT_ATTRIBUTES);
                if (itemAtts == null) {
                    throw new NdJndiEntryRepositoryException(NdStrings.format("CouldNotFindContentAttribute", getName()), this);
                }
                Attribute contentAtt = itemAtts.get(ITEM_CONTENT_ATTRIBUTE);
                // A missing content attribute ends up as an exception that is wrapped below.
                itemContent = (String)contentAtt.get();
            } else if(getRepository().getRepositoryType().equals("referenceable-based")) {
				NdJndiRepositoryItemData repEntry = (NdJndiRepositoryItemData)getRepEntry();
                itemContent = repEntry.getItemContent();
            }
        } catch (NdRepositoryException ex) {
            // Rethrown unchanged so the item's own exceptions are not wrapped a second time by the
            // generic catch below.
            throw ex;
        } catch (Exception ex) {
            throw new NdJndiEntryRepositoryException(NdStrings.format("CouldNotReadContent", getName()), this, ex);
        }
        return new NdRepositoryItemContent(itemContent);
    } // getContent()

    /** Sets the item's content. */
    public void setContent(NdRepositoryItemContent content) throws NdRepositoryException {
        try {
            // The write-mode check runs before any directory access, so a refused write changes
            // nothing; its exception passes through the first catch as is.
            checkWriteMode();
            if(getRepository().getRepositoryType().equals("attribute-based")) {
                // Both attributes are fetched, replaced in the local set, and written back in one
                // REPLACE_ATTRIBUTE call, so content and stamp change together.
                Attributes itemAtts = ((DirContext)getRepDirContext()).getAttributes(getRepName(), CONTENT_AND_MODIFIED_ATTRIBUTES);
                if (itemAtts == null) {
                    throw new NdJndiEntryRepositoryException(NdStrings.format("CouldNotFindContentAttribute", getName()), this);
                }
                itemAtts.remove(ITEM_CONTENT_ATTRIBUTE);
                itemAtts.put(ITEM_CONTENT_ATTRIBUTE, content.getData());

                itemAtts.remove(LAST_MODIFIED_ATTRIBUTE);
                itemAtts.put(LAST_MODIFIED_ATTRIBUTE, DateFormat.getInstance().format(new Date()));
                ((DirContext)getRepDirContext()).modifyAttributes(getRepName(), DirContext.REPLACE_ATTRIBUTE, itemAtts);
            } else if(getRepository().getRepositoryType().equals("referenceable-based")) {
                // The data object is changed in place, then the entry factory turns it into a
                // reference and rebind replaces the existing binding; this mode does not write the
                // last-modified attribute.
                NdJndiRepositoryItemData repEntry = (NdJndiRepositoryItemData)getRepEntry();
                repEntry.setItemContent(content.getData());

                Object ref = getRepository().getRepositoryEntryFactory().getObjectReference(getRepName(), getRepDirContext(), repEntry);

                getRepDirContext().rebind(getRepName(), ref);
            }
        } catch (NdRepositoryException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new NdJndiEntryRepositoryException(NdStrings.format("CouldNotWriteContent", getName()), this, ex);
        }
        // Runs only after the write above succeeds, and in either mode. It is skipped for a null
        // or empty user and goes through the container directory as a separate update.
        String currentUser = getRepository().getUser();
        if (currentUser != null && currentUser.length() > 0) {
            NdRepositoryEntryAttribute attb = new NdRepositoryEntryAttribute("innovatorLastModifiedUser", currentUser);
            NdRepositoryEntryAttribute[] attbs = {attb};
            NdJndiRepositoryDirectory containerDir = (NdJndiRepositoryDirectory) getContainerDirectory();
            containerDir.setRepositoryEntryAttributes(this, attbs);
        }
    } // setContent()

    /** Gets the item's last modified date. */
    public Date getLastModified() throws NdRepositoryException
    {
        Date date;
        String dateValue;
        NdRepositoryEntryAttribute[] repAtts;
        // Only one attribute id is requested, so index 0 holds the last-modified value.
        repAtts = NdRepositorySupport.getRepositoryEntryAttributes(this, MODIFIED_ATTRIBUTES);
        dateValue = repAtts[0].getAttbValue();
        try {
            date = DateFormat.getInstance().parse(dateValue);
        } catch (Exception ex) {
            // Any parse failure is reported with the raw stored value in the message, without the
            // cause attached.
            throw new NdRepositoryException(NdStrings.format("IllegalFormatOfLastModifiedDate", dateValue));
        }
        return date;
    } // getLastModified()

    /** Sets the item's last modified date. */
    public void setLastModified(Date lastModified) throws NdRepositoryException
    {
        try {
            Attributes itemAtts;
            // Only a NamingException is wrapped here, and the date is written with the same short
            // formatter that getLastModified parses with.
            itemAtts = ((DirContext)getRepDirContext()).getAttributes(getRepName(), MODIFIED_ATTRIBUTES);
            itemAtts.remove(LAST_MODIFIED_ATTRIBUTE);
            itemAtts.put(LAST_MODIFIED_ATTRIBUTE, DateFormat.getInstance().format(lastModified));
            ((DirContext)getRepDirContext()).modifyAttributes(getRepName(), DirContext.REPLACE_ATTRIBUTE, itemAtts);;
        } catch (NamingException ex) {
            throw new NdRepositoryException(ex);
        }
    } // setLastModified()

    /** Gets whether the item is readable.
     * @returns true if the item is readable.
     */
    public boolean isReadable() throws NdRepositoryException {
        // Constant answer with no per-item check; the same holds for isWritable.
        return true;
    } // isReadable()

    /** Gets whether the item is writable.
     * @returns true if the item is writable.
     */
    public boolean isWritable() throws NdRepositoryException {
        return true;
    } // isWritable()

} // NdJndiRepositoryItem
