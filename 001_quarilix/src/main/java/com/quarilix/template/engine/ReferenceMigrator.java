/*
 * Rewrites the references inside a set of templates and instantiations so that they point at new
 * keys built from each item, in place of the repository GUIDs they carried before. migrate first
 * adopts every item into the manager and fills two maps: old GUID to new DeterminatorKey, and new
 * key to template. It then runs visitor passes in a fixed order: instantiation references, then
 * template references (content sections are handed to handlers chosen by tag and section name),
 * then relinking. Element failures gathered in the shared failedElements and failures vectors are
 * grouped per top-level item, and all of them are thrown together at the end.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

/**
 * The handler tables, manager and dry-run flag last for the instance's lifetime, while the maps
 * and failure vectors exist only during a call to migrate, so the inner visitors can only be used
 * from within that call.
 */
public class ReferenceMigrator
{
	private NdTemplateManager manager;
	private boolean dryRun;
	
	/**
	 * Used to parse reference strings and to build the rewritten references, which is why the
	 * constructor rejects any other factory type.
	 */
	private Nd6xReferenceFactory referenceFactory;
	
	/**
	 * Old repository GUID to new DeterminatorKey, filled for both templates and instantiations
	 * before any rewriting starts; rewrite steps that check the lookup leave a reference unchanged
	 * when its owner is not mapped.
	 */
	private com.quarilix.util.NdHashMap guidMap;
	/**
	 * New key to template, filled for templates only, so instantiation elements can be pointed at
	 * the template object that matches their rewritten reference.
	 */
	private com.quarilix.util.NdHashMap templateByGuid;
	
	private InstantiationRefRewriter instantiationRewriter;
	private TemplateRefRewriter templateRewriter;
	private ContentRefRewriter contentRewriter;
	
	/**
	 * Consulted first by findHandler, whatever the section, so a tag found here is never looked up
	 * in typedHandlers.
	 */
	private com.quarilix.util.NdHashMap elementHandlers;		// Map<String, ContentElementHandler>
	private com.quarilix.util.NdHashMap typedHandlers;	// Map<String, Map<String, ContentElementHandler>>
	
	/**
	 * Parallel to failures: entry j of failures is the exception for element j, so both must
	 * always grow together and be replaced together.
	 */
	private Vector failedElements;
	private Vector failures;
	/**
	 * Collects one exception per failed top-level item; if it is not empty after all passes,
	 * migrate throws it as a single NdReferenceMigrationException.
	 */
	private Vector errors;
	
	//----------------------------------------------------------------------
	//	Construction
	//----------------------------------------------------------------------
	
	public ReferenceMigrator(NdTemplateManager manager, boolean dryRun) throws NdTemplateException
	{
		// Precondition: only references produced by Nd6xReferenceFactory can be parsed by the
		// rewriters below.
		if ( !(manager.getReferenceFactory() instanceof Nd6xReferenceFactory) )
			throw new NdTemplateException( NdStrings.getString("MigrateOnly6xRefs") );
		
		this.manager = manager;
		this.dryRun = dryRun;
		
		referenceFactory  = (Nd6xReferenceFactory)manager.getReferenceFactory();
		instantiationRewriter = new InstantiationRefRewriter();
		templateRewriter = new TemplateRefRewriter();
		contentRewriter = new ContentRefRewriter();
		
		// Registration must happen before the first migrate call, since ContentRefRewriter reads
		// both tables through findHandler.
		registerHandlers();
	}
	
	//----------------------------------------------------------------------
	//	Resource rewrite handler registration
	//----------------------------------------------------------------------
	
	private void registerHandlers()
	{
		// Path-aware elements
		PathRefHandler ph = new PathRefHandler();
		// One shared PathRefHandler serves all three tags, because the handler keeps no
		// per-element state.
		elementHandlers = new com.quarilix.util.NdHashMap(11,1.0F);
		elementHandlers.put( "foreach", ph );
		elementHandlers.put( "placeholder", ph );
		elementHandlers.put( "static_placeholder", ph );
		
		// Typed content sections
		typedHandlers = new com.quarilix.util.NdHashMap(11,1.0F);
		
		// Each typed section gets its own inner map and its own handler, all rewriting the "ref"
		// attribute of "binding-reference" tags; further sections or tags are added by repeating
		// this pattern.
		AttributeRefHandler adr = new AttributeRefHandler("ref");
		com.quarilix.util.NdHashMap am = new com.quarilix.util.NdHashMap(11,1.0F);
		am.put( "binding-reference", adr );
		typedHandlers.put( "dectable", am );
		
		AttributeRefHandler ar = new AttributeRefHandler("ref");
		com.quarilix.util.NdHashMap rm = new com.quarilix.util.NdHashMap(11,1.0F);
		rm.put( "binding-reference", ar );
		typedHandlers.put( "dectree", rm );
		
		AttributeRefHandler as = new AttributeRefHandler("ref");
		com.quarilix.util.NdHashMap sm = new com.quarilix.util.NdHashMap(11,1.0F);
		sm.put( "binding-reference", as );
		typedHandlers.put( "scoremodel", sm );
	}
	
	/** Look up a content element handler by tag name, then by section name and tag name. */
	ContentElementHandler findHandler( String sectionName, String tagName )
	{
		// Example: tag "placeholder" in any section resolves to the PathRefHandler; tag
		// "binding-reference" in section "dectree" misses here and resolves through typedHandlers;
		// the same tag in an unregistered section gives null and the element is left alone.
		ContentElementHandler h = (ContentElementHandler)elementHandlers.get(tagName);
		if ( h != null )
			return h;
		
		com.quarilix.util.NdHashMap m = (com.quarilix.util.NdHashMap)typedHandlers.get(sectionName);
		if ( m != null )
			h = (ContentElementHandler)m.get(tagName);
		
		return h;
	}
	
	//----------------------------------------------------------------------
	//	Migration
	//----------------------------------------------------------------------
	
	/** Migrates the references of the given templates and instantiations.
	
	Errors are collected while the migration proceeds; if any were found,
	an NdReferenceMigrationException holding all of them is thrown at the end.
	*/
	public void migrate(NdTemplate[] templates, NdInstantiation[] instantiations )
	throws NdTemplateException
	{
		// Fresh maps and vectors for each call, so nothing from an earlier run leaks into this
		// one.
		guidMap = new com.quarilix.util.NdHashMap(101,1.0F);
		templateByGuid = new com.quarilix.util.NdHashMap(101,1.0F);
		errors = new Vector();
		failedElements = new Vector();
		failures = new Vector();
		
		try
		{
			migrateAll( templates, instantiations );
			
			// Errors are raised only after every pass has run, so one bad item does not stop the
			// others from being migrated.
			if ( errors.size() != 0 )
				throw new NdReferenceMigrationException(errors);
		}
		finally
		{
			// Cleared in finally so the state is dropped even when the migration exception or any
			// other exception escapes.
			guidMap = null;
			templateByGuid = null;
			errors = null;
			failedElements = null;
			failures = null;
		}
	}
	
	private void migrateAll(
		NdTemplate[] templates,
		NdInstantiation[] instantiations)
	{
		// Phase one adopts and maps every template before any rewriting, because references
		// between items in either array are resolved through guidMap.
		if ( templates != null && templates.length != 0 )
		{
			TemplateAttacher adopter = new TemplateAttacher();
			
			for ( int i=0 ; i < templates.length ; i++ )
			{
				adopter.attachTemplate( templates[i] );
				
				// Clear the repository item reference when the typed reference has an internal location
				TypedTemplateReference typedRef = (TypedTemplateReference)templates[i].getReference(false);
				// The reference is read with false and cast to TypedTemplateReference; a template
				// whose reference is of another type fails here with a ClassCastException.
				if ( typedRef.getInternalLocation() != null )
					templates[i].clearRepositoryItemReference();
				
				// Map the old guid to the new key, and the new key to the template
				DeterminatorKey guid = new DeterminatorKey(templates[i]);
				guidMap.put( templates[i].getRepositoryItemGUID(), guid );
				templateByGuid.put( guid, templates[i] );
			}
		}
		
		if ( instantiations != null && instantiations.length != 0 )
		{
			// Instantiations go into guidMap but not templateByGuid, since only templates can
			// become the template element of an instantiation element.
			InstantiationAdopter adopter = new InstantiationAdopter();
			for ( int i=0 ; i < instantiations.length ; i++ )
			{
				adopter.adoptInstantiation( instantiations[i] );
				
				DeterminatorKey guid = new DeterminatorKey(instantiations[i]);
				guidMap.put( instantiations[i].getRepositoryItemGUID(), guid );
			}
		}
		
		
		//
		// Now ready to rewrite the instantiation references
		//
	
		for ( int i=0 ; instantiations != null && i < instantiations.length ; i++ )
		{
			// Exceptions from the visitor are dropped here; element failures arrive through
			// failedElements and failures instead.
			try{ instantiations[i].accept( instantiationRewriter ); }
			catch ( NdInstantiationException e ) {}
			
			// The rewriter recurses into sub-instantiations, so the vectors can hold failures from
			// nested items. Example: if one element of A and two elements of its sub-instantiation
			// B failed, fc is 3, elements gets one entry, and otherInstantiations gets B twice,
			// once per failure, with no de-duplication.
			int fc = failedElements.size();
			if ( fc != 0 )
			{
				// Split the failures between this instantiation and other instantiations
			
				Vector elements = new Vector();
				Vector fails = new Vector();
				Vector otherInstantiations = new Vector();
				Vector otherFails = new Vector();
				
				for ( int j=0 ; j < fc ; j++ )
				{
					NdInstantiationElement instElement = (NdInstantiationElement)failedElements.elementAt(j);
					NdInstantiation matchInstantiation = instElement.getInstantiation();
					if ( matchInstantiation == instantiations[i] )
					{
						elements.addElement(instElement);
						fails.addElement( failures.elementAt(j) );
					}
					else
					{
						otherInstantiations.addElement(matchInstantiation);
						otherFails.addElement( failures.elementAt(j) );
					}
				}
				
				
				
				// Built even when every failure belongs to sub-instantiations, in which case
				// elements and fails are empty and only the attached sub-exception carries detail.
				NdInvalidInstantiationException ie = new NdInvalidInstantiationException(
					instantiations[i],
					elements,
					fails);
				
				if ( otherInstantiations.size() != 0 )
				{
					NdSubInstantiationException sie = new NdSubInstantiationException(
						instantiations[i],
						otherInstantiations,
						otherFails);
						
					ie.setSubInstantiationException(sie);
				}
				
					
				errors.addElement(ie);
				// Reset so the next instantiation's failures are not attributed to this one.
				failedElements = new Vector();
				failures = new Vector();
			}
		}
		
		
		//
		// Now ready to go through the templates
		//
		
		for ( int i=0 ; templates != null && i < templates.length ; i++ )
		{
			NdTemplate t = templates[i];
			// dryRun only skips these manager steps and the caching below; references are still
			// rewritten in place, and phase one has already set the manager on every template.
			if ( !dryRun )
				t.setManager(manager);
				
			try
			{
				// May throw when a structured or valued template has a requested reference, or
				// when a sub-template throws; the catch below then records the template as
				// invalid.
				t.accept( templateRewriter );
				
				if ( !dryRun )
				{
					// Cached after the rewrite so the cache key is the template's new reference.
					manager.cacheTemplate( t.getReference(), t );
					t.setInline(true);
				}
				
				// Failures here come from instantiations nested inside the template, which the
				// template rewriter visits with the shared instantiation rewriter.
				if ( failedElements.size() != 0 )
				{
					NdInvalidTemplateException te = new NdInvalidTemplateException( t, new Vector(), new Vector() );
					te.setSubInstantiationException( new NdSubInstantiationException( t, failedElements, failures ) );
					errors.addElement(te);
					// Replaced rather than cleared, because the exception just built holds the old
					// vectors.
					failedElements = new Vector();
					failures = new Vector();
				}
			}
			catch ( NdTemplateException e )
			{
				// The template and its own exception form the invalid-template lists; any element
				// failures gathered before the throw are attached as a sub-exception.
				Vector templateList = new Vector();
				templateList.addElement(t);
				Vector exceptionList = new Vector();
				exceptionList.addElement(e);
				
				NdInvalidTemplateException te = new NdInvalidTemplateException(
					t,
					templateList,
					exceptionList);
					
				if ( failedElements.size() != 0 )
				{
					NdSubInstantiationException sie = new NdSubInstantiationException(
						t,
						failedElements,
						failures);
						
					te.setSubInstantiationException(sie);
				}
					
				errors.addElement(te);
				failedElements = new Vector();
				failures = new Vector();
			}
		}
		
	
	
		//
		// Now wrap up by relinking every instantiation in the tree
		//
	
		InstantiationRelinker instantiationRelinker = new InstantiationRelinker();
		// Relinking runs only after both rewrite passes, so links are rebuilt from rewritten
		// references; its exceptions are dropped or reported to the manager, not added to errors.
		for ( int i=0 ; instantiations != null && i < instantiations.length ; i++ )
		{
			try{ instantiations[i].accept( instantiationRelinker ); }
			catch ( NdInstantiationException e ) {}
		}
		TemplateRelinker templateRelinker = new TemplateRelinker();
		for ( int i=0 ; templates != null && i < templates.length ; i++ )
		{
			try{ templates[i].accept( templateRelinker ); }
			catch ( NdTemplateException e ) {}
		}
	}
	
	/** Build a new reference from the new guid and the internal location of the given one. */
	private NdRepositoryItemReference buildReference( DeterminatorKey newGuid, NdRepositoryItemReference inRef )
	{
		// The result is the GUID component of the new key, plus "." and the old reference's
		// internal location when it has one; for example a GUID part g with location a.b gives
		// "g.a.b", and with no location just "g".
		StringBuffer buff = new StringBuffer();
		buff.append( newGuid.getComponent(DeterminatorKey.GUID_PART) );
		
		NdLocation loc = inRef.getInternalLocation();
		if ( loc != null )
		{
			buff.append( '.' );
			buff.append( loc );
		}
		
		return referenceFactory.createRepositoryItemReference(buff.toString());
	}
	
	//----------------------------------------------------------------------
	//	Instantiation rewriting
	//----------------------------------------------------------------------
	
	private class InstantiationRefRewriter implements NdInstantiationVisitor
	{
		InstantiationRefRewriter()
		{
		}
		
		/**
		 * Order: this element's own reference, its children, then the top-level GUID, then nested
		 * instantiations.
		 */
		public void visit( NdInstantiation instantiation )
		{
			migrateElementReference( instantiation );
			migrateChildElements(instantiation);
			
			
			// replace the top-level reference if necessary
			
			DeterminatorKey guid = instantiation.getRepositoryItemGUID();
			// Only mapped GUIDs replace the top-level reference; an unmapped instantiation keeps
			// its old GUID.
			DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
			if ( newGuid != null )
			{
				instantiation.clearRepositoryItemReference();
				instantiation.setRepositoryItemGUID(newGuid,false);
			}
			
			// also do the sub-instantiations
			
			NdInstantiation[] subInstantiations =instantiation.getSubInstantiations();
			for ( int i=0 ; i < subInstantiations.length ; i++ )
			{
				// Failures in sub-instantiations reach migrateAll through the shared vectors,
				// where they are split off by owning instantiation.
				try{ subInstantiations[i].accept(this); } catch ( NdInstantiationException e ){}
			}
		}
		
		public void visit( NdInstantiationList instance )
		{
			migrateElementReference( instance );
			migrateChildElements(instance);
		}
		
		public void visit( NdStructuredInstance instance )
		{
			migrateElementReference( instance );
			migrateChildElements(instance);
		}
		
		/**
		 * Valued instances have no child elements, so only their reference is migrated.
		 */
		public void visit( NdValuedInstance instance )
		{
			migrateElementReference( instance );
		}
		
		private void migrateElementReference( NdInstantiationElement element )
		{
			NdReference ref = element.getTemplateElementReference();
			// Two cases: a repository-item reference is remapped through guidMap; any other
			// reference is cast to a parameter reference and resolved against the parent's
			// template.
			if ( ref instanceof NdRepositoryItemReference )
			{
				TypedTemplateReference typedRef = (TypedTemplateReference)ref;
				DeterminatorKey guid = typedRef.getOwner();
				DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
				if ( newGuid != null )
				{
					NdRepositoryItemReference newRef = buildReference(newGuid,(NdRepositoryItemReference)ref);
					element.setTemplateElementReference( newRef );
					
					// The template element is the mapped template, narrowed to its nested template
					// by internal location; with no mapped template it is set to null.
					NdTemplate newTemplate = (NdTemplate)templateByGuid.get(newGuid);
					NdLocation internalLocation = ref.getInternalLocation();
					if ( internalLocation != null && newTemplate != null )
						newTemplate = newTemplate.lookupTemplateByInternalLocation(internalLocation);
					element.setTemplateElement(newTemplate);
				}
			}
			else
			{
				// This branch relies on a parent existing, so it suits nested elements whose
				// parent has a template.
				NdInstantiationElement parent = element.getParent();
				try
				{
					NdTemplate pt = parent.getTemplate();
					if ( pt != null )
					{
						element.setTemplateElement(
							pt.lookupParameter((NdParameterReference)ref) );
					}
				}
				catch ( NdTemplateException e )
				{
					// Can't find target parameter - record the failure and
					// clear the element's template element
					failedElements.addElement(element);
					// Added right after the element so the two vectors stay index-aligned.
					failures.addElement(e);
					
					// Cleared so the element does not keep a template element that no longer
					// matches its reference.
					element.clearTemplateElement();
				}
			}
			
			/*
			 * Point referenceId source arguments at the new guid.
			 */
			NdProviderStaticArg[] args = element.getSourceArguments();
			for ( int i=0 ; i < args.length ; i++ )
			{
				NdProviderStaticArg arg = args[i];
				// look for the literal referenceId only
				if ( "referenceId".equals(arg.getName()) )
				{
					// The value is replaced by the whole new key's string, not the reference form
					// that buildReference produces.
					DeterminatorKey guid = DeterminatorKey.fromString( arg.getValue() );
					DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
					if ( newGuid != null )
					{
						arg.setValue( newGuid.toString() );
					}
				}
			}
		}
		
		private void migrateChildElements( NdInstantiationElement element )
		{
			// Children are visited through accept, so each child's own visit method chooses how
			// deep to go.
			int count = element.getElementCount();
			for ( int i=0 ; i < count ; i++ )
			{
				try{ element.getElement(i).accept(this); } catch ( NdInstantiationException e ){}
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	Template rewriting
	//----------------------------------------------------------------------
	
	private class TemplateRefRewriter implements NdTemplateVisitor
	{
		TemplateRefRewriter()
		{
		}
	
		public void visit( NdStructuredTemplate template )
		throws NdTemplateException
		{
			// A requested reference makes the whole template fail; migrateAll records it as an
			// invalid template.
			if ( template.isReferenceRequested() )
			{
				throw new NdTemplateException(
					NdStrings.format2(
						"CannotClearTemplateReference",
						template.getReference(),
						template.getFullLocation()) );
			}
		
			// Do the parameters
			
			NdAbstractParameter[] parameters = template.getParameters();
			for ( int i=0 ; i < parameters.length ; i++ )
			{
				// Parameter exceptions are dropped, while sub-template exceptions below propagate
				// and abort this template's remaining steps.
				try{ parameters[i].accept(this); } catch ( NdTemplateException e ){}
			}
			
			// Do sub-templates
			
			NdTemplate[] subTemplates = template.getTemplates();
			for ( int i=0 ; i < subTemplates.length ; i++ )
			{
				subTemplates[i].accept(this);
			}
			
			// Do subinstantiations
			
			NdInstantiation[] instantiations = template.getSubInstantiations();
			for ( int i=0 ; i < instantiations.length ; i++ )
			{
				// Nested instantiation failures accumulate in the shared vectors and are
				// attributed to the top-level template in migrateAll.
				try{ instantiations[i].accept(instantiationRewriter); } catch ( NdInstantiationException e ){}
			}
			
			// Fix top-level reference
			
			TypedTemplateReference typedRef = (TypedTemplateReference)template.getReference(false);
			DeterminatorKey guid = typedRef.getOwner();
			DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
			// The reference is rebuilt from the mapped key and the old internal location, after
			// parameters and children are done.
			template.setReferenceFromOwner( buildReference(newGuid,typedRef) );
			
			// Do the content sections
			
			NdContentSection[] sections = template.getContentSections();
			// Content sections are visited after the reference is fixed; ContentRefRewriter
			// records each section's name for handler lookup.
			for ( int i=0 ; i < sections.length ; i++ )
			{
				sections[i].accept( contentRewriter );
			}
		}
		
		public void visit( NdValuedTemplate template )
		throws NdTemplateException
		{
			if ( template.isReferenceRequested() )
			{
				throw new NdTemplateException(
					NdStrings.format2(
						"CannotClearTemplateReference",
						template.getReference(),
						template.getFullLocation()) );
			}
		
			// Do static arguments
			
			NdProviderStaticArg[] arguments = template.getArguments();
			for ( int i=0 ; i < arguments.length ; i++ )
			{
				NdProviderStaticArg oneArg = arguments[i];
				// An argument of none of the three kinds is left unchanged.
				if ( oneArg.isSingleValue() )
					migrateSingleArg( (NdProviderStaticSingleArg)oneArg );
				else if ( oneArg.isMultiValue() )
					migrateMultiArg( (NdProviderStaticMultiArg)oneArg );
				else if ( oneArg.isListValue() )
					migrateListArg( (NdProviderStaticListArg)oneArg );
			}
			
			// Do subinstantiations
			
			NdInstantiation[] instantiations = template.getSubInstantiations();
			for ( int i=0 ; i < instantiations.length ; i++ )
			{
				try{ instantiations[i].accept(instantiationRewriter); } catch ( NdInstantiationException e ){}
			}
			
			// Fix top-level reference
			
			TypedTemplateReference typedRef = (TypedTemplateReference)template.getReference(false);
			DeterminatorKey guid = typedRef.getOwner();
			DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
			template.setReferenceFromOwner( buildReference(newGuid,typedRef) );
		}
		
		private void migrateSingleArg( NdProviderStaticSingleArg arg )
		{
			// A null value is skipped; a value that raises IllegalArgumentException while being
			// parsed is left unchanged.
			String value = arg.getValue();
			if ( value == null )
				return;
				
			try
			{
				TypedTemplateReference typedRef;
				typedRef = (TypedTemplateReference)referenceFactory.createRepositoryItemReference(value);
				
				DeterminatorKey oldRef = typedRef.getOwner();
				DeterminatorKey newRef = (DeterminatorKey)guidMap.get(oldRef);
				if ( newRef != null )
				{
					// The argument keeps the string form of the rebuilt reference, owner replaced
					// and internal location kept.
					arg.setValue( buildReference(newRef,typedRef).toString() );
				}
			}
			catch ( IllegalArgumentException e )
			{
				// invalid reference
			}
		}
		
		private void migrateMultiArg( NdProviderStaticMultiArg arg )
		{
			NdProviderStaticSingleArg[] oneArgs = arg.getMultiValue();
			for ( int j=0 ; j < oneArgs.length ; j++ )
			{
				migrateSingleArg( oneArgs[j] );
			}
		}
		
		private void migrateListArg( NdProviderStaticListArg arg )
		{
			String[] values = arg.getListValue();
			for ( int i=0 ; i < values.length ; i++ )
			{
				try
				{
					TypedTemplateReference typedRef;
					// Each list entry is parsed on its own, so one invalid entry leaves only that
					// entry unchanged.
					typedRef = (TypedTemplateReference)referenceFactory.createRepositoryItemReference(values[i]);
					
					DeterminatorKey oldRef = typedRef.getOwner();
					DeterminatorKey newRef = (DeterminatorKey)guidMap.get(oldRef);
					if ( newRef != null )
					{
						typedRef.setOwner(newRef);
						values[i] = buildReference(newRef,typedRef).toString();
					}
				}
				catch ( IllegalArgumentException e )
				{
					// invalid reference
				}
			}
			
			// Written back because entries of the array were replaced in place.
			arg.setListValue(values);
		}
		
		public void visit( NdTemplateParameter parameter )
		{
			migrateParameter( parameter );
			
			migrateParameterSourceArgs( parameter );
		}
		
		public void visit( NdTemplateParameterList parameter )
		{
			migrateParameter( parameter );
			
			migrateParameterSourceArgs( parameter );
		}
		
		/**
		 * Non-instantiable parameters carry no source arguments, so only the template reference
		 * and overrides are migrated.
		 */
		public void visit( NdNonInstantiableParameter parameter )
		{
			migrateParameter( parameter );
		}
		
		private void migrateParameter( NdAbstractParameter parameter )
		{
			TypedTemplateReference typedRef = (TypedTemplateReference)parameter.getTemplateReference();
			// A parameter with no template reference returns here, which also skips its override
			// arguments.
			if ( typedRef == null )
				return;
			
			DeterminatorKey oldRef = typedRef.getOwner();
			DeterminatorKey newRef = (DeterminatorKey)guidMap.get(oldRef);
			if ( newRef != null )
				parameter.assignTemplateReference(buildReference(newRef,typedRef),false);
				
			// Do static args amongst its overrides
			
			NdProviderArg[] overrides = parameter.getOverrideArguments();
			for ( int i=0 ; i < overrides.length ; i++ )
			{
				NdProviderArg oneArg = overrides[i];
				// Dynamic overrides hold no stored reference strings, so only static ones are
				// rewritten.
				if ( oneArg.isDynamic() )
					continue;
					
				if ( oneArg.isSingleValue() )
					migrateSingleArg( (NdProviderStaticSingleArg)oneArg );
				else if ( oneArg.isMultiValue() )
					migrateMultiArg( (NdProviderStaticMultiArg)oneArg );
				else if ( oneArg.isListValue() )
					migrateListArg( (NdProviderStaticListArg)oneArg );
			}
		}
		
		private void migrateParameterSourceArgs( NdTemplateParameter parameter )
		{
			// Same referenceId handling as for instantiation elements: the value becomes the new
			// key's full string when its GUID is mapped.
			NdProviderStaticArg[] args = parameter.getSourceArguments();
			for ( int i=0 ; i < args.length ; i++ )
			{
				NdProviderStaticArg arg = args[i];
				// look for the literal referenceId only
				if ( "referenceId".equals(arg.getName()) )
				{
					DeterminatorKey guid = DeterminatorKey.fromString( arg.getValue() );
					DeterminatorKey newGuid = (DeterminatorKey)guidMap.get(guid);
					if ( newGuid != null )
					{
						arg.setValue( newGuid.toString() );
					}
				}
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	Content section rewriting
	//----------------------------------------------------------------------
	
	private class ContentRefRewriter extends NdDefaultContentVisitor
	{
		/**
		 * Set when a section is entered and read by dispatchElement for every element traversed
		 * beneath it, so nested elements use their enclosing section's name.
		 */
		private String sectionName;

		ContentRefRewriter()
		{
		}
		
		public void visit( NdContentSection section )
		{
			sectionName = section.getSectionName();
			try{ super.visit(section); } catch ( NdTemplateException e ) {}
		}
		
	
		public void visit( NdNamedContent content )
		{
			// Handled before descending, so children see the parent's updated attributes.
			dispatchElement(content);
			try{ super.visit(content); } catch ( NdTemplateException e ) {}
		}
		
		public void visit( NdPlaceholder placeholder )
		{
			dispatchElement( placeholder );
		}
		
		public void visit( NdForeach foreach )
		{
			dispatchElement( foreach );
			try{ super.visit(foreach); } catch ( NdTemplateException e ) {}
		}
		
		private void dispatchElement( NdContentElement element )
		{
			// Elements without a handler for this section and tag are passed over.
			ContentElementHandler handler = findHandler(sectionName,element.getTagName());
			if ( handler != null )
				handler.handleContentElement(element);
		}
	}
	
	//----------------------------------------------------------------------
	//	Attribute reference rewriting for dectable, dectree and scoremodel entries
	//----------------------------------------------------------------------
	
	private class AttributeRefHandler implements ContentElementHandler
	{
		private String attributeName;
		
		AttributeRefHandler( String name )
		{
			attributeName = name;
		}
		
		public void handleContentElement( NdContentElement element )
		{
			// The cast relies on the registered tags belonging to named content elements.
			NdNamedContent content = (NdNamedContent)element;
			String value = content.getAttributeValue(attributeName);
			if ( value == null )
				return;
				
			try
			{
				TypedTemplateReference typedRef = (TypedTemplateReference)referenceFactory.createRepositoryItemReference(value);
				DeterminatorKey oldRef = typedRef.getOwner();
				DeterminatorKey newRef = (DeterminatorKey)guidMap.get(oldRef);
				if ( newRef != null )
				{
					//
					// The new reference is the new guid plus the internal
					// location of the old reference.
					//
					
					StringBuffer buff = new StringBuffer( newRef.toString() );
					// Unlike buildReference, the prefix here is the whole key string, not only its
					// GUID component.
					NdLocation internalLocation = typedRef.getInternalLocation();
					if ( internalLocation != null )
					{
						buff.append('.');
						buff.append(internalLocation);
					}
					content.setAttributeValue( attributeName, buff.toString() );
				}
			}
			catch ( IllegalArgumentException e )
			{
				// invalid reference
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	Path handling
	//----------------------------------------------------------------------
	
	private class PathRefHandler implements ContentElementHandler
	{
		public void handleContentElement( NdContentElement element )
		{
			// Only path-reference elements carry a path string; other elements with these tags are
			// ignored.
			if ( !(element instanceof NdPathElementReferenceElement) )
				return;
				
			NdPathElementReferenceElement decElement = (NdPathElementReferenceElement)element;
			String rValue = decElement.getReference();
			boolean any = false;
			
			TemplatePath[] paths = null;
			try
			{
				// A parse failure leaves any false, so the element's reference is not touched.
				paths = TemplatePath.parse(rValue,null,referenceFactory);
			
				for ( int i=0 ; i < paths.length ; i++ )
				{
					TypedTemplateReference typedRef = (TypedTemplateReference)paths[i].getReference();
					if ( typedRef != null )
					{
						DeterminatorKey oldRef = typedRef.getOwner();
						DeterminatorKey newRef = (DeterminatorKey)guidMap.get(oldRef);
						if ( newRef != null )
						{
							// Marks that at least one segment changed, so unchanged paths are
							// never re-serialized.
							any = true;
							
							StringBuffer buff = new StringBuffer( newRef.toString() );
							NdLocation internalLocation = typedRef.getInternalLocation();
							if ( internalLocation != null )
							{
								buff.append('.');
								buff.append(internalLocation);
							}
							typedRef = (TypedTemplateReference)referenceFactory.createRepositoryItemReference(buff.toString());
							paths[i].setReference(typedRef);
						}
					}
				}
			}
			catch ( NdTemplateInvalidPathException e )
			{
			}
			
			if ( any )
			{
				// rebuild the reference from the updated path elements
				String newRef = TemplatePath.join(paths,paths.length-1);
				// The path string is rejoined from the parsed segments, including those replaced
				// above, and stored back on the element.
				decElement.setReference(newRef);
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	Re-adoption of template objects
	//----------------------------------------------------------------------
	
	private class TemplateAttacher extends NdDefaultTemplateVisitor
	{
		void attachTemplate( NdTemplate template )
		{
			// Exceptions from the visit are dropped so one template cannot stop the others from
			// being attached.
			try { template.accept(this); } catch ( NdTemplateException e ) {}
		}
		
		public void visit( NdStructuredTemplate template )
		{
			// Sets the manager on every template in the tree, whatever dryRun is, then adopts its
			// nested instantiations.
			template.setManager(manager);
			attachSubInstantiations(template);
			
			NdTemplate[] children = template.getTemplates();
			for ( int i=0 ; i < children.length ; i++ )
			{
				try { children[i].accept(this); } catch ( NdTemplateException e ) {}
			}
		}
		
		public void visit( NdValuedTemplate template )
		{
			template.setManager(manager);
			attachSubInstantiations(template);
		}
		
		private void attachSubInstantiations( NdTemplate template )
		{
			NdInstantiation[] subInstantiations = template.getSubInstantiations();
			if ( subInstantiations.length != 0 )
			{
				InstantiationAdopter adopter = new InstantiationAdopter();
				for ( int i=0 ; i < subInstantiations.length ; i++ )
				{
					try
					{
						subInstantiations[i].accept(adopter);
					}
					catch ( NdInstantiationException e )
					{
					}
					catch ( NdInstantiationRuntimeException e )
					{
						// Runtime failures are reported to the manager rather than added to the
						// migration errors.
						manager.reportException(e);
					}
				}
			}
		}
	}
	
	/**
	 * Moves instantiations that belong to another manager over to this manager,
	 * together with their sub-instantiations and sub-templates.
	 */
	private class InstantiationAdopter extends NdDefaultInstantiationVisitor
	{		
		void adoptInstantiation( NdInstantiation instantiation )
		{
			try { instantiation.accept(this); } catch ( NdInstantiationException e ) {}
		}
		
		public void visit( NdInstantiation instantiation )
		{
			// Only instantiations owned by another manager are unlinked and reassigned; the rest
			// are still recursed into.
			if ( manager != instantiation.getManager() )
			{
				instantiation.unlink();
				
				instantiation.setManager(manager);
			}
			
			NdInstantiation[] subs = instantiation.getSubInstantiations();
			for ( int i=0 ; i < subs.length ; i++ )
			{
				try{ subs[i].accept(this); } catch ( NdInstantiationException e ) {}
				catch ( NdInstantiationRuntimeException e ) { manager.reportException(e); }
			}
			
			NdTemplate[] subTemplates = instantiation.getSubTemplates();
			if ( subTemplates.length != 0 )
			{
				// Adopter and attacher call each other, so trees that mix templates and
				// instantiations at any depth are adopted in full.
				TemplateAttacher templateAdopter = new TemplateAttacher();
				for ( int i=0 ; i < subTemplates.length ; i++ )
				{
					try{ subTemplates[i].accept(templateAdopter); } catch ( NdTemplateException e ) {}
				}
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	Relinking
	//----------------------------------------------------------------------
	
	private class InstantiationRelinker extends NdDefaultInstantiationVisitor
	{		
		void relinkTree( NdInstantiation instantiation )
		{
			try { instantiation.accept(this); } catch ( NdInstantiationException e ) {}
		}
		
		public void visit( NdInstantiation instantiation )
		{
			try
			{
				// Runtime failures in relinking are reported to the manager and do not stop the
				// walk.
				instantiation.relinkIfNeeded();
			}
			catch ( NdInstantiationRuntimeException e)
			{
				manager.reportException(e);
			}
			
			NdInstantiation[] subs = instantiation.getSubInstantiations();
			for ( int i=0 ; i < subs.length ; i++ )
			{
				try{ subs[i].accept(this); } catch ( NdInstantiationException e ) {}
				catch ( NdInstantiationRuntimeException e) { manager.reportException(e); }
			}
			
			NdTemplate[] subTemplates = instantiation.getSubTemplates();
			if ( subTemplates.length != 0 )
			{
				// A fresh template relinker covers templates nested inside instantiations,
				// mirroring TemplateRelinker's use of this class.
				TemplateRelinker templateRelinker = new TemplateRelinker();
				for ( int i=0 ; i < subTemplates.length ; i++ )
				{
					try{ subTemplates[i].accept(templateRelinker); } catch ( NdTemplateException e ) {}
				}
			}
		}
	}
	
	private class TemplateRelinker extends NdDefaultTemplateVisitor
	{
		TemplateRelinker()
		{
		}
		
		void relinkTemplate( NdTemplate template )
		{
			try { template.accept(this); } catch ( NdTemplateException e ) {}
		}
		
		public void visit( NdStructuredTemplate template )
		{
			relinkSubInstantiations(template);
			
			NdTemplate[] children = template.getTemplates();
			for ( int i=0 ; i < children.length ; i++ )
			{
				try { children[i].accept(this); } catch ( NdTemplateException e ) {}
			}
		}
		
		public void visit( NdValuedTemplate template )
		{
			relinkSubInstantiations(template);
		}
		
		private void relinkSubInstantiations( NdTemplate template )
		{
			// Nested instantiations are relinked through InstantiationRelinker, which reports its
			// own runtime failures.
			NdInstantiation[] subInstantiations = template.getSubInstantiations();
			if ( subInstantiations.length != 0 )
			{
				InstantiationRelinker instantiationRelinker = new InstantiationRelinker();
				for ( int i=0 ; i < subInstantiations.length ; i++ )
				{
					try
					{
						subInstantiations[i].accept(instantiationRelinker);
					}
					catch ( NdInstantiationException e )
					{
					}
				}
			}
		}
	}
}
