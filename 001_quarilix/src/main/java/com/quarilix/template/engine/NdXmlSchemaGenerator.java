/*
 * Builds XML Schema text in one StringBuffer by visiting a tree of named content nodes. A run
 * starts with initialize, which clears the buffer and writes the schema header and a root "object"
 * element. Nodes then go through visit, which looks up each node name in the static tagCodes table
 * and either ignores it, throws for it, or appends xsd markup for classes, properties, arrays and
 * enumerations. terminate closes the schema element, and getGeneratedText returns the result. Type
 * names are mapped through xsdTypeNames to xsd built-ins; any other name becomes a reference to a
 * type named name plus "Type".
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * Generate an XML Schema representation for objects.
 *
 */
public class NdXmlSchemaGenerator extends NdDefaultContentVisitor implements NdInnovatorConstants {
    /**
     * Maps exact, case-sensitive node names to the TAG_CODE constants below; it is filled once in
     * the static initializer and only read afterwards.
     */
    private static Hashtable tagCodes = new Hashtable (101, 1);
    /**
     * Keys are source type names, looked up after trimming; values are prefixed xsd type names,
     * for example money maps to xsd:decimal and timestamp to xsd:dateTime.
     */
    private static Hashtable xsdTypeNames;

    /**
     * These codes serve only as switch labels in visit and appendProperties, so each must stay
     * distinct.
     */
    private static final int TAG_CODE_COMMENT = 0;
    private static final int TAG_CODE_TYPE = 1;
    private static final int TAG_CODE_NAME = 2;
    private static final int TAG_CODE_CLASS = 3;
    private static final int TAG_CODE_PROPERTIES = 4;
    private static final int TAG_CODE_PROPERTY = 5;
    private static final int TAG_CODE_ASSOCIATION = 6;
    private static final int TAG_CODE_ASSOC_FROM = 7;
    private static final int TAG_CODE_ASSOC_TO = 8;
    private static final int TAG_CODE_ARRAY = 9;
    private static final int TAG_CODE_INITIALIZER = 10;
    private static final int TAG_CODE_NAMED_OBJECT = 11;
    private static final int TAG_CODE_ENUMERATION = 12;
    private static final int TAG_CODE_ENUM_ITEMS = 13;
    private static final int TAG_CODE_ENUM_ITEM = 14;
    private static final int TAG_CODE_PATTERN = 15;
    private static final int TAG_CODE_COLLECTION = 16;
    private static final int TAG_CODE_CONSTRAINT = 17;
    private static final int TAG_CODE_VARIABLE = 18;
    private static final int TAG_CODE_RULESET = 19;
    private static final int TAG_CODE_PARAMETERS = 20;
    private static final int TAG_CODE_PARAMETER = 21;
    private static final int TAG_CODE_RULESET_BODY = 22;
    private static final int TAG_CODE_RULE = 23;
    private static final int TAG_CODE_PRIORITY = 24;
    private static final int TAG_CODE_PROPERTY_EVENT_RULE = 25;
    private static final int TAG_CODE_PROPERTY_NAME = 26;
    private static final int TAG_CODE_CLASS_NAME = 27;
    private static final int TAG_CODE_OBJECT_EVENT_RULE = 28;
    private static final int TAG_CODE_FUNCTION = 29;
    private static final int TAG_CODE_BODY = 30;
    private static final int TAG_CODE_TEMPORAL_CONSTRAINTS = 31;
    private static final int TAG_CODE_TEMPORAL_FROM_CONSTRAINT = 32;
    private static final int TAG_CODE_TEMPORAL_TO_CONSTRAINT = 33;
    private static final int TAG_CODE_EXECUTION_MODE = 34;
    private static final int TAG_CODE_FUNCTIONAL_EXECUTION_MODE = 35;
    private static final int TAG_CODE_CLASS_EXECUTION_MODE = 36;

    private static final String BOOLEAN_TYPE = "boolean";
    private static final String INTEGER_TYPE = "integer";
    private static final String REAL_TYPE = "real";
    private static final String STRING_TYPE = "string";
    private static final String DATE_TYPE = "date";
    private static final String TIME_TYPE = "time";
    private static final String TIMESTAMP_TYPE = "timestamp";
    private static final String DURATION_TYPE = "duration";
    private static final String MONEY_TYPE = "money";
    /**
     * The "xsd:" prefix matches the namespace declared by initialize.
     */
    private static final String XSD_BOOLEAN = "xsd:boolean";
    private static final String XSD_INTEGER = "xsd:integer";
    private static final String XSD_DOUBLE = "xsd:double";
    private static final String XSD_STRING = "xsd:string";
    private static final String XSD_DATE = "xsd:date";
    private static final String XSD_TIME = "xsd:time";
    private static final String XSD_DATE_TIME = "xsd:dateTime";
    private static final String XSD_DURATION = "xsd:duration";
    private static final String XSD_DECIMAL = "xsd:decimal";
        
    static {
        // Map the tag names to their unique Innovator tag codes
        
        tagCodes.put ("comment", new Integer (TAG_CODE_COMMENT));
        tagCodes.put ("type", new Integer (TAG_CODE_TYPE));
        tagCodes.put ("name", new Integer (TAG_CODE_NAME));
        tagCodes.put ("class", new Integer (TAG_CODE_CLASS));
        tagCodes.put ("properties", new Integer (TAG_CODE_PROPERTIES));
        tagCodes.put ("property", new Integer (TAG_CODE_PROPERTY));
        tagCodes.put ("association", new Integer (TAG_CODE_ASSOCIATION));
        tagCodes.put ("assoc-from", new Integer (TAG_CODE_ASSOC_FROM));
        tagCodes.put ("assoc-to", new Integer (TAG_CODE_ASSOC_TO));
        tagCodes.put ("array", new Integer (TAG_CODE_ARRAY));
        tagCodes.put ("initializer", new Integer (TAG_CODE_INITIALIZER));
        tagCodes.put ("named-object", new Integer (TAG_CODE_NAMED_OBJECT));
        tagCodes.put ("enumeration", new Integer (TAG_CODE_ENUMERATION));
        tagCodes.put ("enum-items", new Integer (TAG_CODE_ENUM_ITEMS));
        tagCodes.put ("enum-item", new Integer (TAG_CODE_ENUM_ITEM));
        tagCodes.put ("pattern", new Integer (TAG_CODE_PATTERN));
        tagCodes.put ("collection", new Integer (TAG_CODE_COLLECTION));
        tagCodes.put ("constraint", new Integer (TAG_CODE_CONSTRAINT));
        tagCodes.put ("variable", new Integer (TAG_CODE_VARIABLE));
        tagCodes.put ("ruleset", new Integer (TAG_CODE_RULESET));
        tagCodes.put ("parameters", new Integer (TAG_CODE_PARAMETERS));
        tagCodes.put ("parameter", new Integer (TAG_CODE_PARAMETER));
        tagCodes.put ("ruleset-body", new Integer (TAG_CODE_RULESET_BODY));
        tagCodes.put ("rule", new Integer (TAG_CODE_RULE));
        tagCodes.put ("priority", new Integer (TAG_CODE_PRIORITY));
        tagCodes.put ("property-event-rule", new Integer (TAG_CODE_PROPERTY_EVENT_RULE));
        tagCodes.put ("property-name", new Integer (TAG_CODE_PROPERTY_NAME));
        tagCodes.put ("class-name", new Integer (TAG_CODE_CLASS_NAME));
        tagCodes.put ("object-event-rule", new Integer (TAG_CODE_OBJECT_EVENT_RULE));
        tagCodes.put ("function", new Integer (TAG_CODE_FUNCTION));
        tagCodes.put ("body", new Integer (TAG_CODE_BODY));
        tagCodes.put ("temporal-constraints", new Integer (TAG_CODE_TEMPORAL_CONSTRAINTS));
        tagCodes.put ("temporal-from-constraint", new Integer (TAG_CODE_TEMPORAL_FROM_CONSTRAINT));
        tagCodes.put ("temporal-to-constraint", new Integer (TAG_CODE_TEMPORAL_TO_CONSTRAINT));
        tagCodes.put ("execution-mode", new Integer (TAG_CODE_EXECUTION_MODE));
        tagCodes.put ("functional-execution-mode", new Integer (TAG_CODE_FUNCTIONAL_EXECUTION_MODE));
        // Each key must equal the string that getName returns for a node, or getTagCode throws
        // InvalidObjectTag.
        tagCodes.put ("class-execution-mode", new Integer (TAG_CODE_CLASS_EXECUTION_MODE));
        
        xsdTypeNames = new Hashtable ();
        xsdTypeNames.put (BOOLEAN_TYPE, XSD_BOOLEAN);
        xsdTypeNames.put (INTEGER_TYPE, XSD_INTEGER);
        xsdTypeNames.put (REAL_TYPE, XSD_DOUBLE);
        xsdTypeNames.put (STRING_TYPE, XSD_STRING);
        xsdTypeNames.put (DATE_TYPE, XSD_DATE);
        xsdTypeNames.put (TIME_TYPE, XSD_TIME);
        xsdTypeNames.put (TIMESTAMP_TYPE, XSD_DATE_TIME);
        xsdTypeNames.put (DURATION_TYPE, XSD_DURATION);
        xsdTypeNames.put (MONEY_TYPE, XSD_DECIMAL);
    }
    
    /**
     * The only per-instance state; initialize clears it so one generator can produce schemas for
     * several objects in turn.
     */
    private StringBuffer output;

    /**
     * Constructs a new NdXmlSchemaGenerator instance.
     */
    
    public NdXmlSchemaGenerator () {
        output = new StringBuffer ();
    }

    /**
     * Initializes this instance so it can be used to generate the XML
     * Schema for a new object.
     */
    
    public void initialize () {
        // Setting the length to zero discards any earlier schema before the header is written
        // again.
        output.setLength (0);
        output.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "\t<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "\tversion=\"1.0\">\n\n"
        );
        
        // The very first element in any object will be an object element.
        output.append ("<xsd:element name=\"object\"/>\n\n");
    }

    /**
     * Terminates this instance by closing the schema element.
     */
    
    public void terminate () {
        // Appends unconditionally, so it belongs after the last visit, and only once per
        // initialize.
        output.append ("\n</xsd:schema>\n");
    }

    /**
     * Appends the specified string to the output buffer.
     */
    
    protected void append (String s) {
        output.append (s);
    }
    
    /**
     * Appends the specified character to the output buffer.
     */
    
    protected void append (char c) {
        output.append (c);
    }
    
    /**
     * Returns the text generated so far for a object.
     */
    
    protected String getGeneratedText () {
        // Returns whatever has been appended so far, whether or not terminate has run.
        return output.toString ();
    }
    
    /**
     * Gets the number of characters so far generated in the output.
     */
    
    protected int getTextLength () {
        return output.length ();
    }
    
    /**
     * Adds newlines so that the generated text ends with an empty line.
     * Nothing is added if the output holds only whitespace.
     */
    
    protected void addLineBreak () {
        // Scans backwards over trailing spaces, tabs and newlines, counting at most two newlines
        // and stopping at the first other character. For example, output ending "x\n" gives nl=1
        // with found true, so one '\n' is added. Output ending "x" gets two. Output ending "x\n\n"
        // stops the scan at nl=2 with found false, so nothing is added.
        int c, l = output.length ();
        boolean found = false;
        int nl = 0;

        for (int ii = l - 1; ii >= 0 && nl < 2 && !found; ) {
            c = output.charAt (ii--);
            if (c == '\n') {
                nl++;
            }
            else if (c != ' ' && c != '\t') {
                found = true;
            }
        }

        if (found) {
            // Appends newlines until nl reaches 2: none counted means two are appended, one
            // counted means one is appended.
            while (nl++ != 2) {
                output.append ('\n');
            }
        }
    }
    
    private int getTagCode (NdNamedContent node) throws NdTemplateException {
        // A name missing from the table throws InvalidObjectTag, naming the node.
        Integer code = (Integer)tagCodes.get (node.getName ());
        
        if (code == null) {
            throw new NdTemplateException (
                NdStrings.format1 ("InvalidObjectTag", node.getName ()));
        }
        
        return code.intValue ();
    }
    
    /**
     * Generates the XML schema for named content element.
     */
    
    public void visit (NdNamedContent child) throws NdTemplateException {
        switch (getTagCode (child)) {
            case TAG_CODE_COMMENT:
            case TAG_CODE_ASSOCIATION:
            case TAG_CODE_ASSOC_FROM:
            case TAG_CODE_ASSOC_TO:
            case TAG_CODE_ARRAY:
            case TAG_CODE_INITIALIZER:
            case TAG_CODE_NAMED_OBJECT:
            case TAG_CODE_PATTERN:
            case TAG_CODE_COLLECTION:
            case TAG_CODE_CONSTRAINT:
            case TAG_CODE_VARIABLE:
            case TAG_CODE_RULESET:
            case TAG_CODE_PARAMETERS:
            case TAG_CODE_PARAMETER:
            case TAG_CODE_RULESET_BODY:
            case TAG_CODE_RULE:
            case TAG_CODE_PRIORITY:
            case TAG_CODE_PROPERTY_EVENT_RULE:
            case TAG_CODE_PROPERTY_NAME:
            case TAG_CODE_CLASS_NAME:
            case TAG_CODE_OBJECT_EVENT_RULE:
            case TAG_CODE_FUNCTION:
            case TAG_CODE_BODY:
            case TAG_CODE_TEMPORAL_CONSTRAINTS:
            case TAG_CODE_EXECUTION_MODE:
            case TAG_CODE_FUNCTIONAL_EXECUTION_MODE:
            case TAG_CODE_CLASS_EXECUTION_MODE:
                // Ignored tags write nothing, and their children are not visited.
                break; // Ignore
            case TAG_CODE_NAME:
                // Append the object name.
                appendContentText (child);
                break;
            case TAG_CODE_CLASS:
                appendClass (child);
                break;
            case TAG_CODE_PROPERTIES:
                appendProperties (child);
                break;
            case TAG_CODE_PROPERTY:
                appendProperty (child);
                break;
            case TAG_CODE_ENUMERATION:
                appendEnumeration (child);
                break;
            case TAG_CODE_ENUM_ITEMS:
                appendEnumItems (child);
                break;
            case TAG_CODE_ENUM_ITEM:
                // A standalone enum-item writes nothing itself and just visits each of its
                // children in order.
                visitChildren (child);
                break;
            // Reached by the table codes that have no case here, which are type,
            // temporal-from-constraint and temporal-to-constraint, so visiting those throws
            // UnhandledTag.
            default:
                throw new NdTemplateException (
                    NdStrings.format1 ("UnhandledTag", child.getName ()));
        }
    }

    /**
     * Joins the getText of each direct child; a node with no children yields "".
     */
    private String getElementsText (NdNamedContent node) throws NdTemplateException {
        NdContentElement [] elements = node.getElements ();
        String text = "";
        
        for (int ii = 0; ii < elements.length; ii++) {
            text += elements [ii].getText ();
        }
        
        return text;
    }
    
    private void visitChildren (NdNamedContent node) throws NdTemplateException {
        // Any failure in a child is rethrown as InvalidContentForNode carrying this node's name
        // and the child's message, so deep failures produce nested messages.
        try {
            NdContentElement [] elements = node.getElements ();

            for (int ii = 0; ii < elements.length; ii++) {
                elements [ii].accept (this);
            }
        }
        catch (NdTemplateException ex) {
            throw new NdTemplateException (NdStrings.format2 
                ("InvalidContentForNode", node.getName (), ex.getMessage ()));
        }
    }
    
    /**
     * Turns each line of the comment text into its own trimmed XML comment after a line break. For
     * example, "a\nb" gives "<!-- a-->\n<!-- b-->\n", and an empty line in the middle gives "<!--
     * -->\n".
     */
    private void appendComment (NdNamedContent comment) throws NdTemplateException {
        NdContentElement [] elements;

        try {
            elements = comment.getElements ();
            StringBuffer sb = new StringBuffer ();
        
            for (int ii = 0; ii < elements.length; ii++) {
                sb.append (elements [ii].getText ());
            }
        
            String text = sb.toString ();
            int start = 0;
            int end = 0;
            int l = text.length ();
        
            addLineBreak ();
        
            while (end != -1 && start < l) {
                append ("<!-- ");
                end = text.indexOf ('\n', start);
            
                if (end != -1) {
                    if (end > start) {
                        append (text.substring (start, end).trim ());
                    }
                
                    start = end + 1;
                    append ("-->\n");
                }
                else {
                    append (text.substring (start).trim ());
                }
            }
        
            // Only a final segment with no newline is still open here; text ending in '\n' has
            // already had every comment closed inside the loop.
            if (end == -1) append ("-->\n");
        }
        catch (ClassCastException ex) {
            // A ClassCastException raised while reading the content is reported as
            // InvalidContentModel.
            throw new NdTemplateException (NdStrings.getString ("InvalidContentModel"));
        }
    }

    private String getContentText (NdNamedContent named) throws NdTemplateException {
        return contentText (named, false);
    }
    
    private void appendContentText (NdNamedContent named) throws NdTemplateException {
        append (getContentText (named));
    }
    
    /**
     * Joins the text of every child. When flag is true, a placeholder child throws
     * UnresolvedPlaceholder with its reference; when it is false, a placeholder's own text is
     * used.
     */
    static String contentText (NdNamedContent named, boolean flag)
    throws NdTemplateException {
        StringBuffer result = new StringBuffer ();
        NdContentElement elements [] = named.getElements ();
        int l = elements.length;

        for (int ii = 0; ii < l; ii++) {
            if (flag && elements [ii].isPlaceholder ()) {
                throw new NdTemplateException (
                    NdStrings.format1 ("UnresolvedPlaceholder", 
                        ((NdPlaceholder)elements [ii]).getReference ()));
            }
            result.append (elements [ii].getText ());
        }

        // A result that starts with a digit gets a leading underscore, so "3d" becomes "_3d",
        // because an XML name cannot begin with a digit.
        if (result.length () > 0 && Character.isDigit (result.charAt (0))) result.insert (0, '_');
        
        return result.toString ();
    }

    private String xsdTypeFor (String name) {
        // The name is trimmed before lookup; a null result means the type is not built in, and the
        // callers then treat it as a reference type.
        return (String)xsdTypeNames.get (name.trim ());
    }

    private String getTypeName (NdNamedContent named) throws NdTemplateException {
        return contentText (named, false);
    }

    private boolean isReferenceContent (NdNamedContent named) throws NdTemplateException {
        //attribute type is not a built-in type
        String type_name_from_named = contentText (named, false);
        return  ContentTypeSpecs.isSomeNonBuiltin (named, type_name_from_named);
    }

    /**
     * Writes the optional comment, then an xsd:element and a complexType, both named after the
     * class. For example, a class named Order yields element Order of type OrderType and a
     * complexType OrderType. The class needs a name child and a type child, or it throws.
     */
    private void appendClass (NdNamedContent named) throws NdTemplateException {
        int idx = named.locateChild ("comment");
        
        if (idx != -1) {
            appendComment ((NdNamedContent)named.getElementAt (idx));
        }

        addLineBreak ();

        // a class must have a name
        int name_idx = named.locateChild ("name");
        if (name_idx == -1) {
            throw new NdTemplateException (
                NdStrings.getString ("MissingNameForClass"));
        }
        
        String name = getContentText ((NdNamedContent)named.getElementAt (name_idx));
        String type = "object";

        // does the class have a type?
        int type_idx = named.locateChild ("type");
        if (type_idx != -1) {
            getTypeName ((NdNamedContent)named.getElementAt (type_idx));
        }
        else {
            throw new NdTemplateException (
                NdStrings.getString ("MissingTypeArrayOrAssociationFor"));
        }

        append ("<xsd:element name=\"" + name + "\" "+ 
                "type=\"" + name + "Type\"/>\n\n");

        append ("<xsd:complexType name=\"" + name + "Type\"");
        append (">\n");

        // The properties child is optional; without it the complexType is written with no content.
        int props_idx = named.locateChild ("properties");
            
        if (props_idx != -1) {
            appendProperties ((NdNamedContent)named.getElementAt (props_idx)); 
        }
            
        append ("</xsd:complexType>\n\n");
    }

    /**
     * Returns false and writes nothing when there are no children. Otherwise it writes a sequence
     * of property elements followed by an id attribute of type xsd:ID. A child that is not a named
     * node fails the cast and is reported as InvalidContentUnnamedInsideProperties.
     */
    private boolean appendProperties (NdNamedContent named) throws NdTemplateException {
        int child_count = named.getElementCount ();

        if (child_count == 0) 
            return false;
        
        try {
            append ("\t<xsd:sequence>\n");
            int ii = 0;

            while (ii < child_count) {
                NdNamedContent child = 
                    (NdNamedContent)named.getElementAt (ii);
                
                switch (getTagCode (child)) {
                    case TAG_CODE_PROPERTY:
                        appendProperty (child);
                        // The index only advances for a property, because any other tag throws and
                        // ends the loop.
                        ii++;
                        break;
                    default:
                        throw new NdTemplateException (
                            NdStrings.format1 ("InvalidContentInsideProperties", 
                                child.getName ()));
                }
            }

            append ("\t</xsd:sequence>\n");
            append ("\t<xsd:attribute name=\"id\" type=\"xsd:ID\"/>\n");
            
            return true;
        }
        catch (ClassCastException ex) {
            throw new NdTemplateException (
                NdStrings.getString ("InvalidContentUnnamedInsideProperties"));
        }
    }


    /**
     * Writes one sequence entry for a property, after its optional comment. The property needs a
     * name and then either a type child or an array child; with neither it throws
     * MissingTypeArrayOrAssociationInside.
     */
    private void appendProperty (NdNamedContent named) throws NdTemplateException {
	    int idx = named.locateChild ("comment");
        if (idx != -1) {
            appendComment ((NdNamedContent)named.getElementAt (idx));
        }
    	
	    // a property must have a name
	    idx = named.locateChild ("name");
	    if (idx == -1) {
            throw new NdTemplateException (
                NdStrings.getString ("MissingNameInsideProperty"));
        }
    	
	    String name = getContentText ((NdNamedContent)named.getElementAt (idx));
	    NdNamedContent property_name = null;
	    NdNamedContent property_type = null;
    	
	    // does the property have a type?
	    String result = null;
	    boolean isBuiltIn = true;

	    int type_idx = named.locateChild ("type");
	    if (type_idx != -1) {
		    String type = getTypeName ((NdNamedContent)named.getElementAt (type_idx));
    		
		    // check if the type is built-in or not built in
		    result = xsdTypeFor (type);
		    
		    if (result == null) {
		        isBuiltIn = false;
			    result = type;
		    }
    		
            // Append the property information.
            if (isBuiltIn) {
                append ("\t\t<xsd:element name=\"" + name + "\" "+ 
                        "type=\"" + result + "\" "+ 
                        "minOccurs =\"1\" maxOccurs =\"1\"/>\n");
            }
            else {
                append ("\t\t<xsd:element name=\"" + name + "\" "+
                        "type=\"" + result + "Type\" " +
                        "minOccurs =\"0\" maxOccurs =\"1\"/>\n");
            }
	    }
	    else {
            // does the property have an array type?
            int array_idx = named.locateChild ("array");
            
            if (array_idx != -1) {
                appendArrayProperty (name, 
                    (NdNamedContent)named.getElementAt (array_idx));
            }
            else {
                throw new NdTemplateException (
                    NdStrings.getString ("MissingTypeArrayOrAssociationInside"));
            }
	    }
    }

    private void appendArrayProperty (String name, NdNamedContent array)
    throws NdTemplateException, NdTypeParsingException {        
        String type;
    	
        // Nothing is appended when ContentTypeSpecs.isArray rejects the node.
        if (ContentTypeSpecs.isArray (array)) {
            // get the array type
            type = getTypeName (ContentTypeSpecs.getTypeChild (array));            
    		
            // check if the type is built-in or not built in
            String result = xsdTypeFor (type);
    		
            boolean isBuiltIn = true;
            if (result == null) {
                isBuiltIn = false;
                result = type;
            }
    		
            // Append the array information.
            if (isBuiltIn) {
                // Both branches write minOccurs 0 and maxOccurs unbounded; they differ only in the
                // "Type" suffix added for types that are not built in.
                append ("\t\t<xsd:element name=\"" + name + "\" "+
                        "type=\"" + result + "\" " +
                        "minOccurs =\"0\" maxOccurs =\"unbounded\"/>\n");
            }
            else {
                append ("\t\t<xsd:element name=\"" + name + "\" "+
                        "type=\"" + result + "Type\" " +
                        "minOccurs =\"0\" maxOccurs =\"unbounded\"/>\n");
            }
        }
    }

    /**
     * Writes an optional comment, then a simpleType named name plus "Type" that restricts
     * xsd:token, with one facet per enum-item. The opening tags are appended before enum-items is
     * checked, so a throw for a missing enum-items child leaves them in the buffer.
     */
    private void appendEnumeration (NdNamedContent named) throws NdTemplateException {
	    int idx = named.locateChild ("comment");
	    String name;
        
        // append the comment
        if (idx != -1) {
            appendComment ((NdNamedContent)named.getElementAt (idx));
        }
        
        // append the enumeration properties
        idx = named.locateChild ("name");
		        
        if (idx == -1) {
            throw new NdTemplateException 
                (NdStrings.getString ("MissingNameForEnumeration"));
        }
        
        name = getContentText ((NdNamedContent)named.getElementAt (idx));
        
        // Generate the enumeration declaration
        append ("<xsd:simpleType name=\"" + name + "Type\">\n");
        append ("\t<xsd:restriction base=\"xsd:token\">\n");
    				
        // the enumeration must contain an enum-items node
        int items_idx = named.locateChild ("enum-items");
        if (items_idx == -1) {
            throw new NdTemplateException 
                (NdStrings.getString ("MissingEnumItemsForEnumeration"));
        }
        
        appendEnumItems ((NdNamedContent)named.getElementAt (items_idx));
    	
        append ("\t</xsd:restriction>\n");
        append ("</xsd:simpleType>\n\n");
    }
    
    /**
     * Each child must be a named node called enum-item, or it throws. Its joined text becomes an
     * enumeration value; unlike contentText, no digit-prefix underscore is added. An empty
     * enum-items node writes no facets.
     */
    private void appendEnumItems (NdNamedContent named) throws NdTemplateException {
	    int value_count = named.getElementCount ();

        try {
            for (int ii = 0; ii < value_count; ii++) {
                NdNamedContent enum_item = 
                    (NdNamedContent)named.getElementAt (ii);
                
                if (!enum_item.getName ().equals ("enum-item")) {
                    throw new NdTemplateException (
                        NdStrings.format1 ("InvalidContentForSrlEnumeration", 
                            enum_item.getName ()));
                }
                
                String item = getElementsText (enum_item);
    		    
                append ("\t\t<xsd:enumeration value=\"" + item + "\"/>\n");
            }
        }
        catch (ClassCastException ex) {
            // A child that is not a named node fails the cast and is reported as
            // InvalidContentForEnumItems.
            throw new NdTemplateException (
                NdStrings.getString ("InvalidContentForEnumItems"));
        }
    }
}
