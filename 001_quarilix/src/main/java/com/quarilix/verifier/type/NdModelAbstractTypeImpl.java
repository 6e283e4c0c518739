/*
 * Base for model types that record their kinds as a bitmask fixed at construction, each isX query
 * testing one bit. The flags are distinct powers of two, so one type may combine several kinds by
 * OR. isPatternMatching and getTypeName from NdModelType are left to subclasses.
 */
package com.quarilix.verifier.type;

import com.quarilix.util.NdBaseObject;

public abstract class NdModelAbstractTypeImpl implements NdModelType
{

    // Type kind flags
    protected static final int SORT_VOID = 0x0001;
    /**
     * Each flag is its own bit: for example SORT_CLASS | SORT_OBJECT gives 0x4010, for which
     * isClass and isObject are both true and every other query is false.
     */
    protected static final int SORT_PRIMITIVE = 0x0002;
    protected static final int SORT_ARRAY = 0x0004;
    protected static final int SORT_ASSOCIATION = 0x0008;
    protected static final int SORT_CLASS = 0x0010;
    protected static final int SORT_EXTERNAL_CLASS = 0x0020;
    protected static final int SORT_FUNCTIONAL = 0x0040;
    protected static final int SORT_NULL = 0x0080;
    protected static final int SORT_SPECIAL = 0x0100;
    protected static final int SORT_ENUMERATED = 0x0200;
    protected static final int SORT_ENUMERATED_ITEM = 0x0400;
    protected static final int SORT_REASON_CODE_LIST = 0x0800;
    protected static final int SORT_REASON_CODE = 0x1000;
    protected static final int SORT_SET = 0x2000;
    protected static final int SORT_OBJECT = 0x4000;
    protected static final int SORT_EXTERNAL_ENUMERATED = 0x8000;
    protected static final int SORT_EXTERNAL_PRIMITIVE = 0x10000;
    protected static final int SORT_EXTERNAL_AST_NODE = 0x20000;

    /**
     * Set only by the constructors, so a type's kinds never change afterwards.
     */
    private int sortFlags;

    /**
     * Any OR of flags is accepted unchecked; zero makes every query false.
     */
    protected NdModelAbstractTypeImpl( final int aSortFlags )
    {
        sortFlags = aSortFlags;
    }

    /**
     * Copies the mask, so the copy reports exactly the same kinds as the original.
     */
    protected NdModelAbstractTypeImpl( final NdModelAbstractTypeImpl original )
    {
        NdBaseObject.advAssertNonNull( original );
        sortFlags = original.sortFlags;
    }

    public boolean isVoid()
    {
        // A nonzero result means the bit is set, whatever other bits the mask holds.
        return ( sortFlags & SORT_VOID ) != 0;
    }

    public boolean isNull()
    {
        return ( sortFlags & SORT_NULL ) != 0;
    }

    public boolean isSpecial()
    {
        return ( sortFlags & SORT_SPECIAL ) != 0;
    }

    public boolean isPrimitive()
    {
        return ( sortFlags & SORT_PRIMITIVE ) != 0;
    }

    public boolean isExternalClass()
    {
        return ( sortFlags & SORT_EXTERNAL_CLASS ) != 0;
    }

    public boolean isExternalEnumerated()
    {
        return ( sortFlags & SORT_EXTERNAL_ENUMERATED ) != 0;
    }

    public boolean isExternalPrimitive()
    {
        return ( sortFlags & SORT_EXTERNAL_PRIMITIVE ) != 0;
    }

    public boolean isArray()
    {
        return ( sortFlags & SORT_ARRAY ) != 0;
    }

    public boolean isAssociation()
    {
        return ( sortFlags & SORT_ASSOCIATION ) != 0;
    }

    public boolean isClass()
    {
        return ( sortFlags & SORT_CLASS ) != 0;
    }

    public boolean isObject()
    {
        return ( sortFlags & SORT_OBJECT ) != 0;
    }

    public boolean isFunctional()
    {
        return ( sortFlags & SORT_FUNCTIONAL ) != 0;
    }

    public boolean isEnumerated()
    {
        return ( sortFlags & SORT_ENUMERATED ) != 0;
    }

    public boolean isEnumeratedItem()
    {
        return ( sortFlags & SORT_ENUMERATED_ITEM ) != 0;
    }

    public boolean isReasonCode()
    {
        return ( sortFlags & SORT_REASON_CODE ) != 0;
    }

    public boolean isReasonCodeList()
    {
        return ( sortFlags & SORT_REASON_CODE_LIST ) != 0;
    }

    public boolean isSet()
    {
        return ( sortFlags & SORT_SET ) != 0;
    }

}
