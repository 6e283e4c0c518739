package com.quarilix.template.repository.query.filter;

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

public class NdTemplateRepositoryQueryFilterCommandUtilities
{
	/**
	 * Private Definitions
	 */
	private static final String SYSTEM_ELEMENT_NAME = "System";
	private static final String COLLECTION_TYPE_NAME = "collection";
	private static final String OBJECT_TYPE_NAME = "object";


	//
	// PROTECTED CLASS METHODS
	//

	protected static void getClassParents(NdTemplateRepositorySrlClassEntity entity, Vector parentVector) throws NdTemplateRepositoryQueryException
// Internal method used to recursively get all parent classes of a Class
//
{
	NdTemplateRepositorySrlClassEntity classEntity = null;

	// The chain is built nearest parent first. Each found parent is appended before its own parent
	// is looked up, so the vector keeps that order.
	classEntity = getClassParent(entity);
	if (null != classEntity) {
		parentVector.addElement(classEntity);
		getClassParents(classEntity, parentVector);
	}
	return;
}

protected static Object lookupElementFromDirectory(String elementName, NdTemplateRepositoryDirectory rooDir) throws NdTemplateRepositoryQueryException
// Use this method to get an object in a given directory.
//
{
	NdTemplateRepositoryPath path = null;
	Object retObject = null;

	try {
		// elementName is parsed as a repository path and resolved relative to rooDir, so it may
		// name a nested element.
		path = new NdTemplateRepositoryPath(elementName);
		retObject = rooDir.lookupElement(path);
	} catch (NdTemplateRepositoryException rexp) {
		// Repository failures, such as a bad path or a failed lookup, are rethrown as query
		// exceptions that carry the element name.
		throw new NdTemplateRepositoryQueryException(NdStrings.formatString("CantFindElement", elementName), rexp);
	}
	return retObject;
}

public static Object lookupElementFromRuleset(String elemName, NdTemplateRepositorySrlRulesetEntity rootDir)
// Use this method to find and extract an object from a ruleset.
//
{
	NdTemplateRepositorySrlRulesetItem foundItem = null;
	NdTemplateRepositorySrlRulesetItem[] rulesetItemArray = null;

	rulesetItemArray = rootDir.getSrlRulesetItems();
	// Only the first item whose name equals elemName is returned. If none matches, the result is
	// null.
	for (int i = 0; i < rulesetItemArray.length; i++) {
		NdTemplateRepositorySrlRulesetItem item = null;
		item = rulesetItemArray[i];
		if (item != null && item.getName() != null && item.getName().equals(elemName)) {
			foundItem = item;
			break;
		}
	}
	return (Object)foundItem;
}

protected static NdTemplateRepositorySrlProperty findProperty(NdTemplateRepositorySrlProperty[] srlArray, String propName)
// Finds the property with the given name in an array of properties.
//
{
	NdTemplateRepositorySrlProperty matchProp = null;
	int arrayLength = 0;

	// A null property array is treated as empty, so the result is null rather than an exception.
	arrayLength = ((srlArray == null) ? 0 : srlArray.length);
	for (int i = 0; i < arrayLength; i++) {
		NdTemplateRepositorySrlProperty aProp;
		aProp = srlArray[i];
		if (aProp.getName().equals(propName)) {
			matchProp = aProp;
			break;
		}
	}
	return matchProp;
}

//
// PROTECTED CLASS METHODS
//

protected static Object getElementFromDir(String elemName, NdTemplateRepositoryDirectory targetDir) throws NdTemplateRepositoryQueryException
// This method is used to get an object in a given directory.
//
{
	NdTemplateRepositoryElement[] elemArray = null;
	Object retObject = null;

	try {
		elemArray = targetDir.getElements();
		for (int i = 0; i < elemArray.length && retObject == null; i++) {
			NdTemplateRepositoryElement anElem = null;
			anElem = elemArray[i];
			// Directories named "System" are never searched.
			if (anElem instanceof NdTemplateRepositoryDirectory &&
				!((NdTemplateRepositoryDirectory)anElem).getElementName().equals(SYSTEM_ELEMENT_NAME)) {
				retObject = getElementFromDir(elemName, (NdTemplateRepositoryDirectory)anElem);
			}
			else if (anElem instanceof NdTemplateRepositorySrlRulesetEntity) {
				NdTemplateRepositorySrlRulesetEntity anEntity = null;
				anEntity = (NdTemplateRepositorySrlRulesetEntity)anElem;
				retObject = lookupElementFromRuleset(elemName, anEntity);
			}
		}
	} catch (NdTemplateRepositoryException rexp) {
		throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingElementsFromDirectory", targetDir.getElementName()), rexp);
	}
	return retObject;
}

public static Object getElementFromElement(String elemName, NdTemplateRepositoryElement anElem) throws NdTemplateRepositoryQueryException
// This method is used to get an object in a given region, directory or ruleset.
//
{
	Object retObject = null;

	if (anElem instanceof NdTemplateRepositoryRegion) {
		try {
			NdTemplateRepositoryRegion targetRegion = (NdTemplateRepositoryRegion)anElem;
			NdTemplateRepositoryDirectory[] dirArray = targetRegion.getDirectories();
			for (int j = 0; j < dirArray.length && retObject == null; j++) {
				NdTemplateRepositoryDirectory targetDir = dirArray[j];
				if (targetDir != null)
					retObject = getElementFromDir(elemName, targetDir);
			}
		} catch (NdTemplateRepositoryException rexp) {
			throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", anElem.getElementName()), rexp);
		}
	} else if (anElem instanceof NdTemplateRepositoryDirectory) {
		retObject = getElementFromDir(elemName, (NdTemplateRepositoryDirectory)anElem);
	} else if (anElem instanceof NdTemplateRepositorySrlRulesetEntity) {
		NdTemplateRepositorySrlRulesetEntity anEntity = null;
		anEntity = (NdTemplateRepositorySrlRulesetEntity)anElem;
		retObject = lookupElementFromRuleset(elemName, anEntity);
	}
	return retObject;
}

public static void getElementsFromRuleset(NdTemplateRepositorySrlRulesetEntity rootDir, Class elemClass, Vector elementV)
// This method is used to find and extract objects from a ruleset.
//
{
	NdTemplateRepositorySrlRulesetItem[] rulesetItemArray = null;
	rulesetItemArray = rootDir.getSrlRulesetItems();
	for (int i = 0; i < rulesetItemArray.length; i++) {
		NdTemplateRepositorySrlRulesetItem item = null;
		item = rulesetItemArray[i];
		if (elemClass.isInstance(item))
			elementV.addElement(item);
	}
	return;
}

public static void getElementsFromDir(NdTemplateRepositoryDirectory rootDir, Class elemClass, Vector elementV) throws NdTemplateRepositoryQueryException
// This method is used to get a vector of objects that are contained in a directory
//
{
	NdTemplateRepositoryElement[] elemArray = null;

	try {
		elemArray = rootDir.getElements();
		for (int i = 0; i < elemArray.length; i++) {
			NdTemplateRepositoryElement anElem = null;
			anElem = elemArray[i];
			// The elemClass test comes first. A directory that is itself an instance of elemClass
			// is collected and not descended into. Directories named "System" are skipped
			// entirely.
			if (elemClass.isInstance(anElem)) {
				elementV.addElement(anElem);
			} else if (anElem instanceof NdTemplateRepositoryDirectory &&
				!((NdTemplateRepositoryDirectory)anElem).getElementName().equals(SYSTEM_ELEMENT_NAME)) {
				getElementsFromDir((NdTemplateRepositoryDirectory)anElem, elemClass, elementV);
			} else if (anElem instanceof NdTemplateRepositorySrlRulesetEntity) {
				NdTemplateRepositorySrlRulesetEntity anEntity = null;
				anEntity = (NdTemplateRepositorySrlRulesetEntity)anElem;
				// Matching ruleset items are appended to the same vector. Results therefore
				// accumulate in traversal order across directories and rulesets.
				getElementsFromRuleset(anEntity, elemClass, elementV);
			}
		}
		return;
	} catch (NdTemplateRepositoryException rexp) {
		throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingElementsFromDirectory", rootDir.getElementName()), rexp);
	}
}

public static Vector getElements(NdTemplateRepositoryElement anElem, Class elemClass)
	throws NdTemplateRepositoryQueryException
// This method is used to get a vector of objects that are contained in a region, directory or ruleset
//
{
	Vector retVec = null;

	retVec = new Vector();
	// Any element that is not a region, directory or ruleset yields an empty vector, not null.
	if (anElem instanceof NdTemplateRepositoryRegion) {
		try {
			NdTemplateRepositoryRegion targetRegion = (NdTemplateRepositoryRegion)anElem;
			NdTemplateRepositoryDirectory[] dirArray = targetRegion.getDirectories();

			for (int j = 0; j < dirArray.length; j++) {
				NdTemplateRepositoryDirectory targetDir = dirArray[j];
				if (targetDir != null)
					getElementsFromDir(targetDir, elemClass, retVec);
			}
			return retVec;
		} catch (NdTemplateRepositoryException rexp) {
			throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", anElem.getElementName()), rexp);
		}
	} else if (anElem instanceof NdTemplateRepositoryDirectory) {
		getElementsFromDir((NdTemplateRepositoryDirectory)anElem, elemClass, retVec);
	} else if (anElem instanceof NdTemplateRepositorySrlRulesetEntity) {
		getElementsFromRuleset((NdTemplateRepositorySrlRulesetEntity)anElem, elemClass, retVec);
	}
	return retVec;
}

public static String getTypeName(NdTemplateRepositorySrlGenericType srlType)
// Gets the actual name of the type by asking the type object itself
// if it is defined by a name, or returns "collection" for arrays and
// associations. Returns null for any other type.
{
	String typeName = null;

	// Named types give their own name. Arrays and associations both give "collection". Any other
	// generic type gives null.
	if (srlType instanceof NdTemplateRepositorySrlType) {
		typeName = ((NdTemplateRepositorySrlType)srlType).getName();
	} else if (srlType instanceof NdTemplateRepositorySrlArray) {
		typeName = COLLECTION_TYPE_NAME;
	} else if (srlType instanceof NdTemplateRepositorySrlAssociation) {
		typeName = COLLECTION_TYPE_NAME;
	}
	return typeName;
}

public static boolean isTypeCollection(NdTemplateRepositorySrlGenericType srlType)
// Returns true if a srl type is an array or association.
//
{
	boolean isCollection = false;
	if (srlType instanceof NdTemplateRepositorySrlArray ||
		srlType instanceof NdTemplateRepositorySrlAssociation)
		isCollection = true;
	return isCollection;
}

public static NdTemplateRepositorySrlClassEntity getClassType(NdTemplateRepositorySrlNamedObject srlObject)
	throws NdTemplateRepositoryQueryException
// Gets the class of a srl named object.
//
{
	NdTemplateRepositorySrlClassEntity clsEntity = null;
	Object tmpObject = null;
	NdTemplateRepositorySrlGenericType diffType = null;
	String stringType = null;

	// The class is found by looking up the object's type name. For a plain entity the search
	// starts at its own parent directory. For a ruleset item it starts at the parent directory of
	// the containing ruleset. Any other kind of named object yields null.
	diffType = srlObject.getSrlGenericType();
	stringType = getTypeName(diffType);
	if (srlObject instanceof NdTemplateRepositorySrlNamedObjectEntity) {
		NdTemplateRepositorySrlNamedObjectEntity objEntity;
		NdTemplateRepositoryDirectory anDir = null;
		objEntity = (NdTemplateRepositorySrlNamedObjectEntity)srlObject;
		anDir = objEntity.getParentDirectory();
		tmpObject = lookupElement(stringType, anDir);
		clsEntity = (NdTemplateRepositorySrlClassEntity)tmpObject;
	} else if (srlObject instanceof NdTemplateRepositorySrlNamedObjectRulesetItem) {
		NdTemplateRepositorySrlNamedObjectRulesetItem rulesetItem;
		NdTemplateRepositorySrlRulesetEntity anEntity = null;
		NdTemplateRepositoryDirectory anDir = null;
		rulesetItem = (NdTemplateRepositorySrlNamedObjectRulesetItem)srlObject;
		anEntity = rulesetItem.getContainingRuleset();
		anDir = anEntity.getParentDirectory();
		tmpObject = lookupElement(stringType, anDir);
		clsEntity = (NdTemplateRepositorySrlClassEntity)tmpObject;
	}
	return clsEntity;
}

public static NdTemplateRepositorySrlClassEntity getClassParent(NdTemplateRepositorySrlClassEntity classEntity)
	throws NdTemplateRepositoryQueryException
// Gets the direct parent class of a class.
//
{
	NdTemplateRepositorySrlClassEntity clsEntity = null;
	NdTemplateRepositoryDirectory anDir = null;
	NdTemplateRepositorySrlGenericType diffType = null;
	String stringType = null;
	
	// A class entity's generic type names its parent class. That name is resolved from the
	// directory that contains the class.
	diffType = classEntity.getSrlGenericType();
	stringType = getTypeName(diffType);
	anDir = classEntity.getParentDirectory();
	clsEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(stringType, anDir);
	return clsEntity;
}

public static NdTemplateRepositorySrlClassEntity[] getClassParents(NdTemplateRepositorySrlClassEntity startEntity)
	throws NdTemplateRepositoryQueryException
// Returns the chain of parent classes of a class, nearest parent first.
//
{
	NdTemplateRepositorySrlClassEntity[] retEntityArray = null;
	Vector parentVector = null;
	NdTemplateRepositorySrlClassEntity classEntity = null;

	parentVector = new Vector();
	classEntity = getClassParent(startEntity);
	if (null != classEntity) {
		parentVector.addElement(classEntity);
		getClassParents(classEntity, parentVector);
	}
	// An empty array, not null, is returned when the class has no parent.
	retEntityArray = new NdTemplateRepositorySrlClassEntity[parentVector.size()];
	parentVector.copyInto(retEntityArray);
	return retEntityArray;
}

public static NdTemplateRepositorySrlClassEntity[] getClassParents(NdTemplateRepositorySrlNamedObject srlObject)
	throws NdTemplateRepositoryQueryException
// Method used to get parent chain up to (and including) this item's
// direct Class.  This method returns an array of parent classes.
//
{
	NdTemplateRepositorySrlClassEntity[] retEntityArray = null;
	NdTemplateRepositorySrlClassEntity objectClass = null;

	objectClass = getClassType(srlObject);
	retEntityArray = getClassParents(objectClass);
	NdTemplateRepositorySrlClassEntity[] tmpArray = null;
	// The object's own class goes at index 0, ahead of its ancestors. For example, an object of
	// class B, where B's parent is A, gives [B, A].
	tmpArray = new NdTemplateRepositorySrlClassEntity[retEntityArray.length + 1];
	tmpArray[0] = objectClass;
	System.arraycopy(retEntityArray, 0, tmpArray, 1, retEntityArray.length);
	return tmpArray;
}

public static Object lookupElement(String elemName, NdTemplateRepositoryElement rootElement)
	throws NdTemplateRepositoryQueryException
// Use this method to get an object in a given region, directory or ruleset.
//
{
	Object retObject = null;

	if (rootElement instanceof NdTemplateRepositoryRegion) {
		try {
			NdTemplateRepositoryRegion targetRegion = (NdTemplateRepositoryRegion)rootElement;
			NdTemplateRepositoryDirectory[] dirArray = targetRegion.getDirectories();
			for (int j = 0; j < dirArray.length && retObject == null; j++) {
				NdTemplateRepositoryDirectory targetDir = dirArray[j];
				if (targetDir != null)
					retObject = lookupElementFromDirectory(elemName, targetDir);
			}
		} catch (NdTemplateRepositoryException rexp) {
			throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", rootElement.getElementName()), rexp);
		}
	} else if (rootElement instanceof NdTemplateRepositoryDirectory) {
		retObject = lookupElementFromDirectory(elemName, (NdTemplateRepositoryDirectory)rootElement);
	} else if (rootElement instanceof NdTemplateRepositorySrlRulesetEntity) {
		NdTemplateRepositorySrlRulesetEntity rulesetEntity = null;
		rulesetEntity = (NdTemplateRepositorySrlRulesetEntity)rootElement;
		retObject = lookupElementFromRuleset(elemName, rulesetEntity);
	}
	return retObject;
}

public static Object lookupElement(NdTemplateRepositorySrlGenericType srlType, NdTemplateRepositoryElement rootElement)
	throws NdTemplateRepositoryQueryException
// Use this method to get an object in a given region, directory or ruleset.
//
{
	Object retObject = null;
	String elemName = null;

	elemName = getTypeName(srlType);
	retObject = lookupElement(elemName, rootElement);
	// Array and association types have no element of their own under the name "collection". When
	// nothing is found, the type object itself is returned, so collections still resolve to
	// something non-null.
	if (null == retObject && isTypeCollection(srlType))
		retObject = srlType;
	return retObject;
}

public static NdTemplateRepositorySrlProperty lookupProperty(NdTemplateRepositorySrlClassEntity classEntity, String propName)
	throws NdTemplateRepositoryQueryException
// Method to lookup an property defined in a class.  If the property
// is not directly on the class, then this method looks up the parent
// class chain looking for the property until found or there are no more
// parent classes in which case it returns null for not found.
//
{
	NdTemplateRepositorySrlProperty matchProp = null;
	NdTemplateRepositorySrlProperty[] srlArray = null;

	// The class's own properties are searched first, then each ancestor in turn. The nearest
	// definition therefore shadows any deeper one with the same name.
	srlArray = classEntity.getSrlProperties();
	matchProp = findProperty(srlArray, propName);
	if (null == matchProp) {
		NdTemplateRepositorySrlClassEntity superClass = null;
		superClass = getClassParent(classEntity);
		if (null != superClass) {
			matchProp = lookupProperty(superClass, propName);
		}
	}
	return matchProp;
}

public static NdTemplateRepositorySrlProperty lookupProperty(NdTemplateRepositorySrlNamedObject object, String propName)
	throws NdTemplateRepositoryQueryException
// Method to lookup a property defined on a named object.  If the property
// is not directly on the object, then it is looked up on the object's class.
//
{
	NdTemplateRepositorySrlProperty matchProp = null;

	// Properties set directly on the object take precedence over those declared by its class or
	// its ancestors.
	matchProp = findProperty(object.getSrlProperties(), propName);
	if (null == matchProp) {
		NdTemplateRepositorySrlClassEntity objectClass = null;
		objectClass = getClassType(object);
		if (null != objectClass) {
			matchProp = lookupProperty(objectClass, propName);
		}
	}
	return matchProp;
}

public static boolean upwardAssignableTo(Object fromObject, Object toType) throws NdTemplateRepositoryQueryException
// Checks to see if fromObject is sub type or instance of the toType object.
//
{
	NdTemplateRepositorySrlClassEntity[] parentArray = null;

	// First lets see if the fromObject is either a Class or Object
	if ((fromObject instanceof NdTemplateRepositorySrlClassEntity) ||
		(fromObject instanceof NdTemplateRepositorySrlNamedObject)) {
		if (toType instanceof NdTemplateRepositorySrlClassEntity ||
			toType instanceof NdTemplateRepositorySrlNamedObject) {
			NdTemplateRepositorySrlClassEntity toClass = null;
			// All matches here are by reference (==), not equals. The same repository entity must
			// be seen as the same instance for a match to succeed.
			if (fromObject == toType)
				return true;
			if (toType instanceof NdTemplateRepositorySrlClassEntity) {
				toClass = (NdTemplateRepositorySrlClassEntity)toType;
			} else if (toType instanceof NdTemplateRepositorySrlNamedObject) {
				NdTemplateRepositorySrlNamedObject toObject = null;
				toObject = (NdTemplateRepositorySrlNamedObject)toType;
				// A named object target is reduced to its class, so the test asks whether
				// fromObject is of that object's type.
				toClass = getClassType(toObject);
			} else {
				System.err.println("DEBUG: Can't handle to type " + toType.getClass().getName());
			}
			parentArray = new NdTemplateRepositorySrlClassEntity[0];
			if (fromObject instanceof NdTemplateRepositorySrlClassEntity) {
				NdTemplateRepositorySrlClassEntity fromClass = null;
				fromClass = (NdTemplateRepositorySrlClassEntity)fromObject;
				try {
					// For a class source the array holds only its ancestors. The class matches
					// itself only through the identity check above.
					parentArray = getClassParents(fromClass);
				} catch (NdTemplateRepositoryQueryException rexp) {
					System.err.println("DEBUG: Can't get parent classes from " + fromClass);
					// Failing to resolve the hierarchy answers false instead of propagating the
					// exception.
					return false;
				}
			} else if (fromObject instanceof  NdTemplateRepositorySrlNamedObject) {
				NdTemplateRepositorySrlNamedObject fromObj = null;
				fromObj = (NdTemplateRepositorySrlNamedObject)fromObject;
				try {
					// For a named object source the array starts with the object's own class. An
					// object of class B, where B's parent is A, is therefore assignable to both B
					// and A.
					parentArray = getClassParents(fromObj);
				} catch (NdTemplateRepositoryQueryException rexp) {
					System.err.println("DEBUG: Can't get class or parent classes from " + fromObj);
					return false;
				}
			}
			for (int i = 0; i < parentArray.length; i++) {
				NdTemplateRepositorySrlClassEntity aClass = null;
				aClass = parentArray[i];
				if (aClass == toClass)
					return true;
			}
		}
	}
	return false;
}


}
