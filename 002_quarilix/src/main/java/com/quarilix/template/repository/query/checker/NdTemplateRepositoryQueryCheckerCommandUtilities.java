/*
 * Resolves names, element listings, class ancestry and properties in the template repository for
 * the query checker, using static methods and no instance state. Searches start from a region,
 * directory or ruleset. A region fans out over its non-null directories, a directory over its
 * children, and a ruleset over its items matched by name. Class inheritance is followed by
 * treating a class's own generic type name as the name of its parent class, looked up in the
 * class's parent directory; property lookup and the assignability test build on that chain.
 * Repository failures are rethrown as query exceptions carrying a formatted message key and the
 * element name.
 */
package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryPath;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArray;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssociation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlType;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

/**
 * Static utilities used by the query checker.
 */
public class NdTemplateRepositoryQueryCheckerCommandUtilities
{
	/* Directories with this name are skipped when searching. */
	private static final String SYSTEM_NAME = "System";
	/**
	 * Name reported by getTypeName for array and association types, so both resolve through the
	 * same lookup name.
	 */
	private static final String COLLECTION_TYPE_NAME = "collection";
	private static final String OBJECT_TYPE_NAME = "object";
	/**
	 * Cached Class of java.lang.Object, filled on the first call to the one-argument getElements
	 * and reused afterwards.
	 */
	static Class objectClass;


/**
 * Appends ancestors nearest first, recursing until getClassParent yields null; the caller supplies
 * the first parent.
 */
protected static void getClassParents(NdTemplateRepositorySrlClassEntity klass, Vector parents) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlClassEntity parent = getClassParent(klass);
	if (parent != null)
	{
		parents.addElement(parent);
		getClassParents(parent, parents);
	}
}

/**
 * The name is parsed as a repository path and resolved by the directory itself. A failure in
 * parsing or lookup becomes a query exception keyed "CantFindElement" with the name.
 */
protected static Object lookupElementFromDirectory(String name, NdTemplateRepositoryDirectory dir) throws NdTemplateRepositoryQueryException
{
	Object result = null;
	try
	{
		NdTemplateRepositoryPath path = new NdTemplateRepositoryPath(name);
		result = dir.lookupElement(path);
	} 
	catch (NdTemplateRepositoryException ex)
	{
		throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("CantFindElement", name), ex);
	}
	return result;
}


/**
 * Linear scan of the ruleset's own items only. Null items and unnamed items are passed over, the
 * first equal name wins, and null is returned when none matches.
 */
public static Object lookupElementFromRuleset(String name, NdTemplateRepositorySrlRulesetEntity ruleset)
{
	NdTemplateRepositorySrlRulesetItem result = null;
	NdTemplateRepositorySrlRulesetItem[] items = ruleset.getSrlRulesetItems();
	for (int i = 0; i < items.length; i++)
	{
		final NdTemplateRepositorySrlRulesetItem ruleset_item = items[i];
		if (ruleset_item != null && ruleset_item.getName() != null && ruleset_item.getName().equals(name))
		{
			result = ruleset_item;
			break;
		}
	}
	return result;
}

/**
 * A null array is treated as empty and the first property with an equal name wins. Each non-null
 * entry must have a non-null name, since the name is dereferenced.
 */
protected static NdTemplateRepositorySrlProperty findProperty(NdTemplateRepositorySrlProperty[] props, String name)
{
	NdTemplateRepositorySrlProperty result = null;
	int prop_length = (props != null) ? props.length : 0;
	for (int i = 0; i < prop_length; i++)
	{
		if (props[i].getName().equals(name))
		{
			result = props[i];
			break;
		}
	}
	return result;
}

/**
 * Depth-first search that matches names only against ruleset items, never against the directory's
 * direct children. Subdirectories are searched recursively unless named SYSTEM_NAME. For example,
 * if subdirectory A (holding a ruleset with item "x") precedes a ruleset S also holding "x", A's
 * item is returned.
 */
protected static Object getElementFromDir(String name, NdTemplateRepositoryDirectory dir) throws NdTemplateRepositoryQueryException
{
	Object result = null;
	try
	{
		NdTemplateRepositoryElement elements[] = dir.getElements();
		// The result == null test stops the scan at the first hit, so earlier children take
		// precedence.
		for (int i = 0; i < elements.length && result == null; i++)
		{
			if (elements[i] instanceof NdTemplateRepositoryDirectory &&
			 !((NdTemplateRepositoryDirectory) elements[i]).getElementName().equals(SYSTEM_NAME))
			{
				result = getElementFromDir(name, (NdTemplateRepositoryDirectory) elements[i]);
			}
			else if (elements[i] instanceof NdTemplateRepositorySrlRulesetEntity)
			{
				result = lookupElementFromRuleset(name, (NdTemplateRepositorySrlRulesetEntity) elements[i]);
			}
		}
	} 
	catch (NdTemplateRepositoryException ex)
	{
		throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("ErrorGettingElementsFromDirectory", dir.getElementName()), ex);
	}
	return result;
}

/**
 * Dispatches on the element kind and tries each non-null directory of a region in order until one
 * yields a result. Any other element kind gives null.
 */
public static Object getElementFromElement(String name, NdTemplateRepositoryElement elem) throws NdTemplateRepositoryQueryException
{
	Object result = null;
	NdTemplateRepositoryDirectory dir;
	if (elem instanceof NdTemplateRepositoryRegion)
	{
		try
		{
			NdTemplateRepositoryDirectory dirs[] = ((NdTemplateRepositoryRegion) elem).getDirectories();
			for (int dr = 0; dr < dirs.length && result == null; dr++)
			{
				dir = dirs[dr];
				if (dir != null)
					result = getElementFromDir(name, dir);
			}
		} 
		catch (NdTemplateRepositoryException ex)
		{
			throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("ErrorGettingDirectoryFromRegion", elem.getElementName()), ex);
		}
	}
	else if (elem instanceof NdTemplateRepositoryDirectory)
	{
		result = getElementFromDir(name, (NdTemplateRepositoryDirectory) elem);
	}
	else if (elem instanceof NdTemplateRepositorySrlRulesetEntity)
	{
		result = lookupElementFromRuleset(name, (NdTemplateRepositorySrlRulesetEntity) elem);
	}
	return result;
}


/**
 * Appends items whose runtime class is cl or a subtype; null items are excluded because
 * isInstance(null) is false.
 */
public static void getElementsFromRuleset(NdTemplateRepositorySrlRulesetEntity ruleset, Class cl, Vector elements)
{
	NdTemplateRepositorySrlRulesetItem[] items = ruleset.getSrlRulesetItems();
	for (int i = 0; i < items.length; i++)
	{
		if (cl.isInstance(items[i]))
		{
			elements.addElement(items[i]);
		}
	}
}

/**
 * The cl test comes first, so a matching directory or ruleset is collected itself and is not
 * descended into. Only non-matching children are expanded: subdirectories other than SYSTEM_NAME
 * recursively, and rulesets through their items.
 */
public static void getElementsFromDir(NdTemplateRepositoryDirectory dir, Class cl, Vector elements) throws NdTemplateRepositoryQueryException
{
	try
	{
		NdTemplateRepositoryElement dir_children[] = dir.getElements();
		for (int i = 0; i < dir_children.length; i++)
		{
			if (cl.isInstance(dir_children[i]))
			{
				elements.addElement(dir_children[i]);
			}
			else if (dir_children[i] instanceof NdTemplateRepositoryDirectory &&
			 !((NdTemplateRepositoryDirectory) dir_children[i]).getElementName().equals(SYSTEM_NAME))
			{
				getElementsFromDir((NdTemplateRepositoryDirectory) dir_children[i], cl, elements);
			}
			else if (dir_children[i] instanceof NdTemplateRepositorySrlRulesetEntity)
			{
				getElementsFromRuleset((NdTemplateRepositorySrlRulesetEntity) dir_children[i], cl, elements);
			}
		}
	}
	catch (NdTemplateRepositoryException ex)
	{
		throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("ErrorGettingElementsFromDirectory", dir.getElementName()), ex);
	}
}

/**
 * Collects into a fresh Vector. An element that is not a region, directory or ruleset yields an
 * empty Vector.
 */
public static Vector getElements(NdTemplateRepositoryElement elem, Class cl) throws NdTemplateRepositoryQueryException
{
	Vector result = new Vector();
	if (elem instanceof NdTemplateRepositoryRegion)
	{
		try
		{
			NdTemplateRepositoryDirectory dirs[] = ((NdTemplateRepositoryRegion) elem).getDirectories();
			for (int dr = 0; dr < dirs.length; dr++)
			{
				if (dirs[dr] != null)
					getElementsFromDir(dirs[dr], cl, result);
			}
		} 
		catch (NdTemplateRepositoryException ex)
		{
			throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("ErrorGettingDirectoryFromRegion", elem.getElementName()), ex);
		}
	}   
	else if (elem instanceof NdTemplateRepositoryDirectory)
	{
		getElementsFromDir((NdTemplateRepositoryDirectory) elem, cl, result);
	}   
	else if (elem instanceof NdTemplateRepositorySrlRulesetEntity)
	{
		getElementsFromRuleset((NdTemplateRepositorySrlRulesetEntity) elem, cl, result);
	}
	return result;
}

public static Vector getElements(NdTemplateRepositoryElement elem) throws NdTemplateRepositoryQueryException
{
	// With java.lang.Object every non-null child matches the first test in getElementsFromDir, so
	// this returns only direct children of each directory (across a region's directories), or a
	// ruleset's non-null items, without recursion.
	return getElements(elem, (objectClass != null)?objectClass:(objectClass=loadClass("java.lang.Object")));
}

/**
 * A plain type gives its own name, arrays and associations give COLLECTION_TYPE_NAME, and any
 * other value, including null, gives null.
 */
public static String getTypeName(NdTemplateRepositorySrlGenericType gen_type)
{
	String type_name = null;
	if (gen_type instanceof NdTemplateRepositorySrlType)
	{
		type_name = ((NdTemplateRepositorySrlType) gen_type).getName();
	}
	else if (gen_type instanceof NdTemplateRepositorySrlArray)
	{
		type_name = COLLECTION_TYPE_NAME;
	}
	else if (gen_type instanceof NdTemplateRepositorySrlAssociation)
	{
		type_name = COLLECTION_TYPE_NAME;
	}
	return type_name;
}

/**
 * True only for arrays and associations, the same cases that getTypeName maps to
 * COLLECTION_TYPE_NAME.
 */
public static boolean isTypeCollection(NdTemplateRepositorySrlGenericType gen_type)
{
	boolean result = false;
	if (gen_type instanceof NdTemplateRepositorySrlArray)
	{
		result = true;
	}
	else if (gen_type instanceof NdTemplateRepositorySrlAssociation)
	{
		result = true;
	}
	return result;
}

/**
 * The object's type name is resolved from the object's parent directory for an entity, or from its
 * containing ruleset's parent directory for a ruleset item. Other object kinds give null. A found
 * element that is not a class entity fails the cast.
 */
public static NdTemplateRepositorySrlClassEntity getClassType(NdTemplateRepositorySrlNamedObject object) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlClassEntity class_entity = null;
	String class_name = getTypeName(object.getSrlGenericType());
	if (object instanceof NdTemplateRepositorySrlNamedObjectEntity)
	{
		class_entity = (NdTemplateRepositorySrlClassEntity) lookupElement(class_name, ((NdTemplateRepositorySrlNamedObjectEntity) object).getParentDirectory());
	}
	else if (object instanceof NdTemplateRepositorySrlNamedObjectRulesetItem)
	{
		class_entity = (NdTemplateRepositorySrlClassEntity) lookupElement(class_name, ((NdTemplateRepositorySrlNamedObjectRulesetItem) object).getContainingRuleset().getParentDirectory());
	}
	return class_entity;
}

/**
 * The superclass is named by the class's own generic type and resolved from the class's parent
 * directory; a null lookup result means the class has no parent.
 */
public static NdTemplateRepositorySrlClassEntity getClassParent(NdTemplateRepositorySrlClassEntity sub_class) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlClassEntity class_parent = null;
	Object parent_obj = lookupElement(getTypeName(sub_class.getSrlGenericType()), sub_class.getParentDirectory());
	class_parent = (NdTemplateRepositorySrlClassEntity) parent_obj;
	return class_parent;
}

/**
 * Returns ancestors nearest first, excluding the class itself. For example, if C extends B and B
 * extends A, C gives [B, A], and A gives an empty array.
 */
public static NdTemplateRepositorySrlClassEntity[] getClassParents(NdTemplateRepositorySrlClassEntity klass) throws NdTemplateRepositoryQueryException
{
	Vector parents = new Vector();
	NdTemplateRepositorySrlClassEntity parent = getClassParent(klass);
	if (parent != null)
	{
		parents.addElement(parent);
		getClassParents(parent, parents);
	}
	NdTemplateRepositorySrlClassEntity[] results = new NdTemplateRepositorySrlClassEntity[parents.size()];
	parents.copyInto(results);
	return results;
}

/**
 * Prepends the object's own class to that class's ancestors. For an object of class C above, the
 * result is [C, B, A]. The object must resolve to a class, because the result is passed straight
 * to getClassParents.
 */
public static NdTemplateRepositorySrlClassEntity[] getClassParents(NdTemplateRepositorySrlNamedObject obj) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlClassEntity[] results = null;
	NdTemplateRepositorySrlClassEntity klass = getClassType(obj);
	NdTemplateRepositorySrlClassEntity[] parents =  getClassParents(klass);
	results = new NdTemplateRepositorySrlClassEntity[parents.length + 1];
	results[0] = klass;
	System.arraycopy(parents, 0, results, 1, parents.length);
	return results;
}

/**
 * Unlike getElementFromElement, a directory is resolved by path through the directory itself
 * rather than by scanning nested rulesets. Region directories are tried in order until one returns
 * non-null.
 */
public static Object lookupElement(String name, NdTemplateRepositoryElement elem) throws NdTemplateRepositoryQueryException
{
	Object result = null;
	if (elem instanceof NdTemplateRepositoryRegion)
	{
		try
		{
			NdTemplateRepositoryDirectory dirs[] = ((NdTemplateRepositoryRegion) elem).getDirectories();
			for (int dr = 0; dr < dirs.length && result == null; dr++)
			{
				NdTemplateRepositoryDirectory dir = dirs[dr];
				if (dir != null)
					result = lookupElementFromDirectory(name, dir);
			}
		}
		catch (NdTemplateRepositoryException ex)
		{
			throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("ErrorGettingDirectoryFromRegion", elem.getElementName()), ex);
		}
	}   
	else if (elem instanceof NdTemplateRepositoryDirectory)
	{
		result = lookupElementFromDirectory(name, (NdTemplateRepositoryDirectory) elem);
	}   
	else if (elem instanceof NdTemplateRepositorySrlRulesetEntity)
	{
		result = lookupElementFromRuleset(name, (NdTemplateRepositorySrlRulesetEntity) elem);
	}
	return result;
}


/**
 * If nothing is registered under the collection name, an array or association type is returned
 * itself, so callers still get a non-null type for collections.
 */
public static Object lookupElement(NdTemplateRepositorySrlGenericType gen_type, NdTemplateRepositoryElement elem) throws NdTemplateRepositoryQueryException
{
	String type_name = getTypeName(gen_type);
	Object result = lookupElement(type_name, elem);
	if (result == null && isTypeCollection(gen_type))
	{
		result = gen_type;
	}
	return result;
}

/**
 * Own properties are checked before inherited ones, so the nearest declaration along the parent
 * chain wins.
 */
public static NdTemplateRepositorySrlProperty lookupProperty(NdTemplateRepositorySrlClassEntity klass, String name) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlProperty prop = null;
	NdTemplateRepositorySrlProperty[] props = klass.getSrlProperties();
	prop = findProperty(props, name);
	if (prop == null)
	{
		NdTemplateRepositorySrlClassEntity parent = getClassParent(klass);
		if (parent != null)
		{
			prop = lookupProperty(parent, name);
		}
	}
	return prop;
}


/**
 * The object's own slots take precedence over properties declared on its class or that class's
 * ancestors.
 */
public static NdTemplateRepositorySrlProperty lookupProperty(NdTemplateRepositorySrlNamedObject object, String name) throws NdTemplateRepositoryQueryException
{
	NdTemplateRepositorySrlProperty prop = null;
	NdTemplateRepositorySrlProperty[] slots = object.getSrlProperties();
	prop = findProperty(slots, name);
	if (prop == null)
	{
		NdTemplateRepositorySrlClassEntity klass = getClassType(object);
		if (klass != null)
		{
			prop = lookupProperty(klass, name);
		}
	}
	return prop;
}

/**
 * Identical arguments are assignable. Otherwise the target is reduced to a class and compared by
 * reference against the source's chain. That chain excludes a class source but includes a named
 * object's own class. So an object of class C is assignable to C and to another object of class C,
 * but class C reaches C only through identity. Failure to build the source chain returns false,
 * while failure to resolve the target's class propagates.
 */
public static boolean upwardAssignableTo(Object from_type, Object to_type) throws NdTemplateRepositoryQueryException
{
	boolean result = false;
	NdTemplateRepositorySrlClassEntity[] parents = null;
	NdTemplateRepositorySrlClassEntity frm;
	NdTemplateRepositorySrlClassEntity too = null;
	if (to_type instanceof NdTemplateRepositorySrlClassEntity || to_type instanceof NdTemplateRepositorySrlNamedObject)
	{
		if (from_type instanceof NdTemplateRepositorySrlClassEntity || from_type instanceof NdTemplateRepositorySrlNamedObject)
		{
			if (from_type == to_type)
			{
				result = true;
			}
			else
			{
				if (to_type instanceof NdTemplateRepositorySrlClassEntity)
				{
					too = (NdTemplateRepositorySrlClassEntity) to_type;
				}
				else if (to_type instanceof NdTemplateRepositorySrlNamedObject)
				{
					too = getClassType((NdTemplateRepositorySrlNamedObject) to_type);
				}
				else
				{
					System.err.println("DEBUG: Can't handle to type " + to_type.getClass().getName());
				}

				if (from_type instanceof NdTemplateRepositorySrlClassEntity)
				{
					frm = (NdTemplateRepositorySrlClassEntity) from_type;
					try
					{
						parents = getClassParents(frm);
					} 
					catch (NdTemplateRepositoryQueryException ex)
					{
						System.err.println("DEBUG: Can't get parent classes from " + frm);
						return false;
					}
				}
				else if (from_type instanceof NdTemplateRepositorySrlNamedObject)
				{
					NdTemplateRepositorySrlNamedObject frm_obj = (NdTemplateRepositorySrlNamedObject) from_type;
					try
					{
						parents = getClassParents(frm_obj);
					} 
					catch (NdTemplateRepositoryQueryException ex)
					{
						System.err.println("DEBUG: Can't get class or parent classes from " + frm_obj);
						return false;
					}
				}
				
				// parents is set here because the source is a class entity or a named object at
				// this point; the match uses reference identity.
				for (int i = 0; i < parents.length; i++)
				{
					if (parents[i] == too)
					{
						result = true;
						break;
					}
				}
			}
		}
	}
	return result;
}


/**
 * Loads a class by name, failing with NoClassDefFoundError if it is missing.
 */
static Class loadClass(String name)
{
  try
  {
    // Class.forName resolves the name through the class loader of this utility class.
    return Class.forName(name);
  }
  catch(ClassNotFoundException cnfe)
  {
    throw new NoClassDefFoundError(cnfe.getMessage());
  }
}

}
