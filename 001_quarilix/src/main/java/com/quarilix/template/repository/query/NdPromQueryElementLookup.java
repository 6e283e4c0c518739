/*
 * Resolves names and rule-language types into repository elements such as classes, rulesets, rule
 * items and functionals for queries, and answers type questions about them: superclasses,
 * properties, methods and upward assignability. A static table keeps one instance per query
 * manager, and every instance reaches its caches through that manager's cache manager, so results
 * are remembered there. The entity list is built once from the query scope by the extractors and
 * poured into the all-element cache; later calls only filter that cache by type code. Name lookups
 * go through resolveElementWithKey, which checks the element cache, then searches entities by name
 * and optional signature, then falls back to the bom class lookup. Misses are cached as the "NULL"
 * marker string, which the public lookup methods turn back into null.
 */
package com.quarilix.template.repository.query;

import com.quarilix.engines.rules.NdRuleflowFunctional;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityExtractionException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// A Query element lookup.
//
public class NdPromQueryElementLookup
{

	/**
	 * Cached in place of a failed lookup so the miss is remembered and not searched again; it is
	 * compared with equals, and lookupElement converts it back to null before returning.
	 */
	private static final String NULL_MARKER = "NULL";

	/**
	 * Prefixes used to build collection type names and recognized again by
	 * isTypeCollection(String); for example, a non-fixed array of Customer is named
	 * "array_of_Customer".
	 */
	private static final String ASSOCIATION_FROM_PREFIX = "association_from";

	private static final String FIXED_ARRAY_OF_PREFIX = "fixed_array_of";

	private static final String ARRAY_OF_PREFIX = "array_of";

	/**
	 * Delimiters of an optional signature inside a lookup name, as in "compute(int,
	 * String):double".
	 */
	private static final String OPEN_PAREN = "(";

	private static final String CLOSE_PAREN = ")";

	private static final String COMMA = ",";

	private static final String COLON = ":";

	/**
	 * Key of this instance in the static table; getQueryCacheManager casts it to
	 * NdRomDefaultQueryManager, so a manager of another type makes every cached lookup fail with
	 * ClassCastException.
	 */
	private NdRomQueryManager queryManager;

	/**
	 * Built on first use from the connection's schema manager and shared by all three extractors
	 * and by isOfType.
	 */
	private NdRomSchemaSupport schemaSupport;

	/**
	 * The three extractors are created lazily by the protected getters, each from the shared
	 * schema support.
	 */
	private NdPromDefaultItemExtractor defaultItemExtractor;

	private NdPromDefaultEntityExtractor defaultEntityExtractor;

	private NdPromDefaultEntityContentExtractor defaultEntityContentExtractor;

	/**
	 * Static table from query manager to its single lookup instance; Hashtable rejects null keys,
	 * so getLookup needs a non-null manager, and nothing in this class removes entries.
	 */
	private static Hashtable lookups;

	// Get a lookup instance.
	//
	// @param queryManager the query manager context to use (cannot be null)
	//
	public static NdPromQueryElementLookup getLookup(NdRomQueryManager queryManager)
	{
		// The table is created on the first call of any manager.
		if (lookups == null)
		{
			lookups = new Hashtable();
		}
		// Repeated calls with the same manager return the same object, so its lazily built schema
		// support and extractors are reused.
		NdPromQueryElementLookup lookup = (NdPromQueryElementLookup) lookups.get(queryManager);
		if (lookup == null)
		{
			lookup = new NdPromQueryElementLookup(queryManager);
			lookups.put(queryManager, lookup);
		}
		return lookup;
	}

	/**
	 * Private so that instances are made only through getLookup, which keeps one per manager.
	 */
	private NdPromQueryElementLookup(NdRomQueryManager queryManager)
	{
		this.queryManager = queryManager;
	}

	// Find a property.
	//
	private NdPromGenericProperty findPropertyByName(NdPromGenericProperty[] properties, String propertyName)
	{
		int i;
		NdPromGenericProperty property = null;

		// Linear scan returning the first property whose name matches exactly and
		// case-sensitively; a null or empty array, or no match, gives null.
		int count = properties != null ? properties.length : 0;
		for (i = 0; i < count; i++)
		{
			if (properties[i].getName().equals(propertyName))
			{
				property = properties[i];
				break;
			}
		}
		return property;
	}

	private String getElementName(Object element) throws NdRomException
	{
		// Picks the text used for name matching in findElementByName: getName for named objects
		// (checked first, so an object that is both named and an item uses it), the display name
		// for items, toString for anything else.
		String sName = null;

		if (element instanceof NdPromNamed)
		{
			sName = ((NdPromNamed) element).getName();
		}
		else if (element instanceof NdPromItem)
		{
			sName = ((NdPromItem) element).getDisplayName();
		}
		else
		{
			sName = element.toString();
		}
		return sName;
	}

	private NdRomQueryCacheManager getQueryCacheManager()
	{
		// The cast ties this class to the default query manager implementation, whose cache
		// manager holds every cache used here.
		NdRomDefaultQueryManager defQueryContext = (NdRomDefaultQueryManager) queryManager;
		return defQueryContext.getCacheManager();
	}

	// Find a query-style bom class.
	//
	// @param name the promclass name
	//
	private NdPromClass findBomClass(String name, Object scope)
	{
		// The cache gives three outcomes: the marker means an earlier miss and null is returned
		// without asking the bom; a stored class is returned directly; null means the pair was
		// never looked up.
		Object obj = getQueryCacheManager().lookupClass(name, scope);
		NdPromClass npc = null;
		if (!NULL_MARKER.equals(obj))
		{
			if (obj != null)
			{
				npc = (NdPromClass) obj;
			}
			else
			{
				// The bom support is derived from the scope; when there is none, npc stays null
				// and the miss is cached below.
				NdPromBomSupport bSupport = NdPromQueryUtil.getBomSupportFromScope(scope);
				if (bSupport != null)
				{
					// An NdRomException from the bom is only traced and treated as not found,
					// while a ClassCastException raised inside the lookup becomes an unchecked
					// NdRomQueryRuntimeException carrying the name.
					try
					{
						try
						{
							npc = bSupport.getBomClass(bSupport.getTypeDescriptor(name));
						}
						catch (NdRomException e)
						{
							NdPromInternalQueryUtil.verboseDbgTrace(e);
						}
					}
					catch (ClassCastException e)
					{
						throw new NdRomQueryRuntimeException(
								NdStrings.format("CannotFindPromClassRepresentationOfExternalClass", name), e);
					}
				}
				// Caching both hits and misses means each name and scope pair asks the bom at most
				// once while the cache keeps it.
				if (npc != null)
				{
					getQueryCacheManager().addClass(name, scope, npc);
				}
				else
				{
					getQueryCacheManager().addClass(name, scope, NULL_MARKER);
				}
			}
		}
		return npc;
	}

	// Find an element.
	//
	// @param name the element name, optionally with a signature
	//
	private Object findElementByName(String name, Object scope) throws NdRomException
	{
		Object obj = null;
		// Entities come from getEntities(scope), which after its first call reads only the
		// all-element cache and does not scan the scope again.
		Vector entities = getEntities(scope);
		// The full original string, signature included, is kept because the bom fallback at the
		// end is asked with it and not with the stripped base name.
		String queryName = name;
		boolean hasSig = false;
		Vector queryArgs = new Vector();
		Vector queryReturn = new Vector();

		// Example: "compute(int, String):double" gives name "compute", queryArgs ["int","String"],
		// queryReturn ["double"] and hasSig true; "compute()" has no signature, so getBaseName
		// gives "compute" and any overload matches.
		if (hasSignature(name))
		{
			name = parseSignature(name, queryArgs, queryReturn);
			hasSig = true;
		}
		else
		{
			name = getBaseName(name);
		}

		Enumeration e = entities.elements();
		while (e.hasMoreElements())
		{
			Object obj2 = e.nextElement();

			// Bom entities are never matched by name here; classes are reached through the
			// findBomClass fallback or as their own cached entries.
			if (obj2 instanceof NdPromBom)
			{
				continue;
			}

			boolean foundName = false;

			if (getElementName(obj2).equals(name))
			{
				foundName = true;
			}
			else if (obj2 instanceof NdPromFlowRuleflow)
			{
				String funcName = ((NdPromFlowRuleflow) obj2).getName();
				if (NdRuleflowFunctional.getRuleflowFunctionalName(funcName, false).equals(name))
				{
					foundName = true;
				}
				else if (NdRuleflowFunctional.getRuleflowFunctionalName(funcName, true).equals(name))
				{
					foundName = true;
				}
			}

			if (!foundName)
			{
				continue;
			}

			// With a signature, a name match is kept only if a functional's types agree; a matched
			// entity that is neither functional nor ruleflow keeps foundName true and is accepted
			// whatever the signature says.
			if (hasSig)
			{
				if ((obj2 instanceof NdPromSrlFunctional))
				{
					String returnTypeName = (queryReturn.size() > 0) ? (String) queryReturn.elementAt(0) : "";
					foundName = this.matchesSignature((NdPromSrlFunctional) obj2, queryArgs, returnTypeName);
				}

				else if ((obj2 instanceof NdPromFlowRuleflow))
				{
					String returnTypeName = (queryReturn.size() > 0) ? (String) queryReturn.elementAt(0) : "";
					// A ruleflow is accepted when any one of its ruleflow functionals matches; the
					// loop stops at the first match.
					NdPromSrlRuleflowFunctional[] functionals = ((NdPromFlowRuleflow) obj2).getRuleflowFunctionals();
					foundName = false;
					for (int i = 0; i < functionals.length && !foundName; i++)
					{
						foundName = this.matchesSignature(functionals[i], queryArgs,
								returnTypeName);
					}
				}
			}

			// The first accepted entity in cache order wins, so later entities with the same name
			// are never returned.
			if (foundName)
			{
				obj = obj2;
				break;
			}	
		} // end while

		if (obj == null)
		{
			// Only when no entity matched is the bom asked, with the original query text.
			obj = findBomClass(queryName, scope);
		}

		return obj;
	}

	// Check the given name if it contains parameters or return data.
	//
	private static boolean hasSignature(String name)
	{
		// True when the parentheses hold non-blank text or when a colon appears anywhere: "f()"
		// gives false, "f(x)" and "f:int" give true.
		boolean hasParens = false;
		if ((name.indexOf(OPEN_PAREN) != -1) && (name.indexOf(CLOSE_PAREN) != -1))
		{
			// Has a parenthesis
			// Determine if it includes arguments, i.e. non-blank text between the parentheses
			//
			int len = name.substring(name.indexOf(OPEN_PAREN) + 1, name.indexOf(CLOSE_PAREN)).trim().length();
			hasParens = (len > 0) ? true : false;
		}

		boolean hasReturns = false;

		if (name.indexOf(COLON) != -1)
		{
			hasReturns = true;
		}

		if (hasParens || hasReturns)
		{
			return true;
		}

		return false;
	}

	// Get the base name.
	//
	private static String getBaseName(String name)
	{
		// The name is cut at the first "(" only if a ")" also exists: "f()" gives "f", while "f("
		// is returned unchanged.
		if ((name.indexOf(OPEN_PAREN) != -1) && (name.indexOf(CLOSE_PAREN) != -1))
		{
			// Has a parenthesis
			return name.substring(0, name.indexOf(OPEN_PAREN));
		}
		return name;
	}

	// Parse the given string into arguments and returns
	//
	private static String parseSignature(String name, Vector args, Vector returns)
	{
		String baseName = name;

		if (hasSignature(name))
		{
			baseName = name.substring(0, name.indexOf(OPEN_PAREN));
			String allArgs = name.substring(name.indexOf(OPEN_PAREN) + 1, name.indexOf(CLOSE_PAREN));
			// Arguments are split on commas and each is trimmed; "int, String" yields "int" and
			// "String".
			StringTokenizer st = new StringTokenizer(allArgs, COMMA);
			while (st.hasMoreTokens())
			{
				args.addElement(st.nextToken().trim());
			}

			// The return type is everything after the first colon, trimmed, so "f(int):double"
			// stores "double".
			if (name.indexOf(COLON) != -1)
			{
				returns.addElement(name.substring(name.indexOf(COLON) + 1).trim());
			}
		}

		return baseName;
	}

	private boolean matchesSignature(NdPromSrlFunctional functional, Vector queryArgs, String queryReturnType)
	{

		// The return type is compared as text: the rule's generic type is converted with
		// convertToString and must equal the query's return text exactly.
		NdPromSrlGenericType srlGenTypeReturn = functional.getSrlGenericType();
		if (srlGenTypeReturn != null)
		{
			// Compare the query's string name to rule's generic type name
			String knownRuleReturnType = NdPromSrlGenericTypeContentUtil.convertToString(srlGenTypeReturn);
			if (!knownRuleReturnType.equals(queryReturnType))
			{
				return false;
			}
		}
		else if (queryReturnType.length() > 0)
		{
			// Has a return in query, but no return in the api
			return false;
		}

		NdPromSrlParameter[] srlPrms = functional.getSrlParameters();
		int l = srlPrms.length;
		// The argument count must match exactly; "f(int)" cannot match a two-parameter functional.
		if (l != queryArgs.size())
		{
			return false;
		}

		for (int i = 0; i < l; i++)
		{
			NdPromSrlGenericType type = srlPrms[i].getSrlGenericType();
			// Parameters whose generic type is null accept any query argument; example: for
			// parameters (int, untyped), "f(int, foo)" matches and "f(long, foo)" does not.
			if (type != null)
			{
				String knownTypeName = NdPromSrlGenericTypeContentUtil.convertToString(type);
				if (!(knownTypeName.equals(queryArgs.elementAt(i))))
				{
					return false;
				}
			}
		}
		return true;
	}

	// Resolve an element.
	//
	// @param findObject the object to find
	//
	private Object resolveElementWithKey(Object key, Object findObject, Object scope) throws NdRomException
	{
		// The cache key and the searched object differ only for named generic types: lookupElement
		// caches them under their type name string while searching with the type itself.
		Object element = getQueryCacheManager().lookupElement(key);
		if (element == null)
		{
			// A findObject that is neither a String nor a generic type is not searched, so the
			// marker is cached for it.
			if (findObject instanceof String)
			{
				element = findElementByName((String) findObject, scope);
			}
			else if (findObject instanceof NdPromSrlGenericType)
			{
				NdPromSrlGenericType type = ((NdPromSrlGenericType) findObject);
				element = findElementByName(this.getTypeName(type), scope);
				// An array or association type with no matching element resolves to the type
				// object itself, so collection types are never reported as missing.
				if ((element == null) && isTypeCollection(type))
				{
					element = type;
				}
			}

			// The marker is stored so the same miss is answered from the cache next time.
			if (element == null)
			{
				element = NULL_MARKER;
			}

			getQueryCacheManager().addElement(key, element);
		}

		return element;
	}

	private Object resolveElement(Object findObject, Object scope) throws NdRomException
	{
		// The looked-up object doubles as its own cache key.
		return resolveElementWithKey(findObject, findObject, scope);
	}

	// Collect superclasses.
	//
	private void collectSuperclasses(NdPromClass npc, Vector parents) throws NdRomQueryException
	{
		// Recursively appends each ancestor nearest first, stopping at the first superclass that
		// is null or not an NdPromClass.
		NdExternalClass parent = npc.getSuperclass();

		if ((parent != null) && (parent instanceof NdPromClass))
		{
			parents.addElement(parent);
			this.collectSuperclasses((NdPromClass) parent, parents);
		}
	}

	// Check if an object is assignable.
	//
	// @param childObj the left object
	//
	private boolean isAssignable(Object childObj, Object parentObj)
	{

		// Enumerations and non-class objects are never assignable; otherwise the answer comes from
		// the parent class's isAssignableFrom.
		if (!(areNonEnumClasses(childObj, parentObj)))
		{
			return false;
		}

		NdPromClass childClass = (NdPromClass) childObj;
		NdPromClass parentClass = (NdPromClass) parentObj;

		return parentClass.isAssignableFrom(childClass);
	}

	// Collect the items of a ruleset that are of the requested type.
	//
	// @param ruleset the ruleset to collect from
	//
	private void addRulesetItemsOfType(NdPromSrlRuleset ruleset, int requestedType, Vector list)
	{
		// Only direct items of the ruleset are examined; nested content inside an item is not
		// searched.
		NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();

		for (int i = 0; i < items.length; i++)
		{
			if (isOfType(requestedType, items[i]))
			{
				list.addElement(items[i]);
			}
		}
	}

	private NdRomSchemaSupport getSchemaSupport()
	{
		// Created on first use; the connection context must already carry a schema manager.
		if (this.schemaSupport == null)
		{
			schemaSupport = new NdRomSchemaSupport(queryManager.getConnectionContext().getSchemaManager());
		}
		return schemaSupport;
	}

	// Check if an object is of some specified type.
	//
	// @param requestedType the requested item type, 0 for any type
	// @param srl the element to check
	//
	private boolean isOfType(int requestedType, Object srl)
	{
		// A requested type of 0 accepts any object.
		boolean typeOk = requestedType == 0;

		if (!typeOk)
		{
			// Entities report their own type, items and item contents are typed through the schema
			// support, and any other object keeps 0, so it matches only a request for 0.
			int objectType = 0;// UNKNOWN

			if (srl instanceof NdPromEntity)
			{
				objectType = ((NdPromEntity) srl).getType();
			}
			else if (srl instanceof NdRomItem)
			{
				objectType = getSchemaSupport().getType((NdRomItem) srl);
			}
			else if (srl instanceof NdPromItemContent)
			{
				objectType = getSchemaSupport().getType(((NdPromItemContent) srl).getItem());
			}

			typeOk = requestedType == objectType;
		}
		return typeOk;
	}

	// Check an array of items for type compatibility against a requested type.
	//
	// @param typeMask the type to check against, 0 for any type
	//
	private void addElementsOfType(int typeMask, Vector list, Object[] items)
	{
		// A null array adds nothing.
		int itemCount = items != null ? items.length : 0;
		for (int i = 0; i < itemCount; i++)
		{
			Object srl = items[i];
			if (isOfType(typeMask, srl))
			{
				list.addElement(srl);
			}
			else if (srl instanceof NdPromSrlRuleset)
			{
				if (isOfType(typeMask, srl))
				{
					list.addElement(srl);
				}
				this.addRulesetItemsOfType((NdPromSrlRuleset) srl, typeMask, list);
			}
		}
	}

	// Check if two elements are non-enum classes.
	//
	// @param childObj the left class
	//
	private boolean areNonEnumClasses(Object childObj, Object parentObj)
	{
		// Both objects must be NdPromClass instances and neither may be an enumeration.
		return (parentObj instanceof NdPromClass) && (childObj instanceof NdPromClass)
				&& (!(parentObj instanceof NdPromEnumeration)) && (!(childObj instanceof NdPromEnumeration));
	}

	private void addCachedElementsOfType(int requestedType, Vector entities)
	{
		// Filters the all-element cache by type code without touching the scope.
		Enumeration e = getQueryCacheManager().getAllElementCache().elements();
		while (e.hasMoreElements())
		{
			Object obj = e.nextElement();
			if (isOfType(requestedType, obj))
			{
				entities.addElement(obj);
			}
		}
	}

	private Object[] resolveClassArguments(Object scope, Object[] values)
	{
		// Returns a new array of the same length and order, with each class replaced by the bom
		// class of the same name when one is found and kept as is otherwise; other entries pass
		// through.
		Object[] array = new Object[values.length];
		for (int i = 0; i < array.length; i++)
		{
			if (values[i] instanceof NdPromClass)
			{
				NdPromClass npc = null;
				npc = findBomClass(((NdPromClass) values[i]).getName(), scope);
				if (npc != null)
				{
					array[i] = npc;
				}
				else
				{
					array[i] = values[i];
				}
			}
			else
			{
				array[i] = values[i];
			}
		}

		return array;
	}

	// Collect all entities.
	//
	private void collectEntities(Object scope, int requestedType, Vector entities) throws NdRomException
	{

		// Stage one gathers top-level items by scope kind: projects and directories through the
		// entity extractor with class arguments resolved, rulesets through their items; any other
		// scope adds nothing.
		try
		{
			if (scope instanceof NdPromProject)
			{
				Object[] items = resolveClassArguments(scope, getDefaultEntityExtractor()
						.extract((NdPromProject) scope));

				addElementsOfType(requestedType, entities, items);
			}
			else if (scope instanceof NdPromDirectory)
			{
				Object[] items = resolveClassArguments(scope, getDefaultEntityExtractor().extract(
						(NdPromDirectory) scope));
				addElementsOfType(requestedType, entities, items);
			}
			else if (scope instanceof NdPromSrlRuleset)
			{
				addRulesetItemsOfType((NdPromSrlRuleset) scope, requestedType, entities);
			}
		}
		catch (NdPromEntityExtractionException ee)
		{
			// The exception carries the entities extracted before the failure; they are kept and
			// stage two still runs over them.
			addElementsOfType(requestedType, entities, ee.getEntities());
		}
		catch (NdRomException e)
		{
			throw e;
		}

		// Stage two fills the all-element cache: classes and non-item objects go in as they are,
		// while items are expanded through the content extractor and only contents that are
		// entities are cached, not the item itself.
		Enumeration elements = entities.elements();
		while (elements.hasMoreElements())
		{

			NdPromEntityContent[] elementContent;
			NdPromEntityContent entityElement;

			Object element = elements.nextElement();
			try
			{

				if (element instanceof NdPromClass)
				{
					getQueryCacheManager().addToAllElementCache(element);
					continue;
				}

				if (element instanceof NdPromItem)
				{
					elementContent = getDefaultEntityContentExtractor().extract((NdPromItem) element);
				}
				else
				{
					getQueryCacheManager().addToAllElementCache(element);
					continue;
				}

				int l = elementContent.length;

				for (int i = 0; i < l; i++)
				{
					entityElement = elementContent[i];

					if (entityElement instanceof NdPromEntity)
					{
						getQueryCacheManager().addToAllElementCache(entityElement);
					}
				}

			}
			catch (NdRomException e)
			{
				// A failure while expanding an item stops the whole collection, wrapped as a query
				// exception.
				throw new NdRomQueryException(NdStrings.get("ErrorResolvingPromItem"), e);
			}
		}

	}

	protected NdPromDefaultItemExtractor getDefaultItemExtractor()
	{
		if (defaultItemExtractor == null)
		{
			NdRomSchemaSupport support = getSchemaSupport();
			defaultItemExtractor = new NdPromDefaultItemExtractor(support);
		}
		return defaultItemExtractor;
	}

	protected NdPromDefaultEntityExtractor getDefaultEntityExtractor()
	{
		if (defaultEntityExtractor == null)
		{
			// Unlike the other two extractors, this one comes from the NdPromQueryUtil factory.
			defaultEntityExtractor = NdPromQueryUtil.createQueryEntityExtractor(getSchemaSupport());
		}
		return defaultEntityExtractor;
	}

	protected NdPromDefaultEntityContentExtractor getDefaultEntityContentExtractor()
	{
		if (this.defaultEntityContentExtractor == null)
		{
			NdRomSchemaSupport support = getSchemaSupport();
			defaultEntityContentExtractor = new NdPromDefaultEntityContentExtractor(support);
		}
		return defaultEntityContentExtractor;
	}

	// Get a class from a name.
	//
	// @param typeName the type name
	//
	public NdPromClass getClassFromName(String typeName, Object scope)
	{
		// The bom is asked first; only on a miss is the general element lookup tried, and its
		// result counts only when it is a class.
		NdPromClass npc = null;
		Object obj = null;
		npc = findBomClass(typeName, scope);
		if (npc == null)
		{
			try
			{
				obj = lookupElement(typeName, scope);
				if (obj instanceof NdPromClass)
				{
					npc = (NdPromClass) obj;
				}
			}
			catch (NdRomQueryException e)
			{
				// Lookup errors are traced and the method returns null.
				NdPromInternalQueryUtil.verboseDbgTrace(e);
			}
		}
		return npc;
	}

	// Convert a parameter to a class.
	//
	public NdPromQuerySlot convertParameterToClass(NdPromQuerySlot slot, Object scope) throws NdRomQueryException
	{
		// A parameter item is replaced by the element its declared type resolves to, which is null
		// when unresolved; the property and any other item kind are kept, and a new slot is always
		// returned.
		Object item = slot.getItem();
		NdPromGenericProperty prop = slot.getProperty();

		if (item instanceof NdPromSrlParameter)
		{
			NdPromSrlParameter arg = (NdPromSrlParameter) item;
			NdPromSrlGenericType type = arg.getSrlGenericType();

			item = lookupElement(type, scope);
		}

		return new NdPromQuerySlot(item, prop);
	}

	// Get a member property from expression.
	//
	// @param expression the member property expression
	//
	public Object getMemberPropFromExpression(NdPromSrlMemberProperty expression)
	{
		// Reads the cache manager's member property cache filled by storeMemberPropWithExpression.
		return getQueryCacheManager().lookupMemberProp(expression);
	}

	// Store member property with an expression.
	//
	// @param expression the member property expression
	//
	public void storeMemberPropWithExpression(NdPromSrlMemberProperty expression, NdPromQuerySlot[] slots)
	{
		this.getQueryCacheManager().addMemberProp(expression, slots);
	}

	// Determine if two elements are upward assignable.
	//
	public boolean isUpwardAssignableTo(Object childKey, Object parentKey, Object scope) throws NdRomQueryException
	{
		// Either key being null gives false; the three cases are class against class, slot against
		// slot, and any other child resolved to its implied class.
		boolean isAssignable = false;
		Object impliedClass = null;
		if ((parentKey != null) && (childKey != null))
		{
			if (areNonEnumClasses(childKey, parentKey))
			{
				// Equal classes are assignable without asking the class hierarchy.
				if (childKey.equals(parentKey))
				{
					return true;
				}
				isAssignable = isAssignable(childKey, parentKey);
			}
			else if ((parentKey instanceof NdPromQuerySlot) && (childKey instanceof NdPromQuerySlot))
			{
				// The local names cross the keys and the item reads cross them back, so the
				// recursive call receives childKey's item as the child and parentKey's item as the
				// parent.
				NdPromQuerySlot childQuerySlot = (NdPromQuerySlot) parentKey;
				NdPromQuerySlot parentQuerySlot = (NdPromQuerySlot) childKey;

				// First ensure that the properties are the same. Then, if they are the same, make sure childKey <=
				// parentKey

				NdPromGenericProperty parentProp = parentQuerySlot.getProperty();
				NdPromGenericProperty childProp = childQuerySlot.getProperty();

				// Slots with different properties are never assignable, whatever their items.
				if (!NdPromQueryUtil.propertiesAreEqual(parentProp, childProp))
				{
					return false;
				}

				Object parentItem = childQuerySlot.getItem();
				Object childItem = parentQuerySlot.getItem();

				return this.isUpwardAssignableTo(childItem, parentItem, scope);
			}
			else
			{

				// The first matching instanceof branch decides how the implied class is found, so
				// branch order matters for objects of several listed types.
				if (childKey instanceof NdPromSrlPattern)
				{
					NdPromSrlGenericType type = ((NdPromSrlPattern) childKey).getSrlGenericType();
					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}
				}
				else if (childKey instanceof NdPromSrlVariable)
				{
					NdPromSrlGenericType type = ((NdPromSrlVariable) childKey).getSrlGenericType();
					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}
				}
				else if (childKey instanceof NdPromGenericProperty)
				{
					NdPromGenericProperty prop = (NdPromGenericProperty) childKey;
					String typeName = prop.getPropertyTypeName();
					if (typeName != null)
					{
						// A generic property names its type as a string, so it is looked up by
						// name rather than by generic type.
						impliedClass = lookupElement(typeName, scope);
					}
				}
				else if (childKey instanceof NdPromSrlVariableDeclaration)
				{
					NdPromSrlVariableDeclaration decl = (NdPromSrlVariableDeclaration) childKey;
					NdPromSrlGenericType type = decl.getSrlGenericType();

					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}

				}
				else if (childKey instanceof NdPromSrlLocalNamedObject)
				{
					NdPromSrlLocalNamedObject obj = (NdPromSrlLocalNamedObject) childKey;
					NdPromSrlGenericType type = obj.getSrlGenericType();

					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}
				}

				else if (childKey instanceof NdPromSrlNamedObject)
				{
					NdPromSrlNamedObject obj = (NdPromSrlNamedObject) childKey;
					NdPromSrlGenericType type = obj.getSrlGenericType();

					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}
				}
				else if (childKey instanceof NdPromSrlParameter)
				{
					NdPromSrlParameter param = (NdPromSrlParameter) childKey;
					NdPromSrlGenericType type = param.getSrlGenericType();

					if (type != null)
					{
						impliedClass = lookupElement(type, scope);
					}
				}

				// The implied class is tested against the unchanged parent key; for example, a
				// variable typed Customer is assignable to Person when Customer's class is
				// assignable to Person's. An unresolved type leaves the answer false.
				if (impliedClass != null)
				{
					isAssignable = this.isUpwardAssignableTo(impliedClass, parentKey, scope);
				}
			}
		}
		return isAssignable;
	}

	// Create a type name.
	//
	public String getTypeName(NdPromSrlGenericType type)
	{
		// Only plain types, arrays and associations get names; any other kind, or null, gives
		// null.
		String typeName = null;
		if (type instanceof NdPromSrlType)
		{
			typeName = ((NdPromSrlType) type).getName();
		}
		else if (type instanceof NdPromSrlArray)
		{
			typeName = arrayTypeName((NdPromSrlArray) type);
		}
		else if (type instanceof NdPromSrlAssociation)
		{
			typeName = associationTypeName((NdPromSrlAssociation) type);
		}
		return typeName;
	}

	private String associationTypeName(NdPromSrlAssociation assoc)
	{
		// Example: an association from Customer to Order is named
		// "association_from_Customer_to_Order"; nested types recurse, so an array of arrays of int
		// is "array_of_array_of_int".
		StringBuffer result = new StringBuffer(30);
		result.append(ASSOCIATION_FROM_PREFIX);
		result.append("_");
		result.append(getTypeName(assoc.getSrlAssociationFrom().getSrlGenericType()));
		result.append("_to_");
		result.append(getTypeName(assoc.getSrlAssociationTo().getSrlGenericType()));
		return result.toString();
	}

	// Create an array type name.
	//
	// @param array the array type
	//
	private String arrayTypeName(NdPromSrlArray array)
	{
		StringBuffer result = new StringBuffer(30);
		if (array.getFixed())
		{
			result.append(FIXED_ARRAY_OF_PREFIX);
		}
		else
		{
			result.append(ARRAY_OF_PREFIX);
		}
		result.append("_");
		result.append(getTypeName(array.getSrlGenericType()));

		return result.toString();
	}

	// Protected Methods
	//
	protected void addNonNullToVector(Vector v, Object[] array)
	{
		// Null elements are skipped and a null array adds nothing.
		int l = array != null ? array.length : 0;
		for (int i = 0; i < l; i++)
		{
			if (array[i] != null)
			{
				v.addElement(array[i]);
			}
		}
	}

	protected void addNonNullValuePropToVector(Vector v, NdPromClass npc)
	{
		// A class's declared value property is added only when it exists.
		NdExternalValueProperty prop = npc.getDeclaredValueProperty();

		if (prop != null)
		{
			v.addElement(prop);
		}
	}

	// Public Methods
	//
	/**
	 * Check if the given NdPromSrlGenericType is of Collection type.
	 */
	public boolean isTypeCollection(NdPromSrlGenericType genT)
	{

		// Arrays and associations are the only collection kinds.
		return (genT instanceof NdPromSrlArray || genT instanceof NdPromSrlAssociation);

	}

	/**
	 * Check if the given type name names a collection type. This method checks for names starting with the array or
	 * association prefixes used when building collection type names.
	 * 
	 * @param typeName
	 *            the string type name of the generic type
	 * 
	 * @return true if the type is a collection type.
	 */
	public boolean isTypeCollection(String typeName)
	{

		// A prefix test on the built name, matching names produced by arrayTypeName and
		// associationTypeName.
		return typeName != null
				&& (typeName.startsWith(ARRAY_OF_PREFIX) || typeName.startsWith(FIXED_ARRAY_OF_PREFIX) || typeName
						.startsWith(ASSOCIATION_FROM_PREFIX));

	}

	// Return the superclasses of the given class, nearest first.
	//
	// @param prClass the class
	//
	public NdPromClass[] getClassParents(NdPromClass prClass) throws NdRomQueryException
	{
		Vector result = new Vector();

		// Enumerations get an empty array.
		if (!(prClass instanceof NdPromEnumeration))
		{
			// The direct superclass is cast to NdPromClass, while the ancestors above it are
			// collected only while they are NdPromClass instances.
			NdPromClass superClass = (NdPromClass) prClass.getSuperclass();

			if (superClass != null)
			{
				result.addElement(superClass);
				collectSuperclasses(superClass, result);
			}
		}
		NdPromClass[] toReturn = new NdPromClass[result.size()];
		result.copyInto(toReturn);
		return toReturn;
	}

	public NdPromClass[] getClassParents(NdPromSrlNamedObject srlNamedObject, Object scope) throws NdRomQueryException
	{

		// The object's own class comes first, then its ancestors nearest first; for Manager
		// extends Employee extends Person the result is [Manager, Employee, Person].
		NdPromClass getClassType = getClassType(srlNamedObject, scope);

		NdPromClass[] classParents = getClassParents(getClassType);

		NdPromClass[] toReturn = new NdPromClass[classParents.length + 1];
		toReturn[0] = getClassType;
		System.arraycopy(classParents, 0, toReturn, 1, classParents.length);

		return toReturn;
	}

	// Return the property with property name propertyName
	//
	// @param prClass the promclass
	//
	// @param propertyName the property name
	//
	public NdPromGenericProperty lookupProperty(NdPromClass prClass, String propertyName) throws NdRomQueryException
	{
		NdPromGenericProperty foundProperty = null;

		// Declared properties are searched first and the superclass chain only on a miss, so the
		// nearest declaration of a name wins.
		NdPromGenericProperty[] properties = NdPromQueryUtil.castToPromProperties(prClass.getDeclaredProperties());
		foundProperty = findPropertyByName(properties, propertyName);

		// Not found so search in parent
		NdExternalClass parent;
		if (foundProperty == null)
		{
			parent = prClass.getSuperclass();
			if (((parent != null) && (parent instanceof NdPromClass)))
			{
				foundProperty = lookupProperty((NdPromClass) parent, propertyName);
			}
		}

		return foundProperty;
	}

	// Return the property with the property name propertyName
	//
	// @param srlNamedObject the srl object
	//
	// @param propertyName the property name
	//
	public NdPromGenericProperty lookupProperty(NdPromSrlNamedObject srlNamedObject, String propertyName, Object scope)
			throws NdRomQueryException
	{
		NdPromGenericProperty foundProperty = null;

		// Properties carried by the rule object itself take precedence over those of its class.
		NdPromGenericProperty[] properties = srlNamedObject.getSrlProperties();
		foundProperty = findPropertyByName(properties, propertyName);

		if (foundProperty == null)
		{
			NdPromClass clazz = getClassType(srlNamedObject, scope);
			if (clazz != null)
			{
				foundProperty = lookupProperty(clazz, propertyName);
			}
		}

		return foundProperty;
	}

	// Get properties from a class.
	//
	// @param srlClass the srl class
	//
	public NdExternalProperty[] getPropertiesFromClass(NdPromClass srlClass) throws NdRomQueryException
	{
		Vector propsVector = new Vector();

		// Properties are gathered level by level, the class first and then each ancestor nearest
		// first, with every level's value property after its declared ones; same-named properties
		// from different levels are all kept.
		addNonNullToVector(propsVector, srlClass.getDeclaredProperties());
		addNonNullValuePropToVector(propsVector, srlClass);

		NdPromClass[] parents = getClassParents(srlClass);
		for (int i = 0; i < parents.length; i++)
		{
			addNonNullToVector(propsVector, parents[i].getDeclaredProperties());
			addNonNullValuePropToVector(propsVector, parents[i]);
		}

		NdExternalProperty[] toReturn = new NdExternalProperty[propsVector.size()];

		propsVector.copyInto(toReturn);
		return toReturn;
	}

	// Get methods from a class.
	//
	// @param srlClass the srl class
	//
	public NdExternalMethod[] getMethodsFromClass(NdPromClass srlClass) throws NdRomQueryException
	{
		Vector props = new Vector();

		// Methods are gathered in the same nearest-first order, and overridden methods from
		// ancestors are kept too.
		addNonNullToVector(props, srlClass.getDeclaredMethods());

		NdPromClass[] parents = getClassParents(srlClass);
		for (int i = 0; i < parents.length; i++)
		{
			addNonNullToVector(props, parents[i].getDeclaredMethods());
		}

		NdExternalMethod[] toReturn = new NdExternalMethod[props.size()];
		props.copyInto(toReturn);
		return toReturn;
	}

	/**
	 * Return the class which this object is associated with
	 * 
	 * @param srlNamedObject the srl object
	 * @param scope the lookup scope
	 * @return the class, or null if it is not found
	 */
	public NdPromClass getClassType(NdPromSrlNamedObject srlNamedObject, Object scope)
	{
		// Combines getTypeName with getClassFromName, so collection types and unresolved names
		// give null.
		return getClassFromName(getTypeName(srlNamedObject.getSrlGenericType()), scope);
	}

	public Vector getEntities(NdRomQueryContext queryContext, int requestedType) throws NdRomQueryException
	{
		// Once the element cache holds anything, the answer comes only from that cache. The scope
		// is not scanned again, so the first collection caches entities of every type.
		Vector elements = getQueryCacheManager().getAllElementCache();
		// The vector first serves as the buffer collectEntities fills with every type, then is
		// cleared and refilled from the cache by the requested type, since the cache holds
		// expanded contents rather than the top-level items.
		Vector toReturn = new Vector(elements.size());

		if (elements.size() > 0)
		{
			addCachedElementsOfType(requestedType, toReturn);
			return toReturn;
		}

		Object scope = queryContext.getScope();

		try
		{
			collectEntities(scope, 0, toReturn);
		}
		catch (NdPromEntityExtractionException ee)
		{
			// Extraction failures are recorded on the query's result set when one exists, or
			// printed in debug mode; either way whatever got cached is still returned.
			if (queryContext instanceof NdPromQueryContext && ((NdPromQueryContext) queryContext).getResultSet() != null)
			{
				NdRomQueryResultSet resultSet = ((NdPromQueryContext) queryContext).getResultSet();
				NdRomException[] exceptions = ee.getRomExceptions();

				for (int i = 0; i < exceptions.length; i++)
				{
					((NdRomQueryResultSetImpl) resultSet).addException(exceptions[i]);
				}
			}
			else if (NdSystemProperties.isDebugModeEnabled())
			{
				ee.printStackTrace();
			}
		}
		catch (NdRomException e)
		{
			throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
		}

		toReturn.removeAllElements();
		addCachedElementsOfType(requestedType, toReturn);
		return toReturn;
	}

	/**
	 * Same as the context-based form, except extraction failures are dropped without being
	 * reported.
	 */
	public Vector getEntities(Object scope, int requestedType) throws NdRomQueryException
	{
		Vector elements = getQueryCacheManager().getAllElementCache();
		Vector toReturn = new Vector(elements.size());

		if (elements.size() > 0)
		{
			addCachedElementsOfType(requestedType, toReturn);
			return toReturn;
		}

		try
		{
			collectEntities(scope, 0, toReturn);
		}
		catch (NdPromEntityExtractionException ee)
		{
			// Ignored; whatever was cached is returned below
		}
		catch (NdRomException e)
		{
			throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
		}

		toReturn.removeAllElements();
		addCachedElementsOfType(requestedType, toReturn);
		return toReturn;
	}

	// Find entities in the current scope.
	//
	public Vector getEntities(NdRomQueryContext queryContext) throws NdRomQueryException
	{
		// Type code 0 returns entities of every type.
		return getEntities(queryContext, 0);
	}

	public Vector getEntities(Object scope) throws NdRomQueryException
	{
		return getEntities(scope, 0);
	}

	// Return the element with name elemName in the scope
	//
	//
	public Object lookupElement(String elemName, Object scope) throws NdRomQueryException
	{
		// A null name returns null without touching the cache.
		Object foundElement = null;

		if (elemName != null)
		{ // avoid npe for missing names
			try
			{
				foundElement = resolveElement(elemName, scope);
			}
			catch (NdRomException e)
			{
				throw new NdRomQueryException(e);
			}
		}

		// The cached miss marker is never handed to callers.
		if (NULL_MARKER.equals(foundElement))
		{
			foundElement = null;
		}

		return foundElement;
	}

	// Return the element for the given type in the scope
	//
	//
	public Object lookupElement(NdPromSrlGenericType type, Object scope) throws NdRomQueryException
	{
		Object foundElement = null;
		// Named types are cached under their name string, so a type and a plain-name lookup of the
		// same name share one cache entry; other kinds are keyed by the type object.
		String typeName = getTypeName(type);

		if (type != null)
		{
			try
			{
				if (typeName != null)
				{
					foundElement = resolveElementWithKey(typeName, type, scope);
				}
				else
				{
					foundElement = resolveElement(type, scope);
				}
			}
			catch (NdRomException e)
			{
				throw new NdRomQueryException(e);
			}
		}

		if (NULL_MARKER.equals(foundElement))
		{
			foundElement = null;
		}

		return foundElement;

	}

	public Object getBomRepresentation(Object scope, NdPromClass clazz)
	{
		Object bomClass = null;

		// The bom class of the same name is preferred; the given class is returned when none
		// exists.
		bomClass = findBomClass(clazz.getName(), scope);

		if (bomClass != null)
		{
			return bomClass;
		}

		return clazz;
	}

	public Object getQueryAPIValue(Object element, Object scope)
	{
		// Classes map to their bom form and slots are rebuilt with both parts mapped; a property
		// is neither class nor slot, so it comes back unchanged and the cast holds.
		Object returnObject = element;
		if (element instanceof NdPromClass)
		{
			returnObject = getBomRepresentation(scope, ((NdPromClass) element));
		}
		else if (element instanceof NdPromQuerySlot)
		{
			NdPromQuerySlot slot = (NdPromQuerySlot) element;
			Object item = slot.getItem();
			NdPromGenericProperty prop = slot.getProperty();

			item = getQueryAPIValue(item, scope);
			prop = (NdPromGenericProperty) getQueryAPIValue(prop, scope);

			returnObject = new NdPromQuerySlot(item, prop);
		}

		return returnObject;
	}

	public Object getConvertedArgumentValue(Object element, Object scope) throws NdRomQueryException
	{
		// Only slots are converted, through convertParameterToClass; other values pass through
		// unchanged.
		Object returnObject = element;
		if (returnObject instanceof NdPromQuerySlot)
		{
			returnObject = convertParameterToClass((NdPromQuerySlot) element, scope);
		}

		return returnObject;
	}
}
