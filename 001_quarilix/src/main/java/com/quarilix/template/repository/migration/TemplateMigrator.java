/*
 * Rewrites the class-provider sections of a template into regenerated content. migrate builds a
 * fresh ProviderClassRegistry from the project. loadResources then turns each class-provider
 * section that has content into a loaded, registered provider resource, taking the "jcp" section
 * first and falling back to the system Java provider when that yields none. Each recorded resource
 * is saved, and buildSection turns its written lines into a new section with a display label, a
 * management-properties link and any shared non-content elements. replaceSection swaps that in for
 * the old section. The registry, the section table and the shared elements are per-call state
 * reset by migrate, so calls on one instance must not overlap.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.ClassNameWriter;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.ProviderClassRegistry;
import com.quarilix.engines.rules.java.NdDefJavaClassProviderResource;
import com.quarilix.engines.rules.java.NdDefJavaSystemClassProviderResource;
import com.quarilix.engines.rules.java.NdJavaClassProviderResource;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.resource.NdTemplateResourceWriter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateMigrator extends AbstractMigrator
{

    /**
     * Single-name rows passed to PromContentUtils.replaceNamedContents together with a row index;
     * buildSection uses row 1 for the label child, row 2 for prologue and row 3 for element.
     */
    private static final String elementNames[][] = {
        {
            "comment"
        }, {
            "name"
        }, {
            "prologue"
        }, {
            "element"
        }
    };

    /**
     * Maps section name to display label; it is filled once by the static block, and
     * getProviderLabel asserts that every looked-up name is present.
     */
    private static Hashtable providerLabels = new Hashtable(4);

    private ProviderClassRegistry classRegistry;
    /**
     * Maps each section name that produced a resource to that resource; migrate enumerates it to
     * choose which sections to replace.
     */
    private Hashtable resourcesBySection;
    /**
     * Holds the non-content elements of the first loaded section that has any; they are appended
     * to every rebuilt section.
     */
    private NdContentElement sharedElements[];

    private static void registerProviderLabel(String s, String s1)
    {
        // The label is the localized "BusinessObjectModel" text formatted with the technology
        // name, e.g. "Java" for "jcp".
        providerLabels.put(s, NdStrings.formatOne("BusinessObjectModel", s1));
    }

    private String getProviderLabel(String s)
    {
        String s1 = (String)providerLabels.get(s);
        // A class-provider section name with no registered label fails this assertion when
        // buildSection asks for it.
        NdBaseObject.advAssert(s1 != null);
        return s1;
    }

    // Adds a reference to the template instantiation holding the management properties of this provider type
    private void linkManagementProperties(NdClassProviderResource ndclassproviderresource, NdNamedContent ndnamedcontent, NdPromTemplate ndproject, NdMigrationContext ndmigrationcontext)
    {
        NdPromProject ndpromproject = ndmigrationcontext.getProject();
        NdRomManagementPropertiesManager ndrommanagementpropertiesmanager = ndpromproject.getManagementPropertiesManager();
        // The type code selects which management-properties template applies; the location lookup
        // pairs it with the constant 31.
        int i = MigrationHelper.getProviderTypeCode(ndclassproviderresource);
        try
        {
            NdLocation ndlocation;
            // Each lookup that finds nothing ends the method quietly, leaving the content without
            // a reference; a failing lookup ends it the same way through the catch.
            if((ndlocation = ndrommanagementpropertiesmanager.getEntityMPCTLocation(31, i)) == null)
            {
                return;
            }
            NdPromItem ndpromitem;
            if((ndpromitem = (NdPromItem)ndpromproject.lookupEntry(ndlocation)) == null)
            {
                return;
            }
            NdStructuredTemplate ndstructtemplate;
            if((ndstructtemplate = (NdStructuredTemplate)ndpromitem.getItemContent()) == null)
            {
                return;
            }
            NdInstantiation ndinstantiation[] = ndproject.getSubInstantiations();
            for(int j = 0;j < ndinstantiation.length;j++)
            {
                NdInstantiation ndinstantiation1 = ndinstantiation[j];
                // Compared by identity: only an instantiation referencing this very template
                // object counts, and the first match wins.
                if(ndinstantiation1.getReferencedElement() != ndstructtemplate)
                {
                    continue;
                }
                ndnamedcontent.addAttribute("managementPropertiesRef", ndinstantiation1.getId());
                return;
            }
            return;
        }
        catch(NdRomException _ex)
        {
            return;
        }
    }

    private NdContentSection buildSection(String s, NdClassProviderResource ndclassproviderresource, NdPromTemplate ndproject, NdMigrationContext ndmigrationcontext)
    throws NdResourceException
    {
        // Saving fills the resource's writer, whose lines are read next; the casts require an
        // NdDefResource with a ClassNameWriter and throw otherwise.
        ndclassproviderresource.save();
        String as[] = ((ClassNameWriter)((NdDefResource)ndclassproviderresource).getWriter()).getWrittenLines();
        // No written lines yield empty generated content rather than a failure.
        if(as == null)
        {
            as = new String[0];
        }
        NdNamedContent ndnamedcontent = NdTemplateResourceWriter.generateResourceContent(as);
        NdContentSection ndcontentsection = new NdContentSection(s);
        ndcontentsection.addNamedContent(ndnamedcontent);
        NdNamedContent ndnamedcontent1 = new NdNamedContent(elementNames[1][0]);
        ndnamedcontent1.addText(getProviderLabel(s));
        ndnamedcontent.addNamedContent(ndnamedcontent1);
        // Runs before the restructuring below, so the attribute is set on the top-level generated
        // content.
        linkManagementProperties(ndclassproviderresource, ndnamedcontent, ndproject, ndmigrationcontext);
        // Existing prologue children are passed to replaceNamedContents with row 2; the element
        // children are re-read afterwards so they reflect the first replacement.
        NdNamedContent ndnamedcontent2[] = PromContentUtils.getChildrenByName(ndnamedcontent, "prologue");
        PromContentUtils.replaceNamedContents(ndnamedcontent, ndnamedcontent2, "prologue", elementNames, 2);
        ndnamedcontent2 = PromContentUtils.getChildrenByName(ndnamedcontent, "element");
        PromContentUtils.replaceNamedContents(ndnamedcontent, ndnamedcontent2, "element", elementNames, 3);
        if(sharedElements != null)
        {
            // The same array is added to each rebuilt section.
            ndcontentsection.addElements(sharedElements);
        }
        return ndcontentsection;
    }

    private void initRegistry(NdMigrationContext ndmigrationcontext)
    {
        // Runs at the start of every migrate, so the field stops referring to the registry and
        // providers of an earlier template.
        NdPromRulesProject ndpromproject = ndmigrationcontext.getProject();
        NdProviderContext ndprovidercontext = ndpromproject.getTemplateManager().getProviderContext();
        NdSetOperationEngineInfo ndsetoperationengineinfo = ndprovidercontext.getSetOperationEngineInfo();
        NdClassLoadingContext ndclassloadingcontext = ndprovidercontext.getClassLoadingContext();
        NdProjectAttributes ndprojectattributes = ndpromproject.getProjectAttributes();
        classRegistry = new ProviderClassRegistry(ndsetoperationengineinfo, ndclassloadingcontext, ndprojectattributes);
    }

    private void loadSystemClassProvider()
    {
        try
        {
            // Fallback for when the Java provider section gives no resource; an initialization
            // failure is ignored, leaving the registry without it.
            NdClassProviderResource ndclassproviderresource = new NdDefJavaSystemClassProviderResource(classRegistry);
            ndclassproviderresource.initialize();
            classRegistry.addClassProvider(ndclassproviderresource.getClassProvider());
        }
        catch(NdResourceException _ex) { }
    }

    private NdClassProviderResource createResource(NdContentSection ndcontentsection, NdMigrationContext ndmigrationcontext)
    {
        String s = ndcontentsection.getSectionName();
        // The location is "untitled." plus the section's extension; an extension of "xyz" gives
        // "untitled.xyz".
        String s1 = NdContentSection.getResourceLocationExtension(s);
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("untitled");
        stringbuffer.append(".");
        stringbuffer.append(s1);
        String s2 = stringbuffer.toString();
        NdClassProviderResource ndclassproviderresource = null;
        try
        {
            // Unresolved content is replaced by empty text
            NdUnresolvedContentHandler ndunresolvedcontenthandler = new NdUnresolvedContentHandler() {
                private static final String EMPTY = "";

                public String getReplacementText(NdContentElement ndcontentelement)
                {
                    return EMPTY;
                }

            };
            // Generates source text from the section, with the handler above turning each
            // unresolved reference into nothing.
            String s4 = PromContentUtils.generateWithGenerator(ndcontentsection, ndunresolvedcontenthandler);
            PromContentUtils.debugDump(s, s4);
            NdResourceSource ndresourcesource = new NdResourceSource(s4, s2);
            NdResourceSource andresourcesource[] = {
                ndresourcesource
            };
            // Loads the single generated source into a resource class chosen by section name; the
            // result is not yet initialized, which loadSectionResource does.
            ndclassproviderresource = NdDefClassProviderResource.createLoadedClassProviderResource(classRegistry, NdContentSection.getResourceClassName(2, s), andresourcesource);
            ndclassproviderresource.setLocation(s2);
            if(ndclassproviderresource instanceof NdJavaClassProviderResource)
            {
                if(ndclassproviderresource instanceof NdDefJavaClassProviderResource)
                {
                    NdDefJavaClassProviderResource ndjavaclassproviderresource = (NdDefJavaClassProviderResource)ndclassproviderresource;
                    // A Java provider without classes and auto-imports is dropped
                    if(ndjavaclassproviderresource.getJavaClassNames().length == 0 && ndjavaclassproviderresource.getAutoImportPackageList().length == 0)
                    {
                        ndclassproviderresource = null;
                    }
                }
                // Java providers that survive get the project's extra classpath entries; other
                // provider kinds are returned as they are.
                if(ndclassproviderresource != null)
                {
                    NdPromRulesProject ndpromproject = ndmigrationcontext.getProject();
                    NdProjectAttributes ndprojectattributes = ndpromproject.getProjectAttributes();
                    String s5[] = ndprojectattributes.getAdditionalClasspathEntries();
                    ((NdJavaClassProviderResource)ndclassproviderresource).setAdditionalClasspathEntries(s5);
                }
            }
        }
        catch(NdRomException _ex) { }
        catch(NdResourceException _ex) { }
        // Either exception is swallowed and whatever was assigned is returned, null if creation
        // itself failed; callers treat null as no provider for the section.
        return ndclassproviderresource;
    }

    private NdContentElement[] getNonContentElements(NdContentSection ndcontentsection)
    {
        NdContentElement ndcontentelement[] = ndcontentsection.getElements();
        Vector vector = new Vector();
        for(int i = 0;i < ndcontentelement.length;i++)
        {
            NdContentElement ndcontentelement1 = ndcontentelement[i];
            // Drops elements tagged "content"; the rest keep their order, and having none gives an
            // empty array, not null.
            if(ndcontentelement1.getTagName().equals("content"))
            {
                continue;
            }
            vector.addElement(ndcontentelement1);
        }
        int l = vector.size();
        NdContentElement ndcontentelement2[] = new NdContentElement[l];
        if(l > 0)
        {
            vector.copyInto(ndcontentelement2);
        }
        return ndcontentelement2;
    }

    private NdClassProviderResource loadSectionResource(NdContentSection ndcontentsection, NdMigrationContext ndmigrationcontext)
    throws NdResourceException
    {
        NdContentElement ndcontentelement[] = getNonContentElements(ndcontentsection);
        // Only the first section with non-content elements sets the shared list; since
        // loadResources loads "jcp" first, its elements win when it has any.
        if(ndcontentelement.length > 0 && sharedElements == null)
        {
            sharedElements = ndcontentelement;
        }
        NdClassProviderResource ndclassproviderresource = createResource(ndcontentsection, ndmigrationcontext);
        if(ndclassproviderresource != null)
        {
            // Initialization may throw NdResourceException, which propagates out of migrate;
            // unlike creation failures it is not swallowed.
            ndclassproviderresource.initialize();
            classRegistry.addClassProvider(ndclassproviderresource.getClassProvider());
            // Only sections that produced a resource are recorded, so only they are replaced
            // later.
            resourcesBySection.put(ndcontentsection.getSectionName(), ndclassproviderresource);
        }
        return ndclassproviderresource;
    }

    private boolean isClassProviderSection(NdContentSection ndcontentsection)
    {
        // Exact, case-sensitive match against the known class-provider section names.
        String as[] = NdContentSection.getClassProviderSectionNames();
        for(int i = 0;i < as.length;i++)
        {
            if(ndcontentsection.getSectionName().equals(as[i]))
            {
                return true;
            }
        }

        return false;
    }

    private boolean hasContentChild(NdContentSection ndcontentsection)
    {
        // locateChild gives -1 when no "content" child exists.
        return ndcontentsection.locateChild("content") > -1;
    }

    private void loadResources(NdPromTemplate ndproject, NdMigrationContext ndmigrationcontext)
    throws NdResourceException
    {
        // Reset for each template, so sections of an earlier template are never replaced here.
        resourcesBySection = new Hashtable();
        NdClassProviderResource ndclassproviderresource = null;
        NdContentSection ndcontentsection = ndproject.lookupContentSection("jcp");
        // A missing Java section, or one without content, is not loaded at all.
        boolean flag = ndcontentsection != null && hasContentChild(ndcontentsection);
        if(flag)
        {
            ndclassproviderresource = loadSectionResource(ndcontentsection, ndmigrationcontext);
        }
        // Without a usable Java provider section, the system Java provider is used
        if(ndclassproviderresource == null)
        {
            if(flag)
            {
                // A Java section that had content but gave no resource is removed; it is not in
                // resourcesBySection, so it would otherwise stay unreplaced.
                ndproject.removeContentSection(ndcontentsection);
            }
            loadSystemClassProvider();
        }
        NdContentSection andcontentsection[] = ndproject.getContentSections();
        for(int i = 0;i < andcontentsection.length; i++)
        {
            NdContentSection ndcontentsection1 = andcontentsection[i];
            if(!isClassProviderSection(ndcontentsection1))
            {
                continue;
            }
            // Skipped because it was handled above, which keeps it from being loaded or recorded
            // twice.
            if(ndcontentsection1.getSectionName().equals("jcp"))
            {
                continue;
            }
            if(hasContentChild(ndcontentsection1))
            {
                // The returned resource is not needed here; a null result is simply not recorded.
                loadSectionResource(ndcontentsection1, ndmigrationcontext);
            }
        }

    }

    private void replaceSection(NdPromTemplate ndproject, String s, NdClassProviderResource ndclassproviderresource, NdMigrationContext ndmigrationcontext)
    throws NdResourceException
    {
        // The new section is built before the old one is removed, so a build failure leaves the
        // template's existing section in place.
        NdContentSection ndcontentsection = buildSection(s, ndclassproviderresource, ndproject, ndmigrationcontext);
        NdContentSection ndcontentsection1 = ndproject.lookupContentSection(s);
        // Holds because the name came from resourcesBySection, which is filled only from this
        // template's sections.
        NdBaseObject.advAssert(ndcontentsection1 != null);
        ndproject.removeContentSection(ndcontentsection1);
        ndproject.addContentSection(ndcontentsection);
    }

    public void migrate(NdPromTemplate ndproject, NdMigrationContext ndmigrationcontext)
    throws NdRomException, NdResourceException
    {
        // Cleared so the shared elements of a previous template are not appended to this one's
        // sections.
        sharedElements = null;
        // Order matters: the registry must exist before loadResources registers providers in it,
        // and all resources must be loaded before any section is rebuilt.
        initRegistry(ndmigrationcontext);
        loadResources(ndproject, ndmigrationcontext);
        // Hashtable key order is unspecified, so sections are replaced in no fixed order; the loop
        // changes the template, not the table, so the enumeration stays valid.
        for(Enumeration enumeration = resourcesBySection.keys(); enumeration.hasMoreElements();)
        {
            String s = (String)enumeration.nextElement();
            replaceSection(ndproject, s, (NdClassProviderResource)resourcesBySection.get(s), ndmigrationcontext);
        }

    }

    static
    {
        // Runs at class initialization, so labels exist before any instance migrates; only these
        // six section names get labels.
        registerProviderLabel("jcp", "Java");
        registerProviderLabel("dbcp", "JDBC");
        registerProviderLabel("xcp", "XML");
        registerProviderLabel("ccp", "COM");
        registerProviderLabel("ncp", ".NET");
        registerProviderLabel("bcp", "COBOL");
    }

    public TemplateMigrator(MigrationNotifier migrationnotifier)
    {
        super(migrationnotifier);
    }
}
