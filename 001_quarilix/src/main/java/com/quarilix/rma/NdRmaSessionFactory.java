package com.quarilix.rma;

/**
 *
 * The factory interface for a representation of a NdRmaSession.
 */
public class NdRmaSessionFactory
{
   /**
    * Returns a new instance of an object that represents an RMA session
    * @return a new instance of an object that represents an RMA session
    */
   public static NdRmaSession createSession()
   {
      // Each call builds a new session object. None is cached or reused by this factory.
      return new RmaSessionImpl();
   }
   
}
