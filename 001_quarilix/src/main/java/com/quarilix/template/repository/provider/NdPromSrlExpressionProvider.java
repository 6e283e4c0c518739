/*
 * Supplies template values for rule expressions, each stored as a string that is empty, JSON
 * carrying a "__meta_version" marker, or plain SRL text typed in the advanced editor. Plain text
 * is handed to the wrapped SRL code provider for validation and conversion, while JSON is rendered
 * to content by JsonSrlRenderer, which receives this provider and the context. setArgs sends the
 * caller's arguments to the item picker and the per-type value providers, records the expression
 * type and mode, and only then configures the code provider. reset restores the defaults and
 * resets every child provider.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDurationProvider;
import com.quarilix.template.engine.provider.NdIntegerProvider;
import com.quarilix.template.engine.provider.NdMoneyProvider;
import com.quarilix.template.engine.provider.NdRealProvider;
import com.quarilix.template.engine.provider.NdStringProvider;
import com.quarilix.template.engine.provider.NdTimeProvider;
import com.quarilix.template.engine.provider.NdTimestampProvider;
import com.quarilix.template.repository.util.JsonSrlRenderer;

import java.util.ArrayList;
import java.util.List;

public class NdPromSrlExpressionProvider extends NdStringProvider {
   public static final String ARG_EXPRESSION_TYPE = "expression-type";
   public static final String ARG_EXPRESSION_SRL_TYPE = "expression-srl-type";
   public static final String ARG_ALLOW_ADVANCED_EDITOR = "allow-advanced-editor";
   public static final String ARG_EXPRESSION_MODE = "expression-mode";

   private static final String RULE_CONDITION_TYPE = "rule-condition";
   private static final String RULE_ACTION_THEN_TYPE = "rule-action-then";

   private static final String EXPRESSION_MODE_EXPRESSION = "Expression";
   private static final String EXPRESSION_MODE_STATEMENT = "Statement";

   /**
    * Replaced by the expression-type argument in setArgs and restored to rule-condition by reset;
    * its value when setArgs finishes is what the code provider receives as field-type.
    */
   private String expressionType; // Corresponds to rule-condition/rule-action-then of SRL code provider
   /**
    * Set from the expression-mode argument in setArgs and returned to Expression by reset.
    */
   private String expressionMode;

   /** Provider for the picker used to select values */
   private NdItemPickerProvider itemPickerProvider;
   /** Provider for instantiation of integer values */
   private NdIntegerProvider integerProvider;
   /** Provider for instantiation of real values */
   private NdRealProvider realProvider;
   /** Provider for instantiation of date values */
   private NdDateProvider dateProvider;
   /** Provider for instantiation of time values */
   private NdTimeProvider timeProvider;
   /** Provider for instantiation of duration values */
   private NdDurationProvider durationProvider;
   /** Provider for instantiation of string values */
   private NdStringProvider stringProvider;
   /** Provider for instantiation of timestamp values */
   private NdTimestampProvider timestampProvider;
   /** Provider for instantiation of money values */
   private NdMoneyProvider moneyProvider;
   /** Provider for instantiation of boolean values */
   private NdBooleanProvider booleanProvider;
   /** Provider for instantiation of SRL code blocks */
   private NdPromSrlCodeProvider srlCodeProvider;

   /**
    * Each child provider is created once here and reused across reset/setArgs cycles, and the two
    * defaults match the ones reset restores.
    */
   public NdPromSrlExpressionProvider() {
      expressionType = RULE_CONDITION_TYPE;
      expressionMode = EXPRESSION_MODE_EXPRESSION;

      itemPickerProvider = new NdItemPickerProvider();
      integerProvider = new NdIntegerProvider();
      realProvider = new NdRealProvider();
      dateProvider = new NdDateProvider();
      timeProvider = new NdTimeProvider();
      durationProvider = new NdDurationProvider();
      stringProvider = new NdStringProvider();
      timestampProvider = new NdTimestampProvider();
      moneyProvider = new NdMoneyProvider();
      booleanProvider = new NdBooleanProvider();

      srlCodeProvider = new NdPromSrlCodeProvider();
   }

   /**
    * Get the instantiation provider arguments.
    */
   @Override
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
      // The picker's descriptors are fetched first but appended last, so this provider's four
      // arguments always lead the returned array.
      NdDesignProviderArg[] itemPickerProviderArgs = itemPickerProvider.getArgumentDescriptors(context);
      List argList = new ArrayList();

      NdDesignProviderSelectableArg exprTypeArg = new NdDesignProviderSelectableArg(ARG_EXPRESSION_TYPE);
      exprTypeArg.setDisplayName(NdStrings.getString("ExpressionProviderArgTypeDisplayName"));
      exprTypeArg.setDescription(NdStrings.getString("ExpressionProviderArgTypeDescription"));
      // Choices and display choices pair up by position, so rule-condition is shown as Condition
      // and rule-action-then as Action.
      exprTypeArg.setChoices(new String[] { RULE_CONDITION_TYPE, RULE_ACTION_THEN_TYPE });
      exprTypeArg.setDefaultValue(RULE_CONDITION_TYPE);
      exprTypeArg.setDisplayChoices(new String[] { NdStrings.getString("Condition"), NdStrings.getString("Action")});
      argList.add(exprTypeArg);
      
      NdDesignProviderSelectableArg exprModeArg = new NdDesignProviderSelectableArg(ARG_EXPRESSION_MODE);
      exprModeArg.setDisplayName(NdStrings.getString("ExpressionProviderArgModeDisplayName"));
      exprModeArg.setDescription(NdStrings.getString("ExpressionProviderArgModeDescription"));
      exprModeArg.setChoices(new String[] { EXPRESSION_MODE_EXPRESSION, EXPRESSION_MODE_STATEMENT });
      exprModeArg.setDefaultValue(EXPRESSION_MODE_EXPRESSION);
      exprModeArg.setDisplayChoices(new String[] { NdStrings.getString("Expression"), NdStrings.getString("Statement")});
      argList.add(exprModeArg);
 
      NdDesignProviderSrlTypeArg expressionSrlTypeArg = new NdDesignProviderSrlTypeArg(ARG_EXPRESSION_SRL_TYPE);
      expressionSrlTypeArg.setDisplayName(NdStrings.getString("ExpressionProviderArgSrlTypeDisplayName"));
      expressionSrlTypeArg.setDescription(NdStrings.getString("ExpressionProviderArgSrlTypeDescription"));
      expressionSrlTypeArg.setTypeFlags(1);
      expressionSrlTypeArg.setDefaultValue(SrlTypeNames.DEFAULT_SRL_TYPE);
      expressionSrlTypeArg.setMandatory(true);
      argList.add(expressionSrlTypeArg);
      
      NdDesignProviderBooleanArg allowAdvancedEditorArg = new NdDesignProviderBooleanArg(ARG_ALLOW_ADVANCED_EDITOR,
            false);
      allowAdvancedEditorArg.setDisplayName(NdStrings.getString("ExpressionProviderArgAdvancedEditorDisplayName"));
      allowAdvancedEditorArg.setDescription(NdStrings.getString("ExpressionProviderArgAdvancedEditorDescription"));
      allowAdvancedEditorArg.setMandatory(true);
      argList.add(allowAdvancedEditorArg);
      
      // Names listed here are dropped from the picker's descriptors; this provider exposes none of
      // them.
      List unwantedArgs = new ArrayList();
      unwantedArgs.add("include-reasoncode-list");

      // remove unwanted arguments, for example include-reasoncode-list, from the list of input arguments
      for (int j = 0; j < itemPickerProviderArgs.length; j++) {
         NdDesignProviderArg arg = itemPickerProviderArgs[j];
         // The cast assumes the picker describes include-local-entities as a boolean argument; any
         // other descriptor type would raise a ClassCastException here.
         if (arg.getName().equals("include-local-entities")) {
            NdDesignProviderBooleanArg inclLocalArg = (NdDesignProviderBooleanArg)arg;
            // force include-local-entities on by default
            inclLocalArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
         }
         // Filtering is by name only, so a picker returning include-local-entities,
         // include-reasoncode-list and one more argument yields six descriptors in total: the four
         // above plus two.
         if (!unwantedArgs.contains(arg.getName())) {
            argList.add(arg);
         }
      }

      // Copying into an array sized from the list gives a typed NdDesignProviderArg array rather
      // than Object[].
      NdDesignProviderArg[] args = new NdDesignProviderArg[argList.size()];
      argList.toArray(args);
      return args;
   }

   @Override
   public void reset(NdProviderContext context) throws NdTemplateException {
      // The superclass state is reset first, then this provider's defaults, then every child, so
      // no stale expression type survives into the next setArgs.
      super.reset(context);
      expressionType = RULE_CONDITION_TYPE; // Default
      expressionMode = EXPRESSION_MODE_EXPRESSION; // Default      
      itemPickerProvider.reset(context);
      srlCodeProvider.reset(context);
      resetValueProviders(context);
   }

   /**
    * Must cover the same providers as setValueProviderArgs, the constructor and
    * getValueProviderForType; a provider added to one list but not the others keeps its old state
    * or arguments.
    */
   private void resetValueProviders(NdProviderContext context) throws NdTemplateException {
      integerProvider.reset(context);
      realProvider.reset(context);
      dateProvider.reset(context);
      timeProvider.reset(context);
      durationProvider.reset(context);
      stringProvider.reset(context);
      timestampProvider.reset(context);
      moneyProvider.reset(context);
      booleanProvider.reset(context);
   }
   
   /**
    * Set up the provider pipeline according to the specified arguments.
    */
   @Override
   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
      // The picker and each value provider receive the full, unfiltered argument array.
      itemPickerProvider.setArgs(context, args);
      setValueProviderArgs(context, args);
      // If an argument name appears more than once, the later value wins; values are stored
      // without checking them against the declared choices.
      for (int i = 0; i < args.length; i++) {
         if (ARG_EXPRESSION_TYPE.equals(args[i].getName())) {
            expressionType = args[i].getValue();
         } else if(ARG_EXPRESSION_MODE.equals(args[i].getName())) {
            expressionMode = args[i].getValue();
         }
      }
      // Runs after the loop so the code provider sees the expression type just parsed; with no
      // expression-type argument it receives whatever expressionType already holds, rule-condition
      // after a reset.
      configureSrlCodeProvider(context, args);
   }

	/**
	 * Configure the srl code provider to use the appropriate expressionType (rule-condition/rule-action-then)
	 * @param context the NdProviderContext containing the input data for the providers run.
	 * @param args providers static arguments array.
	 * @throws NdTemplateException
	 */
	private void configureSrlCodeProvider(NdProviderContext context, NdProviderStaticArg[] args)
			throws NdTemplateException {
    	// Set the argument for the code provider to use proper expressionType
        NdProviderStaticSingleArg srlCodeProviderFieldTypeArg = new NdProviderStaticSingleArg("field-type",
                expressionType); // substitute the appropriate expressionType
        // The code provider gets only this single synthesized field-type argument, never the
        // caller's arguments.
        srlCodeProvider.setArgs(context, new NdProviderStaticSingleArg[]{srlCodeProviderFieldTypeArg});
	}

	/**
	 * Passes the same argument array to every value provider.
	 */
	private void setValueProviderArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException {
        integerProvider.setArgs(context, args);
        realProvider.setArgs(context, args);
        dateProvider.setArgs(context, args);
        timeProvider.setArgs(context, args);
        durationProvider.setArgs(context, args);
        stringProvider.setArgs(context, args);
        timestampProvider.setArgs(context, args);
        moneyProvider.setArgs(context, args);
        booleanProvider.setArgs(context, args);
    }

   /**
    * @param type the content element's type that determines which value provider to use.
    * @return the value provider appropriate to the specified type.
    */
   public NdTemplateValueProvider getValueProviderForType(String type) {
	   // Matching is exact and case-sensitive, so "Integer", null or any unlisted type falls
	   // through and returns null.
	   NdDefaultTemplateValueProvider provider = null;
      if ("integer".equals(type)) {
    	  provider = integerProvider;
      } else if ("real".equals(type)) {
    	  provider = realProvider;
      } else if ("date".equals(type)) {
    	  provider = dateProvider;
      } else if ("time".equals(type)) {
    	  provider = timeProvider;
      } else if ("duration".equals(type)) {
    	  provider = durationProvider;
      } else if ("string".equals(type)) {
    	  provider = stringProvider;
      } else if ("timestamp".equals(type)) {
    	  provider = timestampProvider;
      } else if ("money".equals(type)) {
    	  provider = moneyProvider;
      } else if ("boolean".equals(type)) {
    	  provider = booleanProvider;
      }
      return provider;
   }

   @Override
   public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
      // Only advanced-view text is checked by the code provider; null, empty and JSON values are
      // accepted here without further checks.
      boolean isValid = true;
      if (showingAdvanceView(value)) {
         isValid = srlCodeProvider.validateInstantiationValue(context, value);
      }
      return isValid;
   }

   @Override
   public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
      // Advanced-view text is converted entirely by the code provider; otherwise null or empty
      // input yields "" rather than null.
      if (showingAdvanceView(value)) {
         return srlCodeProvider.convertToContentValue(context, value);
      } else {
         String ret = "";
         try {

            if (value != null && !"".equals(value)) {

               // data without the JSON metadata marker is returned as is
               if (isJsonString(value)) {
                   ret = JsonSrlRenderer.renderJsonString(value, this, context);
               } else {
                   ret = value;
               }
            }
         } catch (Exception e) {
            // Template exceptions pass through unchanged and any other exception is wrapped, so
            // callers see only NdTemplateException.
            if (e instanceof NdTemplateException) {
               throw (NdTemplateException)e;
            }
            throw new NdTemplateException(e);
         }
         
         return ret;
      }
   }
   
   

   @Override
   public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException  {
      // Delegates directly, so display values get no expression-specific handling.
      return super.convertToDisplayValue(context, value);
   }   
   
   /**
    * Exposes the same code provider instance this provider configures and resets, so changes made
    * through it affect this provider's behaviour.
    */
   public NdPromSrlCodeProvider getSrlCodeProvider() {
      return srlCodeProvider;
   }
   
   /**
    * The test is a plain substring search with no JSON parsing: "x __meta_version" counts as JSON,
    * and null returns false.
    */
   public static boolean isJsonString(String value) {
       boolean ret = false;
       if (value != null) {
           ret = (value.indexOf("__meta_version") != -1);           
       }
       return ret;
   }
   
   /**
    * @param jsonString
    * @return jsonString unchanged if it is a JSON string, otherwise ""
    */
   public static String convertToJsonString(String jsonString) {
      // Yields the input only when it carries the marker; null or plain SRL text gives "".
      String ret = "";
      if (jsonString != null) {
         if (isJsonString(jsonString)) {
            ret = jsonString;
         }
      }
      return ret;
   }
   
   /**
    *  Returns true if in advanced expression text-field view.
    * 
    * @param value is null or '' for new instances, otherwise is JSON string.  See convertToJsonString()
    * @return boolean true if expression is SRL
    */
   public static boolean showingAdvanceView(String value) {
       // True exactly for non-null, non-empty text without the marker: "a.b > 3" gives true, while
       // "" or a JSON value gives false.
       if (value == null || value.equals("") || isJsonString(value)) {
           return false;
       }
       else {
           return true;
       }
   }
      
}
