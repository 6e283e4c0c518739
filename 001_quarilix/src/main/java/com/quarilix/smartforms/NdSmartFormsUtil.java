package com.quarilix.smartforms;

import java.util.Vector;

/**
 * This class contains utility methods for use with the SmartForms
 * architecture. It allows you to test whether a folder path is one
 * of the system folders used by the SmartForms subsystem.
 */
public class NdSmartFormsUtil {

    private static final Vector systemFolderPaths = new Vector();

    static {
        systemFolderPaths.addElement("/system/Management Properties Library Folder/Management Property Category Templates/SmartForms Entities");
        systemFolderPaths.addElement("/system/Queries Library Folder/SmartForms Queries");
        systemFolderPaths.addElement("/system/SmartForms Support Library Folder");
    }

    /**
     * Returns the shared list itself, so its contents are exactly what
     * isSmartFormsSystemFolderPath matches against.
     */
    public static Vector getSmartFormsSystemFolderPaths()
    {
        return systemFolderPaths;
    }

    /**
     * Exact, case-sensitive match. A trailing slash, a subfolder or a null path returns false.
     */
    public static boolean isSmartFormsSystemFolderPath(String path)
    {
        return systemFolderPaths.contains(path);
    }


}
