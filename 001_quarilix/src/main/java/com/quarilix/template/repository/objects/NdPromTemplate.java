/*
 * Holds a structured template that is stored as a project repository item and is tied to the
 * entity configuration found by its family. Constructors and factory methods build the template
 * and place one entity content into named content sections through addContent. Non-fixed templates
 * also get a management properties parameter at the front. The entity content, the owning item and
 * the management properties sub-instantiation are cached lazily; initFields resets them, and clone
 * calls it too. Changes reported on the management properties are forwarded as events through the
 * root template's item.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdSystemDefinedTemplateParameter;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemsContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContentImpl;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;
import com.quarilix.template.repository.properties.NdPromTemplateManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.DeterminatorKey;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Encapsulates Structured Template Content.
 */
public class NdPromTemplate extends NdStructuredTemplate implements
        NdPromItemContent,
        NdPromItemStorageContent,
        NdPromTemplateManagementPropertiesHolder,
        NdInstantiationModelListener,
        NdRomSchemaConstants,
        NdRomManagementPropertiesConstants,
        NdTemplateDefItemTypes,
        NdInnovatorConstants {

    /**
     * A template built with exactly this name receives the constant repository GUID below.
     */
    public final static String PROM_PROJECT_ENTITY_TEMPLATE_NAME = "ProjectEntityTemplate";
    public final static String PROM_PROJECT_ENTITY_LOCATION = "/" + PROM_PROJECT_ENTITY_TEMPLATE_NAME;
    /**
     * Built once from the name, so every template with that name shares one repository GUID.
     */
    private final static DeterminatorKey projectEntityTemplateGuid =
            DeterminatorKey.of(PROM_PROJECT_ENTITY_TEMPLATE_NAME);
    /**
     * The repository item that owns this template. getItem looks it up lazily from the repository
     * location; it stays null until found or set.
     */
    private NdPromItem cachedItem;
    private NdPromProject project;
    /**
     * The entity content currently placed in the sections. addContent sets it, or getEntityContent
     * rebuilds it from the sections.
     */
    private NdPromEntityContent entityContent;
    /**
     * When true, addContent copies the content's name and comment onto the template, and the main
     * constructor skips the management properties parameter.
     */
    private boolean fixed;
    /**
     * The sub-instantiation with id "Template" that holds template management properties; this
     * template is registered as its listener while it holds it.
     */
    private NdInstantiation managementPropertiesInstantiation;

    /**
     * Unlike the family constructor, this one sets no manager, family or content, and fixed starts
     * false.
     */
    protected NdPromTemplate(String aName, NdPromProject aProject) {
        super(aName);
        initFields(false, aProject);
        // Only this exact name gets the fixed GUID; a null name is skipped safely.
        if (aName != null && aName.equals(PROM_PROJECT_ENTITY_TEMPLATE_NAME)) {
            setRepositoryItemGUID(projectEntityTemplateGuid);
        }
    }

    /**
     * Puts the entity properties parameter first when the project defines a location for this type
     * and subtype. It then always replaces the template management properties with a fresh set
     * created with argument 2; the replacement detaches the old set and fires a change event.
     */
    public void addEntityManagementPropertiesParameter(int aType, int aSubType, NdPromProject aProject) 
            throws NdRomException
    {
        NdTemplateParameter lParameter = createEntityPropertiesParameter(aType, aSubType, aProject);
        if (lParameter != null) {
            insertParameterAt(lParameter, 0);
        }

        setTemplateManagementProperties(aProject.getManagementPropertiesManager().createInnovatorManagementProperties(2,aProject));
    }

    /**
     * initFields stores the project and setFamily sets the family before getEntityConfig runs,
     * because getEntityConfig needs both to find the config.
     */
    private NdPromTemplate(String aFamily, boolean aFixed, boolean aCreateContent,
            NdPromProject aProject) throws NdRomException {
        setManager(aProject.getTemplateManager());
        initFields(aFixed, aProject);
        setFamily(aFamily);

        NdPromEntityConfig lEntityConfig = getEntityConfig();
        if (aCreateContent) {
            NdPromEntityContentFactory lFactory =
                    lEntityConfig.getPromEntityContentFactory();
            // Content is added only when requested and when the entity config supplies a factory;
            // the static factory methods pass false and add their own content afterwards.
            if (lFactory != null) addContent(lFactory.createEntityContent(project));
        }

        int lType = lEntityConfig.getType();
        // Non-fixed templates get the management properties parameter unless the entity type code
        // is 53.
        if(!aFixed && lType != 53)         
            addEntityManagementPropertiesParameter(
                lType,
                lEntityConfig.getSubType(),
                aProject);
    }

    private NdPromTemplate(String aFamily, boolean aFixed, NdPromProject aProject) throws NdRomException {
        this(aFamily, aFixed, true, aProject);
    }

    /**
     * Constructs the given type, subtype, and hierarchy status.
     * @param aType the given type
     * @param aSubType the given sub-type
     * @param aFixedHierarchy the given hierarchy status
     * @param aProject the given Project
     * @throws NdRomException A general Project failure.
     */
    public NdPromTemplate(
            int aType,
            int aSubType,
            boolean aFixedHierarchy,
            NdPromProject aProject)
            throws NdRomException {
        // lookupFamily runs before the object exists and throws NdRomException when the schema has
        // no config for the type and subtype.
        this(lookupFamily(aProject, aType, aSubType), aFixedHierarchy, aProject);
    }

    /**
     * Clears every cache, so a new or cloned template carries no entity content, item or
     * management properties taken from elsewhere.
     */
    private void initFields(boolean aFixed, NdPromProject aProject) {
        cachedItem = null;
        project = aProject;
        entityContent = null;
        fixed = aFixed;
        managementPropertiesInstantiation = null;
    }

    /**
     * Builds a fixed template: the content's name and comment become the template's, and no
     * management properties parameter is added.
     */
    public static NdPromTemplate newTemplate(NdPromEntityContent aContent,
            NdPromProject aProject) throws NdRomException {
        String lFamily =
                NdPromProjectUtil.lookupEntityConfig(aProject, aContent).getFamily();
        NdPromTemplate lTemplate =
                new NdPromTemplate(lFamily, true, false, aProject);
        lTemplate.addContent(aContent);
        return lTemplate;
    }

    /**
     * Same as newTemplate but non-fixed, so the name and comment are not copied. The entity
     * management properties parameter is added unless the type is 53.
     */
    public static NdPromTemplate deriveTemplate(NdPromEntityContent aContent,
            NdPromProject aProject) throws NdRomException {
        String lFamily =
                NdPromProjectUtil.lookupEntityConfig(aProject, aContent).getFamily();
        NdPromTemplate lTemplate =
                new NdPromTemplate(lFamily, false, false, aProject);
        lTemplate.addContent(aContent);
        return lTemplate;
    }

    /**
     * Wraps one property content as the first entry of a new properties content, inside a
     * non-fixed template of the "Properties Template" family.
     */
    public static NdPromTemplate deriveTemplate(
            NdPromSrlPropertyContent aPropertyContent,
            NdPromProject aProject) throws NdRomException {
        NdPromSrlPropertiesContent lPropertiesContent =
                NdPromSrlConstructContentFactory.newSrlPropertiesContent(aProject);
        lPropertiesContent.insertSrlPropertyContentAt(aPropertyContent, 0);
        NdPromTemplate lTemplate =
                new NdPromTemplate("Properties Template", false, false, aProject);
        lTemplate.addContent(lPropertiesContent);
        return lTemplate;
    }

    /**
     * Same pattern for one enumeration item, placed first in a new enumeration items content.
     */
    public static NdPromTemplate deriveTemplate(
            NdPromSrlEnumerationItemContent aEnumerationItemContent,
            NdPromProject aProject) throws NdRomException {
        NdPromSrlEnumerationItemsContent lEnumerationItemsContent =
                NdPromBomConstructContentFactory.newSrlEnumerationItemsContent(aProject);
        lEnumerationItemsContent.insertSrlEnumerationItemContentAt(
                aEnumerationItemContent, 0);
        NdPromTemplate lTemplate =
                new NdPromTemplate("Enumeration Items Template", false, false, aProject);
        lTemplate.addContent(lEnumerationItemsContent);
        return lTemplate;
    }

    /**
     * Places content into sections according to its kind. A group adds each of its containers as a
     * section, and a decision branch becomes one section holding its first two containers. Any
     * other content is nested under the element path from its entity config.
     */
    private void addContent(NdPromEntityContent aContent) throws NdRomException {
        NdContentContainer[] lContainers;
        NdPromEntityConfig lEntityConfig =
                NdPromProjectUtil.lookupEntityConfig(project, aContent);
        String lSectionName = lEntityConfig.getSectionName();
        if (lSectionName.length() == 0) {
        }
        if (aContent instanceof NdPromGroupContentImpl) {
            NdPromGroupContentImpl lGroupContent = (NdPromGroupContentImpl) aContent;
            lContainers = lGroupContent.getContentContainers();
            for (int i = 0; i < lContainers.length; i++) {
                // Every group container is cast to a section, so a group may hold only sections.
                addContentSection((NdContentSection) lContainers[i]);
            }
            lGroupContent.setContainingTemplate(this);
        } else if (aContent instanceof NdPromFlowDecisionBranchContentImpl) {
            NdPromFlowDecisionBranchContentImpl lDecisionBranchContent =
                    (NdPromFlowDecisionBranchContentImpl) aContent;
            lContainers = lDecisionBranchContent.getContentContainers();
            NdContentSection lDecisionBranchSection = new NdContentSection(lSectionName);
            // Only the first two containers are used, so branch content must provide at least two.
            lDecisionBranchSection.addElement(lContainers[0]);
            lDecisionBranchSection.addElement(lContainers[1]);
            addContentSection(lDecisionBranchSection);
        } else {
            String lElement = lEntityConfig.getElement();
            NdContentContainer lContainer = aContent.getContentContainer();
            NdContentSection lSection;
            // With an empty element path, the content's own container must itself be a section;
            // otherwise the cast fails.
            if (lElement.length() == 0) {
                lSection = (NdContentSection) lContainer;
            } else {
                lSection = new NdContentSection(lSectionName);
                NdContentContainer lCurrent = lSection;
                // Every token except the last becomes a nested named container, and the content
                // container is attached under the deepest one. For element "a/b/c" the result is
                // section, then a, then b, then the content container.
                StringTokenizer lTokenizer = new StringTokenizer(lElement, "/");
                while (lTokenizer.hasMoreTokens()) {
                    String lChildName = lTokenizer.nextToken();
                    if (lTokenizer.hasMoreTokens()) {
                        NdContentContainer lIntermediateChild =
                                new NdNamedContent(lChildName);
                        lCurrent.addElement(lIntermediateChild);
                        lCurrent = lIntermediateChild;
                    }
                }
                lCurrent.addElement(lContainer);
            }
            addContentSection(lSection);
        }
        // Fixed templates take their IDE name and comment from the content; each is set to null
        // when the content lacks it.
        if (fixed) {
            if (aContent instanceof NdPromNamedContent) {
                NdPromTextContent lNameContent =
                        ((NdPromNamedContent) aContent).getNameContent();
                setIdeName(lNameContent != null ? lNameContent.generate() : null);
            }
            if (aContent instanceof NdPromGroupContent) {
                NdPromTextContent lCommentContent =
                        ((NdPromGroupContent) aContent).getCommentContent();
                setComment(lCommentContent != null ? lCommentContent.generate() : null);
            }
        }
        // The previous content is visited by the detach visitor before the new one is attached and
        // recorded, so only the newest content ends up attached.
        if (entityContent != null) {
            entityContent.accept(new NdPromContentDetachVisitor());
        }
        if (aContent != null) {
            aContent.accept(new NdPromContentAttachVisitor());
        }
        entityContent = aContent;
    }

    public NdPromProject getProject() {
        return project;
    }

    public void setProject(NdPromProject aProject) {
        project = aProject;
    }

    /**
     * Retrieves the Entity Configuration object for this Template.
     * @return The Entity Configuration object.
     */
    NdPromEntityConfig getEntityConfig() {
        // Looked up on every call by the current family through the project's schema manager, so
        // the project must be set.
        return project.getRomConnectionContext().getSchemaManager().lookupEntityConfig(getFamily());
    }

    /**
     * Obtains the Template Type.
     * @return  The Type of the Template, based on the Type
     * of Entity it would represent.
     */
    public int getType() {
        return getEntityConfig().getType();
    }

    /**
     * Obtains the Template Sub-Type.
     * @return  The Sub-Type of the Template, based on the Sub-Type
     * of Entity it would represent.
     */
    public int getSubType() {
        return getEntityConfig().getSubType();
    }

    void setFixed(boolean aBool) {
        fixed = aBool;
    }

    public boolean isFixed() {
        return fixed;
    }

    /**
     * Resolves the item once from the repository location and caches it. With no location it
     * returns null and tries again on the next call. Lookup failures are rethrown unchecked.
     */
    public NdPromItem getItem() {
        if (cachedItem == null) {
            NdLocation lLocation = getRepositoryLocation();
            if (lLocation != null) {
                try {
                    cachedItem =
                            (NdPromItem) project.lookupEntryByAbsoluteLocation(
                            lLocation);
                } catch (NdRomException ex) {
                    throw new NdRomRuntimeException(ex);
                }
            }
        }
        return cachedItem;
    }

    void setItem(NdPromItem aItem) {
        cachedItem = aItem;
    }

    /**
     * Sets the storage name and makes the location the given directory location extended by that
     * name. Engine and repository failures both surface as NdRomException.
     */
    void applyLocation(NdLocation aLocation, String aStorageName) throws NdRomException {
        setStorageName(aStorageName);
        try {
            setRepositoryLocation(aLocation.appendExternalComponent(aStorageName));
        } catch (NdTemplateException ex) {
            throw new NdRomException(ex);
        } catch (NdRepositoryException ex) {
            throw new NdRomException(ex);
        }
    }

    /**
     * Rebuilds the entity content from the sections when none is cached. Section name "*" gathers
     * every present resource provider section, in list order, into a group content. Any other name
     * resolves that single section, and a null name leaves the result null.
     */
    public NdPromEntityContent getEntityContent() {
        if (entityContent == null) {
            NdPromEntityConfig lEntityConfig = getEntityConfig();
            String lSectionName = lEntityConfig.getSectionName();
            if (lSectionName != null) {
                if (lSectionName.equals("*")) {
                    Vector lSections = new Vector();
                    String[] lSectionNames = NdContentSection.getResourceProviderSectionNames();
                    for (int i = 0; i < lSectionNames.length; i++) {
                        NdContentSection lSection = lookupContentSection(lSectionNames[i]);
                        if (lSection != null) {
                            lSections.addElement(lSection);
                        }
                    }
                    NdContentSection[] lGroupSections;
                    lGroupSections = new NdContentSection[lSections.size()];
                    lSections.copyInto(lGroupSections);
                    entityContent = PromContentUtils.createGroupContent(lGroupSections, project);
                    ((NdPromGroupContentImpl) entityContent).setContainingTemplate(this);
                } else {
                    NdContentSection lContainer = lookupContentSection(lSectionName);
                    entityContent = PromContentUtils.resolveEntityContent(lContainer, lEntityConfig);
                }
            }
        }
        return entityContent;
    }

    /**
     * Maps a type and subtype to a family name through the schema manager; when no config matches,
     * it fails with a formatted message carrying both codes.
     */
    private static String lookupFamily(
            NdPromProject aProject,
            int aType,
            int aSubType) throws NdRomException {
        NdPromEntityConfig lEntityConfig =
                aProject.getRomConnectionContext().getSchemaManager().lookupEntityConfig(
                aType,
                aSubType);
        if (lEntityConfig == null) {
            throw new NdRomException(
                    NdStrings.formatTwo(
                    "UnexpectedTypeAndSubTypeCode",
                    new Integer(aType),
                    new Integer(aSubType)));
        }
        return lEntityConfig.getFamily();
    }

    /**
     * Attaches fresh instance management properties, created with argument 3, to each generated
     * instance except types 53 and 51. A creation failure becomes unchecked.
     */
    public NdInstantiation generateInstantiation(
            boolean aExcludeParametersWithoutValues,
            boolean aThrowOnParametersMissingValues)
            throws NdTemplateException,
            NdDefaultValueException {
        NdPromInstance lInstance =
                (NdPromInstance) super.generateInstantiation(
                aExcludeParametersWithoutValues,
                aThrowOnParametersMissingValues);
        if (lInstance != null) {
            int lType = lInstance.getType();
            if (lType != 53 &&
                    lType != 51) {
                try {
                    lInstance.setInstanceManagementProperties(
                            project.getManagementPropertiesManager().createInnovatorManagementProperties(
                            3, project));
                } catch (NdRomException ex) {
                    throw new NdRomRuntimeException(ex);
                }
            }
        }
        return lInstance;
    }

    /**
     * Finds the "Template" sub-instantiation on the first call and starts listening to it. A null
     * result is not cached, so the search runs again next time.
     */
    public NdInstantiation getTemplateManagementProperties()
            throws NdRomException {
        if (managementPropertiesInstantiation == null) {
            managementPropertiesInstantiation =
                    lookupSubInstantiationById("Template");
            if (managementPropertiesInstantiation != null) {
                managementPropertiesInstantiation.addListener(this);
            }
        }
        return managementPropertiesInstantiation;
    }

    public void setTemplateManagementProperties(
            NdInstantiation aManagementPropertiesInstantiation) {
        // Setting the same instance again does nothing, which avoids a second listener
        // registration and a needless event.
        if (managementPropertiesInstantiation ==
                aManagementPropertiesInstantiation) return;
        // The old set is unhooked and removed before the new one is tagged "Template" and added,
        // so this class holds at most one such sub-instantiation.
        if (managementPropertiesInstantiation != null) {
            managementPropertiesInstantiation.removeListener(this);
            removeSubInstantiation(managementPropertiesInstantiation);
        }
        NdInstantiation lOldManagementProperties = managementPropertiesInstantiation;
        managementPropertiesInstantiation = aManagementPropertiesInstantiation;
        if (managementPropertiesInstantiation != null) {
            managementPropertiesInstantiation.addListener(this);
            managementPropertiesInstantiation.setId("Template");
            addSubInstantiation(managementPropertiesInstantiation);
        }
        // Fires once with the old set as the previous value, even when the new set is null.
        fireManagementPropertiesChanged(lOldManagementProperties, null, null);
    }

    private void fireManagementPropertiesChanged(
            NdInstantiation aOldManagementProperties,
            NdStructureChangedEvent aStructureChangedEvent,
            NdValueChangedEvent aValueChangedEvent) {
        // Events go through the root template's item, so nothing fires while that root has no
        // item. The root must implement NdPromItemContent, or the cast fails.
        NdPromItem lPromItem = ((NdPromItemContent)getRootTemplate()).getItem();
        if (lPromItem != null) {
            lPromItem.getProject().getEventManager().fireManagementPropertiesChangedEvent(
                    new NdPromManagementPropertiesChangedEvent(this, aOldManagementProperties,
                    managementPropertiesInstantiation,
                    aStructureChangedEvent,
                    aValueChangedEvent));
        }
    }

    /**
     * Listener callback from the management properties; it is forwarded with the current set as
     * both the old and the new value.
     */
    public void valueChanged(NdValueChangedEvent aValueChangedEvent) {
        fireManagementPropertiesChanged(managementPropertiesInstantiation, null, aValueChangedEvent);
    }

    /**
     * Same forwarding for structure changes, passed in the structure slot of the event.
     */
    public void structureChanged(NdStructureChangedEvent aStructureChangedEvent) {
        fireManagementPropertiesChanged(managementPropertiesInstantiation, aStructureChangedEvent, null);
    }

    public static boolean isEntityManagementPropertiesParameter(NdAbstractParameter aParameter) {
        // A parameter is recognised only by its reference text matching the fixed name used in
        // createEntityPropertiesParameter.
        if (aParameter != null &&
                "__ENTITY_PROPERTIES__VH__".equals
                (aParameter.getReference().toString())) {
            return true;
        }
        return false;
    }

    private static NdTemplateParameter createEntityPropertiesParameter(
            int aType,
            int aSubType,
            NdPromProject aProject)
            throws NdRomException {
        // Returns null when there is no project or no management properties template location for
        // the type and subtype. Otherwise it builds a system parameter on builtin template 5 and
        // points it at the template stored at that location.
        if (aProject != null) {
            NdLocation lEntityMPCTLocation =
                    aProject.getManagementPropertiesManager().getEntityMPCTLocation(aType, aSubType);
            if (lEntityMPCTLocation != null) {
                NdTemplateManager lTemplateManager = aProject.getTemplateManager();
                NdTemplateParameter lTemplateParameter =
                        new NdSystemDefinedTemplateParameter(
                        "__ENTITY_PROPERTIES__VH__",
                        lTemplateManager.getBuiltinTemplate(
                        5).getReference());
                lTemplateParameter.setIdeName("Management Properties");
                lTemplateParameter.setDisplayName("ManagementProperties");
                lTemplateParameter.setNameLocalized(true);
                NdPromItem lResult =
                        (NdPromItem) aProject.lookupEntry(lEntityMPCTLocation);
                NdPromTemplate lManagementPropertyTemplate =
                        (NdPromTemplate) lResult.getItemStorageContent();
                lTemplateParameter.setTemplateReference(
                        lManagementPropertyTemplate.getReference());
                return lTemplateParameter;
            }
        }
        return null;
    }

    /**
     * The clone keeps fixed and project but clears the caches, so it shares no entity content,
     * item or management properties with the original.
     */
    public Object clone() {
        NdPromTemplate lTemplate = (NdPromTemplate) super.clone();
        lTemplate.initFields(fixed, project);
        return lTemplate;
    }
}
