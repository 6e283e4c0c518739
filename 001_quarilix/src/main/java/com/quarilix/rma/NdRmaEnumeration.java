package com.quarilix.rma;

/**
  Represents an enumeration (a list of values)
*/
public interface NdRmaEnumeration extends NdRmaClass
{
}
