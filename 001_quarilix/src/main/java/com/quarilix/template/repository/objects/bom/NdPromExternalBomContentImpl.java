package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.ClassNameWriter;
import com.quarilix.engines.rules.StringArrayReader;
import com.quarilix.engines.rules.java.NdJavaClassProviderResource;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassImplementationMapper;
import com.quarilix.objects.base.NdExternalClassProviderConsumer;
import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.engine.NdAdvisorResourceGenerator;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.resource.NdTemplateResourceWriter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.ManagedEntityContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Internal Prom representation of an external BOM.
 * <p/>
 *         
 * External BOM support
 */
public class NdPromExternalBomContentImpl
        extends ManagedEntityContent
        implements NdPromExternalBomContent, NdPromBom, NdPromGroupItem, NdPromSrlProjectItem, NdPromEntity {
    /**
     * Rebuilt lazily from stored content when unset; cleared on clone so each copy builds its own.
     */
    private NdClassProviderResource classProviderResource;
    /**
     * Either the BOM handed in directly or a registry over the resource's class provider, built on
     * first use.
     */
    private NdPromBom bom;
    private int subType;
    private NdPromRulesProject project;
    /**
     * True when the BOM was handed in directly: then no resource is ever rebuilt from stored
     * content and a null resource may be set.
     */
    private boolean bomSupplied;

    /**
     * Child names in slot order; indexes 2 and 3 select prologue and element when the content is
     * replaced.
     */
    private static final String[][] contentNames = new String[][] {
            {"comment"},
            {"name"},
            {"prologue"},
            {"element"}
    };

    /**
     * Instantiate a Prom external BOM from already available BOM data.
     *
     * @param npp the containing Prom project
     * @param bom the external BOM data
     * @param type the download subtype to associate with this external BOM
     */
    NdPromExternalBomContentImpl(NdPromRulesProject npp, NdPromBom bom, int type) {
        // There is no containing group, so no project can be derived from the item; it is assigned
        // explicitly below.
        this(createDefaultContent(), null, type);

        project = npp;
        this.bom = bom;
        bomSupplied = true;
    }

    /**
     * Instantiate a Prom external BOM.
     * <p/>
     *
     * @param ncs        the external BOM node
     * @param containing the containing group
     * @param type       the download subType to associate with this external BOM
     */
    public NdPromExternalBomContentImpl(NdNamedContent ncs, NdPromGroup containing, int type) {
        super(ncs, containing);

        // The project comes from the containing item; with no item it stays null until another
        // constructor or setPromProject sets it.
        NdPromItem npi = getPromItem();

        if (npi != null) {
            project = (NdPromRulesProject) npi.getProject();
        }

        subType = type;
        bomSupplied = false;
    }

    /**
     * Instantiate a Prom external BOM backed by a newly created class provider resource.
     *
     * @param npp the containing Prom project
     * @param type the download subtype to associate with this external BOM
     * @throws NdRomException if a Prom error occurs
     */
    public NdPromExternalBomContentImpl(NdPromRulesProject npp, int type) throws NdRomException {
        this(createDefaultContent(), null, type);

        project = npp;

        try {
            // Created only after the project is set, because the resource location and class
            // provider provider both come from the project.
            NdClassProviderResource npcpr = createClassProviderResource();

            // Also wire the provider held by the resource, if one exists yet, to the project's
            // class provider provider.
            NdExternalClassProviderConsumer necpc = (NdExternalClassProviderConsumer)npcpr.getClassProvider();

            if (necpc != null) {
                necpc.setClassProviderProvider(project.getBomSupport().getClassProviderProvider());
            }

            // Initialize before storing: setClassProviderResource saves the resource and writes
            // its output back into this node's content.
            npcpr.initialize();
            setClassProviderResource(npcpr);
        }
        catch (NdResourceException nre) {
            throw new NdRomException(nre);
        }

        // Assign intrinsic properties
        PromContentUtils.applyManagementProperties(this, npp);
    }

    private static NdNamedContent createDefaultContent() {
        return new NdNamedContent("content");
    }

    public Object clone() {
        // The cached resource and, unless it was supplied directly, the BOM are dropped so the copy
        // rebuilds its own on demand instead of sharing the original's.
        NdPromExternalBomContentImpl cloned = (NdPromExternalBomContentImpl)super.clone();
        cloned.classProviderResource = null;
        cloned.bom = bomSupplied ? bom : null;

        try {
            // With the project null, getEventManager returns null, so changes the clone visitor
            // makes are not routed through the project's event manager.
            cloned.project = null;
            NdPromEntityContentVisitor visitor = new CloneVisitor(this);
            cloned.accept(visitor);
        }
        catch(NdRomException e){
            throw new NdRomRuntimeException(e);
        }
        finally {
            // Restored even when visiting fails, so the clone stays tied to the same project.
            cloned.project = project;
        }

        return cloned;
    }

    public void setPromProject(NdPromRulesProject project) {
        this.project = project;
    }

    private NdClassProviderResource createClassProviderResource() throws NdResourceException {
        String className;
        // The location is the section name from the project's entity config for this content; the
        // resource class name is derived from it.
        String resourceLocation = NdPromProjectUtil.lookupEntityConfig(project, this).getSectionName();

        if (resourceLocation == null) {
            // Without a location neither the resource class nor its location can be set.
            throw new IllegalArgumentException();
        }

        className = NdContentSection.getStringResourceClassName(resourceLocation);

        NdClassProviderResource npcpr;

        try {
            // Reflective creation needs a public no-argument constructor; any failure, including a
            // wrong type, is wrapped as NdResourceException.
            npcpr = (NdClassProviderResource)Class.forName(className).newInstance();
        }
        catch (Exception e) {
            throw new NdResourceException(e);
        }

        // The casts below assume the resource class also implements NdDefClassProviderResource and
        // NdExternalClassProviderConsumer.
        npcpr.setLocation(resourceLocation);
        ((NdDefClassProviderResource)npcpr).setClassProviderAutoAdded(false);

        // Set the project's class provider support provider on the resource.
        NdExternalClassProviderProvider necpp = project.getBomSupport().getClassProviderProvider();
        ((NdExternalClassProviderConsumer)npcpr).setClassProviderProvider(necpp);

        // For Java resources, provide the project's additional classpath entries.
        if (npcpr instanceof NdJavaClassProviderResource) {
            String[] addCP = project.getProjectAttributes().getAdditionalClasspathEntries();
            ((NdJavaClassProviderResource)npcpr).setAdditionalClasspathEntries(addCP);
        }

        return npcpr;
    }

    public NdPromItem getPromItem() {
        return findItem();
    }

    /**
     * Retrieve the resource that generated this external BOM.
     * <p/>
     *
     * @return the class provider resource; may be <tt>null</tt>
     * @throws NdRomException if a Prom error occurs
     */
    @Override
    public NdClassProviderResource getClassProviderResource() throws NdRomException {
        // Rebuilds only once and only for BOMs not supplied directly; for a supplied BOM this
        // returns whatever was set, possibly null.
        if (classProviderResource == null && !bomSupplied) {
            NdClassProviderResource npcpr;
            try {
                // Stored child content is regenerated into resource text lines before the resource
                // exists.
                String[] content = NdResourceSource.convertToStringList(
                        new NdAdvisorResourceGenerator().generate(getContentContainer(), null));

                // First create and load this external resource from the stored content.
                npcpr = createClassProviderResource();
                // Cached before load and initialize; if either throws, later calls return this
                // resource instead of rebuilding it.
                classProviderResource = npcpr;
                NdExternalClassProviderConsumer necpc = (NdExternalClassProviderConsumer)npcpr.getClassProvider();
                if (necpc != null) {
                    necpc.setClassProviderProvider(project.getBomSupport().getClassProviderProvider());
                }
                // With no stored lines the resource is not loaded but is still initialized.
                if (content != null && content.length > 0) {
                    StringArrayReader npdrr = new StringArrayReader(content);

                    ((NdDefResource)npcpr).setReader(npdrr);
                    npcpr.load(null, null);
                }

                // Loading may create the class provider; wire it now if it did not exist before.
                if(necpc == null) {
                    necpc = (NdExternalClassProviderConsumer)npcpr.getClassProvider();
                    necpc.setClassProviderProvider(project.getBomSupport().getClassProviderProvider());
                }

                // Complete initialization.
                npcpr.initialize();
            }
            catch (Exception e) {
                // Report any failure to rebuild the resource as a generation error.
                throw new NdPromExternalBomGenerationException(e, this);
            }
        }

        return classProviderResource;
    }

    /**
     * Establish an external BOM for this Prom external BOM.
     * <p/>
     *
     * @param npcpr the class provider resource; may be <tt>null</tt> only if the BOM was supplied
     * @throws NdRomException if a Prom error occurs
     */
    @Override
    public void setClassProviderResource(NdClassProviderResource npcpr) throws NdRomException {
        // A new resource replaces the registry and switches this BOM to resource-backed mode.
        if (npcpr != null) {
            classProviderResource = npcpr;
            bom = new BomRegistry(project.getBomSupport(), (NdDesignExternalClassProvider)npcpr.getClassProvider());
            bomSupplied = false;

            // First cache the generated content.
            String[] content; 

            try {
                // Saving runs the resource's writer, whose output becomes the stored content of
                // this node.
                classProviderResource.save();

                NdDefResourceWriter npdrw = ((NdDefResource)npcpr).getWriter();

                // The Object cast lets the instanceof check compile even when the static types
                // could not otherwise match.
                if ((Object)npdrw instanceof ClassNameWriter) {
                    content = ((ClassNameWriter)(Object)npdrw).getClassNames();
                }
                else if(npdrw instanceof NdTemplateResourceWriter) {
                    content = ((NdTemplateResourceWriter)npdrw).getLines();
                }
                else {
                    content = null;
                }

                // Other writer types, or a null result, store empty prologue and element content.
                if (content == null) {
                    content = new String[0];
                }

                // Replace the stored prologue and element content with the freshly written lines.
                NdNamedContent generatedContent = NdTemplateResourceWriter.generateResourceContent(content);

                NdNamedContent[] prologue = PromContentUtils.getChildrenByName(generatedContent, "prologue");

                // Existing prologue children are replaced by the freshly generated ones, in slot 2
                // of contentNames; elements use slot 3.
                PromContentUtils.replaceNamedContents(node(), prologue, "prologue", contentNames, 2);

                NdNamedContent[] elements = PromContentUtils.getChildrenByName(generatedContent, "element");

                PromContentUtils.replaceNamedContents(node(), elements, "element", contentNames, 3);

                // A single change on "content" is fired with no old or new value, so listeners
                // must re-read the content.
                firePropertyModified(
                        this,           // source
                        this,           // child
                        null,           // name
                        "content",      // property
                        null,           // old value
                        null);          // new value
            }
            catch (NdResourceException nre) {
                throw new NdRomException(nre);
            }
        }
        else {
            // A null resource is accepted, and ignored, only when the BOM was supplied directly.
            if (!bomSupplied) {
                throw new IllegalArgumentException(NdStrings.getString("ClassProviderResourceCannotBeNull"));
            }
        }
    }

    /**
     * Retrieve the external BOM for this Prom external BOM.
     * <p/>
     *
     * @return the external BOM
     * @throws NdRomException if a Prom error occurs
     */
    @Override
    public NdPromBom getBom() throws NdRomException {
        // Built on first use from the resource, which may itself be rebuilt from stored content.
        if (bom == null) {
            NdClassProviderResource npcpr = getClassProviderResource();
            bom = new BomRegistry(project.getBomSupport(), (NdDesignExternalClassProvider)npcpr.getClassProvider());
        }

        return bom;
    }

    /**
     * Retrieve all external Prom classes.
     * <p/>
     *
     * @return all classes
     */
    @Override
    public NdPromClass[] getClasses() {
        // Failures become project error events; callers get an empty result instead of an
        // exception.
        try {
            return getBom().getClasses();
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return new NdPromClass[0];
        }
    }

    /**
     * Retrieve all enumerations.
     * <p/>
     *
     * @return all enumerations
     */
    @Override
    public NdPromEnumeration[] getEnumerations() {
        try {
            return getBom().getEnumerations();
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return new NdPromEnumeration[0];
        }
    }

    /**
     * Check if the given class is a collection class.
     * <p/>
     *
     * @param npc the class to check
     * @return true if the given class is a collection class
     */
    @Override
    public boolean isCollectionClass(NdPromClass npc) {
        try {
            // Same pattern as above: the error is reported and false is returned.
            return getBom().isCollectionClass(npc);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Check if the given class is an enumerable collection class.
     * <p/>
     *
     * @param npc the class to check
     * @return true if the given class is an enumerable collection class
     */
    @Override
    public boolean isEnumerableCollectionClass(NdPromClass npc) {
        try {
            return getBom().isEnumerableCollectionClass(npc);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Retrieve all external classes.
     * <p/>
     *
     * @return all classes
     */
    @Override
    public Enumeration getExternalClasses() {
        try {
            return getBom().getExternalClasses();
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));

            // An empty enumeration keeps callers' iteration loops working after an error.
            return new Enumeration() {
                public boolean hasMoreElements() {
                    return false;
                }

                public Object nextElement() {
                    throw new NoSuchElementException();
                }
            };
        }
    }

    /**
     * Get the number of external classes.
     * <p/>
     *
     * @return the number of external classes
     */
    @Override
    public int getNumExternalClasses() {
        try {
            // Zero on error, matching the empty enumeration returned by getExternalClasses.
            return getBom().getNumExternalClasses();
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));

            return 0;
        }
    }

    /**
     * Retrieve the subclasses for the given class.
     * <p/>
     * These are returned as an array of classes.
     *
     * @param nec the class whose subclasses are to be retrieved
     * @return an array of the subclasses
     */
    @Override
    public NdExternalClass[] getSubclasses(NdExternalClass nec) {
        try {
            return getBom().getSubclasses(nec);
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return new NdExternalClass[0];
        }
    }

    /**
     * Retrieve the implementing classes for an interface.
     * <p/>
     * These are returned as an array of classes.
     *
     * @param nec the interface whose implementing classes are to be retrieved
     * @return an array of the implementing classes
     */
    @Override
    public NdExternalClass[] getImplementingClasses(NdExternalClass nec) {
        try {
            return getBom().getImplementingClasses(nec);
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return new NdExternalClass[0];
        }
    }

    /**
     * Check if a class is a support class.
     * <p/>
     *
     * @param nec the class to check
     * @return true if this is a support class
     */
    @Override
    public boolean isSupportClass(NdExternalClass nec) {
        try {
            return getBom().isSupportClass(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Check if the given class is a system class.
     * <p/>
     *
     * @param nec the class to check
     * @return true if the given class is a system class
     */
    @Override
    public boolean isSystemClass(NdExternalClass nec) {
        try {
            return getBom().isSystemClass(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Check if the given class is a built-in class.
     * <p/>
     *
     * @param nec the class to check
     * @return true if the given class is a built-in class
     */
    @Override
    public boolean isBuiltinClass(NdExternalClass nec) {
        try {
            return getBom().isBuiltinClass(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Check if the given class is a hidden class.
     * <p/>
     *
     * @param nec the class to check
     * @return true if the given class is a hidden class
     */
    @Override
    public boolean isHiddenClass(NdExternalClass nec) {
        try {
            return getBom().isHiddenClass(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Check if the given class is an expert (advanced) class.
     * <p/>
     *
     * @param nec the class to check
     * @return true if the given class is advanced
     */
    @Override
    public boolean isExpertClass(NdExternalClass nec) {
        try {
            return getBom().isExpertClass(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Retrieve an external collection class representing the given one.
     * <p/>
     *
     * @param ncicm the class implementation mapper
     * @param necti a collection class type descriptor
     * @return a class corresponding to the given class type, or <tt>null</tt> on a Prom error
     * @throws NdClassImportException if the requested collection class cannot be generated
     */
    @Override
    public NdExternalClass findExternalCollectionClass(NdExternalClassImplementationMapper ncicm, NdExternalCollectionTypeDescriptor necti)
            throws NdClassImportException {
        try {
            return getBom().findExternalCollectionClass(ncicm, necti);
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            // Null on a Prom error cannot be told apart from a class that was not found.
            return null;
        }
    }

    /**
     * Remove all external collection classes from the underlying BOM.
     * <p/>
     */
    @Override
    public void removeAllExternalCollectionClasses() {
        try {
            getBom().removeAllExternalCollectionClasses();
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
        }
    }

    /**
     * Get the named class within the BOM.
     * <p/>
     *
     * @param className the fully qualified name of the class
     * @return the class, or <tt>null</tt> if not found
     * @throws NdClassImportException if the class can't be imported
     */
    @Override
    public NdExternalClass findExternalClass(String className) throws NdClassImportException {
        try {
            return getBom().findExternalClass(className);
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return null;
        }
    }

    /**
     * Get the class for an implementation descriptor.
     * <p/>
     *
     * @param neti a descriptor uniquely identifying the requested class
     * @return the class representing the implementation, or <tt>null</tt> on a Prom error
     * @throws NdClassImportException if the class can't be imported
     */
    @Override
    public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor neti) throws NdClassImportException {
        try {
            return getBom().findExternalClassForImplementation(neti);
        }
        catch (NdRomException nre) {
            project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
            return null;
        }
    }

    /**
     * Check if a class is explicitly included.
     * <p/>
     *
     * @param nec the class to check
     * @return true if the given class is explicitly included
     */
    @Override
    public boolean isExplicit(NdExternalClass nec) {
        try {
            return getBom().isExplicit(nec);
        }
        catch (NdRomException nre) {
            return sendErrorAndReturnFalse(nre);
        }
    }

    /**
     * Relies on a non-null project to send the error event.
     */
    private boolean sendErrorAndReturnFalse(NdRomException nre) {
        project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project, 0, nre));
        return false;
    }

    protected NdPromEventManager getEventManager() {
        // Null when no project is set, as while a clone is being visited.
        return project != null ? project.getEventManager() : null;
    }

    /**
     * Retrieve the content names associated with this BOM.
     * <p/>
     *
     * @return an array of valid names for this content object
     */
    protected String[][] allNames() {
        return contentNames;
    }

    @Override
    public NdPromGroupContent getContainingGroupContent() {
        NdPromEntityNode npen = getParent();

        // Only a group content parent counts; any other parent yields null.
        return (npen instanceof NdPromGroupContent) ? (NdPromGroupContent)npen : null;
    }

    @Override
    public NdPromGroup getContainingGroup() {
        return (NdPromGroup)getContainingGroupContent();
    }

    public NdPromSrlProjectItems getContainingSrlProjectItems() {
        // The cast assumes the containing group, when present, is an NdPromSrlProjectItems.
        return (NdPromSrlProjectItems)getContainingGroup();
    }

    public NdPromEntityNode[] getChildren() {
        // An external BOM has no child entity nodes; a new empty array is returned on each call.
        return new NdPromEntityNode[0];
    }

    /**
     * Retrieve the type of the content object.
     * <p/>
     *
     * @return the content object type code
     */
    public int getType() {
        // The same type code for every external BOM; instances differ only by subtype.
        return 31;
    }

    /**
     * Retrieve the subtype of the content object.
     * <p/>
     *
     * @return a content object subtype
     */
    public int getSubType() {
        // The download subtype given at construction.
        return subType;
    }

    /**
     * This is the basic method used to implement the Visitor design pattern.
     * <p/>
     *
     * @param npman entity content visitor used to traverse/manipulate the various elements of the PROM structure
     * @throws NdRomException if a Prom error occurs while evaluating the visitor
     */
    public void accept(NdPromEntityContentVisitor npman) throws NdRomException {
        npman.visit(this);
    }
}
