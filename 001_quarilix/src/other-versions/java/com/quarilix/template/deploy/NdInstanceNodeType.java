package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class represents a type of {@link NdInstanceNode} in a hierarchical structure. The type defines the structure of a
 * {@link NdInstanceNode}: its declared properties, whether it is a list or a selection, and its component type.
 * NodeTypes are associated with an underlying template element, looked up through the node class
 * returned by {@link #getNodeClass}.
 *
 */
public class NdInstanceNodeType {

    /**
     * Never null, because the constructor asserts it. It is also the key for finding the template
     * element and the parameter name map.
     */
    private Class nodeClass;
    /**
     * A private copy of the array given to the constructor, so later changes to the caller's array
     * have no effect. It is read by equals, hashCode and, on the other type, by isAssignableFrom.
     */
    private Class[] additionalClasses;
    private NdInstanceNodeType componentType;
    private boolean list;
    private boolean selection;
    /**
     * Built on first use by getDeclaredProperties, so null means not yet built. Keys are mapped
     * property names, not template parameter names.
     */
    private Hashtable declaredPropertiesByName;
     /**
      * static method to load the Specified class.
      * @param ClassName The name of the class to be loaded. The class name should use "." separators
      * @return The class object of the specified class name
      */
    public static Class loadClass (String ClassName)
    {
        // The checked ClassNotFoundException is wrapped in an unchecked error so this can be
        // called inside this(...) constructor chaining, where it cannot be caught. The stack trace
        // is printed only in debug mode.
        try
        {
            return Class.forName(ClassName);

        }
        catch (ClassNotFoundException e)
        {
            if(NdSystemProperties.isDebugModeEnabled())
            {
                e.printStackTrace();
            }
            throw new NdWrappedError(e);
        }
    }

    /**
     * static method to load the Specified classes.
     * @param ClassNames The names of the classes to be loaded. The class names should use "." separators
     * @return The class objects of the specified class names
     */

    public static Class[] loadClasses(String[] ClassNames)
    {
        // A null array throws NullPointerException, and an empty one gives an empty result. One
        // unknown name aborts the whole load.
        int n=ClassNames.length;
        Class[]      classes=new Class[n];
        for(int i=0;i<n;++i)
        {
            classes[i]=loadClass(ClassNames[i]);
        }
        return classes;
    }
    /**
     * Two argument constructor for internal use.
     * @param ClassName The name of the class of the underlying template element
     * @param AdditionalClassNames The names of the additional classes
     */

    NdInstanceNodeType(String ClassName, String[] AdditionalClassNames) {

        // Both names are resolved in the this(...) call. A bad name fails construction with
        // NdWrappedError.
        this(loadClass(ClassName),loadClasses(AdditionalClassNames));
    }

     NdInstanceNodeType(String ClassName, String[] AdditionalClassNames, NdInstanceNodeType ComponentType, boolean isSelection) {

            this(loadClass(ClassName),loadClasses(AdditionalClassNames), ComponentType, isSelection);
        }

    /**
     * Two argument constructor for internal use.
     * @param ObjectClass The class of the underlying template element
     * @param addClasses The additional classes of this type.
     * @see #getNodeClass()
     * @see #getComponentType()
     *
     */
    public NdInstanceNodeType(Class ObjectClass, Class[] addClasses) {

        this(ObjectClass,addClasses,null,false);

    }

    /**
     * Four argument constructor for internal use. A non-null component type makes this type a list.
     * @param ObjectClass The class of the underlying template element
     * @param addClasses The additional classes of this type
     * @param Component the component type, or null
     * @param isSelection whether a list type is a selection
     * @see #getNodeClass()
     * @see #getComponentType()
     */
    public NdInstanceNodeType(Class ObjectClass,
                               Class[]addClasses,
                               NdInstanceNodeType Component,
                               boolean isSelection)
    {
        // addClasses must also be non-null, since its length is read below.
        NdBaseObject.advAssert(ObjectClass!=null);
        nodeClass=ObjectClass;
        // Copied so this type cannot be changed through the caller's array.
        additionalClasses=new Class[addClasses.length];
        System.arraycopy(addClasses,0,additionalClasses,0,addClasses.length);
        componentType=Component;
        // The type is a list exactly when a component type is given. isSelection is ignored,
        // leaving selection false, when Component is null.
        if(componentType!=null)
        {
            if(isSelection)
            {
                list=true;selection=true;
            }
            else
            {
                list=true;selection=false;
            }
        }else
            {
                list=false;selection=false;
            }
    }

    /**
     * Returns the underlying class of the element.
     *
     * @return nodeClass.
     */

    public Class getNodeClass() {

        return this.nodeClass;

    }

    /**
     * Returns the name of the underlying class of the element.
     *
     * @return class name.
     */

    public String getNodeClassName() {

        return this.nodeClass.getName();
    }

     /**
     * Returns the {@link com.quarilix.template.engine.NdTemplateElement} that represents this NodeType.
     *
     * @return the NdTemplateElement.
     */

    NdTemplateElement getNodeElement() {
          // Looked up through the template registry on every call, not cached. Callers below
          // handle a null result.
          return templates.getTemplateRegistry().findTemplate(nodeClass);
    }

    /**
     *  Returns the <tt>NodeType</tt> that corresponds to the specified template element.
     * @param Template The given <tt>template</tt> element
     * @param isRoot whether the <tt>template</tt> is top level or not
     * @return the corresponding node type.
     */

    NdInstanceNodeType toNodeType(NdTemplateElement Template, boolean isRoot) {
        try {
            // Rethrown unchecked so the public accessors need not declare NdTemplateException.
            return templates.getTemplateRegistry().toNodeType(Template,isRoot);
        }
        catch(NdTemplateException e) {
            throw new NdTemplateRuntimeException(e);
        }
    }

    private Hashtable getParameterNameMap()

    {
        // Keyed by the template parameter reference string, with the property name as value. Found
        // by node class name.
        return templates.getTemplateRegistry().getParameterNameMap(nodeClass.getName());
    }
    /**
     * isRoot lets the registry choose the immediate or the top-level containing type. Returns null
     * when the element has no containing template.
     */
    private NdInstanceNodeType getContainingType(boolean isRoot)
    {
        NdInstanceNodeType ContainingType=null;
        NdStructuredTemplate Containing=getNodeElement().getContainingTemplate();
        if(Containing!=null)
        {
            ContainingType=toNodeType(Containing,isRoot);
        }
        return ContainingType;
    }

	/**
 * 				   			Returns the <tt>NodeType</tt> that corresponds to the containing <tt>template</tt> of
 * 				   			the underlying <tt>template</tt> element for this <tt>NodeType</tt>.
        					If there is no such containing type, returns null.

 * 	@return the containing node type.
	 */

    public NdInstanceNodeType getContainingNodeType() {
        return getContainingType(false);
    }

     /**
 * 				   			Returns the <tt>NodeType</tt> that corresponds to the root level ( top level) containing
 * 				   			<tt>template</tt> of the underlying template element for this
 * 				   			<tt>NodeType</tt>.
        					If there is no such containing type, returns null.

 * 	@return the root containing node type.
	 */

    public NdInstanceNodeType getContainingRootNodeType() {
        return getContainingType(true);
    }

	/**
 * 				   			Returns an array of <tt>NdInstanceNodeProperty</tt> elements that corresponds to the
 * 				   			underlying template element for this <tt>NdInstanceNodeType</tt>.
 * 				   			The properties are cached by name on first use.

 * 	@return the declared properties.
	 */

    public NdInstanceNodeProperty[] getDeclaredProperties() {

        // The first call returns properties in the template's parameter order. Later calls rebuild
        // the array from the Hashtable, whose enumeration order is unspecified. If two parameters
        // map to the same name, the later one replaces the earlier in the cache, so later calls
        // return fewer entries than the first.
        int        n,i;
        NdInstanceNodeProperty[]  props;
        if(declaredPropertiesByName==null)
        {
            NdTemplateElement templ=getNodeElement();
            if(templ instanceof NdStructuredTemplate)
            {
                NdTemplateParameter[] parameters=
                    ((NdStructuredTemplate)templ).getInstantiableParameters();
                n=parameters.length;
                props=new NdInstanceNodeProperty[n];
                // Keeps the initial capacity at least 1 when the template has no parameters.
                declaredPropertiesByName=new Hashtable(Math.max(1,n));
                Hashtable namemap=getParameterNameMap();
                for(i=0;i<n;++i)
                {
                    NdInstanceNodeType PropertyType=toNodeType(parameters[i],false);
                    String oldname=parameters[i].getReference().toString();
                    // Every parameter reference needs an entry in the name map. Hashtable.put
                    // throws NullPointerException for a null key.
                    String newname=(String)namemap.get(oldname);
                    NdInstanceNodeProperty prop=new NdInstanceNodeProperty(this,
                        PropertyType, newname, oldname);
                    props[i]=prop;
                    declaredPropertiesByName.put(newname,prop);
                }
            }
            else
            {
                // Elements that are not structured templates get an empty cache, so later calls
                // skip the registry lookup.
                declaredPropertiesByName=new Hashtable(1);
                props=new NdInstanceNodeProperty[0];
            }
        }
        else
        {
            // Cached path: the order follows Hashtable enumeration, not template order.
            props=new NdInstanceNodeProperty[declaredPropertiesByName.size()];
            Enumeration iter=declaredPropertiesByName.elements();
            i=0;
            while(iter.hasMoreElements())
            {
                props[i]=(NdInstanceNodeProperty)iter.nextElement();
                ++i;
            }
        }
        return props;
    }

	/**
 * 				   			Returns an <tt>NdInstanceNodeProperty</tt> element that corresponds to the
 * 				   			underlying template element for this <tt>NdInstanceNodeType</tt>
                            and represents the specified property.

 * 	@param PropertyName The given property name
	 */
    public NdInstanceNodeProperty getProperty(String PropertyName) {
        // Builds the cache first if needed. An unknown name returns null.
        if(declaredPropertiesByName==null)
        {
            getDeclaredProperties();
        }
        return (NdInstanceNodeProperty)declaredPropertiesByName.get(PropertyName);
    }

	/**
 * 				   			If this <tt>NdInstanceNodeType</tt> represents a list or selection, returns "list-of-" or
 * 				   			"selection-of-", followed by the return value of applying {@link #getTemplateName} to the
 * 				   			component type.

 * 	@return template name.
	 */

    public String getTemplateName() {

        // One prefix is added per list level. For example, a list of lists of a template stored as
        // "X" gives "list-of-list-of-X". Template-valued templates give "template" instead of
        // their storage name. Any other element kind, or null, throws with its class name or null.
        NdTemplateElement group=getNodeElement();
        String res;
        if(group instanceof NdTemplate)
        {
            if(isTemplateValue())
            {
                res="template";
            }
            else
            {
                res=((NdTemplate)group).getStorageName();
            }
        }
        else if(group instanceof NdTemplateParameterList)
        {
            if(isSelection())
            {
                res=new StringBuffer("selection-of-").append(getComponentType().getTemplateName()).toString();
            }
            else
            {
                res=new StringBuffer("list-of-").append(getComponentType().getTemplateName()).toString();
            }
        }
        else
        {   String str=null;
            if(group!=null)
            {
                str=group.getClass().getName();
            }
            throw new NdTemplateRuntimeException(
                        NdStrings.formatString("UnsupportedTemplateType",str));
        }
        return res;
    }

	/**
 * 				   			returns a human-readable version of the result of the {@link #getTemplateName} method on this
 * 				   			<tt>NdInstanceNodeType</tt>.

 * 	@return the template display name.
	 */

    public String getTemplateDisplayName() {
        return getTemplateDisplayValue();
    }


	/**
 * 				   			If the underlying template element for
        					this <tt>NdInstanceNodeType</tt>
 * 				   			is a {@link NdTemplate} and is a template value type, then returns "template".
 * 				   			If the underlying template element for this <tt>NdInstanceNodeType</tt>
 * 				   			is a {@link NdTemplate} and not a template value type, then returns the display value of the
 * 				   			template element
 * 				   			If the underlying template element is a {@link NdTemplateParameterList}
 * 				   			then returns "selection-of-" or "list-of-" followed by the display value of the component type.
 * 				   			If the underlying template element is neither, throws an
                    		    {@link com.quarilix.template.engine.NdTemplateRuntimeException}

 * 	@return the template display value.
	 */

    public String getTemplateDisplayValue() {
        NdTemplateElement group=getNodeElement();
        String res;
        if(group instanceof NdTemplate)
        {
            if(isTemplateValue())
            {
                res="template";
            }
            else
            {
                res=((NdTemplate)group).getDisplayValue();
            }
        }
        else if(group instanceof NdTemplateParameterList)
        {
            if(isSelection())
            {
                // Recurses through the component's getTemplateDisplayName, which ends here again
                // for nested lists.
                res=new StringBuffer("selection-of-").append(getComponentType().getTemplateDisplayName()).toString();
            }
            else
            {
                res=new StringBuffer("list-of-").append(getComponentType().getTemplateDisplayName()).toString();
            }
        }
        else
        {   String str=null;
            if(group!=null)
            {
                str=group.getClass().getName();
            }
            throw new NdTemplateRuntimeException(
                        NdStrings.formatString("UnsupportedTemplateType", str));
        }
        return res;

    }

	/**
 * 				   			If the underlying template element for this <tt>NdInstanceNodeType</tt>
                            is a {@link NdTemplate}, returns {@link com.quarilix.template.engine.NdTemplate#getComment}.
 * 				   			If the underlying template element is a {@link NdTemplateParameterList}
                            then  it returns {@link com.quarilix.template.engine.NdTemplateParameterList#getComment}.
 * 				   			If the underlying template element is neither, throws an
                    		    {@link com.quarilix.template.engine.NdTemplateRuntimeException}

 * 	@return the comment.
	 */

    public String getComment() {
        NdTemplateElement group=getNodeElement();
        String Comment;
        if(group instanceof NdTemplate)
        {
            Comment=((NdTemplate)group).getComment();
        }
        else if(group instanceof NdTemplateParameterList)
        {
            Comment=((NdTemplateParameterList)group).getComment();
        }
        else
        {   String str=null;
            if(group!=null)
            {
                str=group.getClass().getName();
            }
            throw new NdTemplateRuntimeException(
                        NdStrings.formatString("UnsupportedTemplateType",str));
        }
        return Comment;
    }

    /**
     *
     * @return The description corresponding to underlying template element
     */
    public String getDescription() {
        // Unlike the accessors above, this accepts any non-null element kind.
        NdTemplateElement ups=getNodeElement();
        if(ups!=null)
        {
            return ups.getDescription();
        }
        else
        {
            throw new NdTemplateRuntimeException(
                        NdStrings.formatStringFromNull("UnsupportedTemplateType", null));
        }
    }

    /**
     * Returns true if the elements represented by this NodeType are a list.
     * @return true if this <tt>InstanceNode</tt> represents a list.
     */
    public boolean isList() {

        return this.list;
    }

    /**
     * 				   			Returns true if the given <tt>NodeType</tt> represents a selection.

     * 	@return true if this type is a selection.
     */
    public boolean isSelection() {
        return selection;
    }

     /**
 * 				   			Returns true if given node represents a Value(Non List) type, false otherwise.

 * 	@return true if this type is a value type.
	 */

    public boolean isValue() {
        // List types are never value types, even when their element is valued. This value-type
        // test and isTemplateValue's test are mutually exclusive, since each accepts only its own
        // code.
        boolean res=false;
        if(!list)
        {
            NdTemplateElement elt=getNodeElement();
            if(elt instanceof NdValuedTemplate)
            {
                int t;
                try
                {
                    t=((NdValuedTemplate)elt).getValueType();
                }
                catch(NdTemplateException e)
                {
                    throw new NdTemplateRuntimeException(e);
                }
                // value type 0 denotes a plain value
                res=(t==0);

            }
        }
        return res;
    }


	/**
 * 				   			Returns true if the underlying template is a valued template
                            whose values are templates.

 * 	@return true if this type is a template value type.
	 */

    public boolean isTemplateValue() {
        boolean res=false;
        if(!list)
        {
            NdTemplateElement elt=getNodeElement();
            if(elt instanceof NdValuedTemplate)
            {
                int t;
                try
                {
                    t=((NdValuedTemplate)elt).getValueType();
                }
                catch(NdTemplateException e)
                {
                    throw new NdTemplateRuntimeException(e);
                }
                // value type 1 denotes a template value
                res=(t==1);

            }
        }
        return res;
    }


    /**
 * 				   			Returns the component type of this <tt>NdInstanceNodeType</tt>.

 * 	@return the component type, or null.
	 */

     public NdInstanceNodeType getComponentType() {
        return componentType;
    }

    /**
 * 				   			This <tt>NodeType</tt> "is assignable from" the <tt>NodeType</tt>
 * 				   			if its node class is assignable from the other node class or one of its additional classes.
                            @param OtherNodeType Given <tt>NodeType</tt>.


 * 	@return true if assignable.
	 */

   public boolean isAssignableFrom(NdInstanceNodeType OtherNodeType) {
        // Only this type's node class is tested. It is checked against the other type's node
        // class, then against each of the other's additional classes in turn. This type's own
        // additional classes play no part.
        Class given=OtherNodeType.getNodeClass();
        boolean result=NdBaseObject.isAssignableFrom(nodeClass,given);
        if(!result)
            {
                Class[] addclasses=OtherNodeType.getAdditionalClasses();
                int n=addclasses.length;
                for(int i=0;i<n;++i)
                {
                    result=NdBaseObject.isAssignableFrom(nodeClass,addclasses[i]);
                    if(result)
                    {
                        break;
                    }
                }
            }
        return result;
    }

    /**
 * 				   			Returns whether this <tt>NdInstanceNodeType</tt> can represent given <tt>node</tt>

 * 	@param node Given <tt>node</tt>
     * @return boolean representing if the argument is an instance of this type.
	 */
     public boolean isInstance(NdInstanceNode node) {
        // node must be non-null.
        return isAssignableFrom(node.getBLAZE_NodeType());
    }


	/**
 * 				   			Returns the additional classes of this <tt>NdInstanceNodeType</tt>.
 * 				   			Used for some internal operations.


 * 	@return the additional classes.
	 */
    Class[] getAdditionalClasses() {
        // Returns the internal array itself. Changing it would change equals and hashCode results.
        return additionalClasses;
    }


    /**
     * Checks to see if the type represented by this object is equal to the type represented by the object.
     * @param obj object to be checked for an equal type.
     * @return true if this type represents the same type as obj.
     */
    public boolean equals (Object obj)

     {
        boolean Result=false;
        if(obj instanceof NdInstanceNodeType)
        {
       NdInstanceNodeType Other=(NdInstanceNodeType)obj;

            // Compares node class, then component type (recursively through equals), then the list
            // and selection flags, then additional classes. It stops at the first difference.
            Result=NdBaseObject.areEqual(nodeClass,Other.nodeClass);
            if(Result)
            {
                Result=NdBaseObject.areEqual(componentType,Other.componentType);
                if(Result)
                {
                    if((list==Other.list)&&(selection==Other.selection))
                    {
                        Result=NdBaseObject.areEqual(additionalClasses,
                                                     Other.additionalClasses);
                    }
                    else
                    {
                        Result=false;
                    }
                }
            }
        }
        return Result;
    }
    /**
     * Null maps to 0, so a null component type or a null array entry can still be hashed.
     */
    private static int hashOf(Object OBJECT) {
        int n=0;
        if(OBJECT!=null)
        {
            n=OBJECT.hashCode();
        }
        return n;
    }

    public int hashCode(){

        // Uses the same fields that equals compares. Selection adds 3 or 2 and list adds 1 or 0.
        // For example, a non-list type with no component and no additional classes hashes to the
        // node class hash + 2. int overflow simply wraps.
        int n=nodeClass.hashCode()+(list?1:0)+(selection?3:2)+
              hashOf(componentType);
        int i;
        if(additionalClasses!=null)
        {
            // Adds the array length plus each element's hash. Two additional classes add 2 plus
            // their two hashes.
            n+=additionalClasses.length;
            for(i=0;i<additionalClasses.length;++i)
            {
                n+=hashOf(additionalClasses[i]);
            }
        }
        return n;
    }

   }
