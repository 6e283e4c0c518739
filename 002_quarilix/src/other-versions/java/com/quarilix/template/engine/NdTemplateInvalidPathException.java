package com.quarilix.template.engine;

/**
 * Exception for when one or more of the elements of a template path
 * is invalid.
 */
public class NdTemplateInvalidPathException extends NdTemplateException {

    /**
     * The whole path that failed. subPath names the failing element within it and stays null when
     * no element was singled out.
     */
    private String path;
    private String subPath;

    /**
     * Construct a NdTemplateInvalidPathException with the given details.
     * The detail given need to specify an entirely invalid path without
     * noting a specific element.
     *
     * @param path the invalid path.
     */
    public NdTemplateInvalidPathException(String path) {
        // No cause is passed to the superclass; only the path is recorded.
        this.path = path;
    }

    /**
     * Construct a NdTemplateInvalidPathException with the given details.
     * The detail given need to specify an entirely invalid path without
     * noting a specific element.
     *
     * @param cause the cause for this exception.
     * @param path  the invalid path.
     */
    public NdTemplateInvalidPathException(Throwable cause,String path) {
        super(cause);
        this.path = path;
    }

    /**
     * Construct a template path exception.  The details are
     * a path that is invalid and a sub-path of that path which
     * specifies the particular element of the path that is
     * invalid.
     *
     * @param path    the path.
     * @param subPath the sub-path that is invalid.
     */
    public NdTemplateInvalidPathException(String path,String subPath) {
        this.path = path;
        this.subPath = subPath;
    }

    /**
     * Construct a template path exception.  The details are
     * a path that is invalid and a sub-path of that path which
     * specifies the particular element of the path that is
     * invalid.  The given cause is reported by the exception.
     *
     * @param path    the path.
     * @param subPath the sub-path that is invalid.
     * @param cause   the cause for this exception.
     */
    public NdTemplateInvalidPathException(Throwable cause,String path,String subPath) {
        super(cause);
        this.path = path;
        this.subPath = subPath;
    }

    /**
     * Construct a template path exception with the given path.
     */
    public NdTemplateInvalidPathException(NdName path) {
	// Only the string form of the name is kept, and subPath stays null.
	this.path = path.toString();
    }

    /**
     * @return the invalid path.
     */
    public String getPath() {
        return(path);
    }

    /**
     * @return the sub-path of the invalid path that is specifically invalid
     *         or <code>null</code> if this is not available.
     */
    public String getSubPath() {
        return(subPath);
    }

    /**
     * Creates a message about the invalid path and the error.
     */
    public String getMessage() {
        StringBuffer buf = new StringBuffer();
        // A null subPath picks the whole-path message. Otherwise the message takes the failing
        // element first and then the full path.
        if (subPath==null) {
            buf.append(NdStrings.formatOne("InvalidPath",path));
        }
        else {
            buf.append(NdStrings.formatTwo("InvalidPathElement",subPath,path));
        }

        // The superclass message, when present, is added on a new line after the path text.
        String msg = super.getMessage();
        if (msg!=null) {
            buf.append("\n");
            buf.append(msg);
        }
        return(buf.toString());
    }
}
