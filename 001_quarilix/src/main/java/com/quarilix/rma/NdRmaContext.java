package com.quarilix.rma;

/**
 * The <CODE>NdRmaContext</CODE> is an abstraction for passing additional arguments to RMA methods.
 * The <CODE>NdRmaContext</CODE> allows one place to add more arguments in the future and
 * not require an API change nor alter method signatures.
 */
public interface NdRmaContext 
{

   /**
    * Sets the <CODE>NdRmaContext</CODE> attribute.
    * @param name the attribute name.
    * @param value The value of the attribute.  This can be null.
    */
   void setContextAttribute(String name, Object value);

   /**
    * Gets the <CODE>NdRmaContext</CODE> atribute.
    * @param name the attribute name.
    */
   Object getContextAttribute(String name);

}
