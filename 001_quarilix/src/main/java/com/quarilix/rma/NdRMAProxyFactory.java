/*
 * Builds one lazily created ProxyFactory whose constructor hands a fixed list of class pairs to
 * the inherited registerClasses method. getDefaultInstance creates the instance on its first call
 * and returns that same object afterwards; the constructor is private, so getDefaultInstance is
 * the only way to obtain one. Each class is looked up by name through classForName and cached in a
 * package-private static field, so a class named in several pairs is loaded once and the same
 * Class object is passed every time. After the list, the constructor passes the handler class name
 * to NdProductInfo.initializeProductsForClass, loads that class, and registers it paired with
 * itself. A class missing from the list surfaces as NoClassDefFoundError, while a missing handler
 * class surfaces as NdWrappedRuntimeException.
 */
package com.quarilix.rma;

import com.quarilix.proxy.ProxyFactory;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Instances come only from getDefaultInstance, because the constructor is private and all
 * registration work happens inside it.
 */
public class NdRMAProxyFactory extends ProxyFactory {

  /**
   * Declared as the base ProxyFactory type and stays null until the first getDefaultInstance call
   * finishes the constructor without throwing.
   */
  static private ProxyFactory defaultInstance = null;
  /**
   * Used three ways below: passed to NdProductInfo.initializeProductsForClass, loaded with
   * Class.forName, and placed in the error message if loading fails.
   */
  static private final String handlerClassName = "com.quarilix.util.hmi.NdHmiInvocationHandler";

  /**
   * The constructor runs the registrations strictly in source order, so if a lookup throws
   * partway, the pairs before it have already been passed to registerClasses and their static
   * fields stay filled, while the later ones are never reached.
   */
  private NdRMAProxyFactory() {
    // Assigned only inside the try below; because the catch always throws, the compiler accepts it
    // as definitely assigned when it reaches the final registerClasses call.
    Class temp;

    // Template Engine Classes
    registerClasses(ndRepositoryClass == null ? ndRepositoryClass = classForName("com.quarilix.repository.base.NdRepository") : ndRepositoryClass,
                ndRepositoryClass == null ? ndRepositoryClass = classForName("com.quarilix.repository.base.NdRepository") : ndRepositoryClass);

    // In pairs like this one the two arguments name different classes, the first being the one
    // whose name carries Impl and the second the one without it; each is cached in its own field.
    registerClasses(ndDefaultRomConnectionContextClass == null ? ndDefaultRomConnectionContextClass = classForName("com.quarilix.template.repository.impl.NdDefaultRomConnectionContext") : ndDefaultRomConnectionContextClass,
                ndRomConnectionContextClass == null ? ndRomConnectionContextClass = classForName("com.quarilix.template.repository.NdRomConnectionContext") : ndRomConnectionContextClass);

    registerClasses(ndPromProjectImplClass == null ? ndPromProjectImplClass = classForName("com.quarilix.template.repository.impl.NdPromProjectImpl") : ndPromProjectImplClass,
                ndPromProjectClass == null ? ndPromProjectClass = classForName("com.quarilix.template.repository.NdPromProject") : ndPromProjectClass);

    registerClasses(ndPromDirectoryImplClass == null ? ndPromDirectoryImplClass = classForName("com.quarilix.template.repository.impl.NdPromDirectoryImpl") : ndPromDirectoryImplClass,
                ndPromDirectoryClass == null ? ndPromDirectoryClass = classForName("com.quarilix.template.repository.NdPromDirectory") : ndPromDirectoryClass);

    registerClasses(ndRomDirectoryImplClass == null ? ndRomDirectoryImplClass = classForName("com.quarilix.template.repository.impl.NdRomDirectoryImpl") : ndRomDirectoryImplClass,
                ndRomDirectoryClass == null ? ndRomDirectoryClass = classForName("com.quarilix.template.repository.NdRomDirectory") : ndRomDirectoryClass);

    // ndRomDirectoryClass was already filled by the previous registration, so this second argument
    // takes the cached Class and does not call classForName again.
    registerClasses(ndRomRootImplClass == null ? ndRomRootImplClass = classForName("com.quarilix.template.repository.impl.NdRomRootImpl") : ndRomRootImplClass,
                ndRomDirectoryClass == null ? ndRomDirectoryClass = classForName("com.quarilix.template.repository.NdRomDirectory") : ndRomDirectoryClass);

    registerClasses(ndPromInstanceClass == null ? ndPromInstanceClass = classForName("com.quarilix.template.repository.objects.NdPromInstance") : ndPromInstanceClass,
                ndIPromInstanceClass == null ? ndIPromInstanceClass = classForName("com.quarilix.template.repository.objects.NdIPromInstance") : ndIPromInstanceClass);

    registerClasses(ndInstantiationClass == null ? ndInstantiationClass = classForName("com.quarilix.template.engine.NdInstantiation") : ndInstantiationClass,
                ndIInstantiationClass == null ? ndIInstantiationClass = classForName("com.quarilix.template.engine.NdIInstantiation") : ndIInstantiationClass);

    registerClasses(ndInstantiationFixClass == null ? ndInstantiationFixClass = classForName("com.quarilix.template.engine.NdInstantiationFix") : ndInstantiationFixClass,
                ndIInstantiationFixClass == null ? ndIInstantiationFixClass = classForName("com.quarilix.template.engine.NdIInstantiationFix") : ndIInstantiationFixClass);

    registerClasses(ndInstantiationElementClass == null ? ndInstantiationElementClass = classForName("com.quarilix.template.engine.NdInstantiationElement") : ndInstantiationElementClass,
                ndIInstantiationElementClass == null ? ndIInstantiationElementClass = classForName("com.quarilix.template.engine.NdIInstantiationElement") : ndIInstantiationElementClass);

    // ndIInstantiationElementClass is the second argument of four consecutive registrations; only
    // the first of them loads it, and this one and the next two reuse the cached value.
    registerClasses(ndStructuredInstanceClass == null ? ndStructuredInstanceClass = classForName("com.quarilix.template.engine.NdStructuredInstance") : ndStructuredInstanceClass,
                ndIInstantiationElementClass == null ? ndIInstantiationElementClass = classForName("com.quarilix.template.engine.NdIInstantiationElement") : ndIInstantiationElementClass);

    registerClasses(ndInstantiationListClass == null ? ndInstantiationListClass = classForName("com.quarilix.template.engine.NdInstantiationList") : ndInstantiationListClass,
                ndIInstantiationElementClass == null ? ndIInstantiationElementClass = classForName("com.quarilix.template.engine.NdIInstantiationElement") : ndIInstantiationElementClass);

    registerClasses(ndValuedInstanceClass == null ? ndValuedInstanceClass = classForName("com.quarilix.template.engine.NdValuedInstance") : ndValuedInstanceClass,
                ndIInstantiationElementClass == null ? ndIInstantiationElementClass = classForName("com.quarilix.template.engine.NdIInstantiationElement") : ndIInstantiationElementClass);


    // RMA Classes
    registerClasses(ndRemoteRMAPromContextClass == null ? ndRemoteRMAPromContextClass = classForName("com.quarilix.rma.NdRemoteRMAPromContext") : ndRemoteRMAPromContextClass,
                ndRMAPromContextClass == null ? ndRMAPromContextClass = classForName("com.quarilix.rma.NdRMAPromContext") : ndRMAPromContextClass);

    // Shares its second argument with the preceding registration, so ndRMAPromContextClass is
    // already set here and is reused.
    registerClasses(ndLocalRMAPromContextClass == null ? ndLocalRMAPromContextClass = classForName("com.quarilix.rma.NdLocalRMAPromContext") : ndLocalRMAPromContextClass,
                ndRMAPromContextClass == null ? ndRMAPromContextClass = classForName("com.quarilix.rma.NdRMAPromContext") : ndRMAPromContextClass);

    registerClasses(ndRMAProjectErrorListenerClass == null ? ndRMAProjectErrorListenerClass = classForName("com.quarilix.rma.NdRMAProjectErrorListener") : ndRMAProjectErrorListenerClass,
                ndPromProjectErrorListenerClass == null ? ndPromProjectErrorListenerClass = classForName("com.quarilix.template.repository.NdPromProjectErrorListener") : ndPromProjectErrorListenerClass);

    // Some classes are registered paired with themselves, using one field for both arguments; the
    // first argument fills the field and the second reads it back.
    registerClasses(ndLocationClass == null ? ndLocationClass = classForName("com.quarilix.repository.naming.NdLocation") : ndLocationClass,
                ndLocationClass == null ? ndLocationClass = classForName("com.quarilix.repository.naming.NdLocation") : ndLocationClass);

    registerClasses(ndPromItemClass == null ? ndPromItemClass = classForName("com.quarilix.template.repository.NdPromItem") : ndPromItemClass,
                ndPromItemClass == null ? ndPromItemClass = classForName("com.quarilix.template.repository.NdPromItem") : ndPromItemClass);

    registerClasses(ndRomQueryResultItemClass == null ? ndRomQueryResultItemClass = classForName("com.quarilix.template.repository.query.NdRomQueryResultItem") : ndRomQueryResultItemClass,
                ndRomQueryResultItemClass == null ? ndRomQueryResultItemClass = classForName("com.quarilix.template.repository.query.NdRomQueryResultItem") : ndRomQueryResultItemClass);

    registerClasses(ndPromEntryManagementPropertiesHolderClass == null ? ndPromEntryManagementPropertiesHolderClass = classForName("com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder") : ndPromEntryManagementPropertiesHolderClass,
                ndPromEntryManagementPropertiesHolderClass == null ? ndPromEntryManagementPropertiesHolderClass = classForName("com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder") : ndPromEntryManagementPropertiesHolderClass);

    // Introspector Classes
    registerClasses(ndDisplayIntrospectorImplClass == null ? ndDisplayIntrospectorImplClass = classForName("com.quarilix.template.introspector.NdDisplayIntrospectorImpl") : ndDisplayIntrospectorImplClass,
                ndDisplayIntrospectorClass == null ? ndDisplayIntrospectorClass = classForName("com.quarilix.template.introspector.NdDisplayIntrospector") : ndDisplayIntrospectorClass);

    registerClasses(ndAppletNodeImplClass == null ? ndAppletNodeImplClass = classForName("com.quarilix.template.introspector.NdAppletNodeImpl") : ndAppletNodeImplClass,
                ndAppletNodeClass == null ? ndAppletNodeClass = classForName("com.quarilix.template.introspector.NdAppletNode") : ndAppletNodeClass);

    registerClasses(ndTableNodeImplClass == null ? ndTableNodeImplClass = classForName("com.quarilix.template.introspector.NdTableNodeImpl") : ndTableNodeImplClass,
                ndTableNodeClass == null ? ndTableNodeClass = classForName("com.quarilix.template.introspector.NdTableNode") : ndTableNodeClass);

    // ndTableNodeClass is reused from the registration just above, so NdSoleTableNodeImpl and
    // NdTableNodeImpl are both paired with the same Class object.
    registerClasses(ndSoleTableNodeImplClass == null ? ndSoleTableNodeImplClass = classForName("com.quarilix.template.introspector.NdSoleTableNodeImpl") : ndSoleTableNodeImplClass,
                ndTableNodeClass == null ? ndTableNodeClass = classForName("com.quarilix.template.introspector.NdTableNode") : ndTableNodeClass);

    registerClasses(ndTableRowNodeImplClass == null ? ndTableRowNodeImplClass = classForName("com.quarilix.template.introspector.NdTableRowNodeImpl") : ndTableRowNodeImplClass,
                ndTableRowNodeClass == null ? ndTableRowNodeClass = classForName("com.quarilix.template.introspector.NdTableRowNode") : ndTableRowNodeClass);

    // Same pattern as the others, only wrapped across lines; the condition and the assignment
    // still refer to ndFilterClass alone.
    registerClasses(ndFilterClass == null ?
                ndFilterClass = classForName("com.quarilix.template.introspector.NdFilter") : ndFilterClass,
                ndFilterClass == null ? ndFilterClass = classForName("com.quarilix.template.introspector.NdFilter") : ndFilterClass);

    registerClasses( ndInstantiationNodeImplClass == null ? ndInstantiationNodeImplClass = classForName("com.quarilix.template.introspector.NdInstantiationNodeImpl") : ndInstantiationNodeImplClass,
                 ndInstantiationNodeClass == null ? ndInstantiationNodeClass = classForName("com.quarilix.template.introspector.NdInstantiationNode") : ndInstantiationNodeClass);

     registerClasses( ndSingleTemplateArgumentNodeImplClass == null ? ndSingleTemplateArgumentNodeImplClass = classForName("com.quarilix.template.introspector.NdSingleTemplateArgumentNodeImpl") : ndSingleTemplateArgumentNodeImplClass,
                  ndSingleTemplateArgumentNodeClass == null ? ndSingleTemplateArgumentNodeClass = classForName("com.quarilix.template.introspector.NdSingleTemplateArgumentNode")  : ndSingleTemplateArgumentNodeClass );

     registerClasses( ndInstanceNodeImplClass == null ? ndInstanceNodeImplClass = classForName("com.quarilix.template.introspector.NdInstanceNodeImpl") : ndInstanceNodeImplClass,
                  ndInstanceNodeClass == null ? ndInstanceNodeClass = classForName("com.quarilix.template.introspector.NdInstanceNode") : ndInstanceNodeClass);

     registerClasses( ndInstanceListNodeClass == null ? ndInstanceListNodeClass = classForName("com.quarilix.template.introspector.NdInstanceListNode")  : ndInstanceListNodeClass,
                  ndInstanceListNodeClass == null ? ndInstanceListNodeClass = classForName("com.quarilix.template.introspector.NdInstanceListNode")  : ndInstanceListNodeClass );


    // Instantiation source info interface
    registerClasses(ndInstantiationSourceInfoClass == null ? ndInstantiationSourceInfoClass = classForName("com.quarilix.template.engine.source.NdInstantiationSourceInfo") : ndInstantiationSourceInfoClass,
                ndSourceInfoClass == null ? ndSourceInfoClass = classForName("com.quarilix.template.engine.NdSourceInfo") : ndSourceInfoClass);

    // RMA Classes
    registerClasses(ndRepositoryInstantiationInfoClass == null ? ndRepositoryInstantiationInfoClass = classForName("com.quarilix.rma.NdRepositoryInstantiationInfo") : ndRepositoryInstantiationInfoClass,
                ndIRepositoryInstantiationInfoClass == null ? ndIRepositoryInstantiationInfoClass = classForName("com.quarilix.rma.NdIRepositoryInstantiationInfo") : ndIRepositoryInstantiationInfoClass);

    // Paired with itself like the other single-class registrations, so only the first argument
    // triggers a class load.
    registerClasses(ndPromDiffQueryDifferenceClass == null ? ndPromDiffQueryDifferenceClass = classForName("com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference") : ndPromDiffQueryDifferenceClass,
                ndPromDiffQueryDifferenceClass == null ? ndPromDiffQueryDifferenceClass = classForName("com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference") : ndPromDiffQueryDifferenceClass );

     // register Filter Manager
     registerClasses( ndRmaFilterManagerClass == null ? ndRmaFilterManagerClass = classForName("com.quarilix.rma.NdRmaFilterManager") : ndRmaFilterManagerClass,
             ndRmaFilterManagerClass == null ? ndRmaFilterManagerClass = classForName("com.quarilix.rma.NdRmaFilterManager") : ndRmaFilterManagerClass );

    // HMI interfaces
    registerClasses(hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass,
                mapClass == null ? mapClass = classForName("java.util.Map") : mapClass);
                
    // The handler class is not loaded through classForName, so a missing class here gets its own
    // localized message and keeps the original ClassNotFoundException as its cause.
    try {
      // Called before the handler class is loaded; if this call throws, Class.forName is never
      // attempted and nothing further is registered.
      NdProductInfo.initializeProductsForClass(handlerClassName);
      temp = Class.forName(handlerClassName);
    } catch (java.lang.ClassNotFoundException cnfe) {
      // NdStrings.formatOne fills the message keyed FailedToLoadHMIInvocationHandler with the
      // handler name, and the ClassNotFoundException is passed along as the cause.
      throw new NdWrappedRuntimeException(NdStrings.formatOne("FailedToLoadHMIInvocationHandler", handlerClassName), cnfe);
    }

    // Registered paired with itself, the same way as the single-class entries in the list above.
    registerClasses(temp, temp);

  }

  /**
   * The first call runs the whole registration list; later calls skip it and return the stored
   * instance.
   */
  public static ProxyFactory getDefaultInstance() {
    // defaultInstance is assigned only after the constructor returns, so if the constructor
    // throws, the field stays null and the next call runs the constructor again; fields cached
    // before the failure are reused on that retry.
    if (defaultInstance == null) {
      defaultInstance = new NdRMAProxyFactory();
    }

    return defaultInstance;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the
   * lookups can sit inline inside the constructor's argument expressions without a try block
   * around each one.
   */
  static Class classForName(String className) {

  Class outCls = null;
    try
    {
        outCls = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
       // Only the message of the original exception is carried over, so the error text names the
       // class that could not be found.
       throw new NoClassDefFoundError(cnfe.getMessage());
    }

    return outCls;
  }

   /**
    * Each of these fields starts null and is filled the first time the constructor needs that
    * class; nothing here sets one back to null, so a value set once stays for the life of the
    * class.
    */
   static  Class ndRepositoryClass = null;
   static  Class ndDefaultRomConnectionContextClass = null;
   static  Class ndRomConnectionContextClass = null;
   static  Class ndPromProjectImplClass = null;
   static  Class ndPromProjectClass = null;
   static  Class ndPromDirectoryImplClass = null;
   static  Class ndPromDirectoryClass = null;
   static  Class ndRomDirectoryImplClass = null;
   static  Class ndRomDirectoryClass = null;
   static  Class ndRomRootImplClass = null;
   static  Class ndPromInstanceClass = null;
   static  Class ndIPromInstanceClass = null;
   static  Class ndInstantiationClass = null;
   static  Class ndIInstantiationClass = null;
   static  Class ndInstantiationFixClass = null;
   static  Class ndIInstantiationFixClass = null;
   static  Class ndInstantiationElementClass = null;
   /**
    * Second argument of four registrations (NdInstantiationElement, NdStructuredInstance,
    * NdInstantiationList and NdValuedInstance), loaded by the first and reused by the other three.
    */
   static  Class ndIInstantiationElementClass = null;
   static  Class ndStructuredInstanceClass = null;
   static  Class ndInstantiationListClass = null;
   static  Class ndValuedInstanceClass = null;
   static  Class ndRemoteRMAPromContextClass = null;
   /**
    * Shared by the remote and the local context registrations, which both use it as their second
    * argument.
    */
   static  Class ndRMAPromContextClass = null;
   static  Class ndLocalRMAPromContextClass = null;
   static  Class ndRMAProjectErrorListenerClass = null;
   static  Class ndPromProjectErrorListenerClass = null;

   static  Class ndLocationClass = null;
   static  Class ndPromItemClass = null;
   static  Class ndRomQueryResultItemClass = null;
   static  Class ndPromEntryManagementPropertiesHolderClass = null;

   static  Class ndDisplayIntrospectorImplClass = null;
   static  Class ndDisplayIntrospectorClass = null;
   static  Class ndAppletNodeImplClass = null;
   static  Class ndAppletNodeClass = null;
   static  Class ndTableNodeImplClass = null;
   static  Class ndTableNodeClass = null;
   static  Class ndSoleTableNodeImplClass = null;
   static  Class ndTableRowNodeImplClass = null;
   static  Class ndTableRowNodeClass = null;
   static  Class ndFilterClass = null;
   static  Class ndInstantiationNodeImplClass = null;
   static  Class ndInstantiationNodeClass = null;
   static  Class ndSingleTemplateArgumentNodeImplClass = null;
   static  Class ndSingleTemplateArgumentNodeClass = null;
   static  Class ndInstanceNodeImplClass = null;
   static  Class ndInstanceNodeClass = null;
   static  Class ndInstanceListNodeClass = null;
   static  Class ndInstantiationSourceInfoClass = null;
   static  Class ndSourceInfoClass = null;
   static  Class ndRepositoryInstantiationInfoClass = null;
   static  Class ndIRepositoryInstantiationInfoClass = null;
   static  Class ndPromDiffQueryDifferenceClass = null;
   static  Class ndRmaFilterManagerClass = null;

   /**
    * Caches the JDK Hashtable and Map classes, which are registered as a pair in the same way as
    * the project's own classes.
    */
   static  Class hashtableClass = null;
   static  Class mapClass = null;

}
