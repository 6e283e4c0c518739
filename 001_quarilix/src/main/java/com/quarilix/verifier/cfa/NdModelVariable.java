package com.quarilix.verifier.cfa;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelType;

/** This represents a symbol that can be registered under a name in a method/class scope
 * binding a domain type with a variable name.
 */
public class NdModelVariable
{
    /**
     * Shared by all temporaries and never reset, so each temporary made by this class gets a new
     * number.
     */
    private static int tempCounter = 0;

    private final String    name;
    private final NdModelType    type;
    private boolean alwaysInitialized;
    private final boolean globalToFunctional;
    private Object value;

    /** This is a constructor for an initialization binding; it's limited to use within this package */
    NdModelVariable(final String vName, final NdModelType vType, final Object vValue)
    {
        // A value binding: it is neither always initialized nor global to a functional scope.
        NdAssert.assertNotNull(vName);
        NdAssert.assertNotNull(vType);
        name = vName;
        type = vType;
        globalToFunctional = false;
        alwaysInitialized = false;
        value = vValue;
    }

    /**
     * Constructs a new model variable.
     * @param vName the name of the variable
     * @param vType the type of the variable
     * @param vGlobalToFunctional true if the variable is global to a functional scope, false otherwise.
     */
    public NdModelVariable(final String vName, final NdModelType vType, final boolean vGlobalToFunctional)
    {
        // Variables built this way start as not always initialized; setAlwaysInitialized can
        // change that later.
        this(vName, vType, false, vGlobalToFunctional);
    }

    /** A normal constructor for a name/type binding */
    public NdModelVariable(final String vName, final NdModelType vType,
                           final boolean vAlwaysInitialized,
                           final boolean vGlobalToFunctional)
    {
        // Name and type must be non-null. The value stays null with this constructor.
        NdAssert.assertNotNull(vName);
        NdAssert.assertNotNull(vType);
        name = vName;
        type = vType;
        alwaysInitialized = vAlwaysInitialized;
        globalToFunctional = vGlobalToFunctional;
    }

    /** This creates a safely named (compile-error-proof) temporary variable */
    public static NdModelVariable makeTempVariable(final NdModelType vType)
    {
        return makeTempVariable(vType, false);
    }

    /** This creates a safely named (compile-error-proof) temporary variable */
    public static NdModelVariable makeTempVariable(final NdModelType vType,
                                                   final boolean vGlobalToFunctional)
    {
        NdBaseObject.advAssertNonNull(vType);
        // Names come out as "01_t", "02_t", and so on. The leading '0' is what isTemporary tests
        // for.
        String vName = "0" + (++tempCounter) + "_t";
        return new NdModelVariable(vName, vType, vGlobalToFunctional);
    }

    public static NdModelVariable makeVariable(final String name,
                                               final NdModelType type)
    {
        return new NdModelVariable(name, type, false);
    }

    public static NdModelVariable makeVariable(final String name,
                                               final NdModelType type,
                                               final boolean globalToFunctional)
    {
        return new NdModelVariable(name, type, globalToFunctional);
    }

    /** This returns the name of the variable of the fact type */
    public final String getName()
    {
        return name;
    }

    /** This returns the type of the variable */
    public final NdModelType getType()
    {
        return type;
    }

    /** Queries if this variable is a temporary variable */
    public boolean isTemporary()
    {
        // A name counts as temporary if it starts with '0', as makeTempVariable names do, or if it
        // contains '$'. The name must be non-empty.
        return name.charAt(0) == '0' || name.indexOf('$') >= 0;
    }

    /** Queries if this variable is always initialized in its declaration statement */
    public boolean isAlwaysInitialized()
    {
        return alwaysInitialized;
    }

    /** Marks this variable as always initialized in its declaration statement */
    public void setAlwaysInitialized()
    {
        alwaysInitialized = true;
    }

    /** Queries if this variable is global to a functional scope */
    public boolean isGlobalToFunctional()
    {
        return globalToFunctional;
    }

    /** This returns name:Type as a debugging string */
    public String toString()
    {
        return name + ": " + type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
