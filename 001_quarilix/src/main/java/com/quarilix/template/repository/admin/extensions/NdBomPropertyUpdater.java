/*
 * Implements the updateBoms admin command, which sets, modifies, adds or removes one named
 * property item in the prologue of the XML content of repository items of a chosen BOM subtype.
 * processArgs parses the command line into the operation, BOM type, name and value fields,
 * compiles three XPath expressions from them and builds the change description. updateItem reads
 * those fields for each item it is given, so processArgs must run first. updateItem filters items
 * by schema info, parses the content into a DOM and edits the matching prologue items. It writes
 * the document back through updateItemContent only when something changed, recording an update
 * info in the extension context.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.objects.group.NdPromGroupContentUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathExpressionBuilderFactory;

import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class NdBomPropertyUpdater extends NdRomItemAdminExtension
{
    /**********************************************************************
     * Ensure the next argument exists and does not begin with the 
     * hyphen ("-") prefix that denotes the beginning of an argument
     * @param argument the name of the argument before the argument
     * @param arguments The full complete array of command line arguments
     * @param index The index into the array of for the argument
     * 
     * @throws NdRomException When the value following the command line
     * argument is null or begins with the hyphen ("-") prefix 
     **********************************************************************/
    private void requireArgumentValue(String argument, 
            String[] arguments, int index) 
    	throws NdRomException
    {
        // The index passed in has already been advanced past the option, so an option that is the
        // last token fails here: with {"-bomType"}, index 1 exceeds length - 1 = 0. A value
        // starting with a hyphen is treated as the next option. substring(1) drops the hyphen, so
        // the message names bomType.
        if (index > arguments.length-1 || 
                arguments[index] == null || 
                arguments[index].startsWith("-"))
            throw new NdRomException(
                NdStrings.formatOne("MissingArgumentValueFor", 
                        argument.substring(1)));
    }
    
    /**********************************************************************
     * Ensure there is an argument value following the assignment operator
     * expression and that there is an = in the expression.
     * @param argument The name of the command line argument
     * @param expression An equals "=" separated expression
     * @return The index of the "=" assignment operator for 
     *         splitting the expression into name and value tokens
     * 
     * @throws NdRomException When the expression has no name before or
     * no value after the "=" assignment operator
     **********************************************************************/
    private int findAssignmentIndex(String argument, String expression) 
    	throws NdRomException
    {
        // Only the first = splits the expression, so "a=b=c" gives name a and value b=c.
        int i = expression.indexOf(ASSIGNMENT_SEPARATOR);
        
        // i <= 0 rejects both a missing separator (-1) and an empty name as in "=x" (0). The
        // length test rejects an empty value: "a=" has length 2, which is not more than i + 1 = 2.
        if (i <= 0 || expression.length() <= (i+1))
            throw new NdRomException(
                NdStrings.formatTwo("InvalidArgumentValueFor", expression, argument));
        
        return i;
    }
    
    /**********************************************************************
     * Parse the command line arguments required to execute the bom mod
     * @param arguments The complete tokenized array of command line
     * arguments
     *      
     * @throws NdRomException When the invalid command could not parsed
     **********************************************************************/
    private void parseArgs(String[] arguments) throws NdRomException
    {
        // Options match case-insensitively, and tokens that match none, such as
        // -workspaceConnection and its value, are passed over. Each operation option overwrites
        // the name and the operation, so the last one wins, while a value set by an earlier option
        // stays.
        for (int i = 0; i < arguments.length; ++i)
        {
            String argument = arguments[i];
            
            if (BOM_TYPE_OPTION.equalsIgnoreCase(argument))
            {
                // The pre-increment makes i point at the value, and the loop's own increment then
                // steps past it, so the value is never read as an option.
                requireArgumentValue(BOM_TYPE_OPTION, arguments, ++i);
                // A non-numeric value makes Integer.parseInt throw NumberFormatException rather
                // than NdRomException.
                bomType = Integer.parseInt(arguments[i]);
            }
            else if (SET_PROP_OPTION.equalsIgnoreCase(argument))
            {
                requireArgumentValue(SET_PROP_OPTION, arguments, ++i);
                
                String expression = arguments[i];
                // For -setProp, -modifyProp and -addProp the value token has the form name=value;
                // for example, "color=red" yields name color and value red.
                int j = findAssignmentIndex(SET_PROP_OPTION, expression);
                
                propertyName = expression.substring(0, j);
                propertyValue = expression.substring(j + 1);
                operation = SET_OPERATION;
            }
            else if (MODIFY_PROP_OPTION.equalsIgnoreCase(argument))
            {
                requireArgumentValue(MODIFY_PROP_OPTION, arguments, ++i);
                
                String expression = arguments[i];
                int j = findAssignmentIndex(MODIFY_PROP_OPTION, expression);
                
                propertyName = expression.substring(0, j);
                propertyValue = expression.substring(j + 1);
                operation = MODIFY_OPERATION;
            }
            else if (ADD_PROP_OPTION.equalsIgnoreCase(argument))
            {
                requireArgumentValue(ADD_PROP_OPTION, arguments, ++i);
                
                String expression = arguments[i];
                int j = findAssignmentIndex(ADD_PROP_OPTION, expression);
                
                propertyName = expression.substring(0, j);
                propertyValue = expression.substring(j + 1);
                operation = ADD_OPERATION;
            }
            else if (REMOVE_PROP_OPTION.equalsIgnoreCase(argument))
            {
                requireArgumentValue(REMOVE_PROP_OPTION, arguments, ++i);
                
                // Removal takes a bare property name with no = and leaves propertyValue untouched.
                propertyName = arguments[i];
                operation = REMOVE_OPERATION;
            }
        }
        
        // validate the parsed arguments
        if (bomType == 0 || operation == NO_OPERATION || (propertyName == null || propertyName.length() < 1))
            throw new NdRomException(NdStrings.lookup("InvalidCommand") + "\n" + getHelpText());

        // Every operation except removal needs a non-empty value.
        if (operation != REMOVE_OPERATION)
            if (propertyValue == null || propertyValue.length() < 1)
                throw new NdRomException(NdStrings.lookup("InvalidCommand") + "\n" + getHelpText());
        
        // A value can be present here only if a set, modify or add option came earlier on the same
        // command line, so combining one of those with -removeProp is rejected.
        if (operation == REMOVE_OPERATION && propertyValue != null)
            throw new NdRomException(NdStrings.lookup("InvalidCommand") + "\n" + getHelpText());
    }

	public String getCommandName()
	{
		return COMMAND_NAME;
	}

	public String getCommandDescription()
	{
		return NdStrings.lookup("UpdateBOMSOfASpecifiedType");
	}

	/**
	 * Builds the localized usage text that parseArgs appends to every InvalidCommand error. The
	 * -workspaceConnection argument it lists is not read by parseArgs.
	 */
	public String getHelpText()
	{
	    StringBuffer buffer = new StringBuffer();
	    
	    buffer.append(NdStrings.lookup("UpdateBOMSOfASpecifiedType"))
	    	.append("\n\n")
	    	.append(NdStrings.lookup("RequiredArguments"))
	    	.append(NdLocalizedConstants.getColon())
	    	.append("-workspaceConnection")
	    	.append("; ")
	    	.append(BOM_TYPE_OPTION)
	    	.append("; ")
	    	.append(SET_PROP_OPTION)
	    	.append("|")
	    	.append(MODIFY_PROP_OPTION)
	    	.append("|")
	    	.append(ADD_PROP_OPTION)
	    	.append("|")
	    	.append(REMOVE_PROP_OPTION)
	    	.append("\n\n")
	    	.append(SET_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append(ASSIGNMENT_SEPARATOR)
	    	.append(NdStrings.lookup("PropertyValue"))
	    	.append("    ")
	    	.append(NdStrings.lookup("SetPropDesc"))
	    	.append("\n")
	    	.append(MODIFY_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append(ASSIGNMENT_SEPARATOR)
	    	.append(NdStrings.lookup("PropertyValue"))
	    	.append("    ")
	    	.append(NdStrings.lookup("ModifyPropDesc"))
	    	.append("\n")
	    	.append(ADD_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append(ASSIGNMENT_SEPARATOR)
	    	.append(NdStrings.lookup("PropertyValue"))
	    	.append("    ")
	    	.append(NdStrings.lookup("AddPropDesc"))
	    	.append("\n")
	    	.append(REMOVE_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append("    ")
	    	.append(NdStrings.lookup("RemovePropDesc"))
	    	.append("\n\n")
	    	.append(NdStrings.lookup("UsageSamples"))
	    	.append("\n\n\t")
	    	.append(COMMAND_NAME)
	    	.append(" ")
	    	.append("-workspaceConnection")
	    	.append(" wsConnection.cfg ")
	    	.append(BOM_TYPE_OPTION)
	    	.append(" NN ")
	    	.append(SET_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append(ASSIGNMENT_SEPARATOR)
	    	.append(NdStrings.lookup("PropertyValue"))
	    	.append("\n\n\t")
	    	.append(COMMAND_NAME)
	    	.append(" ")
	    	.append("-workspaceConnection")
	    	.append(" wsConnection.cfg ")
	    	.append(BOM_TYPE_OPTION)
	    	.append(" NN ")
	    	.append(REMOVE_PROP_OPTION)
	    	.append(" ")
	    	.append(NdStrings.lookup("PropertyName"))
	    	.append(" ")
	    	.append("\n\n")
	    	.append(NdStrings.lookup("WhereNNIsBOMTypeIdentifier"))
	    	.append("\n\n")
	    	.append(NdStrings.lookup("ForExampleToSetInconsistentPropertyMappingPolicy"))
	    	.append("\n\n\t")
	    	.append(COMMAND_NAME)
	    	.append(" ")
	    	.append("-workspaceConnection")
	    	.append(" wsConnection.cfg ")
	    	.append(BOM_TYPE_OPTION)
	    	.append(" 27 ")
		    .append(SET_PROP_OPTION)
	    	.append(" ")
	    	.append("NdInconsistentPropertyMappingPolicy")
	    	.append("=")
	    	.append(1);
	    
	    return buffer.toString();
	}

	/**
	 * parseArgs runs first because the compiled expressions embed bomType and propertyName. All
	 * prefixes are registered before any compile so that the r and template prefixes resolve.
	 */
	protected void processArgs(String[] args) throws NdRomException
	{
	    parseArgs(args);

        NdXPathExpressionBuilder builder =
            NdXPathExpressionBuilderFactory.createBuilder();

        // template and t map to the same namespace; the expressions compiled here use only
        // template and r.
        builder.registerPrefix("template", "http://www.quarilix.com/template");
        builder.registerPrefix("t", "http://www.quarilix.com/template");
        builder.registerPrefix("i", "http://www.quarilix.com/instantiation");
        builder.registerPrefix("r", "http://www.quarilix.com/resource"); 

        try
        {
            // Evaluated relative to a content element, this finds its prologue children.
            prologueExpression = builder.compile("r:content/r:prologue");
        }
        catch(NdXPathException e)
        {
            throw new NdRomException(e);
        }

        try
        {
            String sectionName = NdPromGroupContentUtil.getSectionNameForBomSubType(bomType);
            // The section name comes from bomType. The leading // matches content elements
            // carrying that section attribute anywhere in the document, not only directly under
            // the root.
            contentExpression = builder.compile("//template:content[@section='" + sectionName + "']");
            
            // propertyName is placed verbatim between single quotes in the predicate, so only
            // prologue items whose name child equals it are selected.
            itemExpression = builder.compile("r:content/r:prologue/r:item[r:name='" + propertyName + "']");
        }
        catch(NdXPathException e)
        {
            throw new NdRomException(e);
        }
        
        // The description chosen here is passed to updateItemContent with every item that gets
        // rewritten.
        switch(operation)
        {
        case SET_OPERATION:
            changeDescription = NdStrings.formatOne("SetProperty", propertyName);
            break;
        case MODIFY_OPERATION:
            changeDescription = NdStrings.formatOne("ModifiedProperty", propertyName);
            break;
        case ADD_OPERATION:
            changeDescription = NdStrings.formatOne("AddedProperty", propertyName);
            break;
        case REMOVE_OPERATION:
            changeDescription = NdStrings.formatOne("RemovedProperty", propertyName);
            break;
        default:
            throw new NdRomException(NdStrings.formatOne("IllegalBOMPropertyModifyCommand",
                Integer.toString(operation)));
        }
	}

    /**
     * Accepts an item when its schema info is type 31 with subtype equal to bomType, or type 24
     * with subtype 0, in both cases with target 1. Type 31 needs content type 1, while type 24
     * accepts content type 1 or 2.
     */
    private boolean isTargetItem(NdRomItem item)
    {
        NdRomSchemaElementInfo elementInfo = getRomConnectionManager().getConnectionContext().
            getSchemaManager().lookupSchemaElement(item).getSchemaElementInfo();

        int type = elementInfo.getType();
        int subType = elementInfo.getSubType();
        // This local holds the content type and shadows the operation field, which this method
        // does not read.
        int operation = elementInfo.getContentType();
        int target = elementInfo.getTarget();

        return (type == 31 &&
            subType == bomType &&
            operation == 1 &&
            target == 1) ||
            (type == 24 &&
            subType == 0 &&
            operation == 1 &&
            target == 1) ||
            (type == 24 &&
            subType == 0 &&
            operation == 2 &&
            target == 1);
    }

    /**
     * Returns false only when the update throws or reports a nonzero update state; items that are
     * skipped or left unchanged return true.
     */
    protected boolean updateItem(NdRomItem item)
    {
        boolean result = true;

        // Non-matching items return without adding any update info to the context.
        if (!isTargetItem(item))
            // Wrong item type; never update these!
            return result;
            
        try
        {
            boolean updated = false;
            String content = item.getContent();
            // The whole content string is parsed in memory, and any parse failure falls through to
            // the catch below.
            Document document = NdXMLParserFactory.getDOMDocument(new InputSource(new StringReader(content)));
            Element documentElement = document.getDocumentElement();
            // Each matching content section is handled on its own, so an item holding several
            // sections for this BOM type gets each one edited.
            Element[] contentNodes = contentExpression.getNodeList(documentElement);
            
            for (int i = 0; i < contentNodes.length; ++i)
            {
                // Holds the prologue items whose name equals propertyName within this section
                // only.
                Element[] items = itemExpression.getNodeList(contentNodes[i]);

                if (operation == SET_OPERATION || operation == MODIFY_OPERATION ||
                    operation == ADD_OPERATION)
                {
                    // When the item exists, set and modify overwrite its value and add does
                    // nothing. When the item is absent, set and add insert it and modify does
                    // nothing. For example, -addProp on a section that already has the property
                    // leaves that section unchanged.
                    if (items.length > 0)
                    {
                        if (operation == SET_OPERATION || operation == MODIFY_OPERATION)
                        {
                            for (int j = 0; j < items.length; ++j)
                            {
                                // getElementsByTagName matches the tag name value on any
                                // descendant of the item, so every such element is overwritten.
                                NodeList values = items[j].getElementsByTagName("value");
                                
                                for (int k = 0; k < values.getLength(); ++k)
                                {
                                    Node value = values.item(k);
                                    
                                    boolean modifyValue = true;
                                    Node tnode = value.getFirstChild();
                                    
                                    if (tnode != null)
                                    {
                                    	String value0 = tnode.getNodeValue();
                                    	
                                    	// A value equal to the new one is left alone and does not
                                    	// mark the document as updated, so rerunning the same set
                                    	// command writes nothing.
                                    	modifyValue = !NdBaseObject.areIdentical(value0, propertyValue);
                                    }
                                    
                                    if (modifyValue)
                                    {
                                        // an empty value element gets a new text node
                                        if (tnode == null)
                                            value.appendChild(document.createTextNode(propertyValue));
                                        else
                                            value.getFirstChild().setNodeValue(propertyValue);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                    else if (operation == SET_OPERATION || operation == ADD_OPERATION)
                    {
                        Element[] prologues = prologueExpression.getNodeList(contentNodes[i]);

                        for (int j = 0; j < prologues.length; ++j)
                        {
                            // The indentation for the new item is taken from the text that ends
                            // the prologue.
                            Node lastChild = prologues[j].getLastChild();
                            String indent;

                            if (lastChild instanceof Text)
                            {
                                // Example: a prologue ending in a newline plus two spaces gives an
                                // indent of a newline plus three spaces. Appending one space moves
                                // the new item to that depth, its name and value get four spaces,
                                // and the trail restores two spaces before the closing tag.
                                indent = ((Text) lastChild).getData() + " ";
                                prologues[j].appendChild(document.createTextNode(" "));
                            }
                            else
                            {
                                // Without trailing text, the item goes on a new line at four
                                // spaces, its children at five and the prologue's closing tag at
                                // three.
                                indent = "\n    ";
                                prologues[j].appendChild(document.createTextNode(indent));
                            }

                            // insert item
                            Element newItem = document.createElement("item");
                            Element name = document.createElement("name");
                            Element value = document.createElement("value");
                            // indent2 places the name and value one space deeper than the item
                            // tag.
                            String indent2 = indent + " ";

                            name.appendChild(document.createTextNode(propertyName));
                            value.appendChild(document.createTextNode(propertyValue));

                            newItem.appendChild(document.createTextNode(indent2));
                            newItem.appendChild(name);
                            newItem.appendChild(document.createTextNode(indent2));
                            newItem.appendChild(value);
                            // The closing item tag sits on its own line at the item's own depth.
                            newItem.appendChild(document.createTextNode(indent));

                            prologues[j].appendChild(newItem);

                            // trail
                            String trail = indent.substring(0, indent.length() - 1);

                            // The trail drops the last character of indent, so the prologue's
                            // closing tag returns one space shallower than the item.
                            prologues[j].appendChild(document.createTextNode(trail));

                            updated = true;
                        }
                    }
                }
                else if (operation == REMOVE_OPERATION)
                {
                    for (int j = 0; j < items.length; ++j)
                    {
                        // The text just before the item is removed along with it, so its
                        // indentation line is not left behind.
                        Node previousSibling = items[j].getPreviousSibling();

                        if (previousSibling instanceof Text)
                            previousSibling.getParentNode().removeChild(previousSibling);

                        items[j].getParentNode().removeChild(items[j]);

                        updated = true;
                    }
                }
            }

            // Documents with no change are neither serialized nor written back, and no update info
            // is recorded for them.
            if (updated)
            {
                // Use a Writer to render the document to a String
                StringWriter strWriter = new StringWriter();
                NdXMLDOMSerializer serializer = new NdXMLDOMSerializer(strWriter, "UTF-8");
                // Double quotes are switched off for the serialized output, and UTF-8 is named as
                // the encoding.
                serializer.useDoubleQuotes(false);
                serializer.writeDocument(document);
                serializer.flush();
                // Closing a StringWriter has no effect, so its buffer can still be read
                // afterwards.
                strWriter.close();
                
                // The update info is recorded in the context whatever its state; any nonzero state
                // makes this method return false.
                NdEntryUpdateInfo info = updateItemContent(item, strWriter.getBuffer().toString(), changeDescription);
    
                getRomAdminExtensionContext().addUpdateInfo(info);
    
                if (info.getUpdateState() != 0)
                    result = false;
            }
        }
        catch (Exception exc)
        {
            // Any exception, whether from parsing, XPath evaluation, serialization or the content
            // update, is recorded against the item's location with state 4 and the exception, and
            // the item is reported as failed.
            NdEntryUpdateInfo info = new NdEntryUpdateInfo(item.getLocation(), 4, exc);

            getRomAdminExtensionContext().addUpdateInfo(info);

            result = false;
        }

        return result;
    }

    /**
     * Starts at NO_OPERATION so that parseArgs rejects a command giving no operation option.
     */
    private int operation = NO_OPERATION;
    /**
     * Stays 0 when -bomType is absent, and parseArgs rejects 0, so an explicit -bomType 0 fails as
     * well.
     */
    private int bomType;
    private String propertyName;
    /**
     * Stays null for removal, while parseArgs requires it to be non-empty for the other
     * operations.
     */
    private String propertyValue;
    /**
     * The three expressions are compiled by processArgs and reused for every item.
     */
    private NdXPathExpression prologueExpression;
    private NdXPathExpression contentExpression;
    private NdXPathExpression itemExpression;
    /**
     * Built once in processArgs from the operation and the property name.
     */
    private String changeDescription;
    
    /**
     * Splits the name from the value in option values and is also printed in the help text.
     */
    private static final String ASSIGNMENT_SEPARATOR = "=";
    private static final String BOM_TYPE_OPTION = "-bomType";
    private static final String SET_PROP_OPTION = "-setProp";
    private static final String MODIFY_PROP_OPTION = "-modifyProp";
    private static final String ADD_PROP_OPTION = "-addProp";
    private static final String REMOVE_PROP_OPTION = "-removeProp";
    private static final String COMMAND_NAME = "updateBoms";
    /**
     * Operation codes; processArgs maps each of 0 to 3 to a change description.
     */
    private static final int NO_OPERATION = -1;
    private static final int SET_OPERATION = 0;
    private static final int MODIFY_OPERATION = 1;
    private static final int ADD_OPERATION = 2;
    private static final int REMOVE_OPERATION = 3;
}
