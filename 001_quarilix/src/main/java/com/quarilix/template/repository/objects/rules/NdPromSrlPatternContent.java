/*
 * Editable pattern content. The getters return the collection and constraint wrappers, or null
 * when the element is absent, and the setters replace them. The FIELD constants name the type,
 * collection and constraint elements.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

/**
 * SRL pattern content.
 */
public interface NdPromSrlPatternContent extends
    NdPromSrlTypedEntityContent, NdPromSrlRulesetItemContent, NdPromGroupItemContent {

  String FIELD_SRL_GENERIC_TYPE = "type";
  String FIELD_SRL_COLLECTION = "collection";
  String FIELD_SRL_CONSTRAINT = "constraint";

  NdPromSrlCollectionTextContent getSrlCollectionContent();
  NdPromSrlConstraintTextContent getSrlConstraintContent();
  
  void setSrlCollectionContent(NdPromSrlCollectionTextContent collectionContent);
  void setSrlConstraintContent(NdPromSrlConstraintTextContent constraintContent);

  Object clone();

}
