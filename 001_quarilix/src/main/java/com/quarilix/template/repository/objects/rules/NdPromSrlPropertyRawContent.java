package com.quarilix.template.repository.objects.rules;

/**
 * 
 * This interface represents the encompassing interface for SRL property elements.
 * 
 */
public interface NdPromSrlPropertyRawContent {




}
