/*
 * Declares string keys, each spelled the same as its own constant name, that extend the NdSchema
 * key set for advisor project data: the project itself, its resource classes and locations, and
 * its flow names and flow resource locations.
 */
package com.quarilix.repository.base;

public interface AdvisorProjectSchema extends NdSchema {

    String originalAdvisorProject = "originalAdvisorProject";

    String originalAdvisorProjectResourceClasses = "originalAdvisorProjectResourceClasses";

    String originalAdvisorProjectResourceLocations = "originalAdvisorProjectResourceLocations";

    String originalAdvisorProjectFlowNames = "originalAdvisorProjectFlowNames";

    String originalAdvisorProjectFlowResourceLocations = "originalAdvisorProjectFlowResourceLocations";

}
