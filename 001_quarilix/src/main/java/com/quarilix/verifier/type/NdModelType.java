package com.quarilix.verifier.type;

/**
 * The root interface for verification types.
 */
public interface NdModelType
{

    /**
     * Does this type incorporate the void type?
     * 
     * @return <code>true</code> if the type is the <code>void</code> type, else <code>false</code>
     */
    boolean isVoid();

    /**
     * Does this type incorporate the null type?
     * 
     * @return <code>true</code> if the type is of the special <code>null</code> type
     */
    boolean isNull();

    /**
     * Does this type incorporate the special type?
     * 
     * @return <code>true</code> if the type is of the special type
     */
    boolean isSpecial();

    /**
     * Does this type incorporate a primitive type?
     * 
     * @return <code>true</code> if the type is of a primitive type
     */
    boolean isPrimitive();

    /**
     * Does this type incorporate an enumerated type?
     * 
     * @return <code>true</code> if the type is of an enumerated type
     */
    boolean isEnumerated();

    /**
     * Does this type incorporate an enumerated item type?
     * 
     * @return <code>true</code> if the type is of an enumerated item type
     */
    boolean isEnumeratedItem();

    /**
     * Does this type incorporate a reason code list type?
     * 
     * @return <code>true</code> if the type is of a reason code list type
     */
    boolean isReasonCodeList();

    /**
     * Does this type incorporate a reason code type?
     * 
     * @return <code>true</code> if the type is of a reason code type
     */
    boolean isReasonCode();

    /**
     * Does this type incorporate an external class (not model class) type?
     * 
     * @return <code>true</code> if the type is of an external class type
     */
    boolean isExternalClass();

    /**
     * Does this type hold an external enumerated type?
     * @return <code>true</code> if the type is of an external enumerated type
     */
    boolean isExternalEnumerated();

    /**
     * Does this type incorporate an external primitive?
     * 
     * @return <code>true</code> if the type is of an external primitive
     */
    boolean isExternalPrimitive();

    /**
     * Does this type incorporate an array type?
     * 
     * @return <code>true</code> if the type is of an array type
     */
    boolean isArray();

    /**
     * Does this type incorporate an association (or index array) type?
     * 
     * @return <code>true</code> if the type is of an association type
     */
    boolean isAssociation();

    /**
     * Does this type incorporate a class type?
     * 
     * @return <code>true</code> if the type is of a class type
     */
    boolean isClass();

    /**
     * Is the type the Object class type?
     * 
     * @return true if the type is the Object class type
     */
    boolean isObject();

    /**
     * Does this type incorporate a pattern matching object?
     * @return true if the type is of a pattern matching kind
     */
    boolean isPatternMatching();

    /**
     * Does this type incorporate a function type?
     * 
     * @return <code>true</code> if the type is of a functional type
     */
    boolean isFunctional();

    /**
     * Does this type incorporate a set type?
     * 
     * @return <code>true</code> if the type is of a set type
     */
    boolean isSet();

    /**
     * The type name.
     * 
     * @return the name
     */
    String getTypeName();

}
