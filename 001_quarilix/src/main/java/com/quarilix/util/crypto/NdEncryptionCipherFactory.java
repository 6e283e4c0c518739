/*
 * Holds cipher settings as strings, set through the bean setters. createCipher turns the Java
 * settings into an NdEncryptionCipher: it loads the named parameter-factory class, makes an
 * instance, asks it for a key spec, and hands that to the cipher together with the cipher and
 * provider names. Nothing is checked until createCipher is called; the .NET names are only stored
 * and returned.
 */
package com.quarilix.util.crypto;

/**
 * Describes a cipher by names, as repository configurations give it: the Java cipher name, the
 * class of its parameter factory ({@link NdEncryptionCipherParameterFactory}) and an optional
 * JCE provider; and the names for .NET, kept for configurations shared with .NET clients.
 */
public class NdEncryptionCipherFactory
{
    private String javaCipher;
    private String javaCipherParameterFactory;
    private String javaProvider;
    private String dotNETCipher;
    private String dotNETCipherParameterFactory;

    public NdEncryptionCipherFactory()
    {
    }

    /**
     * Makes the Java cipher described.
     */
    public NdEncryptionCipher createCipher() throws NdEncryptionCipherException
    {
        // Both the cipher name and the parameter-factory class are required; the provider may stay
        // null for the JCE default.
        if (javaCipher == null || javaCipherParameterFactory == null)
        {
            throw new NdEncryptionCipherException("No cipher or no cipher parameter factory given");
        }
        Object parameterFactory;
        try
        {
            // Loads the class by name with Class.forName and calls its no-argument constructor; a
            // missing class, a missing or inaccessible constructor and a failing constructor all
            // end in the catch.
            parameterFactory = Class.forName(javaCipherParameterFactory).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new NdEncryptionCipherException("Cannot make cipher parameter factory " + javaCipherParameterFactory, e);
        }
        // The type is checked only after the instance exists, so a class of another type has its
        // constructor run before it is rejected.
        if (!(parameterFactory instanceof NdEncryptionCipherParameterFactory))
        {
            throw new NdEncryptionCipherException("Not a cipher parameter factory: " + javaCipherParameterFactory);
        }
        return new NdEncryptionCipher(javaCipher, javaProvider,
            ((NdEncryptionCipherParameterFactory) parameterFactory).createKeySpec());
    }

    public String getJavaCipher()
    {
        return javaCipher;
    }

    public void setJavaCipher(String javaCipher)
    {
        this.javaCipher = javaCipher;
    }

    public String getJavaCipherParameterFactory()
    {
        return javaCipherParameterFactory;
    }

    public void setJavaCipherParameterFactory(String javaCipherParameterFactory)
    {
        this.javaCipherParameterFactory = javaCipherParameterFactory;
    }

    public String getJavaProvider()
    {
        return javaProvider;
    }

    public void setJavaProvider(String javaProvider)
    {
        this.javaProvider = javaProvider;
    }

    public String getDotNETCipher()
    {
        return dotNETCipher;
    }

    public void setDotNETCipher(String dotNETCipher)
    {
        this.dotNETCipher = dotNETCipher;
    }

    public String getDotNETCipherParameterFactory()
    {
        return dotNETCipherParameterFactory;
    }

    public void setDotNETCipherParameterFactory(String dotNETCipherParameterFactory)
    {
        this.dotNETCipherParameterFactory = dotNETCipherParameterFactory;
    }
}
