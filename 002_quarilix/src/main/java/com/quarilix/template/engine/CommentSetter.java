/*
 * Declares one callback through which an implementor receives a comment string.
 */
package com.quarilix.template.engine;

interface CommentSetter {
    public void setComment(String comment);
}
