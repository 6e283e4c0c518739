/*
 * Converts a version info table to an XML string and back, and leaves the three storage methods of
 * the interface to subclasses. serializeTable builds a DOM with a VersionInfoTable root that holds
 * ItemName, an optional LockInfo with Owner and Timestamp, and one VersionElement per array entry
 * carrying a VersionId attribute plus User, Comment and Timestamp children. deserializeTable reads
 * that layout back, rebuilding the arrays in document order and setting count to the number of
 * VersionElement nodes. Both use one shared date format, so timestamps are written and read in GMT
 * at one-second precision.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public abstract class NdRepositoryVersionInfoStateSerializerBase implements NdRepositoryVersionInfoStateSerializer 
{
    private static final String TABLE_TAG = "VersionInfoTable";
    private static final String VERSION_TAG = "VersionElement";
    private static final String VERSION_ID_ATTR = "VersionId";
    private static final String ITEM_NAME_TAG = "ItemName";
    private static final String USER_TAG = "User";
    private static final String COMMENT_TAG = "Comment";
    private static final String TIMESTAMP_TAG = "Timestamp";
    private static final String LOCK_INFO_TAG = "LockInfo";
    private static final String OWNER_TAG = "Owner";
    
    /**
     * Locale.US fixes the month abbreviations to English so that parsing does not depend on the
     * default locale; milliseconds are not in the pattern, so a round trip truncates every date to
     * the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    
    public NdRepositoryVersionInfoStateSerializerBase()
    {
        // Without this the formatter would use the JVM default zone even though the pattern writes
        // the literal text GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    public String serializeTable(NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException
    {
        // A null or empty table produces null instead of an XML string, so callers must handle
        // null.
        if((table==null)||(table.getCount()==0))
        {
            return null;
        }
        else
        {
            Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
            Node root = document.createElement(TABLE_TAG);
            document.appendChild(root);

            Node itemNameElement = document.createElement(ITEM_NAME_TAG);
            itemNameElement.appendChild(document.createTextNode(table.getItemName()));
            root.appendChild(itemNameElement);

            String owner = table.getOwner();
            // LockInfo is written only for a non-empty owner, and its lock time is formatted
            // directly, so a locked table needs a non-null locktime.
            if((owner != null)&&(owner.length()>0))
            {
                Node lockElement = document.createElement(LOCK_INFO_TAG);
                
                Node ownerElement = document.createElement(OWNER_TAG);
                ownerElement.appendChild(document.createTextNode(owner));
                
                Node stampElement = document.createElement(TIMESTAMP_TAG);
                stampElement.appendChild(document.createTextNode(this.dateFormat.format(table.getLocktime())));
                
                lockElement.appendChild(ownerElement);
                lockElement.appendChild(stampElement);
                root.appendChild(lockElement);
            }

            String[] versions = table.getVersions();
            String[] users = table.getUsers();
            String[] comments = table.getComments();
            Date[] dates = table.getDates();
            
            // Loops over the full array length, not count, so every stored slot is written in the
            // table's newest-first order.
            for(int i=0; i < versions.length; ++i)
            {
                Element version = document.createElement(VERSION_TAG);
                version.setAttribute(VERSION_ID_ATTR, versions[i]);
                
                Node user = document.createElement(USER_TAG);
                user.appendChild(document.createTextNode(users[i]));
                version.appendChild(user);
                
                Node comment = document.createElement(COMMENT_TAG);
                comment.appendChild(document.createTextNode(comments[i]));
                version.appendChild(comment);

                Node stamp = document.createElement(TIMESTAMP_TAG);
                stamp.appendChild(document.createTextNode(this.dateFormat.format(dates[i])));
                version.appendChild(stamp);

                root.appendChild(version);
            }

            StringWriter writer = new StringWriter();
            NdXMLDOMSerializer serializer = null;
            try
            {
                serializer = new NdXMLDOMSerializer(writer,true);
                serializer.writeDocumentNode(document);
            }
            catch(Exception e)
            {
                // Serializer failures are rethrown unchecked, wrapped in
                // NdWrappedRuntimeException, not as NdRepositoryVersionException.
                throw new NdWrappedRuntimeException("", e);
            }
            finally
            {
                // Flush and close run on success and on failure, so the writer holds the complete
                // output before toString reads it.
                try
                {
                    serializer.flush();
                    writer.close();
                }
                catch(Exception e)
                {
                    throw new NdWrappedRuntimeException("", e);
                }
            }
            
            return writer.toString();
        }
    }
    
    /**
     * Example: XML with ItemName a.txt, no LockInfo and two VersionElements with ids "2" and "1"
     * gives an unlocked table named a.txt with versions {"2","1"} and count 2.
     */
    public NdNativeRepositoryVersionInfoTable deserializeTable(String data) throws NdRepositoryVersionException
    {
        StringReader reader = new StringReader(data);
        InputSource source = new InputSource(reader);
        NdNativeRepositoryVersionInfoTable result = null;
        Document document = null;
        Element root = null;
        try
        {
            // Parse failures surface as an unchecked NdWrappedRuntimeException.
            document = NdXMLParserFactory.getDOMDocument(source);
            root = document.getDocumentElement();
        }
        catch(Exception e)
        {
            throw new NdWrappedRuntimeException("", e);
        }
        
        String name = getTextContent(findChild(root, ITEM_NAME_TAG));
        // The table is created only when the item name has text, and the later steps write into
        // it.
        if((name!=null)&&(name.length()>0))
        {
            result = new NdNativeRepositoryVersionInfoTable(name);
        }
        
        Element lockElement = (Element)findChild(root, LOCK_INFO_TAG);
        if(lockElement!=null)
        {
            String owner = getTextContent(findChild(lockElement, OWNER_TAG));
            String stamp = getTextContent(findChild(lockElement, TIMESTAMP_TAG));
            // setOwner stamps the current time, so the stored timestamp is parsed and set after it
            // to replace that value.
            result.setOwner(owner);
            Date lockTime = null;
            try
            {
                lockTime = this.dateFormat.parse(stamp);
            }
            catch (ParseException e)
            {
                throw new NdRepositoryVersionException(e);
            }
            result.setLocktime(lockTime);
        }
        
        // getElementsByTagName searches all descendants of the root, not just its direct children,
        // and returns them in document order.
        NodeList versions = root.getElementsByTagName(VERSION_TAG);
        String[] versionIds = null;
        String[] users = null;
        String[] comments = null;
        Date[] dates = null;
        int size = 0;
        if((versions!=null)&&(versions.getLength()>0))
        {
            versionIds = new String[versions.getLength()];
            users = new String[versions.getLength()];
            comments = new String[versions.getLength()];
            dates = new Date[versions.getLength()];
            // The arrays are sized to the element count and count is set to match, which replaces
            // the constructor's one-slot arrays completely.
            size = versions.getLength();
            String dateString;
            for(int i=0; i < versions.getLength(); ++i)
            {
                Element versionElement = (Element)versions.item(i);
                // Under the DOM getAttribute contract, a missing VersionId attribute reads as an
                // empty string.
                versionIds[i] = versionElement.getAttribute(VERSION_ID_ATTR);
                users[i] = getTextContent(findChild(versionElement,USER_TAG));                
                comments[i] = getTextContent(findChild(versionElement,COMMENT_TAG));
                dateString = getTextContent(findChild(versionElement,TIMESTAMP_TAG));
                try
                {
                    // An unparsable timestamp becomes a checked NdRepositoryVersionException,
                    // unlike the parser failures above.
                    dates[i] = this.dateFormat.parse(dateString);
                }
                catch (ParseException e)
                {
                    throw new NdRepositoryVersionException(e);
                }
            }
            result.setVersions(versionIds);
            result.setUsers(users);
            result.setComments(comments);
            result.setDates(dates);
            result.setCount(size);
        }

        return result;
    }

    
    /**
     * Joins the node's direct Text children, including CDATA sections since they extend Text, and
     * skips element children; a node with no children yields an empty string.
     */
    private String getTextContent(Node node) throws NdRepositoryVersionException
    {
        String content = "";
        NodeList children = node.getChildNodes();
        if((children!=null)&&(children.getLength()>0))
        {
            for(int i=0; i < children.getLength(); ++i)
            {
                if(children.item(i) instanceof Text)
                {
                    content = content+children.item(i).getNodeValue();
                }
            }
        }
        else
        {
            return content;
        }
        return content;
    }
    
    /**
     * Returns the first direct child whose node name matches, or null; unlike getElementsByTagName
     * it does not search deeper descendants.
     */
    private Node findChild(Node parent, String name)
    {
        Node result = null;
        NodeList children = parent.getChildNodes();
        if((children!=null)&&(children.getLength()>0))
        {
            for(int i=0; i < children.getLength(); ++i)
            {
                if(name.equals(children.item(i).getNodeName()))
                {
                    return children.item(i);
                }
            }
        }
        return result;
    }


    //---Abstract Members---------------------------------------------------------------------------------------------
    
    public abstract void serializeVersionInfoState(NdRepositoryDirectory directory, NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException;
    public abstract NdNativeRepositoryVersionInfoTable deserializeVersionInfoState(NdRepositoryDirectory directory, String name) throws NdRepositoryVersionException;
    public abstract NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry entry) throws NdRepositoryVersionException;
}
