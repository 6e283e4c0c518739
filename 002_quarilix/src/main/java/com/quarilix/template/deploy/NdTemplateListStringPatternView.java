/*
 * Stores a pattern string for a list view and, whenever the pattern changes, builds a matcher from
 * it and installs that matcher through setMatcher.
 */
package com.quarilix.template.deploy;

import com.quarilix.patterns.NdStringPatternMatcher;
import com.quarilix.util.NdBaseObject;

/**
 * StringPatternView implementation for use with Java style
 * StringPatterns.
 *
 */
public class NdTemplateListStringPatternView extends NdTemplateListMatcherViewBase {

    private String patternString;

    public void setPatternString(String patternString) {
        // If the new pattern equals the current one, the existing matcher is kept and no new one
        // is built.
        if (!NdBaseObject.areEqual(this.patternString, patternString)) {
            this.patternString = patternString;

            // The matcher is built from the field only after it is assigned, so the field and the
            // matcher hold the same pattern.
            setMatcher(NdStringPatternMatcher.getMatcherInstance(this.patternString));
        }
    }

    public String getPatternString() {
        return patternString;
    }
} // class com.quarilix.template.deploy.NdTemplateListStringPatternView
