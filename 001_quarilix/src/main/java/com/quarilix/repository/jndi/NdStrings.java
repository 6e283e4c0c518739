package com.quarilix.repository.jndi;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    static Class stringsClass;

    private static NdStringsLoader stringsLoader;

    static {
        if (stringsClass == null) {
            // Looks this class up by its own full name. Moving or renaming the class without
            // updating the string makes class initialisation fail with NoClassDefFoundError.
            stringsClass = classForName("com.quarilix.repository.jndi.NdStrings");
        }
        // Every get and format call below goes through this loader, which is bound to this class.
        stringsLoader = new NdStringsLoader(stringsClass);
    }

    /** Returns the string with the given key from the current locale resource bundle. */
    static String get(String key)
    { return stringsLoader.get(key);
    } // get(String)

    /** Returns the formatted string with the given key from the current locale resource bundle. */
    static String format(String key, Object[] args)
    { return stringsLoader.format(key, args);
    } // format(String, Object[])

    /** Returns the formatted string with the given key from the current locale resource bundle. */
    static String format(String key, Object arg)
    { return stringsLoader.format(key, arg);
    } // format(String, Object)

    /** Returns the formatted string with the given key from the current locale resource bundle. */
    static String format(String key, Object arg1, Object arg2)
    { return stringsLoader.format(key, arg1, arg2);
    } // format(String, Object, Object)

    /** Returns the formatted string with the given key from the current locale resource bundle. */
    static String format(String key, Object arg1, Object arg2, Object arg3)
    { return stringsLoader.format(key, arg1, arg2, arg3);
    } // format(String, Object, Object, Object)

    /** Returns the formatted string with the given key from the current locale resource bundle. */
    static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    { return stringsLoader.format(key, arg1, arg2, arg3, arg4);
    } // format(String, Object, Object, Object, Object)

   /** See <CODE>Class.forName</CODE>.
     * @param           className the class name
     * @return          the class
    */
   static Class classForName (String className)
   {
       Class clsObj = null;
       // A null name returns null instead of throwing.
       if (className != null) {
           try {
               clsObj = Class.forName(className);
           } catch (ClassNotFoundException clsNfndEx) {
               // Becomes an Error because a static initialiser cannot throw a checked exception.
               throw (new NoClassDefFoundError(clsNfndEx.getMessage()));
           }
       }
       return clsObj;
   } // classForName(String)

    static String formatMessage(String key, Object arg1) {
        return stringsLoader.format(key, arg1);
    }

    static String formatMessageWithArgs(String key, Object arg1, Object arg2) {
        return stringsLoader.format(key, arg1, arg2);
    }

    static String getMessage(String key) {
        return stringsLoader.get(key);
    }

    static String getString(String key) {
        return stringsLoader.get(key);
    }
} // NdStrings
