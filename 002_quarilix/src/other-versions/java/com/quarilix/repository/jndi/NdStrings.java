/*
 * Provides package-private access to message strings: an NdStringsLoader bound to this class is
 * created once, when the class is initialized, and getString and each format overload pass a
 * keyword and arguments straight to it.
 */
package com.quarilix.repository.jndi;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    /**
     * Holds the resolved class so that the loader initializer calls loadClass only when this field
     * is still null.
     */
    static
    Class ndStringsClass;

    private
    static
    NdStringsLoader loader = new NdStringsLoader( ndStringsClass != null ? ndStringsClass : ( ndStringsClass = loadClass( "com.quarilix.repository.jndi.NdStrings" ) ) );

    static
    String getString( String keyword )
    {
      return loader.get( keyword );
    }

    static
    String format( String keyword, Object object )
    {
      return loader.format( keyword, object );
    }

    static
    String format( String keyword, Object object1, Object object2 )
    {
      return loader.format( keyword, object1, object2 );
    }

    static
    String format( String keyword, Object object1, Object object2, Object object3 )
    {
      return loader.format( keyword, object1, object2, object3 );
    }

    static
    String format( String keyword, Object object1, Object object2, Object object3, Object object4 )
    {
      return loader.format( keyword, object1, object2, object3, object4 );
    }

    static
    String format( String keyword, Object[] objects )
    {
      return loader.format( keyword, objects );
    }

    /**
     * Resolves the class by name and turns ClassNotFoundException into NoClassDefFoundError. That
     * Error can escape the static initializer, which cannot throw checked exceptions.
     */
    static
    Class loadClass( String name )
    {
      try
      {
        return Class.forName( name );
      }
      catch( ClassNotFoundException notfound )
      {
        throw new NoClassDefFoundError( notfound.getMessage() );
      }
    }

}
