package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.jdbc.NdDefJDBCClassProviderResource;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

/**
 * This class implements a query primitive that determines what instance a given instance is composed of.
 */
public class NdPromXRefSRLComposedOfQueryPrimitive extends NdPromXRefSubComposedOfQueryPrimitive 
{
	/**
	 * Constructor.
	 * @param parent the parent query primitive
	 */
	public NdPromXRefSRLComposedOfQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) 
	{
		super(parent);
	}
	
	/**
	 * Returns true to indicate that the query primitive may be executed for the given object's type.
	 * @param object Object
	 * @return boolean - true = may be executed.
	 */
	public boolean isApplicable(Object object)
	{
		// This uses the same type list as the branches in executeInternal, so a type added to one
		// must be added to the other.
		return isComposableTarget(object);
	}
	
	/**
	 * Always returns false for this query primitive
	 * @param value1
	 * @param value2
	 * @return false
	 * @throws NdRomQueryException
	 */
	public boolean checkMatch(Object value1, Object value2) throws NdRomQueryException
	{
		// Matches never come from value comparison. Results come only from what executeInternal
		// collects.
		return false;
	}
	
	/**
	 * Determines whether a given object may contain other queryable repository entries.
	 * @param object - the object to check
	 * @return true if the object may contain other entries
	 */
	private boolean isComposableTarget(Object object)
	{
		// Enumerations are listed separately because executeInternal routes them to
		// composeEnumeration, not composeClass.
		return 	object instanceof NdPromSrlNamedObject 
				|| object instanceof NdPromClass
				|| object instanceof NdPromSrlFunction
				|| object instanceof NdPromSrlRuleset
				|| object instanceof NdPromProject
				|| object instanceof NdPromExternalBomContent
				|| object instanceof NdPromEnumeration
				|| object instanceof NdPromSrlReasonCodeList
				|| object instanceof NdPromGroup
				|| object instanceof NdPromDirectory; 
	}
	
	/**
	 * Collects the enumeration items of an enumeration.
	 * @param npe The enumeration to check for items it is composed of
	 * @throws NdRomQueryException if an error occurs
	 */
	private void composeEnumeration(NdPromEnumeration npe) throws NdRomQueryException
	{
		try
		{
			// A signature inconsistency is rethrown wrapped, so callers only deal with
			// NdRomQueryException.
			setComposedOf(NdPromQueryUtil.castToPropEnumerationItems(npe.getAllDeclaredStaticProperties()));
		}
		catch (NdInconsistentPropertySignatureException e)
		{
			throw new NdRomQueryException(e);
		}
	}
	
	/**
	 * Determines the set of BOM classes from one named object.
	 * @param nso NdPromSrlNamedObject
	 * @throws NdRomQueryException if an error occurs
	 */
	private void composeNamedObject(NdPromSrlNamedObject nso) throws NdRomQueryException
	{
		// The class is added itself, followed by its superclass, properties and methods.
		NdPromClass npc = getLookup().getClassType(nso, getScope());
		
		if (npc != null)
		{
			setComposedOf(npc);				
			composeClass(npc);
		}
		
		// The object's own SRL properties are added whether or not the class type resolved.
		setComposedOf(NdPromQueryUtil.castSrlToPromProperties(nso.getSrlProperties()));
	}
	
	/**
	 * Collects associated ReasonCodes of a ReasonCodeList
	 * @param rcl
	 */
	private void composeReasonCodes(NdPromSrlReasonCodeList rcl) 
	{
		setComposedOf(rcl.getSrlReasonCodes());
	}
	
	/**
	 * Collects associated parameters and ruleset items of a ruleset
	 * @param rs
	 */
	private void composeRuleset(NdPromSrlRuleset rs) 
	{
		setComposedOf(rs.getSrlParameters());
		setComposedOf(rs.getSrlRulesetItems());
	}
	
	/**
	 * Collects the parameters of a function.
	 * @param fct
	 */
	private void composeFunction(NdPromSrlFunction fct) 
	{
		setComposedOf(fct.getSrlParameters());
	}
		
	/**
	 * Collects the superclass, properties and methods of a class.
	 * @param npc The class to check for items it is composed of
	 * @throws NdRomQueryException if an error occurs
	 */
	private void composeClass(NdPromClass npc) throws NdRomQueryException
	{
		// Only the direct superclass is added. Its own members are not collected here.
		setComposedOf(npc.getSuperclass());
		
		setComposedOf(NdPromQueryUtil.castToPromProperties(getLookup().getPropertiesFromClass(npc)));
		setComposedOf(NdPromQueryUtil.castToPromMethods(getLookup().getMethodsFromClass(npc)));
	}
	
	/**
	 * Collects the JDBC connection parameters and the user-defined, non-collection classes of an external BOM.
	 * @param npeb The external BOM content
	 */
	private void composeExternalBom(NdPromExternalBomContent npeb) throws NdRomException
	{
		NdClassProviderResource cpr = npeb.getClassProviderResource();
		// Connection parameters exist only for JDBC class providers. Other providers contribute
		// just their classes.
		if(cpr instanceof NdDefJDBCClassProviderResource)
		{
			setComposedOf(NdPromQueryUtil.getConnectionParams(((NdDefJDBCClassProviderResource)cpr).getConnectionInfos()));
		}
		
		NdPromBom bom = npeb.getBom();
		NdPromClass[] classes = bom.getClasses();
		// A null class array is treated as empty, but the BOM itself is dereferenced without a
		// check.
		int cntClasses = classes == null ? 0 : classes.length;
		for(int i = 0; i < cntClasses; i++)
		{
			// Only user-defined classes that are not collection classes are added.
			if (NdPromQueryUtil.isUserDefinedClass(bom, classes[i]) 
					&& !bom.isCollectionClass(classes[i]))
			{
				setComposedOf(classes[i]);
			}
		}
	}
	
	/**
	 * Determines the set of repository objects that belong to a group.
	 * @param ngr The NdPromGroup to check for items it is composed of
	 */
	private void composeGroup(NdPromGroup ngr)
	{
		// A null group contributes nothing, and a null item array is treated as empty.
		if (ngr == null)
			return;
		
		NdPromGroupItem[] items = ngr.getGroupItems();
		int cntItems = items == null ? 0 : items.length;
		for (int i = 0; i < cntItems; i++)
		{
			setComposedOf(items[i]);
		}
	}
	
	/**
	 * Collect all objects from a directory. If there are subdirectories, they will be iterated using recursion.
	 * @param dir The directory to check for objects
	 */
	private void composeDirectory(NdPromDirectory dir) throws NdRomException
	{
		if (dir == null)
			return;
		
		// Deleted entries are skipped. Subdirectories are not added themselves; recursion flattens
		// their contents into the result.
		NdRomEntry[] items = RepositoryEntryUtil.getAllEntries(dir, false);
		int cntItems = items == null ? 0 : items.length;
		for (int i = 0; i < cntItems; i++)
		{
			if (items[i] instanceof NdPromDirectory)
				composeDirectory((NdPromDirectory)items[i]);
			else
				setComposedOf(items[i]);
		}
	}
	
	/**
	 * Evaluate the content of the target repository object.
	 * @return boolean true if the target object is composed of something
	 */
	protected boolean executeInternal() throws NdRomQueryException
	{		
		Object target = getTarget();
		
		try 
		{
			// Named objects are tested first and enumerations are kept out of the class branch, so
			// each target reaches at most one compose method.
			if (target instanceof NdPromSrlNamedObject)
			{
				composeNamedObject((NdPromSrlNamedObject)target);
			}
			else if (NdPromQueryUtil.instanceOfClassNotEnumeration(target))
			{
				composeClass((NdPromClass)target);
			}
			else if (target instanceof NdPromSrlFunction)
			{
				composeFunction((NdPromSrlFunction)target);
			}
			else if (target instanceof NdPromSrlRuleset)
			{
				composeRuleset((NdPromSrlRuleset)target);
			}
			else if (target instanceof NdPromProject)
			{
				// Projects are handled by evaluateProject from the base primitive.
				evaluateProject((NdPromProject)target);
			}
			else if (target instanceof NdPromExternalBomContent)
			{
				composeExternalBom((NdPromExternalBomContent)target);
			}
			else if (target instanceof NdPromEnumeration)
			{
				composeEnumeration((NdPromEnumeration)target);
			}
			else if (target instanceof NdPromSrlReasonCodeList)
			{
				composeReasonCodes((NdPromSrlReasonCodeList)target);
			}
			else if(target instanceof NdPromGroup)
			{
			    composeGroup((NdPromGroup)target);
			}
			else if(target instanceof NdPromDirectory)
			{
			    composeDirectory((NdPromDirectory)target);
			}
		}
		catch (NdRomException e) 
		{
			// Repository errors from any branch are rethrown wrapped as NdRomQueryException.
			throw new NdRomQueryException(e);
		}
		
		return isComposedOf;
	}
}
