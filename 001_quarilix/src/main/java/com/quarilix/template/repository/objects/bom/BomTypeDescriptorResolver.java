/*
 * Converts between type-spec strings and external type descriptors, in both directions. Parsing
 * builds a spec tree, then recurses through array and association nodes down to primitive or class
 * leaves, and wraps resolved children in collection descriptors. Formatting walks a descriptor
 * back to text, in either a spaced form or an underscore form. Classes are looked up through
 * getBomSupport or getClassResolver, which subclasses supply. The collection classes are loaded by
 * name on first use and cached in static fields that every instance shares.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

abstract class BomTypeDescriptorResolver {

	/**
	 * Each spaced prefix or infix has an underscore twin, and the snake flag picks between them
	 * when names are formatted.
	 */
	private static final String ASSOCIATION_FROM_PREFIX = "association from ";
	private static final String ASSOCIATION_FROM_SNAKE_PREFIX = "association_from_";
	private static final String ASSOCIATION_TO_INFIX = " to ";
	private static final String ASSOCIATION_TO_SNAKE_INFIX = "_to_";
	private static final String FIXED_PREFIX = "fixed ";
	private static final String FIXED_SNAKE_PREFIX = "fixed_";
	private static final String ARRAY_OF_PREFIX = "array of ";
	private static final String ARRAY_OF_SNAKE_PREFIX = "array_of_";
	/**
	 * These start as null and are filled by loadClass the first time a fixed array, a modifiable
	 * array or an association is resolved or formatted. From then on they are reused by every
	 * instance.
	 */
	static Class indexedCollectionClass;
	static Class modifiableIndexedCollectionClass;
	static Class keyedCollectionClass;

	/**
	 * Both lookup sources return null here. resolvePrimitiveOrClass skips any source that is null,
	 * so in this form only primitives and the two object names can be resolved.
	 */
	NdPromBomSupport getBomSupport() {
		return null;
	}

	BomRegistry getClassResolver() {
		return null;
	}

	/**
	 * A null name gives null. A name the spec parser rejects surfaces as NdTypeParsingException.
	 * An internal collection class name is first turned into its display name, because the parser
	 * works on logical type names.
	 */
	NdExternalTypeDescriptor parseTypeDescriptor(String typeName) throws NdRomException, NdTypeParsingException {
		NdExternalTypeDescriptor retval;

		if (typeName == null) {
			retval = null;
		} // if
		else {
			if (NdCollection.isCollectionName(typeName)) {
				// convert from internal collection class name to logical type name
				typeName = NdCollection.getCollectionDisplayName(typeName);
			} // if
			retval = resolveTypeContent(ContentTypeSpecs.parseTypeSpec(typeName));
		} // else
		return retval;
	}

	/**
	 * The snake flag selects the underscore forms. For example, an association keyed by K holding
	 * V formats as "association from K to V", or as "association_from_K_to_V" when the flag is
	 * set.
	 */
	String formatTypeName(NdExternalTypeDescriptor desc, boolean generateSnakeName) throws NdRomException {
		StringBuffer buffer;

		buffer = new StringBuffer();
		appendTypeName(desc, buffer, generateSnakeName);
		return buffer.toString();
	}

	/**
	 * A name with neither the spaced array prefix nor the spaced association prefix is returned
	 * alone. Any other name is parsed, and each "type" node found is returned as formatted text in
	 * visit order.
	 */
	String[] splitTypeNames(String contextTypeName) throws NdRomException {
		String[] retval;

		if ((contextTypeName.indexOf(ARRAY_OF_PREFIX) == -1) && (contextTypeName.indexOf(ASSOCIATION_FROM_PREFIX) == -1)) {
			retval = new String[] { contextTypeName };
		} // if
		else {
			retval = new TypeNameCollector().collectTypeNames(contextTypeName);
		} // else
		return retval;
	}

	/**
	 * Array nodes are tested before association nodes, and anything else is taken to be a leaf.
	 */
	private NdExternalTypeDescriptor resolveTypeContent(NdNamedContent content) throws NdTypeParsingException, NdRomException {
		if (ContentTypeSpecs.isArray(content)) {
			return resolveArrayType(content);
		} // if
		else if (ContentTypeSpecs.isAssociation(content)) {
			return resolveAssociationType(content);
		} // else if
		else {
			return resolvePrimitiveOrClass(content);
		} // else
	}

	/**
	 * Lookup order: primitive table, then exact "object" and "Object", then BOM support. The class
	 * resolver is consulted only when BOM support is null, not when BOM support merely finds
	 * nothing. A name no source recognises gives null, and a class import failure is rethrown as
	 * NdRomException.
	 */
	private NdExternalTypeDescriptor resolvePrimitiveOrClass(NdNamedContent typeContent) throws NdTypeParsingException, NdRomException {
		NdExternalTypeDescriptor retval;
		NdExternalClass bomClass;

		String name = ContentTypeSpecs.formatSpecOptions(typeContent, true, false);
		retval = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(name);
		if ( retval == null ) {
			if ( name.equals("object") ) {
				retval = NdAdvisorInternalTypeDescriptor.DESC_LITTLE_OBJECT;
			} // if
			else if ( name.equals("Object") ) {
				retval = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
			} // else if
			else if ( getBomSupport() != null ) 
			{
				bomClass = getBomSupport().getBomClass(name);
				if (bomClass != null) {
					retval = bomClass.getImplementationClass();
				} // if
			} // else if
			else if ( getClassResolver() != null ) {
				try {
					bomClass = getClassResolver().findExternalClass(name);
					if (bomClass != null) {
						retval = bomClass.getImplementationClass();
					} // if
				} // try
				catch (NdClassImportException exc) {
					throw new NdRomException(exc);
				} // catch
			} // else if
		} // if
		return retval;
	}

	/**
	 * The element type is resolved first. If it comes back null, the whole array type is null, and
	 * no collection class is loaded. A fixed spec maps to the indexed collection class, and
	 * anything else maps to the modifiable one.
	 */
	private NdExternalTypeDescriptor resolveArrayType(NdNamedContent typeContent) throws NdTypeParsingException, NdRomException {
		Class collClass;
		NdExternalTypeDescriptor retval;
		NdExternalTypeDescriptor contained;
		NdNamedContent childContent;

		childContent = ContentTypeSpecs.getTypeChild(typeContent);
		contained = resolveTypeContent(childContent);
		retval = null;
		if (contained != null) {
			if (ContentTypeSpecs.isFixed(typeContent)) {
				if (indexedCollectionClass == null) {
					indexedCollectionClass = loadClass("com.quarilix.objects.java.NdIndexedCollection");
					collClass = indexedCollectionClass;
				} // if
				else {
					collClass = indexedCollectionClass;
				} // else
			} // if
			else {
				if (modifiableIndexedCollectionClass == null) {
					modifiableIndexedCollectionClass = loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection");
					collClass = modifiableIndexedCollectionClass;
				} // if
				else {
					collClass = modifiableIndexedCollectionClass;
				} // else
			} // else
			retval = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(collClass, contained);
		} // if
		return retval;
	}

	/**
	 * The key is resolved before the value, and the value is not attempted when the key fails.
	 * Both must resolve, or the result is null.
	 */
	private NdExternalTypeDescriptor resolveAssociationType(NdNamedContent typeContent) throws NdTypeParsingException, NdRomException {
		NdExternalTypeDescriptor retval;
		NdExternalTypeDescriptor containedDesc, keyDesc;
		NdNamedContent childContent;
		NdNamedContent fromContent, toContent;

		fromContent = ContentTypeSpecs.getAssocFrom(typeContent);
		childContent = ContentTypeSpecs.getTypeChild(fromContent);
		keyDesc = resolveTypeContent(childContent);
		retval = null;
		if (keyDesc != null) {
			toContent = ContentTypeSpecs.getAssocTo(typeContent);
			childContent = ContentTypeSpecs.getTypeChild(toContent);
			containedDesc = resolveTypeContent(childContent);
			if (containedDesc != null) {
				if (keyedCollectionClass == null) {
					keyedCollectionClass = loadClass("com.quarilix.objects.java.NdKeyedCollection");
				} // if
				retval = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(keyedCollectionClass, containedDesc, keyDesc);
			} // if
		} // if
		return retval;
	}

	/**
	 * Inverts the parse. Null gives "null", collections recurse, and primitives and internal types
	 * use the shared name table. The two object descriptors map back to "object" and "Object". Any
	 * other descriptor is looked up as a BOM class by its implementation.
	 */
	private void appendTypeName(NdExternalTypeDescriptor type, StringBuffer retval, boolean generateSnakeName) throws NdRomException {
		if (type == null) {
			retval.append("null");
		} // if
		else if (type instanceof NdExternalCollectionTypeDescriptor) {
			appendCollectionTypeName((NdExternalCollectionTypeDescriptor) type, retval, generateSnakeName);
		} // else if
		else if ((type instanceof NdAdvisorExternalPrimitiveType) || (type instanceof NdAdvisorInternalTypeDescriptor)) {
			retval.append(PropertyTypeNames.nameOf(type));
		} // else if
		else {
			if (type.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_NDOBJECT)) {
				retval.append("object");
			} // if
			else if (type.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
				retval.append("Object");
			} // else if
			else {
				if (getBomSupport() != null) 
				{
					NdExternalClass bomClassOuter = getBomSupport().getBomClass(type);
					if ( bomClassOuter != null )
					{
						String cName = bomClassOuter.getName();
						// In snake form the internal collection class name is kept as it is.
						// Otherwise it is shown under its display name, matching what
						// parseTypeDescriptor accepts.
						if ( (!generateSnakeName) && (NdCollection.isCollectionName(cName)) ) {
							retval.append(NdCollection.getCollectionDisplayName(cName));
						} 
						else 
						{
							retval.append(cName);
						}
					}
					else {
						// A descriptor with no known BOM class is rendered through the "External"
						// message with its kind and name.
						retval.append(NdStrings.formatTwo("External", PropertyTypeNames.kindOf(type),
							PropertyTypeNames.nameOf(type)));
					} // else
				} // if
				else
				{
					try 
					{
						NdExternalClass bomClassInner = getClassResolver().findExternalClassForImplementation(type);
						if ( bomClassInner != null )
						{
							String cName = bomClassInner.getName();
							if ( (!generateSnakeName) && (NdCollection.isCollectionName(cName)) ) {
								retval.append(NdCollection.getCollectionDisplayName(cName));
							} 
							else 
							{
								retval.append(cName);
							}
						}
						else {
							retval.append(NdStrings.formatTwo("External", PropertyTypeNames.kindOf(type),
								PropertyTypeNames.nameOf(type)));
						} // else
					}
					catch (NdClassImportException exc) 
					{
						throw new NdRomException(exc);
					}
				}
			} // else
		} // else
	}

	/**
	 * The contained type is formatted before the key but appended after it. Whether a key
	 * descriptor is present alone decides between the association and array shapes.
	 */
	private void appendCollectionTypeName(NdExternalCollectionTypeDescriptor collType, StringBuffer retval,
			boolean generateSnakeName) throws NdRomException {
		NdExternalTypeDescriptor containedType;
		NdExternalTypeDescriptor keyType;
		StringBuffer valueBuffer;
		StringBuffer keyBuffer;

		valueBuffer = new StringBuffer();
		containedType = collType.getContainedTypeDescriptor();
		appendTypeName(containedType, valueBuffer, generateSnakeName);
		keyType = collType.getKeyTypeDescriptor();
		if (keyType != null) {
			keyBuffer = new StringBuffer();
			appendTypeName(keyType, keyBuffer, generateSnakeName);
			retval.append( generateSnakeName ? ASSOCIATION_FROM_SNAKE_PREFIX : ASSOCIATION_FROM_PREFIX );
			retval.append(keyBuffer);
			retval.append( generateSnakeName ? ASSOCIATION_TO_SNAKE_INFIX : ASSOCIATION_TO_INFIX );
			retval.append(valueBuffer);
		} // if
		else {
			// The indexed class is loaded here if needed, so a fixed array is recognised even when
			// nothing has been parsed yet. Other array collections get no "fixed" prefix.
			if (collType.getContainerNativeTypeDescriptor().equals(
					indexedCollectionClass == null ? indexedCollectionClass = loadClass("com.quarilix.objects.java.NdIndexedCollection")
						: indexedCollectionClass)) {
				retval.append(generateSnakeName ? FIXED_SNAKE_PREFIX : FIXED_PREFIX);
			} // if
			retval.append( generateSnakeName ? ARRAY_OF_SNAKE_PREFIX : ARRAY_OF_PREFIX );
			retval.append(valueBuffer);
		} // else
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked Error, so callers carry no
	 * checked exception for it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} // try
		catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		} // catch
	}

	/**
	 * Each splitTypeNames call creates a new collector, so typeNames never carries names over from
	 * an earlier call. A spec that fails to parse is rethrown as NdRomException.
	 */
	private static class TypeNameCollector extends NdDefaultContentVisitor {
		private Vector typeNames = new Vector();

		TypeNameCollector() {
			super();
		}

		String[] collectTypeNames(String contextTypeName) throws NdRomException {
			try {
				ContentTypeSpecs.parseTypeSpec(contextTypeName).accept(this);
			} // try
			catch (NdTypeParsingException exc) {
				throw new NdRomException(exc);
			} // catch
			catch (NdTemplateException exc) {
				// visitor errors are ignored; the names collected so far are returned
			} // catch
			String[] retval = new String[typeNames.size()];
			typeNames.copyInto(retval);
			return retval;
		}

		/**
		 * A "type" node is recorded and not descended into, so types nested inside it are not
		 * collected separately. Other nodes go to the default visitor.
		 */
		public void visit(NdNamedContent content) throws NdTemplateException {
			if (content.getName().equals("type")) {
				typeNames.addElement(ContentTypeSpecs.formatSpec(content));
			} // if
			else {
				super.visit(content);
			} // else
		}
	}

}
