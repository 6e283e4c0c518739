/*
 * Keeps a reason code list in two forms that must agree: a named-object node with a properties
 * child, one property typed NdReasonCode per code, plus an initializer child holding text, and a
 * cached array of reason code items. The array is parsed lazily from the initializer text against
 * the declared property names. Insert and remove rebuild the array, regenerate both children from
 * it, then fire a change event. A null cache means not yet parsed, and clone clears it so the copy
 * parses again. Articles and connecting words in the initializer text come from MessageTable.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.TextContentGenerator;
import com.quarilix.template.engine.provider.NdNamedObjectInitializerSupport;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;
import java.util.Vector;

public class NdPromSrlReasonCodeListContentImpl extends Entity
	implements NdPromSrlReasonCodeListContent,NdPromSrlReasonCodeList {

	
	/* VARIABLES */
	
	private NdPromSrlReasonCodeContent[] reasonCodeContents;

	/**
	 * Article text for type names starting with a consonant; read from MessageTable once, when the
	 * class initializes.
	 */
	private static final String aArticle = MessageTable.getEntry(60);
	
	/**
	 * Chosen instead of aArticle when the type name starts with a, e, i, o or u in either case.
	 */
	private static final String anArticle = MessageTable.getEntry(61);
	
	/**
	 * Returned as is by allNames; the rows name the child elements comment, name, type (or array,
	 * association), properties and initializer (or structured-initializer).
	 */
	private static final String[][] childSpecs = new String[][]{ // CONTENT SCHEMA
			{ "comment" },
			{ "name" },
			{ "type", "array", "association" },
			{ NdPromSrlPropertiesContainerContent.FIELD_SRL_PROPERTIES},
			{ "initializer", "structured-initializer" }
			};
	
	/* CONSTRUCTORS */
	
    public NdPromSrlReasonCodeListContentImpl(
        NdNamedContent      namedContent,
        NdPromEntityNode    parent) {
    	
        super(namedContent, parent);

        // Starts with no cache, so the codes are parsed from the wrapped node's initializer on
        // first access.
        clearReasonCodeContents();
    }

    public NdPromSrlReasonCodeListContentImpl(NdPromProject proj) {

        // The template has no properties or initializer child, so the list starts empty; the new
        // content is then passed with the project to PromContentUtils.applyManagementProperties.
        this(createContentTemplate(), null);

        PromContentUtils.applyManagementProperties(this, proj);
    }
    



	/* PRIVATES */
    
  
    private static NdNamedContent createContentTemplate() {
    	
        // Builds named-object with an empty name child and a type child whose text is
        // NdReasonCodeList; properties and initializer children appear with the first insert.
        NdNamedContent result = new NdNamedContent("named-object");
        
        result.addElement(new NdNamedContent("name"));

        NdNamedContent type = new NdNamedContent("type");
        
        type.addElement(new NdText("NdReasonCodeList"));
        
        result.addElement(type);

        return result;
    }
    
    /**
     * Clear content caches.
     */
    private void clearReasonCodeContents() {
    	// A null cache makes the next getSrlReasonCodeContents call parse the initializer again.
    	reasonCodeContents = null;
    	
    	
    }
    
    /**
     * Collects the text of each NdText inside each property's name child, in node order, and
     * returns an empty array when there is no properties child. Every element of that child must
     * be an NdNamedContent with a name child, or the cast or the call fails. A name made of two
     * NdText pieces yields two entries.
     */
    private String[] getPropertyNames() {
    	
    	String[] result = null;
    	
    	Vector propNames = new Vector(1);
    	
    	NdNamedContent propsNC = node().getChildByName(NdPromSrlPropertiesContainerContent.FIELD_SRL_PROPERTIES);
    	
    	if(propsNC != null){
    	
	    	NdContentElement[] propElms = propsNC.getElements();
	        
	        int len = propElms.length;
	        
	        
	        for (int i= 0; i < len; i++) {
	        	
	    		NdNamedContent name1 = (NdNamedContent) propElms[i];
	        	
	        	NdContentElement[] nameElms = name1.getChildByName("name").getElements();
	        	    			
	    		int len2 = nameElms.length;
	    			
	    		for (int j=0; j < len2; j++) {
	    				
	    			if (nameElms[j] instanceof NdText){
	    				
	    				propNames.addElement(nameElms[j].getText());
	    				
	    			}
	    		}

	    	}
    		
    	}
    	
    	result = new String[propNames.size()];
    	
    	propNames.copyInto(result);
		
    	
    	return result;
    }    

    
    
    /**
     * With entries in props, builds a ReasonCode node with rank, name, code and message children;
     * the name comes from the property name and the rest from props under the RC_FIELD keys, so a
     * missing key passes null to NdText. With null or empty props the node stays empty. The node
     * is wrapped in a ReasonCodeItem owned by this list, and its back-reference is set.
     */
    private NdPromSrlReasonCodeContent createReasonCodeContent(Hashtable props, String name) {


    	NdNamedContent result = new NdNamedContent(NdPromSrlReasonCodeContent.REASON_CODE);
    	
    	if ((props != null) && (props.size() > 0)){
    
    	     NdNamedContent rank = new NdNamedContent(NdPromSrlReasonCodeContent.RC_FIELD_RANK);
    	     
    	     rank.addElement(new NdText((String) props.get(NdPromSrlReasonCodeContent.RC_FIELD_RANK)));
    	     
    	     result.addElement(rank);

    	     
    	     
    	     NdNamedContent propName = new NdNamedContent(NdPromSrlReasonCodeContent.RC_FIELD_NAME);
    	     
    	     propName.addElement(new NdText(name));
    	     
    	     result.addElement(propName);
    	     
    	     
    	     
    	     NdNamedContent code = new NdNamedContent(NdPromSrlReasonCodeContent.RC_FIELD_CODE);
    	     
    	     code.addElement(new NdText((String) props.get(NdPromSrlReasonCodeContent.RC_FIELD_CODE)));
    	     
    	     result.addElement(code);

    	     
    	     
    	     NdNamedContent message = new NdNamedContent(NdPromSrlReasonCodeContent.RC_FIELD_MESSAGE);
    	     
    	     message.addElement(new NdText((String) props.get(NdPromSrlReasonCodeContent.RC_FIELD_MESSAGE)));
    	     
    	     result.addElement(message);
    	     
    	     
    	
    	}
    	
		NdPromSrlReasonCodeContent codeContent = new ReasonCodeItem(result,this);
		
		codeContent.setReasonCodeList(this);
	
    			    	
    	return codeContent;
    }
     
    
	/**
	 * Writes one entry per code whose initializer text is non-empty, joined by a comma and newline
	 * and ended by a full stop. An entry reads name, an equals sign, article and type name, then
	 * MessageTable entry 82, entry 46, the code's text and entry 47. Example: codes R1 with text
	 * x, R2 with empty text, R3 with text y give the R1 entry, a comma and newline, the R3 entry,
	 * then a full stop; R2 adds no separator. No codes or only empty texts give an empty string.
	 */
	public String _getInitializerContent() {
		
		StringBuffer result = new StringBuffer();
		
		NdPromSrlReasonCodeContent[] contents = getSrlReasonCodeContents();
		
		// getSrlReasonCodeContents returns null when there is no initializer or parsing built no
		// code.
		if (contents != null) {
        
			// True once any entry has been written; it gates both the separator before later
			// entries and the final full stop.
			boolean canPrintFullStop = false;
			String token = null;
			String initializerText = null;
			String reasonCodeName = null;
			
			for(int i=0; i < contents.length; i++){
        	
				initializerText =  contents[i].getInitializerContent();
				
				if ((initializerText != null) && (initializerText.length() > 0)) {

					if (canPrintFullStop) {
						result.append(',');
						result.append('\n');
					}
					
					token = contents[i].getNameContent().toString();
				
				    result.append(token);
				
					result.append(' ');
					result.append('=');
					result.append(' ');

					reasonCodeName = contents[i].getTypeName();
				
					result.append(_getIndefiniteArticle(reasonCodeName));
					
					result.append(' ');

					result.append(reasonCodeName);
				
					result.append(' ');
					result.append(MessageTable.getEntry(82));
					result.append(' ');
					result.append(MessageTable.getEntry(46));
					result.append(initializerText);
					result.append(MessageTable.getEntry(47));

										
					canPrintFullStop = true;
				}
			}
			
			if ((contents.length > 0) && (canPrintFullStop == true)) {

			    result.append('.');
			}
        	
		}

		String resultToReturn = result.toString();
		
		result = null;
		
		return resultToReturn;
	}

	
	/**
	 * Decides by the lowercased first character: a vowel gives anArticle, anything else aArticle,
	 * null or empty gives an empty string. Example: NdReasonCode starts with N and takes aArticle,
	 * ErrorCode takes anArticle; a leading digit or symbol also takes aArticle.
	 */
	public String _getIndefiniteArticle(String str) {
		
		
		if ((str == null) || (str.length() == 0))
				
					return "";
		
		String result;
		
		
		char ch = Character.toLowerCase(str.charAt(0));
		
		if ((ch == 'a') || (ch == 'e') || (ch == 'i') || (ch == 'o') || (ch == 'u')) {

			// an object
			
			result = anArticle;
			
		} else {
			
			result = aArticle;
			
		}
		
		return result;
	}
	
    /**
     * Builds a new initializer child holding the whole current initializer text as one NdText,
     * which getSrlReasonCodeContents can read back by joining NdText pieces.
     */
    private NdContentContainer createInitializerElement()  {

        NdContentContainer       result;
        NdNamedContent init = new NdNamedContent("initializer");
    	init.addElement(new NdText(_getInitializerContent()));

    	result = init;
        
        return result;
    }
     
    
    /**
     * Builds a new properties child with one property element per cached code.
     */
    private NdContentContainer createPropertiesElement()
    	throws NdRomException {

        NdContentContainer       result;

        NdNamedContent props = new NdNamedContent(NdPromSrlPropertiesContainerContent.FIELD_SRL_PROPERTIES);
    	props.addElements(createPropertyElements());
    	
    	result = props;

        return result;
    }
    
    /**
     * Requires a non-null cache. Each code becomes a property with a name child holding its
     * generated name text and a type child NdReasonCode marked some=true; these names are what
     * getPropertyNames reads back when parsing.
     */
    private NdContentElement[]  createPropertyElements()
    	throws NdRomException {

        NdContentElement[]      result;
        Vector                  list = new Vector(1);
    
        for (int i = 0; i < reasonCodeContents.length; i++) {

            NdNamedContent     propElt;
            NdNamedContent     nameElt;
            NdNamedContent     typeElt;

            propElt     = new NdNamedContent("property");
            
            
            nameElt = new NdNamedContent("name");
            
            
            NdPromTextContent propNameElt = reasonCodeContents[i].getNameContent();
            nameElt.addElement(new NdText(propNameElt.generate()));

            typeElt     = new NdNamedContent("type");
           
            typeElt.addAttribute("some", "true");
            typeElt.addElement(new NdText("NdReasonCode"));
                       
            propElt.addElement(nameElt);
            propElt.addElement(typeElt);

            list.addElement(propElt);
        }
        
        result = new NdContentElement[list.size()];
        list.copyInto(result);
        
        return result;
    }
    
    
    /**
     * Copies the cache into a new Vector so edits work on the copy until a new array is assigned;
     * a null cache gives an empty Vector and no parsing happens here.
     */
    private Vector copyContentVector() {

        Vector      result = new Vector(1);
        
        if (reasonCodeContents != null) {
        	
        	if (reasonCodeContents.length>0) {
        	
        		for (int i = 0; i < reasonCodeContents.length; i++)					
        			result.addElement(reasonCodeContents[i]);

        	}
        }
        
        return result;
    }
    
     
    /**
     * Requires a non-null cache. With zero codes the initializer child is removed, otherwise it is
     * replaced by text regenerated from the cache; since the cache is already set, the
     * regeneration does not parse again.
     */
    void updateInitializerNode() {

        NdNamedContent initializerElt = node().getChildByName("initializer");
        if (reasonCodeContents.length == 0)
            node().removeChild(initializerElt);
        else 
            node().replaceChild(initializerElt,createInitializerElement());
    }
    
    
    /**
     * Same rule as updateInitializerNode, applied to the properties child.
     */
    void updatePropertiesNode() {

        try {

        	NdNamedContent propertiesElt = 
        		node().getChildByName(NdPromSrlPropertiesContainerContent.FIELD_SRL_PROPERTIES);

        	if(reasonCodeContents.length == 0)
        		node().removeChild(propertiesElt);
        	else
        		node().replaceChild(propertiesElt,createPropertiesElement());

        } catch (NdRomException re) {
            // createPropertiesElement declares NdRomException, which is rethrown wrapped so
            // callers need not handle it.
            throw new NdWrappedRuntimeException(re);
        }
    }


    
    
	/* PUBLICS */
	

	public void setSrlReasonCodeContentsByInitializer(String initStr) {
		
		NdPromSrlReasonCodeContent rc = null;
		
        Hashtable table = null;
        
        Vector result = new Vector(1);
        Hashtable props;
        
        try {
        
            // The list's own name text, with unresolved content ignored, selects its values in the
            // initializer; any failure while reading is rethrown wrapped.
            NdNamedContent           nameContent = node().getChildByName("name");
            
            String                   name = (new TextContentGenerator()).generate(nameContent,NdUnresolvedContentHandler.IGNORE);
            
            table = NdNamedObjectInitializerSupport.getAllNamedObjectPropertyValues(
                initStr,
                name);
                        
         } catch (Exception ne) {
            throw new NdWrappedRuntimeException(ne);
         }
         
         int count = table.size();
         
         if ((table != null) && (count > 0)) {
         	
         	// Codes follow the declared property order, one per name even when the table has no
         	// entry for it, in which case props is null and the code node is empty; values for
         	// undeclared names are ignored.
         	String[] propNames = getPropertyNames();
         	
         	if (propNames != null) {
         	
         		int nLen = propNames.length;
         		
             	for(int i = 0; i < nLen; i++) {
             		
             				props = (Hashtable)table.get(propNames[i]);
             				
             				rc = createReasonCodeContent(props,propNames[i]);
            	
             				result.addElement(rc);
             				
             		// Each new code becomes a child of this list.
             		adoptChild(rc);
             	}
         	}
         }

        NdPromSrlReasonCodeContent[] finalresult = null;

        // When no code was built the cache stays null, so the next getSrlReasonCodeContents call
        // parses again.
        if ((result != null) && (result.size() > 0)) {
        	
	        finalresult = new NdPromSrlReasonCodeContent[result.size()];
	        result.copyInto(finalresult);
	    }

        reasonCodeContents = finalresult;

        // Only the initializer is rewritten, and only when codes were built; the codes were built
        // from the properties element as it stands.
        if (reasonCodeContents != null)
            updateInitializerNode();
	}
	
	
    /**
     * Returns the cache itself, not a copy. When it is null, all NdText pieces of the initializer
     * child are joined and parsed; with no initializer child, or when parsing builds no code, null
     * is returned.
     */
    public NdPromSrlReasonCodeContent[] getSrlReasonCodeContents () {

        NdPromSrlReasonCodeContent[] result = reasonCodeContents;

        if (result == null) {

            NdNamedContent initializer = node().getChildByName("initializer");

            NdContentElement[] elements;

            StringBuffer str = new StringBuffer();

            if (initializer != null) {

            	elements = initializer.getElements();

            	if ((elements != null) && (elements.length > 0)) {

            		for (int i = 0; i < elements.length; i++)

            			if (elements[i] instanceof NdText) {
            				
            				str.append(((NdText) elements[i]).getText());

            			}

            	}

            	if (str != null){ 

            		setSrlReasonCodeContentsByInitializer(str.toString());
            		
            		
            	}
            }
            result = reasonCodeContents;
               
        }

        return result;
    }
    

    /**
     * index must be between 0 and the current count. Existing codes come only from the cache, so a
     * list not yet parsed counts as empty unless getSrlReasonCodeContents was called first.
     */
    public void insertSrlReasonCodeContentAt(NdPromSrlReasonCodeContent iv, int index) {

        Vector contents = copyContentVector();

        // Empty properties and initializer children are appended so the update methods below have
        // children to replace; removing the last code deletes both.
        if (contents.size() == 0) {

            node().addElement(new NdNamedContent(NdPromSrlPropertiesContainerContent.FIELD_SRL_PROPERTIES));
            	
            node().addElement(new NdNamedContent("initializer"));
        }

        // iv joins this list: its back-reference is set, it is placed in the copy, and it is
        // adopted as a child.
        iv.setReasonCodeList(this);

        contents.insertElementAt(iv, index);
        
        adoptChild(iv);

        reasonCodeContents = new NdPromSrlReasonCodeContent[contents.size()];

        contents.copyInto(reasonCodeContents);

        // Both children are regenerated from the new array before listeners are told, and the
        // event carries the insert index.
        updateInitializerNode();
        
        updatePropertiesNode();

        fireObjectAdded(this, this, null, FIELD_REASON_CODE_LIST, index);
    }
       
    
    /**
     * iv must be in the cache, matched by equals; otherwise indexOf gives -1 and removeElementAt
     * throws ArrayIndexOutOfBoundsException before anything changes.
     */
    public void removeSrlReasonCodeContent(NdPromSrlReasonCodeContent iv) {

        Vector contents = copyContentVector();

        int index = contents.indexOf(iv);

        contents.removeElementAt(index);
        
        releaseChild(iv);

        reasonCodeContents = new NdPromSrlReasonCodeContent[contents.size()];

        contents.copyInto(reasonCodeContents);

        // Regenerates both children, removing them when this was the last code; the event reports
        // the removed code's former index.
        updateInitializerNode();
        
        updatePropertiesNode();

        fireObjectRemoved(this, this, null, FIELD_REASON_CODE_LIST, index);
    }
    
  
	public NdPromSrlReasonCode[] getSrlReasonCodes() {

        // Uses getSrlReasonCodeContents, so this may trigger the lazy parse; getChildren returns
        // the same result.
        return SrlNodeFactory.toReasonCodes(getSrlReasonCodeContents());
	}
	

	public NdPromGroupContent getContainingGroupContent() {

		NdPromEntityNode pc = getParent();
	
		// Null when the parent is missing or is not group content.
		return (pc instanceof NdPromGroupContent)?	(NdPromGroupContent) pc: null;
	}
	
	
    public NdPromGroup getContainingGroup() {

        // The cast needs the group content also to be an NdPromGroup; null passes through as null.
        return (NdPromGroup)getContainingGroupContent();
    }

    public NdPromSrlProjectItems getContainingSrlProjectItems() {

        // The cast needs the containing group also to be an NdPromSrlProjectItems; null passes
        // through as null.
        return (NdPromSrlProjectItems)getContainingGroup();
    }
	
    public NdPromEntityNode[] getChildren() {

        return getSrlReasonCodes();
    }
		
	public int getType() {
		
		return 34;
	}

	
	public String[][] allNames() {
		
		// Returns the shared static array, so a caller's changes affect every instance.
		return childSpecs;
	}
	

	public Object clone(){
		
		NdPromSrlReasonCodeListContentImpl result =  (NdPromSrlReasonCodeListContentImpl) super.clone();
		
		// The copy's cache is cleared so it does not reuse this list's array and will parse its
		// own node.
		result.clearReasonCodeContents();
		
        try {

            // A CloneVisitor built on this list is run against the copy; its checked exception is
            // rethrown as NdRomRuntimeException.
            CloneVisitor cv = new CloneVisitor(this);
            
            result.accept(cv);

        } catch (NdRomException pe) {

            throw new NdRomRuntimeException(pe);
        }
		
		return result;
	}
	
    public void accept(NdPromEntityContentVisitor v)
        throws NdRomException
        {
        // Dispatches to the entity-content visitor's overload for this type.
        v.visit(this);
    }
 
	public void accept(NdPromSrlObjectModelVisitor v)
		throws NdRomException
		{		
		// Separate overload for SRL object-model visitors, also dispatching on this type.
		v.visit(this);
	}

}
