/*
 * Stores and loads a version-info table as the XML content of a separate repository item named
 * after the document plus "_version_info.xml". Only repositories whose type is "attribute-based"
 * are handled; any other type raises NdRepositoryVersionException. Both serialization methods are
 * synchronized on the serializer instance, so a write and a read through the same instance do not
 * interleave. getContainerDirectory finds the directory those items are stored in, and repository
 * failures are rethrown wrapped in NdRepositoryVersionException.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionInfoTable;
import com.quarilix.repository.generic.version.NdRepositoryVersionInfoStateSerializerBase;

public class NdLdapVersionInfoSerializer extends NdRepositoryVersionInfoStateSerializerBase {

   /**
    * The container must be an NdJndiRepositoryDirectory; any other directory type fails the cast
    * at the repository-type check.
    */
   public synchronized void serializeVersionInfoState(NdRepositoryDirectory container, NdNativeRepositoryVersionInfoTable vp) 
   throws NdRepositoryVersionException 
   {
       try { 
            String versionFileSuffix = "_version_info.xml";
            // For an item named "report", the version data lives in an item named
            // "report_version_info.xml" in the same container.
            String versionFileName = vp.getItemName() + versionFileSuffix;
            if(((NdJndiRepositoryDirectory)container).getRepository().getRepositoryType().equals("attribute-based"))
            {
                // the serialized table is stored as the content of the version info item
                String xmlStr = serializeTable(vp);
                NdJndiRepositoryItem versionItem = (NdJndiRepositoryItem)container.lookupRepositoryEntry(versionFileName);
                // An existing version item has its content replaced in place, so repeated saves
                // never add a second item with the same name.
                if (versionItem != null) {
                    versionItem.setContent(new NdRepositoryItemContent("", xmlStr));
                    return;
                }
                // The item is created only when the lookup found nothing, and it is added together
                // with its content in a single call.
                versionItem = (NdJndiRepositoryItem)container.createRepositoryItem(versionFileName);
                container.addRepositoryItem(versionItem, new NdRepositoryItemContent("", xmlStr), null); 
                return;
            }
            else // only "attribute-based" repositories are supported
            {
                throw new NdRepositoryVersionException(NdStrings.getString("NoneAttributeTypeNotImplemented"));
            }
       }
       catch (NdRepositoryException e) { throw new NdRepositoryVersionException(e); }
   }
    
    /**
     * Reads from the same item name that serializeVersionInfoState writes, so the two methods must
     * keep the same suffix.
     */
    public synchronized NdNativeRepositoryVersionInfoTable deserializeVersionInfoState(NdRepositoryDirectory container, String docName) 
    throws NdRepositoryVersionException 
    {
        try {
            if(((NdJndiRepositoryDirectory)container).getRepository().getRepositoryType().equals("attribute-based"))
            {
                String versionFileSuffix = "_version_info.xml";
                String versionFileName = docName + versionFileSuffix;
                NdJndiRepositoryItem versionItem = (NdJndiRepositoryItem)container.lookupRepositoryEntry(versionFileName);
                // A missing version item yields null rather than an exception, so callers must
                // treat null as "no version info stored yet".
                if (versionItem == null) return null;
                return deserializeTable(versionItem.getContent().getData());
            }
            else // only "attribute-based" repositories are supported
            {
                throw new NdRepositoryVersionException(NdStrings.getString("NoneAttributeTypeNotImplemented"));
            }
        }
        catch (NdRepositoryException e) { throw new NdRepositoryVersionException(e); }
    }
    
    /**
     * Starts from the entry's own directory and returns it unchanged when the entry has no
     * physical name or a single-component name. Otherwise it looks up the parent path relative to
     * that directory.
     */
    public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry itemEntry)
    throws NdRepositoryVersionException
    {
        NdJndiRepositoryDirectory containerPoint = null;
        if (itemEntry instanceof NdJndiRepositoryEntry) {
            NdJndiRepositoryEntry jndiEntry = (NdJndiRepositoryEntry)itemEntry;
            containerPoint = jndiEntry.getDirectory();
            NdRepositoryEntryName jndiName = 
                (NdRepositoryEntryName)jndiEntry.getPhysicalDescription();
            if (jndiName != null) {
                try {
                    if (jndiName.getNameComponents().length > 1) {
                        // the parent is the part of the full name after the first component
                        String fullName = jndiEntry.getRepository().getRepositoryEntryNameManager().convertName(jndiName);
                        // Keeps everything after the first comma, so "a,b,c" gives "b,c". With no
                        // comma, indexOf returns -1, the start becomes 0 and the whole name is
                        // kept.
                        String relativeName = fullName.substring(fullName.indexOf(",")+1, fullName.length());
                        containerPoint = (NdJndiRepositoryDirectory)containerPoint.lookupRepositoryEntry(relativeName);
                    }
                }
                catch (NdRepositoryException e) { throw new NdRepositoryVersionException(e); }
            }
        }
        else {
            // Only JNDI entries can be resolved here, so entries from any other repository kind
            // are rejected.
            throw new NdRepositoryVersionException(
                NdStrings.format("InvalidVersionInfoSerializer","Ldap version info serializer"));
        }
        return containerPoint;
    }
}
