/*
 * Converts SRL generic type content among three forms: entity objects, content containers and type
 * spec strings. Strings are parsed by ContentTypeSpecs and wrapped as SrlSomeType,
 * ArrayDeclaration or AssociationRule according to the kind of parsed node; containers of pure
 * text go through the same string path, while mixed containers are cloned into a "type" node.
 * Parse errors surface as NdRomRuntimeException, except in the two-argument convertToString, which
 * throws the checked NdRomException.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.RuleTypeConstants;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromEntity;

/**
 * Collection of utility methods to work with generic types.
 * 
 */
public class NdPromSrlGenericTypeContentUtil
	implements NdInnovatorConstants
{
	private static final String VOID_TYPE = "void";
	private static final String FIXED_PREFIX = "fixed ";
	private static final String ARRAY_PREFIX = "array of ";
	private static final String ASSOCIATION_PREFIX = "association from ";
	private static final String ASSOCIATION_TO = " to ";

	public static NdContentContainer convertToContentContainer(NdPromSrlGenericTypeContent srlGenericTypeContent)
	{
		NdContentContainer contentContainer = null;
		try {
			// The argument must be an AbstractPromEntity whose container is an NdNamedContent, or
			// the casts throw ClassCastException. A node named "type" is returned as is; any other
			// is formatted to spec text and wrapped in a new container holding one NdText.
			contentContainer = (NdNamedContent)((AbstractPromEntity)srlGenericTypeContent).getContentContainer();
			// Content not named "type" is converted to its type spec text
			if (!((NdNamedContent)contentContainer).getName().equals("type")) {
				String genericTypeStr = ContentTypeSpecs.formatSpec((NdNamedContent)contentContainer);
				contentContainer = new NdContentContainer();
				contentContainer.addElement(new NdText(genericTypeStr));
			}
		} catch (NdTypeParsingException ex) {
			throw new NdRomRuntimeException(ex);
		}
		return contentContainer;
	}

	public static NdPromSrlGenericTypeContent convertFromContentContainer(NdContentContainer contentContainer)
	{
		NdContentElement[] elements = contentContainer.getElements();
		StringBuffer sb = new StringBuffer();

		// Text elements are joined, e.g. "array of " and "x" give "array of x"; the first non-text
		// element sets sb to null and stops the loop, which selects the copy path below.
		for (int i=0; i<elements.length; ++i) {
			if (!(elements[i] instanceof NdText)) {
				sb = null;
				break;
			}
			NdText text = (NdText)elements[i];
			sb.append(text.getText());
		}

		NdPromSrlGenericTypeContent genericType;
		if (sb != null) {
			// Content contains only text or is empty
			genericType = convertFromString(sb.toString());
		}
		else {
			// Content contains non-text elements
			NdNamedContent namedContent = new NdNamedContent("type");
			for (int i=0; i<elements.length; ++i) {
				// Each element is cloned so the new node shares no elements with the caller's
				// container.
				namedContent.addElement((NdContentElement)elements[i].clone());
			}
			genericType = new SrlSomeType(namedContent, null);
		}
		return genericType;
	}

	public static String convertToString(NdPromSrlGenericTypeContent srlGenericTypeContent)
		throws NdRomException
	{
		return convertToString(srlGenericTypeContent, true);
	}

	public static String convertToString(NdPromSrlGenericTypeContent srlGenericTypeContent, boolean braces)
		throws NdRomException
	{
		try {
			NdNamedContent namedContent = (NdNamedContent)((AbstractPromEntity)srlGenericTypeContent)
				.getContentContainer();
			// braces goes straight to ContentTypeSpecs.formatSpecOptions; the one-argument
			// overload passes true.
			return ContentTypeSpecs.formatSpecOptions(namedContent, false, braces );
		} catch (NdTypeParsingException ex) {
			throw new NdRomException(ex);
		}
	}

	public static NdPromSrlGenericTypeContent convertFromString(String genericTypeString)
	{
		NdPromSrlGenericTypeContent genericType;
		try {
			// Null and RuleTypeConstants.NO_TYPE both mean no type and give null rather than an
			// object.
			if (genericTypeString == null || genericTypeString.equals(RuleTypeConstants.NO_TYPE)) {
				genericType = null;
			} else {
				NdNamedContent namedContent;
				if (genericTypeString.trim().length() == 0) {
					// Content is blank
					namedContent = new NdNamedContent("type");
				} else {
					String specOptions;
					// Collection names are replaced by their display name before parsing.
					if (NdCollection.isCollectionName(genericTypeString)) {
						specOptions = NdCollection.getCollectionDisplayName(genericTypeString);
					} else {
						specOptions = genericTypeString;
					}
					namedContent = ContentTypeSpecs.parseTypeSpec(specOptions);
				}
				if (ContentTypeSpecs.isType(namedContent)) {
					genericType = new SrlSomeType(namedContent, null);
				} else if (ContentTypeSpecs.isArray(namedContent)) {
					genericType = new ArrayDeclaration(namedContent, null);
				} else if (ContentTypeSpecs.isAssociation(namedContent)) {
					genericType = new AssociationRule( namedContent, null );
				} else {
					// A parsed node of none of the three kinds is rejected with the NotTypeSpec
					// message.
					throw new NdRomRuntimeException(NdStrings.format("NotTypeSpec", genericTypeString));
				}
			}
		} catch ( NdTypeParsingException ex ) {
            throw new NdRomRuntimeException(ex);
		}
		return genericType;
	}

	public static String convertToString(NdPromSrlGenericType srlGenericType)
	{
		try {
			// Works only for objects that also implement NdPromSrlGenericTypeContent; the checked
			// exception is rethrown unchecked.
			return convertToString((NdPromSrlGenericTypeContent)srlGenericType);
		} catch (NdRomException ex) {
			throw new NdRomRuntimeException(ex);
		}
	}
}
