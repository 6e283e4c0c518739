/*
 * Static helpers that find named sections inside a content container through a
 * NamedContentExtractor and turn them into names, parameter lists and a signature string.
 * findTypeContent looks for a type, then an array, then an association section, and each search
 * excludes the other two kinds plus any exclusions the caller passes. buildSignature combines the
 * name, each parameter's name and formatted type, and the formatted return type, and hands them to
 * SrlNodeFactory.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;

/**
 * Helper class for looking up content things from a providers perspective.
 */
public class ProviderContentLookup  {

private ProviderContentLookup() {}

/**
 * Exclusion lists for findTypeContent: the search for each kind leaves out the other two kinds.
 */
private static String [] typeFallbackArrayAssociation
		= { "array", "association" };
private static String [] arrayFallbackTypeAssociation
		= { "type", "association" };
private static String [] associationFallbackArrayType
		= { "array", "type" };

public static NdNamedContent findTypeContent(NdContentContainer cc, NamedContentExtractor ex, String [] disniss)
		throws NdTemplateException
{
	NdNamedContent ndType = null;
	// A null exclusion list becomes empty, so concatArrays always gets a real second array here.
	if (disniss == null) disniss = new String[0];
	NdNamedContent [] array;
	array = ex.findNamedContentsExcluding
			(cc,
			 "type",
			 concatArrays(typeFallbackArrayAssociation, disniss));
	if (array.length != 0)
		ndType =  array[0];
	// Array is tried only when no type section was found. For example, a container that holds only
	// an array section yields that array.
	if (ndType == null) {
		array = ex.findNamedContentsExcluding
				(cc,
				 "array",
				 concatArrays(arrayFallbackTypeAssociation, disniss));
		if (array.length != 0)
			ndType = array[0];
	}
	if (ndType == null) {
		array = ex.findNamedContentsExcluding
				(cc,
				 "association",
				 concatArrays(associationFallbackArrayType, disniss));
		if (array.length != 0)
			ndType = array[0];
	}
	return ndType;
}

public static NdNamedContent findNameContent
		(NdContentContainer cc, NamedContentExtractor ex)
{
	NdNamedContent [] array;
	array = ex.findNamedContentsExcluding
			(cc,
			 "name",
			 new String [] { "parameters", "ruleset-body" });
	// Only the first match is used; no match gives null.
	return ((array.length == 0) ? null : array[0]);
}

public static NdNamedContent findParametersContent
		(NdContentContainer cc, NamedContentExtractor ex)
{
	NdNamedContent [] array;
	array = ex.findNamedContents(cc, "parameters");
	return ((array.length == 0) ? null : array[0]);
}

public static NdNamedContent [] findParameterContents
		(NdContentContainer cc, NamedContentExtractor ex)
{
	NdNamedContent [] array;
	array = ex.findNamedContents(cc, "parameters");
	// Only the first parameters section is searched for parameter entries. With no such section
	// the result is an empty array, not null.
	if (array.length == 0) return new NdNamedContent[0];
	return ex.findNamedContents(array[0], "parameter");
}

public static String getNameValue
		(NdContentContainer cc, NamedContentExtractor ex)
{
	NdNamedContent ndName = findNameContent(cc, ex);
	return ((ndName == null) ? null : ex.extractText(ndName));
}

public static String buildSignature
		(NdContentContainer cc, NamedContentExtractor ex)
		throws NdTemplateException
{
	String name = getNameValue(cc, ex);
	String [] parmNames = null;
	String [] parmTypes = null;
	// When the extractor also handles unresolved content, it is passed to the formatter and
	// template-option formatting is switched on.
	NdUnresolvedContentHandler ndUnresContentHandler =
			((ex instanceof NdUnresolvedContentHandler) ? (NdUnresolvedContentHandler)ex : null);
	boolean isTemplateOption = (ndUnresContentHandler != null);

	NdNamedContent [] ndArray = findParameterContents(cc, ex);
	if (ndArray.length != 0) {
		parmNames = new String[ndArray.length];
		parmTypes = new String[ndArray.length];
		for (int i=0; i<ndArray.length; i++) {
			NdNamedContent [] options = ex.findNamedContents(ndArray[i], "name");
			// A parameter with no name section leaves a null slot, and the same holds for its
			// type, so both arrays keep one slot per parameter.
			if (options.length != 0) parmNames[i] = ex.extractText(options[0]);
			String parmType = ContentTypeSpecs.formatSpecInternal(findTypeContent(ndArray[i], ex, new String[0]), isTemplateOption, true, ndUnresContentHandler);
			if (parmType != null) parmTypes[i] = parmType;
		}
	}

	NdNamedContent ndType =
		findTypeContent(cc, ex, new String [] { "parameters", "ruleset-body" });
	String rvalueSpec = ((ndType == null) ? null : ContentTypeSpecs.formatSpecInternal(ndType, isTemplateOption, true, ndUnresContentHandler));

	boolean all = false;
	return SrlNodeFactory.buildSignature(name, parmTypes, parmNames, rvalueSpec, all);
}

/**
 * Return an array of strings containing the concatenation of the given arrays.
 * The second array may be null in which case the first array is returned verbatim.
 */
private static String [] concatArrays(String [] m, String [] n)
{
	String [] o;
	// For example, m = {array, association} and n = {parameters} give {array, association,
	// parameters}.
	if (n != null) {
		o = new String[m.length + n.length];
		System.arraycopy(m, 0, o, 0, m.length);
		System.arraycopy(n, 0, o, m.length, n.length);
	}
	else
		o = m;
	return o;
}

}
