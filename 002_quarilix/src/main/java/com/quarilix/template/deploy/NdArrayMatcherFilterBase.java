/*
 * Filters a caller-supplied array, either primitive or object, down to the elements whose match
 * value the matcher accepts. The subclass supplies the match value through getValueForMatch. Call
 * setInputArrayObject and setMatcher before any getOutput method, because filterInputArray
 * dereferences both. Each getter reruns the filter against the current array and matcher and gets
 * back a new array of the input's component type. The boolean, integer, real and object getters
 * then box or unbox the elements when the requested form differs from the input's, while the other
 * getters only cast.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.patterns.NdMatcher;

import java.lang.reflect.Array;
import java.util.Vector;

public abstract class NdArrayMatcherFilterBase
{
/**
 * Held by reference, not copied, and read again on every getter call; it must be an array.
 */
private Object inputArray;
private NdMatcher matcher;

public void setInputArrayObject(Object inInputArray)
    {inputArray = inInputArray;}

public Object getOutputArrayObject()
    {return filterInputArray();}

public Object[] getOutputObjectArray()
    {
    Object anOutputArray;
    // A primitive result cannot be cast to Object[], so it is copied element by element, with
    // Array.get boxing each one; for example, int[] {3, 7} becomes Object[] {Integer 3, Integer
    // 7}.
    if (inputArray.getClass().getComponentType().isPrimitive())
        {
        anOutputArray = filterInputArray();
        Object[] aReturnArray;
        int aLength = Array.getLength(anOutputArray);
        aReturnArray = new Object[aLength];
        for (int I = 0; I < aLength; ++I)
            aReturnArray[I] = Array.get(anOutputArray, I);
        anOutputArray = aReturnArray;
        }
    else
        anOutputArray = (Object[])filterInputArray();
    return (Object[])anOutputArray;
    }

public boolean[] getOutputBooleanArray()
    {
    Object anOutputArray;
    // An object input such as Boolean[] is unboxed element by element, so every kept element must
    // be a non-null Boolean; a primitive input must already be boolean[].
    if (!inputArray.getClass().getComponentType().isPrimitive())
        {
        anOutputArray = filterInputArray();
        boolean[] aReturnArray;
        int aLength = Array.getLength(anOutputArray);
        aReturnArray = new boolean[aLength];
        for (int I = 0; I < aLength; ++I)
            aReturnArray[I] = ((Boolean)Array.get(anOutputArray, I)).booleanValue();
        anOutputArray = aReturnArray;
        }
    else
        anOutputArray = (boolean[])filterInputArray();
    return (boolean[])anOutputArray;
    }

public NdDate[] getOutputDateArray()
    {
    // Object-typed getters cast only, so the input's runtime type must be an NdDate array or a
    // subtype of it.
    return (NdDate[])filterInputArray();
    }

public long[] getOutputIntegerArray()
    {
    Object anOutputArray;
    // Same unboxing as the boolean getter; each kept element of an object input must be a non-null
    // Long.
    if (!inputArray.getClass().getComponentType().isPrimitive())
        {
        anOutputArray = filterInputArray();
        long[] aReturnArray;
        int aLength = Array.getLength(anOutputArray);
        aReturnArray = new long[aLength];
        for (int I = 0; I < aLength; ++I)
            aReturnArray[I] = ((Long)Array.get(anOutputArray, I)).longValue();
        anOutputArray = aReturnArray;
        }
    else
        anOutputArray = (long[])filterInputArray();
    return (long[])anOutputArray;
    }

public NdMoneyAmount[] getOutputMoneyAmountArray()
    {
    return (NdMoneyAmount[])filterInputArray();
    }

public double[] getOutputRealArray()
    {
    Object anOutputArray;
    // Each kept element of an object input must be a non-null Double.
    if (!inputArray.getClass().getComponentType().isPrimitive())
        {
        anOutputArray = filterInputArray();
        double[] aReturnArray;
        int aLength = Array.getLength(anOutputArray);
        aReturnArray = new double[aLength];
        for (int I = 0; I < aLength; ++I)
            aReturnArray[I] = ((Double)Array.get(anOutputArray, I)).doubleValue();
        anOutputArray = aReturnArray;
        }
    else
        anOutputArray = (double[])filterInputArray();
    return (double[])anOutputArray;
    }

public String[] getOutputStringArray()
    {
    return (String[])filterInputArray();
    }

public NdTime[] getOutputTimeArray()
    {
    return (NdTime[])filterInputArray();
    }

public NdTimestamp[] getOutputTimestampArray()
    {
    return (NdTimestamp[])filterInputArray();
    }

public NdDuration[] getOutputDurationArray()
    {
    return (NdDuration[])filterInputArray();
    }

protected void setMatcher(NdMatcher inMatcher)
    {matcher = inMatcher;}

protected NdMatcher getMatcher()
    {return matcher;}

/**
 * Maps an element to the value the matcher tests; the original element, not this value, is what
 * ends up in the output.
 */
protected abstract Object getValueForMatch(Object inValue);

/**
 * Works in two passes: matches are collected in input order, then copied into a new array of the
 * input's component type, so primitive inputs give primitive outputs. For example, with {1, 5, 8}
 * where only 5 and 8 match, aNFiltered is 2 and the result is {5, 8}; an empty input gives an
 * empty array.
 */
private Object filterInputArray()
    {
    int aLength = Array.getLength(inputArray);
    Vector aFilteredElements = new Vector();
    int aNFiltered = 0;
    for (int I = 0; I < aLength; ++I)
        {
        Object anElement = Array.get(inputArray, I);
        Object aMatchValue = getValueForMatch(anElement);
        if (matcher.matches(aMatchValue))
            {
            aFilteredElements.addElement(anElement);
            ++aNFiltered;
            }
        }

    Object anOutputArray = Array.newInstance(inputArray.getClass().getComponentType(), aNFiltered);
    for (int I = 0; I < aNFiltered; ++I)
        Array.set(anOutputArray, I, aFilteredElements.elementAt(I));
    return anOutputArray;
    }
}
