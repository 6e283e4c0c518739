/*
 * Wraps an NdPromTemplate so that callers see a filtered view of it. getItem and getEntityContent
 * pass the wrapped template's item and entity content through the
 * NdFilteredProjectContentProxyFactory, so those come back as the factory's proxies. Every other
 * overridden accessor forwards straight to the wrapped template and returns its result as-is. The
 * superclass is built from fixed arguments, so the values callers see come from the overrides that
 * read the wrapped template held in a field. getProxyTarget and getFilteredContentFactory expose
 * the two fields as the NdFilteredContentProxy methods.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdBusinessTemplateInfo;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNonInstantiableParameter;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTemplate;

public class NdFilteredPromTemplateProxy extends NdPromTemplate implements NdFilteredContentProxy {
   /**
    * The wrapped template, set once by the constructor and read by every forwarding method; it is
    * not checked for null, so a null target makes each forwarding call throw NullPointerException.
    */
   private NdPromTemplate template;
   /**
    * Factory that turns the target's item and entity content into filtered proxies; only getItem
    * and getEntityContent use it.
    */
   private NdFilteredProjectContentProxyFactory contentFactory;

   public NdFilteredPromTemplateProxy(final NdPromTemplate p_template, final NdFilteredProjectContentProxyFactory p_contentFactory) {
      // The superclass gets a fixed name "proxy" and null rather than anything taken from
      // p_template, so the overrides below are what carry the target's values.
      super("proxy", null);

      template = p_template;
      contentFactory = p_contentFactory;
   }

   /**
    * Hands back the unwrapped template behind this proxy.
    */
   public Object getProxyTarget() {
      return template;
   }

   public NdFilteredProjectContentProxyFactory getFilteredContentFactory() {
      return contentFactory;
   }

   // lazily resolved Class object for NdPromItem
   static Class cachedNdPromItemClass;
   /**
    * Asks the factory for a proxy of the target's item typed as NdPromItem, then casts; the
    * factory's result must be an NdPromItem or the cast throws ClassCastException. The Class
    * argument is loaded by name on the first call and reused from the static field afterwards; the
    * check and store are not synchronized, so two threads reaching the first call together may
    * each load it.
    */
   public NdPromItem getItem() {
      return (NdPromItem) getFilteredContentFactory().newProxyInstance
         (template.getItem(),
          cachedNdPromItemClass == null?(cachedNdPromItemClass = loadClass("com.quarilix.template.repository.NdPromItem")):cachedNdPromItemClass);
   }

   /**
    * Wraps the target's entity content through the factory, so callers get whatever view the
    * factory makes of it rather than the target's object directly.
    */
   public NdPromEntityContent getEntityContent() {
      return getFilteredContentFactory().getEntityContentProxy(template.getEntityContent());
   }

   /**
    * From here on each method forwards to the target with the same arguments and returns its
    * result unchanged; templates, the project, the manager and other objects obtained this way are
    * not passed through the factory, so they are returned exactly as the target gives them,
    * without filtering.
    */
   public NdBusinessTemplateInfo getBusinessTemplateInfo() {
       return template.getBusinessTemplateInfo();
   }

   public String getComment() {
       return template.getComment();
   }

   public NdStructuredTemplate getContainingTemplate() {
       return template.getContainingTemplate();
   }

   public NdContentSection[] getContentSections() {
       return template.getContentSections();
   }

   public String getCurrentResourceBundleName() {
       return template.getCurrentResourceBundleName();
   }

   public NdLocation getDefaultInstantiationName() {
       return template.getDefaultInstantiationName();
   }

   public String getDescription() {
       return template.getDescription();
   }

   public String getDisplayLabel() {
       return template.getDisplayLabel();
   }

   public String getDisplayName() {
       return template.getDisplayName();
   }

   public String getDisplayValue() {
       return template.getDisplayValue();
   }

   public String getFamily() {
       return template.getFamily();
   }

   public NdLocation getFullLocation() {
       return template.getFullLocation();
   }

   public String getFullName() {
       return template.getFullName();
   }

   public String getFullNameForErrorMessage() {
       return template.getFullNameForErrorMessage();
   }

   public String getIdeName() {
       return template.getIdeName();
   }

   public NdRepositoryItemReference[] getImports() {
       return template.getImports();
   }

   public NdTemplateParameter[] getInstantiableParameters() {
       return template.getInstantiableParameters();
   }

   public NdLocation getInternalLocation() {
       return template.getInternalLocation();
   }

   public NdInstantiationElement[] getLinkedInstances() {
       return template.getLinkedInstances();
   }

   public NdTemplateManager getManager() {
       return template.getManager();
   }

   public String getNameForErrorMessage() {
       return template.getNameForErrorMessage();
   }

   public NdNonInstantiableParameter[] getNonInstantiableParameters() {
       return template.getNonInstantiableParameters();
   }

   /**
    * Checked path and template exceptions from the target propagate to the caller unchanged.
    */
   public String[] getParameterReferenceComponentNames(String arg1, boolean arg2) throws NdTemplateInvalidPathException, NdTemplateException {
       return template.getParameterReferenceComponentNames(arg1, arg2);
   }

   public NdAbstractParameter[] getParameterReferenceComponents(String arg1, boolean arg2) throws NdTemplateInvalidPathException, NdTemplateException {
       return template.getParameterReferenceComponents(arg1, arg2);
   }

   public NdAbstractParameter[] getParameters() {
       return template.getParameters();
   }

   public NdLocation getPath() {
       return template.getPath();
   }

   public String getPathForErrorMessage() {
       return template.getPathForErrorMessage();
   }

   public NdPromProject getProject() {
       return template.getProject();
   }

   public NdRepositoryItemReference getReference() {
       return template.getReference();
   }

   /**
    * The argument is handed to the target as given, so a proxy passed here is seen by the target
    * as the proxy, not as its wrapped template.
    */
   public NdRepositoryItemReference getReferenceFromTemplate(NdTemplate arg1) {
       return template.getReferenceFromTemplate(arg1);
   }

   public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
       return template.getRepositoryEntryAttributes();
   }

   public NdLocation getRepositoryLocation() {
       return template.getRepositoryLocation();
   }

   public NdTemplate getRootTemplate() {
       return template.getRootTemplate();
   }

   public String getStorageName() {
       return template.getStorageName();
   }

   public NdInstantiation[] getSubInstantiations() {
       return template.getSubInstantiations();
   }

   public int getSubType() {
       return template.getSubType();
   }

   /**
    * Returns whatever the target's own getTemplate gives, not this proxy.
    */
   public NdTemplate getTemplate() {
       return template.getTemplate();
   }

   /**
    * An NdRomException from the target passes through unchanged.
    */
   public NdInstantiation getTemplateManagementProperties() throws NdRomException {
       return template.getTemplateManagementProperties();
   }

   public NdTemplate[] getTemplates() {
       return template.getTemplates();
   }

   public String getTemplateTypeInfo() {
       return template.getTemplateTypeInfo();
   }

   public int getType() {
       return template.getType();
   }

   public int indexOfParameter(NdAbstractParameter arg1) {
       return template.indexOfParameter(arg1);
   }

   public boolean isFixed() {
       return template.isFixed();
   }

   public boolean isHidden() {
       return template.isHidden();
   }

   public boolean isNameLocalized() {
       return template.isNameLocalized();
   }

   public boolean isValued() {
       return template.isValued();
   }

   public NdTemplate lookupByDisplayValue(String arg1) {
       return template.lookupByDisplayValue(arg1);
   }

   public NdContentSection lookupContentSection(String arg1) {
       return template.lookupContentSection(arg1);
   }

   public NdTemplateParameter lookupInstantiableParameter(NdParameterReference arg1) {
       return template.lookupInstantiableParameter(arg1);
   }

   public NdTemplateParameter lookupInstantiableParameter(String arg1) {
       return template.lookupInstantiableParameter(arg1);
   }

   public NdNonInstantiableParameter lookupNonInstantiableParameter(NdParameterReference arg1) {
       return template.lookupNonInstantiableParameter(arg1);
   }

   public NdNonInstantiableParameter lookupNonInstantiableParameter(String arg1) {
       return template.lookupNonInstantiableParameter(arg1);
   }

   public NdAbstractParameter lookupParameter(NdParameterReference arg1) {
       return template.lookupParameter(arg1);
   }

   public NdAbstractParameter lookupParameter(String arg1) {
       return template.lookupParameter(arg1);
   }

   public NdInstantiation lookupSubInstantiationById(String arg1) {
       return template.lookupSubInstantiationById(arg1);
   }

   public NdTemplate lookupTemplateByInternalLocation(NdLocation arg1) {
       return template.lookupTemplateByInternalLocation(arg1);
   }

   public boolean valueIsTemplateReference() {
       return template.valueIsTemplateReference();
   }
   /**
    * Resolves a class by name with Class.forName; a ClassNotFoundException is rethrown as
    * NoClassDefFoundError carrying the same message, which is an Error, so getItem neither
    * declares nor catches a checked exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
