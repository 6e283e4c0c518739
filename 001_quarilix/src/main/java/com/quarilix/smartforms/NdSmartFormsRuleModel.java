package com.quarilix.smartforms;

import java.io.IOException;

import org.w3c.dom.Document;

/***************************************************
 * <p/>
 * A rule object is an object that represents an
 * event, assertion, or transformation. In
 * SmartForms rule objects are contained and
 * managed by rulesets (collections of rules).
 */
public interface NdSmartFormsRuleModel {

    /**
     * Initializes this instance of the rule object.
     *
     * @throws com.quarilix.smartforms.NdSmartFormsInitializationException
     *          if unable to initialize the rule model
     */
    public void initialize() throws NdSmartFormsInitializationException;



    /**
     * Initializes this instance of the rule object for the given component path.
     *
     * @param componentPath The component path which references this rule.
     * @throws NdSmartFormsInitializationException
     *          if unable to initialize the rule model
     */
    public void initialize(String componentPath) throws NdSmartFormsInitializationException;


    /**
     * Returns the (simple non-guid) name of this rule. This is the rule within a particular ruleset.
     * @return The name of this rule.
     */
    public String getName();

    /**
     * Sets the (simple non-guid) name of this rule. This is the rule within a particular ruleset.
     * @param newName With which this rule will be named.
     */
    public void setName(String newName);

    /**
     * Returns the type of this rule.
     * @return The type of this rule.
     */
    public String getType();

    /**
     * Returns the document content.
     *
     * @return the document containing the actual rule data.
     * @throws IOException if an I/O error occurs
     */
    public Document getDocument() throws IOException;

    /**
     * Sets the comment for this rule.
     *
     * @param comment the comment
     */
    public void setComment(String comment);

    /**
     * Gets the rule reference of this rule.
     *
     * @return the rule type reference which can be used in rule generation engines
     */

    public String getRuleReference();

    /**
     * Sets the rule reference of this rule.
     *
     * @param ruleReference the rule type reference which can be used in rule generation engines
     */
    public void setRuleReference(String ruleReference);

    /**
     * Gets the value for this rule (contained inside the parameter tag).
     *
     * @return the value for this rule
     */
    public String getMyValue();

    /**
     * Sets the value for this rule.
     *
     * @param text the value for this rule
     */

    public void setMyValue(String text);

    /**
     * Gets the comment for this rule.
     *
     * @return the comment
     */
    public String getComments();

}
