/*
 * Expands a template's content section for one instantiation, then flattens the result. The
 * section is created from the template and then walked as a visitor. Each foreach, list and
 * placeholder element is replaced in its parent with the content it generates. Three stacks share
 * the walk's state: iteratorStack holds the iterator that references resolve against, loopStack
 * holds the iterators of enclosing loops, and rootStack holds the iterator a plain foreach
 * restarts from. Failures in child elements are collected rather than thrown, and instantiate
 * reports them together after both passes.
 */
package com.quarilix.template.engine;

import java.util.Stack;
import java.util.Vector;

class ContentInstantiator extends NdDefaultContentVisitor {
    /**
     * The top entry is the current iterator for resolving references; every foreach and
     * placeholder that pushes here pops again before returning normally.
     */
    private Stack<NdInstantiationNodeIterator> iteratorStack;
    /**
     * Searched from the innermost entry outward, so that a list-valued reference can take over the
     * current position of a matching enclosing loop.
     */
    private Stack<NdInstantiationNodeIterator> loopStack;
    /**
     * The top entry is the iterator of the innermost placeholder being expanded; a foreach without
     * a dotted subreference visits its parts with this as the current iterator.
     */
    private Stack<NdInstantiationNodeIterator> rootStack;
    private NdTemplate template;
    private NdInstantiationElement instantiationElement;
    /**
     * Parallel to failures: entry i here is the element that raised entry i there.
     */
    private Vector<NdContentElement> failedElements;
    private Vector<Exception> failures;
    private String instantiationName;
    /**
     * Copied from the created section; it decides whether whitespace alone counts as content when
     * choosing to emit bodies, infixes and the whole loop or list.
     */
    private boolean whitespaceSignificant;
    /**
     * When true, a template exception while generating placeholder content leaves a copy of the
     * placeholder in the output and is recorded, instead of aborting the walk.
     */
    private boolean lenient;

    ContentInstantiator(NdTemplate template, NdInstantiationElement instantiationElement, boolean lenient) {
        this.template = template;
        this.instantiationElement = instantiationElement;
        this.lenient = lenient;
    }

    /**
     * Returns null when the template creates no section for the name. Otherwise it returns the
     * expanded section only if nothing failed, and throws one resolve exception carrying every
     * failed element and its exception.
     */
    NdContentSection instantiate(String instantiationName) throws NdTemplateException, NdTemplateResolveException {
        NdContentSection contentSection;

        try {
            iteratorStack = new Stack();
            loopStack = new Stack();
            rootStack = new Stack();
            failedElements = new Vector();
            failures = new Vector();
            this.instantiationName = instantiationName;
            contentSection = (NdContentSection) template.createContentElement(instantiationName, instantiationElement, true);

            if (contentSection != null) {
                contentSection.disableWhitespaceNormalization();
                whitespaceSignificant = contentSection.isWhitespaceSignificant();

                // The instantiation's own iterator seeds all three stacks, so top-level references
                // resolve against it and it also serves as the outermost loop and root.
                NdInstantiationNodeIterator initialIterator = instantiationElement.getNodeIterator();

                iteratorStack.push(initialIterator);
                loopStack.push(initialIterator);
                rootStack.push(initialIterator);
                // Expansion replaces elements in place first; the flattener then runs over the
                // already expanded tree.
                contentSection.accept(this);
                contentSection.accept(new ContentFlattener());
            }

            if (failedElements.size() > 0) {
                throw new NdTemplateResolveException(template, instantiationElement, contentSection, failedElements, failures);
            }

            return contentSection;
        } finally {
            iteratorStack = null;
            loopStack = null;
            failedElements = null;
            failures = null;
            this.instantiationName = null;
        }
    }

    public void visit(NdContentSection contentSection) {
        visitElements(getElements(contentSection));
    }

    public void visit(NdContentContainer container) {
        visitElements(getElements(container));
    }

    public void visit(NdNamedContent namedContent) {
        visitElements(getElements(namedContent));
    }

    /**
     * A failing child is recorded and the loop moves on, so one bad element does not stop its
     * siblings from being expanded.
     */
    private void visitElements(NdContentElement[] elements) {
        for (int j = 0; j < elements.length; j++) {
            try {
                elements[j].accept(this);
            } catch (Exception e) {
                failedElements.addElement(elements[j]);
                failures.addElement(e);
            }
        }
    }

    /**
     * An absolute reference is looked up in the iterator for the outermost template of the source
     * iterator's chain; a relative one is looked up in the source iterator itself. In both cases
     * parameter references are checked first. The lookup result may be null, and callers handle
     * that.
     */
    private NdInstantiationNodeIterator resolveIterator(NdContentElement referer, String elementName, NdInstantiationNodeIterator sourceIterator, boolean relative) throws NdTemplateException {
        if (!relative) {
            NdTemplate enclosingTemplate = sourceIterator.getTemplate();
            NdStructuredTemplate immediateContainer;

            // Stops when no containing template is left, so enclosingTemplate ends as the top of
            // the chain.
            while ((immediateContainer = enclosingTemplate.getContainingTemplate()) != null) {
                enclosingTemplate = immediateContainer;
            }

            NdInstantiationNodeIterator enclosingIterator = sourceIterator.findMatchingIterator(enclosingTemplate);

            if (enclosingIterator == null) {
                throw new NdTemplateException(NdStrings.formatOne("IllegalInstantiationModel",
                                                                  sourceIterator.getPath()));
            }

            applyParamReferences(referer, enclosingIterator, elementName);

            return enclosingIterator.lookup(elementName);
        }

        applyParamReferences(referer, sourceIterator, elementName);

        return sourceIterator.lookup(elementName);
    }

    /**
     * Only an NdInstantiation is checked. The name is parsed into path segments, and each segment
     * is resolved against the template produced by the previous one, starting from the iterator's
     * template. The final template is discarded.
     */
    private void applyParamReferences(NdContentElement referer, NdInstantiationNodeIterator sourceIterator, String elementName) throws NdTemplateException {
        NdTemplate tmplt = sourceIterator.getTemplate();

        if (instantiationElement instanceof NdInstantiation) {
            TemplatePath[] paths = TemplatePath.parse(elementName, (NdInstantiation) instantiationElement);

            for (int i = 0; i < paths.length; i++) {
                try {
                    tmplt = paths[i].resolveTemplate(tmplt);
                } catch (NdTemplateException ex) {
                    // tmplt still holds the template the failing segment was resolved against,
                    // because the assignment did not happen; the error names that template.
                    throw new NdTemplateUnsatisfiedReferenceException(referer,
                                                                      sourceIterator.getInstantiationElement(), true,
                                                                      NdStrings.formatTwo("UnableToResolveParamReference",
                                                                                          paths[i], tmplt.getInternalName()));
                }
            }
        }
    }

    /**
     * The reference is split at its first dot: "items.name" gives "items" and "name", and "a.b.c"
     * gives "a" and "b.c". The remainder is handled by nested relative copies, one loop level per
     * dot.
     */
    public void visit(NdForeach foreach) throws NdTemplateException {
        String fullPath = foreach.getReference();
        int dotPos = fullPath.indexOf('.');
        String reference = (dotPos != -1) ? fullPath.substring(0, dotPos) : fullPath;
        String subref = (dotPos != -1) ? fullPath.substring(dotPos + 1) : null;
        NdInstantiationNodeIterator it = resolveIterator(foreach, reference, (NdInstantiationNodeIterator) iteratorStack.peek(), foreach.isRelative());

        // An unresolvable foreach reference is not an error; the element just becomes empty text.
        if (it == null) {
            foreach.getParent().replaceChild(foreach, new NdText());

            return;
        }

        // For a list iterator, the innermost loop on loopStack that matchesLoop wins. The foreach
        // then works on a pinned clone of that loop's iterator instead of the looked-up one.
        if (it.isList()) {
            for (int i = loopStack.size() - 1; i >= 0; i--) {
                NdInstantiationNodeIterator loopIterator = (NdInstantiationNodeIterator) loopStack.elementAt(i);

                if (it.matchesLoop(loopIterator)) {
                    it = (NdInstantiationNodeIterator) loopIterator.clone();
                    it.pin();

                    break;
                }
            }
        }

        if (subref == null) {
            // The prefix, body, infix and postfix are visited with the root iterator as current.
            // The loop iterator is reachable only through loopStack, where list references inside
            // the body find it by matchesLoop.
            iteratorStack.push((NdInstantiationNodeIterator) rootStack.peek());

            NdContentContainer result = new NdContentContainer();
            // Becomes true once a body with content is kept; it gates infix insertion and whether
            // the foreach produces anything at all.
            boolean genfix = false;
            NdContentContainer prefix = foreach.getPrefix();

            if (prefix != null) {
                // Prefix, infix, postfix and body are cloned before expansion, so the foreach's
                // own parts stay unexpanded for the next child; a failure in a clone is recorded
                // and the clone is still used.
                prefix = (NdContentContainer) prefix.clone();

                try {
                    prefix.accept(this);
                } catch (Exception e) {
                    failedElements.addElement(prefix);
                    failures.addElement(e);
                }

                result.addElement(prefix);
            }

            ContentPresenceChecker checker = new ContentPresenceChecker(whitespaceSignificant);

            loopStack.push(it);

            // Bodies without content are dropped, and an infix goes before every kept body except
            // the first. For example, with insignificant whitespace, bodies producing "a", blanks
            // and "b" give prefix, a, infix, b, postfix.
            while (it.hasMoreChildren()) {
                NdContentContainer mainloop = foreach.getBody();

                if (mainloop != null) {
                    NdContentContainer mainclone = (NdContentContainer) mainloop.clone();

                    try {
                        mainclone.accept(this);
                    } catch (Exception e) {
                        failedElements.addElement(mainclone);
                        failures.addElement(e);
                    }

                    if (checker.containsContent(mainclone)) {
                        if (genfix) {
                            NdContentContainer infix = foreach.getInfix();

                            if (infix != null) {
                                infix = (NdContentContainer) infix.clone();

                                try {
                                    infix.accept(this);
                                } catch (Exception e) {
                                    failedElements.addElement(infix);
                                    failures.addElement(e);
                                }

                                result.addElement(infix);
                            }
                        }

                        result.addElement(mainclone);
                        genfix = true;
                    }
                }

                it.nextChild();
            }

            // The loop iterator is popped before the postfix is expanded, so the postfix no longer
            // sees it as an enclosing loop.
            loopStack.pop();

            NdContentContainer postfix = foreach.getPostfix();

            if (postfix != null) {
                postfix = (NdContentContainer) postfix.clone();

                try {
                    postfix.accept(this);
                } catch (Exception e) {
                    failedElements.addElement(postfix);
                    failures.addElement(e);
                }

                result.addElement(postfix);
            }

            iteratorStack.pop();

            // If no body had content, the prefix and postfix are discarded as well and the foreach
            // becomes empty text.
            if (genfix) {
                foreach.getParent().replaceChild(foreach, result);
            } else {
                foreach.getParent().replaceChild(foreach, new NdText());
            }

            return;
        } else {
            // With a dotted path, a container takes the foreach's place. For each child of the
            // resolved iterator, it receives a relative foreach on the rest of the path, carrying
            // cloned parts, visited while that iterator is current and on loopStack.
            NdContentContainer pseudo = new NdContentContainer();

            foreach.getParent().replaceChild(foreach, pseudo);

            loopStack.push(it);
            iteratorStack.push(it);

            while (it.hasMoreChildren()) {
                NdForeach copy = new NdForeach(subref, true);

                copy.setBody((NdContentContainer) foreach.getBody().clone());

                NdContentContainer prefix = foreach.getPrefix();

                if (prefix != null) {
                    copy.setPrefix((NdContentContainer) prefix.clone());
                }

                NdContentContainer infix = foreach.getInfix();

                if (infix != null) {
                    copy.setInfix((NdContentContainer) infix.clone());
                }

                NdContentContainer postfix = foreach.getPostfix();

                if (postfix != null) {
                    copy.setPostfix((NdContentContainer) postfix.clone());
                }

                pseudo.addElement(copy);

                try {
                    copy.accept(this);
                } catch (NdTemplateUnsatisfiedReferenceException ex) {
                    // An unsatisfied reference is dropped silently only when the child's template
                    // is both valued and fully valued and the exception reports a parameter not
                    // found; then the element just appended for this child is removed. Any other
                    // failure is recorded.
                    NdTemplate tmplt = it.getTemplate();
                    boolean missing = tmplt.isValued() && tmplt.isFullyValued();

                    if (missing && ex.isParameterNotFound()) {
                        pseudo.removeElementAt(pseudo.getElementCount() - 1);
                    } else {
                        failedElements.addElement(copy);
                        failures.addElement(ex);
                    }
                } catch (NdTemplateException ex) {
                    failedElements.addElement(copy);
                    failures.addElement(ex);
                }

                it.nextChild();
            }

            loopStack.pop();
            iteratorStack.pop();
        }
    }

    /**
     * Applies the same prefix, infix, postfix and content rules as a plain foreach, but over the
     * list's fixed items and without touching any stack.
     */
    public void visit(NdList list) {
        NdContentContainer result = new NdContentContainer();
        boolean genfix = false;
        NdContentContainer prefix = list.getPrefix();

        if (prefix != null) {
            prefix = (NdContentContainer) prefix.clone();

            try {
                prefix.accept(this);
            } catch (Exception e) {
                failedElements.addElement(prefix);
                failures.addElement(e);
            }

            result.addElement(prefix);
        }

        NdContentContainer[] items = list.getItems();
        ContentPresenceChecker checker = new ContentPresenceChecker(whitespaceSignificant);

        for (int i = 0; i < items.length; i++) {
            NdContentContainer main = (NdContentContainer) items[i].clone();

            try {
                main.accept(this);
            } catch (Exception e) {
                failedElements.addElement(main);
                failures.addElement(e);
            }

            if (checker.containsContent(main)) {
                if (genfix) {
                    NdContentContainer infix = list.getInfix();

                    if (infix != null) {
                        infix = (NdContentContainer) infix.clone();

                        try {
                            infix.accept(this);
                        } catch (Exception e) {
                            failedElements.addElement(infix);
                            failures.addElement(e);
                        }

                        result.addElement(infix);
                    }
                }

                result.addElement(main);
                genfix = true;
            }
        }

        NdContentContainer postfix = list.getPostfix();

        if (postfix != null) {
            postfix = (NdContentContainer) postfix.clone();

            try {
                postfix.accept(this);
            } catch (Exception e) {
                failedElements.addElement(postfix);
                failures.addElement(e);
            }

            result.addElement(postfix);
        }

        if (genfix) {
            list.getParent().replaceChild(list, result);
        } else {
            list.getParent().replaceChild(list, new NdText());
        }
    }

    /**
     * Unlike foreach, an unresolvable placeholder reference is an error. The exception names the
     * reference and the current iterator's path.
     */
    public void visit(NdPlaceholder placeholder) throws NdTemplateException {
        String fullPath = placeholder.getReference();
        int dotPos = fullPath.indexOf('.');
        String reference = (dotPos != -1) ? fullPath.substring(0, dotPos) : fullPath;
        String subref = (dotPos != -1) ? fullPath.substring(dotPos + 1) : null;
        NdInstantiationNodeIterator currIterator = (NdInstantiationNodeIterator) iteratorStack.peek();
        NdInstantiationNodeIterator it = resolveIterator(placeholder, reference, currIterator, placeholder.isRelative());

        if (it == null) {
            throw new NdTemplateUnsatisfiedReferenceException(placeholder,
                                                              currIterator.getInstantiationElement(), true,
                                                              NdStrings.formatTwo("UnableToResolvePlaceholderRef",
                                                                                  reference, currIterator.getPath()));
        }

        // As with foreach, a list reference is bound to a pinned clone of the innermost enclosing
        // loop that matches it.
        if (it.isList()) {
            for (int i = loopStack.size() - 1; i >= 0; i--) {
                NdInstantiationNodeIterator loopIterator = (NdInstantiationNodeIterator) loopStack.elementAt(i);

                if (it.matchesLoop(loopIterator)) {
                    it = (NdInstantiationNodeIterator) loopIterator.clone();
                    it.pin();

                    break;
                }
            }
        }

        if (subref == null) {
            NdContentContainer result = new NdContentContainer();

            // The resolved iterator goes on all three stacks. Inside generated content it is the
            // current iterator, the root for plain foreach elements, and a loop candidate.
            rootStack.push(it);
            iteratorStack.push(it);
            loopStack.push(it);

            // Each child generates its content from its own template; that content is expanded in
            // place and appended in child order, and a failure during expansion is recorded while
            // the content is kept.
            while (it.hasMoreChildren()) {
                NdTemplate tmplt = it.getTemplate();

                if (tmplt == null) {
                    // All three stacks are popped before throwing, so they stay balanced for the
                    // callers further up.
                    rootStack.pop();
                    iteratorStack.pop();
                    loopStack.pop();
                    throw new NdTemplateUnsatisfiedReferenceException(placeholder,
                                                                      it.getInstantiationElement(), false);
                }

                try {
                    NdContentElement gen = it.generateContent(instantiationName, false);

                    if (gen != null) {
                        try {
                            gen.accept(this);
                        } catch (Exception e) {
                            failedElements.addElement(gen);
                            failures.addElement(e);
                        }

                        result.addElement(gen);
                    }
                } catch (NdTemplateException ex) {
                    // When not lenient, the stacks are restored and the exception propagates. When
                    // lenient, a clone of the placeholder stands in for that child's output, the
                    // failure is recorded, and generation continues with the next child.
                    if (!lenient) {
                        rootStack.pop();
                        iteratorStack.pop();
                        loopStack.pop();
                        throw ex;
                    }

                    NdPlaceholder broken = (NdPlaceholder) placeholder.clone();

                    result.addElement(broken);
                    failedElements.addElement(broken);
                    failures.addElement(ex);
                }

                it.nextChild();
            }

            rootStack.pop();
            iteratorStack.pop();
            loopStack.pop();

            // If nothing was generated, the placeholder is removed outright rather than replaced
            // by empty text.
            if (result.getElementCount() != 0) {
                placeholder.getParent().replaceChild(placeholder, result);
            } else {
                placeholder.getParent().removeChild(placeholder);
            }

            return;
        } else {
            // Dotted path handling mirrors foreach: one relative placeholder for the rest of the
            // path per child, with the same rule for silently dropping missing parameters;
            // rootStack is left unchanged here.
            NdContentContainer pseudo = new NdContentContainer();

            placeholder.getParent().replaceChild(placeholder, pseudo);

            loopStack.push(it);
            iteratorStack.push(it);

            while (it.hasMoreChildren()) {
                NdPlaceholder copy = new NdPlaceholder(subref, true);

                pseudo.addElement(copy);

                try {
                    copy.accept(this);
                } catch (NdTemplateUnsatisfiedReferenceException ex) {
                    NdTemplate tmplt = it.getTemplate();
                    boolean missing = tmplt.isValued() && tmplt.isFullyValued();

                    if (missing && ex.isParameterNotFound()) {
                        pseudo.removeElementAt(pseudo.getElementCount() - 1);
                    } else {
                        failedElements.addElement(copy);
                        failures.addElement(ex);
                    }
                } catch (NdTemplateException ex) {
                    failedElements.addElement(copy);
                    failures.addElement(ex);
                }

                it.nextChild();
            }

            loopStack.pop();
            iteratorStack.pop();
        }
    }

    /**
     * Decides whether an expanded container yields visible output; the scan stops at the first
     * element that sets found.
     */
    private static class ContentPresenceChecker extends NdDefaultContentVisitor {
        private boolean found;
        private boolean whitespaceSignificant;

        ContentPresenceChecker(boolean whitespaceSignificant) {
            this.whitespaceSignificant = whitespaceSignificant;
        }

        boolean containsContent(NdContentContainer container) {
            // Reset on every call, so one checker serves all iterations of a loop or list.
            found = false;
            scanElements(container);

            return found;
        }

        public void visit(NdNamedContent namedContent) {
            // A named content element is always considered to be "real" content.
            found = true;
        }

        public void visit(NdText text) {
            String str = text.getText();

            // Empty text never counts, even when whitespace is significant.
            if (str.length() == 0) {
                return;
            }

            // Consumed text counts even if it is only whitespace; otherwise whitespace-only text
            // counts only when whitespace is significant.
            if (whitespaceSignificant || text.isConsumed()) {
                found = true;
            } else {
                char[] buffer = str.toCharArray();

                for (int i = 0; i < buffer.length; i++) {
                    if (!Character.isWhitespace(buffer[i])) {
                        found = true;

                        return;
                    }
                }
            }
        }

        /**
         * Explicit whitespace elements count only when whitespace is significant.
         */
        public void visit(NdWhitespace whitespace) {
            if (whitespaceSignificant) {
                found = true;
            }
        }

        public void visit(NdContentContainer container) {
            scanElements(container);
        }

        private void scanElements(NdContentContainer container) {
            try {
                NdContentElement[] elements = getElements(container);

                for (int i = 0; i < elements.length; i++) {
                    elements[i].accept(this);

                    // Returns at the first hit, so later siblings are not visited.
                    if (found) {
                        return;
                    }
                }
            } catch (NdTemplateException ex) {
                // Stop scanning; whatever was found so far is the result.
            }
        }
    }
}
