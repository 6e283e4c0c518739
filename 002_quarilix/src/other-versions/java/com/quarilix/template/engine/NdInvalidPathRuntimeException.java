/*
 * Runtime instantiation exception that adds the failing path, as a string, to the node, detail and
 * cause kept by its superclass. TemplatePath arguments are turned into strings at construction, so
 * only the text is retained. Its message replaces the superclass's node-path line with a localized
 * line naming this path, then adds the detail on a new line when there is one.
 */
package com.quarilix.template.engine;

/**
 * Exceptions used to indicate a failure in lookup of a path due to a 
 * structural issue in the template.
 *
 */
public class NdInvalidPathRuntimeException extends NdInstantiationRuntimeException {

    private String path;

    public NdInvalidPathRuntimeException(String path,
        NdInstantiationElement node)
    {
        super(node);
        this.path = path;
    }

    public NdInvalidPathRuntimeException(String path, String detail,
        NdInstantiationElement node)
    {
        super(detail, node);
        this.path = path;
    }

    NdInvalidPathRuntimeException(TemplatePath path,
        NdInstantiationElement node)
    {
        super(node);
        // path.toString() is called directly, so a null TemplatePath throws here, while the String
        // constructors store null as given.
        this.path = path.toString();
    }

    NdInvalidPathRuntimeException(TemplatePath path, String detail,
        NdInstantiationElement node)
    {
        super(detail, node);
        this.path = path.toString();
    }

    public NdInvalidPathRuntimeException(String path, Throwable t,
        NdInstantiationElement node)
    {
        super(t, node);
        this.path = path;
    }

    public NdInvalidPathRuntimeException(String path, Throwable t,
        String detail, NdInstantiationElement node)
    {
        super(t, detail, node);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The node path is not part of this message; for example path "a/b" with detail "no such
     * child" gives the InvalidPath line, a newline, then the detail.
     */
    public String getMessage() {
        StringBuffer msg = new StringBuffer(
            NdStrings.formatOne("InvalidPath", path));

        String errorMessage = getErrorMessage();
        if (null != errorMessage) {
            msg.append("\n");
            msg.append(errorMessage);
        }

        return msg.toString();
    }
}
