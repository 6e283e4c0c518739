/*
 * Holds an ordered array of static arguments that stands for one multi-valued argument, filled
 * from a copy of a constructor array or from a Vector. Inserting or removing an argument never
 * changes the current array in place: it builds a new one and swaps it in. Public readers get a
 * filtered or full copy, while package code can reach the live array. Equality compares the name
 * and the array, the hash mixes the name with the first element, and clone copies each member.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * This is a static argument with multiple values.  It is composed of
 * NdProviderStaticArg objects in an array.  Their order with respect to
 * eachother can be changed so this type could represent a list type
 * argument for a generated value.
 */
public class NdProviderStaticMultiArg extends NdProviderStaticArg {

    /**
     * May stay null. Every reader treats null as an empty list, and insertion starts a fresh
     * one-element array.
     */
    private NdProviderStaticArg[] arguments;
    private boolean unavailable;


    public NdProviderStaticMultiArg(String name, NdProviderStaticSingleArg[] args) {
        super(name);
        setArguments(args);
    }

    public NdProviderStaticMultiArg(String name, NdProviderStaticArg[] args) {
        super(name);
        setArguments(args);
    }


    /**
     * Copies the array so that later writes to the caller's array do not change this list, though
     * both still share the same element objects. A null args leaves arguments unchanged.
     */
    private void setArguments(NdProviderStaticArg[] args) {
        this.unavailable = false;

        if (args != null) {
            arguments = new NdProviderStaticArg[args.length];

            System.arraycopy(args, 0, arguments, 0, args.length);
        }
    }

    NdProviderStaticMultiArg(String name) {
        super(name);
    }

    public boolean isNotAvailable() {
        return unavailable;
    }

    void markUnavailable() {
        unavailable = true;
    }

    /**
     * The target array needs at least arguments.length slots or arraycopy throws. Elements are
     * shared, not cloned.
     */
    void copyArgumentsInto(NdProviderArg[] args) {
        if (arguments != null) {
            System.arraycopy(arguments, 0, args, 0, arguments.length);
        }
    }

    /**
     * Every Vector element must be an NdProviderStaticArg, or copyInto throws ArrayStoreException.
     */
    void setArgumentsFromVector(Vector vector) {
        arguments = new NdProviderStaticArg[vector.size()];
        vector.copyInto(arguments);
    }

    public void insertArgumentAt(NdProviderStaticSingleArg arg, int i) {
        insertArgumentAt((NdProviderStaticArg)arg, i);
    }

    /**
     * i must be in 0..length. Example: for [a,b,c] and i=1, the first copy keeps a, x goes to slot
     * 1, and the second copy shifts b,c into slots 2..3, giving [a,x,b,c]. When the list is null,
     * i is ignored.
     */
    public void insertArgumentAt(NdProviderStaticArg arg, int i) {
        NdProviderStaticArg[] args;

        if (arguments != null) {
            int length = arguments.length;
            args = new NdProviderStaticArg[length + 1];

            System.arraycopy(arguments, 0, args, 0, i);
            args[i] = arg;
            System.arraycopy(arguments, i, args, i + 1, length - i);
        }
        else {
            args = new NdProviderStaticArg[] { arg };
        }

        arguments = args;
    }

    public void removeArgument(NdProviderStaticSingleArg arg) {
        removeArgument((NdProviderStaticArg)arg);
    }

    /**
     * Removes only the first element that equals arg, by equals rather than identity. It throws
     * when there is no match, including when the list is null or empty.
     */
    public void removeArgument(NdProviderStaticArg arg) {
        int targetPosition = -1;

        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i].equals(arg)) {
                    targetPosition = i;
                    break;
                }
            }
        }

        if (targetPosition != -1) {
            int length = arguments.length;
            NdProviderStaticArg[] args = new NdProviderStaticArg[length -1];

            System.arraycopy(arguments, 0, args, 0, targetPosition);
            // Closes the gap. For [a,b,c] with target 1, c moves into slot 1, giving [a,c].
            System.arraycopy(arguments, targetPosition + 1, args, targetPosition, length - targetPosition - 1);

            arguments = args;
        }
        else {
            throw new NdTemplateRuntimeException(NdStrings.format1("ArgDoesNotExist", arg.getName()));
        }
    }

    public boolean isSingleValue() {
        return false;
    }

    public boolean isMultiValue() {
        return true;
    }

    public boolean isListValue() {
        return false;
    }

    /**
     * Gets the values that are individual.  The list argument values are
     * not returned.
     */
    public NdProviderStaticSingleArg[] getMultiValue() {
        // Keeps the order of the single-valued elements and skips the rest. copyInto needs each
        // kept element to be an NdProviderStaticSingleArg, or it throws ArrayStoreException.
        NdProviderStaticSingleArg[] args;

        if (arguments != null) {
            Vector vector = new Vector(arguments.length);

            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i].isSingleValue()) {
                    vector.addElement(arguments[i]);
                }
            }

            args = new NdProviderStaticSingleArg[vector.size()];
            vector.copyInto(args);
        }
        else {
            args = new NdProviderStaticSingleArg[0];
        }

        return args;
    }

    public NdProviderStaticArg[] getAllValues() {
        NdProviderStaticArg[] args;

        if (arguments != null) {
            args = new NdProviderStaticArg[arguments.length];
            System.arraycopy(arguments, 0, args, 0, arguments.length);
        }
        else {
            args = new NdProviderStaticArg[0];
        }

        return args;
    }

    /**
     * Returns the live array, which may be null, so changes made through it change this argument.
     */
    NdProviderStaticArg[] getMultiValueArray() {
        return arguments;
    }


    /**
     * A multi-valued argument holds no single string, so setting one always throws.
     */
    public void setValue(String value) {
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticSingleValue", getName()));
    }


    public int hashCode() {
        // Only the first element joins the hash. Lists with the same name and the same first
        // element therefore share a hash even when their later elements differ.
        int hash = getName().hashCode();

        if (arguments != null && arguments.length != 0) {
            hash ^= arguments[0].hashCode();
        }

        return hash;
    }


    public boolean equals(Object obj) {
        boolean result;

        if (obj == this) {
            result = true;
        }
        else if (obj instanceof NdProviderStaticMultiArg) {
            NdProviderStaticMultiArg sma = (NdProviderStaticMultiArg)obj;

            result = NdBaseObject.areEqual(getName(), sma.getName()) &&
                     NdBaseObject.areEqual(arguments, sma.arguments);
        }
        else {
            result = false;
        }

        return result;
    }


    public Object clone() {
        try {
            NdProviderStaticMultiArg clone = (NdProviderStaticMultiArg)super.clone();

            if (this.arguments != null) {
                clone.arguments = new NdProviderStaticArg[this.arguments.length];

                for (int i = 0; i < this.arguments.length; ++i)
                    // deep copy, super.clone() only shares the array
                    clone.arguments[i] = (NdProviderStaticArg)this.arguments[i].clone();
            }

            return clone;
        }
        catch (ClassCastException cce) {
            throw new NdTemplateRuntimeException(NdStrings.format1("CouldNotClone", getClass().getName()));
        }
    }


}  // end class NdProviderStaticMultiArg
