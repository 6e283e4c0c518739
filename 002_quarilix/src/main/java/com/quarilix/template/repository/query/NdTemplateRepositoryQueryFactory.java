package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;

/**
 * This is an Template Repository Query factory class 
 * which evaluates the java Methods,  determines the query type and 
 * creates the instance of that query factory. 
 */
public class NdTemplateRepositoryQueryFactory extends NdTemplateRepositoryFactory {

    public NdTemplateRepositoryQueryFactory() {
    }

    public synchronized NdTemplateRepositoryQuery[] newQueries(NdTemplateRepositoryQueryConfig config) {

        // The config is put in front of the configured arguments only for the newInstance call.
        // For example, configured [a] becomes [config, a].
        Object[] bshMethodArg = getJavaMethodArg();
        Object[] newArgs = new Object[bshMethodArg.length + 1];
        newArgs[0] = config;
        System.arraycopy(bshMethodArg, 0, newArgs, 1, bshMethodArg.length);
        setJavaMethodArg(newArgs);

        // Always exactly one query per config.
        NdTemplateRepositoryQuery[] queries = new NdTemplateRepositoryQuery[1];

        try {
            // Throws ClassCastException if the created object is not a query.
            queries[0] = (NdTemplateRepositoryQuery) newInstance();
        } finally {
            // The original arguments are restored even if creation fails, so the next call starts
            // from the same list.
            setJavaMethodArg(bshMethodArg);
        }

        return queries;
    }

}
