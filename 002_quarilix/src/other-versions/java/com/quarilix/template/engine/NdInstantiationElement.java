package com.quarilix.template.engine;

import com.quarilix.template.engine.provider.NdValueConversionException;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An abstract base class representing a node in the instantiation tree.
 */
public abstract class NdInstantiationElement implements Cloneable
{
    /**
     * Name this node is known by; getDisplayName falls back to it and
     * deleteChildrenAndResetReference rebinds the template element from it. It may be null, in
     * which case getSRLEntityName returns null at once and getDisplayName yields an empty string
     * outside a list.
     */
    private NdName reference;
    /**
     * Parent node, null for the root and for a detached node. setParent makes it write-once, and
     * getInstantiation and getPath both stop walking where it is null.
     */
    private NdInstantiationElement parent;
    /**
     * Template element this node refers to; dereference throws instead of returning it when it is
     * null, and the value and conversion methods call getTemplate on it directly.
     */
    private NdTemplateElement templateElement;
    /**
     * Root of the tree, found by walking parents on the first getInstantiation call and reused
     * afterwards; clone resets it so a copy does not point at the original's root.
     */
    private NdInstantiation cachedInstantiation;
    /**
     * Per-node static arguments for the element source; collectSourceArguments appends them after
     * the parameter's static arguments and any inherited list arguments. The constructor starts it
     * as an empty array, so its length can be read without a null check.
     */
    private NdProviderStaticArg[] sourceArguments;
    /**
     * Keys of (node, path) pairs whose content section is being resolved right now;
     * resolveContentSection refuses a key that is already present. The table is static, so it is
     * shared by every node in every tree, and Hashtable synchronizes each single get, put and
     * remove call. Initial capacity 101 with load factor 1.0.
     */
    private static Hashtable resolvingSections = new Hashtable(101, 1.0f);

    /**
     * Key for resolvingSections: two keys are equal only for the very same node object and an
     * equal path string.
     */
    private static class ResolveKey
    {
        ResolveKey(NdInstantiationElement element, String path)
        {
            this.element = element;
            this.path = path;
        }
        private NdInstantiationElement element;
        private String path;

        /**
         * Hashes on the node alone, so keys for one node with different paths land in the same
         * bucket and equals separates them; this stays consistent with equals because equal keys
         * always hold the same node.
         */
        public int hashCode()
        {
            return element.hashCode();
        }

        /**
         * Any non-ResolveKey argument makes the cast fail and returns false; the node is compared
         * by identity, the path by String.equals.
         */
        public boolean equals(Object obj)
        {
            try
            {
                ResolveKey key = (ResolveKey) obj;
                return element == key.element && path.equals(key.path);
            }
            catch (ClassCastException ex)
            {
                return false;
            }
        }
    }

    /**
     * A new node starts detached: no parent, no cached root and no source arguments, and its
     * template element stays null until setTemplateElement is called.
     */
    public NdInstantiationElement(NdName reference)
    {
        this.reference = reference;
        parent = null;
        cachedInstantiation = null;
        sourceArguments = new NdProviderStaticArg[0];
    }

    /**
     * The parent can be set once: the first call binds it, calling again with the same node does
     * nothing, and any other node throws a runtime exception naming both paths. Only clone
     * produces a node with a cleared parent again.
     */
    void setParent(NdInstantiationElement element)
    {
        if (parent == null)
            parent = element;
        else if (element != parent)
            throw new NdInstantiationRuntimeException(
                        NdStrings.formatTwo("InstantiationElementHasParent", getPath(), element.getPath()), this);
    }

    public void setReference(NdName name)
    {
        this.reference = name;
    }

    public NdName getReference()
    {
        return reference;
    }

    public NdInstantiationElement getParent()
    {
        return parent;
    }

    /**
     * Returns the entity name only when the display support marks this node as an entity node; a
     * null reference, a non-entity node or any exception from the display lookup all yield null,
     * because the catch block deliberately discards the error.
     */
    public String getSRLEntityName()
    {
        String srlEntityName = null;
        if (reference != null)
        {
            try
            {
                NdInstantiationNodeDisplaySupport.NdInstantiationNodeDisplayInfo displayInfo =
                        NdInstantiationNodeDisplaySupport.getDisplayInfo(this);
                if (displayInfo.isSRLEntityNode())
                    srlEntityName = displayInfo.getSRLEntityName();
            }
            catch (Exception ex)
            {
            }
        }
        return srlEntityName;
    }

    public String getDisplayName()
    {
        // The entity name wins when it is non-empty; otherwise a list item is named after its list
        // and its index, e.g. an item at index 2 of a list whose reference name is "items" gives
        // "items[2]".
        String displayName = getSRLEntityName();
        if (displayName == null || displayName.length() <= 0)
        {
            if (parent instanceof NdInstantiationList)
            {
                StringBuffer nameBuffer = new StringBuffer();

                // Inside a list the item's own reference is ignored and the parent list's
                // reference name is used, so the list must have a non-null reference here.
                nameBuffer.append(parent.getReference().getName());
                nameBuffer.append("[");
                nameBuffer.append(((NdInstantiationList) parent).indexOfElement(this));
                nameBuffer.append("]");

                displayName = nameBuffer.toString();
            }
            else if (reference != null)
                displayName = reference.getName();
            else
                displayName = "";
        }
        return displayName;
    }

    /**
     * Grows the array by exactly one slot per call by copying into a new array, so n additions
     * cost O(n squared) copying. An attached node reports the change to its root; a detached node
     * changes silently.
     */
    public void addSourceArgument(NdProviderStaticArg arg)
    {
        int currentLen = sourceArguments.length;
        NdProviderStaticArg[] newArgs = new NdProviderStaticArg[currentLen + 1];
        System.arraycopy(sourceArguments, 0, newArgs, 0, currentLen);
        sourceArguments = newArgs;
        sourceArguments[currentLen] = arg;
        
        if ( getInstantiation() != null )
            getInstantiation().markChanged( this );
    }

    /**
     * Overwrites one slot; the index must lie within the current length or the array access
     * throws. The change is reported to an attached root even when the new argument equals the old
     * one.
     */
    public void setSourceArgument(NdProviderStaticArg arg, int index)
    {
        sourceArguments[index] = arg;
        
        if ( getInstantiation() != null )
            getInstantiation().markChanged( this );
    }

    public void setSourceArguments(NdProviderStaticArg[] args)
    {
        boolean bChanged = false;
        // With equal lengths the existing array is updated slot by slot, only where equals reports
        // a difference, and the caller's array is not kept. E.g. old [a, b] with new [a, c]
        // replaces slot 1 and marks a change, while new [a, b] changes nothing and reports
        // nothing.
        if ( sourceArguments.length == args.length )
        {
            for ( int ii = 0; ii < args.length; ii++ )
            {
                if ( !sourceArguments[ ii ].equals( args[ ii ] ) )
                {
                    sourceArguments[ ii ] = args[ ii ];
                    bChanged = true;
                }
            }
        }
        else
        {
            // With a different length the caller's array object itself is adopted, so later edits
            // the caller makes to that array show through this node.
            sourceArguments = args;
            bChanged = true;
        }

        // Listeners are told only when something actually differed and the node is attached.
        if ( bChanged && getInstantiation() != null )
            getInstantiation().markChanged( this );
    }

    void setSourceArgumentsFromVector(Vector args)
    {
        // Copies the Vector into an array of exactly its size and then applies the same
        // compare-and-replace rules as setSourceArguments.
        NdProviderStaticArg[] argArray = new NdProviderStaticArg[args.size()];
        args.copyInto(argArray);
        setSourceArguments(argArray);
    }

    public NdProviderStaticArg[] getSourceArguments()
    {
        // Returns a new array each call, so callers may change it without touching this node; the
        // argument objects themselves are shared.
        NdProviderStaticArg[] newArgs = new NdProviderStaticArg[sourceArguments.length];
        System.arraycopy(sourceArguments, 0, newArgs, 0, sourceArguments.length);
        return newArgs;
    }

    public abstract boolean isList();
    
    public abstract boolean isValued();
    
    public abstract boolean isInstantiation();
    
    public abstract String getNodeDescription();

    /**
     * Default answer for every node; subclasses can override it.
     */
    public boolean isValueConstrainedByList()
    {
    	return false;
    }
    
    /**
     * Supplies the iterator that getPathIterator returns once a path resolves to an existing node.
     */
    abstract NdInstantiationNodeIterator getNodeIterator();

    void fireStructureChanged(NdInstantiationElement element, NdInstantiationElement element1)
        throws NdInstantiationException
    {
        // A detached node notifies nobody. Otherwise one event with this node as source and both
        // given elements is built and handed to each listener of the root in array order; a
        // listener that throws stops the remaining ones.
        NdInstantiation instantiation = getInstantiation();
        if (instantiation != null)
        {
            NdInstantiationModelListener[] listeners = instantiation.getModelListeners();
            if (listeners != null)
            {
                NdStructureChangedEvent event = new NdStructureChangedEvent(this, element, element1);
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].structureChanged(event);
            }
        }
    }

    NdInstantiationElement getContainingInstance()
        throws NdTemplateException
    {
        // Finds the nearest ancestor instance of the outermost template that contains this node's
        // parameter.
        NdTemplateParameter param = getTemplateParameter();
        NdTemplateElement templateElement = param.getContainingTemplate();
        // Climbs from the parameter's containing template until getContainingTemplate returns
        // null, leaving templateElement at the outermost container.
        do
        {
            NdTemplateElement containingTemplate = templateElement.getContainingTemplate();
            if (containingTemplate == null)
                break;
            templateElement = containingTemplate;
        } while (true);
        NdInstantiationElement ancestor = getParent();
        // Then walks up the instance tree, comparing each ancestor's dereferenced template with
        // that outermost template by identity; it returns null when no ancestor matches. An
        // ancestor without a template element makes dereference throw.
        while (ancestor != null
            && ancestor.dereference().getTemplate() != templateElement)
        {
            ancestor = ancestor.getParent();
        }
        return ancestor;
    }

    public NdInstantiation getInstantiation()
    {
        // A node without a parent gets null, and this includes the root NdInstantiation itself, so
        // root-level calls that need the instantiation (attachListener, getManager) cannot run on
        // the root.
        if (getParent() == null)
            return null;
        NdInstantiationElement instantiationNode = this;
        try
        {
            // The cache is filled once and never recomputed; this is sound because a parent cannot
            // be changed once set, and clone clears the cache on copies.
            if (cachedInstantiation == null)
            {
                NdInstantiationElement ancestor;
                while ((ancestor = instantiationNode.getParent()) != null)
                    instantiationNode = ancestor;
                // The topmost ancestor must be an NdInstantiation; otherwise the cast fails and is
                // rethrown as a runtime exception that names that top node.
                cachedInstantiation = (NdInstantiation) instantiationNode;
            }
            return cachedInstantiation;
        }
        catch (ClassCastException ex)
        {
            throw new NdInstantiationRuntimeException(ex, instantiationNode);
        }
    }

    public abstract void addElement(NdInstantiationElement element);

    abstract void replaceChild(NdInstantiationElement instantiationelement,
            NdInstantiationElement instantiationelement1);

    public abstract NdInstantiationElement[] getElements();

    public abstract boolean referencesTemplate();

    /**
     * Default for nodes without children; container subclasses override it.
     */
    public int getElementCount()
    {
        return 0;
    }

    abstract void setElementAt(NdInstantiationElement element, int i);

    public abstract NdInstantiationElement getElement(int i);

    public NdTemplateManager getManager()
    {
        // Goes through getInstantiation, so it needs a node attached below a root.
        return getInstantiation().getManager();
    }

    /**
     * Sets the template element to which the element refers.
     *
     * @param templateElement
     */
    public void setTemplateElement(NdTemplateElement templateElement)
    {
        this.templateElement = templateElement;
    }

    /**
     * Returns the template element to which the element refers.
     */
    public NdTemplateElement getReferencedElement()
    {
        return templateElement;
    }

    public NdProviderContext getProviderContext()
    {
        // Reads the provider context from the root's manager, so it has the same attachment
        // requirement as getManager.
        return getManager().getProviderContext();
    }

    /**
     * Dereferences an element that references a template.
     * <p>
     */
    public NdTemplateElement dereference()
    {
        // Throws a runtime exception instead of returning null, so callers such as getTemplate can
        // chain calls without a null check.
        NdTemplateElement referencedElement = getReferencedElement();
        if (referencedElement == null)
            throw new NdInstantiationRuntimeException(
                NdStrings.getString("ReferencedTemplateElementIsNull"), this);
        return referencedElement;
    }

    /**
     * Returns the internal template referenced by this instantiation element.
     *
     * @return internal template referenced by this instantiation element
     * @exception NdTemplateException   forwards instantiation based
     *   exceptions
     */
    public NdTemplate getTemplate()
        throws NdTemplateException
    {
    	// Template of the referenced element; a missing template element surfaces as the runtime
    	// exception from dereference.
    	return dereference().getTemplate();
    }

    public NdTemplateParameter getParameter()
        throws NdTemplateException
    {
        NdInstantiationElement node = this;
        try
        {
            // An unlinked node is reported as a checked exception that carries its path.
            NdTemplateElement item = node.getReferencedElement();
            if (item == null)
                throw new NdTemplateException(
                    NdStrings.formatOne("ElementNotLinkedToTemplate", getPath()));
            // If this node's own element is not a parameter, the parent's element is used instead,
            // e.g. a list item resolves to the list's parameter. Only one level is climbed.
            if (!(item instanceof NdTemplateParameter))
                item = (node = node.getParent()).getReferencedElement();
            NdTemplateParameter param = (NdTemplateParameter)item;
            return param;
        }
        catch (ClassCastException ex)
        {
            // Raised when neither this node's element nor, after one step up, the parent's element
            // is a parameter; the message names the node that was last inspected.
            throw new NdTemplateException(
                    NdStrings.formatOne("ElementDoesNotReferenceParameter", node.getPath()));
        }
    }

    public NdInstantiationElement safeLookup(String expr)
        throws NdInvalidPathRuntimeException
    {
        PathReference[] path;
        try
        {
            // Paths are parsed against the root instantiation, then walked from this node.
            path = PathReference.parse(expr, getInstantiation());
        }
        catch (NdTemplateInvalidPathException ex)
        {
            // Syntax errors become an unchecked invalid-path exception that keeps the expression
            // and the cause.
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }

        NdInstantiationElement foundInstance = lookupSteps(path);
        if (foundInstance == null)
        {
            // For the error message the full attempted path is rebuilt: with own path P and
            // expression "x" it reads "P.x", and an empty expression gives just P.
            StringBuffer pathBuffer = new StringBuffer(getPath());
            if (expr.length() > 0)
            {
                pathBuffer.append(".");
                pathBuffer.append(expr);
            }

            throw new NdInvalidPathRuntimeException(expr,
                    NdStrings.formatOne("InstantiationElementIsNull", pathBuffer.toString()), this);
        }

        return foundInstance;
    }

    /**
     * Lenient variant of safeLookup: a syntax error and a missing node both give null instead of
     * an exception.
     */
    public NdInstantiationElement lookup(String expr)
    {
        try
        {
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            return lookupSteps(path);
        }
        catch (NdTemplateInvalidPathException ex)
        {
        }
        return null;
    }

    NdInstantiationElement lookupParameter(NdAbstractParameter param)
    {
        // Looks a parameter up by its local name, routed through the same string parser as lookup.
        return lookupName(param.getName());
    }

    NdInstantiationElement lookupName(NdLocalName localName)
    {
        return lookup(localName.getName());
    }

    private NdInstantiationElement lookupSteps(PathReference[] path)
    {
        // Walks every step; an empty path returns this node itself.
        return walkSteps(path, path.length);
    }

    /**
     * Each step looks for its child under the node reached by the previous step; the first step
     * that finds nothing ends the walk with null, and nothing is ever created here.
     */
    private NdInstantiationElement walkSteps(PathReference[] path, int count)
    {
        NdInstantiationElement item = this;
        for (int i = 0; i < count; i++)
        {
            item = path[i].findElement(item);
            if (item == null)
                return null;
        }

        return item;
    }

    NdInstantiationNodeIterator getPathIterator(String expr)
        throws NdTemplateException
    {
        // Like walkSteps but yields an iterator; a syntax error or a missing intermediate node
        // gives null.
        try
        {
            NdInstantiationElement item = this;
            NdInstantiationElement start = this;
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            for (int i = 0; i < path.length; i++)
            {
                item = path[i].findElement(item);
                if (item == null)
                {
                    // Only a missing last step has a fallback: if its parameter is not
                    // instantiable, the parameter itself builds an iterator. Both the parameter
                    // lookup and the iterator start from this node, not from the node the walk had
                    // reached.
                    if (i == path.length - 1)
                    {
                        NdAbstractParameter param = path[i].lookupElementParameter(start);
                        if (!param.isInstantiable())
                            return ((NdNonInstantiableParameter)param).createInstantiationIterator(start);
                    }
                    // Missing instantiable parameters, and any missing step before the last one,
                    // give null.
                    return null;
                }
            }
            return item.getNodeIterator();
        }
        catch (NdTemplateInvalidPathException ex)
        {
            return null;
        }
    }

    public NdInstantiationElement create(String expr)
    {
        // The listener is registered before resolving so that a node created along the way is
        // recorded; this throws if the node is not attached below a root.
        AddedElementListener listener = attachListener();
        NdInstantiationElement result;
        try
        {
            result = resolvePath(expr, false);
        }
        catch (RuntimeException ex)
        {
            // On any runtime failure the first node the resolve added is removed again before the
            // exception is rethrown; the finally block unregisters the listener on both paths.
            NdInstantiationElement instantiationelement = listener.getAddedElement();
            if (instantiationelement != null)
                instantiationelement.removeSelf();
            throw ex;
        }
        finally
        {
            detachListener(listener);
        }
        return result;
    }

    /**
     * Resolves the path, creating missing nodes, requires a valued node at its end and sets its
     * string value; a failure in either step removes the first node created for it.
     */
    public void setValue(String expr, String value)
    {
        AddedElementListener listener = attachListener();
        try
        {
            ((NdValuedInstance) resolvePath(expr, true)).setValue(value);
        }
        catch (RuntimeException ex)
        {
            NdInstantiationElement instantiationelement = listener.getAddedElement();
            if (instantiationelement != null)
                instantiationelement.removeSelf();
            throw ex;
        }
        finally
        {
            detachListener(listener);
        }
    }

    /**
     * Same rollback as setValue, with one exception: a value conversion failure wrapped in
     * NdInstantiationRuntimeException keeps the created nodes. E.g. if "a.b" creates b and the
     * display value cannot be converted, b stays; any other failure removes b.
     */
    public void setFromDisplayValue(String expr, String value)
    {
        AddedElementListener listener = attachListener();
        try
        {
            ((NdValuedInstance) resolvePath(expr, true)).setFromDisplayValue(value);
        }
        catch (RuntimeException ex)
        {
            NdInstantiationElement instantiationelement = listener.getAddedElement();
            if (instantiationelement != null
                    && (
                    !(ex instanceof NdInstantiationRuntimeException)
                            || !(((NdInstantiationRuntimeException) ex).getException() instanceof NdValueConversionException)))
                instantiationelement.removeSelf();
            throw ex;
        }
        finally
        {
            detachListener(listener);
        }
    }

    private NdInstantiationElement resolvePath(String expr, boolean mustBeValued)
    {
        NdInstantiationElement instantiationNode = this;
        try
        {
            // Unlike lookup, a step that finds no child falls back to path[i].dereference on the
            // parent instead of stopping, so the whole path is resolved or an exception is thrown.
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            for (int i = 0; i < path.length; i++)
            {
                NdInstantiationElement parentNode = instantiationNode;
                instantiationNode = path[i].findElement(parentNode);
                if (instantiationNode == null)
                    instantiationNode = path[i].dereference(parentNode);
            }

        }
        catch (NdTemplateInvalidPathException ex)
        {
            // NdTemplateInvalidPathException is a subclass of NdTemplateException, which is why it
            // is caught first; for it, the wrapped inner exception is passed on instead of the
            // path exception itself.
            throw new NdInvalidPathRuntimeException(expr, ((NdTemplateException) ex).getException(), this);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        // A non-valued end node is rejected only when the caller asked for a valued one; creations
        // already made are left to the caller's rollback.
        if (mustBeValued && !(instantiationNode instanceof NdValuedInstance))
            throw new NdInvalidPathRuntimeException(expr, this);
        return instantiationNode;
    }

    public void initializeAllValues(boolean considerValuedListItems)
    {
        // Delegates to a new DefaultValueInitializer per call, with the flag deciding whether
        // empty lists are allowed, and wraps its checked failure as a runtime exception.
        DefaultValueInitializer initializer = new DefaultValueInitializer();
        initializer.setAllowEmptyLists(considerValuedListItems);
        try
        {
            initializer.instantiateElement(this);
        }
        catch (NdDefaultValueException ex)
        {
            throw new NdInstantiationRuntimeException(ex, this);
        }
    }

    private AddedElementListener attachListener()
    {
        // Listeners live on the root, so a detached node, or the root itself (whose
        // getInstantiation is null), cannot attach one.
        NdInstantiation instantiation = getInstantiation();
        if (instantiation == null)
            throw new NdInstantiationRuntimeException(
                    NdStrings.getString("NullInstantiation"), this);
        AddedElementListener listener = new AddedElementListener();
        instantiation.addListener(listener);
        return listener;
    }

    private void detachListener(AddedElementListener listener)
    {
        // Looks the root up again and applies the same check; the node must still be attached when
        // detaching.
        NdInstantiation instantiation = getInstantiation();
        if (instantiation == null)
            throw new NdInstantiationRuntimeException(
                    NdStrings.getString("NullInstantiation"), this);
        instantiation.removeListener(listener);
    }

    public boolean removeElement(String expr)
    {
        try
        {
            // Removes through the node found by a non-creating lookup; a syntax error, a missing
            // node or a refused removal all give false.
            NdInstantiationElement element = lookupSteps(PathReference.parse(expr, getInstantiation()));
            if (element != null)
                return element.removeSelf();
        }
        catch (NdTemplateInvalidPathException ex)
        {
        }
        return false;
    }

    boolean removeSelf()
    {
        // The parent decides and performs the removal; a node without a parent reports false.
        if (parent != null)
            return parent.removeChild(this);
        else
            return false;
    }

    public abstract boolean removeChild(NdInstantiationElement instantiationelement);

    /**
     * Returns whether the instantiation starting with this element is valid.
     */
    public boolean isValid()
    {
        boolean valid = true;
        try
        {
            // Only an NdInvalidInstantiationException is turned into false; runtime exceptions
            // from validation still propagate.
            validate();
        }
        catch (NdInvalidInstantiationException ex)
        {
            valid = false;
        }
        return valid;
    }

    /**
     * Validates the instantiation starting with this element.
     *
     * @exception NdInvalidInstantiationException     Thrown if the instantiation is
     *                          invalid
     */
    public void validate()
        throws NdInvalidInstantiationException
    {
        // A fresh validator is created on each call, so no validation state is kept between calls.
        InstantiationValidator validator = new InstantiationValidator();
        validator.validate(this);
    }

    NdTemplateParameter getTemplateParameter()
    {
        try
        {
            // A node that references a template takes its parameter from the parent's element;
            // otherwise its own template element must be a parameter. A wrong type becomes a
            // runtime exception, while a null element passes the cast and is returned as null.
            if (referencesTemplate())
            {
                NdTemplateParameter parameter = (NdTemplateParameter)getParent().getReferencedElement();
                return parameter;
            }
            else
                return (NdTemplateParameter) templateElement;
        }
        catch (ClassCastException ex)
        {
            throw new NdInstantiationRuntimeException(ex, this);
        }
    }

    public String[] getAllowedInstantiationValues()
    {
        String[] allowedValues = null;
        try
        {
            // The template comes from this node's own template element, while the parameter comes
            // from getTemplateParameter.
            NdTemplate template = templateElement.getTemplate();
            NdTemplateParameter parameter = getTemplateParameter();

            // Only valued templates supply allowed values; they are computed for the parameter
            // with both this node and the outermost containing instance as context.
            if (template.isValued())
            {
                NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
                NdInstantiationElement instantiationElement = getContainingInstance();
                allowedValues = valuedTemplate.getAllowedValuesForParameter(parameter, this,
                        instantiationElement);
            }
            // A non-valued template or a null answer both give an empty array, never null.
            if (allowedValues == null)
                allowedValues = new String[0];
        }
        catch (NdTemplateException ex)
        {
            // In debug mode the failure is printed to standard error before it is handled.
            if (NdSystemProperties.isDebugModeEnabled())
            {
                System.err.println(NdStrings.formatOne("FailedToGetAllowedInstantiationValuesFor", this.getPath()));
                ex.printStackTrace();
            }
            // An invalid-allowed-values failure still carries a list, which is returned instead of
            // failing; that list must actually be a String[] for the cast. Every other template
            // failure becomes an unchecked exception naming this node's path.
            if (ex instanceof NdInvalidAllowedValuesException)
                allowedValues = (String[])((NdInvalidAllowedValuesException)ex).getAllowedValues();
            else
                throw new NdInvalidValuesRuntimeException(ex, NdStrings.formatOne("ErrorGettingValuesForNode", this.getPath()), this);
        }

        return allowedValues;
    }

    /**
     * Returns an empty array when the strict query throws NdInstantiationRuntimeException; other
     * runtime exceptions pass through.
     */
    public String[] tryGetAllowedInstantiationValues()
    {
        try
        {
            return getAllowedInstantiationValues();
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new String[0];
    }

    public boolean isAllowedValueTemplateName()
    {
        // True only when the valued template reports value type 1 for this node's parameter;
        // non-valued templates give false.
        boolean templateName = false;
        try
        {
            NdAbstractParameter parameter = getTemplateParameter();
            // Here the template is taken from the parameter, not from this node's own template
            // element as in the value queries.
            NdTemplate template = parameter.getTemplate();

            if (template.isValued())
            {
                NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
                templateName = ((valuedTemplate.getParameterValueType(parameter)) 
                        == 1);
            }
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex,
                    NdStrings.formatOne("ErrorQueryingTemplateName", this.getPath()), this);
        }

        return templateName;
    }

    public String[] getAllowedInstantiationValues(String expr)
    {
        AddedElementListener listener = null;
        String[] allowedValues = null;
        try
        {
            // An existing node is asked directly; otherwise the template is worked out from this
            // node's template one step at a time, so the path can be checked without creating
            // anything.
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            NdInstantiationElement instantiationElement = lookupSteps(path);
            NdTemplate template;

            if (instantiationElement == null)
            {
                template = templateElement.getTemplate();
                for (int i = 0; i < path.length; i++)
                    template = path[i].resolveTemplate(template);
            }
            else
                template = instantiationElement.getTemplate();

            // Nodes are created only when the path is missing and its template is valued; the path
            // is then resolved with creation under a listener, just long enough to ask the new end
            // node.
            if (template.isValued())
            {
                if (instantiationElement != null)
                    allowedValues = instantiationElement.getAllowedInstantiationValues();
                else
                {
                    listener = attachListener();
                    allowedValues = resolvePath(expr, false).getAllowedInstantiationValues();
                }
            }
            // Non-valued targets and null answers give an empty array.
            if (allowedValues == null)
                allowedValues = new String[0];
        }
        catch (NdTemplateInvalidPathException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ((NdTemplateException)ex).getException(), this);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        catch (NdTemplateRuntimeException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        finally
        {
            // The temporary creation is undone here: the listener is detached first, so the
            // removal is not recorded, and then the first node added is removed. The tree ends as
            // it started even when the query throws.
            if (listener != null)
            {
                detachListener(listener);
                NdInstantiationElement addedElement = listener.getAddedElement();
                if (addedElement != null)
                    addedElement.removeSelf();
            }
        }
        return allowedValues;
    }

    /**
     * Empty array instead of an NdInstantiationRuntimeException; other runtime exceptions pass
     * through.
     */
    public String[] tryGetAllowedInstantiationValues(String expr)
    {
        try
        {
            return getAllowedInstantiationValues(expr);
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new String[0];
    }

    public String[] getUnselectedInstantiationValues(String expr)
    {
        // safeLookup throws when the path does not exist; the node found must be a list, otherwise
        // a path exception naming that node is thrown.
        NdInstantiationElement element = safeLookup(expr);
        if (element.isList())
            return ((NdInstantiationList)element).getUnselectedInstantiationValues();
        else
            throw new NdInvalidPathRuntimeException(expr,
                    NdStrings.formatOne("PathDoesNotReferToList", expr), element);
    }

    /**
     * Catches NdInstantiationRuntimeException and returns an empty array instead.
     */
    public String[] tryGetUnselectedInstantiationValues(String expr)
    {
        try
        {
            return getUnselectedInstantiationValues(expr);
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new String[0];
    }

    public Object[] getAllowedDisplayValues()
    {
        Object[] allowedValues = null;
        try
        {
            // Same flow as getAllowedInstantiationValues, but returning display objects from the
            // valued template.
            NdTemplate template = templateElement.getTemplate();
            NdTemplateParameter parameter = getTemplateParameter();

            if (template.isValued())
            {
                NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
                NdInstantiationElement instantiationElement = getContainingInstance();
                allowedValues = valuedTemplate.getDisplayValuesFor(parameter, this,
                        instantiationElement);
                if (allowedValues == null)
                {
                    // A null answer becomes a zero-length array whose component type is the
                    // provider's display class, so callers can cast the result to that typed
                    // array; e.g. a String display class gives a String[0].
                    allowedValues = (Object[])Array.newInstance(valuedTemplate.getProviderTypeInfo()
                            .getDisplayClass(), 0);
                }
            }
            else
            {
                // Non-valued templates give a plain Object[0].
                allowedValues = new Object[0];
            }
        }
        catch (NdTemplateException ex)
        {
            if (NdSystemProperties.isDebugModeEnabled())
            {
                System.err.println(NdStrings.formatOne("FailedToGetAllowedDisplayValuesFor", getPath()));
                ex.printStackTrace();
            }
            // The fallback array carried by an invalid-allowed-values failure is returned as is;
            // other failures become an unchecked exception naming this node's path.
            if (ex instanceof NdInvalidAllowedValuesException)
                allowedValues = ((NdInvalidAllowedValuesException)ex).getAllowedValues();
            else
                throw new NdInvalidValuesRuntimeException(ex,
                        NdStrings.formatOne("ErrorGettingAllowedDisplayValues", getPath()), this);
        }
        return allowedValues;
    }

    /**
     * Maps an NdInstantiationRuntimeException to an empty Object array.
     */
    public Object[] tryGetAllowedDisplayValues()
    {
        try
        {
            return getAllowedDisplayValues();
        }
        catch (NdInstantiationRuntimeException ex)
        {
            return new Object[0];
        }
    }

    public Object[] getAllowedDisplayValues(String expr)
    {
        AddedElementListener listener = null;
        Object[] allowedValues = null;
        try
        {
            // Same resolution scheme as the String variant: query an existing node, otherwise
            // check the template along the path and, only for a valued one, create the path
            // temporarily.
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            NdInstantiationElement instantiationElement = lookupSteps(path);
            NdTemplate template;

            if (instantiationElement == null)
            {
                template = templateElement.getTemplate();
                for (int i = 0; i < path.length; i++)
                    template = path[i].resolveTemplate(template);
            }
            else
                template = instantiationElement.getTemplate();

            if (template.isValued())
            {
                if (instantiationElement != null)
                    allowedValues = instantiationElement.getAllowedDisplayValues();
                else
                {
                    listener = attachListener();
                    allowedValues = resolvePath(expr, false).getAllowedDisplayValues();
                }
            }
            else
                allowedValues = new Object[0];
        }
        catch (NdTemplateInvalidPathException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ((NdTemplateException) ex).getException(), this);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        catch (NdTemplateRuntimeException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        finally
        {
            // Detach before removing, so the cleanup is not recorded, then drop the temporarily
            // created node; this runs whether the query succeeded or threw.
            if (listener != null)
            {
                detachListener(listener);
                NdInstantiationElement addedElement = listener.getAddedElement();
                if (addedElement != null)
                    addedElement.removeSelf();
            }
        }
        return allowedValues;
    }

    /**
     * Maps an NdInstantiationRuntimeException to an empty Object array.
     */
    public Object[] tryGetAllowedDisplayValues(String expr)
    {
        try
        {
            return getAllowedDisplayValues(expr);
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new Object[0];
    }

    public Object[] getUnselectedDisplayValues(String expr)
    {
        // Requires an existing list node at the path, as in the String variant.
        NdInstantiationElement element = safeLookup(expr);
        if (element.isList())
            return ((NdInstantiationList)element).getUnselectedDisplayValues();
        else
            throw new NdInvalidPathRuntimeException(expr,
                    NdStrings.formatOne("PathDoesNotReferToList", expr), element);
    }

    /**
     * Unlike the String variant, only NdInvalidPathRuntimeException is caught here; other runtime
     * exceptions propagate.
     */
    public Object[] tryGetUnselectedDisplayValues(String expr)
    {
        try
        {
            return getUnselectedDisplayValues(expr);
        }
        catch (NdInvalidPathRuntimeException ex)
        {
        }
        return new Object[0];
    }

    public static String[] removeDuplicateValues(String[] originalValues)
    {
        // Keeps the first occurrence of each value in its original order, e.g. ["a", "b", "a",
        // "c"] gives ["a", "b", "c"]. Hashtable rejects null keys, so the input must not contain
        // null. The capacity of length + 1 with load factor 1.0 avoids rehashing.
        Hashtable ht = new Hashtable(originalValues.length + 1, 1.0f);
        Vector cleanedValues = new Vector(originalValues.length);

        for (int i = 0; i < originalValues.length; i++)
        {
            String value = originalValues[i];
            if (ht.get(value) == null)
            {
                cleanedValues.addElement(value);
                ht.put(value, value);
            }
        }

        String[] newValues = new String[cleanedValues.size()];
        cleanedValues.copyInto(newValues);
        return newValues;
    }

    public Object convertStringToDisplayValue(String str)
    {
        try
        {
            // The conversion is done by the valued template of this node's own template element; a
            // non-valued template is refused with a runtime exception.
            NdTemplate template = templateElement.getTemplate();
            if (!template.isValued())
                throw new NdInstantiationRuntimeException(NdStrings
                        .formatOne("CannotConvertValueForInstance", getPath()),
                        this);
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
            return valuedTemplate.convertStringToDisplayValue(this, str);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex,
            NdStrings.formatOne("ErrorConvertingValueForInstance", getPath()),
                    this);
        }
    }

    public String convertDisplayValueToString(Object obj)
    {
        try
        {
            // Inverse of convertStringToDisplayValue, with the same valued-template requirement
            // and error wrapping.
            NdTemplate template = templateElement.getTemplate();
            if (!template.isValued())
                throw new NdInstantiationRuntimeException(NdStrings
                        .formatOne("CannotConvertValueForInstance", getPath()),
                        this);
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
            return valuedTemplate.convertDisplayValueToString(this, obj);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex,
            NdStrings.formatOne("ErrorConvertingValueForInstance", getPath()),
                    this);
        }
    }

    public Object[] getAllowedJavaValues()
    {
        Object[] allowedValues = null;
        try
        {
            // Same flow as getAllowedDisplayValues, returning Java values instead of display
            // values.
            NdTemplate template = templateElement.getTemplate();
            NdTemplateParameter parameter = getTemplateParameter();

            if (template.isValued())
            {
                NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
                NdInstantiationElement instantiationElement = getContainingInstance();
                allowedValues = valuedTemplate.getJavaValuesFor(parameter, this,
                        instantiationElement);
                if (allowedValues == null)
                {
                    // A null answer becomes an empty array typed by the provider's Java class,
                    // matching the display variant.
                    allowedValues = (Object[])Array.newInstance(valuedTemplate.getProviderTypeInfo()
                            .getJavaClass(), 0);
                }
            }
            else
                allowedValues = new Object[0];
        }
        catch (NdTemplateException ex)
        {
            if (NdSystemProperties.isDebugModeEnabled())
            {
                System.err.println(NdStrings.formatOne("FailedToGetAllowedJavaValuesFor", this.getPath()));
                ex.printStackTrace();
            }
            // The fallback values carried by the exception are used; other failures become an
            // unchecked exception naming this node's path.
            if (ex instanceof NdInvalidAllowedValuesException)
                allowedValues = ((NdInvalidAllowedValuesException)ex).getAllowedValues();
            else
                throw new NdInvalidValuesRuntimeException(ex, NdStrings.formatOne("ErrorGettingAllowedJavaValues", this.getPath()), this);
        }

        return allowedValues;
    }


    /**
     * Maps an NdInstantiationRuntimeException to an empty Object array.
     */
    public Object[] tryGetAllowedJavaValues()
    {
        try
        {
            return getAllowedJavaValues();
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new Object[0];
    }

    public Object[] getAllowedJavaValues(String expr)
    {
        AddedElementListener listener = null;
        Object[] allowedValues = null;
        try
        {
            // Same resolution scheme as the other expression-based queries, including temporary
            // creation for missing valued paths.
            PathReference[] path = PathReference.parse(expr, getInstantiation());
            NdInstantiationElement instantiationElement = lookupSteps(path);
            NdTemplate template;

            if (instantiationElement == null)
            {
                template = templateElement.getTemplate();
                for (int i = 0; i < path.length; i++)
                    template = path[i].resolveTemplate(template);
            }
            else
                template = instantiationElement.getTemplate();

            if (template.isValued())
            {
                if (instantiationElement != null)
                    allowedValues = instantiationElement.getAllowedJavaValues();
                else
                {
                    listener = attachListener();
                    allowedValues = resolvePath(expr, false).getAllowedJavaValues();
                }
            }
            else
                allowedValues = new Object[0];
        }
        catch (NdTemplateInvalidPathException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ((NdTemplateException) ex).getException(), this);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        catch (NdTemplateRuntimeException ex)
        {
            throw new NdInvalidPathRuntimeException(expr, ex, this);
        }
        finally
        {
            // Detach first, then remove the first node created, so the tree is unchanged
            // afterwards.
            if (listener != null)
            {
                detachListener(listener);
                NdInstantiationElement addedElement = listener.getAddedElement();
                if (addedElement != null)
                    addedElement.removeSelf();
            }
        }
        return allowedValues;
    }

    /**
     * Maps an NdInstantiationRuntimeException to an empty Object array.
     */
    public Object[] tryGetAllowedJavaValues(String expr)
    {
        try
        {
            return getAllowedJavaValues(expr);
        }
        catch (NdInstantiationRuntimeException ex)
        {
        }
        return new Object[0];
    }

    public Object[] getUnselectedJavaValues(String expr)
    {
        // Requires an existing list node at the path.
        NdInstantiationElement element = safeLookup(expr);
        if (element.isList())
            return ((NdInstantiationList)element).getUnselectedJavaValues();
        else
            throw new NdInvalidPathRuntimeException(expr,
                    NdStrings.formatOne("PathDoesNotReferToList", expr), element);
    }

    /**
     * Catches only NdInvalidPathRuntimeException, like the display variant.
     */
    public Object[] tryGetUnselectedJavaValues(String expr)
    {
        try
        {
            return getUnselectedJavaValues(expr);
        }
        catch (NdInvalidPathRuntimeException ex)
        {
        }
        return new Object[0];
    }

    public String[] getDynamicArgumentPaths()
        throws NdTemplateException
    {
        // Collects, in argument order, the reference of each dynamic override argument of this
        // node's parameter; static arguments are skipped.
        NdAbstractParameter parameter = getParameter();
        Vector dynamicArgs = new Vector();

        NdProviderArg[] overrideArgs = parameter.getOverrideArguments();
        int argCount = overrideArgs.length;
        for (int i = 0; i < argCount; i++)
        {
            if (overrideArgs[i] instanceof NdProviderDynamicArg)
            {
                NdProviderDynamicArg providerDynamicArg = 
                        (NdProviderDynamicArg) overrideArgs[i];
                String ref = providerDynamicArg.getReference();
                // A relative reference is made absolute against the enclosing instance: a list
                // parent is skipped to its own parent, e.g. a parent path "P" and reference "x"
                // give "P.x".
                if (providerDynamicArg.isRelative())
                {
                    NdInstantiationElement parentInstance = getParent();
                    if (parentInstance instanceof NdInstantiationList)
                        parentInstance = parentInstance.getParent();

                    // For a parent list at the top, the skip reaches the root, whose empty path
                    // gives ".x".
                    StringBuffer path = new StringBuffer(parentInstance.getPath());
                    path.append(".");
                    path.append(ref);
                    ref = path.toString();
                }

                dynamicArgs.addElement(ref);
            }
        }

        String[] pathArray = new String[dynamicArgs.size()];
        dynamicArgs.copyInto(pathArray);
        return pathArray;
    }

    public Object convertStringToJavaObject(String str)
    {
        try
        {
            NdTemplate template = templateElement.getTemplate();
            if (!template.isValued())
                throw new NdInstantiationRuntimeException(NdStrings
                        .formatOne("CannotConvertValueForInstance", getPath()),
                        this);
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
            return valuedTemplate.convertToJavaObject(this, str);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex,
            NdStrings.formatOne("ErrorConvertingValueForInstance", getPath()),
                    this);
        }
    }

    public String convertJavaObjectToString(Object obj)
    {
        try
        {
            NdTemplate template = templateElement.getTemplate();
            if (!template.isValued())
                throw new NdInstantiationRuntimeException(NdStrings
                        .formatOne("CannotConvertValueForInstance", getPath()),
                        this);
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
            return valuedTemplate.convertFromJavaObject(this, obj);
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex,
            NdStrings.formatOne("ErrorConvertingValueForInstance", getPath()),
                    this);
        }
    }

    /**
     * Utility method for subclass related path name building
     */
    abstract NdInstantiationElement appendPathSegment(StringBuffer buffer);

    public String getPath()
    {
        // Builds the path from this node upwards, stopping at the node without a parent, so the
        // root adds nothing and a root or detached node has the empty path "".
        StringBuffer pathBuffer = new StringBuffer();
        NdInstantiationElement instantiationElement = this;
        while (instantiationElement.getParent() != null)
        {
            // A "." goes in before the next segment only once something is already in the buffer,
            // so no separator leads or trails.
            if (pathBuffer.length() != 0)
                pathBuffer.insert(0, ".");
            // The subclass writes its own segment and returns the node from which the walk
            // continues.
            instantiationElement = instantiationElement.appendPathSegment(pathBuffer);
        }
        return pathBuffer.toString();
    }

    public NdInstantiationElementSource getSource()
        throws NdTemplateException
    {
        NdInstantiationElementSource source = null;

        // The source comes from this node's parameter, so a list item uses its list's source.
        NdTemplateParameter parameter = getParameter();
        source = parameter.getSource();
        // For list parameters the same source may serve either the list node or its items, so it
        // is checked against this node's kind.
        if ( source != null && parameter.isList() )
        {
            NdProviderContext providerContext = getInstantiation().getManager().getProviderContext();
            providerContext.pushCurrentElement(this);

            try
            {
                // The source is kept only when this node's list kind equals what the source
                // produces: a list node with a list-producing source keeps it, while an item node
                // with a list-producing source gets null.
                if ( isList() ^ source.producesList(providerContext) )
                    source = null;
            }
            finally
            {
                // The current element is popped in finally so the provider context stack stays
                // balanced even if producesList throws.
                providerContext.popCurrentElement();
            }
        }

        return source;
    }

    boolean instantiateFromSource()
        throws NdTemplateException
    {
        // Returns false without touching anything when there is no matching source.
        NdInstantiationElementSource source = getSource();
        if (source == null)
            return false;

        NdProviderContext providerContext = getInstantiation().getManager().getProviderContext();
        providerContext.pushCurrentElement(this);
        NdInstantiationElement instantiationElement;
        try
        {
            // The order reset, setArgs, getInstantiationElement is followed on every source call
            // in this class, with this node pushed as the current element.
            source.reset(providerContext);
            NdProviderStaticArg[] args = collectSourceArguments();
            source.setArgs(providerContext, args);
            instantiationElement = source.getInstantiationElement(providerContext);
        }
        finally
        {
            providerContext.popCurrentElement();
        }

        // The produced element receives this node's argument array itself, not a copy, and is then
        // linked in by the subclass.
        instantiationElement.sourceArguments = sourceArguments;
        attachInstantiatedElement(instantiationElement);

        return true;
    }

    boolean storeFromSource()
        throws NdTemplateException
    {
        NdInstantiationElementSource source = getSource();
        if (source == null)
            return false;

        NdProviderContext providerContext = getInstantiation().getManager().getProviderContext();
        // Stores this node back through the source with the same reset-then-setArgs order; this
        // node is not pushed onto the provider context here.
        source.reset(providerContext);
        NdProviderStaticArg[] args = collectSourceArguments();
        source.setArgs(providerContext, args);
        source.storeInstantiationElement(providerContext, this);

        return true;
    }

    public NdSourceInfo getSourceInfo()
        throws NdTemplateException
    {
        NdSourceInfo info = null;

        // Returns null when no matching source exists; otherwise asks the source with this node as
        // the current element.
        NdInstantiationElementSource source = getSource();
        if (source == null)
            return null;

        NdProviderContext providerContext = getInstantiation().getManager().getProviderContext();
        providerContext.pushCurrentElement(this);

        try
        {
            source.reset(providerContext);
            NdProviderStaticArg[] args = collectSourceArguments();
            source.setArgs(providerContext, args);
            info = source.getSourceInfo(providerContext);
        }
        finally
        {
            providerContext.popCurrentElement();
        }

        return info;
    }

    NdProviderStaticArg[] collectSourceArguments()
        throws NdTemplateException
    {
        NdProviderStaticArg[] params, inheritedArgs, args;

        // Arguments are laid out as the parameter's static arguments, then the parent list's
        // arguments for an item of a list parameter, then this node's own, e.g. [p1] + [a] + [b,
        // c] gives [p1, a, b, c].
        NdTemplateParameter parameter = getParameter();
        params = parameter.getStaticArgs();

        inheritedArgs = new NdProviderStaticArg[0];
        // Inheriting applies only to items, non-list nodes whose parameter is a list, and so needs
        // a parent.
        if (parameter.isList() && !isList())
        {
            args = getParent().getSourceArguments();
            inheritedArgs = args;
        }

        args = getSourceArguments();

        NdProviderStaticArg[] allParams = new NdProviderStaticArg[params.length + inheritedArgs.length + args.length];

        int offset = 0;
        System.arraycopy(params, 0, allParams, offset, params.length);

        offset += params.length;
        System.arraycopy(inheritedArgs, 0, allParams, offset, inheritedArgs.length);

        offset += inheritedArgs.length;
        System.arraycopy(args, 0, allParams, offset, args.length);

        return allParams;
    }

    /**
     * Clones this element. The parent and cached instantiation of the clone
     * are set to null and its source arguments are cleared.
     */
    public Object clone()
    {
        try
        {
            // The copy is shallow: reference and template element objects are shared with the
            // original.
            NdInstantiationElement theClone = (NdInstantiationElement) super.clone();

            theClone.parent = null;
            theClone.cachedInstantiation = null;
            theClone.sourceArguments = new NdProviderStaticArg[0];

            return theClone;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new NdInstantiationRuntimeException(
                    NdStrings.formatOne("CouldNotCloneInstNode", getPath()), this);
        }
    }

    /**
     * Subclass hook that links an element produced by a source into this node.
     */
    abstract void attachInstantiatedElement(NdInstantiationElement instantiationElement)
            throws NdTemplateException;

    public abstract void accept(NdInstantiationVisitor instantiationvisitor)
        throws NdInstantiationException;

    public NdContentSection resolveContentSection(String path)
        throws NdTemplateException, NdTemplateResolveException
    {
        // Defaults: validation on, non-strict, no content filter.
        return resolveContentSection(path, true, false);
    }

    public NdContentSection resolveContentSection(String path, boolean validate,
            boolean strict)
        throws NdTemplateException, NdTemplateResolveException
    {
        // No content filter.
        return resolveContentSection(path, validate, strict, null);
    }

    public NdContentSection resolveContentSection(String path, boolean validate,
            boolean strict, NdContentFilter filter)
        throws NdTemplateException, NdTemplateResolveException
    {
        ResolveKey key = new ResolveKey(this, path);
        // A second resolve of the same node and path while the first is still running fails here,
        // before the validation flag is touched.
        if (resolvingSections.get(key) != null)
            throw new NdRecursiveResolveException(this, path);

        // if validation should be temporarily disabled
        NdProviderContext providerContext = getProviderContext();
        // The provider context belongs to the manager, so the validate flag is shared state; it is
        // only switched off when the caller asks, and left as it was otherwise.
        boolean effectiveValidate = providerContext.getValidate();
        if (!validate)
            providerContext.setValidate(false);

        try
        {
            // The key is registered inside the try so that finally always removes it, even when
            // resolution throws.
            resolvingSections.put(key, this);
            ContentSectionResolver resolver = new ContentSectionResolver(
                    getTemplate(), this, strict);
            if (filter != null)
                resolver.setContentFilter(filter);
            NdContentSection section = resolver.instantiate(path);
            return section;
        }
        finally
        {
            resolvingSections.remove(key);
            // The flag saved before the call is restored, e.g. true stays true after a resolve
            // made with validation off.
            if (!validate)
                providerContext.setValidate(effectiveValidate);
        }
    }

    public String generateSection(String path, NdContentGenerator generator)
        throws NdTemplateException, NdTemplateResolveException
    {
        // Resolves with the default settings; a null section gives null instead of generated text.
        NdContentSection section = resolveContentSection(path);
        if (section == null)
            return null;
        return section.generate(generator);
    }

    public String generateSection(String path)
        throws NdTemplateException, NdTemplateResolveException
    {
        // As above, but generates with the section's default generator.
        NdContentSection section = resolveContentSection(path);
        if (section == null)
            return null;
        return section.generate();
    }

    public NdInstantiationElement[] createChildInstances()
    {
        NdInstantiationElement[] childInstances = null;

        NdStructuredTemplate structuredTemplate = null;
        // The structured template is either this node's element itself or the template it refers
        // to; a lookup or cast failure leaves it null, and the method then returns null.
        NdTemplateElement templateElement = getReferencedElement();
        if (templateElement != null)
        {
            if (templateElement instanceof NdStructuredTemplate)
            {
                structuredTemplate = (NdStructuredTemplate)templateElement;
            }
            else if (templateElement.refersToTemplate())
            {
                try
                {
                    structuredTemplate = (NdStructuredTemplate)templateElement.getTemplate();
                }
                catch (NdTemplateException ex)
                {
                    // will be unable to create child instances in this case.
                }
                catch (ClassCastException ex)
                {
                    // will be unable to create child instances in this case.
                }
            }
        }

        if (structuredTemplate != null)
        {
            NdTemplateParameter[] parameters = structuredTemplate.getInstantiableParameters();
            if (parameters != null)
            {
                Vector newInstances = new Vector(parameters.length);
                for (int i = 0; i < parameters.length; i++)
                {
                    // Only parameters without an existing child are covered; the new nodes are
                    // returned, not added to this node.
                    if (!isParameterInstantiated(parameters[i]))
                        newInstances.addElement(createInstanceFor(parameters[i]));
                }

                // The result is empty when every parameter is already instantiated, and null when
                // there is no structured template or no parameter array.
                childInstances = new NdInstantiationElement[newInstances.size()];
                newInstances.copyInto(childInstances);
            }
        }

        return childInstances;
    }

    private boolean isParameterInstantiated(NdTemplateParameter parameter)
    {
        // A parameter counts as instantiated when any child's template element is that very
        // parameter object.
        NdInstantiationElement[] elements = getElements();
        for (int i = 0; i < elements.length; i++)
        {
            NdTemplateElement referencingElement = elements[i].getReferencedElement();
            if (referencingElement != null && referencingElement == parameter)
                return true;
        }

        return false;
    }

    private NdInstantiationElement createInstanceFor(NdTemplateParameter parameter)
    {
        NdInstantiationElement instance = null;
        try
        {
            NdLocalName name = parameter.getName();

            // A non-instantiable parameter gets no node and the method returns null for it.
            if (parameter.isInstantiable())
            {
                // The node kind follows the parameter: a list parameter gives a list that keeps
                // its selection flag, and otherwise the referenced template decides between a
                // valued and a structured node; the second constructor argument is false for both.
                if (parameter.isList())
                    instance = new NdInstantiationList(name, parameter.isSelection());
                else
                {
                    NdTemplate referencedTemplate = parameter.getTemplate();
                    if (referencedTemplate.isValued())
                        instance = new NdValuedInstance(name, false);
                    else
                        instance = new NdStructuredInstance(name, false);
                }
                // The new node is bound to the parameter, not to its template.
                instance.setTemplateElement(parameter);
            }
        }
        catch (NdTemplateException ex)
        {
            throw new NdInstantiationRuntimeException(ex, this);
        }

        return instance;
    }

    public int getInstantiableParameterCount()
    {
        NdTemplateElement referencedElement = getReferencedElement();
        // Counts only when this node's element is itself a structured template; unlike
        // createChildInstances, a referred-to template is not followed.
        if (referencedElement != null && referencedElement instanceof NdStructuredTemplate)
        {
            NdStructuredTemplate structTemplate = (NdStructuredTemplate)referencedElement;
            NdTemplateParameter[] parameters = structTemplate.getInstantiableParameters();
            if (parameters != null)
                return parameters.length;
        }

        return 0;
    }

    public NdInstantiationElement createItemOrSelectionForList()
    {
	// Only list nodes can produce an item.
	if (!isList())
	    throw new NdInstantiationRuntimeException(NdStrings.getString("NodeIsNotList"), this);

	NdInstantiationElement instance = null;
	try
	{
	    NdTemplate template = dereference().getTemplate();
	    if (template.isValued())
	    {
		NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
		NdAbstractParameter parameter = getTemplateParameter();
		// If the valued template is valued for this list, the item is an unnamed structured node
		// with no template element set; otherwise it is a valued node named after the parameter's
		// reference and bound to the valued template.
		if (valuedTemplate.isValuedFor(this))
		    instance = new NdStructuredInstance(null, true);
		else
		{
		    NdName name = parameter.getReference();
		    instance = new NdValuedInstance(name, true);
		    instance.setTemplateElement(valuedTemplate);
		}
	    }
	    else
	    {
		// The external name is preferred; without one, a template from another root than the
		// list's container is named globally, and otherwise by its internal name.
		NdName name = template.getExternalName();
		if (name == null)
		{
		    NdTemplate container = dereference().getContainingTemplate();
		    if (container != null && container.getRootTemplate() != template.getRootTemplate())
			name = template.getGlobalName();
		    else
			name = template.getInternalName();
		}
		// The item is bound to the template but not added to the list; the caller attaches it.
		instance = new NdStructuredInstance(name, true);
		instance.setTemplateElement(template);
	    }
	}
	catch (NdTemplateException ex)
	{
	    throw new NdInstantiationRuntimeException(ex, this);
	}

	return instance;
    }

    public void deleteChildrenAndResetReference(NdName reference)
    {
	// Only structured, non-list nodes that reference a template may be rebound.
	if (isList() || isValued() || !referencesTemplate())
	    throw new NdInstantiationRuntimeException(NdStrings.getString("CurrentlyOnlyStructuredInstances"), this);

	// All children are removed before the reference is set, so a later lookup failure leaves the
	// node empty, carrying the new name and still holding its old template element.
	NdInstantiationElement[] children = getElements();
	for (int i = 0; i < children.length; i++)
	    removeChild(children[i]);

	try
	{
	    setReference(reference);
	    // if no name was specified, there is no template to look up.
	    if (reference == null || reference.getName().length() == 0)
		return;

	    // If the reference we use is relative in this node's template
	    // to be within the same root as the parent's template, we don't
	    // need to do anything special. However, if the child parameter
	    // referenced is another root, we need to convert the parameter
	    // to a global reference in our parent's template.
	    boolean ok = false;
	    if (!reference.isGlobal())
	    {
		// get the parent and then make sure it's a list and
		// it's valued for items, otherwise basic global rules
		// will be acceptable.
		NdInstantiationElement parent = getParent();
		if (parent.isList() && parent.getTemplate().isFullyValued())
		{
		    NdAbstractParameter listParam = (NdAbstractParameter)parent.dereference();
		    NdTemplate referencedTemplate = listParam.lookupUnvaluedTemplate(reference);
		    NdTemplate myLibrary = listParam.getContainingTemplate();
		    if (referencedTemplate.getRootTemplate() != myLibrary.getRootTemplate())
		    {
			NdName globalName = referencedTemplate.getGlobalName();
			setReference(globalName);
		    }
		    // since the lookup succeeded, we're still ok
		    ok = true;
		    setTemplateElement(referencedTemplate);
		}
	    }

	    // if we didn't already set the template reference using the
	    // value template case above, do it here.
	    if (!ok)
	    {
		// The reference is looked up in the parent's template; lookup failures are rethrown
		// unchecked.
		NdTemplate parentTemplate = getParent().getTemplate();
		setTemplateElement(parentTemplate.lookup(reference));
	    }
	}
	catch (NdInvalidTemplateException ex)
	{
	    throw new NdInstantiationRuntimeException(ex, this);
	}
	catch (NdTemplateException ex)
	{
	    throw new NdInstantiationRuntimeException(ex, this);
	}
   }

    /**
     * Records the first node added during one operation so that create, setValue and the
     * allowed-value queries can undo it; value change events are ignored.
     */
    private class AddedElementListener implements NdInstantiationModelListener
    {
        public void valueChanged(NdValueChangedEvent event) {}

        public void structureChanged(NdStructureChangedEvent event)
        {
            // Once set, later events do not replace it, so rollback always targets the earliest
            // added node, and events without an added element leave it null.
            if (addedElement == null)
            {
                NdInstantiationElement element = event.getAddedElement();
                if (element != null)
                    addedElement = element;
            }
        }

        NdInstantiationElement getAddedElement()
        {
            return addedElement;
        }

        private NdInstantiationElement addedElement;
    }
}
