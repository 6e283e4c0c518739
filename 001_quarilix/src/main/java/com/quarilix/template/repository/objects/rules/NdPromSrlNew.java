/*
 * Expression that carries a property name.
 */
package com.quarilix.template.repository.objects.rules;

/**
 * New SRL expression.
 */
public interface NdPromSrlNew extends NdPromSrlExpression {

	String getPropertyName();

}
