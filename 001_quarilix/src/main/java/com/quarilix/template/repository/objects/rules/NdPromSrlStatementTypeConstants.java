/*
 * Integer codes for statement kinds, numbered in sequence from 1 to 19 with no zero.
 * NdPromSrlStatement extends this interface, so statements can use the names unqualified.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlStatementTypeConstants {
    /**
     * Interface constants are compile-time constants inlined into the classes that use them, so
     * changing a value requires recompiling every user.
     */
    int TYPE_BLOCK = 1;
    int TYPE_CREATE = 2;
    int TYPE_DELETE = 3;
    int TYPE_FOR_EACH = 4;
    int TYPE_ARITHMETIC_ASSIGNMENT = 5;
    int TYPE_ASSIGNMENT = 6;
    int TYPE_INSTANTIATION_ASSIGNMENT = 7;
    int TYPE_IF = 8;
    int TYPE_LOCAL_NAMED_OBJECT = 9;
    int TYPE_LOOP = 10;
    int TYPE_RETURN = 11;
    int TYPE_SELECT = 12;
    int TYPE_THROW = 13;
    int TYPE_TRY = 14;
    int TYPE_VARIABLE_DECLARATION = 15;
    int TYPE_CALL_STATEMENT = 16;
    int TYPE_MEMBER_PROPERTY_STATEMENT = 17;
    int TYPE_METHOD_STATEMENT = 18;
    int TYPE_RAW_STATEMENT = 19;
}
