/*
 * Presents a rule section of a template by handing every getter and toString to a Rule built from
 * the srl/rule named content. loadRule builds that delegate on first use and keeps it, so each
 * method calls it first and the lookup happens once.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * Wrapper for rule entities in a template
 */
class SrlRuleEntityImpl extends AbstractTemplateSection
	implements NdTemplateRepositorySrlRuleEntity {
	
	/**
	 * Rule delegate that loadRule creates and the getters reuse.
	 */
	private Rule ruleDelegate;

    SrlRuleEntityImpl(String name,
        TemplateDirectory parentDirectory,
        NdTemplateRepositoryManager repositoryManager) {
        
        super(name, parentDirectory);
        
    }
    
    /**
     * The delegate is built only while the field is null; once it exists, the named-content lookup
     * is not repeated.
     */
    private void loadRule() {
        if (ruleDelegate == null)
            ruleDelegate = new Rule(findNamedContent("srl", "rule"));
    }


	public String getComment() {
	    loadRule();
		return ruleDelegate.getComment();
	}

	public String getExecutionMode() {
        loadRule();
		return ruleDelegate.getExecutionMode();
	}

	public String getName() {
        loadRule();
		return ruleDelegate.getName();
	}

	public NdTemplateRepositorySrlPriority getSrlPriority() {
        loadRule();
		return ruleDelegate.getSrlPriority();
	}

	public NdTemplateRepositorySrlRuleBody getSrlRuleBody() {
        loadRule();
		return ruleDelegate.getSrlRuleBody();
	}

	public NdTemplateRepositorySrlTemporalConstraints
		getSrlTemporalConstraints() {

        loadRule();
		return ruleDelegate.getSrlTemporalConstraints();
	}

	public void setComment(String comment) {
	}

	public void setExecutionMode(String executionMode) {
	}

	public void setName(String name) {
	}

	public void setSrlPriority(NdTemplateRepositorySrlPriority srlPriority) {
	}

	public void setSrlRuleBody(NdTemplateRepositorySrlRuleBody srlRuleBody) {
	}

	public void setSrlTemporalConstraints(
		NdTemplateRepositorySrlTemporalConstraints srlTemporalConstraints) {
	}
	
	/**
	 * toString also loads the rule first, so it works even before any getter has been called.
	 */
	public String toString() {
	    loadRule();
	    return ruleDelegate.toString();
	}

}
