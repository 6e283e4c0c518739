/*
 * Filters a list of business templates down to expression templates, optionally narrowed by an SRL
 * type and by whether the expression is assignable. setArgs copies the three local arguments into
 * instance state before passing every argument to the base class, and reset restores the defaults:
 * no type, with both assignable kinds included. filterTemplates keeps only structured templates
 * whose category type is "expression". When a type argument is given, the category's type
 * descriptor must also be a subtype of it, and the template must pass both include flags. Argument
 * lookup and design descriptors combine the local definitions with those of the base class.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdBusinessTemplateCategory;
import com.quarilix.template.engine.NdBusinessTemplateExpressionCategory;
import com.quarilix.template.engine.NdBusinessTemplateInfo;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Sub provider for expression templates.
 */
public class NdExpressionBttListProvider extends NdAbstractBttListProvider {

  /**
   * Name of the type name argument
   */
  public static final String ARG_TYPE_NAME = "type";
    
  /**
   * Name of the include assignable argument
   */
  public static final String ARG_ASSIGNABLE = "include-assignable";
  
  /**
   * Name of the include non-assignable argument
   */
  public static final String ARG_NON_ASSIGNABLE = "include-non-assignable";

  /**
   * Static table shared by all instances, holding the three local single-valued descriptors;
   * getDescriptor defers to the superclass for any name missing here.
   */
  private static Hashtable argDescriptors4 = new Hashtable(11,1);
  private SrlType srlType;
  private String typeName;
  /**
   * Set when the type argument arrives without a usable value and the argument reports itself not
   * available; isTyped then raises this through missingDynamicArgument with the stored reason.
   */
  private boolean typeUnavailable;
  private NdTemplateException unavailableReason;
  private boolean includeAssignable;
  private boolean includeNonAssignable;

  static {
    argDescriptors4.put( ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors4.put(ARG_ASSIGNABLE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors4.put(ARG_NON_ASSIGNABLE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }
  
  /**
   * Text that does not parse as an SRL type falls back to a scalar type name built from the raw
   * text, so no parse error escapes. A parsed type that is not single-valued is marked optional.
   */
  protected void setTypeArg(NdProviderContext context, String typeArg) throws NdTemplateException{

    try {
      srlType = SrlType.parse(typeArg);
      srlType.setOptional(!srlType.isSingleValue());
    }
    catch(NdTypeParsingException typeParsingException) {
      srlType = new ScalarTypeName(typeArg);
    }
  }

  /**
   * With no type argument every category applies. Otherwise the type is parsed again on every
   * call, and the category descriptor must be a subtype of it according to the hierarchy.
   */
  protected boolean isTypeApplicable(NdProviderContext context,NdBusinessTemplateExpressionCategory category) throws NdTemplateException{
    ObjectModelResolver hierarchy = getSrlTypeHierarchy();
    
    if(typeName != null) {
      setTypeArg(context, typeName);
      
      if(!hierarchy.isSubtype(category.getTypeDescriptor(), srlType)) {
        return false;
      }
    }
    
    return true;
  }

  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException{
    NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor) argDescriptors4.get(argName);
    if (argDescriptor == null){
      argDescriptor = super.getDescriptor(argName);
    }
    return argDescriptor;
  }
  
  public void reset(NdProviderContext context) throws NdTemplateException{
    super.reset(context);
    this.srlType = null;
    this.typeName = null;
    this.typeUnavailable = false;
    this.unavailableReason = null;
    // Both include flags default to true, so if those arguments are absent, assignable and
    // non-assignable expressions are all kept.
    this.includeAssignable = true;
    this.includeNonAssignable = true;
  }
  
  public void setArgs(NdProviderContext context, NdProviderStaticArg [] args) throws NdTemplateException{
    
    for( int i=0; i<args.length; i++) {
      String name = args[i].getName();
      // A multi-valued argument is treated as having no value.
      String value = args[i].isSingleValue() ? args[i].getValue() : null;
      
      if (name.equals(ARG_TYPE_NAME)) {
        // An empty or missing type value leaves typeName unset and records the argument's
        // availability state and reason instead.
        if (value != null && value.length() !=0){
          typeName = value;
        } else {
          typeUnavailable = args[i].isNotAvailable();
          this.unavailableReason = args[i].getNotAvailableReason();
        }
      } else if(name.equals(ARG_ASSIGNABLE)) {
        if(value != null) {
          // Boolean.valueOf is true only for "true", ignoring case, so any other text such as
          // "yes" turns the flag off.
          this.includeAssignable = Boolean.valueOf(value).booleanValue();
        }
      } else if(name.equals(ARG_NON_ASSIGNABLE)) {
        if(value != null) {
          this.includeNonAssignable = Boolean.valueOf(value).booleanValue();
        }
      }
    }
    
    // The base class gets the full argument array, local arguments included, after the local state
    // is set.
    super.setArgs(context,args);
  }
  
  /**
   * A template counts as typed only when a non-empty type argument was given; an unavailable type
   * argument is reported before that answer.
   */
  protected boolean isTyped(NdProviderContext context) throws NdTemplateException{
    if (typeUnavailable){
      missingDynamicArgument(ARG_TYPE_NAME, context,this.unavailableReason);
    }
    return typeName != null;
  }
  
  protected NdTemplate[] filterTemplates(NdProviderContext context, NdTemplate[] templates) throws NdTemplateException{
    Vector result = new Vector(templates.length);
    for( int i=0; i<templates.length; i++) {
      NdTemplate template = templates[i];
      NdBusinessTemplateInfo businessTemplateInfo = null;
      // Only templates that are not valued are cast to structured templates and asked for business
      // info; valued ones are dropped.
      if(!template.isValued()) {
        NdStructuredTemplate structuredTemplate = (NdStructuredTemplate)template;
        businessTemplateInfo = structuredTemplate.getBusinessTemplateInfo();
      }
      if (businessTemplateInfo != null){
        NdBusinessTemplateCategory category = businessTemplateInfo.getCategory();
        
        if(category.getCategoryType().equals("expression")) {
          NdBusinessTemplateExpressionCategory expressionCategory = (NdBusinessTemplateExpressionCategory)category;
          // Example: with include-assignable false and include-non-assignable true, an assignable
          // expression fails the second test, while a non-assignable one passes both. With both
          // flags false, no expression passes.
          if(isTypeApplicable(context,expressionCategory)
              && (includeAssignable || !expressionCategory.isAssignable())
              && (includeNonAssignable || expressionCategory.isAssignable())) {
            result.addElement(templates[i]);
          }
        }
      }
    }
    NdTemplate [] filteredTemplates = new NdTemplate [ result.size() ];
    result.copyInto(filteredTemplates);
    return filteredTemplates;
  }
  

  public String getDisplayName( NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString( "ExpressionBttListProviderDisplayName");
  }

  public String getDescription( NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString( "ExpressionBttListProviderDescription");
  }
  
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException{
    return "ExpressionBttListProvider";
  }
  
  public NdDesignProviderArg [] getArgumentDescriptors( NdProviderContext context) throws NdTemplateException{

    NdDesignProviderArg [] superArgs = super.getArgumentDescriptors(context);
    
    int length = superArgs.length;
    // Three slots are appended after the superclass arguments in the order type,
    // include-assignable, include-non-assignable, and length advances as each slot is filled.
    NdDesignProviderArg [] argDescriptors = new NdDesignProviderArg[length+3];
    System.arraycopy(superArgs,0,argDescriptors,0,length);
    
    // local args
    NdDesignProviderSrlTypeArg typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
    typeArg.setDisplayName(NdStrings.getString("ExpressionBttTypeNameArgDisplayName"));
    typeArg.setDescription(NdStrings.getString("ExpressionBttTypeNameArgDescription"));
    typeArg.setTypeFlags(27);   
    argDescriptors[length++] = typeArg;
        
    // Both boolean arguments default to true, matching the defaults set in reset.
    NdDesignProviderBooleanArg assignableArg = new NdDesignProviderBooleanArg(ARG_ASSIGNABLE, true);
    assignableArg.setDisplayName(NdStrings.getString("ExpressionBttAssignableArgDisplayName"));
    assignableArg.setDescription(NdStrings.getString("ExpressionBttAssignableArgDescription"));
    argDescriptors[length++] = assignableArg;
        
    NdDesignProviderBooleanArg nonAssignableArg = new NdDesignProviderBooleanArg(ARG_NON_ASSIGNABLE, true);
    nonAssignableArg.setDisplayName(NdStrings.getString("ExpressionBttNonAssignableArgDisplayName"));
    nonAssignableArg.setDescription(NdStrings.getString("ExpressionBttNonAssignableArgDescription"));
    argDescriptors[length++] = nonAssignableArg;

    return argDescriptors;
  }
}
