/*
 * Expression that carries a property name.
 */
package com.quarilix.template.repository.objects.rules;

/**
 * Old SRL expression.
 */
public interface NdPromSrlOld extends NdPromSrlExpression {

	String getPropertyName();

}
