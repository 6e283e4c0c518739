/*
 * Presents SRL content as an external class by forwarding NdExternalClass queries to a
 * BomClassBase that subclasses supply through getDelegate. Nearly every forwarded query first
 * calls requireFixedOrInstance, which throws unless the containing item's content type is 1 or 3;
 * getRuntimeBinding is the one forward without that guard. The class also caches BOM support,
 * taken lazily from the content impl's rules project. It can generate SRL text from its content
 * container with NdPromSrlGenerator.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.ManagedEntityContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.util.NdPromProjectUtil;

abstract class DelegatingBomClass
  extends ManagedEntityContent
  implements NdExternalClass, NdPromTextCapable
{
  /**
   * Either injected through setBomSupport or filled on the first successful resolveBomSupport. A
   * null result is not treated as cached, so it is looked up again on the next call.
   */
  private NdPromBomSupport support;
  /**
   * Three states: null means not yet computed or no item found, so the next call tries again. TRUE
   * or FALSE stays cached until resetFixedOrInstance is called.
   */
  private Boolean fixedOrInstance;
  private NdPromSrlBomContentImpl contentImpl;
  
  DelegatingBomClass(NdNamedContent content, NdPromEntityNode parent)
  {
    super(content, parent);
  }
  
  /**
   * Example: item type 3 caches TRUE and returns true; type 2 caches FALSE and returns false; no
   * item leaves null and returns false. The == comparison works because only the Boolean.TRUE and
   * Boolean.FALSE constants are ever stored.
   */
  boolean isFixedOrInstance()
  {
    if (this.fixedOrInstance == null)
    {
      NdPromItem item = PromContentUtils.findItem(getContentContainer());
      if (item != null)
      {
        int type = NdPromProjectUtil.getContentType(item);
        if ((type == 1) || (type == 3)) {
          this.fixedOrInstance = Boolean.TRUE;
        } else {
          this.fixedOrInstance = Boolean.FALSE;
        }
      }
    }
    return this.fixedOrInstance == Boolean.TRUE;
  }
  
  /**
   * Clears the cache so the next isFixedOrInstance call reads the item's content type again.
   */
  void resetFixedOrInstance()
  {
    this.fixedOrInstance = null;
  }
  
  void setBomSupport(NdPromBomSupport support)
  {
    this.support = support;
  }
  
  /**
   * Without a content impl this returns null, and the next call tries again, so calling
   * setContentImpl later still allows support to be resolved.
   */
  NdPromBomSupport resolveBomSupport()
  {
    if (this.support == null) {
      this.support = (this.contentImpl != null ? this.contentImpl.getRulesProject().getBomSupport() : null);
    }
    return this.support;
  }
  
  /**
   * The guard shared by the forwarding methods; it uses the same message key as BomSrlProperty.
   */
  void requireFixedOrInstance()
  {
    if (!isFixedOrInstance()) {
      throw new NdRomRuntimeException(NdStrings.getString("OperationOnlySupportedOnFixedOrInstance"));
    }
  }
  
  /**
   * Subclasses decide how the delegate is built and kept; invalidateDelegate is their hook for
   * discarding it.
   */
  abstract BomClassBase getDelegate();
  
  abstract void invalidateDelegate();
  
  public NdExternalTypeDescriptor getImplementationClass()
  {
    requireFixedOrInstance();
    return getDelegate().getImplementationClass();
  }
  
  public NdExternalClass getSuperclass()
  {
    requireFixedOrInstance();
    return getDelegate().getSuperclass();
  }
  
  public NdExternalMethod[] getDeclaredMethods()
  {
    requireFixedOrInstance();
    return getDelegate().getDeclaredMethods();
  }
  
  public NdExternalMethod[] getAllDeclaredMethods()
    throws NdInconsistentMethodSignatureException
  {
    requireFixedOrInstance();
    return getDelegate().getAllDeclaredMethods();
  }
  
  public NdExternalProperty[] getDeclaredProperties()
  {
    requireFixedOrInstance();
    return getDelegate().getDeclaredProperties();
  }
  
  public NdExternalProperty[] getAllDeclaredProperties()
    throws NdInconsistentPropertySignatureException
  {
    requireFixedOrInstance();
    return getDelegate().getAllDeclaredProperties();
  }
  
  public NdExternalProperty[] getDeclaredStaticProperties()
  {
    requireFixedOrInstance();
    return getDelegate().getDeclaredStaticProperties();
  }
  
  public NdExternalProperty[] getAllDeclaredStaticProperties()
    throws NdInconsistentPropertySignatureException
  {
    requireFixedOrInstance();
    return getDelegate().getAllDeclaredStaticProperties();
  }
  
  public NdExternalValueProperty getDeclaredValueProperty()
  {
    requireFixedOrInstance();
    return getDelegate().getDeclaredValueProperty();
  }
  
  public NdExternalValueProperty getAllDeclaredValueProperties()
    throws NdInconsistentPropertySignatureException
  {
    requireFixedOrInstance();
    return getDelegate().getAllDeclaredValueProperties();
  }
  
  public String getShortDescription()
  {
    requireFixedOrInstance();
    return getDelegate().getShortDescription();
  }
  
  public boolean isExpert()
  {
    requireFixedOrInstance();
    return getDelegate().isExpert();
  }
  
  public boolean isHidden()
  {
    requireFixedOrInstance();
    return getDelegate().isHidden();
  }
  
  public String getWarningMessage()
  {
    requireFixedOrInstance();
    return getDelegate().getWarningMessage();
  }
  
  public boolean isCustomizable()
  {
    requireFixedOrInstance();
    return getDelegate().isCustomizable();
  }
  
  public boolean isInstantiable()
  {
    requireFixedOrInstance();
    return getDelegate().isInstantiable();
  }
  
  /**
   * The delegate's resolution runs afterwards; BomClassBase resolves on its nearest superclass
   * outside the BOM hierarchy.
   */
  public NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] parameterTypes)
    throws NdAmbiguousMethodException, NoSuchMethodException
  {
    requireFixedOrInstance();
    return getDelegate().lookupMethod(mapper, name, parameterTypes);
  }
  
  public NdExternalProperty lookupProperty(String name)
  {
    requireFixedOrInstance();
    return getDelegate().lookupProperty(name);
  }
  
  public NdExternalProperty lookupStaticProperty(String name)
  {
    requireFixedOrInstance();
    return getDelegate().lookupStaticProperty(name);
  }
  
  public NdExternalValueProperty lookupValueProperty()
  {
    requireFixedOrInstance();
    return getDelegate().lookupValueProperty();
  }
  
  public boolean isInterface()
  {
    requireFixedOrInstance();
    return getDelegate().isInterface();
  }
  
  public NdExternalClass[] getDeclaredInterfaces()
  {
    requireFixedOrInstance();
    return getDelegate().getDeclaredInterfaces();
  }
  
  public boolean isAssignableFrom(NdExternalClass cls)
  {
    requireFixedOrInstance();
    return getDelegate().isAssignableFrom(cls);
  }
  
  /**
   * No guard here; whatever the delegate returns or throws is passed on. BomClassBase's own
   * version always throws NdObjectModelNotBoundException.
   */
  public NdBoundExternalClass getRuntimeBinding()
    throws NdObjectModelNotBoundException
  {
    return getDelegate().getRuntimeBinding();
  }
  
  /**
   * Must be set before resolveBomSupport can find support through the rules project.
   */
  void setContentImpl(NdPromSrlBomContentImpl contentImpl)
  {
    this.contentImpl = contentImpl;
  }
  
  NdPromSrlBomContentImpl getContentImpl()
  {
    return this.contentImpl;
  }
  
  /**
   * Uses NdUnresolvedContentHandler.EXCEPTION as the handler.
   */
  public String generate()
    throws NdRomException
  {
    return generate(NdUnresolvedContentHandler.EXCEPTION);
  }
  
  /**
   * Builds a generator for the containing item's project and generates from a single-element array
   * holding the content container. Template failures are rethrown as NdRomException wrapping the
   * original exception.
   */
  public String generate(NdUnresolvedContentHandler handler)
    throws NdRomException
  {
    NdPromItem item = PromContentUtils.findItem(getContentContainer());
    NdPromSrlGenerator generator = new NdPromSrlGenerator(item.getProject());
    NdContentElement[] elements = { getContentContainer() };
    try
    {
      return generator.generateElements(elements, handler);
    }
    catch (NdTemplateException exception)
    {
      throw new NdRomException(exception);
    }
  }
}
