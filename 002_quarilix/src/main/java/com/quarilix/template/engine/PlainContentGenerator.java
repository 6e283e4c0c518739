/*
 * Abstract generator that inherits the mixed and indented element rules of
 * AbstractContentGenerator.
 */
package com.quarilix.template.engine;

abstract class PlainContentGenerator extends AbstractContentGenerator {

}
