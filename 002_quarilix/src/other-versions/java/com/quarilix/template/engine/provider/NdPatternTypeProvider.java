/*
 * Works out the type name of a named pattern in a structured template and supplies it as a
 * template value. setArgs records the template name, an optional ruleset, the pattern name and a
 * table of pattern-to-type customizations. getInstantiationValue looks the template up once,
 * returns a customized type when one matches, and otherwise finds the pattern in the template's
 * "srl" section and reads the type from its first direct type, array or association child. reset
 * clears every field, including templateResolved, so the template lookup runs again afterwards.
 * The two isObjectModelDynamic methods report which placeholders and containers affect the object
 * model, and getArgumentDescriptors describes the arguments for a design interface.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * NdPatternTypeProvider is used to determine what type is required for the specified pattern.
 * 
 */
public class NdPatternTypeProvider extends NdDefaultTemplateValueProvider
		implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes, NdInnovatorConstants, 
		NdDesignProvider, DynamicObjectModelChecker, NdProviderArgInfo
		{


	
	//arguments to the provider
	public static final String ARG_TEMPLATE="template" ;
	public static final String ARG_RULESET = "ruleset" ;
	public static final String ARG_PATTERN = "pattern" ;
	public static final String ARG_CUSTOMIZATION = "customization" ;
	
	/**
	 * Names the type entry inside each customization value; it is not a top-level argument and has
	 * no entry in argDescriptors.
	 */
	public static final String ARG_TYPE = "pattern type" ;

	
	/**
	 * One key shared by every instance and returned by getDeterminatorType.
	 */
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);


	/** define NdProviderArgInfo interface */

	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
	
	static {
		// Four top-level arguments are accepted; customization is the only multi-valued one, each
		// value holding a pattern and a pattern type entry.
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)) ;
		argDescriptors.put(ARG_RULESET, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)) ;	
		argDescriptors.put(ARG_PATTERN, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)) ;
		argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true)) ;	
	};

	/**
	 * Matches the name exactly and case-sensitively; an unknown name throws, with a message
	 * formatted from the name and this class's name.
	 */
	public NdProviderArgDescriptor getDescriptor(
		String argName)
		throws NdTemplateException {
		NdProviderArgDescriptor descr = (NdProviderArgDescriptor) argDescriptors.get(argName);
		if (descr == null) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
					"InvalidArgumentName",
					argName,
					this.getClass().getName()));
		}
		return descr;
	}
	// end NdProviderArgInfo interface
	
	private String patternName ;
	/**
	 * templateName, rulesetName and patternName stay null until setArgs sees a non-empty value for
	 * them.
	 */
	private NdName templateName ;
	private NdStructuredTemplate template ;
	private String rulesetName ;
	/**
	 * Copied from the ruleset argument's isNotAvailable flag and checked in getInstantiationValue.
	 */
	private boolean rulesetNotAvailable ;
	/**
	 * Maps pattern name to type name from the customization values; a later customization for the
	 * same pattern replaces the earlier type.
	 */
	private Hashtable patternTypes=new Hashtable(11,1.0f) ;
	/**
	 * Set only after a successful lookup, so a failed lookup is retried on the next call.
	 */
	private boolean templateResolved ;

	public String getProviderType(NdProviderContext context) {
		return "Pattern type provider";
	}
	
	/**
	 * Returns every field to its initial value; patternTypes is cleared in place rather than
	 * replaced.
	 */
	@Override public void reset(NdProviderContext context)
	{
		templateName=null ;
		template=null ;
		rulesetName=null; 
		rulesetNotAvailable=false ;
		patternName=null; 
		patternTypes.clear();
		templateResolved=false;		
	}

	/**
	 * Nothing is cleared here, so an argument that is missing or empty keeps the value left by an
	 * earlier call or by reset.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
	{

		NdRepository repository = context.getTemplateManager().getRepository() ;
		
		for ( int i=0 ; i<args.length ; i++)
		{
			String argName = args[i].getName() ;
			
			if ( argName.equals(ARG_TEMPLATE) )
			{
				String value = args[i].getValue() ;
				if ( value != null && value.length()!=0 )
					templateName = NdName.createName(value, repository) ;
			}
			else if ( argName.equals(ARG_RULESET) )
			{
				// Recorded before the empty-value check, so a ruleset marked not available is
				// noted even when it has no value.
				rulesetNotAvailable = args[i].isNotAvailable() ;
				String value = args[i].getValue() ;
				if ( value != null && value.length()!=0 )
					rulesetName = value ;
			}
			else if ( argName.equals(ARG_PATTERN) )
			{
				String value = args[i].getValue() ;
				if ( value != null && value.length()!=0 )
					patternName = value ;
			}
			// each customization maps a pattern name to a type name
			else if ( argName.equals(ARG_CUSTOMIZATION) )
			{				
				// patName and typName carry across the values of one customization, so once both
				// are seen each further non-empty value stores the pair again; for example, values
				// pattern=P and pattern type=T store P mapped to T.
				NdProviderStaticSingleArg[] customizations = 
					args[i].getMultiValue();
				String patName=null ;
				String typName=null ;
				for (int j=0;j<customizations.length;j++) {
				   String cArg=customizations[j].getName() ;
				   String value = customizations[j].getValue();
				   if ( value != null && value.length()!=0 ) {
					   if(cArg.equals(ARG_PATTERN)) {
						   patName=value;
					   }
					   else if(cArg.equals(ARG_TYPE)) {
						   typName=value;
					   }
					   if(patName!=null&&typName!=null) {
					   	   patternTypes.put(patName,typName);
					   }
				   }
				}		
			}
		}
	}

	/**
	 * A null lookup result and a template that is not structured both become NdTemplateException;
	 * templateResolved is set only when neither happens.
	 */
	private void resolveTemplate(NdProviderContext context) throws NdTemplateException
	{
		if( getTemplateName(context)==null)
			missingArgument(ARG_TEMPLATE, context) ;
				
		try
		{
			template = (NdStructuredTemplate) (
				context.getValuedTemplate().lookup( getTemplateName(context) )) ;
            
			if ( template == null )
				throw new NdTemplateException(
					NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(context).getName()) ) ;	
			
			templateResolved = true ;
		}
		catch ( NdInvalidTemplateException ex )
		{
			throw new NdTemplateException(ex);
		}
		catch ( ClassCastException ex )
		{
			// Raised by the cast of the lookup result when the named template is of another kind.
			throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(context).getName()) );
		}						
	}
	

	/**
	 * resolveTemplate and getInstantiationValue read the names through these overridable accessors
	 * rather than through the fields.
	 */
	protected  NdName getTemplateName(NdProviderContext context) { return templateName; }
	protected  String getPatternName(NdProviderContext context) { return patternName; }
	protected  String getRulesetName(NdProviderContext context) { return rulesetName; }

	/**
	 * Steps run in a fixed order: resolve the template, check the pattern and ruleset arguments,
	 * try customizations, then search the srl section.
	 */
	public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
		if (!templateResolved) 
			resolveTemplate(context);
			
		String pattern = getPatternName(context);
		String type = null ;
		
		if ( pattern == null)
				missingArgument(ARG_PATTERN, context) ;
		
		String ruleset = getRulesetName(context);
		// Only the not-available flag is reported here; a ruleset that is merely absent just skips
		// the ruleset-scoped search.
		if ( rulesetNotAvailable )
			missingDynamicArgument(ARG_RULESET, context) ;
	
		//look for typeName
		type=(String) patternTypes.get(pattern);
		// Customizations take precedence over the template; with customization P mapped to T,
		// pattern P yields T without reading the srl section.
		if(type!=null)
		  return type;

						
		// if there is no customization, then look it up in the srl section
		DynamicSection dynSec = SectionCache.getInstance( template.getManager() )
				.getSection(template, "srl", this) ;	
		// A non-dynamic section is searched as cached; a dynamic one is replaced by the section
		// resolved on this template's own instantiation element.
		NdContentSection section = dynSec;
		if ( dynSec.getDynamic() )
		{	
			// locate the instantiation element that belongs to the template
			NdInstantiationElement ancestor = context.getCurrentElement() ;
			// Compares templates by identity while walking up from the current element, stopping
			// at the first element that belongs to this template.
			while ( ancestor != null && ancestor.getTemplate() != template )
				ancestor = ancestor.getParent() ;
			
			// If no ancestor matches or resolving throws, section keeps the cached section; a null
			// result from resolving leaves section null and the method returns null.
			if ( ancestor != null )
				try
				{
					// only try to obtain the section from the found instantiation element
					section = ancestor.resolveContentSection( "srl", false, true ) ;  
				}
				catch ( NdRecursiveResolveException ex )
				{
				}
				catch ( NdTemplateResolveException ex )
				{
				}				
		}

		// find the pattern, first within the named ruleset, then outside any ruleset or function
		if ( section != null )        
		{
			NdNamedContentVisitor visitor = new NdNamedContentVisitor() ;
			
			NdNamedContent patternNode = null ;
			
			// A pattern directly inside the named ruleset is tried first; when that finds nothing,
			// the search falls back to patterns outside any ruleset or function.
			if(ruleset != null)
				patternNode = 
					visitor.findFirstExcluding(visitor.findFirst(section,"ruleset","name",ruleset),
								"pattern",null,"name",pattern);
			if(patternNode == null)	
				patternNode = 
					visitor.findFirstExcluding(section,"pattern",new String[] {"ruleset","function"},"name",pattern) ;
			
			if ( patternNode != null )
				type = findTypeName(patternNode,visitor) ;
	
			// Thrown whenever a section was searched but no pattern or no type was found in it.
			if ( type == null )
				throw new NdTemplateException (
					NdStrings.formatWithOne("UnableToDeterminePatternType", pattern ) );
		}

		// Null here only when no section could be searched.
		return type;
	}
	
	/**
	 * Precedence is a type not nested in an array or association, then the first array, then the
	 * first association; for example, a pattern with both a direct type and an array yields the
	 * direct type's name.
	 */
	private String findTypeName(NdNamedContent container,NdNamedContentVisitor visitor)
		throws NdTemplateException {

		String type = null ;
					
		/*
		 * search first for a type child that is not nested in an array or association
		 */		
		NdNamedContent typeNodes[] = visitor.findAllExcluding(container,"type",new String [] {"array","association"}) ;	
		if ( typeNodes.length != 0 )
			type = TypeSpecs.readTypeName(typeNodes[0]) ;

				
		if ( typeNodes.length == 0 )
		{	
			/*
			 * otherwise take the type from the first array
			 */

			typeNodes = visitor.findAll(container,"array") ;
			if ( typeNodes.length != 0 )
				type = TypeSpecs.readTypeName(typeNodes[0]) ;

		}		
		
		// typeNodes holds the array search's result by now, so associations are searched only when
		// both earlier searches found nothing.
		if ( typeNodes.length == 0 )
		{
			typeNodes = visitor.findAll(container,"association") ;
			if ( typeNodes.length != 0 )
				type = TypeSpecs.readTypeName(typeNodes[0]);
		}		

		return type;
	}


	/**
	 * Converts the instantiation value with the inherited conversion and returns its string form.
	 */
	public Object getDisplayValue(NdProviderContext context) throws NdTemplateException
	{
		return convertToDisplayValue( context, getInstantiationValue(context) ).toString() ;
		
	}

	/**
	 * Returns true for the name of a pattern or ruleset, and for a type, array or association
	 * setting whose nearest ancestor outside array, association, assoc-from and assoc-to is a
	 * pattern; everything else is false.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
	
		NdNamedContent parent = getParentNamedContent(placeholder);
		if ( parent == null)
			return false;
			
		String parentName = parent.getName();
		if ( parentName.equals("name") )
		{		
			// The names of patterns and rulesets affect the object model.
			
			NdNamedContent grandParent = getParentNamedContent(parent);
			if ( grandParent != null )
			{
				String grandParentName = grandParent.getName() ;		
				if ( grandParentName.equals("pattern") || grandParentName.equals("ruleset") )
					return true ;

			}					
		}
		else if ( parentName.equals("type") || parentName.equals("array") || parentName.equals("association") )
		{
			// pattern type, array type and association settings affect the object model.
			
			// skip all array and association parents
			NdNamedContent grandParent = getParentNamedContent(parent) ;
			// Skips nested array and association wrappers, including their assoc-from and assoc-to
			// parts, to reach the element that owns the setting.
			while ( grandParent != null )			
			{
				String grandParentName = grandParent.getName() ;		
				if ( !grandParentName.equals("array") && !grandParentName.equals("association") && 
						!grandParentName.equals("assoc-from") && !grandParentName.equals("assoc-to") )
						break ;
				grandParent = getParentNamedContent(grandParent) ;
			}
					
			if ( grandParent != null )
			{
				String grandParentName = grandParent.getName() ;		
				if ( grandParentName.equals("pattern") )
					return true ;
			}
		}			
		
				
		return false;
	}
	
	/**
	 * Walks up to the nearest named-content ancestor; the starting element itself is never
	 * returned, and null comes back for null input or when no ancestor is named content.
	 */
	private NdNamedContent getParentNamedContent(NdContentElement element)
	{
		do
		{
			if ( element == null )
				return null ;
				
			element = element.getParent() ;
		}
		while ( element != null && !element.isNamedContent() ) ;

		return (NdNamedContent) element ;
	}	

	/**
	 * True as soon as the container holds any pattern at any depth.
	 */
	public boolean isObjectModelDynamic(NdContentContainer container) {
		NdNamedContentVisitor visitor = new NdNamedContentVisitor();
		// check all patterns
		if ( visitor.findAll(container, "pattern").length != 0 ) return true ;
		return false ;	
	}

	public Object getDeterminatorType() {
		return determinatorType ;
	}
	
	//===========================================
	// Dynamic GUI Definition Interface
	
	/**
	 * get the display name of the provider. 
	 * @param context the current provider context 
	 * @exception NdTemplateException 
	 * @return the display name of the provider. 
	 */
	public String getDisplayName(NdProviderContext context) throws NdTemplateException 
	{
		// The display name and description are read from localized text by key.
		return NdStrings.getText("PatternTypeProviderDisplayName");
	}

	/**
	 * get the description of the provider.
	 * @param context the current provider context 
	 * @exception NdTemplateException 
	 * @return the description of the provider. 
	 */
	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getText("PatternTypeProviderDescription");
	}	


	/** Returns the display key of this provider.
	 * getDisplayKey[NdProviderContext] -> String
	 *
	 *	@param context the current provider context
	 *	@exception NdTemplateException
	 *	@return "PatternTypeProvider".
	 */
	 public String getDisplayKey(NdProviderContext context) throws NdTemplateException
	{
		return "PatternTypeProvider";
	}
	
	/** Returns the descriptors of the arguments of this provider.
	 * getArgumentDescriptors[NdProviderContext] -> NdDesignProviderArg[]
	 *
	 *	@param context the current provider context
	 *	@exception NdTemplateException
	 *	@return The descriptors of the provider arguments.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
		// The template argument must be a structured template from the "Project Items Template"
		// family; global, local and imported templates are all allowed.
		NdDesignProviderStructuredTemplateArg template = 
					new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE) ;
		template.setDisplayName( NdStrings.getText("PatternTypeTemplateArgDisplayName") ) ;
		template.setDescription( NdStrings.getText("PatternTypeTemplateArgDescription") ) ;
		
		template.setGlobalTemplateAllowed(true) ;	
		template.setLocalTemplateAllowed(true) ;	
		template.setTemplateImported(true) ;		
		template.setMandatory(true) ;
		template.setAllowedTemplateFamilies(new String[] {"Project Items Template"}) ;
	
		NdDesignProviderSrlEntityArg ruleset = 
					new NdDesignProviderSrlEntityArg(ARG_RULESET) ;
		ruleset.setDisplayName( NdStrings.getText("PatternTypeRulesetArgDisplayName") ) ;
		ruleset.setDescription( NdStrings.getText("PatternTypeRulesetArgDescription") ) ;
		ruleset.setTypes( new String[] {"ruleset"} ) ;
		// Ruleset choices depend on the chosen template, and pattern choices depend on both
		// ruleset and template.
		ruleset.setDependentArgNames( new String[] {ARG_TEMPLATE} ) ;
		ruleset.setMandatory(false);
		
		NdDesignProviderSrlEntityArg pattern = 
					new NdDesignProviderSrlEntityArg(ARG_PATTERN) ;
		pattern.setDisplayName( NdStrings.getText("PatternTypePatternArgDisplayName") ) ;
		pattern.setDescription( NdStrings.getText("PatternTypePatternArgDescription") ) ;
		pattern.setTypes( new String[] {"pattern"} ) ;	
		pattern.setDependentArgNames( new String[] {ARG_RULESET, ARG_TEMPLATE} ) ;
		pattern.setMandatory(true);


		// customization arguments: a pattern and its type
		NdDesignProviderTypedArg pattern1 = new NdDesignProviderTypedArg(ARG_PATTERN);
		// Each customization pairs a pattern name with a type name; both entries are mandatory
		// within a customization, while the customization group itself is optional and repeatable.
		pattern1.setDisplayName( NdStrings.getText("PatternTypePatternArgDisplayName") ) ;
		pattern1.setDescription( NdStrings.getText("PatternTypePatternArgDescription") ) ;
		pattern1.setType(5);
		pattern1.setMandatory(true) ;		
		
		NdDesignProviderTypedArg type1 = new NdDesignProviderTypedArg(ARG_TYPE);
		type1.setDisplayName( NdStrings.getText("PatternTypeTypeArgDisplayName") ) ;
		type1.setDescription( NdStrings.getText("PatternTypeTypeArgDescription") ) ;
		type1.setType(5);
		type1.setMandatory(true) ;
		
		NdDesignProviderMultiArg customization = 
										new NdDesignProviderMultiArg (ARG_CUSTOMIZATION);
		customization.setDisplayName( NdStrings.getText("PatternTypeCustomizationArgDisplayName") ) ;	
		customization.setNewCmdName( NdStrings.getText("NewPatternTypeCustomizationArgDisplayName") ) ;	
		customization.setDescription( NdStrings.getText("PatternTypeCustomizationArgDescription") ) ;
		customization.setArgumentDescriptors(new NdDesignProviderArg [] { pattern1, type1 }) ;
		customization.setGroup( NdStrings.getText("Customizations") );
		customization.setMultiple( true ) ;
		customization.setMandatory( false ) ;

		// The order here is the order in which the arguments are described.
		return new NdDesignProviderArg[] { template, ruleset, pattern, customization } ;
	}
}
