package com.quarilix.template.repository.objects.rules;

/**
 * The SRL 'it' expression.
 * 
 */
public interface NdPromSrlIt 
	extends NdPromSrlExpression
{
}
