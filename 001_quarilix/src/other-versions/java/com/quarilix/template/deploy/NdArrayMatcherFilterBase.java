package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.patterns.NdMatcher;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * API for all array filtering algorithms that use the Nd pattern matching
 * classes.
 */
public abstract class NdArrayMatcherFilterBase {

    /**
     * Sets the input array object.
     */
    public void setInputArrayObject(Object inArray) {
        inputArray = inArray;
    }

    /**
     * Returns an array of the same type as the input array.
     */
    public Object getOutputArrayObject() {
        // Each call runs the filter again over the current input array, and nothing is cached. The
        // result has the input's component type, so an int[] input gives an int[] output.
        return filterInputArray();
    }

    /**
     * Returns an object array.
     */
    public Object[] getOutputObjectArray() {
        Object[] outArray;

        // A reference-typed input already gives an Object[] subtype, so a cast is enough.
        // Primitive elements are boxed one by one through Array.get.
        if (!inputArray.getClass().getComponentType().isPrimitive()) {
            outArray = (Object[]) filterInputArray();
        }
        else {
            Object inArray = filterInputArray();
            int arrayLength = Array.getLength(inArray);
            outArray = new Object[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                outArray[i] = Array.get(inArray, i);
            }
        }
        return outArray;
    }

    /**
     * Returns a boolean array.
     */
    public boolean[] getOutputBooleanArray() {
        boolean[] outArray;

        // Any primitive input is cast to boolean[], so only boolean[] or Boolean[] input works. A
        // null Boolean element throws NullPointerException when it is unboxed.
        if (inputArray.getClass().getComponentType().isPrimitive()) {
            outArray = (boolean[]) filterInputArray();
        }
        else {
            Object inArray = filterInputArray();
            int arrayLength = Array.getLength(inArray);
            outArray = new boolean[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                outArray[i] = ((Boolean) Array.get(inArray, i)).booleanValue();
            }
        }
        return outArray;
    }

    /**
     * Returns an NdDate array.
     */
    public NdDate[] getOutputDateArray() {
        // The cast holds only when the input array's component type is NdDate or a subtype. The
        // same rule applies to each typed getter below.
        return (NdDate[]) filterInputArray();
    }

    /*
     * Returns an integer array.
     */
    public long[] getOutputIntegerArray() {
        long[] outArray;

        // A primitive input must be long[] and a boxed one Long[]. An int[] or Integer[] input
        // fails the cast, and a null Long element fails on unboxing.
        if (inputArray.getClass().getComponentType().isPrimitive()) {
            outArray = (long[]) filterInputArray();
        }
        else {
            Object inArray = filterInputArray();
            int arrayLength = Array.getLength(inArray);
            outArray = new long[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                outArray[i] = ((Long) Array.get(inArray, i)).longValue();
            }
        }
        return outArray;
    }

    /**
     * Returns an NdMoneyAmount array.
     */
    public NdMoneyAmount[] getOutputMoneyAmountArray() {
        return (NdMoneyAmount[]) filterInputArray();
    }

    /**
     * Returns a real array.
     */
    public double[] getOutputRealArray() {
        double[] outArray;

        // A primitive input must be double[] and a boxed one Double[]. A null Double element fails
        // on unboxing.
        if (inputArray.getClass().getComponentType().isPrimitive()) {
            outArray = (double[]) filterInputArray();
        }
        else {
            Object inArray = filterInputArray();
            int arrayLength = Array.getLength(inArray);
            outArray = new double[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                outArray[i] = ((Double) Array.get(inArray, i)).doubleValue();
            }
        }
        return outArray;
    }

    /**
     * Returns a string array.
     */
    public String[] getOutputStringArray() {
        return (String[]) filterInputArray();
    }

    /**
     * Returns an NdTime array.
     */
    public NdTime[] getOutputTimeArray() {
        return (NdTime[]) filterInputArray();
    }

    /**
     * Returns an NdTimestamp array.
     */
    public NdTimestamp[] getOutputTimestampArray() {
        return (NdTimestamp[]) filterInputArray();
    }

    /**
     * Returns an NdDuration array.
     */
    public NdDuration[] getOutputDurationArray() {
        return (NdDuration[]) filterInputArray();
    }

    /**
     * Accessor method for the matcher.
     */
    protected void setMatcher(NdMatcher inMatcher) {
        matcher = inMatcher;
    }

    /**
     * Accessor method for the matcher.
     */
    protected NdMatcher getMatcher() {
        return matcher;
    }

    /**
     * Converts an input element into the value fed to the matching
     * algorithm.
     */
    protected abstract Object getValueForMatch(Object inputElement);

    /**
     * Returns an array, of the same type as the input array, containing only
     * those elements who pass the filtering test.
     */
    private Object filterInputArray() {
        // Both the input array and the matcher must be set first. Matching tests
        // getValueForMatch(element), but the original element is kept, in input order. Example:
        // {3, 8, 5} with a matcher accepting values over 4 gives {8, 5}. Empty input, or no
        // matches, gives a zero-length array.
        int arrayLength = Array.getLength(inputArray);
        Vector matchedElements = new Vector();
        int matches = 0;

        for (int i = 0; i < arrayLength; i++) {
            Object testElement = Array.get(inputArray, i);
            Object testValue = getValueForMatch(testElement);
            if (matcher.matches(testValue)) {
                matchedElements.addElement(testElement);
                matches++;
            }
        }
        // Array.newInstance keeps primitive inputs primitive, and Array.set unboxes the stored
        // wrappers back into that array.
        Object outputArray = Array.newInstance(inputArray.getClass().getComponentType(), matches);
        for (int i = 0; i < matches; i++) {
            Array.set(outputArray, i, matchedElements.elementAt(i));
        }
        return outputArray;
    }

    // fields
    private NdMatcher matcher;
    private Object inputArray;
}
