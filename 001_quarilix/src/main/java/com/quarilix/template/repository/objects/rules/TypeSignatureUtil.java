/*
 * Static helpers that inspect type signature strings by parsing them with ContentTypeSpecs into a
 * named content tree. They classify the tree as plain type, array or association, count array
 * nesting, and pull out base, key and element types. Every parse failure is caught and turned into
 * a neutral result (false, -1, null or the input unchanged), so callers never see
 * NdTypeParsingException. Two helpers, isAssociationType and getAssociationTarget, work on the raw
 * text instead of the parsed tree.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.RuleTypeNames;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;

public final class TypeSignatureUtil
{
	private TypeSignatureUtil()
	{
	}
	public static boolean isAssociationKeyword(String token)
	{
		return RuleTypeNames.ASSOCIATION.equals(token);
	}
	public static boolean isKnownType(String type)
	{
		String [] knownTypes = RuleTypeNames.KNOWN_TYPES;
		for(int i = 0; i < knownTypes.length; i++)
		{
			if(knownTypes[i].equals(type))
				return true;
		}
		return false;
	}
	public static boolean isValidTypeFor(NdPromProject project, String type)
	{
		// Names outside the known list are valid only in a rules project whose business object
		// model maps them to an enumeration; every other name, or any name in a non-rules project,
		// passes.
		if(!isKnownType(type) && project instanceof NdPromRulesProject)
		{
			return ((NdPromRulesProject) project)
				.getBomSupport().getBomClass(type) instanceof NdPromEnumeration;
		}
		return true;
	}
	/**
		Returns base component of a type signature, ignoring array and
		association clauses.
	*/
	public static String getBaseTypeName(String signature)
	{
		try
		{
			NdNamedContent type = unwrapAll
				(ContentTypeSpecs.parseTypeSpec(signature));
			// If the unwrapped node is not a plain type, the original signature is returned
			// unchanged.
			if(!ContentTypeSpecs.isType(type))
				return(signature);
			else
				return(ContentTypeSpecs.formatTypeSpec(type));
		}
		catch(NdTypeParsingException ex)
		{
			return(signature);
		}
	}
	private static NdNamedContent unwrapAll(NdNamedContent aType)
	{
		try
		{
			// Peels arrays to their element and associations to their target type, repeating until
			// a non-container node is reached.
			if(ContentTypeSpecs.isArray(aType))
				return(unwrapAll(ContentTypeSpecs.getTypeChild(aType)));
			else if(ContentTypeSpecs.isAssociation(aType))
				return(unwrapAll
					(ContentTypeSpecs.getTypeChild(ContentTypeSpecs.
					    getAssocTo(aType))));
			else
				return(aType);
		}
		catch(NdTypeParsingException ex)
		{
			return(aType);
		}
	}
	public static boolean isReferenceType(String typeSpec)
	{
		try
		{
			NdNamedContent type=ContentTypeSpecs.parseTypeSpec(typeSpec);
			// A depth other than -1 means a plain type or a nest of arrays over one, which never
			// counts as a reference type.
			if(countDepth(type)!=-1)
			{
				return(false);
			}
			if(ContentTypeSpecs.isArray(type))
			{
				// An array is a reference type only when its element is itself an array or
				// association.
				return isContainerContent(ContentTypeSpecs.getTypeChild(type));
			}
			else if(ContentTypeSpecs.isAssociation(type))
			{
				NdNamedContent keyType
					=ContentTypeSpecs.getTypeChild
					(ContentTypeSpecs.getAssocFrom(type));
				NdNamedContent elType
					=ContentTypeSpecs.getTypeChild(ContentTypeSpecs.getAssocTo(type));
				// An association qualifies when either its key type or its element type is a
				// container.
				return((isContainerContent(keyType))
					||(isContainerContent(elType)));
			}
			else
				return(false);
		}
		catch(NdTypeParsingException ex)
		{
			return(false);
		}
	}
	/**
		Returns the array depth of a type signature: 0 for a plain type,
		1 for an array of it, and so on; -1 for anything else.
	*/
	public static int getArrayDepth(String typeSpec)
	{
		try
		{
			return(countDepth(ContentTypeSpecs.parseTypeSpec(typeSpec)));
		}
		catch(NdTypeParsingException ex)
		{
			return -1;
		}
	}
	private static int countDepth(NdNamedContent aType)
	{
		try
		{
			if(ContentTypeSpecs.isType(aType))
				return(0);
			else if(ContentTypeSpecs.isArray(aType))
			{
				// Depth grows by one per array level, so an array of arrays of a plain type gives
				// 2. Any non-type leaf makes the whole result -1.
				int d=countDepth(ContentTypeSpecs.getTypeChild(aType));
				if(d==-1)
					return(-1);
				else
					return(d+1);
			}
			else
				return(-1);
		}
		catch(NdTypeParsingException ex)
		{
			return(-1);
		}
	}
	
	/**
		Returns key type name if the given signature is for an association.
	*/
    public static String getKeyTypeName(String typeSpec)
    {
        try
        {
            NdNamedContent type=ContentTypeSpecs.parseTypeSpec(typeSpec);
			// Non-association signatures yield null, as do parse failures.
			if(!ContentTypeSpecs.isAssociation(type))
				return(null);
			else
				return(ContentTypeSpecs.formatSpec
					(ContentTypeSpecs.getTypeChild(ContentTypeSpecs.
						getAssocFrom(type))));
        }
        catch(NdTypeParsingException ex)
        {
            return(null);
        }
    }
	/**
		Returns element type name if the given signature is for an association.
	*/
    public static String getElementTypeName(String typeSpec)
    {
        try
        {
            NdNamedContent type=ContentTypeSpecs.parseTypeSpec(typeSpec);
			if(ContentTypeSpecs.isAssociation(type))
				return(ContentTypeSpecs.formatSpec
					(ContentTypeSpecs.getTypeChild(ContentTypeSpecs.getAssocTo(type))));
			else
				return(null);
        }
        catch(NdTypeParsingException ex)
        {
            return(null);
        }
    }
    public static boolean isContainerTypeName(String typeSpec)
    {
        try
        {
			return(isContainerContent(ContentTypeSpecs.parseTypeSpec(typeSpec)));
        }
        catch(NdTypeParsingException ex)
        {
            return(false);
        }
    }
	private static boolean isContainerContent(NdNamedContent type)
	{
		return((ContentTypeSpecs.isArray(type))
			||(ContentTypeSpecs.isAssociation(type)));
	}

	public static boolean isArrayType(String typeSpec)
	{
		try
		{
			return(ContentTypeSpecs.isArray(ContentTypeSpecs.parseTypeSpec(typeSpec)));
		}
		catch(NdTypeParsingException ex)
		{
			return(false);
		}
	}
	public static boolean isArrayOfContainer(String typeSpec)
	{
		try
		{
			NdNamedContent type=ContentTypeSpecs.parseTypeSpec(typeSpec);
			// True only when the parsed node is both fixed and an array.
			return(ContentTypeSpecs.isFixed(type)&&ContentTypeSpecs.isArray(type));
		}
		catch(NdTypeParsingException ex)
		{
			return(false);
		}
	}
	public static boolean isAssociationType(String typeSpec)
	{
		if(typeSpec==null)
		{
			return false;
		}
		// Tests only the text prefix, without parsing, so a null input returns false.
		return typeSpec.startsWith("association");
	}
	
	public static String getAssociationTarget(String typeSpec)
	{
		if(!isArrayType(typeSpec))
		{
			return(null);
		}
		// Returns the text after the first " of ", trimmed; for example, "a of b of c" yields "b
		// of c".
		int idx = typeSpec.indexOf(" of ");
		if(idx == -1)
		{
			return null;
		}
		
		return typeSpec.substring(idx + 4, typeSpec.length()).trim();
	}
}
