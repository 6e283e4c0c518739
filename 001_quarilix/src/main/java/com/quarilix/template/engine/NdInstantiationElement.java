package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.provider.NdValueConversionException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Represents a node in an <code>NdInstantiation</code> tree. Concrete
 * subclasses include, for example, list nodes, selection list nodes, primitive
 * instances, structured instances, etc.
 */
public abstract class NdInstantiationElement implements Cloneable, NdIInstantiationElement {
   private NdReference templateElementReference;
   /**
    * Set by linkToParent, which refuses to replace a different parent. Only clearParent,
    * assignParent and clone change it otherwise.
    */
   private NdInstantiationElement parent;

    /**
     * Resolved from the reference and may be null until linked. getReferencedElement relinks it on
     * demand, getTemplateElement does not.
     */
    private NdTemplateElement templateElement;

    /**
     * Class constructor.
     * @param  templateReference the reference to this node's parameter
     */
    public NdInstantiationElement(NdReference templateReference) {
        this.templateElementReference = templateReference;
    }

    /**
     * Resolves any dynamic arguments for the current node
     */
    public NdProviderStaticArg[] getResolvedArguments() throws NdTemplateException {
        // The owner node may be null when no ancestor refers to the outermost template. It is
        // passed to the parameter as it is.
        NdTemplateParameter pParameter = getParameter();
        NdInstantiationElement pElement = this ;
        NdInstantiationElement pOwnerNode = findTemplateOwnerElement();
        return pParameter.resolveStaticArguments(pElement, pOwnerNode);
    }

    void attachToParent(NdInstantiationElement parent) {
        linkToParent(parent, parent.getRootElement());
    }

    void linkToParent(NdInstantiationElement parent, NdInstantiationElement rootNode) {
        // An element is attached only once. Attaching it again to the same parent does nothing,
        // and attaching it to a different parent throws. clearParent or assignParent must be used
        // to move it.
        if (this.parent == null) {
            this.parent = parent;
            // While the element was detached, its template element tracked it as a single linked
            // element. Once it sits under an NdInstantiation root, the template element tracks the
            // whole instantiation instead, so that registration is moved here.
            if (templateElement != null && rootNode instanceof NdInstantiation) {
                templateElement.removeLinkedElement(this);
                templateElement.addLinkedInstantiation(((NdInstantiation) rootNode));
            }
        } else {
            if (parent != this.parent) {
                String sErrorMsg = NdStrings.format2("InstantiationElementHasParent", this.getDisplayPath(), parent.getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        }
    }

    /**
     * Intended for use by classes implementing <code>NdInstantiationElement</code>,
     * but otherwise not recommended for general use.<br>
     *
     * Calling this will generally lead to an inconsistent instantiation graph.
     * @param parent the new parent element
     */
    void assignParent(NdInstantiationElement parent) {
        this.parent = parent;
    }

    /**
     * Intended for use by classes implementing {@link NdInstantiationElement},
     * but otherwise not recommended for general use.<br>
     *
     * Calling this will generally lead to an inconsistent instantiation graph.
     */
    void clearParent() {
        parent = null;
    }


    /**
     * Set the reference to the parameter for this instantiation node.
     * @param reference the reference to this node's parameter
     */
    public void setTemplateElementReference(NdReference reference) {
        templateElementReference = reference;
    }

    /**
     * Return the <code>NdReference</code> that this instantiation node uses
     *  to find its associated template element.
     * @return the reference to this node's parameter
     */
    public NdReference getTemplateElementReference() {
        return templateElementReference;
    }

    /**
     * Gets the parent of this node.
     * @return the parent node
     */
    public NdInstantiationElement getParent() {
        return parent;
    }

    /**
     * Returns <code>true</code> if this node is attached to an
     *  {@link NdInstantiation} graph.
     */
    public boolean isPartOfInstantiation() {
        // The base throwIllegalInvocation never returns, so walking up through a parent only
        // continues when the parent's class overrides it to return normally. An element without a
        // parent is in an instantiation only when it is one itself.
        NdInstantiationElement pParent = getParent();
        if (pParent != null) {
            if (pParent.throwIllegalInvocation(this)) {
                return false;
            } else {
                return pParent.isPartOfInstantiation();
            }
        }
        return this instanceof NdInstantiation;
    }

    /**
     * The base version always throws. The boolean result only matters for overrides.
     */
    boolean throwIllegalInvocation(NdInstantiationElement node){
        String sErrorMsg = NdStrings.getString("IllegalMethodInvocation");
        throw new NdTemplateRuntimeException(sErrorMsg);
    }

    /**
     * If the template element referenced by the node is an SRL Entity, returns its associated
     * name.
     */
    public String getSRLEntityName() {
        NdInstantiationNodeDisplayInfo displayInfo = NdInstantiationNodeDisplaySupport.getDisplayInfo(this);
        // Null for nodes that are not SRL entity nodes.
        return displayInfo.isSRLEntityNode() ? displayInfo.getSRLEntityName() : null;
    }

    public String getDisplayName() {
        return NdInstantiationNodeDisplaySupport.getDisplayName(this);
    }

    /**
     * Appends a source argument on this parameter.
     * @param srcArg the source argument to be appended
     */
    public void addSourceArgument(NdProviderStaticArg srcArg) {
        // The element must be under an NdInstantiation; a detached element has none to store
        // arguments in.
        NdInstantiation pInstantiation = getInstantiation();
        NdProviderStaticArg[] pSourceArgs = pInstantiation.getSourceArgsFor(this);
        NdProviderStaticArg[] pNewSourceArgs;

        // The stored array is never grown in place. A new array one longer replaces it. For
        // example, 2 arguments become 3, with the new one at index 2.
        if (pSourceArgs == null) {
            pNewSourceArgs = new NdProviderStaticArg[1];
            pNewSourceArgs[0] = srcArg;
        } else {
            pNewSourceArgs = new NdProviderStaticArg[pSourceArgs.length + 1];
            System.arraycopy(pSourceArgs, 0, pNewSourceArgs, 0, pSourceArgs.length);
            pNewSourceArgs[pSourceArgs.length] = srcArg;
        }
        pInstantiation.putSourceArgs(this, pNewSourceArgs);
        // Changes are marked only while the instantiation reports that it is not post-load
        // initialized.
        if (!pInstantiation.isPostLoadInitialized()) {
            pInstantiation.markSourceElementChanged(this);
        }
    }

    /**
     * Sets the source argument for the specified iteration.
     * @param pSrcArg source argument to set for iteration
     * @param nIteration the iteration index for which argument should be set
     */
    public void setSourceArgument(NdProviderStaticArg pSrcArg, int nIteration) {
        NdInstantiation pInstantiation = getInstantiation();
        NdProviderStaticArg[] pSrcArgs = pInstantiation.getSourceArgsFor(this);
        // The iteration must lie within the arguments already stored. This never grows the array,
        // unlike addSourceArgument.
        pSrcArgs[nIteration] = pSrcArg;
        if (!pInstantiation.isPostLoadInitialized())    {
            pInstantiation.markSourceElementChanged(this);
        }
    }

    /** Sets the source arguments for child elements that are dynamic lists.
      * @param pSrcArgs the source arguments
      */
      public void setSourceArguments(NdProviderStaticArg[] pSrcArgs) {
        NdInstantiation pInstantiation = getInstantiation();
        NdProviderStaticArg[] pCurrentArgs = pInstantiation.getSourceArgsFor(this);

        boolean bChanged = false;
        // Replacing the arguments with an equal array counts as no change, so no change is marked.
        // The arrays are compared entry by entry with equals. The passed array must not be null.
        if (pCurrentArgs == null || pCurrentArgs.length != pSrcArgs.length) {
            bChanged = true;
        } else {
            for (int i = 0; i < pSrcArgs.length; i++) {
                if (!pCurrentArgs[i].equals(pSrcArgs[i])) {
                    bChanged = true;
                    break;
                }
            }
        }

        if (bChanged) {
            // Before post-load initialization a private copy is stored and the change is marked,
            // so later edits to the caller's array do not affect it.
            if (!pInstantiation.isPostLoadInitialized()) {
                // create copy of passed in array
                NdProviderStaticArg[] pCopy = new NdProviderStaticArg[pSrcArgs.length];
                System.arraycopy(pSrcArgs, 0, pCopy, 0, pSrcArgs.length);
                pInstantiation.putSourceArgs(this, pCopy);
                pInstantiation.markSourceElementChanged(this);
            } else {
                // After post-load initialization the caller's array is stored as it is. Later
                // changes to that array change the stored arguments.
                pInstantiation.putSourceArgs(this, pSrcArgs);
            }
        }
    }

    /**
     * Gets the source arguments for child elements that are dynamic lists.
     * @return the source arguments.
     */
    public NdProviderStaticArg[] getSourceArguments() {
        // A copy is returned, so callers cannot change the stored arguments. No stored arguments
        // gives an empty array, never null.
        NdInstantiation pInstantiation = getInstantiation();
        NdProviderStaticArg[] pSourceArgs = pInstantiation.getSourceArgsFor(this);
        NdProviderStaticArg[] pArgs;
        if (pSourceArgs == null) {
            pArgs = new NdProviderStaticArg[0];
        } else {
            pArgs = new NdProviderStaticArg[pSourceArgs.length];
            System.arraycopy(pSourceArgs, 0, pArgs, 0, pSourceArgs.length);
        }
        return pArgs;
    }

    /**
     * Returns whether or not the current node is a list.
     * @return <code>True</code> if a list, <code>false</code> otherwise
     */
    public abstract boolean isList();

    /**
     * Returns whether or not the current node is valued.
     * @return <code>True</code> if valued, <code>false</code> otherwise
     */
    public abstract boolean isValued();

    /**
     * Returns whether or not the current node is an NdInstantiation.
     * @return <code>True</code> if an instantiation, <code>false</code> otherwise
     */
    public abstract boolean isInstantiation();

    /**
     * Returns a brief description of this node.
     */
    public abstract String getNodeDescription();

    /**
     * Tells whether the value tied to this instantiation element is
     * a list value, or a static value from a value list.
     * @return true if the value is from a value list
     */
    public boolean isValueConstrainedByList() {
        // Plain elements never draw their value from a value list.
        return false;
    }

    /**
     * Creates an instance of an appropriate subclass of <code>NdInstantiationNodeIterator</code>
     *  so that this element can be traversed.
     */
    abstract NdInstantiationNodeIterator createNodeIterator();

    void fireStructureChanged(NdInstantiationElement element, NdInstantiationElement oldValue,
            int nArrayIndex) throws NdInstantiationException {
        // Events fired through here are always marked as not primary.
        notifyStructureChanged(element, oldValue, nArrayIndex, false);
    }

    void notifyStructureChanged(NdInstantiationElement element, NdInstantiationElement oldValue,
            int arrayIndex, boolean primary) throws NdInstantiationException {
        NdInstantiation pInstantiation = getInstantiation();
        // Structure events are sent only while the instantiation reports that it is not post-load
        // initialized, and only to the listeners registered at this moment. The event records
        // whether secondary events are being handled, so listeners can tell changes they caused
        // themselves from original ones.
        if (pInstantiation != null && !pInstantiation.isPostLoadInitialized()) {
            NdInstantiationModelListener listeners[] = pInstantiation.getListeners();
            if (listeners != null) {
                boolean isHandlingEvents = getManager().isHandlingSecondaryEvents();
                NdStructureChangedEvent event = new NdStructureChangedEvent(this, element,
                        oldValue, arrayIndex, primary, isHandlingEvents);
                for (int i = 0; i < listeners.length; i++) {
                   listeners[i].structureChanged(event);
                }
            }
        }
    }

    NdInstantiationElement findTemplateOwnerElement() throws NdTemplateException {
        // The owner is matched against the outermost template, found by climbing through every
        // containing template. An element inside an embedded template is therefore owned by the
        // node of the template that holds it.
        NdTemplate pTemplate = getParameter().getContainingTemplate();
        while (true) {
            NdTemplate pEmbeddedContainer = pTemplate.getContainingTemplate();
            if (pEmbeddedContainer != null) {
                pTemplate = pEmbeddedContainer;
            } else {
                break;
            }
        }
        // The search starts at the parent, not at this node. It returns null when no ancestor
        // refers to that template. An ancestor with no linked template element makes dereference
        // throw.
        NdInstantiationElement pAncestorNode = getParent();
        while ((pAncestorNode != null) &&
                (pAncestorNode.dereference().getTemplate() != pTemplate)) {
            pAncestorNode = pAncestorNode.getParent();
        }
        return pAncestorNode;
    }

    /**
     * Gets the root instantiation for this node.
     * @return the instantiation
     */
    public NdInstantiation getInstantiation() {
        // Returns null for any element without a parent. That includes an element that is itself
        // the root.
        if (getParent() == null) {
            return null;
        }
        try {
            // A parent chain that ends in something other than an NdInstantiation is reported as a
            // runtime failure instead of a ClassCastException.
            return (NdInstantiation) getRootElement();
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(e, null);
        }
    }

    NdInstantiationElement getRootElement() {
        NdInstantiationElement pElement = this ;
        NdInstantiationElement pParent;
        while ((pParent = pElement.getParent()) != null) {
            pElement = pParent;
        }
        return pElement;
    }

    /**
     * Appends the specified node to the list of elements.
     * @param element the element to append
     */
    public abstract void addElement(NdInstantiationElement element);

    /**
     * Replaces the element with a new one.
     * @param oldElement the original element to be replaced
     * @param newElement the replacement element
     */
    public abstract void replaceElement(NdInstantiationElement oldElement, NdInstantiationElement newElement);

    /**
     * Gets the child elements.
     * @return the currently defined elements
     */
    public abstract NdInstantiationElement[] getElements();

    /**
     * Returns true if this node references a template.
     */
    public boolean referencesTemplate() {
        // Only a repository item reference counts as referencing a template. Without a reference,
        // a node counts as one exactly when its parent is a list, so it must then have a parent.
        if (templateElementReference != null) {
            return templateElementReference instanceof NdRepositoryItemReference;
        } else {
            // We can infer this attribute from other attributes
            return getParent().isList();
        }
    }

    /**
     * Returns the child element count for container types.
     * @return the number of child elements
     */
    public int getElementCount() {
        // Elements without children report 0. Container types supply their own count.
        return 0;
    }

    abstract void setElementAt(NdInstantiationElement element, int index);

    /**
     * Retrieves the element at the specified position.
     * @return the element
     * @param index the index of the element to return; must be zero or
     * greater and less than <code>count</code>
     */
    public abstract NdInstantiationElement getElement(int index);

    /**
     * Gets the instantiation manager instance.
     * @return the instantiation manager
     */
    public NdTemplateManager getManager() {
        // This needs an element under an NdInstantiation; a detached element has no manager to
        // return.
        return getInstantiation().getManager();
    }

    public void setTemplateElement(NdTemplateElement templateElement) {
        linkTemplateElement(templateElement, getRootElement());
    }

    /*package*/ void linkTemplateElement(NdTemplateElement templateElement, NdInstantiationElement rootNode) {
        NdTemplateElement pPreviousTemplateElement = this.templateElement;
        this.templateElement = templateElement;

        // Template elements track either a whole instantiation or a detached element. Which one is
        // registered depends on whether this node is currently rooted in an NdInstantiation. It is
        // the same split that linkToParent moves across when the node is attached.
        if (rootNode != null && rootNode.isInstantiation()) {
            // the node is currently part of an instantiation...
            if (templateElement != null) {
                templateElement.addLinkedInstantiation(((NdInstantiation)rootNode));
            } else if (pPreviousTemplateElement != null) {
                pPreviousTemplateElement.removeLinkedInstantiation(((NdInstantiation)rootNode));
            }
        } else {
            // the node is not currently part of an instantiation...
            if (templateElement != null) {
                   templateElement.addLinkedElement(this);
            } else if (pPreviousTemplateElement != null) {
                pPreviousTemplateElement.removeLinkedElement(this);
            }
        }

        // The instantiation's record of source nodes is updated only for nodes that have a
        // parameter and a source. A null template element removes this node from that record.
        try {
            if (rootNode != null && rootNode.isInstantiation() &&
                (tryGetParameter() != null) && (getSource() != null)) {
                if (templateElement != null) {
                    // new template element is not null
                    ((NdInstantiation)rootNode).markSourceNode(this);
                } else {
                    // new template element is null
                    ((NdInstantiation)rootNode).clearSourceNode(this);
                }
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (NdInstantiationException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    void clearTemplateElement() {
        templateElement = null;
    }

    /**
     * Gets the associated template element.
     * @return the template element referenced by the instantiation node
     */
    public final NdTemplateElement getTemplateElement() {
        return templateElement;
    }

    /**
     * gets the associated template element; If <code>templateElement</code>
     *  is null, it will try to relink this element to the
     *  {@link NdInstantiation} model.
     * @return the template element referenced by the instantiation node
     */
    public final NdTemplateElement getReferencedElement() {
        // Only a missing template element triggers the relink through the root instantiation. An
        // existing link is returned as it is, without checking it again.
        if (templateElement == null) {
            NdInstantiationElement pRoot = getRootElement();
            NdInstantiation pInstantiation = (pRoot instanceof NdInstantiation) ? (NdInstantiation) pRoot : null;
            if (pInstantiation != null) {
                pInstantiation.relinkIfNeeded();
            }
        }
        return templateElement;
    }

    /**
     * Gets the provider context.
     * @return the provider context instance
     */
    public NdProviderContext getProviderContext() {
        return getManager().getProviderContext();
    }

    /**
     * Gets the referenced template element, throwing if none is linked.
     * @return the template element
     */
    public NdTemplateElement dereference() {
        // Unlike getReferencedElement, this never returns null.
        NdTemplateElement pElement = getReferencedElement();
        if (pElement == null) {
            String sErrorMsg = NdStrings.getString("ReferencedTemplateElementIsNull");
            throw new NdInstantiationRuntimeException(sErrorMsg, this);
        }
        return pElement;
    }

    /**
     * Gets the template from the associated template element.
     * @return the template.
     */
    public NdTemplate getTemplate() throws NdTemplateException {
        NdTemplateElement pElement = getReferencedElement();
        if (pElement == null) {
            String sErrorMsg = NdStrings.getString("InstanceNotLinkedToTemplate");
            throw new NdTemplateException(sErrorMsg);
        }
        return pElement.getTemplate();
    }

    /**
     * Gets the associated parameter from the node without checking for a missing link.
     * @return the parameter or null
     */
    public NdTemplateParameter tryGetParameter() {
        // A template-referencing node takes its parameter from its parent's template element,
        // because its own template element is a template and not a parameter. A template element
        // that is not a parameter makes the cast fail; getParameter reports that as a template
        // exception.
        return referencesTemplate() ?
            (NdTemplateParameter) getParent().getReferencedElement() :
            (NdTemplateParameter) getReferencedElement();
    }

    /**
     * Gets the associated parameter from the node.
     * @return the parameter
     */
    public NdTemplateParameter getParameter() throws NdTemplateException {
        try {
            NdTemplateParameter pParameter = tryGetParameter();
            // A missing link and a link to something other than a parameter are reported as two
            // different failures.
            if (pParameter == null) {
                String sErrorMsg = NdStrings.format1("ElementNotLinkedToTemplate", getDisplayPath());
                throw new NdTemplateException(sErrorMsg);
            }
            return pParameter;

        } catch (ClassCastException e) {
            String sErrorMsg = NdStrings.format1("ElementDoesNotReferenceParameter",getDisplayPath());
            throw new NdTemplateException(sErrorMsg);
        }
    }

    public String getParameterIdeName() throws NdTemplateException {
        return getParameter().getIdeName();
    }

    /**
     * Examines the type of this element and throws an exception if it is
     *  not of the type required by the template.
     * @exception NdTemplateException an exception associated with this node/template
     * @exception NdInstantiationException a generic non-template/repository exception
     */
    public abstract void checkElementType() throws NdTemplateException, NdInstantiationException;

    /**
     * Resolves a relative path into an instantiation element. Illegal path entries
     * will throw an exception.
     *
     * @exception NdInvalidPathRuntimeException invalid path
     */
    public NdInstantiationElement safeLookup(String path) throws NdInvalidPathRuntimeException {
        TemplatePath[] pSegments;
        try {
            pSegments = TemplatePath.parse(path, getInstantiation());
        } catch (NdTemplateInvalidPathException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        }
        NdInstantiationElement pElement = lookupPath(pSegments);

        // When parsing succeeds but nothing is found, the message shows the full display path. An
        // empty path adds no separator.
        if (pElement == null) {
            StringBuffer sBuf = new StringBuffer(getDisplayPath());
            if (path.length() > 0) {
                sBuf.append(".");
                sBuf.append(path);
            }
            String sErrorMsg = NdStrings.format1("InstantiationElementIsNull", sBuf.toString());
            throw new NdInvalidPathRuntimeException(path, sErrorMsg, this);
        }
        return pElement;
    }

    /**
     * Retrieves the element with the specified parameter reference.
     * relative to the current node.
     * @return the matching element or null of none exists
     */
    public NdInstantiationElement lookup(String parameterReference) {
        TemplatePath[] segments;
        // Parse failures and missing elements both give null here; use safeLookup to get an
        // exception instead.
        NdInstantiationElement element = null;
        try {
            segments = TemplatePath.parse(parameterReference, getInstantiation());
            element = lookupPath(segments);
        } catch (NdTemplateInvalidPathException e) {
            // Failed to parse template path. Will return null.
        }
        return element;
    }

    /** Return an element instance for the specified parameter */
    NdInstantiationElement lookupParameter(NdAbstractParameter parameter) {
        return lookupReference(parameter.getReference());
    }

    /** Return an element instance for the specified reference */
    NdInstantiationElement lookupReference(NdReference reference) {
        return lookup(reference.toString());
    }

    private NdInstantiationElement lookupPath(TemplatePath[] pathSegments) {
        return lookupPathPrefix(pathSegments, pathSegments.length);
    }

    private NdInstantiationElement lookupPathPrefix(TemplatePath[] pathSegments, int nLength) {
        NdInstantiationElement element = this;
        for (int i = 0; i < nLength; i++) {
            element = pathSegments[i].findElement(element);
            if (element == null) {
                return null;
            }
        }
        return element;
    }

    /*package*/ NdInstantiationNodeIterator getIteratorForPath(String path) throws NdTemplateException {
        NdInstantiationElement pElement = this ;
        NdInstantiationElement pContainingElement = pElement;
        TemplatePath[] pSegments = TemplatePath.parse(path, getInstantiation());

        // Only a missing last segment can still yield an iterator. If that segment names a
        // parameter that is not instantiable, the parameter supplies the iterator, looked up
        // relative to this element. A missing earlier segment gives null.
        for (int i = 0; i < pSegments.length; i++) {
            pElement = pSegments[i].findElement(pElement);
            if (pElement == null) {
                if (i == pSegments.length - 1) {
                    NdAbstractParameter pParameter = pSegments[i].lookup(pContainingElement);
                    if (pParameter != null && !pParameter.isInstantiable()) {
                        return ((NdNonInstantiableParameter)pParameter).createIterator(pContainingElement);
                    }
                }
                return null;
            }
        }
        return pElement.createNodeIterator();
    }

    /**
     * Creates the specified element relative to this element. Required template
     * parameters will be created with default values as necessary to complete
     * the structure.
     * @return the top-most instance generated by the call
     * @exception NdInvalidPathRuntimeException bad relative path to element
     */
    public NdInstantiationElement create(String path) {
        // The listener records the first element that resolving the path adds, which is the
        // top-most new node. If anything fails, removing that node undoes the whole partly built
        // branch. The listener is always removed afterwards.
        AddedElementListener listener = addAddedElementListener();
        try {
            return resolveLeafElement( path, false );
        } catch (RuntimeException e) {
            // Elements that already existed before the call are never removed. Only the node that
            // was added during this call is.
            NdInstantiationElement pAddedNode = listener.getAddedElement();
            if (pAddedNode != null) {
                pAddedNode.removeFromParent();
            }
            throw e;
        } finally {
            removeAddedElementListener(listener);
        }
    }

    /**
     * Sets the value for the specified parameter. Required template parameters
     * will be created with default values as necessary to complete the structure.
     * @exception NdInvalidPathRuntimeException bad relative path to element
     */
    public void setValue(String path, String value) {
        AddedElementListener listener = addAddedElementListener();
        try {
            NdInstantiationElement pLeafNode = resolveLeafElement(path, true);
            // The cast cannot fail, because resolveLeafElement was told to reject a leaf that is
            // not an NdValuedInstance.
            NdValuedInstance pInstance = (NdValuedInstance) pLeafNode;
            pInstance.setValue(value);
        } catch (RuntimeException e) {
            NdInstantiationElement pAddedNode = listener.getAddedElement();
            if (pAddedNode != null) {
                pAddedNode.removeFromParent();
            }
            throw e;
        } finally {
            removeAddedElementListener(listener);
        }
    }

    /**
     * Sets the value for the specified parameter from a string representation
     * of the display value. Required template parameters
     * will be created with default values as necessary to complete the structure.
     * @exception NdInvalidPathRuntimeException bad relative path to element
     */
    public void setFromDisplayValue(String path, String value) {
        AddedElementListener listener = addAddedElementListener();
        try {
            NdInstantiationElement pLeafNode = resolveLeafElement(path, true);
            NdValuedInstance pInstance = (NdValuedInstance) pLeafNode;
            pInstance.setFromDisplayValue(value);
        } catch (RuntimeException e) {
            // Any other failure, including a path or creation failure, removes the added branch,
            // just as setValue does.
            NdInstantiationElement pAddedNode = listener.getAddedElement();
            // created elements are kept when only the value conversion failed
            if ( (pAddedNode != null) &&
                 !(e instanceof NdInstantiationRuntimeException &&
                   ((NdInstantiationRuntimeException) e).getException() instanceof NdValueConversionException) ) {
                pAddedNode.removeFromParent();
            }
            throw e;
        } finally {
            removeAddedElementListener(listener);
        }
    }

    private NdInstantiationElement resolveLeafElement(String path, boolean bRequireValuedLeafElement) {
        NdInstantiationElement pElement = this ;
        try {
            // Each missing segment is created from the element before it, so a path whose middle
            // parts do not exist yet is built as it is walked. This happens even when a valued
            // leaf is not required.
            TemplatePath[] pSegments = TemplatePath.parse(path, getInstantiation());
            for (int i = 0; i < pSegments.length; i++) {
                NdInstantiationElement pPrevious = pElement;
                pElement = pSegments[i].findElement(pElement);
                if (pElement == null) {
                    // resolveElement may add elements to the tree. The listener used by the
                    // callers is how those additions are found again.
                    pElement = pSegments[i].resolveElement(pPrevious);
                }
            }
        } catch (NdTemplateInvalidPathException e) {
            throw new NdInvalidPathRuntimeException(path, e.getException(), this);
        } catch (NdTemplateException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        }

        // Elements created on the way stay in place here even when the leaf is rejected. The
        // calling method removes them.
        if (bRequireValuedLeafElement && !(pElement instanceof NdValuedInstance)) {
            throw new NdInvalidPathRuntimeException(path, this);
        }
        return pElement;
    }

    /**
     * Initializes this element and all of its descendant elements that correspond
     *  to required parameters, and have an indicated default value.
     * @param allowZeroMinimum if true, then the default values for zero minimums are used
     * @exception NdInstantiationRuntimeException an exception occurred
     */
    public void initializeAllValues(boolean allowZeroMinimum) {
        DefaultValueResolver pResolver = new DefaultValueResolver();
        pResolver.setAllowZeroMinimum(allowZeroMinimum);
        NdTemplateManager pManager = getManager();
        // Secondary event handling is switched on while defaults are filled in, and the previous
        // setting is restored afterwards. The edited-element push made by beginValueInitialization
        // is always matched by a pop in the finally block.
        boolean prevSetting = pManager.isHandlingSecondaryEvents();
        beginValueInitialization();
        try {
            pManager.setHandlingSecondaryEvents( true );
            pResolver.resolveDefaultValues(this);
        } catch (NdDefaultValueException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } finally   {
            pManager.setHandlingSecondaryEvents( prevSetting );
            endValueInitialization();
        }
    }

    /**
     * Provides notification that value initialization of this element, or one of its
     *  descendants is about to begin, or is restarting.
     */
    /*package*/ void beginValueInitialization() {
        // Detached elements are not tracked as edited. The matching end call skips its pop in the
        // same case, so the push and the pop stay paired.
        NdInstantiation pInst = getInstantiation();
        if (pInst != null) {
            pInst.pushEditedElement(this);
        }
    }

    /**
     * Provides notification that value initialization of this element, or one of its
     *  descendants has ended.
     */
    /*package*/ void endValueInitialization() {
        NdInstantiation pInst = getInstantiation();
        if (pInst != null) {
            pInst.popEditedElement();
        }
    }

    /**
     * The AddedElementListener class is used to find the NdInstantiationElement
     * that is added during the creation of elements on the path.
     */
    private static class AddedElementListener implements NdInstantiationModelListener {
        private NdInstantiationElement addedElement = null;

        //--------------------------------------------------
        // This method is the implementation of NdInstantiationModelListener
        //--------------------------------------------------
        public void valueChanged( NdValueChangedEvent event )   {
            // nothing needs to be done here
        }

        /**
         * This method is the implementation of NdInstantiationModelListener
         * It stores the first instantiation node that is added.
         */
        public void structureChanged( NdStructureChangedEvent event )   {
            if ( addedElement == null )  {
                NdInstantiationElement pNode = event.getAddedElement();
                if ( pNode != null )    {
                    addedElement = pNode;
                }
            }
        }

        /**
         * This method is for the NdInstantiationElement.
         * It returns the first instantiation node that was added.
         */
        /*package*/ NdInstantiationElement getAddedElement()   {
            return addedElement;
        }
    }

    /**
     * Adds the AddedElementListener used to get createdElement from create
     */
    private AddedElementListener addAddedElementListener() {
        // Path operations that may create elements need a listener on the instantiation, so an
        // element without one is refused before anything is created.
        NdInstantiation pInstantiation = getInstantiation();
        if ( pInstantiation == null )   {
            throw new NdInstantiationRuntimeException(NdStrings.getString("NullInstantiation"), this);
        }

        AddedElementListener listener = new AddedElementListener();
        pInstantiation.addListener( listener );
        return listener;
    }

    /**
     * Removes the AddedElementListener used to get createdElement from create
     */
    private void removeAddedElementListener(AddedElementListener listener) {
        NdInstantiation pInstantiation = getInstantiation();
        if ( pInstantiation == null )   {
            throw new NdInstantiationRuntimeException(NdStrings.getString("NullInstantiation"), this);
        }
        pInstantiation.removeListener( listener );
    }

    /**
     * Removes and deletes the specified relative element.
     */
    public boolean removeElement(String path) {
        try {
            TemplatePath[] segments = TemplatePath.parse(path, getInstantiation());
            NdInstantiationElement pElement = lookupPath(segments);
            // An unparseable path, a missing element and a failed removal all give false.
            return (pElement == null) ? false : pElement.removeFromParent();
        } catch (NdTemplateInvalidPathException e) {}

        return false;
    }

    boolean removeFromParent() {
        // An element without a parent has nothing to be removed from, so the result is false.
        if (parent != null) {
            return parent.removeChild(this);
        }
        return false;
    }

    /**
     * Removes the specified child element from the element.
     */
    abstract public boolean removeChild(NdInstantiationElement pChildElement);

    /**
     * Determines if this element is valid and conforms to the template.
     * @return true if valid
     */
    public boolean isValid() {
        // Only a validation failure counts as invalid. Any other exception from the validator
        // propagates.
        boolean bValid = true;
        try {
            validate();
        } catch (NdInvalidInstantiationException e) {
            bValid = false;
        }
        return bValid;
    }

    /**
     * Validates this element against its template.
     * @exception NdInvalidInstantiationException the element is invalid
     */
    public void validate() throws NdInvalidInstantiationException {
        (new InstantiationValidator2()).validate(this);
    }

    /**
     * Gets the allowed instantiation values in string form based on this parameter.
     * @return the allowed values
     */
    public String[] getAllowedInstantiationValues() {
        try {
            NdTemplate pTemplate = getTemplate();
            String[] sValues = null;

            NdTemplateParameter pParameter = getParameter();

            if (pTemplate.isValued()) {
                sValues = ((NdValuedTemplate)pTemplate).getAllowedValuesForParameter(pParameter, this, findTemplateOwnerElement());
            }
            // A template that is not valued, or that has no allowed values, gives an empty array,
            // never null.
            if (sValues == null) {
                sValues = new String[0];
            }
            return sValues;
        } catch (NdTemplateException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                String sMsg = NdStrings.format1("FailedToGetAllowedInstantiationValuesFor", getDisplayPath());
                System.err.println(sMsg);
                e.printStackTrace();
            }
            // When the values are invalid, the exception still carries the values that were found.
            // Those are returned instead of failing. Debug mode also prints the failure.
            if (e instanceof NdInvalidAllowedValuesException) {
                return (String[]) ((NdInvalidAllowedValuesException) e).getAllowedValues();
            } else {
                throw new NdInvalidValuesRuntimeException(e, NdStrings.format1("ErrorGettingValuesForNode", getDisplayPath()), this);
            }
        }
    }

    /**
     * Tries to get allowed instantiation values for this element.
     * @return the array of values, or an empty array if no values are
     * available
     */
    public String[] tryGetAllowedInstantiationValues() {
        try {
            return getAllowedInstantiationValues();
        } catch (NdInstantiationRuntimeException npe) {
            return new String[0];
        }
    }

    /**
     * Returns true if the node represents a valued node whose allowed values refer to templates.
     */
    public boolean isAllowedValueTemplateReference() {
        boolean result = false;

        try {
            NdTemplateParameter pParameter = getParameter();
            NdTemplate pTemplate = pParameter.getTemplate();
            // Only a valued template can answer. The result is true only when it reports kind 1
            // for this parameter.
            if (pTemplate.isValued()) {
                result = ((NdValuedTemplate)pTemplate).getValueTypeForParameter(pParameter) == 1;
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorQueryingTemplateName", getDisplayPath()), this);
        }

        return result;
    }

    /**
     * Gets allowable instantiation values based on the specified relative element path.
     *
     * @exception NdInvalidPathRuntimeException invalid path
     */
    public String[] getAllowedInstantiationValues(String path) {
        AddedElementListener listener = null;
        TemplatePath[] pPathArray;
        NdInstantiationElement pElement;
        NdTemplate pTemplate;
        String[] sRetVal = null;

        try {
            // The allowed values depend on the template at the end of the path. When no element
            // exists yet, the template is found by following each path segment from this element's
            // template, without touching the tree.
            pPathArray = TemplatePath.parse(path, getInstantiation());
            pElement = lookupPath(pPathArray);
            if (pElement != null) {
                pTemplate = pElement.getTemplate();
            } else {
                pTemplate = getTemplate();
                for (int i = 0; i < pPathArray.length; i++) {
                    pTemplate = pPathArray[i].getTemplate(pTemplate);
                    }
                }

            if (pTemplate.isValued()) {
                if (pElement != null) {
                    sRetVal = pElement.getAllowedInstantiationValues();
                } else    {
                    // Values of a valued template need an element, so a missing one is created for
                    // the query. The listener makes sure it is removed again in the finally block,
                    // whether the query succeeded or not.
                    listener = addAddedElementListener();
                    sRetVal = resolveLeafElement( path,false ).getAllowedInstantiationValues();
                }
            }
            if (sRetVal == null) {
                sRetVal = new String[0];
            }
        } catch (NdTemplateInvalidPathException e) {
            throw new NdInvalidPathRuntimeException(path, e.getException(), this);
        } catch (NdTemplateException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } catch (NdTemplateRuntimeException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } finally {
            // The listener is removed before its recorded element is read. The element stays
            // stored in the listener, so it can still be detached afterwards.
            if(listener != null) {
                removeAddedElementListener(listener);
                NdInstantiationElement pAddedElement = listener.getAddedElement();
                if(pAddedElement != null ) {
                    pAddedElement.removeFromParent();
                }
            }
        }
        return sRetVal;
    }

    /**
     * Tries to get allowable instantiation values based on the specified
     * relative element path. No exceptions are thrown.
     */
    public String[] tryGetAllowedInstantiationValues(String path) {
        try {
            return getAllowedInstantiationValues(path);
        } catch (NdInstantiationRuntimeException rte) {
            return new String[0];
        }
    }

    /**
     * Returns an array list of allowable string instantiation values that haven't been used.
     */
    public String[] getUnselectedInstantiationValues(String path) {
        NdInstantiationElement pElement = safeLookup(path);
        // The path must name a list. Any other element is rejected with the element attached to
        // the exception.
        if (pElement.isList()) {
            return ((NdInstantiationList) pElement).getUnselectedInstantiationValues();
        } else {
            throw new NdInvalidPathRuntimeException(path, NdStrings.format1("PathDoesNotReferToList", path), pElement);
        }
    }

    /**
     * Tries to returns an array of allowable string instantiation values that haven't been used.
     */
    public String[] tryGetUnselectedInstantiationValues(String path) {
        try {
            return getUnselectedInstantiationValues(path);
        } catch (NdInstantiationRuntimeException rte) {
            return new String[0];
        }
    }

    /**
     * Returns an array of allowable display values.
     * @return an array of the allowable values
     */
    public Object[] getAllowedDisplayValues() {
        try {
            NdTemplate pTemplate = getTemplate();
            NdTemplateParameter pParameter = getParameter();
            Object[] objValues;

            if (pTemplate.isValued()) {
                NdValuedTemplate pVT = (NdValuedTemplate)pTemplate;
                NdInstantiationElement pTemplateOwnerElement = findTemplateOwnerElement();
                objValues = pVT.getObjectValues(pParameter, this, pTemplateOwnerElement);
                // When the template has no values, an empty array typed to the provider's display
                // type is returned, so callers can cast it to that element type.
                if (objValues == null) {
                    Class nType = pVT.getProviderTypeInfo().getItemClass();
                    objValues = (Object[]) Array.newInstance(nType, 0);
                }
            } else {
                objValues = new Object[0];
            }
            return objValues;

        } catch (NdTemplateException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                String sMsg = NdStrings.format1("FailedToGetAllowedDisplayValuesFor", getDisplayPath());
                System.err.println(sMsg);
                e.printStackTrace();
            }
            if (e instanceof NdInvalidAllowedValuesException) {
                return ((NdInvalidAllowedValuesException) e).getAllowedValues();
            } else {
                throw new NdInvalidValuesRuntimeException(e, NdStrings.format1("ErrorGettingAllowedDisplayValues", getDisplayPath()), this);
            }
        }
    }

    /**
     * Tries to get allowable display values for this element.
     * @return the array of values, or an empty array if no values are
     * available
     */
    public Object[] tryGetAllowedDisplayValues() {
        try {
            return getAllowedDisplayValues();
        } catch (NdInstantiationRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Gets allowed display values based on the specified relative element path.
     * @return an array containing the allowed values
     *
     * @exception NdInvalidPathRuntimeException invalid path
     */
    public Object[] getAllowedDisplayValues(String path) {
        Object[] allowedValues = null;
        AddedElementListener listener = null;
        try {

            TemplatePath[] pPathArray = TemplatePath.parse(path, getInstantiation());
            NdInstantiationElement pElement = lookupPath(pPathArray);
            NdTemplate pTemplate;
            if (pElement != null) {
                pTemplate = pElement.getTemplate();
            } else {
                pTemplate = getTemplate();
                for (int i = 0; i < pPathArray.length; i++) {
                    pTemplate = pPathArray[i].getTemplate(pTemplate);
                }
            }
            if (pTemplate.isValued()) {
                if (pElement != null) {
                    allowedValues = pElement.getAllowedDisplayValues();
                } else {
                    // As in the instantiation-value variant, a missing element exists only for the
                    // length of this query.
                    listener = addAddedElementListener();
                    allowedValues = resolveLeafElement( path,false ).getAllowedDisplayValues();
                }
            } else {
                allowedValues = new Object[0];
            }
        } catch (NdTemplateInvalidPathException e) {
            throw new NdInvalidPathRuntimeException(path, e.getException(), this);
        } catch (NdTemplateException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } catch (NdTemplateRuntimeException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } finally {
            if(listener != null) {
                removeAddedElementListener(listener);
                NdInstantiationElement pAddedElement = listener.getAddedElement();
                if(pAddedElement != null ) {
                    pAddedElement.removeFromParent();
                }
            }
        }
        return allowedValues;
    }

    /**
     * Tries to get allowable display values based on the specified
     * relative element path. No exceptions are thrown.
     */
    public Object[] tryGetAllowedDisplayValues(String path) {
        try {
            return getAllowedDisplayValues(path);
        } catch (NdInstantiationRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Returns an array of allowable display values that haven't been used.
     */
    public Object[] getUnselectedDisplayValues(String path) {
        NdInstantiationElement pElement = safeLookup(path);
        if (pElement.isList()) {
            return ((NdInstantiationList) pElement).getUnselectedDisplayValues();
        } else {
            throw new NdInvalidPathRuntimeException(path, NdStrings.format1("PathDoesNotReferToList", path), pElement);
        }
    }

    /**
     * Tries to obtain an array of allowable display values that haven't been used.
     * Invalid paths yield an empty array.
     */
    public Object[] tryGetUnselectedDisplayValues(String path) {
        // Only invalid paths are absorbed here. Other runtime failures propagate, unlike the
        // instantiation-value variant, which absorbs every NdInstantiationRuntimeException.
        try {
            return getUnselectedDisplayValues(path);
        } catch (NdInvalidPathRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Removes duplicate value strings from the given array of strings.
     */
    public static String[] removeDuplicateValues(String[] srcValues) {
        // The first occurrence of each value is kept, in its original order. For example,
        // {"a","b","a","c"} gives {"a","b","c"}. The map only records which values have been seen.
        NdHashMap map = new NdHashMap(srcValues.length + 1, 1.0F);
        Vector newValues = new Vector(srcValues.length);
        for (int i = 0; i < srcValues.length; i++) {
            String value = srcValues[i];
            String curVal = (String)map.get(value);
            if (curVal == null) {
                newValues.addElement(value);
                map.put(value, value);
            }
        }
        String[] sCleansedSrcValues = new String[newValues.size()];
        newValues.copyInto(sCleansedSrcValues);
        return sCleansedSrcValues;
    }

    /**
     * Converts an instantiation value to display value.
     * @param value the instantiation value
     * @return the display value
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public Object convertStringToDisplayValue(String value) {
        try {
            NdTemplate pTemplate = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertStringToDisplayValue(this, value);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Converts a display value to the equivalent instantiation value string.
     * @param oValue the display value
     * @return the instantiation value
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public String convertDisplayValueToString(Object oValue) {
        // A String is returned unchanged, without looking up the template.
        if (oValue instanceof String) {
            return (String)oValue;
        }
        try {
            NdTemplate pTemplate  = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertDisplayValueToString(this, oValue);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Converts an instantiation value to the equivalent display value.
     * @param value a template value string
     * @return the display value
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public Object convertInstantiationValueToDisplayValue(String value) {
        try {
            NdTemplate pTemplate  = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertToDisplayValue(this, value);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Converts a display value to the equivalent instantiation value string.
     * @param oValue the display value
     * @return the instantiation value
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public String convertDisplayValueToInstantiationValue(Object oValue) {
        try {
            NdTemplate pTemplate  = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertFromDisplayValue(this, oValue);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Gets an array of allowable java values.
     * @return an array of the allowable values
     */
    public Object[] getAllowedJavaValues() {
        try {
            NdTemplate pTemplate = getTemplate();
            Object[] objValues;
            NdTemplateParameter pParameter = getParameter();

            if (pTemplate.isValued()) {
                NdValuedTemplate pVT = (NdValuedTemplate)pTemplate;
                NdInstantiationElement pTemplateOwnerNode = findTemplateOwnerElement();
                objValues = pVT.getObjectValueArray(pParameter, this, pTemplateOwnerNode);
                // When the template has no values, the empty array is typed to the provider's Java
                // type, matching the type of a full result.
                if (objValues == null) {
                    Class nType = pVT.getProviderTypeInfo().getServiceClass();
                    objValues = (Object[]) Array.newInstance(nType, 0);
                }
            } else {
                objValues = new Object[0];
            }
            return objValues;

        } catch (NdTemplateException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                String sMsg = NdStrings.format1("FailedToGetAllowedJavaValuesFor", getDisplayPath());
                System.err.println(sMsg);
                e.printStackTrace();
            }
            if (e instanceof NdInvalidAllowedValuesException) {
                return ((NdInvalidAllowedValuesException) e).getAllowedValues();
            } else {
                throw new NdInvalidValuesRuntimeException(e, NdStrings.format1("ErrorGettingAllowedJavaValues", getDisplayPath()), this);
            }
        }
    }

    /**
     * Tries to get allowable java values for this element.
     * @return the array of values, or an empty array if no values are
     * available
     */
    public Object[] tryGetAllowedJavaValues() {
        try {
            return getAllowedJavaValues();
        } catch (NdInstantiationRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Gets allowable java values based on the specified relative element path.
     *
     * @exception NdInvalidPathRuntimeException invalid path
     */
    public Object[] getAllowedJavaValues(String path) {
        NdInstantiationElement pElement;
        NdTemplate pTemplate;
        Object[] aoRetVal = null;
        AddedElementListener listener = null;

        try {
            TemplatePath[] pPathArray = TemplatePath.parse(path, getInstantiation());
            pElement = lookupPath(pPathArray);
            if (pElement != null) {
                pTemplate = pElement.getTemplate();
            } else {
                pTemplate = getTemplate();
                for (int i = 0; i < pPathArray.length; i++) {
                    pTemplate = pPathArray[i].getTemplate(pTemplate);
                    }
                }

            if (pTemplate.isValued()) {
                if (pElement != null) {
                    aoRetVal = pElement.getAllowedJavaValues();
                } else    {
                    // As in the other variants, a missing element exists only for the length of
                    // this query.
                    listener = addAddedElementListener();
                    aoRetVal = resolveLeafElement( path,false ).getAllowedJavaValues();
                }
            } else {
                aoRetVal = new Object[0];
            }
        } catch (NdTemplateInvalidPathException e) {
            throw new NdInvalidPathRuntimeException(path, e.getException(), this);
        } catch (NdTemplateException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } catch (NdTemplateRuntimeException e) {
            throw new NdInvalidPathRuntimeException(path, e, this);
        } finally {
            if(listener != null) {
                removeAddedElementListener(listener);
                NdInstantiationElement pAddedElement = listener.getAddedElement();
                if(pAddedElement != null ) {
                    pAddedElement.removeFromParent();
                }
            }
        }
        return aoRetVal;
    }

    /**
     * Tries to get allowable java values based on the specified
     * relative element path. No exceptions are thrown.
     */
    public Object[] tryGetAllowedJavaValues(String path) {
        try {
            return getAllowedJavaValues(path);
        } catch (NdInstantiationRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Returns an array of allowable java values that haven't been used.
     */
    public Object[] getUnselectedJavaValues(String path) {
        NdInstantiationElement pElement = safeLookup(path);
        if (pElement.isList()) {
            return ((NdInstantiationList) pElement).getUnselectedJavaValues();
        } else {
            throw new NdInvalidPathRuntimeException(path, NdStrings.format1("PathDoesNotReferToList", path), pElement);
        }
    }

    /**
     * Tries to obtain an array of allowable java values that haven't been used.
     * Invalid paths yield an empty array.
     */
    public Object[] tryGetUnselectedJavaValues(String path) {
        // Only invalid paths are absorbed here. Other runtime failures propagate.
        try {
            return getUnselectedJavaValues(path);
        } catch (NdInvalidPathRuntimeException npe) {
            return new Object[0];
        }
    }

    /**
     * Gets the references of the dynamic override arguments of this node's parameter.
     * Relative references are prefixed with the path of the parent node, skipping
     * an enclosing list node.
     */
    public String[] getDynamicArgumentPaths() throws NdTemplateException {
        NdTemplateParameter pParameter = getParameter();
        Vector pDynamicArgs = new Vector();
        NdProviderArg [] pArgs = pParameter.getOverrideArguments();
        int nLength = pArgs.length;
        for( int i = 0; i < nLength; i++ )  {
            if( pArgs[ i ] instanceof NdProviderDynamicArg )   {
                NdProviderDynamicArg pDynamicSource = (NdProviderDynamicArg)pArgs[ i ];
                String referenceString = pDynamicSource.getReference();

                // A relative reference is made absolute from the parent's path. A list parent is
                // skipped, so list items resolve against the list's owner. For example, an owner
                // path "orders" and the reference "id" give "orders.id". Only dynamic arguments
                // are listed, in their original order.
                if( pDynamicSource.isRelative() )   {
                    NdInstantiationElement pNode = getParent();
                    if( pNode instanceof NdInstantiationList )  {
                        pNode = pNode.getParent();
                    }
                    // A parent, or an owner when the parent is a list, is required here for every
                    // relative argument.
                    StringBuffer pNewReferenceString = new StringBuffer( pNode.getPath() );
                    pNewReferenceString.append( "." );
                    pNewReferenceString.append( referenceString );
                    referenceString = pNewReferenceString.toString();
                }

                pDynamicArgs.addElement( referenceString );
            }
        }

        String[] sRC = new String[ pDynamicArgs.size() ];
        pDynamicArgs.copyInto( sRC );
        return sRC;
    }


    /**
     * Converts an instantiation value to java object equivalent.
     * @param value the instantiation value
     * @return the java object
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public Object convertStringToJavaObject(String value) {
        try {
            NdTemplate pTemplate = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertStringToValue(this, value);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Converts a java object to the equivalent instantiation value string.
     * @param oObject the java object
     * @return the instantiation value
     * @exception NdInstantiationRuntimeException the conversion could not be made
     */
    public String convertJavaObjectToString(Object oObject) {
        try {
            NdTemplate pTemplate = getTemplate();
            if (pTemplate.isValued()) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                return pValuedTemplate.convertValueToString(this, oObject);
            } else {
                String sErrorMsg = NdStrings.format1("CannotConvertValueForInstance", getDisplayPath());
                throw new NdInstantiationRuntimeException(sErrorMsg, this);
            }
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, NdStrings.format1("ErrorConvertingValueForInstance", getDisplayPath()), this);
        }
    }

    /**
     * Appends a segment of path traversal which is used by the getPath()
     *  family of methods.
     * @param buffer the buffer to which the segment is appended
     * @param b48CharacterConstraint set when the uid path is requested
     * @param b32CharacterConstraint set when the display path is requested
     * @return the parent element
     */
    /*package*/ abstract NdInstantiationElement appendPathSegment(StringBuffer buffer, boolean b48CharacterConstraint, boolean b32CharacterConstraint);

    /**
     * Gets a path representing the absolute position of this element in the instance hierarchy.
     * The format of the returned string is a '.'-separated representation of the absolute path
     * in the instance graph. The path does not contain the name of the root node.
     */
    public String getPath() {
        return getPath(false);
    }

    /**
     * Gets the absolute path using uid path values.  Convenience method.
     */
    public String getUidPath() {
        return getPath(true);
    }

    /**
     * Get the absolute path.
     * @param useUid if true, then uid path values are used
     */
    public String getPath(boolean useUid) {
        // Segments are collected from this node upward, so each one must be put in front of the
        // buffer. The separator goes in before the next segment is prepended. For a path a.b.c the
        // buffer holds "c", then ".c", then "b.c", then "a.b.c". The root adds nothing because the
        // loop stops at the node with no parent.
        StringBuffer sBuffer = new StringBuffer();
        NdInstantiationElement pElement = this ;
        while (pElement.getParent() != null) {
            if (sBuffer.length() != 0) {
                sBuffer.insert(0, ".");
            }
            // appendPathSegment returns the element to continue from, which is normally the
            // parent. An element may skip levels by returning a higher ancestor.
            pElement = pElement.appendPathSegment(sBuffer, useUid, false);
        }
        return sBuffer.toString();
    }

    /**
     * Gets a path representing the position of this element relative to another element in the
     * instance graph. The format of the returned string is a '.'-separated representation of the
     * absolute path in the instance graph. If the instantiation is not a parent of, or is not this
     * element, an exception is thrown. The path of the instantiation context node is not included
     * in the returned value.
     */
    public String getPathFrom(NdStructuredInstance instantiation) {
        NdInstantiationElement pElement = this ;
        StringBuffer sBuffer = new StringBuffer();
        // The walk stops at the given node or at the root. Reaching the root without meeting the
        // given node means it is not this element or an ancestor, and that is rejected. When the
        // given node is this element, the result is the empty string.
        while ((pElement != instantiation) && (pElement.getParent() != null)) {
            if (sBuffer.length() != 0) {
                sBuffer.insert(0, ".");
            }
            pElement = pElement.appendPathSegment(sBuffer, false, false);
        }
        if (pElement != instantiation) {
            throw new IllegalArgumentException();
        }
        return sBuffer.toString();
    }

    /**
     * Gets a path representing the absolute position of this element in the instance graph. The format
     * of the returned string is a '.'-separated representation of the path in the instance graph. The
     * path does not contain the name of the root node.
     */
    public String getDisplayPath() {
        StringBuffer sBuffer = new StringBuffer();
        NdInstantiationElement pElement = this ;
        while (pElement.getParent() != null) {
            if (sBuffer.length() != 0) {
                sBuffer.insert(0, ".");
            }
            // This is the same walk as getPath, but each segment is asked for in display form.
            pElement = pElement.appendPathSegment(sBuffer, false, true);
        }
        return sBuffer.toString();
    }

    /**
     * Gets the source for this element by querying the element's parameter.
     * @exception NdTemplateException source could not be retrieved from template
     */
    public NdInstantiationElementSource getSource() throws NdTemplateException {
        NdTemplateParameter pParam = tryGetParameter();
        if (pParam == null){
            // An element that is not linked to a parameter has no source. In that case callers
            // such as loadFromSource report false instead of failing.
            return null;
        }

        NdInstantiationElementSource pSource = pParam.createSource();
        // Only list parameters are checked. The same parameter describes both the list node and
        // its items, and the source is kept only for the element whose list-ness matches what the
        // source produces. The current element is pushed so the source can inspect it, and it is
        // always popped.
        if (pSource != null && pParam.isList()) {
            NdProviderContext pCtx = getInstantiation().getManager().getProviderContext();
            pCtx.pushCurrentElement(this);
            try {
                if (isList() != pSource.producesList(pCtx)) {
                    pSource = null;
                }
            } finally {
                pCtx.popCurrentElement();
            }
        }
        return pSource;
    }

    /**
     * Loads this element from the source that is given by the parameter.
     * @return true if a source was found, false otherwise
     * @exception NdTemplateException could not extract the source from the template
     */
    public boolean loadFromSource() throws NdTemplateException {
        NdInstantiationElementSource pSource = getSource();
        if (pSource == null) {
            return false;
        }

        NdInstantiationElement pElem;
        NdProviderContext pProvCtx = getInstantiation().getManager().getProviderContext();
        pProvCtx.pushCurrentElement(this);
        NdTemplateException ex = null;
        try {
            pSource.reset(pProvCtx);
            pSource.setArgs(pProvCtx, buildProviderArguments());
            pElem = pSource.getInstantiationElement(pProvCtx);
        } catch (NdTemplateException e) {
            Throwable pCause = e.getException();
            // A link failure carries the instantiation that was loaded before the failure. That
            // partial result is applied and the exception is rethrown afterwards. Any other
            // template failure propagates at once, without applying anything.
            if (pCause instanceof NdTemplateLinkException) {
                pElem = ((NdTemplateLinkException)pCause).getInstantiation();
                ex = e;
            } else {
                throw e;
            }
        } finally {
            pProvCtx.popCurrentElement();
        }

        // always apply the element; if a template error was found, rethrow it later
        applyLoadedElement(pElem);
        if (ex != null) {
            throw ex;
        }

        // True is returned only when a source exists and loading finished without a link error.
        return true;
    }

    /**
     * Saves this element to the source that is given by the parameter.
     * @return true if a source was found, false otherwise
     * @exception NdTemplateException could not extract the source from the template
     */
    public boolean saveToSource() throws NdTemplateException {
        NdInstantiationElementSource pSource = getSource();
        if (pSource == null) {
            return false;
        }

        // This must run on an element under an NdInstantiation, otherwise getInstantiation returns
        // null. Unlike loading, the current element is not pushed here.
        NdProviderContext pProvCtx = getInstantiation().getManager().getProviderContext();
        pSource.reset(pProvCtx);
        pSource.setArgs(pProvCtx, buildProviderArguments());
        pSource.storeInstantiationElement(pProvCtx, this);

        return true;
    }

    /**
     * Gets the source information for this element's source.
     * @return null, if no source is provided
     */
    public NdSourceInfo getSourceInfo() throws NdTemplateException {
        NdInstantiationElementSource pSource = getSource();
        if (pSource == null) {
            return null;
        }

        NdProviderContext pProvCtx = getInstantiation().getManager().getProviderContext();
        pProvCtx.pushCurrentElement(this);
        try {
            pSource.reset(pProvCtx);
            pSource.setArgs(pProvCtx, buildProviderArguments());
            return pSource.getSourceInfo(pProvCtx);
        } finally {
            pProvCtx.popCurrentElement();
        }
    }

    private NdProviderStaticArg[] buildProviderArguments() throws NdTemplateException {
        NdTemplateParameter pParam = getParameter();
        NdProviderStaticArg[] pSrcArgs = pParam.getRawSourceArguments();
        NdProviderStaticArg[] pParentSrcArgs;

        // A parameter without raw arguments counts as zero arguments rather than null, so the copy
        // below always has an array to read from.
        if (pSrcArgs == null) {
            pSrcArgs = new NdProviderStaticArg[0];
        }

        // items of a list parameter also receive the source arguments of their list
        if (pParam.isList() && !isList()) {
            NdInstantiationElement pParentNode = getParent();
            pParentSrcArgs = pParentNode.getSourceArguments();
        } else {
            pParentSrcArgs = new NdProviderStaticArg[0];
        }

        NdProviderStaticArg[] pNodeSrcArgs = getSourceArguments();

        // The combined order is fixed: the parameter's raw source arguments, then the parent
        // list's arguments, then this node's own. For example, 2 raw, 1 parent and 1 own argument
        // give 4 entries, at indexes 0-1, 2 and 3.
        NdProviderStaticArg[] pAllArgs =
                new NdProviderStaticArg[pSrcArgs.length + pParentSrcArgs.length + pNodeSrcArgs.length];

        int nPos = 0;

        System.arraycopy(pSrcArgs, 0, pAllArgs, nPos, pSrcArgs.length);
        nPos += pSrcArgs.length;

        System.arraycopy(pParentSrcArgs, 0, pAllArgs, nPos, pParentSrcArgs.length);
        nPos += pParentSrcArgs.length;

        System.arraycopy(pNodeSrcArgs, 0, pAllArgs, nPos, pNodeSrcArgs.length);

        return pAllArgs;
    }

    public Object clone() {
        try {
            // The parent is cleared so that the copy starts detached and can be attached
            // elsewhere. Every other field of this class, including the template element, is
            // shared with the original.
            NdInstantiationElement pNode = (NdInstantiationElement) super.clone();
            pNode.parent = null;
            return pNode;
        } catch (CloneNotSupportedException e) {
            throw new NdInstantiationRuntimeException(NdStrings.format1("CouldNotCloneInstNode", getDisplayPath()), this);
        }
    }

    abstract void applyLoadedElement(NdInstantiationElement pLoadedElem) throws NdTemplateException;

    /**
     * Visits this element.
     */
    public abstract void accept(NdInstantiationVisitor ndvVisitor) throws NdInstantiationException;

    /**
     * Returns the content section that corresponds to the given navigation path.
     * The section resolution starts from this instantiation element.
     *
     * @param path       the navigation path to the section
     * @param validateArgs if false, provider argument validation is disabled while resolving
     * @param continueOnError passed to the resolver as its continue-on-error setting
     * @param filter the content filter for the resolver, or null to leave the resolver's filter unchanged
     */
    public NdContentSection resolveContentSection(String path, boolean validateArgs,
            boolean continueOnError, NdContentFilter filter) throws NdTemplateException,
            NdTemplateResolveException {
        return resolveContentSection(path, validateArgs, continueOnError, filter, false);
    }

    /**
     * Returns the content section that corresponds to the given navigation path.
     * The section resolution starts from this instantiation element.
     *
     * @param path       the navigation path to the section
     * @param validateArgs if false, provider argument validation is disabled while resolving
     * @param continueOnError passed to the resolver as its continue-on-error setting
     * @param filter the content filter for the resolver, or null to leave the resolver's filter unchanged
     * @param bThrowExceptionOnMissingSection indicates whether exceptions should be thrown
     *              for missing sections (false=ignore missing sections)
     */
    public NdContentSection resolveContentSection(String path, boolean validateArgs,
            boolean continueOnError, NdContentFilter filter, boolean bThrowExceptionOnMissingSection)
            throws NdTemplateException, NdTemplateResolveException {
        return resolveContentSection(path, validateArgs, continueOnError, filter,
            bThrowExceptionOnMissingSection, new ContentResolver());
    }

    /**
     * Returns the content section that corresponds to the given navigation path.
     * The section resolution starts from this instantiation element. A recursive
     * resolution of the same path from the same element throws
     * <code>NdRecursiveResolveException</code>.
     *
     * @param path       the navigation path to the section
     * @param validateArgs if false, provider argument validation is disabled while resolving
     * @param continueOnError passed to the resolver as its continue-on-error setting
     * @param filter the content filter for the resolver, or null to leave the resolver's filter unchanged
     * @param bThrowExceptionOnMissingSection indicates whether exceptions should be thrown
     *              for missing sections (false=ignore missing sections)
     * @param resolver the resolver to use when resolving the content
     */
    public NdContentSection resolveContentSection(String path, boolean validateArgs,
            boolean continueOnError, NdContentFilter filter, boolean bThrowExceptionOnMissingSection,
                                                  ContentResolver resolver)
            throws NdTemplateException, NdTemplateResolveException {

        // Recursion key for one resolve call. Two keys match only for the same element instance
        // (identity, not equals), an equal path and the same validate flag. The hash uses only the
        // element, so keys for the same element share a bucket and are told apart by equals.
        class ResolveKey {
            private NdInstantiationElement element;
            private String path;
            private boolean validate;

            ResolveKey(NdInstantiationElement element, String path, boolean validate) {
                this.element = element;
                this.path = path;
                this.validate = validate;
            }

            public int hashCode() {
                return element.hashCode();
            }

            /**
             * A key compared with any other type gives false, because the failed cast is caught
             * instead of tested with instanceof.
             */
            public boolean equals(Object obj) {
                try {
                    ResolveKey other = (ResolveKey) obj;
                    return element == other.element && path.equals(other.path) &&
                            validate == other.validate;
                } catch (ClassCastException e) {
                    return false;
                }
            }
        }

        ResolveKey key = new ResolveKey(this, path, validateArgs);

        // The registry of resolve calls in progress is shared through the manager, so it must
        // already exist as an NdHashMap under this property name. It spans every element of the
        // instantiation, which lets a resolve that comes back through another element still be
        // detected.
        NdHashMap resolveInvocations = (NdHashMap)getManager().getProperty( "ResolveInvocations" );
        // An entry for the same element, path and validate flag means this resolve is already
        // running further up the stack. Resolving again would loop, so the call is refused.
        if (resolveInvocations.get(key) != null) {
            throw new NdRecursiveResolveException( this, path );
        }

        boolean bOldValidateValue = false;
        NdProviderContext pProviderContext = getProviderContext();
        // Provider validation is switched off only for the length of this call. The old value is
        // kept so an outer setting survives.
        if (!validateArgs) {
            bOldValidateValue = pProviderContext.getValidate();
            pProviderContext.setValidate(false);
        }

        // The key is registered first so that any nested resolve of the same section started by
        // the resolver below finds it.
        try {
            resolveInvocations.put(key, this);
            resolver.setTemplate(getTemplate());
            resolver.setInstantiationElement(this);
            resolver.setContinueOnError(continueOnError);
            if (filter != null) {
                resolver.setContentFilter(filter);
            }
            return resolver.resolve(path, bThrowExceptionOnMissingSection);
        } finally {
            // The key is removed on every exit, including a failure, so a failed resolve never
            // blocks later resolves of the same section. The validate flag is restored only when
            // this call changed it.
            resolveInvocations.remove( key );

            if (!validateArgs) {
                pProviderContext.setValidate(bOldValidateValue);
            }
        }
    }

    /**
     * Generates the specified content section.
     * @param path the target section
     * @param validateArgs whether or not to validate the arguments
     * @param continueOnError whether or not to continue generation when errors are encountered
     * @param generator the section generator
     */
    public String generateSection(String path, boolean validateArgs,
                                  boolean continueOnError,
                                  NdContentGenerator generator)
        throws NdTemplateException, NdTemplateResolveException {
        // A section that cannot be found gives null instead of generated text.
        NdContentSection pSection = resolveContentSection(path, validateArgs, continueOnError, null);
        if (pSection == null) {
            return null;
        }

        return pSection.generate(generator);
    }

    /**
     * Generates the specified content section.
     * @param path the target section
     * @param generator the section generator
     * @exception NdTemplateException if an exception occurs getting section
     * @exception NdTemplateResolveException if an exception occurs resolving section
     */
    public String generateSection(String path, NdContentGenerator generator)
        throws NdTemplateException, NdTemplateResolveException {
        NdContentSection pSection = resolveContentSection(path, true, false, null);
        if (pSection == null) {
            return null;
        }

        return pSection.generate(generator);
    }

    /**
     * Generates the specified content section without an explicit generator and
     * returns the text that is resolved.
     * @param path the target section
     * @exception NdTemplateException if an exception occurs getting section
     * @exception NdTemplateResolveException if an exception occurs resolving section
     */
    public String generateSection(String path)
        throws NdTemplateException, NdTemplateResolveException {
        // No generator is passed on; resolution runs with validation on and stops at the first
        // error.
        return generateSection(path, null);
    }

    public NdInstantiationElement[] createChildInstances() {

        NdStructuredTemplate pTemplate = null;
        NdInstantiationElement[] pElements = null;

        // A structured template element that is not itself a template has its template looked up.
        // Failures in that lookup leave no template, and the result is then null.
        NdTemplateElement pTemplateElement = getReferencedElement();
        if (pTemplateElement != null) {
            if (pTemplateElement instanceof NdStructuredTemplate) {
                pTemplate = ((NdStructuredTemplate)pTemplateElement);
            } else if (pTemplateElement.isParameter()) {
                try {
                    pTemplate = ((NdStructuredTemplate)pTemplateElement.getTemplate());
                } catch (NdTemplateException te) {
                    // do nothing, just keep pTemplate null
                } catch (ClassCastException e) {
                    // do nothing, just keep pTemplate null
                }
            }
        }

        // The result is null, not empty, when there is no structured template or it lists no
        // parameters. Parameters that already have a child element are skipped. The new elements
        // are not attached to this node.
        if (pTemplate != null) {
            NdTemplateParameter[] pParameters = pTemplate.getInstantiableParameters();
            if (pParameters != null) {
                Vector vElements = new Vector(pParameters.length);
                for (int i = 0; i < pParameters.length; i++) {
                    if (!hasElementForParameter(pParameters[i])) {
                        vElements.addElement(createInstantiableElement(pParameters[i]));
                    }
                }
                pElements = new NdInstantiationElement[vElements.size()];
                vElements.copyInto(pElements);
            }
        }
        return pElements;
    }

    private boolean hasElementForParameter(NdTemplateParameter pParameter) {

      NdInstantiationElement[] pChildren = getElements();

      for (int i = 0; i < pChildren.length; i++) {
        // Children are matched to parameters by identity of their referenced element.
        NdTemplateElement pChildTemplate = pChildren[i].getReferencedElement();
        if (pChildTemplate != null && pChildTemplate == pParameter) {
          return true;
        }
      }

      return false;
    }

    private NdInstantiationElement createInstantiableElement(NdTemplateParameter pParameter) {
        NdInstantiationElement pElement = null;

        try {
            NdParameterReference pReference = pParameter.getReference();
            // A parameter that is not instantiable produces null.
            if (pParameter.isInstantiable()) {
                if (pParameter.isList()) {
                    if (!pParameter.isSelection()) {
                        pElement = new NdInstantiationList(pReference);
                    } else {
                        pElement = new NdSelectableInstantiationList(pReference);
                    }
                } else {
                    NdTemplate pTemplate = pParameter.getTemplate();
                    if (pTemplate.isValued()) {
                        pElement = new NdValuedInstance(pReference);
                    } else {
                        pElement = new NdStructuredInstance(pReference);
                    }
                }
                // The new element is linked to its parameter while it is still detached, so the
                // parameter registers the element itself.
                pElement.setTemplateElement(pParameter);
            }
        } catch (NdTemplateException npe) {
            throw new NdInstantiationRuntimeException(npe, this);
        }
        return pElement;
    }

    /**
     * Returns the number of instantiable parameters obtained from this instantiation element.
     */
    public int getInstantiableParameterCount() {
        NdTemplateElement pTemplateElement = getReferencedElement();
        // Only a referenced element that is itself a structured template is counted. Unlike
        // createChildInstances, structured template elements that are not templates give 0.
        if ( pTemplateElement != null && pTemplateElement instanceof NdStructuredTemplate )  {
            NdTemplateParameter[] pParameters = ((NdStructuredTemplate)pTemplateElement).getInstantiableParameters();
            if ( pParameters != null )  {
                return pParameters.length;
            }
        }
        return 0;
    }

    /**
     * Convenience method indicating whether this element is (collection of) reference(s) of type list.
     */
    public boolean isTemplateReferenceList() {
        // Both list helpers accept only list nodes.
        if (!isList()) {
            throw new NdInstantiationRuntimeException(NdStrings.getString("NodeIsNotList"), this);
        }
        try {
            NdTemplate pTemplate = dereference().getTemplate();
            return pTemplate.isValued() && pTemplate.referencesTemplateFor(this);
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * An instantiation node representing a list may be viewed as a list of items, with different requirements depending on whether the
     * items or selective. This method return the (empty) node that can be added to an as item or selected as selection.
     *
     * The unassigned instance will not be added to the list automatically. Besides getting the node, it will also link itself to the appropriate template element.
     */
    public NdInstantiationElement createItemOrSelectionForList() {
        if (!isList()) {
            throw new NdInstantiationRuntimeException(NdStrings.getString("NodeIsNotList"), this);
        }

        try {
            NdTemplate pTemplate = dereference().getTemplate();

            NdInstantiationElement pElement;
            if (pTemplate.isValued() ) {
                NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pTemplate;
                NdTemplateParameter pParameter = getParameter();
                // Items that reference templates start as structured instances with no reference
                // or link, to be set later. Plain valued items are bound to the parameter's
                // template reference. Non-valued lists get a structured instance bound to the
                // list's template. None of them is added to the list.
                if (pValuedTemplate.referencesTemplateFor(this)) {
                    pElement = new NdStructuredInstance(null);
                } else {
                    NdRepositoryItemReference pTemplateReference = pParameter.getTemplateReference();
                    pElement = new NdValuedInstance(pTemplateReference);

                    pElement.setTemplateElement(pValuedTemplate);
                }
            } else {
                NdRepositoryItemReference pReference = pTemplate.getReference();
                pElement = new NdStructuredInstance(pReference);
                pElement.setTemplateElement(pTemplate);
            }
            return pElement;
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Deletes all children of this node and sets the template element reference to the given value.
     */
    public void deleteChildrenAndResetReference(NdRepositoryItemReference pTemplateElement) {

        // Only structured nodes that reference a template are accepted. Lists, valued nodes and
        // parameter-bound nodes are refused before anything is removed.
        if (isList() || isValued() || !referencesTemplate()) {
            throw new NdInstantiationRuntimeException(NdStrings.getString("CurrentlyOnlyStructuredInstances"), this);
        }

        NdInstantiationElement[] pElements = getElements();
        for (int i = 0; i < pElements.length; i++) {
            removeChild(pElements[i]);
        }

        try {
            // The reference is stored before any lookup. A null or empty reference ends the call
            // with the children removed and no template looked up.
            setTemplateElementReference(pTemplateElement);
            if ((pTemplateElement == null) || (pTemplateElement.toString().length() == 0)) {
                return;
            }

            if (pTemplateElement.isInternal()) {
                NdInstantiationElement pParentNode = getParent();
                // For a list of template references, an internal reference is resolved in the
                // scope of the list's parameter and not through the parent's template.
                if (pParentNode.isList() && pParentNode.getTemplate().valueIsTemplateReference()) {
                    // For a collection of template references, look the template up in the parameter's scope.
                    NdAbstractParameter pParameter = (NdAbstractParameter)pParentNode.dereference();
                    NdTemplate pRepositoryItem = pParameter.lookupReferencedTemplate(pTemplateElement);
                    NdTemplate pParameterRootTemplate = pParameter.getContainingTemplate();

                    // If the template has a different root template than the parameter, use the template's own reference.
                    if (pRepositoryItem.getRootTemplate() != pParameterRootTemplate.getRootTemplate()) {
                        setTemplateElementReference(pRepositoryItem.getReference());
                    }

                    setTemplateElement(pRepositoryItem);
                    return;
                }
            }

            // Every other reference is resolved relative to the parent's template, so this node
            // must have a parent.
            setTemplateElement(pTemplateElement.lookupTemplate(getParent().getTemplate()));
        } catch (NdInvalidTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Determines whether both references resolve to the same template, looked up from
     * the template of this node's referenced element.
     */
    /*package*/ boolean isSameTemplate(NdRepositoryItemReference pOldTemplateElement, NdRepositoryItemReference pNewTemplateElement) {
        NdTemplateElement pOldTemplateElementNode = getReferencedElement();
        // The lookup starts from the referenced element itself when it is a template. Otherwise it
        // starts from the template that contains it. The two references count as the same only
        // when both resolve to one non-null template instance.
        NdTemplate pTemplate = !pOldTemplateElementNode.isParameter() ?
                (NdTemplate)pOldTemplateElementNode : pOldTemplateElementNode.getContainingTemplate();
        NdTemplate pOldLookedupTemplate = pTemplate.tryLookup(pOldTemplateElement);
        NdTemplate pNewLookedupTemplate = pTemplate.tryLookup(pNewTemplateElement);
        return (pOldLookedupTemplate != null && pOldLookedupTemplate == pNewLookedupTemplate);
    }

    /**
     * Determines whether the named template and the given reference resolve to the same template.
     */
    /*package*/ boolean isSameTemplateNamed(String templateElement, NdRepositoryItemReference newTemplateElement) {
        // The named template is turned into a reference through the manager's factory, so this
        // element must be under an NdInstantiation.
        return isSameTemplate(newTemplateElement, getManager().getReferenceFactory().createRepositoryItemReference(templateElement));
    }

    /**
     * Returns the internal child array.
     */
    /*package*/ abstract NdInstantiationElement[] getChildArray();
    /*package*/ abstract void setChildArray(NdInstantiationElement[] children);

    void appendChild(NdInstantiationElement child) throws NdInstantiationException {
        NdInstantiationElement[] pArray = getChildArray();
        NdInstantiationElement[] pNewArray;
        // A container with no array yet gets one of length 1. The new child always takes the last
        // index, and that index is sent with the event.
        if (pArray == null) {
            pNewArray = new NdInstantiationElement[1];
        } else {
            pNewArray = new NdInstantiationElement[pArray.length + 1];
            System.arraycopy(pArray, 0, pNewArray, 0, pArray.length);
        }
        pNewArray[pNewArray.length - 1] = child;
        setChildArray(pNewArray);
        child.attachToParent(this);
        fireStructureChanged(child, null, pNewArray.length - 1);
    }

    void setChildAt(NdInstantiationElement child, int index) throws NdInstantiationException {
        NdInstantiationElement[] pArray = getChildArray();
        NdInstantiationElement[] pNewArray;
        // Setting past the end grows the array to index + 1 and leaves the gap empty. For example,
        // with length 2 and index 4 the new length is 5, and slots 2 and 3 hold null. An index
        // inside the array replaces that slot in place.
        if (pArray == null) {
            pNewArray = new NdInstantiationElement[index + 1];
        } else if (index > pArray.length - 1) {
            pNewArray = new NdInstantiationElement[index + 1];
            System.arraycopy(pArray, 0, pNewArray, 0, pArray.length);
        } else {
            pNewArray = pArray;
        }
        // The replaced element goes into the event as the old value. It may be null when the slot
        // was empty.
        NdInstantiationElement pOldElement = pNewArray[index];
        pNewArray[index] = child;
        setChildArray(pNewArray);
        // The child is attached before the event fires, so listeners see it with its parent set.
        child.attachToParent(this);
        fireStructureChanged(child, pOldElement, index);
    }

    protected static void replaceElementInContainer(NdInstantiationElement pContainer, NdInstantiationElement pOldNode, NdInstantiationElement pNewNode) throws NdInstantiationException {
        NdInstantiationElement[] pArray = pContainer.getChildArray();
        if (pArray != null) {
            NdInstantiationElement pRootNode = pContainer.getRootElement();
            for (int i = 0; i < pArray.length; i++) {
                NdInstantiationElement pCurrentNode = pArray[i];
                // Only the first identical entry is replaced, and nothing happens when the old
                // node is not in the container. The root is found once and passed on, so linking
                // the new node does not walk up again.
                if (pOldNode == pCurrentNode) {
                    pArray[i] = pNewNode;
                    pNewNode.linkToParent(pContainer, pRootNode);
                    pContainer.fireStructureChanged(pNewNode, pOldNode, i);
                    break;
                }
            }
        }
    }

    /** Obtains a copy of the elements in the given container.
      * @param pContainer the container
      */
    protected static NdInstantiationElement[] copyElementsInContainer(NdInstantiationElement pContainer) {
        NdInstantiationElement[] pArray = pContainer.getChildArray();
        NdInstantiationElement[] pCopy;

        // A container with no child array yields an empty copy, never null. Changes to the copy do
        // not reach the container.
        if (pArray == null) {
            pCopy = new NdInstantiationElement[0];
        } else {
            pCopy = new NdInstantiationElement[pArray.length];
            System.arraycopy(pArray, 0, pCopy, 0, pArray.length);
        }
        return pCopy;
    }

    /** Determines whether the given element is deleted from the container.
      * @param pContainer the container
      * @param pElementToFind the element to find
      */
    protected static boolean isElementDeletedFromContainer(NdInstantiationElement pContainer,
      NdInstantiationElement pElementToFind) {
        // A container with no child array counts every element as deleted.
        NdInstantiationElement[] pArray = pContainer.getChildArray();
        if (pArray != null) {
            for (int i = 0; i < pArray.length; i++) {
                if (pElementToFind == pArray[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean detachChild(NdInstantiationElement child) throws NdInstantiationException {
        boolean result = false;
        NdInstantiationElement[] pArray = getChildArray();
        if (pArray != null) {
            for (int i = 0; i < pArray.length; i++) {
                // Only the first identical entry is removed, and the rest shift down by one. For
                // example, removing index 1 of 4 copies index 0, then indexes 2-3 into slots 1-2.
                // The event carries the child as the old value and null as the added one. The
                // child's own parent field is not cleared here.
                if (child == pArray[i]) {
                    NdInstantiationElement[] pNewArray = new NdInstantiationElement[pArray.length - 1];
                    System.arraycopy(pArray, 0, pNewArray, 0, i);
                    System.arraycopy(pArray, i + 1, pNewArray, i, pArray.length - i - 1);
                    setChildArray(pNewArray);
                    fireStructureChanged(null, child, i);
                    result = true;
                    break;
                }
            }
        }

        // Source arguments stored for the child are dropped even when the child was not found in
        // the array.
        removeSourceArgument(child);

        return result;
    }

    /**
     * Removes any source arguments on this parameter for the specified child.
     * @param child element to remove arguments for
     */
    /*package*/ void removeSourceArgument(NdInstantiationElement child) {
        NdInstantiation pInstantiation = getInstantiation();
        if (pInstantiation != null) {
            NdHashMap pSourceArgs = pInstantiation.getSourceArgs();
            if (pSourceArgs != null) {
                // Source arguments are kept in the instantiation, keyed by the element itself.
                // Only the child's own entry is removed.
                pSourceArgs.remove(child);
            }
        }
    }

}
