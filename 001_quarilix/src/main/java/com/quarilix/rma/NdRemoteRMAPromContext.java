/*
 * Moves session values across a marshalling boundary. setAttribute stores proxies and remote
 * exceptions as they are, wraps other exceptions in a RemoteException, and turns plain objects
 * into proxies. getAttribute reverses this by unmarshalling proxies and unwrapping remote
 * exceptions to their detail. The overloads that take no session do nothing, or return null, when
 * no page context is current. createProxyInstance resolves two factory names to cached Activators,
 * registers the interface class with the proxy factory once, and builds the proxied object while
 * the current project is locked.
 */
package com.quarilix.rma;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.proxy.NdDynamicMarshaller;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class NdRemoteRMAPromContext extends NdDefRMAPromContext {

  /**
   * Maps factory names to Activators built by getActivator. It is filled lazily and never cleared,
   * so later calls with the same name reuse the Activator made by the first call.
   */
  private Hashtable activatorCache = new Hashtable();
  private NdClassLoadingContext classLoadingContext;

  public NdRemoteRMAPromContext(NdPromProject prom)
  {
    // Uses a marshaller over the default RMA proxy factory; the next constructor then adds a
    // default class-loading context.
    this(prom, new NdDynamicMarshaller(NdRMAProxyFactory.getDefaultInstance()));
  }

  public NdRemoteRMAPromContext(NdPromProject prom, NdDynamicMarshaller proxy_factory)
  {
    this(prom, proxy_factory, new NdDefaultClassLoadingContext());
  }

  public NdRemoteRMAPromContext(NdPromProject prom,  NdDynamicMarshaller proxy_factory, NdClassLoadingContext classLoadingContext)
  {
    super(prom, proxy_factory);
    // Kept for getActivator, which hands it to each Activator it creates.
    this.classLoadingContext = classLoadingContext;
  }

  public void setAttribute(String sessionKey, Object value)
  {
    NdPageContext pageContext = getPageContext();
    if (pageContext != null) {
      setAttribute(pageContext.getSession(), sessionKey, value);
    }
  }

  public void setAttribute(NdHttpSession session, String sessionKey, Object value)
  {
    // Proxies and remote exceptions are stored as they are; other exceptions are wrapped,
    // everything else is stored as a new proxy.
    if (value instanceof NdDynamicProxy) {
      session.setAttribute(sessionKey, value);
    } else if (value instanceof RemoteException) {
      session.setAttribute(sessionKey, value);
    } else if (value instanceof Exception) {
      // The original exception becomes the RemoteException's detail, and getAttribute returns that
      // detail instead of the wrapper. For example, storing an IllegalStateException reads back as
      // that same IllegalStateException.
      session.setAttribute(sessionKey, new RemoteException(((Exception)value).getMessage(), (Exception)value));
    } else {
      session.setAttribute(sessionKey, newProxyInstance(value));
    }
  }

  public Object getAttribute(String sessionKey) {
    NdPageContext pageContext  = getPageContext();
    Object value = null;
    if (pageContext != null) {
      value = getAttribute(pageContext.getSession(), sessionKey);
    }
    return value;
  }

  public Object getAttribute(NdHttpSession session, String sessionKey)
  {
    // Proxies are unmarshalled and remote exceptions are unwrapped to their detail.
    Object o = session.getAttribute(sessionKey);

    if (o instanceof NdDynamicProxy) {
      o = unmarshalObject(o);
    } else if (o instanceof RemoteException) {
      // detail is RemoteException's public cause field. A RemoteException stored directly
      // therefore also reads back as its detail, not as itself.
      o = ((RemoteException)o).detail;
    }
    return o;
  }

  public boolean isLocalContext()
  {
    // Always false, since values held by this context pass through proxies and marshalling.
    return false;
  }

  /**
   *
   * @param objectFactoryName Factory name of the class registered with the proxy factory.
   * @param interfaceFactoryName Factory name of the class that is instantiated and proxied.
   * @return The new proxy.
   */
  public NdDynamicProxy createProxyInstance(String objectFactoryName, String interfaceFactoryName)
  {
    Activator ifactory = getActivator(interfaceFactoryName);

    Activator ofactory = getActivator(objectFactoryName);

    // register the pair with the proxy factory if it has no proxy class yet
    if (!getProxyFactory().hasProxyClass(ifactory.getJavaClass())) {
      // The interface class is the key checked by hasProxyClass. Once it is registered, a
      // different object factory class is never paired with it, so the first pairing stays in
      // effect.
      getProxyFactory().registerProxyClass(ifactory.getJavaClass(), ofactory.getJavaClass());
    }

    // Instantiates the interface factory's class, not the object factory's, then wraps the result
    // with newProxyInstance.
    return newProxyInstance(ifactory.createInstanceLocked());
  }

  protected Object unwrapObject(Object object)
  {
    // Applies the same unmarshalling that getAttribute applies to stored proxies.
    return unmarshalObject(object);
  }

  protected Activator getActivator(String factory)
  {
    Activator activator = (Activator)activatorCache.get(factory);
    if (activator == null) {
      // The assignment inside put caches the new Activator in one step. The class-loading context
      // is set before the Activator is returned.
      activatorCache.put(factory, activator = new Activator(this, factory));
      activator.setClassLoadingContext(classLoadingContext);
    }
    return activator;
  }
  
  /**
   * Factory for one named class whose instances are created while the owning context's current
   * project is locked.
   */
  private static class Activator extends NdFactoryBase {
    private final NdRemoteRMAPromContext owner;
    
    public Activator(final NdRemoteRMAPromContext owner) { this.owner = owner; }
    public Activator(final NdRemoteRMAPromContext owner, final String className) { super(className); this.owner = owner; }
    public Activator(final NdRemoteRMAPromContext owner, final String className, final Object[] constructorArgs) { super(className, constructorArgs); this.owner = owner; }

    public Object createInstanceLocked() {
      // Creates the instance while holding the current project's lock.
      final NdPromProject project = owner.getCurrentProject();
      project.acquireLock();
      // releaseLock runs in finally, so an exception from newInstance cannot leave the project
      // locked.
      try { return newInstance(); }
      finally { project.releaseLock(); }
    }
  }
  
}
