/*
 * Property bag for a publication target, keyed by the PROP_ names, with setters taking Object, int
 * or boolean values; copyProperties takes another context as its argument.
 */
package com.quarilix.template.repository;

public interface NdPromPublishedTargetContext {
    public static final String PROP_FLATTENED = "flattened";
    public static final String PROP_SUBPROJECT_PROCESS = "subProjectProcess";
    public static final String PROP_COMMENT = "comment";
    /**
     * Int codes 0, 1 and 2, named for the subproject-processing choices none, update and replace.
     */
    public static final int SUBPROJECT_PROCESS_NONE = 0;
    public static final int SUBPROJECT_PROCESS_UPDATE = 1;
    public static final int SUBPROJECT_PROCESS_REPLACE = 2;

    public abstract Object getProperty (String name);

    /**
     * Unlike getProperty, this lookup is declared to throw NdRomException.
     */
    public abstract Object getPropertyStrict (String name)  throws NdRomException;

    public abstract void setProperty (String key, Object value);

    public abstract void setProperty (String key, int value);

    public abstract void setProperty (String key, boolean value);

    public abstract void copyProperties (NdPromPublishedTargetContext publishedTargetContext);
}
