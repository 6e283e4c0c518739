/*
 * Supplies a template field's allowed values from an SQL query and hands every per-value operation
 * to the valued template named by the "type" argument. Per-value operations include conversion,
 * validation, value type and value class. setArgs records the type reference and the
 * validate-in-list flag and passes other non-empty arguments to the inherited processArgument. The
 * template is resolved lazily on the first delegated call and kept in valuedTemplate until reset
 * clears it. Each delegating method registers itself as invoker under its own code, pushes the
 * template and current element, calls the template's provider, then pops, unregisters and releases
 * in finally.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultListConstrainer;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDelegator;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class NdJdbcProvider extends NdAbstractJdbcProvider
	 implements NdConstrainedListProvider, NdTemplateDelegator, NdDesignProvider, NdProviderArgInfo {

   public final static String ARG_TYPE = "type";
   public final static String ARG_VALIDATE_IN_LIST = "validate-in-list";

   /**
    * Descriptors for the two arguments this class adds; getDescriptor consults them only after the
    * parent's lookup throws.
    */
   private static Hashtable argDescriptors7 = new Hashtable(11, 1.0f);

   /**
    * Set from ARG_VALIDATE_IN_LIST; when true, validation also requires the value to be in the
    * allowed list.
    */
   private boolean validateInList;
   /**
    * Built in setArgs from the type argument's value; null means the type argument was absent or
    * empty.
    */
   private NdRepositoryItemReference templateReference;
   private NdProviderStaticArg typeArg;
   /**
    * Lazily resolved from templateReference by resolveTemplate; every delegating method resolves
    * it first when null.
    */
   private NdValuedTemplate valuedTemplate;

   static {
      // Both added arguments take a single value.
      argDescriptors7.put(ARG_TYPE,
	       new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
		        false));
      argDescriptors7.put(ARG_VALIDATE_IN_LIST,
	       new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
		        false));
   }


   /**
    * The parent's descriptor wins; this class's table is only a fallback when the parent throws. A
    * null result from either lookup ends in NdUnsupportedProviderArgException naming the argument
    * and this class.
    */
   public NdProviderArgDescriptor getDescriptor(String argName)
	    throws NdTemplateException {

      NdProviderArgDescriptor desc;

      try {
	 desc = super.getDescriptor(argName);
      } catch (NdTemplateException tex) {
	 desc = (NdProviderArgDescriptor)argDescriptors7.get(argName);
      }

      if (desc == null) {
	 throw new NdUnsupportedProviderArgException(
		  NdStrings.formatTwo("InvalidArgumentName", argName,
		                      this.getClass().getName()));
      }

      return desc;

   } // getDescriptor


   public String getProviderType(NdProviderContext ctx) {
      return "Database provider";

   } // getProviderType


   /**
    * Clearing valuedTemplate forces the next delegated call to resolve the template again from
    * whatever setArgs supplies next.
    */
   public void reset(NdProviderContext ctx) throws NdTemplateException {

      super.reset(ctx);
      templateReference = null;
      typeArg = null;
      valuedTemplate = null;
      validateInList = false;

   } // reset


   public void setArgs(NdProviderContext ctx,
		       NdProviderStaticArg[] args)
	    throws NdTemplateException {

      // Arguments are taken in array order, so a repeated type argument leaves the last non-empty
      // one in effect.
      for (int x = 0; x < args.length; ++x) {

	 String name = args[x].getName();
	 String value = args[x].getValue();

	 // Accept empty argument values and just ignore
	 // everything associated with them.
	 //
	 if ((value == null) || (value.length() == 0)) {
	    continue;
	 }

	 if (name.equals(ARG_TYPE)) {
	    typeArg = args[x];
	    // Only the reference is built here; the template itself is looked up later, on first use.
	    templateReference = createRepositoryItemReference(ctx, value);
	 } else if (name.equals(ARG_VALIDATE_IN_LIST)) {
	    // Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" leave the flag
	    // false.
	    validateInList = Boolean.valueOf(value).booleanValue();
	 } else {
	    processArgument(name, value, ctx);
	 }

      } // for

      // Runs once after every argument has been handed over, including when all values were empty
      // or skipped.
      finishArgumentProcessing();

   } // setArgs


   /**
    * Looks up the template through the context using the reference and the original type argument,
    * and stores it only if it is valued.
    */
   private void resolveTemplate(NdProviderContext ctx) throws NdTemplateException {

      if (templateReference == null) {
	 // An unset type argument is reported through missingArgument before any lookup is attempted.
	 missingArgument(ARG_TYPE, ctx);
      }

      try {

	 NdTemplate template = ctx.lookupTemplate(templateReference, typeArg);

	 // A template that is not valued cannot supply a provider for conversion, so it is rejected
	 // with its described location.
	 if (! template.isValued()) {
	    throw new NdTemplateException(
		     NdStrings.formatOne("TypeArgumentDoesNotSpecifyValuedTemplate",
		                         TemplateLocationNames.describeTemplate(template)));
	 }

	 valuedTemplate = (NdValuedTemplate)template;

      } catch (NdInvalidTemplateException tex) {
	 throw new NdTemplateException(tex);
      }

   } // resolveTemplate


   /**
    * Converts a value to content form by asking the resolved template's provider.
    */
   public String convertToContentValue(NdProviderContext ctx, String value)
	    throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      // Each delegating method uses its own invoker code (here 16), so re-entering the same
      // operation on this provider while it is in progress throws instead of recursing.
      if (ctx.isInvoked(this, 16)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 16);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 // The current element is pushed again unchanged so the pop in finally restores the stack
	 // whatever the delegate pushed.
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.convertToContentValue(ctx, value);

      } finally {
	 // Pops run only once a provider was obtained, pairing them with the pushes that follow
	 // getProvider.
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 // The invoker mark is removed on every exit, since it was set before anything could fail.
	 ctx.removeInvoker(this, 16);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // convertToContentValue


   /**
    * Same delegation pattern as convertToContentValue, under invoker code 14.
    */
   public Object convertToDisplayValue(NdProviderContext ctx, String value)
	    throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 14)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 14);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.convertToDisplayValue(ctx, value);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 14);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // convertToDisplayValue


   /**
    * Same delegation pattern, under invoker code 15, converting a display object back to a string.
    */
   public String convertFromDisplayValue(NdProviderContext ctx,
	                                 Object displayValue)
	    throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 15)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 15);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.convertFromDisplayValue(ctx, displayValue);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 15);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // convertFromDisplayValue


   /**
    * A null value is rejected before any template work, and when the context disables validation
    * every non-null value passes without resolving the template.
    */
   public boolean validateInstantiationValue(NdProviderContext ctx, String value)
	    throws NdTemplateException {

      if (value == null) {
	 return false;
      } else if (! ctx.getValidate()) {
	 return true;
      }

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 17)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      // The list check runs before this provider registers as invoker, and a value absent from the
      // list fails without consulting the template.
      if (validateInList) {
	 if (! NdDefaultListConstrainer.validateInstantiationValue(ctx, this, value)) {
	    return false;
	 }
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 17);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 if (prvdr.validateInstantiationValue(ctx, value)) {
	    return true;
	 } else {
	    return false;
	 }

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 17);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // validateInstantiationValue


   /**
    * Asks the resolved template's provider for the value type, under invoker code 10.
    */
   public int getValueType(NdProviderContext ctx) throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 10)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 10);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());
	 return prvdr.getValueType(ctx);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 10);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // getValueType


   /**
    * Returns the reference without resolving or checking the template.
    */
   public NdRepositoryItemReference getTemplateRefOfInstance(NdProviderContext ctx)
	    throws NdTemplateException {

      if (templateReference == null) {
	 missingArgument(ARG_TYPE, ctx);
      }

      return templateReference;

   } // getTemplateRefOfInstance


   /**
    * When caching is on and values are cached, a copy is returned so callers cannot alter the
    * cached array.
    */
   public String[] getAllowedInstantiationValues(NdProviderContext ctx)
	    throws NdTemplateException {

      String[] value = null;

      if (areValuesCached()) {
	 value = getCachedValues(ctx);
	 if (value != null) {
	    String[] copy = new String[value.length];
	    System.arraycopy(value, 0, copy, 0, value.length);
	    return copy;
	 }
      }

      // Either we're not going to bother caching values or we haven't done
      // so yet.  So we query for the values here.

      value = queryAllowedValues(ctx);

      // A freshly queried result is stored only when caching is on; otherwise every call runs the
      // query again.
      if (areValuesCached()) {
	 storeCachedValues(ctx, value);
      }

      return value;

   } // getAllowedInstantiationValues


   /**
    * The template manager's lock is held while the connection opens and the query runs, and is
    * released before the connection closes.
    */
   private String[] queryAllowedValues(NdProviderContext ctx)
	    throws NdTemplateException {

      Connection conn = null;
      NdTemplateManager mgr = ctx.getTemplateManager();

      mgr.acquireLock();

      try {

	 conn = openConnection(ctx);

	 return runSelectionQuery(conn, ctx);

      } catch (SQLException sex) {
	 // JDBC failures while opening or querying surface as NdTemplateException.
	 throw new NdTemplateException(sex);
      } finally {
	 mgr.releaseLock();
	 // conn stays null when openConnection failed, so there is nothing to close.
	 if (conn != null) {
	    try {
	       closeConnection(ctx);
	    } catch (SQLException sex) {
	       throw new NdTemplateException(sex);
	    }
	 }
      }

   } // queryAllowedValues


   /**
    * Prepares the selection query and binds each selection parameter as a string in order:
    * sqlParams[0] goes to placeholder 1, sqlParams[1] to placeholder 2. It then collects the first
    * column of every row.
    */
   private String[] runSelectionQuery(Connection conn, NdProviderContext ctx)
	    throws NdTemplateException, SQLException {

      if (getSelectionQuery() == null) {
	 missingArgument("query", ctx);
      }

      String[] values;
      PreparedStatement stmt = conn.prepareStatement(getSelectionQuery());
      String[] sqlParams = getSelectionParameters();
      for (int x = 0; x < sqlParams.length; ++x) {
	 stmt.setString(x+1, sqlParams[x]);
      }
      Vector vals = new Vector();
      ResultSet rs = stmt.executeQuery();

      while (rs.next()) {
	 // Only column 1 is read; an SQL NULL in that column becomes a null element.
	 vals.addElement(rs.getString(1));
      }

      rs.close();
      stmt.close();

      // An empty result set gives a zero-length array, not null.
      values = new String[vals.size()];
      vals.copyInto(values);

      return values;

   } // runSelectionQuery


   /**
    * Converts every allowed value for display and keeps going past failures. With five values of
    * which two fail, the result is a three-element array of the display class, and it is thrown
    * inside NdInvalidAllowedValuesException together with the two failures.
    */
   public Object[] getAllowedDisplayValues(NdProviderContext ctx)
	    throws NdTemplateException {

      String[] values = getAllowedInstantiationValues(ctx);
      Object[] results = null;

      if (values != null) {

	 Class cls = getDisplayValueClass(ctx);
	 Vector successes = new Vector(values.length);
	 Vector failures = new Vector(values.length);

	 for (int n = 0; n < values.length; ++n) {
	    try {
	       successes.addElement(convertToDisplayValue(ctx, values[n]));
	    } catch (NdTemplateException e) {
	       failures.addElement(e);
	    }
	 }

	 // The array is sized to the successes only, so its positions no longer line up with the
	 // instantiation values once any conversion fails.
	 results = (Object[])Array.newInstance(cls, successes.size());
	 successes.copyInto(results);

	 if (failures.size() != 0) {
	    throw new NdInvalidAllowedValuesException(results, failures,
		                                      ctx.getValuedTemplate());
	 }

      } // if

      return results;

   } // getAllowedDisplayValues


   /**
    * Same collect-and-report scheme as getAllowedDisplayValues, but converting to Java objects of
    * the template's value class.
    */
   public Object[] getAllowedJavaValues(NdProviderContext ctx)
	    throws NdTemplateException {

      Object[] results = null;
      String[] values = getAllowedInstantiationValues(ctx);

      if (values != null) {

	 Class cls = getValueClass(ctx);
	 Vector successes = new Vector(values.length);
	 Vector failures = new Vector(values.length);

	 for (int n = 0; n < values.length; ++n) {
	    try {
	       successes.addElement(convertToJavaObject(ctx, values[n]));
	    } catch (NdTemplateException e) {
	       failures.addElement(e);
	    }
	 }

	 results = (Object[])Array.newInstance(cls, successes.size());
	 successes.copyInto(results);

	 if (failures.size() != 0) {
	    throw new NdInvalidAllowedValuesException(results, failures,
		                                      ctx.getValuedTemplate());
	 }

      } // if

      return results;

   } // getAllowedJavaValues


   /**
    * Converts content to a Java object through the template's provider, under invoker code 18.
    */
   public Object convertToJavaObject(NdProviderContext ctx, String content)
	    throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 18)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 18);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.convertToJavaObject(ctx, content);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 18);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // convertToJavaObject


   /**
    * Converts a Java object back to content through the template's provider, under invoker code
    * 19.
    */
   public String convertFromJavaObject(NdProviderContext ctx, Object javaValue)
	    throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 19)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 19);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.convertFromJavaObject(ctx, javaValue);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 19);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // convertFromJavaObject


   /**
    * Asks the template's provider for its value class, under invoker code 20; getAllowedJavaValues
    * uses it as the result array's element type.
    */
   public Class getValueClass(NdProviderContext ctx) throws NdTemplateException {

      if (valuedTemplate == null) {
	 resolveTemplate(ctx);
      }

      if (ctx.isInvoked(this, 20)) {
	 throw new NdProviderRecursiveInvocationException(this, ctx);
      }

      NdTemplateValueProvider prvdr = null;

      try {
	 ctx.setInvoker(this, 20);
	 prvdr = valuedTemplate.getProvider(false);
	 ctx.pushValuedTemplate(valuedTemplate);
	 ctx.pushCurrentElement(ctx.getCurrentElement());

	 return prvdr.getValueClass(ctx);

      } finally {
	 if (prvdr != null) {
	    ctx.popValuedTemplate();
	    ctx.popCurrentElement();
	 }
	 ctx.removeInvoker(this, 20);
	 if (prvdr != null) {
	    valuedTemplate.releaseProvider();
	 }
      }

   } // getValueClass


   public String getDisplayName(NdProviderContext ctx) throws NdTemplateException {
      return NdStrings.getString("JdbcProviderDisplayName");
   }


   public String getDescription(NdProviderContext ctx) throws NdTemplateException {
      return NdStrings.getString("JdbcProviderDescription");
   }


   public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException {
      return "JdbcProvider";
   }


   /**
    * The two arguments this class adds come first in the returned array, followed by every
    * descriptor the parent reports.
    */
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
            throws NdTemplateException {

      NdDesignProviderArg[] existingArgs = super.getArgumentDescriptors(ctx);
      NdDesignProviderArg[] args = new NdDesignProviderArg[existingArgs.length + 2];

      NdDesignProviderValuedTemplateArg typeArgument =
		new NdDesignProviderValuedTemplateArg(NdJdbcProvider.ARG_TYPE);

      typeArgument.setDisplayName(NdStrings.getString("JdbcTypeArgDisplayName"));
      typeArgument.setDescription(NdStrings.getString("JdbcTypeArgDescription"));
      typeArgument.setGlobalTemplateAllowed(true);
      typeArgument.setLocalTemplateAllowed(true);
      typeArgument.setBuiltinTemplateAllowed(true);
      // Templates that are list-valued cannot be chosen for the type argument, while global, local
      // and built-in templates can.
      typeArgument.setListValuedTemplateAllowed(false);
      typeArgument.setItemTypeProvidersAllowed(true);
      typeArgument.setMandatory(true);

      // The boolean argument defaults to false, matching the state reset leaves validateInList in.
      NdDesignProviderBooleanArg validateArgument =
		new NdDesignProviderBooleanArg(NdJdbcProvider.ARG_VALIDATE_IN_LIST,
				false);

      validateArgument.setDisplayName(NdStrings.getString("JdbcValidateInListArgDisplayName"));
      validateArgument.setDescription(NdStrings.getString("JdbcValidateInListDescription"));
      validateArgument.setMandatory(true);

      args[0] = typeArgument;
      args[1] = validateArgument;
      // The parent's descriptors are shifted by two to follow the type and validate-in-list
      // entries.
      System.arraycopy(existingArgs, 0, args, 2, existingArgs.length);

      return args;
   }

 } // NdJdbcProvider
