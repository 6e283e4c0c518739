package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;

/**
 * A factory class for creating RMA repository objects from different types of connections.
 */
public class NdRmaRepositoryFactory
{
   /**
    * Connects to a RuleBase repository and initializes and returns a subclass of NdRmaRepository for
    * handling the repository connection.
    * @param connection The expert workspace connection.
    */
   public static NdRmaRepository connectToRepository(NdRepositoryConnection connection)
   throws NdRMAException
   {
       NdRomConnectionContext connectionContext = null;
      
      try
      {
         // All connection setup in this class loader runs under one lock, so two threads never
         // create and connect managers at once. The lock is the NdRomConnectionManager Class
         // object, loaded by name on first use and cached in romConnectionManagerClass.
         // Class.forName returns the same Class object for the same loader, so a thread that races
         // the first assignment still locks the same object.
         synchronized (
             (romConnectionManagerClass != null)?
             romConnectionManagerClass : (romConnectionManagerClass =
                 loadClass("com.quarilix.template.repository.NdRomConnectionManager"))
         )
         {
            // A connection that is not an NdWorkspaceConnection fails here with
            // ClassCastException, which the NdRomException catch below does not wrap.
            NdRomConnectionManager rmaConnectionManager =
                NdRomFactory.newRepositoryConnectionManager((NdWorkspaceConnection) connection);
            rmaConnectionManager.connect();
            // The context is read only after connect() succeeds. If connect() throws, no context
            // is kept and no repository is built.
            connectionContext = rmaConnectionManager.getConnectionContext();
            // Caching is switched on before the context is wrapped, so the repository object sees
            // it enabled from the start.
            connectionContext.enableWorkspaceVersionStatusCache(true);             
         }
         // The wrapper is built outside the lock. Only NdRomException is converted to
         // NdRMAException; runtime exceptions and errors pass through unchanged.
         return new EmbeddedRmaRepositoryImpl(connectionContext);
      }
      catch (NdRomException ex) { throw new NdRMAException(ex); }
   }

   /**
    * Connects to a RuleBase repository and initializes and returns a subclass of NdRmaRepository for
    * handling the repository connection.
    * @param connectionContext The expert workspace connection.
    */
   public static NdEmbeddedRmaRepository connectToRepository(NdRomConnectionContext connectionContext)
   {
      // Unlike the connection overload, this neither connects nor enables the version status
      // cache. The context is wrapped exactly as given.
      return new EmbeddedRmaRepositoryImpl(connectionContext);
   }
   
   /**
    * Class constants
    */
   static Class romConnectionManagerClass;
   
   /**
    * Loads a managed class.
    * @param className The name of the class to load
    * @return The class that was loaded
    *
    * @exception NoClassDefFoundError thrown if an exceptional condition caused the load to fail
    */
   static Class loadClass(String className) 
   {
      try
      {         
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         // The checked exception is turned into an Error so loadClass can sit inside the
         // synchronized expression without a throws clause. Only the message is kept, not the
         // cause, and the NdRomException catch in connectToRepository does not catch it.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }   
}
