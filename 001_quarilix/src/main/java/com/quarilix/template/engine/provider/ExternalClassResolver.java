/*
 * Builds, caches and queries external class providers for templates, with one resolver for each
 * template manager. findProvider normalises to the root template and looks up a cache keyed by
 * template, section name and import flag. On a miss, createProvider instantiates a factory class
 * reflectively and hands it the type context, a class name, and pairs of section text and
 * description taken from the template and, optionally, its imports. resolveExternalClass and
 * resolveImplementation try each class provider section in turn and stop at the first match.
 * Unload events drop the cached providers and contexts for one template, or for all templates.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderException;
import com.quarilix.objects.base.NdExternalClassProviderFactory;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.ExternalTypeSpec;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.TemplateUnloadedListener;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.util.NdProductInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Class used to look up external classes for templates through
// class providers built from template sections.
@SuppressWarnings("unchecked")
class ExternalClassResolver implements NdUnresolvedContentHandler,
    TemplateUnloadedListener {

  /**
   * Cached after the first successful load and shared by every resolver; a failed load leaves it
   * null, so the next call tries again.
   */
  private static Class factoryClass = null;
  
  private static final String FACTORY_CLASS_NAME =
  	"com.quarilix.engines.rules.NdAdvisorExternalClassProviderFactory";

  /**
   * A private identity object, so this property key cannot be equal to any other key stored on the
   * manager.
   */
  private static final Object CACHE_KEY = new Object();
  
  /**
   * Maps ProviderKey to provider. Only non-null providers are stored, so a section that yields no
   * specs is rebuilt on each lookup.
   */
  private Hashtable providers;
  /**
   * Maps a template to its ExternalTypeSpec. The same context is reused for every section and
   * import setting of that template.
   */
  private Hashtable contexts;
  private NdTemplateManager manager;

  /**
   * Templates are compared by identity. The hash uses only the template, which stays consistent
   * with equals because equal keys share a template.
   */
  private static class ProviderKey {
    private NdTemplate template;
    private String sectionName;
    private boolean includeImports;

    ProviderKey(NdTemplate template, String sectionName,
    boolean includeImports) {
      this.template = template;
      this.sectionName = sectionName;
      this.includeImports = includeImports;
    }

    NdTemplate getTemplate() {
      return this.template;
    }

    public boolean equals(Object obj) {
      try {
        // An object of another type fails the cast and compares unequal.
        ProviderKey key = (ProviderKey)obj;

        return (this.template == key.template &&
          this.includeImports == key.includeImports &&
          this.sectionName.equals(key.sectionName));
      }
      catch (ClassCastException e) {
      }

      return false;
    }

    public int hashCode() {
      return this.template.hashCode();
    }
  }

  // Method to find, create or retreive instance of class.
  static ExternalClassResolver getInstance(NdTemplateManager manager) {
    ExternalClassResolver result;

    // The lookup and the creation run under one lock, so concurrent callers on the same manager
    // get the same instance.
    manager.acquireLock();

    try {
      result = (ExternalClassResolver)manager.getProperty(CACHE_KEY);

      if (result == null) {
        result = new ExternalClassResolver(manager);
        manager.setProperty(CACHE_KEY, result);
      }

      return result;
    }

    finally {
      manager.releaseLock();
    }
  }

  // Loads the external definition factory class.
  private static Class loadFactoryClass() throws NdTemplateException {
    if (factoryClass == null) {
      // When .NET support is enabled, product initialisation runs before the factory class is
      // loaded.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
        NdProductInfo.initializeProduct("NdAdvisor");
      }

      try {
        factoryClass = Class.forName(FACTORY_CLASS_NAME);
      }
      catch (ClassNotFoundException ex) {
        throw new NdTemplateException(ex,
          NdStrings.formatOne("UnableToFindClass", FACTORY_CLASS_NAME));
      }
    }

    return factoryClass;
  }

  // Class constructor.
  private ExternalClassResolver(NdTemplateManager manager) {
    // With a load factor of 1.0, each table grows only after it holds more than 101 entries.
    this.providers = new Hashtable(101, (float)1.0);
    this.contexts = new Hashtable(101, (float)1.0);
    // Registering here lets templateUnloaded drop cached entries when templates are unloaded.
    manager.addTemplateUnloadedListener(this);
    this.manager = manager;
  }

  // Method to provide substitute text for un-inspectable resources.
  public String getReplacementText(NdContentElement element) {
    // Every unresolved element generates empty text, so only the literal content of a section
    // reaches the specs.
    return "";
  }

  // Sub-method used to add class provider definitions for the specified
  // template to the factory.
  private void addSpecs(NdTemplate template, String sectionName, Vector items)
    throws NdTemplateException {

    TemplateElementCollector builder = new TemplateElementCollector();
    // A fresh collector is used for each call and reset straight after expansion. A template
    // without the section contributes nothing.
    NdContentSection section = builder.expandSection(template, sectionName);

    builder.reset();

    if (section == null) {
      return;
    }

    String[] spec = NdResourceSource.convertToStringList(
      section.generate(this));

    // Each section that contributes adds two items, the spec array and then its description. An
    // empty result adds nothing, which keeps the item count at 2.
    if (spec.length > 0) {
      items.addElement(spec);
      items.addElement(NdStrings.formatTwo(
        "ClassProviderResourceDescription", sectionName,
        template.getStorageName()));
    }
  }

  // Creates a class provider for the specified template.
  private NdExternalClassProvider createProvider(NdTemplate template,
    String sectionName, boolean includeImports) throws NdTemplateException {

    Class factoryClass = loadFactoryClass();
    NdExternalClassProviderFactory factory = null;

    try {
      // Each provider gets its own factory instance, and any failure to instantiate it is wrapped
      // as a template exception.
      factory = (NdExternalClassProviderFactory)factoryClass.newInstance();
    }
    catch (Exception ex) {
      throw new NdTemplateException(ex,
        NdStrings.formatOne("UnableToInstantiateClass", factoryClass.getName()));
    }

    ExternalTypeSpec context = (ExternalTypeSpec)this.contexts.get(template);

    if (context == null) {
      NdProviderContext provCont = this.manager.getProviderContext();

      context = new MappedObjectProvider(
        provCont.getSetOperationEngineInfo(),
        provCont.getClassLoadingContext());

      this.contexts.put(template, context);
    }

    String classProviderName = NdContentSection.getStringResourceClassName(sectionName);
    Vector items = null;
    
    try {
      // The items are laid out as [context, class name, spec, description, spec, description,
      // ...]. For example, the template's own section plus one contributing import gives 6 items.
      items = new Vector();
      items.addElement(context);
      items.addElement(classProviderName);

      this.addSpecs(template, sectionName, items);

      if (includeImports) {
        NdRepositoryItemReference[] importRefs = template.getImports();

        for (int i = 0; i < importRefs.length; i++) {
          NdTemplate importTemplate = template.tryLookup(importRefs[i]);

          // An import is used only if it can be looked up, is not valued, and reports the type
          // info "Project Items Template".
          if (importTemplate != null && !importTemplate.isValued() &&
              importTemplate.getTemplateTypeInfo().equals("Project Items Template")) {
            this.addSpecs(importTemplate, sectionName, items);
          }
        }
      }

      Object[] itemArray = new Object[items.size()];

      items.copyInto(itemArray);

      factory.setSpecs(itemArray);

      if (items.size() == 2) {
        // Only the context and the class name are present; no section
        // added any specifications.
        if("jcp".equals(sectionName)) {
          // Called for its side effects only; the result is not used.
          factory.newExternalSystemProvider();
        }
        // Returning null tells findProvider not to cache anything for this key.
        return null;
      }

      return factory.newExternalClassProvider();
    }

    catch (NdExternalClassProviderException ex) {
      throw new NdTemplateException(ex, NdStrings.formatOne(
        "UnableToInstantiateClassProvider", classProviderName));
    }
  }

  // Method to get a provider for the specified template.
  NdExternalClassProvider getProvider(NdTemplate template, String sectionName)
    throws NdTemplateException {

    return findProvider(template, sectionName, false);
  }

  // Method to get a provider for the specified template, including
  // templates imported by that template if the boolean flag provided is set to
  // true.
  NdExternalClassProvider findProvider(NdTemplate template,
    String sectionName, boolean resolveImports) throws NdTemplateException {

    // Mapping to the root template lets every template in one tree share the same cached providers
    // and contexts.
    template = template.getRootTemplate();
    ProviderKey key = new ProviderKey(template, sectionName, resolveImports);
    NdExternalClassProvider result = (NdExternalClassProvider)this.providers.get(key);

    if (result != null) {
      return result;
    }

    result = this.createProvider(template, sectionName, resolveImports);

    if (result != null) {
      this.providers.put(key, result);
    }

    return result;
  }

  // Method to lookup a class by name in the provider built for the
  // specified section, including imported templates.
  private NdExternalClass findExternalClass(NdTemplate template,
    String sectionName, String name) throws NdTemplateException {

    NdExternalClass result = null;
    NdExternalClassProvider prov = this.findProvider(template, sectionName, true);

    if (prov != null) {
      try {
        result = prov.findExternalClass(name);
      }
      catch (NdClassImportException e) {
        throw new NdTemplateException(e,
          NdStrings.formatOne("ErrorImportingExternalClass", name));
      }
    }

    return result;
  }

  // Method to see if the name passed in corresponds to a class provided
  // from within the project.
  NdExternalClass resolveExternalClass(NdTemplate template, String name)
    throws NdTemplateException {

    // Called only to make sure the template's state is loaded; the returned state is not used.
    TemplateStateCache.getInstance(template.getManager()).getState(template);
    NdExternalClass result = null;

    // The name "object" ends the lookup with null instead of throwing.
    if(name.equals("object")) {
      return null;
    } 

    String[] sectionNames = NdContentSection.getClassProviderSectionNames();

    // Sections are tried in the order returned by getClassProviderSectionNames. An error in one
    // section is swallowed so later sections are still tried. If no section yields a class,
    // ExternalClassNotFound is thrown.
    for (int i = 0; i < sectionNames.length; i++) {
      try {
        result = this.findExternalClass(template, sectionNames[i], name);
      }
      catch (NdTemplateException e) {
        // continue
      }

      if (result != null) {
        break;
      }
    }

    if (result == null) {
      throw new NdTemplateException(
        NdStrings.formatOne("ExternalClassNotFound", name));
    }

    return result;
  }

  /** @nodoc */
  public void templateUnloaded(TemplateUnloadedEvent ndEvt) {
    NdTemplate tpl = ndEvt.getTemplate();

    // A null template stands for every template, so both tables are replaced outright.
    if (tpl == null) {
      this.providers = new Hashtable(101, (float)1.0);
      this.contexts = new Hashtable(101, (float)1.0);
    }
    else {
      // Keys for the template are gathered first and removed in a second pass; this covers every
      // section and import setting.
      Enumeration e = this.providers.keys();
      Vector keys = new Vector();

      while (e.hasMoreElements()) {
        ProviderKey key = (ProviderKey)e.nextElement();

        if (tpl == key.getTemplate()) {
          keys.addElement(key);
        }
      }

      e = keys.elements();

      while (e.hasMoreElements()) {
        this.providers.remove(e.nextElement());
      }

      // Dropping the context makes the next createProvider build a new MappedObjectProvider for
      // this template.
      this.contexts.remove(tpl);
    }
  }

  /**
   * Works like findExternalClass but matches by type descriptor, and always includes imported
   * templates.
   */
  private NdExternalClass findImplementationClass(NdTemplate template,
    String sectionName, NdExternalTypeDescriptor descriptor) throws NdTemplateException {

    NdExternalClass result = null;
    NdExternalClassProvider prov = this.findProvider(template, sectionName, true);

    if (prov != null) {
      try {
        result = prov.findExternalClassForImplementation(descriptor);
      }
      catch (NdClassImportException e) {
        throw new NdTemplateException(e,
          NdStrings.formatOne("ErrorImportingExternalClass",
          PropertyTypeNames.getTypeName(descriptor)));
      }
    }

    return result;
  }

  NdExternalClass resolveImplementation(NdTemplate template, NdExternalTypeDescriptor descriptor)
    throws NdTemplateException {

    // Mirrors resolveExternalClass without the "object" shortcut, and names the type in errors
    // through PropertyTypeNames.
    TemplateStateCache.getInstance(template.getManager()).getState(template);
    NdExternalClass result = null;
    String[] sectionNames = NdContentSection.getClassProviderSectionNames();

    for (int i = 0; i < sectionNames.length; i++) {
      try {
        result = this.findImplementationClass(template, sectionNames[i], descriptor);
      }
      catch (NdTemplateException e) {
        // continue
      }

      if (result != null) {
        break;
      }
    }

    if (result == null) {
      throw new NdTemplateException(
          NdStrings.formatOne("ExternalClassNotFound",
          PropertyTypeNames.getTypeName(descriptor)));
    }

    return result;
  }
}
