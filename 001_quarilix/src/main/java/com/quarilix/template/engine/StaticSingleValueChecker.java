package com.quarilix.template.engine;

/**
 * StaticSingleValueChecker - an argument list that checks
 * new entries to ensure that all args have static single
 * values.
 */
class StaticSingleValueChecker extends ProviderArgList {


    /**
     * Add an arg to the arg list.
     */
    void addArg(NdProviderArg arg) throws NdTemplateException {
        // Rejects an arg that is not single valued or is dynamic; on rejection nothing is added to
        // the list.
        if (!arg.isSingleValue() || arg.isDynamic()) {
            NdTemplateException ex = new NdTemplateException(
                    NdStrings.format1("ArgNotStaticSingleValue", arg.getName())
            );
            throw ex;
        }
        super.addArg(arg);
    }
}
