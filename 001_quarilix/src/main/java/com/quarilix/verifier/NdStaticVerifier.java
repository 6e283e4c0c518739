package com.quarilix.verifier;

import com.quarilix.template.repository.NdPromRulesProject;

import java.util.List;
import java.util.Set;

/**
 * Static verifier of rule projects.
 */
public interface NdStaticVerifier {

    /**
     * Verifies the given text content.
     *
     * @param aPackagePath               package path name
     * @param aTextContent               code to validate
     * @return a list of anomalies found, empty is valid.
     */
    List verify(String aPackagePath, String aTextContent);

    /**
     * Verifies a whole project
     *
     * <p>notification by listener
     *
     * @param aProject  input project
     * @return a list of anomalies found, empty is valid.
     */
    List verify(NdPromRulesProject aProject);

    /**
     * Verifies a set of entities in the given project passed in.
     *
     * <p>notifications by listener
     *
     * @param aProject   input project
     * @param anEntities set of entities
     * @return a list of anomalies found, empty is valid.
     */
    List verify(NdPromRulesProject aProject, Set anEntities);

    /**
     * Verifies a specific entity in the given project passed in.
     *
     * <p>notifications by listener
     *
     * @param aProject input project
     * @param anEntity entity to be verified
     * @return a list of anomalies found, empty is valid.
     */
    List verify(NdPromRulesProject aProject, Object anEntity);

    /**
     * Verifies a set of entities in the given project passed in and uses query to refine.
     *
     * <p>notifications by listener
     *
     * @param aProject   input project
     * @param anEntities set of entities
     * @param query      query to limit the set of entities to be verified
     * @param strict should queries be parsed in strict mode or relaxed
     *
     * @return a list of anomalies found, empty is valid.
     */
    List query(NdPromRulesProject aProject, Set anEntities, String query, boolean strict);

    /**
     * Verifies a specific entity in the given project passed in.
     * <p>notifications by listener
     *
     * @param aProject input project
     * @param anEntity entity to be verified
     * @param query      query to limit the set of entities to be verified
     * @param strict should queries be parsed in strict mode or relaxed
     *
     * @return a list of anomalies found, empty is valid.
     */
    List query(NdPromRulesProject aProject, Object anEntity, String query, boolean strict);

    /**
     * Queries the project based on the query passed in.
     *
     * <p>notifications by listener
     *
     * @param aProject input project
     * @param query      query used to limit the set of entities to be verified
     * @param strict should queries be parsed in strict mode or relaxed
     * @return a list of anomalies found, empty is valid.
     */
    List query(NdPromRulesProject aProject, String query, boolean strict);

    /**
     * Finds the functionals of a project.
     *
     * @param aProject container for functionals
     * @return a set of functionals
     */
    Set getFunctionals(NdPromRulesProject aProject);

    /**
     * Finds all verifiable entities within a project
     * @param aProject input project
     *
     * @return a set of verifiable entities.
     */
    Set getVerifiableEntities(NdPromRulesProject aProject);

    /** Returns the anomaly types supported.
     * @return the anomaly types.
     */
    NdAnomalyType[] getSupportedAnomalies();

    /** Returns the parameters this verifier supports.
     * @return the verifier parameters.
     */
    NdStaticVerifierParameter[] getSupportedParameters();

    /** Returns the parameter based on the given identifier.
     * @param anId parameter id
     * @return the parameter.
     */
    NdStaticVerifierParameter getParameter(String anId);

    /**
     * Enables or disables detection of an anomaly.
     * @param anAnomalyId anomaly id that should match the id of the anomaly retrieved using {@link #getSupportedAnomalies()}
     * @param aValue true, if you want the verifier to detect the anomaly
     */
    void setAnomalyEnabled(String anAnomalyId, boolean aValue);

    /** Returns true if the verifier should detect the anomaly.
     * @param anAnomalyId anomaly id that should match the id of the anomaly retrieved using {@link #getSupportedAnomalies()}
     * @return true if the verifier should detect the anomaly.
     */
    boolean isAnomalyEnabled(String anAnomalyId);

    /** Returns the SRL semantic support object bound to the project.
     *
     * @param aProject project containing rules and data model.
     * @return SRL semantic support based on the project passed in.
     */
    NdSrlSemanticSupport getSrlSemanticSupport(NdPromRulesProject aProject);

    /**
     * Adds a listener for verifier notifications.
     * @param listener listener to call back when an anomaly is detected and when
     *        the verification status is updated
     */
    void addListener(NdStaticVerifierListener listener);

    /**
     * Removes a listener for verifier notifications.
     * @param listener listener to be removed
     */
    void removeListener(NdStaticVerifierListener listener);
}
