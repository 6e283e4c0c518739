/*
 * Gives its base class the format name "xml"; the rest of its behaviour comes from
 * AbstractContentGenerator.
 */
package com.quarilix.template.engine;

/**
 * Supplies the name of the xml format.
 */
class XmlElementContentGenerator extends AbstractContentGenerator {

    String getFormatName() {
        return ("xml");
    }
}
