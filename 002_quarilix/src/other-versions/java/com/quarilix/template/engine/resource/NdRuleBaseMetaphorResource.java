package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdDefRuleBaseResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * This represents a metaphor for a template: a rulebase based resource
 * whose contents come from an instantiation.
 */
public class NdRuleBaseMetaphorResource extends NdDefRuleBaseResource
implements NdMetaphorResource, NdTemplateResourceConstants,
        NdInstantiationModelListener {

    /**
     * Default constructor.
     */
    public NdRuleBaseMetaphorResource() {
        // Reader and writer are replaced before the support is created, so loading and saving go
        // through the metaphor reader and writer. Both flags start false, so a later setLocation
        // writes the instantiation properties.
        super();
        setReader(new NdMetaphorResourceReader());
        setWriter(new NdMetaphorResourceWriter());
        support = new NdTemplateResourceSupport(this);
        loading = false;
        cloning = false;
    }

    /**
     * Get the metaphor type from the template type.
     *
     * @return 0 for a decision table template, 1 for a decision tree
     * template and -1 otherwise.
     * @exception NdResourceException Thrown if there is an error.
     */
    public int getMetaphorType() throws NdResourceException {
        // The instantiation's template takes priority once it is loaded. Otherwise the support's
        // template is used. An NdTemplateException is reported as -1, the same as an unknown type.
        try {
            NdTemplate template = null;
            if (instantiation != null) {
                template = instantiation.getTemplate();
            } else {
                template = support.getTemplate();
            }
            if (template == null) return -1;
            // The type is matched by exact string comparison, so any other text, including a
            // change in case, gives -1.
            if (template.getTemplateTypeInfo().equals(
                    "Decision Table Template")) {
                return 0;
            } else if (template.getTemplateTypeInfo().equals(
                    "Decision Tree Template")) {
                return 1;
            }
        } catch (NdTemplateException e) {
            return -1;
        }
        return -1;
    }

    /**
     * The template support for this resource.
     */
    private NdTemplateResourceSupport support;

    /**
     * Get the template support instance.
     */
    public NdTemplateResourceSupport getSupport() { return support; }

     /**
     * Set the location of this resource.
     * @param newLocation The new location of this resource.
     */
    public void setLocation(String newLocation) {
        // The old location must be read before super.setLocation replaces it, so the support can
        // move its entry from the old name to the new one.
        String oldLocation = getLocation();
        super.setLocation(newLocation);
        try {
            support.addResource(newLocation, oldLocation);
            // While loading or cloning, the properties are not written here. Loading rereads them
            // in postLoad, and cloning sets them through setInstantiation and setMetaphorElement.
            if (loading || cloning) return;
            if (instantiationName != null) {
                support.setProperty("instantiation", instantiationName);
            }
            // The metaphor-element property is written only when a path is set. An unset path
            // leaves any existing property untouched.
            if (metaphorElementPath == null) return;
            support.setProperty("metaphor-element", metaphorElementPath);
        } catch (NdResourceException e) {
            // setLocation cannot throw the checked exception, so it is wrapped in a runtime
            // exception.
            throw new NdWrappedRuntimeException(e);
        }
    }

   /**
     * Set the parent of this resource.
     *
     * @param parent The new parent of this resource.
     */
    public void setParent(NdResource parent) {
        // The support is attached to the new parent before the base class records it; a null
        // parent is passed through as well.
        support.attachResource(parent);
        super.setParent(parent);
    }

    /**
     * This resource is not string based.
     *
     * @return Returns false always.
     */
    public boolean isStringBased() {
        return false;
    }

    /**
     * This is used to reset the saved string version of the rulebase.
     *
     * @param modified Flag telling whether the resource has been modified or
     * not.
     */
    public void setModified(boolean modified) {
        // Any change to the modified flag drops the cached text, so the next getText reads it
        // again.
        textLoaded = false;
        cachedText = null;
        super.setModified(modified);
    }

    /**
     * Suspends the template support before loading.
     *
     * @param parent Parent resource of this resource.
     * @param location The simple location of this resource.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preLoad(NdResource parent, String location)
    throws NdResourceException {
        super.preLoad(parent, location);
        // Setting loading after suspending the support makes setLocation calls during the load
        // skip their property writes.
        support.suspend();
        loading = true;
    }

    /**
     * Resumes the template support after loading and rereads the
     * instantiation and metaphor element properties.
     *
     * @param parent Parent resource of this resource.
     * @param location The simple location of this resource.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postLoad(NdResource parent, String location)
    throws NdResourceException {
        super.postLoad(parent, location);
        // The support is resumed before the properties are read, so the instantiation name and
        // element path come from the loaded data. The loading flag is cleared only after both are
        // read.
        support.resume();
        instantiationName = support.getProperty("instantiation");
        metaphorElementPath = support.getProperty("metaphor-element");
        loading = false;
    }

    /**
     * Shares the template support with the target before cloning.
     *
     * @param target The target resource of the clone.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preClone(NdResource target) throws NdResourceException {
        // cloning is set before the base preClone runs, so a setLocation made during the clone
        // writes no properties.
        cloning = true;
        super.preClone(target);
        support.shareWith(target);
    }

    /**
     * Copies the instantiation, metaphor element, template and connection
     * parameters of the given resource and stops sharing the support.
     *
     * @param target The target resource of the clone.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postClone(NdResource target) throws NdResourceException {
        // cloning is cleared first so that the setters below behave as normal calls.
        cloning = false;
        super.postClone(target);
        try {
            // Values are copied from target into this resource. Any other resource class fails the
            // cast and is reported as an NdResourceException.
            NdRuleBaseMetaphorResource from = (NdRuleBaseMetaphorResource)target;
            NdInstantiation ins = from.getInstantiation();
            if (ins != null) {
                // The instantiation is cloned before being stored. setInstantiation registers this
                // resource as a listener on whatever object it receives.
                setInstantiation((NdInstantiation)ins.clone(),
                        from.instantiationName);
                // This must follow setInstantiation, which clears the metaphor element. Only the
                // path is copied, so the element is resolved from the cloned instantiation.
                if (from.getMetaphorElement() != null) {
                    metaphorElementPath = from.getMetaphorElement().getPath();
                    support.setProperty("metaphor-element", metaphorElementPath);
                }
                setInstantiationModified(true);
            }
            // When the source has no template of its own, the template of its instantiation is
            // used.
            NdTemplate template = from.getTemplate();
            if ((template == null) && (ins != null)) {
                template = ins.getTemplate();
            }
            if (template != null) {
                template = (NdTemplate)template.clone();
                setTemplate(template);
                setTemplateModified(true);
                // The cloned template is linked to this resource's instantiation only when the
                // source had one.
                if (ins != null) {
                    ((NdTemplate)template).link(getInstantiation());
                }
            }
            setConnectionParameters(from.getConnectionParameters());
            // Sharing ends only after every value has been copied. The copy is left without a
            // parent.
            setParent(null);
            support.unshare();
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        } catch (NdTemplateLinkException e) {
            throw new NdResourceException(e);
        } catch (NdTemplateException e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Pause property access before deserializing.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Property access stays paused until postLoadSerialized resumes it.
        support.pausePropertyAccess();
    }

    /**
     * Resume property access after deserializing.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postLoadSerialized() throws NdResourceException {
        super.postLoadSerialized();
        support.resumePropertyAccess();
    }

    // String representation of the metaphor.
    private String cachedText;

    // All instantiation names should be absolute.
    private String instantiationName;

    // The instantiation that this metaphor represents.
    private NdInstantiation instantiation;

    // Element in the instantiation that acts as the metaphor instantiation.
    private NdInstantiationElement metaphorElement;

    // String repesenting the metaphor element as a path.
    private String metaphorElementPath;

    /**
     * When this value is true then the instantiation has been modified and
     * needs to be saved.
     */
    private boolean instantiationModified;

    /**
     * When this value is true then the template has been modified and needs
     * to be saved.
     */
    private boolean templateModified;

    /**
     * Load the contents into a memory buffer.
     *
     * @param reader The reader used to load this resource.
     */
    protected synchronized void load(NdDefResourceReader reader) throws NdResourceException {
        // Only the text form is read here; the instantiation and template are loaded separately on
        // demand.
        cachedText = reader.readString(this, getLocation());
    }

    /**
     * Save the instantiation if it has been modified.
     *
     * @param writer The writer used to save this resource.
     */
    protected void save(NdDefResourceWriter writer) throws NdResourceException {
        // Only the instantiation is written, and only when it is flagged; the cached text is never
        // saved. Both flags are cleared under the manager lock after a successful save. If the
        // save throws, both flags stay set.
        if (!instantiationModified) return;
        NdTemplateManager mgr = support.getManager();
        try {
            synchronized(mgr) {
                mgr.saveInstantiation(instantiation, instantiationName);
                instantiationModified = false;
                templateModified = false;
            }
        } catch (Exception e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Get the text based representation of this metaphor instantiation.
     *
     * @return A text based representation of the metaphor.
     */
    public String getText() {
        try {
            // A failed load leaves textLoaded false, so the next call tries again. Callers get an
            // empty string rather than null.
            if (!textLoaded) {
                load(getReader());
                textLoaded = true;
            }
        } catch (NdResourceException e) {
            cachedText = null;
        }
        if (cachedText != null) return cachedText;
        return ""; //NON-NLS
    }

    // Flag telling that the contents have been loaded and are current.
    private boolean textLoaded;

    /**
     * This throws an exception, it is not possible to set the content of
     * a metaphor via the set text api.
     *
     * @param text A text based representation of the rulebase.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setText(String text) throws NdResourceException {
        // The content always comes from the instantiation, so this always throws.
        throw new NdResourceException(
                NdStrings.formatMessage("IllegalMetaphorSetText", getLocation()));
    }

    /**
     * Get the instantiation that is the source of this metaphor.
     *
     * @return The source of this metaphor.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdInstantiation getInstantiation() throws NdResourceException {
        // The instantiation is loaded lazily under the manager lock. A null or blank name returns
        // null without error.
        if (instantiation == null) {
            NdTemplateManager mgr = support.getManager();
            try {
                synchronized(mgr) {
                    String name = instantiationName;
                    if ((name != null) && (name.trim().length() != 0)) {
                        // Load the instantiation.
                        instantiation = mgr.loadInstantiation(
                                NdName.createName(name.trim(),
                                        mgr.getRepository()));
                        // Registering as a listener makes later instantiation changes drop the
                        // cached text. The template is handed to the support with false, whereas
                        // setTemplate passes true.
                        instantiation.addListener(this);
                        support.setTemplate(instantiation.getTemplate(), false);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a runtime one, is reported as an NdResourceException.
                throw new NdResourceException(e);
            }
        }
        return instantiation;
    }

    /**
     * Set the instantiation that is the source of this metaphor.
     *
     * @param instantiation The new instantiation for this metaphor.
     * @param location The name of the instantiation.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setInstantiation(NdInstantiation instantiation, String location)
    throws NdResourceException {
        // Detaching from the previous instantiation stops its events from clearing this resource's
        // text.
        if (this.instantiation != null) {
            this.instantiation.removeListener(this);
        }
        this.instantiation = instantiation;
        this.instantiation.addListener(this);
        // An element belongs to a single instantiation, so the old metaphor element is dropped.
        this.metaphorElement = null;
        this.instantiationModified = true;
        setInstantiationName(location);
    }

    /**
     * Set the name of the instantiation as it would appear in the repository.
     * The name must be absolute. For convenience this api will add an extra
     * slash to the name if one is not present.
     *
     * @param name The new name of the instantiation for this metaphor.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setInstantiationName(String name) throws NdResourceException {
        // An instantiation must already be set, because its name is updated here. For example,
        // "rules/a" is stored as "/rules/a", and the instantiation itself gets "rules/a".
        if ((name != null) && (name.length() > 0) && (name.charAt(0) != '/')) {
            name = "/"+name; //NON-NLS
        }
        instantiationName = name;
        if ((name != null) && (name.length() > 0) && (name.charAt(0) == '/')) {
            name = name.substring(1, name.length());
        }
        instantiation.setName(name);
        support.setProperty("instantiation", instantiationName);
        setModified(true);
    }

    /**
     * Get the element from the instantiation that is being used as the
     * design parameters source for this metaphor.
     *
     * @return Element used to save design parameters for the template, or
     * null if no element path is set.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdInstantiationElement getMetaphorElement()
    throws NdResourceException {
        // A cached element is returned directly. Otherwise the element is resolved from its path,
        // which may first load the instantiation. The result is null when there is no
        // instantiation or the path is blank.
        if (metaphorElement != null) return metaphorElement;
        getInstantiation();
        if (instantiation == null) return null;
        try {
            String location = metaphorElementPath;
            if ((location != null) && (location.trim().length() != 0)) {
                metaphorElement = instantiation.safeLookup(
                        location);
            }
        } catch (Exception e) {
            throw new NdResourceException(e);
        }
        return metaphorElement;
    }

    /**
     * Set the metaphor element. This should reside in the current instantiation.
     *
     * @param element Element used to save design parameters for the template
     * or null if the instantiation itself should be used.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setMetaphorElement(NdInstantiationElement element)
    throws NdResourceException {
        // The element must belong to the current instantiation, compared by identity.
        if ((element != null) && (element.getInstantiation() != instantiation)) {
            throw new NdResourceException(
                    NdStrings.formatMessage("MetaphorElementDoesNotMatchInstantiation", //NON-NLS
                            element.getPath(), getLocation()));
        }
        // Passing null or the instantiation itself removes the property, so the whole
        // instantiation is used.
        if ((element == null) || (element == instantiation)) {
            support.removeProperty("metaphor-element");
            metaphorElement = null;
            metaphorElementPath = null;
        } else {
            metaphorElementPath = element.getPath();
            support.setProperty("metaphor-element", metaphorElementPath);
            metaphorElement = element;
        }
    }

    /**
     * Get the template for the rules in this resource.
     *
     * @return Template used for this rulebase.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdTemplate getTemplate() throws NdResourceException {
        return support.getTemplate();
    }

    /**
     * Set the template associated with this rulebase.
     *
     * @param template Template used for this rulebase.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setTemplate(NdTemplate template) throws NdResourceException {
        support.setTemplate(template, true);
        setModified(true);
    }

    /**
     * Set the location of the template associated with this rulebase.
     *
     * @param templateName Absolute name of the template in the repository.
     * For convenience the api will automatically add an extra slash if
     * one is not provided.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setTemplateName(String templateName) throws NdResourceException {
        // Example: "x/t" becomes "/x/t". The instantiation may be loaded here; when one exists,
        // its reference is set to the renamed template's external name and it is flagged for
        // saving.
        if ((templateName != null) && (templateName.length() > 0) &&
        (templateName.charAt(0) != '/')) {
            templateName = "/"+templateName; //NON-NLS
        }
        support.renameTemplate(templateName);
        NdInstantiationElement ins = getInstantiation();
        if (ins != null) {
            ins.setReference(getTemplate().getExternalName());
            setInstantiationModified(true);
        }
        setModified(true);
    }

    /**
     * Get the template manager for this rulebase.
     *
     * @return Manager for this template.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdTemplateManager getManager() throws NdResourceException {
        return support.getManager();
    }

    /**
     * Release the template manager of this resource.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    public void destroyManager() throws NdResourceException {
        support.releaseManager();
    }

    /**
     * Reset the modified flag on the instantiation.
     *
     * @param modified True if this file has been modified.
     */
    public void setInstantiationModified(boolean modified) {
        // The resource stays modified while either the instantiation flag or the template flag is
        // set.
        instantiationModified = modified;
        if (!modified && !templateModified) {
            setModified(false);
        } else {
            setModified(true);
        }
    }

    /**
     * Reset the modified flag on the template.
     *
     * @param modified True if the template has been modified.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setTemplateModified(boolean modified)
    throws NdResourceException {
        templateModified = modified;
        // true hands the current template back to the support with the true flag; false clears the
        // support's template.
        if (templateModified) {
            support.setTemplate(support.getTemplate(), true);
        } else {
            support.clearTemplate();
        }
        if (!modified && !instantiationModified) {
            setModified(false);
        } else {
            setModified(true);
        }
    }

    /**
     * Get the jdbc connection parameters for this resource.
     *
     * @return The db connection parameters.
     * @exception NdResourceException Thrown if there is an error.
     */
    public String[] getConnectionParameters() throws NdResourceException {
        return support.getConnectionProps();
    }

    /**
     * Set the jdbc connection parameters for this resource.
     *
     * @param props The new db connection parameters.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setConnectionParameters(String[] props)
    throws NdResourceException {
        support.setConnectionProps(props);
    }

    /**
     * Only converter type 4 is supported.
     *
     * @param converterType Type of converter that needs to be retrieved.
     * @return Name of this resource class.
     */
    public String getResourceClassName(int converterType)
    throws NdResourceException {
        // Converter type 4 is the only accepted type; every other value throws.
        if (converterType == 4) {
            return getClass().getName();
        }
        throw new NdResourceException(
                NdStrings.getMessage("CannotConvertMetaphorResource")); //NON-NLS
    }

    // True while this resource is loading.
    private boolean loading;

    // We are cloning.
    private boolean cloning;

    /**
     * A value change to the instantiation has caused the metaphor text to be
     * invalid.
     *
     * @param event The event that occured to this instantiation.
     */
    public void valueChanged(NdValueChangedEvent event) {
        // Any value change invalidates the cached text; it is rebuilt on the next getText.
        textLoaded = false;
        cachedText = null;
    }

    /**
     * A structure change to the instantiation has caused the metaphor text
     * to be invalid.
     *
     * @param event The event that occured to this instantiation.
     */
    public void structureChanged(NdStructureChangedEvent event) {
        // Any structure change invalidates the cached text in the same way.
        textLoaded = false;
        cachedText = null;
    }
}
