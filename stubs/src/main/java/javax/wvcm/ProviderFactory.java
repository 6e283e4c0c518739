// Stand-in for javax.wvcm.ProviderFactory of the JSR-147 (WVCM) client API, which is not served by
// any registry: creates a provider by its class name.
package javax.wvcm;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates providers by class name. The provider class has a public constructor taking the
 * callback, which it asks for credentials.
 */
public final class ProviderFactory
{
   private ProviderFactory()
   {
   }

   public static Provider createProvider(String providerClassName, Callback callback) throws Exception
   {
      try
      {
         return (Provider) Class.forName(providerClassName).getConstructor(Callback.class).newInstance(callback);
      }
      catch (InvocationTargetException e)
      {
         if (e.getTargetException() instanceof Exception)
            throw (Exception) e.getTargetException();
         throw e;
      }
   }

   /**
    * Asked by a provider for the credentials of a realm; tries counts the earlier failed answers.
    */
   public interface Callback
   {
      public Authentication getAuthentication(String realm, int triesByCallback);

      public interface Authentication
      {
         public String loginName();

         public String password();
      }
   }
}
