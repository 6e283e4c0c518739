/*
 * Declares one callback through which an implementor receives text to add.
 */
package com.quarilix.template.engine;

interface TextAppender {
    public void addText(String text);
}
