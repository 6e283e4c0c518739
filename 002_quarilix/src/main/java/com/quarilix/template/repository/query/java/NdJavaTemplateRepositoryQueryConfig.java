/*
 * Mutable bean that carries a Java query's name, description, short description, category and
 * optional filter command configuration. NdJavaTemplateRepositoryQuery.configure accepts only this
 * type. It copies the four strings onto the query and asks the filter command config's factory for
 * a new filter command.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.query.NdTemplateRepositoryQueryConfig;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryFactory;
import com.quarilix.template.repository.query.filter.NdTemplateRepositoryQueryFilterCommandConfig;

public class NdJavaTemplateRepositoryQueryConfig extends NdTemplateRepositoryQueryConfig {
    private String name;
    private String description;
    private String shortDescription;
    private String category;
    /**
     * May stay null. configure then sets the query's filter command to null, and runQuery returns
     * an empty result array.
     */
    private NdTemplateRepositoryQueryFilterCommandConfig templateRepositoryQueryFilterCommandConfig;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String _shortDesc) {
        this.shortDescription = _shortDesc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String _category) {
        this.category = _category;
    }

    public NdTemplateRepositoryQueryFilterCommandConfig getTemplateRepositoryQueryFilterCommandConfig() {
        return templateRepositoryQueryFilterCommandConfig;
    }

    public void setTemplateRepositoryQueryFilterCommandConfig(NdTemplateRepositoryQueryFilterCommandConfig _filterCommandConfig) {
        this.templateRepositoryQueryFilterCommandConfig = _filterCommandConfig;
    }

    /**
     * Holds nothing itself; it forwards to the inherited setter under a Java-specific name.
     */
    public void setJavaTemplateRepositoryQueryFactory(NdTemplateRepositoryQueryFactory jqueryFactory) {
        setTemplateRepositoryQueryFactory(jqueryFactory);
    }
}
