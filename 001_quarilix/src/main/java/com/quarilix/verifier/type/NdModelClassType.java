package com.quarilix.verifier.type;

/**
 * A class type, used in object-oriented code. This might be a model class, or other object representation that can
 * offer properties and methods.
 */
public interface NdModelClassType extends NdModelExtClassType
{

}
