/*
 * Collects text pieces in arrival order; getText and toString return null until the first addText
 * call, then the joined text, so "a" then "b" gives "ab".
 */
package com.quarilix.template.engine;

class TextContent
        implements TextAppender {
    private String text;

    TextContent() {
        text = null;
    }

    public void addText(String text) {
        if (this.text == null)
            this.text = text;
        else
            this.text = new StringBuffer().append(this.text).append(text).toString();
    }

    String getText() {
        return this.text;
    }

    public String toString() {
        return this.text;
    }

}
