package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdDefRuleBaseResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.NdWrappedThrowable;

/**
 * Default rule base metaphor resource.
 */
public class NdRuleBaseMetaphorResource extends NdDefRuleBaseResource
    implements NdMetaphorResource, NdTemplateResourceConstants,
            NdInstantiationModelListener
{
    /**
     * Cache of the generated text. Any modification or instantiation change event clears it so the
     * next getText regenerates.
     */
    private boolean textLoaded;
    private String cachedText;

    private NdInstantiation instantiation;
    private NdInstantiationElement cachedMetaphorElement;
    private NdTemplateResourceSupport support;
    private String instantiationName;
    private String metaphorElementPath;
    private boolean instantiationModified;
    private boolean templateModified;
    /**
     * While a load or clone runs, setLocation does not write the instantiation and element
     * properties.
     */
    private boolean loadInProgress;
    private boolean cloning;

    /**
     * Creates a <code>NdRuleBaseMetaphorResource</code> instance
     */
    public NdRuleBaseMetaphorResource()
    {
        setReader(new NdMetaphorResourceReader());
        setWriter(new NdMetaphorResourceWriter());
        support = new NdTemplateResourceSupport(this);
        loadInProgress = false;
        cloning = false;
    }

    /**
     * Returns the metaphor type supported by this object. Override if necessary
     * for non-standard template types (and use one of the local type id values).
     *
     * @return the metaphor type supported by this object.
     * @throws NdResourceException if the metaphor type cannot be determined
     * @see #METAPHOR_RESOURCE_DECTABLE
     * @see #METAPHOR_RESOURCE_DECTREE
     * @see #METAPHOR_RESOURCE_SCORE_MODEL
     */
    public int getMetaphorType()
        throws NdResourceException
    {
        return resolveMetaphorType(instantiation);
    }

    /**
     * Uses the given instantiation's template, else the support's template. Returns -1 when there
     * is no template, the type info is not one of the three known strings, or the template throws.
     */
    private int resolveMetaphorType(NdInstantiation instantiation)
        throws NdResourceException
    {
        try {
            NdTemplate template;
            if (instantiation != null) {
                template = instantiation.getTemplate();
            }
            else {
                template = support.getTemplate();
            }
            if (template == null) {
                return -1;
            }
            if (template.getTemplateTypeInfo().equals
                ("Decision Table Template")) {
                return METAPHOR_RESOURCE_DECTABLE;
            }
            else if (template.getTemplateTypeInfo().equals
                ("Decision Tree Template")) {
                return METAPHOR_RESOURCE_DECTREE;
            }
            else if (template.getTemplateTypeInfo().equals
                ("Score Model Template")) {
                return METAPHOR_RESOURCE_SCORE_MODEL;
            }
            return -1;
        } catch (NdTemplateException e) {
            return -1;
        }
    }

    /**
     * Gets the template resource support object
     *
     * @return the template resource support object
     */
    public NdTemplateResourceSupport getSupport()
    {
        return support;
    }

    /**
     * Sets the resource location. Subclasses may override to perform extra
     * processing, call super.setLocation().
     *
     * @param location the resource location
     */
    public void setLocation(String location)
    {
        // The old location is read before super.setLocation replaces it, so support receives both.
        String oldLocation = getLocation();
        super.setLocation(location);
        try {
            support.addResource(location, oldLocation);
            // During a load, postLoad reads the properties back instead. During a clone, postClone
            // sets them.
            if (!loadInProgress && !cloning) {
                // store the known properties under the new location
                if (instantiationName != null) {
                    support.setResourceProperty("instantiation", instantiationName);
                }
                if (metaphorElementPath != null) {
                    support.setResourceProperty("metaphor-element", metaphorElementPath);
                }
            }
        } catch (NdResourceException e) {
            // setLocation cannot throw checked exceptions, so resource errors surface as a runtime
            // wrapper.
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Sets the parent resource. Subclasses may override to perform extra
     * processing, call super.setParent().
     *
     * @param parent the parent resource
     */
    public void setParent(NdResource parent)
    {
        // support is bound to the parent before the superclass records it.
        support.bindParent(parent);
        super.setParent(parent);
    }

    /**
     * Returns whether this resource has persistent text content
     *
     * @return whether this resource has persistent text content
     */
    public boolean isStringBased()
    {
        return false;
    }

    /**
     * Sets the object modified flag and discards the cached text. Subclasses
     * may override as necessary, calling the superclass implementation to ensure
     * the base modified flag is set appropriately.
     *
     * @param modified the resource modified flag
     */
    public void setModified(boolean modified)
    {
        // Any change of the modified flag, even to false, discards the cached text.
        textLoaded = false;
        cachedText = null;
        super.setModified(modified);
    }

    /**
     * Prepares this object for loading. Suspends the template resource support
     * and marks a load as being in progress.
     *
     * @param resource the resource
     * @param qualifier the load qualifier
     * @throws NdResourceException if an error occurs
     */
    protected void preLoad(NdResource resource, String qualifier)
        throws NdResourceException
    {
        super.preLoad(resource, qualifier);
        // loadInProgress stays set until postLoad, so setLocation calls made during loading do not
        // store stale names.
        support.suspend();
        loadInProgress = true;
    }

    /**
     * Performs any post-processing after the resource is loaded. Resumes the
     * template resource support and reads back the stored instantiation and
     * metaphor element properties.
     *
     * @param resource the resource
     * @param qualifier the load qualifier
     * @throws NdResourceException if an error occurs
     */
    protected void postLoad(NdResource resource, String qualifier)
        throws NdResourceException
    {
        super.postLoad(resource, qualifier);
        support.resume();
        // The names are read only after support resumes, and the load flag is cleared last.
        instantiationName = support.getResourceProperty("instantiation");
        metaphorElementPath = support.getResourceProperty("metaphor-element");
        loadInProgress = false;
    }

    /**
     * Called before the method implementing a particular overload of the
     * {@link NdResource#clone clone} method begins executing.
     *
     * @param target the object to be cloned into this object
     * @throws NdResourceException if an error occurs
     */
    protected void preClone(NdResource target)
        throws NdResourceException
    {
        // Set before the superclass clone steps so that any setLocation they make skips property
        // writes.
        cloning = true;
        super.preClone(target);
        support.shareState(target);
    }

    /**
     * Called after the method implementing a particular overload of the
     * {@link NdResource#clone clone} method completes execution. Copies the
     * instantiation, metaphor element, template and connection parameters.
     *
     * @param target the object to be cloned into this object
     * @throws NdResourceException if an error occurs
     */
    protected void postClone(NdResource target)
        throws NdResourceException
    {
        // Cleared before the copying below, so later setLocation calls write properties again.
        cloning = false;
        super.postClone(target);
        try {
            NdRuleBaseMetaphorResource resource = (NdRuleBaseMetaphorResource)target;
            NdInstantiation instantiation = resource.getInstantiation();
            if (instantiation != null) {
                // The instantiation is cloned, not shared, and marked modified so that save writes
                // the copy under the source's name. The element is kept by path and looked up in
                // the cloned instantiation.
                setInstantiation((NdInstantiation)instantiation.clone(),
                    resource.instantiationName);
                if (resource.getMetaphorElement() != null) {
                    metaphorElementPath = resource.getMetaphorElement().getPath();
                    cachedMetaphorElement = null;
                    support.setResourceProperty("metaphor-element", metaphorElementPath);
                }
                setInstantiationModified(true);
            }
            NdTemplate template = resource.getTemplate();
            // Falls back to the source instantiation's template when the source resource has none.
            if (template == null && instantiation != null) {
                template = instantiation.getTemplate();
            }
            if (template != null) {
                NdTemplate newTemplate = (NdTemplate)template.clone();
                setTemplate(newTemplate);
                setTemplateModified(true);
                if (instantiation != null) {
                    // The cloned template is linked to this resource's cloned instantiation set
                    // above, not to the source's.
                    newTemplate.link(getInstantiation());
                }
            }
            setConnectionParameters(resource.getConnectionParameters());
            // The clone starts without a parent, and the state shared in preClone is released.
            setParent(null);
            support.unshareState();
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        } catch (NdTemplateLinkException e) {
            throw new NdResourceException(e);
        } catch (NdTemplateException e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Called before the object is loaded from its serialized form.
     *
     * @throws NdResourceException if an error occurs
     */
    protected void preLoadSerialized()
        throws NdResourceException
    {
        super.preLoadSerialized();
        support.detach();
    }

    /**
     * Called after the object is loaded from its serialized form.
     *
     * @throws NdResourceException if an error occurs
     */
    protected void postLoadSerialized()
        throws NdResourceException
    {
        super.postLoadSerialized();
        support.attach();
    }

    /**
     * Performs the actual logic required to load the resource associated with
     * this resource object.
     *
     * @param reader the resource reader
     * @throws NdResourceException if an error occurs
     */
    protected synchronized void load(NdDefResourceReader reader)
        throws NdResourceException
    {
        // The location is passed as the qualifier, which the metaphor reader ignores.
        cachedText = reader.readString(this, getLocation());
    }

    /**
     * Performs the actual logic required to save the resource associated with
     * this resource object.
     *
     * @param writer the resource writer
     * @throws NdResourceException if a resource-related error occurs
     */
    protected void save(NdDefResourceWriter writer)
        throws NdResourceException
    {
        // Only the instantiation is written, and only when flagged. Both flags are cleared only
        // after a successful save.
        if (instantiationModified) {
            NdTemplateManager manager = support.getManager();
            manager.acquireLock();
            try {
                manager.saveInstantiation(instantiation, instantiationName);
                instantiationModified = false;
                templateModified = false;
            } catch (Exception e) {
                throw new NdResourceException(e);
            } finally {
                manager.releaseLock();
            }
        }
    }

    /**
     * Returns the generated contents of this resource as a String. The text is
     * loaded on first use and cached; an empty String is returned if it cannot
     * be loaded.
     *
     * @return the contents of this resource, never null
     */
    public String getText()
    {
        // A failed load returns "" and leaves textLoaded false, so the next call tries again.
        try {
            if (!textLoaded) {
                load(getReader());
                textLoaded = true;
            }
        } catch (NdResourceException e) {
            cachedText = null;
        }
        return ((cachedText != null) ? cachedText : "");
    }

    /**
     * Metaphor resources are not text-based, so this method always throws an
     * <code>NdResourceException</code>.
     *
     * @param contents the new contents of the resource file
     * @throws NdResourceException always
     */
    public void setText(String contents)
        throws NdResourceException
    {
        NdTemplateManager manager = support.getManager();
        // The manager may be null; the path is then described without a repository.
        NdRepository repository = ((manager != null) ?
            manager.getRepository() : null);
        throw new NdResourceException(NdStrings.formatWithOneArg
            ("IllegalMetaphorSetText", TemplateLocationNames.describePath(getLocation(), repository)));
    }

    /**
     * Returns the instantiation associated with this instantiated metaphor resource.
     *
     * @return the instantiation associated with this instantiated metaphor resource.
     * @throws NdResourceException if an error occurs
     * @see #setInstantiation
     */
    public NdInstantiation getInstantiation()
        throws NdResourceException
    {
        // Loaded lazily under the manager lock. A null or blank name leaves the instantiation
        // null, and null is returned. The name is trimmed before lookup.
        if (instantiation == null) {
            NdTemplateManager manager = support.getManager();
            manager.acquireLock();
            try {
                String name = instantiationName;
                if (name != null && name.trim().length() != 0) {
                    instantiation = manager.loadInstantiation
                        (NdLocationFactory.createLocation(name.trim()));
                    // Registering as a listener makes edits to the instantiation clear the cached
                    // text.
                    instantiation.addListener(this);
                    support.setTemplate(instantiation.getTemplate(), false);
                }
            } catch (Exception e) {
                // Walks the wrapper chain looking for a link exception that still carries the
                // instantiation, to name the template type in the error. The cast in the loop
                // update is reached only after the body has confirmed an NdWrappedThrowable.
                NdInstantiation instantiation2 = instantiation;
                // if an error prevented the instantiation from being loaded,
                // try to get at least the type info of the template in order
                // to display a useful error message
                for (Throwable throwable = e; instantiation2 == null &&
                    throwable != null;
                    throwable = ((NdWrappedThrowable)throwable).getSourceThrowable()) {
                    if (throwable instanceof NdTemplateLinkException) {
                        instantiation2 = ((NdTemplateLinkException)throwable).
                            getInstantiation();
                        break;
                    }
                    else if
                    (!(throwable instanceof NdWrappedThrowable)) {
                        break;
                    }
                }
                // Stays null when the type cannot be resolved; the message is then formatted with
                // null.
                String templateType = null;
                switch (resolveMetaphorType(instantiation2)) {
                    case METAPHOR_RESOURCE_DECTABLE:
                        templateType = NdStrings.getString("MetaphorDecisionTable");
                        break;
                    case METAPHOR_RESOURCE_DECTREE:
                        templateType = NdStrings.getString("MetaphorDecisionTree");
                        break;
                    case METAPHOR_RESOURCE_SCORE_MODEL:
                        templateType = NdStrings.getString("MetaphorScoreModel");
                        break;
                }
                throw new NdResourceException
                    (NdStrings.formatWithTwoArgs
                    ("CouldNotLoadMetaphor", templateType, instantiationName), e);
            } finally {
                manager.releaseLock();
            }
        }
        return instantiation;
    }

    /**
     * Associates the supplied instantiation with this instantiated metaphor resource.
     *
     * @param newInstantiation the new instantiation to associate
     * @param instantiationName the name of the new instantiation
     * @throws NdResourceException if an error occurs
     * @see #getInstantiation
     */
    public void setInstantiation(NdInstantiation newInstantiation,
        String instantiationName) throws NdResourceException
    {
        // The old instantiation stops notifying this resource. newInstantiation must not be null,
        // since a listener is added to it.
        if (instantiation != null) {
            instantiation.removeListener(this);
        }
        instantiation = newInstantiation;
        instantiation.addListener(this);
        // The cached element belonged to the previous instantiation. The element path is kept and
        // is looked up again in the new one.
        cachedMetaphorElement = null;
        instantiationModified = true;
        setInstantiationName(instantiationName);
    }

    /**
     * Sets the name of the instantiation associated with this metaphor resource.
     *
     * @param instantiationName the name of the instantiation associated
     *        with this metaphor resource
     * @throws NdResourceException if an error occurs
     * @see #setMetaphorElement
     */
    public void setInstantiationName(String instantiationName)
        throws NdResourceException
    {
        // A leading slash is added, e.g. "rules/dt1" is stored as "/rules/dt1" while the
        // instantiation is named "rules/dt1". An instantiation must already be set.
        if (instantiationName != null && instantiationName.length() > 0 &&
            instantiationName.charAt(0) != '/') {
            instantiationName = "/" + instantiationName;
        }
        this.instantiationName = instantiationName;
        String path = instantiationName;
        if (path != null && path.length() > 0 && path.charAt(0) == '/') {
            path = path.substring(1, path.length());
        }
        instantiation.setName(path);
        support.setResourceProperty("instantiation", this.instantiationName);
        setModified(true);
    }

    /**
     * Returns the metaphor element referenced by this metaphor resource.
     *
     * @return the metaphor element referenced by this metaphor resource.
     * @throws NdResourceException if an error occurs
     * @see #setMetaphorElement
     */
    public NdInstantiationElement getMetaphorElement()
        throws NdResourceException
    {
        // A cached element is returned without checking that the instantiation is loaded.
        if (cachedMetaphorElement != null) {
            return cachedMetaphorElement;

        }
        // Loads the instantiation if needed; load errors propagate.
        getInstantiation();
        if (instantiation == null) {
            return null;
        }
        try {
            String path = metaphorElementPath;
            // A null or blank path leaves the element null, and readers then fall back to the
            // whole instantiation.
            if (path != null && path.trim().length() != 0) {
                cachedMetaphorElement = instantiation.safeLookup(path);
            }
        } catch (Exception e) {
            throw new NdResourceException(e);
        }
        return cachedMetaphorElement;
    }

    /**
     * Sets the element that this metaphor resource should reference.
     *
     * @param metaphorElement the element this metaphor resource should
     *        reference.
     * @throws NdResourceException if an error occurs
     * @see #getMetaphorElement
     */
    public void setMetaphorElement(NdInstantiationElement metaphorElement)
        throws NdResourceException
    {
        // The element must belong to the current instantiation; null skips this check.
        if (metaphorElement != null && metaphorElement.getInstantiation() !=
            instantiation) {
            NdTemplateManager manager = support.getManager();
            NdRepository repository = ((manager != null) ?
                manager.getRepository() : null);
            throw new NdResourceException(NdStrings.formatWithTwoArgs
                ("MetaphorElementDoesNotMatchInstantiation",
                metaphorElement.getDisplayPath(),
                TemplateLocationNames.describePath(getLocation(), repository)));
        }
        // Passing the instantiation itself clears the stored element reference and property
        // instead of storing a path.
        if (metaphorElement == instantiation) {
            support.removeResourceProperty("metaphor-element");
            cachedMetaphorElement = null;
            metaphorElementPath = null;
        }
        else {
            this.metaphorElementPath = metaphorElement.getPath();
            support.setResourceProperty("metaphor-element",
                metaphorElementPath);
            cachedMetaphorElement = metaphorElement;
        }
    }

    /**
     * Gets the template associated with this metaphor resource.
     *
     * @return the template associated with this metaphor resource.
     * @throws NdResourceException if an error occurs trying to load the selected
     *         project template
     */
    public NdTemplate getTemplate()
        throws NdResourceException
    {
        return support.getTemplate();
    }

    /**
     * Updates the template associated with this metaphor resource.
     *
     * @param template the template associated with this metaphor resource.
     * @throws NdResourceException if an error occurs trying to load the selected
     *         project template
     */
    public void setTemplate(NdTemplate template)
        throws NdResourceException
    {
        support.setTemplate(template, true);
        setModified(true);
    }

    /**
     * Updates the template associated with this metaphor resource.
     *
     * @param templateName the name of the template associated with this
     *        metaphor resource.
     * @throws NdResourceException if an error occurs trying to load the selected
     *         project template
     */
    public void setTemplateName(String templateName)
        throws NdResourceException
    {
        if (templateName != null && templateName.length() > 0 &&
            templateName.charAt(0) != '/') {
            templateName = "/" + templateName;
        }
        support.setExternalName(templateName);
        // May load the instantiation. When one exists, it is re-pointed at the new template and
        // flagged for saving.
        NdInstantiation instantiation = getInstantiation();
        if (instantiation != null) {
            instantiation.setTemplateElementReference(getTemplate().getReference());
            setInstantiationModified(true);
        }
        setModified(true);
    }


    /**
     * Gets the template manager object that is linked to this resource and
     * its associated resources.
     *
     * @return the template manager object that is linked to this resource and
     *         its associated resources.
     * @throws NdResourceException if a template manager can not be
     *         located for this resource.
     */
    public NdTemplateManager getManager()
        throws NdResourceException
    {
        return support.getManager();
    }

    /**
     * Destroys any internal template manager objects associated with this object
     * to recover memory.
     *
     * @throws NdResourceException if a template manager can not be
     *         located for this resource.
     */
    public void destroyManager()
        throws NdResourceException
    {
        support.releaseManager();
    }

    /**
     * Sets the instantiation modified flag. This method is used internally by the
     * metaphor serialization code to indicate when the instantiation and/or template
     * were modified or loaded. The instantiation is saved, if necessary, when the
     * metaphor resource is saved.
     *
     * @param modified the modified flag
     */
    public void setInstantiationModified(boolean modified)
    {
        // The resource stays modified while either flag is set, e.g. clearing this flag while the
        // template flag is set leaves it modified.
        instantiationModified = modified;
        if (!modified && !templateModified) {
            setModified(false);
        }
        else {
            setModified(true);
        }
    }

    /**
     * Sets the template modified flag. This method is used internally by the metaphor
     * serialization code to indicate when the template was modified or loaded.
     *
     * @param modified the modified flag
     * @throws NdResourceException if an error occurs
     */
    public void setTemplateModified(boolean modified)
        throws NdResourceException
    {
        templateModified = modified;
        // True re-sets the current template with the flag true; false clears the template from
        // support.
        if (templateModified) {
            support.setTemplate(support.getTemplate(), true);
        }
        else {
            support.clearTemplate();
        }
        if (!modified && !instantiationModified) {
            setModified(false);
        }
        else {
            setModified(true);
        }
    }

    /**
     * Returns the data source connection parameters of this resource.
     *
     * @return the data source connection parameters
     * @throws NdResourceException if an error occurs
     */
    public String[] getConnectionParameters()
        throws NdResourceException
    {
        return support.getConnectionProperties();
    }

    /**
     * Configures the data source connection parameters of this resource.
     *
     * @param parameters the data source connection parameters
     * @throws NdResourceException if an error occurs
     */
    public void setConnectionParameters(String[] parameters)
        throws NdResourceException
    {
        support.setConnectionProperties(parameters);
    }

    /**
     * Return the resource class name given the resource type identifier. Only
     * the rule base resource type is supported.
     *
     * @param type the type identifier
     * @return the resource class name
     * @throws NdResourceException if the metaphor resource cannot be
     *         converted to the specified type
     */
    public String getResourceClassName(int type) throws NdResourceException
    {
        // Any type other than 4 is rejected.
        if (type != 4) {
            throw new NdResourceException
                (NdStrings.getString("CannotConvertMetaphorResource"));
        }
        return getClass().getName();
    }

    /**
     * Called when an attribute value changes.
     *
     * @param event a description of the event.
     */
    public void valueChanged(NdValueChangedEvent event)
    {
        // Any value change in the instantiation invalidates the generated text.
        textLoaded = false;
        cachedText = null;
    }

    /**
     * Called when something underlying the model changes.
     *
     * @param event a description of the event.
     */
    public void structureChanged(NdStructureChangedEvent event)
    {
        // Structure changes invalidate the generated text in the same way.
        textLoaded = false;
        cachedText = null;
    }
}
