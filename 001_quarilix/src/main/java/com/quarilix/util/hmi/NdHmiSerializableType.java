package com.quarilix.util.hmi;

/**
 * A value that travels between an HMI server and its client as a string. A class of this type
 * that the client also sends back has a public constructor taking that string, which rebuilds the
 * value.
 */
public interface NdHmiSerializableType
{
    /**
     * Returns the string form of this value, which the class's String constructor (if it has one) reads back.
     */
    String serializeValue();
}
