/*
 * Holds the string markers and delimiters shared by the serializer, the servlet and the invocation
 * handler; those classes implement the interface to use the names unqualified. Every split is made
 * on plain text occurrences of these tokens, so a value that contains one is cut there when read
 * back. Each delimiter is a different string, because nested forms (rows of arrays, entries of key
 * and value) are split on one delimiter after another.
 */
package com.quarilix.util.hmi;

/**
 * The markers and delimiters of the HMI protocol. A call answers "__HMI_S" when it succeeded
 * with no value, "__HMI_F" when it failed, "__HMI_E" followed by the serialized exception when
 * the called method threw, and "__HMI_HTTP_SESSION_EXPIRED" when the user's session is gone.
 */
public interface NdHmiConstants
{
    String HMI_SUCCESS = "__HMI_S";

    String HMI_FAILURE = "__HMI_F";

    String HMI_EXCEPTION = "__HMI_E";

    String HMI_SESSION_EXPIRED = "__HMI_HTTP_SESSION_EXPIRED";

    /**
     * Stands for a null value.
     */
    String HMI_NULL = "_NULL_OBJECT_";

    /**
     * Separates the arguments of a call.
     */
    String HMI_ARGUMENT_DELIMITER = "__ND_HMI_ARG__";

    /**
     * Separates the items of an array when the caller names no delimiter.
     */
    String HMI_ARRAY_DELIMITER = "__ND_HMI_ARRAY__";

    /**
     * Separates the rows of a two-dimensional array.
     */
    String HMI_ROW_DELIMITER = "__ND_HMI_ROW__";

    /**
     * Separates the items of object arrays and of primitive arrays, and the items of any array
     * type other than String[] read by the serializer.
     */
    String HMI_OBJECT_DELIMITER = "__ND_HMI_OBJECT__";

    /**
     * Separates the items of a Vector.
     */
    String HMI_VECTOR_DELIMITER = "__ND_HMI_VECTOR__";

    /**
     * Separates the entries of a map; HMI_KEY_DELIMITER separates an entry's key from its value.
     */
    String HMI_ENTRY_DELIMITER = "__ND_HMI_ENTRY__";

    String HMI_KEY_DELIMITER = "__ND_HMI_KEY__";

    /**
     * Separates the class name of a serialized exception from its message.
     */
    String HMI_EXCEPTION_DELIMITER = "__ND_HMI_EXCEPTION__";

    /**
     * The request parameters of a call: the method name and its serialized arguments.
     */
    String HMI_METHOD_PARAMETER = "method";

    /**
     * Names the request parameter that carries all arguments, already joined by
     * HMI_ARGUMENT_DELIMITER.
     */
    String HMI_ARGUMENTS_PARAMETER = "args";
}
