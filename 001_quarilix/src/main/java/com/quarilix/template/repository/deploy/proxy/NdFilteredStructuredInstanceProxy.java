/*
 * Wraps an NdStructuredInstance so that moving down to its child elements goes through the
 * NdFilteredProjectContentProxyFactory: getElements, getElement, getElementCount, lookup and
 * safeLookup first ask the wrapped instance, then hand its result to the factory. A checked
 * NdRomException from the factory is rethrown as an unchecked NdRomRuntimeException whose message
 * is looked up by key in NdStrings. Apart from the two NdFilteredContentProxy accessors, the other
 * overrides (parent, instantiation, template, allowed values, paths, sources) forward to the
 * wrapped instance and return its results unfiltered. The constructor copies the target's template
 * element onto this proxy, which depends on the field being set first.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElementSource;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

public class NdFilteredStructuredInstanceProxy extends NdStructuredInstance implements NdFilteredContentProxy {
   /**
    * The wrapped instance, set once in the constructor and read by every forwarding and filtering
    * method.
    */
   private NdStructuredInstance instance;
   /**
    * Factory that filters child elements for getElements, getElement, lookup and safeLookup.
    */
   private NdFilteredProjectContentProxyFactory contentFactory;

   public NdFilteredStructuredInstanceProxy(final NdStructuredInstance p_instance, final NdFilteredProjectContentProxyFactory p_contentFactory) {
      // Passes null to the superclass constructor; the template element is then copied from the
      // target instead.
      super(null);

      instance = p_instance;
      contentFactory = p_contentFactory;
      // Must follow the assignment of instance, since it reads that field; a null p_instance fails
      // here with NullPointerException, at construction time.
      setTemplateElement(instance.getTemplateElement());
   }

   public Object getProxyTarget() {
      return instance;
   }

   public NdFilteredProjectContentProxyFactory getFilteredContentFactory() {
      return contentFactory;
   }

   /**
    * Filters the target's full element array on every call; nothing is cached between calls.
    */
   public NdInstantiationElement[] getElements() {
      try {
         return getFilteredContentFactory().getFilteredInstantiationElements(instance.getElements());
      }
      catch (NdRomException e) {
         // Only NdRomException is caught; other runtime exceptions from the target or the factory
         // pass through as they are.
         throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredInstantiationElementProxies"), e);
      }
   }

   /**
    * p_i indexes the filtered element list, so it matches getElementCount. The target's elements
    * go through the factory before indexing.
    */
   public NdInstantiationElement getElement(int p_i) {
      // Re-filters the whole array for each index, so reading every element by index after
      // getElementCount costs n+1 filter passes, for example 4 passes for 3 elements; an index
      // outside the filtered array throws ArrayIndexOutOfBoundsException directly, not
      // NdRomRuntimeException.
      try {
         return getFilteredContentFactory().getFilteredInstantiationElements(instance.getElements())[p_i];
      }
      catch (NdRomException e) {
         throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredInstantiationElementProxy"), e);
      }
   }

   /**
    * Counts the filtered elements the factory returns, not the target's raw elements, so it agrees
    * with the indexes getElement accepts.
    */
   public int getElementCount() {
      return getElements().length;
   }

   /**
    * The target resolves p_rs first; an NdInvalidPathRuntimeException it throws is not caught and
    * reaches the caller unchanged, and only the element it finds goes through the factory's
    * single-element filter.
    */
   public NdInstantiationElement safeLookup(String p_rs) throws NdInvalidPathRuntimeException {
      try {
         return getFilteredContentFactory().getFilteredInstantiationElement(instance.safeLookup(p_rs));
      }
      catch (NdRomException e) {
         // Uses the same message key as lookup, so both failures produce the same message text.
         throw new NdRomRuntimeException(NdStrings.getMessage("ErrorLookingUpFilteredInstantiationElementProxies"), e);
      }
   }

   /**
    * Whatever the target's lookup returns is handed to the factory unchanged, so the result is the
    * factory's filtered form of it.
    */
   public NdInstantiationElement lookup(String p_rs) {
      try {
         return getFilteredContentFactory().getFilteredInstantiationElement(instance.lookup(p_rs));
      }
      catch (NdRomException e) {
         throw new NdRomRuntimeException(NdStrings.getMessage("ErrorLookingUpFilteredInstantiationElementProxies"), e);
      }
   }

   /**
    * Returns the target's parent as-is, not a proxy, so moving up from here leaves the filtered
    * view.
    */
   public NdInstantiationElement getParent() {
      return instance.getParent();
   }

   public NdInstantiation getInstantiation() {
      return instance.getInstantiation();
   }

   /**
    * From here each method forwards to the target with the same arguments and returns its result
    * unchanged, including any checked NdTemplateException.
    */
   public NdTemplate getTemplate() throws NdTemplateException {
      return instance.getTemplate();
   }

   public boolean isValued() {
      return instance.isValued();
   }

   public String getNodeDescription() {
      return instance.getNodeDescription();
   }

   public String[] getAllowedInstantiationValues() {
      return instance.getAllowedInstantiationValues();
   }

   public boolean isAllowedValueTemplateReference() {
      return instance.isAllowedValueTemplateReference();
   }

   public boolean isList() {
      return instance.isList();
   }

   public boolean isInstantiation() {
      return instance.isInstantiation();
   }

   public NdProviderStaticArg[] getResolvedArguments() throws NdTemplateException {
      return instance.getResolvedArguments();
   }

   public NdReference getTemplateElementReference() {
      return instance.getTemplateElementReference();
   }

   public boolean isPartOfInstantiation() {
      return instance.isPartOfInstantiation();
   }

   public String getSRLEntityName() {
      return instance.getSRLEntityName();
   }

   public String getDisplayName() {
      return instance.getDisplayName();
   }

   public NdProviderStaticArg[] getSourceArguments() {
      return instance.getSourceArguments();
   }

   public boolean isValueConstrainedByList() {
      return instance.isValueConstrainedByList();
   }

   public boolean referencesTemplate() {
      return instance.referencesTemplate();
   }

   public NdTemplateManager getManager() {
      return instance.getManager();
   }

   public NdProviderContext getProviderContext() {
      return instance.getProviderContext();
   }

   public NdTemplateParameter tryGetParameter() {
      return instance.tryGetParameter();
   }

   public NdTemplateParameter getParameter() throws NdTemplateException {
      return instance.getParameter();
   }

   public String getParameterIdeName() throws NdTemplateException {
      return instance.getParameterIdeName();
   }

   public boolean isValid() {
      return instance.isValid();
   }

   public String[] tryGetAllowedInstantiationValues() {
      return instance.tryGetAllowedInstantiationValues();
   }

   public String[] getAllowedInstantiationValues(String p_language) {
      return instance.getAllowedInstantiationValues(p_language);
   }

   public String[] tryGetAllowedInstantiationValues(String p_language) {
      return instance.tryGetAllowedInstantiationValues(p_language);
   }

   public String[] getUnselectedInstantiationValues(String p_language) {
      return instance.getUnselectedInstantiationValues(p_language);
   }

   public String[] tryGetUnselectedInstantiationValues(String p_language) {
      return instance.tryGetUnselectedInstantiationValues(p_language);
   }

   public Object[] getAllowedDisplayValues() {
      return instance.getAllowedDisplayValues();
   }

   public Object[] tryGetAllowedDisplayValues() {
      return instance.tryGetAllowedDisplayValues();
   }

   public Object[] getAllowedDisplayValues(String p_language) {
      return instance.getAllowedDisplayValues(p_language);
   }

   public Object[] tryGetAllowedDisplayValues(String p_language) {
      return instance.tryGetAllowedDisplayValues(p_language);
   }

   public Object[] getUnselectedDisplayValues(String p_language) {
      return instance.getUnselectedDisplayValues(p_language);
   }

   public Object[] tryGetUnselectedDisplayValues(String p_language) {
      return instance.tryGetUnselectedDisplayValues(p_language);
   }

   public Object[] getAllowedJavaValues() {
      return instance.getAllowedJavaValues();
   }

   public Object[] tryGetAllowedJavaValues() {
      return instance.tryGetAllowedJavaValues();
   }

   public Object[] getAllowedJavaValues(String p_language) {
      return instance.getAllowedJavaValues(p_language);
   }

   public Object[] tryGetAllowedJavaValues(String p_language) {
      return instance.tryGetAllowedJavaValues(p_language);
   }

   public Object[] getUnselectedJavaValues(String p_language) {
      return instance.getUnselectedJavaValues(p_language);
   }

   public Object[] tryGetUnselectedJavaValues(String p_language) {
      return instance.tryGetUnselectedJavaValues(p_language);
   }

   public String[] getDynamicArgumentPaths() throws NdTemplateException {
      return instance.getDynamicArgumentPaths();
   }

   public String getPath() {
      return instance.getPath();
   }

   public String getUidPath() {
      return instance.getUidPath();
   }

   public String getPath(boolean p_prependRoot) {
      return instance.getPath(p_prependRoot);
   }

   /**
    * p_ancestor goes to the target unchanged, so if it is a proxy the target works from the proxy
    * object, not from the instance it wraps.
    */
   public String getPathFrom(NdStructuredInstance p_ancestor) {
      return instance.getPathFrom(p_ancestor);
   }

   public String getDisplayPath() {
      return instance.getDisplayPath();
   }

   public NdInstantiationElementSource getSource() throws NdTemplateException {
      return instance.getSource();
   }

   public NdSourceInfo getSourceInfo() throws NdTemplateException {
      return instance.getSourceInfo();
   }

   public int getInstantiableParameterCount() {
      return instance.getInstantiableParameterCount();
   }
}
