/*
 * Abstract body tag that repeats its body over an indexed collection, filtered through a matcher
 * built from the matchClass and pattern attributes. The matcher is created lazily and discarded
 * whenever either attribute changes, and subclasses supply nextMatchedIndex to pick the element
 * each further pass visits.
 */
package com.quarilix.template.taglib;

import com.quarilix.patterns.NdDefaultMatcherFactory;
import com.quarilix.patterns.NdMatcher;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.provider.NdDateProvider;

import javax.servlet.jsp.JspException;

public abstract class NdMatchIndexedContainerTag extends NdIndexedContainerTag {
    private String matchClassName;
    private String pattern;
    private NdMatcher matcher;
    private NdDefaultMatcherFactory matcherFactory;

    protected NdMatchIndexedContainerTag() {
    }

    /**
     * Built once per tag instance; release does not clear it, so the calendar and locale stay as
     * first read.
     */
    private NdDefaultMatcherFactory createMatcherFactory() {
	if (matcherFactory == null) {
	    matcherFactory = new NdDefaultMatcherFactory();
	    matcherFactory.setCalendar(NdDateProvider.getPersistentCalendar());
	    matcherFactory.setLocale(NdProviderContext.getPersistentLocale());
	}
	return matcherFactory;
    }

    /**
     * Returns null when no match class is set; otherwise the factory builds a matcher whose
     * constructor takes the pattern as its one String argument.
     */
    protected NdMatcher getMatcher() {
	if (matcher == null && matchClassName != null) {
	    NdDefaultMatcherFactory factory = createMatcherFactory();
	    factory.setInstantiationClassName(matchClassName);
	    factory.setInstantiationArgsParameterTypes(
		new Class[] { String.class } );
	    factory.setInstantiationArgs(new Object[] { pattern } );
	    matcher = factory.getMatcher();
	}
	return matcher;
    }

    public void setMatchClass(String k) {
	matchClassName = k;
	// Clearing the cached matcher makes the next getMatcher call rebuild it with the new class.
	matcher = null;
    }

    public String getMatchClass() {
	return matchClassName;
    }

    public void setPattern(String p) {
	pattern = p;
	matcher = null;
    }

    protected abstract int nextMatchedIndex();

    public void release() {
	matchClassName = null;
	pattern = null;
	matcher = null;
	super.release();
    }

    public int doStartTag() throws JspException {
	super.doStartTag();
	return EVAL_BODY_TAG;
    }

    /**
     * Iterate the tag body for each selected element in the indexed 
     * collection matched by <code>path</code> value, or terminate.
     */
    public int doAfterBody() throws JspException {
	// The matcher is built here if needed. If no match class is set, the superclass's unfiltered
	// iteration runs.
	if (getMatcher() == null)
	    return super.doAfterBody();
	if (count > 0) {
	    popPath();
	    // Example: with count 3 and index 0, index becomes 1, and the body repeats only if
	    // nextMatchedIndex then returns a value below 3, which is pushed as "[n]".
	    ++index;
	    logMessage(NdStrings.formatTwo("DoingIterationBody", 
		String.valueOf(index), String.valueOf(count)));
	    if (index < count) {
		int mindex = nextMatchedIndex();
		if (mindex < count) {
		    String indexPath = "[" + mindex + "]";
		    pushPath(indexPath, ""); // index is '['+'digits'+']'
		    return EVAL_BODY_TAG;
		}
	    }
	}
	return SKIP_BODY;
    }
}
