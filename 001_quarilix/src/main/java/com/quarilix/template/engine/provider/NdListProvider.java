/*
 * Checks and lists values for a template argument that must come from a fixed set, built from
 * inline "element" values and from the allowed values of other list templates named by "list"
 * arguments. A delegate template named by "type" first validates a value and may convert it for
 * comparison. setArgs turns the arguments into allowedValues, where a null slot marks where each
 * list argument appeared, plus the parallel arrays listReferences and listArgs. reset clears that
 * state. Both lookup methods push the referenced template and current element onto the context,
 * mark this provider as invoker to catch recursion, and undo both in finally blocks.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdObjectValueMatcher;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.Vector;

public class NdListProvider extends NdAbstractListProvider implements NdProviderArgInfo {

   public static final String ARG_TYPE = "type";
   public static final String ARG_ELEMENT = "element";
   public static final String ARG_LIST = "list";
   public static final String ARG_UNIQUE = "unique";

   /**
    * Inline element values in argument order, with a null entry at the position of each list
    * argument; empty, not null, after setArgs when neither kind was given.
    */
   private String[] allowedValues;
   /**
    * Parallel to listArgs: the k-th null slot in allowedValues belongs to index k here; left null
    * when no list argument was given, which both value loops test for.
    */
   private NdRepositoryItemReference[] listReferences;
   private NdProviderStaticArg[] listArgs;
   /**
    * Set when an element or list argument is marked not available; the reasons are passed to
    * missingDynamicArgument when no values exist at all.
    */
   private boolean elementUnavailable;
   private NdTemplateException elementUnavailableReason;
   private boolean listUnavailable;
   private NdTemplateException listUnavailableReason;
   /**
    * When true, getAllowedInstantiationValues drops repeated values and keeps the first
    * occurrence.
    */
   private boolean uniqueOnly;

   /**
    * Shared by all instances and filled once by the static block; only getDescriptor reads it.
    */
   private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

   static {
      argDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
      argDescriptors.put(ARG_ELEMENT, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
      argDescriptors.put(ARG_LIST, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
      argDescriptors.put(ARG_UNIQUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
   }

   /**
    * Only the four argument names registered above are accepted; any other name raises
    * NdUnsupportedProviderArgException naming the argument and the runtime class.
    */
   public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
      NdProviderArgDescriptor argInfo = (NdProviderArgDescriptor)argDescriptors.get(name);
      if (argInfo == null) {
         throw new NdUnsupportedProviderArgException(
            NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
      }
      return argInfo;
   }

   public String getProviderType(NdProviderContext context) throws NdTemplateException {
      return "Value list provider";
   }

   /**
    * Clears the superclass template reference, argument and delegate as well as every field set by
    * setArgs; setArgs only ever sets the unavailable flags and uniqueOnly to true, so without this
    * a reused instance would keep stale flags.
    */
   public void reset(NdProviderContext context) throws NdTemplateException {
      super.reset(context);
      setTemplateRef(null);
      setTemplateArg(null);
      setDelegate(null);
      elementUnavailable = false;
      elementUnavailableReason = null;
      listUnavailable = false;
      listUnavailableReason = null;
      uniqueOnly = false;
      allowedValues = null;
      listReferences = null;
      listArgs = null;
   }

   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
      throws NdTemplateException {
      int i;

      Vector allowedValuesList = new Vector();
      Vector listReferencesList = new Vector();
      Vector listArgsList = new Vector();
      for (i = 0; i < args.length; i++) {
         String argName = args[i].getName();
         String argValue = args[i].getValue();
         // Unavailability matters only for element and list; a type or unique argument marked
         // unavailable is ignored.
         if (args[i].isNotAvailable()) {
            if (argName.equals(ARG_ELEMENT)) {
               elementUnavailable = true;
               elementUnavailableReason = args[i].getNotAvailableReason();
            } else if (argName.equals(ARG_LIST)) {
               listUnavailable = true;
               listUnavailableReason = args[i].getNotAvailableReason();
            }
         } else if (argValue != null && argValue.length() != 0) {
            if (argName.equals(ARG_TYPE)) {
               setTemplateArg(args[i]);
               setTemplateRef(createRepositoryItemReference(context, argValue));
            } else if (argName.equals(ARG_ELEMENT)) {
               allowedValuesList.addElement(argValue);
            } else if (argName.equals(ARG_LIST)) {
               listArgsList.addElement(args[i]);
               listReferencesList.addElement(
                  createRepositoryItemReference(context, argValue));
               // The null placeholder keeps list order relative to elements: element "a", list L1,
               // element "b" gives allowedValues [a, null, b] and listReferences [L1].
               allowedValuesList.addElement(null);
            } else if (argName.equals(ARG_UNIQUE)) {
               // Only "true" in any letter case, after trimming, turns the flag on; any other text
               // sets it false.
               uniqueOnly = Boolean.valueOf(argValue.trim()).booleanValue();
            }
         }
      }

      allowedValues = new String[allowedValuesList.size()];
      allowedValuesList.copyInto(allowedValues);

      if (listReferencesList.size() > 0) {
         listArgs = new NdProviderStaticArg[listArgsList.size()];
         listArgsList.copyInto(listArgs);
         listReferences = new NdRepositoryItemReference[listReferencesList.size()];
         listReferencesList.copyInto(listReferences);
      }
   }

   /**
    * Returns true if the value passes the delegate's validation and matches an inline element or a
    * value of any referenced list, checked in that order.
    */
   public boolean validateInstantiationValue(NdProviderContext context, String value)
      throws NdTemplateException {

      // Null is always rejected, while with validation off on the context any non-null value is
      // accepted without consulting the delegate.
      if (value == null) return false;
      if (context.getValidate() == false) return true;

      // With no element or list values, the empty string is still accepted; other values are
      // reported as a missing argument, preferring the recorded unavailable reasons.
      if (allowedValues.length == 0) {
         // Empty value should be always allowed
         if (value.length() == 0) return true;
         // Argument was marked as not available
         if (elementUnavailable) {
            missingDynamicArgument(ARG_ELEMENT, context, elementUnavailableReason);
         } else if (listUnavailable) {
            missingDynamicArgument(ARG_LIST, context, listUnavailableReason);
         } else {
            missingArgument(ARG_ELEMENT, context);
         }
      }

      // Make sure the delegate template is created
      if (getDelegate() == null) initialize(context);

      // Check for recursive invocations
      if (context.isInvoked(this, 17)) {
         throw new NdProviderRecursiveInvocationException(this, context);
      }

      NdValuedTemplate delegatedTemplate = null;
      NdTemplateValueProvider delegatedProvider = null;
      try {
         context.setInvoker(this, 17);
         delegatedTemplate = getDelegate();
         delegatedProvider = delegatedTemplate.getProvider(false);
         context.pushValuedTemplate(delegatedTemplate);
         context.pushCurrentElement(context.getCurrentElement());

         // A value the delegate rejects is never compared against the list and the method returns
         // false.
         if (delegatedProvider.validateInstantiationValue(context, value)) {

            NdObjectValueMatcher objectProvider = null;
            Object convertedValue = null;
            // When the delegate can match objects, the value is converted once and each candidate
            // string is compared with valuesMatch; otherwise comparison is plain string equality.
            if (delegatedProvider instanceof NdObjectValueMatcher) {
               objectProvider = (NdObjectValueMatcher)delegatedProvider;
               convertedValue = objectProvider.getObjectValue(context, value);
            }
         
            for (int i = 0; i < allowedValues.length; i++) {
               if (allowedValues[i] != null) {
                  if (objectProvider != null) {
                     if (objectProvider.valuesMatch(context, convertedValue, allowedValues[i])) {
                        return true;
                     }
                  } else if (allowedValues[i].equals(value)) {
                     return true;
                  }
               }
            }
            
            // Each list argument is looked up with its own static argument and its allowed values
            // scanned; the first match returns true.
            for (int i = 0; listReferences != null && i < listReferences.length; i++) {
               NdValuedTemplate listTemplate = null;
               NdTemplateValueProvider listProvider = null;
               try {
                  listTemplate = (NdValuedTemplate)context.lookupTemplate(listReferences[i], listArgs[i]);
                  listProvider = listTemplate.getProvider(false);
                  context.pushValuedTemplate(listTemplate);
                  context.pushCurrentElement(context.getCurrentElement());

                  // A referenced template whose provider is not an NdConstrainedListProvider fails
                  // this cast, and the ClassCastException is rethrown below as an
                  // NdTemplateException naming the reference.
                  String[] listValues = ((NdConstrainedListProvider)listProvider).getAllowedInstantiationValues(context);
                  for (int k = 0; listValues != null && k < listValues.length; k++) {
                     if (listValues[k] != null) {
                        if (objectProvider != null) {
                           if (objectProvider.valuesMatch(context, convertedValue, listValues[k])) {
                              return true;
                           }
                        } else if (listValues[k].equals(value)) {
                           return true;
                        }
                     }
                  }
               } catch (NdInvalidTemplateException e) {
                  throw new NdTemplateException(e);
               } catch (ClassCastException e) {
                  throw new NdTemplateException(NdStrings.formatOne(
                     "DelegatedTemplateNotConstrained",
                     TemplateLocationNames.describeReference(
                     listReferences[i], context.getTemplateManager().getRepository())));
               } finally {
                  // Pops and release happen only once the list provider was obtained, matching the
                  // pushes made after getProvider.
                  if (listProvider != null) {
                     context.popValuedTemplate();
                     context.popCurrentElement();
                     listTemplate.releaseProvider();
                  }
               }
            }
         }

         return false;
      } finally {
         // Undoes the context in reverse: pop template and element, drop the invoker marker, then
         // release the delegate provider.
         if (delegatedProvider != null) {
            context.popValuedTemplate();
            context.popCurrentElement();
         }
         context.removeInvoker(this, 17);
         if (delegatedProvider != null) {
            delegatedTemplate.releaseProvider();
         }
      }
   }

   /**
    * Builds the full allowed list: inline elements and each referenced list's values, in argument
    * order.
    */
   public String[] getAllowedInstantiationValues(NdProviderContext context)
      throws NdTemplateException {

      Vector errors = new Vector();
      // Unlike validation, having no values and no unavailable argument is not reported here, and
      // an empty array is returned.
      if (allowedValues.length == 0) {
         if (elementUnavailable) {
            missingDynamicArgument(ARG_ELEMENT, context, elementUnavailableReason);
         } else if (listUnavailable) {
            missingDynamicArgument(ARG_LIST, context, listUnavailableReason);
         }
      }

      // Check for recursive invocations
      if (context.isInvoked(this, 200)) {
         throw new NdProviderRecursiveInvocationException(this, context);
      }

      // Make the values unique
      Hashtable uniqueValues = null;
      // The table is used as a set keyed by value.
      if (uniqueOnly) uniqueValues = new Hashtable(101, 1.0f);
      
      String[] values;
      // k counts null placeholders so each one is paired with its list reference. With [a, null,
      // b] and L1 giving [b, c], the result is a, b, c, b, or a, b, c when unique is on.
      if (listReferences != null) {
         Vector listValues = new Vector();
         int k = 0;
         for (int i = 0; i < allowedValues.length; i++) {
            if (allowedValues[i] != null) {
               if (! uniqueOnly || uniqueValues.get(allowedValues[i]) == null) {
                  listValues.addElement(allowedValues[i]);
                  if (uniqueOnly) uniqueValues.put(allowedValues[i], allowedValues[i]);
               }
            } else {
               NdValuedTemplate listTemplate = null;
               NdTemplateValueProvider listProvider = null;
               try {
                  // Marker 200, checked above, is set around each nested lookup so a list that
                  // leads back to this provider is detected.
                  context.setInvoker(this, 200);
                  listTemplate = (NdValuedTemplate)context.lookupTemplate(listReferences[k], listArgs[k]);
                  listProvider = listTemplate.getProvider(false);
                  context.pushValuedTemplate(listTemplate);
                  context.pushCurrentElement(context.getCurrentElement());
                  String[] dynListValues = ((NdConstrainedListProvider)listProvider).getAllowedInstantiationValues(context);
                  for (int j = 0; dynListValues != null && j < dynListValues.length; j++) {
                     if (! uniqueOnly || uniqueValues.get(dynListValues[j]) == null) {
                        listValues.addElement(dynListValues[j]);
                        if (uniqueOnly) uniqueValues.put(dynListValues[j], dynListValues[j]);
                     }
                  }
               } catch (NdProviderRecursiveInvocationException e) {
                  throw e;
               } catch (NdTemplateException e) {
                  errors.addElement(e);
               } catch (NdInvalidTemplateException e) {
                  errors.addElement(e);
               } catch (ClassCastException e) {
                  errors.addElement(new NdTemplateException(NdStrings.formatOne(
                     "DelegatedTemplateNotConstrained",
                     TemplateLocationNames.describeReference(
                     listReferences[k], context.getTemplateManager().getRepository()))));
               } finally {
                  if (listProvider != null) {
                     context.popValuedTemplate();
                     context.popCurrentElement();
                  }
                  context.removeInvoker(this, 200);
                  if (listProvider != null) listTemplate.releaseProvider();
                  // Incrementing in finally keeps later placeholders paired with the right
                  // reference even after a failed lookup.
                  k++;
               }
            }
         }

         values = new String[listValues.size()];
         listValues.copyInto(values);
         
      } else if (uniqueOnly) {
         Vector listValues = new Vector();
         for (int i = 0; i < allowedValues.length; i++) {
            if (uniqueValues.get(allowedValues[i]) == null) {
               listValues.addElement(allowedValues[i]);
               uniqueValues.put(allowedValues[i], allowedValues[i]);
            }
         }

         values = new String[listValues.size()];
         listValues.copyInto(values);
      } else {
         // A copy is returned so callers cannot alter allowedValues.
         values = new String[allowedValues.length];
         System.arraycopy(allowedValues, 0, values, 0, allowedValues.length);
      }

      // Lookup failures are thrown together with the values that were collected, so a caller can
      // still use the partial list.
      if (errors.size() != 0) {
         throw new NdInvalidAllowedValuesException(
            values, errors, context.getValuedTemplate());
      }

      return values;
   }

   public String getDisplayName(NdProviderContext context) throws NdTemplateException {
      return NdStrings.getString("ListProviderDisplayName");
   }

   public String getDescription(NdProviderContext context) throws NdTemplateException {
      return NdStrings.getString("ListProviderDescription");
   }

   public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
      return "ListProvider";
   }

   /**
    * Returns design-time descriptors in the order type, unique, element, list; element and list
    * accept several entries under the same group, and the element editor depends on the chosen
    * type.
    */
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
      throws NdTemplateException {

      NdDesignProviderValuedTemplateArg typeArg =
         new NdDesignProviderValuedTemplateArg(ARG_TYPE);
      typeArg.setDisplayName(NdStrings.getString("ListTypeArgDisplayName"));
      typeArg.setDescription(NdStrings.getString("ListTypeArgDescription"));
      typeArg.setGlobalTemplateAllowed(true);
      typeArg.setLocalTemplateAllowed(true);
      typeArg.setBuiltinTemplateAllowed(true);
      typeArg.setListValuedTemplateAllowed(false);
      typeArg.setItemTypeProvidersAllowed(true);
      typeArg.setMandatory(true);

      NdDesignProviderBooleanArg uniqueArg =
         new NdDesignProviderBooleanArg(ARG_UNIQUE, false);
      uniqueArg.setDisplayKey("Value");
      uniqueArg.setDisplayName(NdStrings.getString("ListUniqueArgDisplayName"));
      uniqueArg.setDescription(NdStrings.getString("ListUniqueArgDescription"));
      uniqueArg.setGroup(NdStrings.getString("ListOfValues"));
      uniqueArg.setMultiple(false);
      
      NdDesignProviderTypedArg elementArg =
         new NdDesignProviderTypedArg(ARG_ELEMENT);
      elementArg.setDisplayKey("Value");
      elementArg.setDisplayName(NdStrings.getString("ListElementArgDisplayName"));
      elementArg.setNewCmdName(NdStrings.getString("NewListElementArgDisplayName"));
      elementArg.setDescription(NdStrings.getString("ListElementArgDescription"));
      elementArg.setType(5);
      elementArg.setDependentArgName(ARG_TYPE);
      elementArg.setDefaultValue("");
      elementArg.setGroup(NdStrings.getString("ListOfValues"));
      elementArg.setMultiple(true);
      
      NdDesignProviderValuedTemplateArg listArg =
         new NdDesignProviderValuedTemplateArg(ARG_LIST);
      listArg.setDisplayKey("ValueListReference");
      listArg.setDisplayName(NdStrings.getString("ListListArgDisplayName"));
      listArg.setNewCmdName(NdStrings.getString("NewListListArgDisplayName"));
      listArg.setDescription(NdStrings.getString("ListListArgDescription"));
      listArg.setGlobalTemplateAllowed(true);
      listArg.setLocalTemplateAllowed(true);
      listArg.setGroup(NdStrings.getString("ListOfValues"));
      listArg.setMultiple(true);
      listArg.setListValuedTemplateAllowed(true);
      listArg.setNonListValuedTemplateAllowed(false);
      // List references are limited to list-valued templates whose provider is an
      // NdConstrainedListProvider, the same type the lookups above cast to.
      listArg.setAllowedProviderClassName(
         "com.quarilix.template.engine.NdConstrainedListProvider");
      listArg.setExclusionFilters(new String[] {"parent-filter",
                                                "duplicate-template-filter",
                                                "non-list-provider-filter"});

      return new NdDesignProviderArg[] {typeArg, uniqueArg, elementArg, listArg};
   }
}
