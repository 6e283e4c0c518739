/*
 * Implements a constrained list provider that hands value conversion and type queries to the
 * provider of another valued template, named by the "type" argument. The template is resolved
 * lazily: each delegating method calls initialize while no delegate is set, and initialize looks
 * up templateRef together with templateArg through the context and requires the result to be
 * valued. Each delegating call marks itself invoked on the context under its own numeric id,
 * borrows the delegate's provider, pushes the delegate and the current element, forwards the call,
 * and undoes all of this in a finally block. Default values are drawn from
 * getAllowedInstantiationValues, filtered by validateInstantiationValue.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDelegator;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.Vector;

public abstract class NdAbstractListProvider
extends NdDefaultConstrainedListProvider
implements NdTemplateDelegator, NdDesignProvider, NdProvidesDefaultValue {

  /**
   * Argument name passed to missingArgument when no template reference has been set.
   */
  public static final String ARG_TYPE = "type";

  /**
   * Once resolved, the delegate is kept: the delegating methods only call initialize while it is
   * null, and reset leaves it untouched.
   */
  private NdValuedTemplate delegate;
  /**
   * Lookup key and extra argument that initialize passes together, as they stand, to
   * lookupTemplate.
   */
  private NdRepositoryItemReference templateRef;
  private NdProviderStaticArg templateArg;

  /**
   * returns the delegate used by this provider, this may be null
   * if no delegate was created yet because initialize was not yet called
   *
   * @return delegate, or null
   */
  protected NdValuedTemplate getDelegate() {
    return delegate;
  }

  /**
   * sets the delegate for this provider
   *
   * @param valuedTemplate
   */
  protected void setDelegate(NdValuedTemplate valuedTemplate) {
    delegate = valuedTemplate;
  }

  /**
   * gets the reference for the type of template to delegate the call to
   *
   * @return templateRef
   */
  protected NdRepositoryItemReference getTemplateRef() {
    return templateRef;
  }

  /**
   * sets the reference for the type of template
   *
   * @param reference The templateRef to set.
   */
  protected void setTemplateRef(NdRepositoryItemReference reference) {
    templateRef = reference;
  }

  /**
   * gets the static arg used by this provider, this may be null
   *
   * @return static arg, or null
   */
  protected NdProviderStaticArg getTemplateArg() {
    return templateArg;
  }

  /**
   * sets the static arg for this provider
   *
   * @param providerStaticArg
   */
  protected void setTemplateArg(NdProviderStaticArg providerStaticArg) {
    templateArg = providerStaticArg;
  }

  /**
   * Resolves templateRef into the delegate. A null templateRef is reported through missingArgument
   * before any lookup. An invalid-template failure is rewrapped so callers only deal with
   * NdTemplateException.
   */
  protected void initialize(NdProviderContext context) throws NdTemplateException {
    NdTemplate template;
    if (templateRef == null) {
      missingArgument(ARG_TYPE, context);
    }
    try {
      template = context.lookupTemplate(templateRef, templateArg);
    } catch (NdInvalidTemplateException e) {
      // Change it to template exception
      throw new NdTemplateException(e);
    }
    // This check has to come before the cast below; without it a template that is not valued would
    // surface as a ClassCastException instead of a template error naming the template.
    if (template.isValued() == false) {
      throw new NdTemplateException(
        NdStrings.formatOne("TypeArgumentDoesNotSpecifyValuedTemplate", TemplateLocationNames.describeTemplate(template)));
    }
    delegate = (NdValuedTemplate) template;
  }

  /**
   * Does nothing, so the resolved delegate, reference and argument all survive a reset.
   */
  public void reset(NdProviderContext context) throws NdTemplateException {
  }

  /**
   * Resolves the delegate on first use, then forwards to the delegate's provider inside a guarded
   * frame on the context.
   */
  public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    // the numeric id marks which delegated call is in progress, to detect recursion
    if (context.isInvoked(this, 16)) {
      System.out.println("Throwing exception");
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    // The pops and releaseProvider run only when getProvider returned a provider, so frames that
    // were never pushed are not popped; removeInvoker runs whenever setInvoker was reached.
    try {
      // Set before getProvider so that a nested call back into this provider under the same id
      // finds isInvoked true and throws instead of recursing without end.
      context.setInvoker(this, 16);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      // Pushes the element that is already current, so the delegate works on the same element, and
      // the pop in finally restores the stack depth.
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.convertToContentValue(context, value);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 16);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Same guarded delegation as convertToContentValue, under id 14.
   */
  public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 14)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 14);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.convertToDisplayValue(context, value);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 14);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Delegates under id 15, but unlike the other forwarding methods it then checks the result
   * against this provider's own list after the frames are unwound. A value the delegate produced
   * that validateInstantiationValue rejects raises UnableToConvertFromDisplayValue, using the
   * "Null" string resource when displayValue is null.
   */
  public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    String intValue;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 15)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 15);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      intValue = delegateProvider.convertFromDisplayValue(context, displayValue);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 15);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
    if (validateInstantiationValue(context, intValue) == false) {
      throw new NdTemplateException(
        NdStrings.formatOne("UnableToConvertFromDisplayValue", displayValue != null ? displayValue.toString() : NdStrings.getString("Null")));
    }
    return intValue;
  }

  /**
   * Same guarded delegation under id 10; the value type is the delegate's, not computed here.
   */
  public int getValueType(NdProviderContext context) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 10)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 10);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.getValueType(context);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 10);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Same guarded delegation under id 18.
   */
  public Object convertToJavaObject(NdProviderContext context, String instantiationValue) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 18)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 18);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.convertToJavaObject(context, instantiationValue);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 18);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Same guarded delegation under id 19.
   */
  public String convertFromJavaObject(NdProviderContext context, Object javaObject) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 19)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 19);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.convertFromJavaObject(context, javaObject);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 19);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Same guarded delegation under id 20; the value class is whatever the delegate's provider
   * reports.
   */
  public Class getValueClass(NdProviderContext context) throws NdTemplateException {
    NdTemplateValueProvider delegateProvider = null;
    if (delegate == null) {
      initialize(context);
    }
    if (context.isInvoked(this, 20)) {
      throw new NdProviderRecursiveInvocationException(this, context);
    }
    try {
      context.setInvoker(this, 20);
      delegateProvider = delegate.getProvider(false);
      context.pushValuedTemplate(delegate);
      context.pushCurrentElement(context.getCurrentElement());
      return delegateProvider.getValueClass(context);
    } finally {
      if (delegateProvider != null) {
        context.popValuedTemplate();
        context.popCurrentElement();
      }
      context.removeInvoker(this, 20);
      if (delegateProvider != null) {
        delegate.releaseProvider();
      }
    }
  }

  /**
   * Returns the reference without resolving the template, so no lookup happens here; a null
   * reference is reported through missingArgument.
   */
  public NdRepositoryItemReference getTemplateRefOfInstance(NdProviderContext context) throws NdTemplateException {
    if (templateRef == null) {
      missingArgument(ARG_TYPE, context);
    }
    return templateRef;
  }

  /**
   * Picks the first allowed value that validates: allowed {X, A, B} where X fails gives A. A null
   * list, an empty list or no valid entry leaves the empty string.
   */
  public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
    String[] items = getAllowedInstantiationValues(context);
    String defaultVal = "";
    for (int i = 0; items != null && i < items.length; i++) {
      if (validateInstantiationValue(context, items[i])) {
        defaultVal = items[i];
        break;
      }
    }
    return defaultVal;
  }

  /**
   * Collects up to numberOfRequiredValues distinct valid values in list order. Example: allowed
   * {A, A, B, C} with 2 required gives {A, B}, the second A being skipped by the map. The result
   * can be shorter than requested, and is empty when zero are asked for or the list is null.
   */
  public String[] provideUniqueDefaultValues(NdProviderContext context, int numberOfRequiredValues) throws NdTemplateException {
    Vector uniqueValues = new Vector();
    String[] items = getAllowedInstantiationValues(context);
    // Sized from the requested count because at most that many keys are ever stored; 3 required
    // gives capacity 7.
    Hashtable<String, String> map = new Hashtable<String, String>(numberOfRequiredValues * 2 + 1);
    for (int i = 0; items != null && i < items.length && uniqueValues.size() < numberOfRequiredValues; i++) {
      if (map.get(items[i]) == null && validateInstantiationValue(context, items[i])) {
        map.put(items[i], items[i]);
        uniqueValues.addElement(items[i]);
      }
    }
    // The array is sized to the values actually found, not to the count requested.
    String[] defaultValsArray = new String[uniqueValues.size()];
    uniqueValues.copyInto(defaultValsArray);
    return defaultValsArray;
  }

}
