package com.quarilix.template.engine;

/**
 *
 * <code>ArgumentBinding</code> holds a bound parameter, the list of
 * parameters covered by the binding, and a flag.
 */
class ArgumentBinding {

    /**
     * The parameter bound using this argument binding.
     */
    private NdAbstractParameter parameter;

    /**
     * The list of parameters covered by this argument binding.
     */
    private NdAbstractParameter[] parameters;

    /**
     * The flag supplied with this argument binding.
     */
    private boolean flag;


    /**
     * Conventional constructor.
     */
    ArgumentBinding
    (NdAbstractParameter parameter, NdAbstractParameter[] parameters,
     boolean flag) {
        this.parameter = parameter;
        // The array is stored as given, not copied. getParameters returns the caller's array, so
        // later changes to it show through.
        this.parameters = parameters;
        this.flag = flag;
    }


    /**
     * Returns the parameter bound by this object.
     */
    NdAbstractParameter getParameter() {
        return parameter;
    }


    /**
     * Returns the list of parameters covered by this argument binding.
     */
    NdAbstractParameter[] getParameters() {
        return parameters;
    }


    /**
     * Returns the flag supplied with this argument binding.
     */
    boolean isFlag() {
        return flag;
    }
}
