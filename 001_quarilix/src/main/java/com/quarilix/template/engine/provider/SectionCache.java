/*
 * Keeps one cache per template manager and section name, all stored in a table held under a
 * manager property. Each cache maps a root template to a DynamicContentChecker. That checker is
 * built from the collected section, its elements, and the expanded section of every template
 * reached from it, followed transitively. Separate tables hold results for normal and resolving
 * collection. getSection and resolveSection return a copy of the section marked dynamic or not for
 * a given entity provider, and the checker remembers that answer per determinator type. Unload
 * events drop the entries for a template, or clear everything.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdLoopElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedListener;
import com.quarilix.template.engine.TemplateUnloadedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class keeps track of the effective collected <code>NdContentSection</code> 
 * objects for collected <code>NdTemplate</code> objects given the type of 
 * section we're collecting elements from.  This class also does dynamic 
 * determination for given <code>DynamicEntityProvider</code> objects.
 */
@SuppressWarnings("unchecked")
class SectionCache implements TemplateUnloadedListener {

  /**
   * The property value is a Hashtable from section name to SectionCache.
   */
  private static final Object CACHE_KEY = new Object();

  private Hashtable sections;
  private Hashtable alternateSections;
  /**
   * The collector keeps state between collectSection and takeElements or takeTemplates, so it is
   * used only under the manager lock and reset afterwards.
   */
  private TemplateElementCollector builder;
  private String sectionName;

  /**
   * Finds or creates a <code>SectionCache</code> given the specified template 
   * manager and section name.
   * @param manager The template manager to find or create the cache for.
   * @param sectionName The name of the section to collect. 
   * @return The cache instance.
   */
  static SectionCache getInstance(NdTemplateManager manager, String sectionName) {
    SectionCache result;
    Hashtable cache;

    manager.acquireLock();

    try {
      cache = (Hashtable)manager.getProperty(CACHE_KEY);
      if (cache == null) {
        cache = new Hashtable();
        manager.setProperty(CACHE_KEY, cache);
      }
      result = (SectionCache)cache.get(sectionName);
      if (result == null) {
        result = new SectionCache(manager, sectionName);
        cache.put(sectionName, result);
      }

      return result;
    }

    finally {
      manager.releaseLock();
    }
  }

  private SectionCache(NdTemplateManager manager, String sectionName) {
    this.sections = new Hashtable(101, (float)1.0);
    this.alternateSections = new Hashtable(101, (float)1.0);
    this.builder = new TemplateElementCollector();
    this.sectionName = sectionName;

    manager.addTemplateUnloadedListener(this);
  }

  /**
   * Returns the section for the specified template.  This also determines 
   * if that section contains dynamic content given the specified entity provider.
   * @param rootTemplate The root template to get the section from.
   * @param prov The entity provider.
   * @return The section, marked as dynamic or not.
   * @throws com.quarilix.template.engine.NdTemplateException If the section cannot be collected 
   * or checked.
   */
  DynamicContentSection getSection(NdTemplate rootTemplate, DynamicEntityProvider prov)
    throws NdTemplateException {

    return resolveSection(rootTemplate, prov, false);
  }

  DynamicContentSection resolveSection(NdTemplate rootTemplate, DynamicEntityProvider prov,
    boolean resolving) throws NdTemplateException {

    // The resolving flag chooses the table and is also passed to collectSection, so the two modes
    // are cached separately.
    Hashtable cache = (resolving? this.alternateSections: this.sections);
    DynamicContentChecker result = (DynamicContentChecker)cache.get(rootTemplate);
    
    // The builder is shared by every caller of this cache, so it is used under the manager lock.
    rootTemplate.getManager().acquireLock();
    try {
      if (result == null) {
        NdContentSection section = this.builder.collectSection(rootTemplate, this.sectionName, resolving);
        NdContentElement[] elems = this.builder.takeElements();
        // Keyed by template, so each template is expanded once even when several paths reach it.
        // The sections are copied into an array in the table's enumeration order.
        Hashtable sections = new Hashtable();
        this.collectSections(this.builder.takeTemplates(), sections);

        Enumeration e = sections.keys();
        Vector v = new Vector();
        while (e.hasMoreElements()) {
          v.addElement(sections.get(e.nextElement()));
        }

        NdContentSection[] sects = new NdContentSection[v.size()];
        v.copyInto(sects);

        result = new DynamicContentChecker(section, elems, sects);
        cache.put(rootTemplate, result);
      }
    }

    finally {
      // Reset runs even when collection fails, so the shared collector carries no leftover
      // elements or templates into the next call.
      this.builder.reset();
      rootTemplate.getManager().releaseLock();
    }

    // The dynamic check and the copy run after the lock is released.
    boolean isDynamic = result.isDynamic(prov);

    return DynamicContentSection.copyAsDynamic(result.getSection(), isDynamic);
  }

  private void collectSections(NdTemplate[] templates, Hashtable sections)
    throws NdTemplateException {

    for (int i = 0; i < templates.length; i++) {
      // A template is entered into the table before its own references are followed, so a cycle of
      // templates stops instead of recursing forever.
      if (!sections.containsKey(templates[i])) {
        NdContentSection section = this.builder.expandSection(templates[i], this.sectionName);
        sections.put(templates[i], section);
        this.collectSections(this.builder.takeTemplates(), sections);
      }
    }
  }

  /** @nodoc */
  public void templateUnloaded(TemplateUnloadedEvent ndEvt) {
    NdTemplate tpl = ndEvt.getTemplate();

    // A null template stands for every template, so both tables are replaced.
    if (tpl == null) {
      this.sections = new Hashtable(101, (float)1.0);
      this.alternateSections = new Hashtable(101, (float)1.0);
    }
    else {
      this.sections.remove(tpl);
      this.alternateSections.remove(tpl);
    }
  }

  private static class DynamicContentChecker extends NdDefaultContentVisitor {

    /**
     * A single shared instance that serves as a signal to stop the visitor at the first dynamic
     * name. It is told apart from real errors by identity.
     */
    private static NdTemplateException DYNAMIC_FOUND =
      new NdTemplateException();

    private NdContentSection section;
    private NdContentElement[] elements;
    /**
     * Maps a determinator type to the Boolean answer computed for it.
     */
    private Hashtable dynamicCache;
    private NdContentSection[] sections;
    /**
     * Set only while isDynamic walks the sections and null otherwise, so visit must run only from
     * inside isDynamic.
     */
    private Hashtable dynamicNames;

    DynamicContentChecker(NdContentSection section, NdContentElement[] elements,
      NdContentSection[] sections) {

      this.section = section;
      this.elements = elements;
      this.sections = sections;
      this.dynamicCache = new Hashtable(11, (float)1.0);
    }

    NdContentSection getSection() {
      return this.section;
    }

    boolean isDynamic(DynamicEntityProvider prov) throws NdTemplateException {
      Hashtable cache = this.dynamicCache;
      Boolean val = (Boolean)cache.get(prov.getDeterminatorType());
      boolean result = (val == null? false: val);

      if (val == null) {
        // False is stored before checking, so any call for the same determinator type made while
        // this check runs sees false instead of starting the check again.
        cache.put(prov.getDeterminatorType(), Boolean.FALSE); 
        for (int i = 0; i < this.elements.length; i++) {
          NdContentElement elem = this.elements[i];
          // Placeholders and content containers are handed to the provider; other element kinds
          // leave the result as it was.
          if (elem.isPlaceholder()) {
            result = prov.isObjectModelDynamic((NdPlaceholder)elem);
          }
          else if (elem.isContentContainer()) {
            result = prov.isObjectModelDynamic((NdContentContainer)elem);
          }
          if (result) {
            cache.put(prov.getDeterminatorType(), Boolean.TRUE); 
            break;
          }
        }

        // The section walk runs even after an element was reported dynamic. It can only turn the
        // answer to true, never back to false.
        String[] names = prov.getDynamicEntityNames();
        this.dynamicNames = new Hashtable();
        // Names are stored as keys for direct lookup in visit, and duplicate names collapse into
        // one entry.
        for (int i = 0; i < names.length; i++) {
          this.dynamicNames.put(names[i], Boolean.TRUE);
        }

        try {
          for (int i = 0; i < this.sections.length; i++) {
            try {
              this.sections[i].accept(this);
            }
            catch (NdTemplateException e) {
              // Only the sentinel means a dynamic name was found. Any other exception propagates
              // after dynamicNames is cleared.
              if (e == DYNAMIC_FOUND) {
                cache.put(prov.getDeterminatorType(), Boolean.TRUE);
                result = true;
                break;
              }
              else {
                throw e;
              }
            }
          }
        }

        finally {
          this.dynamicNames = null;
        }
      }

      return result;
    }

    public void visit(NdNamedContent content) throws NdTemplateException {
      // A matching name throws to unwind the whole walk at once. For example, if the provider
      // lists "Item", the first named content "Item" ends the search.
      if (this.dynamicNames.get(content.getName()) != null) {
        throw DYNAMIC_FOUND;
      }

      super.visit(content);
    }

    /**
     * The prefix, infix and postfix are visited in that order, and each one may be null.
     */
    private void visitLoop(NdLoopElement loop) throws NdTemplateException {
      NdContentContainer cont = loop.getPrefix();

      if (cont != null) {
        cont.accept(this);
      }

      cont = loop.getInfix();

      if (cont != null) {
        cont.accept(this);
      }

      cont = loop.getPostfix();

      if (cont != null) {
        cont.accept(this);
      }
    }

    public void visit(NdForeach each) throws NdTemplateException {
      this.visitLoop(each);

      NdContentContainer cont = each.getBody();

      if (cont != null) {
        cont.accept(this);
      }
    }

    public void visit(NdIf ifNode) throws NdTemplateException {
      // Only the then branch is walked here.
      NdContentContainer cont = ifNode.getThen();

      if (cont != null) {
        cont.accept(this);
      }
    }

    public void visit(NdList list) throws NdTemplateException {
      // The shared loop parts are visited first, then each list item.
      this.visitLoop(list);

      NdContentContainer[] items = list.getItems();

      for (int i = 0; i < items.length; i++) {
        items[i].accept(this);
      }
    }
  }
}
