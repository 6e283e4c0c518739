/*
 * Converts repository version info, label info and version metadata to XML text and back, using
 * DOM documents. Each get...Data or getVersionMetadata method builds a document under its own root
 * tag, appends child elements, then writes it through NdXMLDOMSerializer into a StringWriter. The
 * matching get...Object method parses the string and reads each value back with findChild and
 * readText. Every timestamp in both directions goes through the one shared dateFormat, so written
 * and parsed times use the same pattern and the GMT zone that the constructor sets.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public abstract class NdRepositoryVersionInfoStateSerializerBase implements NdRepositoryVersionInfoStateSerializer {
    private final static String versionInfoTableTag = "VersionInfoTable";
    private final static String versionMetadataTableTag = "VersionMetadataTable";
    private final static String deletedEntryTag = "DeletedEntryElement";
    private final static String entryLocationTag = "EntryLocation";

    private final static String labelInfoTag = "LabelInfo";

    private final static String versionElementTag = "VersionElement";
    private final static String versionIdTag = "VersionId";
    private final static String itemNameTag = "ItemName";
    private final static String userTag = "User";
    private final static String commentTag = "Comment";
    private final static String timestampTag = "Timestamp";
    private final static String labelEntryTag = "LabelEntry";
    private final static String isDirectoryTag = "IsDirectory";
    private final static String isEntryDeletedTag = "IsEntryDeleted";
    private final static String entryAttributeTag = "EntryAttribute";
    private final static String attributeKeyTag = "AttributeKey";
    private final static String attributeValueTag = "AttributeValue";
    private final static String lockInfoTag = "LockInfo";
    private final static String ownerTag = "Owner";

    /**
     * The 'GMT' part is quoted literal text, not a zone field, so the zone comes only from the
     * setTimeZone call in the constructor. Locale.US keeps month abbreviations the same on every
     * JVM locale.
     */
    private SimpleDateFormat dateFormat = NdCalendar.safeNewSimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /**
     * Joins the values of the node's direct Text children (CDATA sections are Text too) and
     * ignores child elements. It returns "" when there are no children. The node must be non-null.
     */
    private String readText(Node element) {
        String content = "";
        NodeList nl = element.getChildNodes();
        if ((nl != null) && (nl.getLength() > 0)) {
            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i) instanceof Text) {
                    content += nl.item(i).getNodeValue();
                }
            }
        }

        return content;
    }

    /**
     * Searches only direct children, not deeper descendants, and returns the first whose node name
     * equals childName. It returns null when there is no match or no children.
     */
    private Node findChild(Node element, String childName) {
        Node child = null;
        NodeList nl = element.getChildNodes();
        if ((nl == null) || (nl.getLength() <= 0)) {
            return child;
        }

        for (int i = 0; i < nl.getLength(); i++) {
            if (childName.equals(nl.item(i).getNodeName())) {
                child = nl.item(i);
                break;
            }
        }

        return child;
    }

    /**
     * Without GMT the formatter would use the JVM default zone while the pattern still prints a
     * literal GMT, so the text would misstate the time.
     */
    public NdRepositoryVersionInfoStateSerializerBase() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns null for a null info or a zero count, so an info with no versions produces no XML.
     */
    public String getVersionInfoData(NdNativeRepositoryVersionInfo info) {
        if (info == null || info.getCount() == 0) {
            return null;
        }

        NdProperties[] props = null;
        Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = document.createElement(versionInfoTableTag);
        document.appendChild(root);
        Element itemNameElement = document.createElement(itemNameTag);
        itemNameElement.appendChild(document.createTextNode(info.getItemName()));
        root.appendChild(itemNameElement);
        // IsDirectory is written only for directories; the reader treats a missing element as
        // false. Attribute props are fetched only here, so props stays null for plain items and is
        // read only under the same condition below.
        if (info.isDirectoryEntry()) {
            Element isDirectoryElement = document.createElement(isDirectoryTag);
            isDirectoryElement.appendChild(document.createTextNode("true"));
            root.appendChild(isDirectoryElement);

            props = info.getAttibuteProps();
        }

        // IsEntryDeleted is always written as true or false, so the reader can tell that the
        // deleted flag was recorded.
        Element isEntryDeletedElement = document.createElement(isEntryDeletedTag);
        Text isEntryDeletedTextNode = null;
        if (info.isEntryDeleted()) {
            isEntryDeletedTextNode = document.createTextNode("true");
        } else {
            isEntryDeletedTextNode = document.createTextNode("false");
        }
        isEntryDeletedElement.appendChild(isEntryDeletedTextNode);
        root.appendChild(isEntryDeletedElement);

        String owner = info.getOwner();
        // LockInfo, holding the owner and the lock time, appears only when there is a non-empty
        // owner; no owner means no lock element.
        if ((owner != null) && (owner.length() > 0)) {
            Element lockInfoElement = document.createElement(lockInfoTag);

            Element ownerElement = document.createElement(ownerTag);
            ownerElement.appendChild(document.createTextNode(owner));

            Element lockTimestampElement = document.createElement(timestampTag);
            lockTimestampElement.appendChild(document.createTextNode(NdCalendar.safeFormat(dateFormat, info.getLocktime())));

            lockInfoElement.appendChild(ownerElement);
            lockInfoElement.appendChild(lockTimestampElement);
            root.appendChild(lockInfoElement);
        }

        // These arrays are parallel and indexed by version position. The loop runs to
        // versions.length, so users, comments, dates and, for directories, props need at least
        // that many entries.
        String[] versions = info.getVersions();
        String[] users = info.getUsers();
        String[] comments = info.getComments();
        Date[] dates = info.getDates();

        for (int i = 0; i < versions.length; i++) {
            Element containerElement = document.createElement(versionElementTag);
            // The version id is stored as an attribute on the VersionElement, not as a child
            // element, and is read back with getAttribute.
            containerElement.setAttribute(versionIdTag, versions[i]);

            Element userElement = document.createElement(userTag);
            userElement.appendChild(document.createTextNode(users[i]));
            containerElement.appendChild(userElement);

            Element commentElement = document.createElement(commentTag);
            commentElement.appendChild(document.createTextNode(comments[i]));
            containerElement.appendChild(commentElement);

            Element timestampElement = document.createElement(timestampTag);
            timestampElement.appendChild(document.createTextNode(NdCalendar.safeFormat(dateFormat, dates[i])));
            containerElement.appendChild(timestampElement);

            // Each key in this version's attribute map becomes one EntryAttribute with
            // AttributeKey and AttributeValue children. For example, a map with two keys gives two
            // EntryAttribute elements under this VersionElement.
            if (info.isDirectoryEntry()) {
                NdProperties mapProps = props[i];
                Enumeration keys = mapProps.keys();

                while (keys.hasMoreElements()) {
                    Element entryAttributeElement = document.createElement(entryAttributeTag);

                    String attrKey = (String) keys.nextElement();
                    String attrValue = mapProps.getProperty(attrKey);
                    Element attrKeyElement = document.createElement(attributeKeyTag);
                    attrKeyElement.appendChild(document.createTextNode(attrKey));
                    Element attrValueElement = document.createElement(attributeValueTag);
                    attrValueElement.appendChild(document.createTextNode(attrValue));

                    entryAttributeElement.appendChild(attrKeyElement);
                    entryAttributeElement.appendChild(attrValueElement);
                    containerElement.appendChild(entryAttributeElement);
                }
            }
            root.appendChild(containerElement);
        }

        StringWriter swriter = new StringWriter();
        NdXMLDOMSerializer xmldomserial = null;
        // Any serializer failure is rethrown unchecked, wrapped in NdWrappedRuntimeException with
        // an empty message.
        try {
            xmldomserial = new NdXMLDOMSerializer(swriter, true);
            xmldomserial.writeDocumentNode(document);

        } catch (Exception exc) {
            throw new NdWrappedRuntimeException("", exc);
        } finally {
            // The flush in finally pushes buffered output into the StringWriter before toString is
            // read on return.
            try {
                if (xmldomserial != null) {
                    xmldomserial.flush();
                }
                swriter.close();
            } catch (Exception exc) {
                throw new NdWrappedRuntimeException("", exc);
            }
        }
        return swriter.toString();
    }

    /**
     * Parse failures become NdRepositoryException. The result is null when ItemName is empty or
     * blank of text.
     */
    public NdNativeRepositoryVersionInfo getVersionInfoObject(String data) throws NdRepositoryException {
        StringReader stringReader = new StringReader(data);
        InputSource inputSource = new InputSource(stringReader);
        Document document = null;
        Element element;
        try {
            document = NdXMLParserFactory.getDOMDocument(inputSource);
            element = document.getDocumentElement();
        } catch (Exception exc) {
            throw new NdRepositoryException(exc);
        }

        String itemName = readText(findChild(element, itemNameTag));
        Node isDirectoryNode = findChild(element, isDirectoryTag);
        boolean isDirectory = false;
        if (isDirectoryNode != null) {
            String isDirectoryStr = readText(isDirectoryNode);
            // Only the exact text "true" counts; any other value, or a missing element, gives
            // false.
            isDirectory = "true".equals(isDirectoryStr);
        }

        if ((itemName == null) || (itemName.length() <= 0)) {
            return null;
        }

        NdNativeRepositoryVersionInfo nri = new NdNativeRepositoryVersionInfo(itemName, isDirectory);

        Node isEntryDeletedNode = findChild(element, isEntryDeletedTag);
        boolean isEntryDeleted = false;
        // Any IsEntryDeleted element marks the info as having the deleted property, whatever its
        // value. The deleted flag itself is set only when the value is true.
        if (isEntryDeletedNode != null) {
            String isEntryDeletedStr = readText(isEntryDeletedNode);
            isEntryDeleted = "true".equals(isEntryDeletedStr);
            nri.setHasDeletedProperty(true);
        }

        if (isEntryDeleted)
            nri.setIsEntryDeleted(isEntryDeleted);

        Element lockInfoElement = (Element) findChild(element, lockInfoTag);
        // The owner and lock time are restored only when LockInfo exists. A timestamp that does
        // not match the pattern throws NdRepositoryException.
        if (lockInfoElement != null) {
            String owner = readText(findChild(lockInfoElement, ownerTag));
            String timestamp = readText(findChild(lockInfoElement, timestampTag));
            nri.setOwner(owner);

            Date lockTime;
            try {
                lockTime = NdCalendar.safeParse(dateFormat, timestamp);
            } catch (ParseException exc) {
                throw new NdRepositoryException(exc);
            }
            nri.setLocktime(lockTime);
        }

        // getElementsByTagName matches descendants at any depth, in document order, so array index
        // i follows the order the writer appended the versions.
        NodeList versionElements = element.getElementsByTagName(versionElementTag);
        if ((versionElements != null) && (versionElements.getLength() > 0)) {
            String[] versions = new String[versionElements.getLength()];
            String[] users = new String[versionElements.getLength()];
            String[] comments = new String[versionElements.getLength()];
            Date[] dates = new Date[versionElements.getLength()];
            NdProperties[] props = new NdProperties[versionElements.getLength()];

            for (int i = 0; i < versionElements.getLength(); i++) {
                Element containerElement = (Element) versionElements.item(i);
                // getAttribute returns "" rather than null when VersionId is absent.
                String versionId = containerElement.getAttribute(versionIdTag);
                versions[i] = versionId;

                String user = readText(findChild(containerElement, userTag));
                users[i] = user;

                String comment = readText(findChild(containerElement, commentTag));
                comments[i] = comment;

                String timestamp = readText(findChild(containerElement, timestampTag));
                Date date;
                try {
                    date = NdCalendar.safeParse(dateFormat, timestamp);
                } catch (ParseException exc) {
                    throw new NdRepositoryException(exc);
                }
                dates[i] = date;

                if (isDirectory) {
                    // For a version with no EntryAttribute elements, props[i] stays null instead
                    // of holding an empty map.
                    NodeList entryAttributeElements = containerElement.getElementsByTagName(entryAttributeTag);
                    if ((entryAttributeElements != null) && (entryAttributeElements.getLength() > 0)) {
                        NdProperties mapProps = new NdProperties();
                        for (int j = 0; j < entryAttributeElements.getLength(); j++) {
                            Element entryAttributeElement = (Element) entryAttributeElements.item(j);

                            String key;
                            key = readText(findChild(entryAttributeElement, attributeKeyTag));
                            String value = readText(findChild(entryAttributeElement, attributeValueTag));

                            mapProps.put(key, value);
                        }

                        props[i] = mapProps;
                    }
                }
            }
            // The count is set from the number of VersionElements found. If there are none, no
            // arrays are set and the count is whatever the constructor gave.
            nri.setVersions(versions);
            nri.setUsers(users);
            nri.setComments(comments);
            nri.setDates(dates);
            nri.setCount(versions.length);
            if (isDirectory) {
                nri.setAttributeProps(props);
            }
        }

        return nri;
    }

    /**
     * Unlike getVersionInfoData, this writes a document even when there are no labels; such a
     * document holds only ItemName and any LockInfo.
     */
    public String getLabelInfoData(NdNativeRepositoryLabelInfo info) {
        if (info == null) {
            return null;
        }

        Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = document.createElement(labelInfoTag);
        document.appendChild(root);
        Element itemNameElement = document.createElement(itemNameTag);
        itemNameElement.appendChild(document.createTextNode(info.getItemName()));
        root.appendChild(itemNameElement);

        String owner = info.getOwner();
        if ((owner != null) && (owner.length() > 0)) {
            Element lockInfoElement = document.createElement(lockInfoTag);

            Element ownerElement = document.createElement(ownerTag);
            ownerElement.appendChild(document.createTextNode(owner));

            Element lockTimestampElement = document.createElement(timestampTag);
            lockTimestampElement.appendChild(document.createTextNode(NdCalendar.safeFormat(dateFormat, info.getLocktime())));

            lockInfoElement.appendChild(ownerElement);
            lockInfoElement.appendChild(lockTimestampElement);
            root.appendChild(lockInfoElement);
        }

        NdRepositoryVersionLabel[] versionLabels = info.getLabels();
        if ((versionLabels != null) && versionLabels.length > 0) {
            for (int i = 0; i < versionLabels.length; i++) {
                Element labelEntryElement = document.createElement(labelEntryTag);
                // Each label becomes a LabelEntry whose VersionId attribute holds the revision and
                // whose text holds the label name.
                labelEntryElement.setAttribute(versionIdTag, versionLabels[i].getRevision());
                labelEntryElement.appendChild(document.createTextNode(versionLabels[i].getLabel()));

                root.appendChild(labelEntryElement);
            }
        }

        StringWriter swriter = new StringWriter();
        NdXMLDOMSerializer xmldomserial = null;
        try {
            xmldomserial = new NdXMLDOMSerializer(swriter, true);
            xmldomserial.writeDocumentNode(document);

        } catch (Exception exc) {
            throw new NdWrappedRuntimeException("", exc);
        } finally {
            try {
                if (xmldomserial != null) {
                    xmldomserial.flush();
                }
                swriter.close();
            } catch (Exception exc) {
                throw new NdWrappedRuntimeException("", exc);
            }
        }
        return swriter.toString();
    }

    /**
     * Parse failures here surface as unchecked NdWrappedRuntimeException, not as the
     * NdRepositoryException the other readers throw.
     */
    public NdNativeRepositoryLabelInfo getLabelInfoObject(String data) throws NdRepositoryException {
        StringReader stringReader = new StringReader(data);
        InputSource inputSource = new InputSource(stringReader);
        Document document = null;
        Element element = null;
        try {
            document = NdXMLParserFactory.getDOMDocument(inputSource);
            element = document.getDocumentElement();
        } catch (Exception exc) {
            throw new NdWrappedRuntimeException("", exc);
        }

        String itemName = readText(findChild(element, itemNameTag));

        if ((itemName == null) || (itemName.length() <= 0)) {
            return null;
        }

        NdNativeRepositoryLabelInfo nri = new NdNativeRepositoryLabelInfo(itemName);

        Element lockInfoElement = (Element) findChild(element, lockInfoTag);
        if (lockInfoElement != null) {
            String owner = readText(findChild(lockInfoElement, ownerTag));
            String timestamp = readText(findChild(lockInfoElement, timestampTag));
            nri.setOwner(owner);

            Date lockTime;
            try {
                lockTime = NdCalendar.safeParse(dateFormat, timestamp);
            } catch (ParseException exc) {
                throw new NdRepositoryException(exc);
            }
            nri.setLocktime(lockTime);
        }

        NodeList versionElements = element.getElementsByTagName(labelEntryTag);
        if ((versionElements != null) && (versionElements.getLength() > 0)) {

            for (int i = 0; i < versionElements.getLength(); i++) {
                Element containerElement = (Element) versionElements.item(i);
                String versionId = containerElement.getAttribute(versionIdTag);
                // setLabel receives the label text first and the revision second, the reverse of
                // how getLabelInfoData placed them in the element.
                nri.setLabel(readText(containerElement), versionId);
            }
        }

        return nri;
    }

    /**
     * Returns null when there are no deleted entries, so the loop's own length check below is
     * always true once reached.
     */
    public String getVersionMetadata(NdRepositoryVersionMetadata metaData) {
        if (metaData == null || metaData.getDeletedEntries().length == 0) {
            return null;
        }

        Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = document.createElement(versionMetadataTableTag);
        document.appendChild(root);

        NdRepositoryVersionMetadata.DeletedEntry[] deletedEntries = metaData.getDeletedEntries();
        if (deletedEntries.length > 0) {
            for (int i = 0; i < deletedEntries.length; i++) {
                NdRepositoryVersionMetadata.DeletedEntry deletedEntry = deletedEntries[i];

                Element containerElement = document.createElement(deletedEntryTag);

                Element entryLocationElement = document.createElement(entryLocationTag);
                // The location is stored as its toString form and rebuilt on read through
                // NdLocationFactory.createLocation, so the two must round-trip.
                entryLocationElement.appendChild(document.createTextNode(deletedEntry.getLocation().toString()));
                containerElement.appendChild(entryLocationElement);

                Element userElement = document.createElement(userTag);
                // The User element carries getVersionId(). getVersionMetadataObject reads it back
                // into the DeletedEntry constructor's second argument, which keeps the pairing
                // consistent between writer and reader.
                userElement.appendChild(document.createTextNode(deletedEntry.getVersionId()));
                containerElement.appendChild(userElement);

                Element timestampElement = document.createElement(timestampTag);
                timestampElement.appendChild(document.createTextNode(NdCalendar.safeFormat(dateFormat, deletedEntry.getLastModified())));
                containerElement.appendChild(timestampElement);

                Element commentElement = document.createElement(commentTag);
                commentElement.appendChild(document.createTextNode(deletedEntry.getComment()));
                containerElement.appendChild(commentElement);

                root.appendChild(containerElement);
            }
        }

        StringWriter swriter = new StringWriter();
        NdXMLDOMSerializer xmldomserial = null;
        try {
            xmldomserial = new NdXMLDOMSerializer(swriter, true);
            xmldomserial.writeDocumentNode(document);

        } catch (Exception exc) {
            throw new NdWrappedRuntimeException("", exc);
        } finally {
            try {
                if (xmldomserial != null) {
                    xmldomserial.flush();
                }
                swriter.close();
            } catch (Exception exc) {
                throw new NdWrappedRuntimeException("", exc);
            }
        }
        return swriter.toString();
    }

    /**
     * Always returns a metadata object. Deleted entries are set only when at least one
     * DeletedEntryElement is found; a bad timestamp in any entry aborts the whole read with
     * NdRepositoryException.
     */
    public NdRepositoryVersionMetadata getVersionMetadataObject(String data) throws NdRepositoryException {
        StringReader stringReader = new StringReader(data);
        InputSource inputSource = new InputSource(stringReader);
        Element element = null;
        Document document = null;
        try {
            document = NdXMLParserFactory.getDOMDocument(inputSource);
            element = document.getDocumentElement();
        } catch (Exception exc) {
            throw new NdRepositoryException(exc);
        }

        NdRepositoryVersionMetadata info = new NdRepositoryVersionMetadata();

        NodeList deletedEntryElements = element.getElementsByTagName(deletedEntryTag);
        if ((deletedEntryElements != null) && (deletedEntryElements.getLength() > 0)) {
            NdRepositoryVersionMetadata.DeletedEntry[] deletedEntries = new NdRepositoryVersionMetadata.DeletedEntry[deletedEntryElements.getLength()];

            for (int i = 0; i < deletedEntryElements.getLength(); i++) {
                Element containerElement = (Element) deletedEntryElements.item(i);

                NdLocation entryLocation = NdLocationFactory.createLocation(readText(findChild(containerElement, entryLocationTag)));
                String user = readText(findChild(containerElement, userTag));
                String timestamp = readText(findChild(containerElement, timestampTag));
                Date date = null;
                try {
                    date = NdCalendar.safeParse(dateFormat, timestamp);
                } catch (ParseException exc) {
                    throw new NdRepositoryException(exc);
                }
                String comment = readText(findChild(containerElement, commentTag));
                NdRepositoryVersionMetadata.DeletedEntry deletedEntry = new NdRepositoryVersionMetadata.DeletedEntry(entryLocation, user, date, comment);
                deletedEntries[i] = deletedEntry;
            }

            info.setDeletedEntries(deletedEntries);
        }

        return info;
    }
}
