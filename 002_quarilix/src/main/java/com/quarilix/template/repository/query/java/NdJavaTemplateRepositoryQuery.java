package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdAbstractTemplateRepositoryQuery;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryConfig;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQuerySession;
import com.quarilix.template.repository.query.filter.NdTemplateRepositoryAnalysisQueryFilterCommand;
import com.quarilix.template.repository.query.filter.NdTemplateRepositoryQueryFilterCommand;
import com.quarilix.template.repository.query.filter.NdTemplateRepositoryQueryFilterCommandConfig;
import com.quarilix.template.repository.query.filter.NdTemplateRepositoryXRefQueryFilterCommand;

/**
 * Query whose results come from a filter command run in Java. Subject and scope are stored on the
 * query and read by runQuery, so set them before a session invokes it.
 */
public class NdJavaTemplateRepositoryQuery extends NdAbstractTemplateRepositoryQuery {
    private NdTemplateRepositoryQueryFilterCommand filterCommand;
    private Object subject;
    private NdTemplateRepositoryElement scope;

    public NdJavaTemplateRepositoryQuery(String name, String desc, String shortDesc, String category, NdTemplateRepositoryQueryFilterCommand _filterCommand) throws NdTemplateRepositoryQueryException {
        super(name,desc,shortDesc,category);
        filterCommand = _filterCommand;
    }


    public NdJavaTemplateRepositoryQuery(String name, String desc, String shortDesc, String category) throws NdTemplateRepositoryQueryException {
       this(name,desc,shortDesc,category,null);
    }

    public NdJavaTemplateRepositoryQuery() throws NdTemplateRepositoryQueryException {
       this("","","","");
    }

    /**
     * This constructor does not assign filterCommand itself; it stays null until configure runs,
     * and until then runQuery returns an empty array.
     */
    public NdJavaTemplateRepositoryQuery(NdTemplateRepositoryQueryConfig config) throws NdTemplateRepositoryQueryException {
        super(config);
    }

    /**
     * Configures the query. If the configuration instance is not a Java query configuration
     * an exception is thrown.
     *
     * @param config the configuration instance
     * @throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException an exception
     *          thrown because the configuration instance is not a Java query configuration.
     */
    public void configure(NdTemplateRepositoryQueryConfig config) throws NdTemplateRepositoryQueryException {
        if (config instanceof NdJavaTemplateRepositoryQueryConfig) {
            NdJavaTemplateRepositoryQueryConfig jconfig = (NdJavaTemplateRepositoryQueryConfig) config;

            setName(jconfig.getName());
            setShortDescription(jconfig.getShortDescription());
            setDescription(jconfig.getDescription());
            setCategory(jconfig.getCategory());

            NdTemplateRepositoryQueryFilterCommandConfig filterCommandConfig = jconfig.getTemplateRepositoryQueryFilterCommandConfig();

            if (filterCommandConfig != null) {
                // Each configure builds a new filter command from the factory, replacing any
                // earlier one.
                filterCommand = filterCommandConfig.getTemplateRepositoryQueryFilterCommandFactory().newQueryFilterCommand();
            } else {
                // The previous command is cleared, so a config without a filter command config
                // leaves a query that yields no items.
                filterCommand = null;
            }
        } else {
            // A null config also reaches this branch, because instanceof is false for null;
            // config.getClass() then throws NullPointerException instead of the query exception.
            throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("NotAJavaQueryConfig", config.getClass().getName()));
        }
    }

    /**
     * Returns indication of whether or not the query is applicable in the designated context.
     * <p>
     * For Java queries the method always returns boolean <code>true</code>.
     *
     * @param context a query execution context.
     * @return boolean <code>true</code> if the query is applicable, otherwise return boolean <code>false</code>.
     */
    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) throws NdTemplateRepositoryQueryException {
        return true;
    }

    /**
     * Creates the query execution session.
     *
     * @param context the query execution context for the session.
     * @return a query execution session.
     */
    public NdTemplateRepositoryQuerySession createSession(NdTemplateRepositoryQueryExecutionContext context) throws NdTemplateRepositoryQueryException {
        return new NdJavaTemplateRepositoryQuerySession(this, context);
    }

    /**
     * Subject is passed only to cross-reference commands; analysis commands ignore it.
     */
    public void setSubject(Object _subject) {
        this.subject = _subject;
    }

    public void setScope(NdTemplateRepositoryElement _scope) {
        this.scope = _scope;
    }

    /**
     * Dispatches on the concrete command type. Cross-reference commands get subject and scope, and
     * analysis commands get only scope. With no command, or a command of any other type, the
     * initial empty array is returned.
     */
    public NdTemplateRepositoryQueryResultItem[] runQuery() throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryQueryResultItem[] items = new NdTemplateRepositoryQueryResultItem[0];
        if (filterCommand != null) {
            // The cross-reference check comes first, so a command that is both kinds runs as a
            // cross-reference command.
            if (filterCommand instanceof NdTemplateRepositoryXRefQueryFilterCommand) {
                items = ((NdTemplateRepositoryXRefQueryFilterCommand) filterCommand).execute(subject, scope);
            } else if (filterCommand instanceof NdTemplateRepositoryAnalysisQueryFilterCommand) {
                items = ((NdTemplateRepositoryAnalysisQueryFilterCommand) filterCommand).execute(scope);
            }
        }
        return items;
    }
}
