package com.quarilix.dynobj;

/**
 * A method of a dynamic class. The configuration classes declare none.
 */
public class NdDynObjMethod {
}
