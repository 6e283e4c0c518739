package com.quarilix.template.engine;

import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Stack;
import java.util.Vector;

public class ContentResolver extends NdDefaultContentVisitor {
    /**
     * iteratorStack's top is the context for resolving references. loopIteratorStack holds the
     * iterators of enclosing loops and placeholders for list matching. currentIteratorStack's top
     * is the iterator of the innermost ordinary placeholder.
     */
    private Stack iteratorStack; // Stack elements are NdInstantiationNodeIterator
    private Stack loopIteratorStack; // Stack elements are NdInstantiationNodeIterator
    private Stack currentIteratorStack; // Stack elements are NdInstantiationNodeIterator
    private Stack containerStack; // Stack elements are NdContentContainer
    private Stack indexStack; // Stack elements are Integer

    private NdTemplate template;
    private NdInstantiationElement instantiationElement;
    /**
     * Parallel to errors: the element at position i raised the exception at position i.
     */
    private Vector errorElements; // Vector of NdContentElement
    private Vector errors; // Vector of Exception
    /**
     * Counts only the errors that count toward the maximum; see recordError.
     */
    private int errorCount;
    private String sectionName;
    private boolean whitespaceSignificant;
    private boolean continueOnError;
    private boolean inNamedContent;
    private boolean annotate;

    private RuleSourceGenerator expressionGenerator = new RuleSourceGenerator();
    private BooleanExpressionEvaluator conditionEvaluator;

    private static final boolean reduceAnnotationInDecTables;

    static {
        // Read once when the class is loaded.
        reduceAnnotationInDecTables =
            NdSystemProperties.getBooleanSystemProperty("nd.reduceAnnotationInDecTables");
    }

    //
    // Merges adjacent text runs in the body of each rule of a decision table
    // ruleset (ruleset / ruleset-body / rule / body) into single NdText elements.
    // Other elements are kept in place.
    //
    private static class RuleBodyTextMerger
        extends NdDefaultContentVisitor implements NdInnovatorConstants
    {
        private static final String[] pathNames = new String[] {
            "ruleset", "ruleset-body", "rule", "body"
        };
        private int depth = 0;

        RuleBodyTextMerger() {
        }

        public void visit(NdNamedContent nc) throws NdTemplateException {
            if (pathNames[depth].equals(nc.getName())) {
                depth += 1;
                // At depth 4, the body element, the container is merged instead of being visited
                // further, so depth never indexes past pathNames.
                if (depth >= pathNames.length) {
                    mergeTextRuns(nc);
                }
                else {
                    super.visit(nc);
                }
                depth -= 1;
            }
        }
        /**
         * Each run of consecutive NdText elements becomes one new plain NdText, whatever the types
         * of the runs. Example: "a", "b", note, "c" becomes "ab", note, "c". Non-text elements
         * keep their order.
         */
        private void mergeTextRuns(NdContentContainer container) {
            Vector elements = new Vector();
            StringBuffer sb = null;
            for (int i = 0; i < container.getElementCount(); i++) {
                NdContentElement element = container.getElementAt(i);
                if (element instanceof NdText) {
                    String s = element.getText();
                    if (sb == null) {
                        sb = new StringBuffer(s);
                    }
                    else {
                        sb.append(s);
                    }
                }
                else {
                    if (sb != null) {
                        elements.addElement(new NdText(sb.toString()));
                        sb = null;
                    }
                    elements.addElement(element);
                }
            }
            if (sb != null) {
                elements.addElement(new NdText(sb.toString()));
            }
            NdContentElement[] merged = new NdContentElement[elements.size()];
            elements.copyInto(merged);
            container.removeAllChildren();
            container.addElements(merged);
        }
    }

    /**
     * Decides whether a resolved loop or list body contributes output. Named content always
     * counts, and empty text never does. Text with child content counts. Other text counts only if
     * it has a non-whitespace character, or if whitespace is significant.
     */
    private static class SignificantContentChecker
        extends NdDefaultContentVisitor
    {
        private boolean foundContent;
        private boolean whitespaceSignificant;

        SignificantContentChecker(boolean whitespaceSig) {
            whitespaceSignificant = whitespaceSig;
        }

        boolean hasSignificantContent(NdContentContainer container) {
            foundContent = false;
            scanElements(container);
            return foundContent;
        }

        public void visit(NdNamedContent nc) {
            foundContent = true;
        }

        public void visit(NdText text) {
            String content = text.getText();
            if (content.length() == 0) {
                return;
            }
            if (whitespaceSignificant ||
                text.hasChildContent()) {
                foundContent = true;
            }
            else {
                char[] array = content.toCharArray();
                for (int i = 0; i < array.length; i += 1) {
                    char ch = array[i];
                    if (!Character.isWhitespace(ch)) {
                        foundContent = true;
                        break;
                    }
                }
            }
        }

        public void visit(NdWhitespace text) {
            if (whitespaceSignificant) {
                foundContent = true;
            }
        }

        public void visit(NdContentContainer container) {
            scanElements(container);
        }

        private void scanElements(NdContentContainer container) {
            try {
                NdContentElement[] elements = getElements(container);
                for (int i = 0; i < elements.length; i += 1) {
                    elements[i].accept(this);
                    // Scanning stops at the first significant element.
                    if (foundContent) {
                        break;
                    }
                }
                finishedProcessing(container);
            } catch(NdTemplateException e) {
            }
        }
    }

    /**
     * Exception used to stop processing once the maximum number of
     * errors has been recorded.
     */
    private static class ErrorLimitExceeded extends RuntimeException {
        ErrorLimitExceeded() {
            super("Max template resolution errors exceeded.");
        }
    }

    /**
     * Constructor.
     */
    public ContentResolver() {
    }

    void setTemplate(NdTemplate t) {
        template = t;
    }

    void setInstantiationElement(NdInstantiationElement instEl) {
        instantiationElement = instEl;
    }

    void setContinueOnError(boolean coe) {
        continueOnError = coe;
    }

    /**
     * Resolves and returns the specified named section of the
     * template instantiation object tree represented by this
     * ContentResolver instance.
     *
     * @param sectionName name of template content section to resolve
     * @param isAnnotated flag indicating whether annotated content
     *          should be generated with the section.
     * @return an NdContentSection instance for the specified section, or null
     *          if the template produces no content for the section.
     * @throws NdTemplateException
     */
    NdContentSection resolve(String sectionName, boolean isAnnotated)
        throws NdTemplateException, NdTemplateResolveException {
        NdProviderContext context = template.getManager().getProviderContext();
        // Validation is switched according to the system property only for the duration of this
        // call. The previous setting is restored in finally.
        boolean saveValidate = context.getValidate();
        context.setValidate(!NdSystemProperties.isGeneratedContentValidationDisabled());
        try {
            iteratorStack = new Stack();
            loopIteratorStack = new Stack();
            currentIteratorStack = new Stack();
            containerStack = new Stack();
            indexStack = new Stack();
            errorElements = new Vector();
            errors = new Vector();
            errorCount = 0;
            this.sectionName = sectionName;
            this.annotate = isAnnotated;
            this.inNamedContent = false;
            this.conditionEvaluator = new BooleanExpressionEvaluator(instantiationElement.getManager());
            NdContentElement[] sectionContent = null;
            NdContentSection resolvedSection = null;
            try {
                sectionContent = template.instantiateSection(sectionName, instantiationElement, null, annotate);
                if (sectionContent.length != 0) {
                    // Get the un-instantiated template for the section
                    NdContentSection templateSection = template.lookupContentSection(sectionName);

                    if (isAnnotated) {
                        resolvedSection = new AnnotatedContentSection(sectionName, templateSection);
                    }
                    else {
                        resolvedSection = new NdContentSection(sectionName);
                    }
                    resolvedSection.setAssociatedElement(instantiationElement);
                    if (template instanceof NdStructuredTemplate) {
                        resolvedSection.attachToTemplate((NdStructuredTemplate)template, false);
                    }
                    // When isAnnotated is true, all elements of the instantiation are enclosed within a
                    // DynamicContentContainer. After resolution the container is removed again and its
                    // contents are merged into the resolved section, unless it holds a single named content.
                    NdContentContainer target;
                    if (isAnnotated) {
                        // In annotated mode the instantiated elements sit inside a wrapper at
                        // index 0 of the section during visiting.
                        target = new DynamicContentContainer(null, instantiationElement, false);
                        resolvedSection.addElement(target);
                    }
                    else {
                        target = resolvedSection;
                    }
                    for (int i = 0; i < sectionContent.length; i += 1) {
                        target.addElement(sectionContent[i]);
                    }
                    // Used by every SignificantContentChecker built during this resolution.
                    whitespaceSignificant = resolvedSection.isWhitespaceSignificant();
                    // The same root iterator seeds all three stacks, so every peek during visiting
                    // has an element.
                    NdInstantiationNodeIterator iter = instantiationElement.createNodeIterator();
                    iteratorStack.push(iter);
                    loopIteratorStack.push(iter);
                    currentIteratorStack.push(iter);
                    // Start the visiting with this resolver as the visitor
                    resolvedSection.accept(this);
                    if (isAnnotated) {
                        NdContentElement[] elements = target.getElements();
                        // The wrapper is kept only when it holds exactly one named content
                        // element. Otherwise its elements are moved up into the section in order.
                        if (elements.length != 1 ||
                            !elements[0].isNamedContent()) {
                            resolvedSection.removeElementAt(0);
                            for (int i = 0; i < elements.length; i += 1) {
                                NdContentElement ele = elements[i];
                                ((NdAbstractContentElement)ele).assignParent(null, true);
                                resolvedSection.addElement(ele);
                            }
                        }
                    }
                    //
                    // Merge the text runs of rule bodies in structured decision table templates.
                    //
                    if (reduceAnnotationInDecTables && !template.isValued() &&
                        ((NdStructuredTemplate)template).getFamily().equals("Decision Table Template")) {
                        // Post process this section to merge the text runs of the rule bodies
                        resolvedSection.accept(new RuleBodyTextMerger());
                    }
                    NdContentFilter filter = getContentFilter();
                    if (filter != null) {
                        resolvedSection.setResolvedFilterIdentifier(filter.getIdentifier());
                    }
                }
            }
            catch (ErrorLimitExceeded e) {
                // ignore this, we continue with the exceptions that were thrown and recorded.
            }
            catch (NdTemplateException e) {
                // The limit exception may arrive wrapped in another exception; it is unwrapped to
                // its original source so that only that case is swallowed.
                if (!(NdWrappedExceptionSupport.getOriginalSourceThrowable(e) instanceof ErrorLimitExceeded)) {
                    throw e;
                }
            }
            catch (RuntimeException e) {
                if (!(NdWrappedExceptionSupport.getOriginalSourceThrowable(e) instanceof ErrorLimitExceeded)) {
                    throw e;
                }
            }
            // The map is sized to hold every top-level element at a load factor of 1.0.
            if (!sectionName.equals("srl") && errorElements.size() != 0) {
                // For sections other than srl, unsatisfied references raised by the
                // top-level elements of the instantiated section are not reported.
                NdHashMap sectionContentMap = new NdHashMap(sectionContent.length, 1.0f);
                for (int i = 0; i < sectionContent.length; i += 1) {
                    sectionContentMap.put(sectionContent[i], Boolean.TRUE);
                }
                // errors and errorElements are parallel vectors; entries are removed from both at
                // the same position, and i advances only when nothing was removed.
                for (int i = 0; i < errorElements.size(); ) {
                    Exception ex = (Exception)errors.elementAt(i);
                    NdContentElement elem = (NdContentElement)errorElements.elementAt(i);
                    if ((ex instanceof NdTemplateUnsatisfiedReferenceException) && sectionContentMap.containsKey(elem)) {
                        errors.removeElementAt(i);
                        errorElements.removeElementAt(i);
                    }
                    else {
                        i += 1;
                    }
                }
            }
            // Any recorded error left after filtering is raised as a single exception carrying all
            // of them.
            if (errorElements.size() > 0) {
                // Throw an exception if any recorded errors remain.
                throw new NdTemplateResolveException(template, instantiationElement, resolvedSection, errorElements, errors);
            }
            return resolvedSection;
        }
        finally {
            this.iteratorStack = null;
            this.loopIteratorStack = null;
            this.errorElements = null;
            this.errors = null;
            this.errorCount = 0;
            this.sectionName = null;
            context.setValidate(saveValidate);
        }
    }

    /**
     * Visitor method for visiting a NdContentSection node. Visits all
     * of the children of the object. If an error occurs while processing
     * a child node, the error is recorded and processing continues.
     *
     * @param sec the node to visit
     */
    public void visit(NdContentSection sec) {
        resolveContainer(sec);
    }

    /**
     * Visitor method for visiting a NdContentContainer node. Visits
     * all of the children of the object. If an error occurs while
     * processing a child node, the error is recorded and processing
     * continues.
     *
     * @param container the node to visit
     */
    public void visit(NdContentContainer container) {
        resolveContainer(container);
        advanceIndex();
    }

    /**
     * Visitor method for visiting a NdNamedContent node. Visits all
     * of the children of the object. If an error occurs while
     * processing a child node, the error is recorded and processing
     * continues.
     *
     * @param namedContent the node to visit
     */
    public void visit(NdNamedContent namedContent) {
        inNamedContent = true;
        resolveContainer(namedContent);
        advanceIndex();
    }

    /**
     * Visitor method for visiting a NdNote node. Advances the index
     * stack to the next position in the current container.
     */
    public void visit(NdNote note) throws NdTemplateException {
        advanceIndex();
    }

    /**
     * Visitor method for visiting a NdText node. Advances the index
     * stack to the next position in the current container.
     */
    public void visit(NdText text) throws NdTemplateException {
        advanceIndex();
    }

    /**
     * Visitor method for visiting a NdWhitespace node. Advances the index
     * stack to the next position in the current container.
     */
    public void visit(NdWhitespace ws) throws NdTemplateException {
        advanceIndex();
    }

    private void resolveContainer(NdContentContainer container) {
        // getElements() may return a different number of elements than
        // getElementCount() reports; in that case the container's
        // elements are replaced with the returned array so that the
        // loop below iterates over them.
        int elementCount = container.getElementCount();
        NdContentElement[] elements = getElements(container);
        if (elements.length != elementCount) {
            container.replaceElements(elements);
        }

        containerStack.push(container);
        // Index relative to containe of current element being processed.
        indexStack.push(new Integer(0));
        int index = 0;
        try {
            // The loop takes its next position from the index stack rather than counting by
            // itself. Each visit method must leave the top index past what it produced: advance
            // it, set it past inserted elements, or leave it unchanged after removing the element
            // so the next one shifts into place. If a visitor does none of these, the same element
            // is visited again.
            while (index < container.getElementCount()) {
                NdContentElement element = container.getElementAt(index);
                try {
                    element.accept(this);
                }
                catch(Exception e) {
                    recordError(e, element);
                    // This is to ensure that the index is always advanced if an exception is thrown.
                    advanceIndex();
                }
                finally {
                    // This reads back whatever index the visited element left; elements may have
                    // been removed, replaced or inserted before this position.
                    index = ((Integer)indexStack.peek()).intValue();
                }
            }
        } finally {
            containerStack.pop();
            indexStack.pop();
        }
        finishedProcessing(container);
    }

    /**
     * Advances the index stack to the next position in the current
     * container (the top entry on the stack).
     */
    private void advanceIndex() {
        Integer idx = (Integer)indexStack.pop();
        indexStack.push(new Integer(idx.intValue() + 1));
    }

    private void setIndex(int index) {
        indexStack.pop();
        indexStack.push(new Integer(index));
    }

    /**
     * Records the error in the exception and element vectors.
     *
     * @param e the exception to record
     * @param element the element that caused the exception
     */
    private void recordError(Exception e, NdContentElement element) {
        // The limit signal is rethrown unrecorded so that it passes through every nested
        // catch(Exception) that calls recordError, all the way up to resolve.
        if (e instanceof ErrorLimitExceeded) {
            throw (ErrorLimitExceeded) e;
        }
        errorElements.addElement(element);
        errors.addElement(e);
        // Errors whose original cause is NdPromNoBomSupportException are recorded and reported but
        // do not count toward the limit.
        if (!(NdWrappedExceptionSupport.getOriginalSourceThrowable(e) instanceof NdPromNoBomSupportException)) {
            errorCount += 1;
        }
        int maxLoggingErrors = template.getManager().getMaximumErrorsToLog();
        // A negative maximum means no limit. With a maximum of 3, the third counted error is
        // recorded and then stops resolution. With 0, any recorded error stops it, including one
        // that is not counted.
        if (maxLoggingErrors >= 0 && errorCount >= maxLoggingErrors) {
            throw new ErrorLimitExceeded();
        }
    }

    private NdInstantiationNodeIterator lookupIterator(String ref,
        NdInstantiationNodeIterator currentIterator,
        boolean isRelative)
        throws NdTemplateException
    {
        // Absolute references resolve against the instantiation of the outermost containing
        // template. The iterator stack is searched first from the top. Failing that, the parents
        // of the current instantiation element are searched, and a new iterator is created from
        // the match. If neither is found, the instantiation model is rejected.
        if (!isRelative) {
            NdTemplate currentTemplate = currentIterator.getTemplate();
            NdTemplate superTemplate = currentTemplate;
            while ((superTemplate = superTemplate.getContainingTemplate()) != null) {
                currentTemplate = superTemplate;
            }
            // Now currentTemplate is the outermost containing template
            // Check for an instantation of the outermost template on the iterator stack
            // - the containing instantiation. Otherwise, try and construct one from
            // the instantiation of the current template.
            NdInstantiationNodeIterator containingIterator = null;
            int idx = iteratorStack.size();
            while (idx-- != 0) {
                NdInstantiationNodeIterator iter = (NdInstantiationNodeIterator)iteratorStack.elementAt(idx);
                if (iter.getTemplate() == currentTemplate) {
                    containingIterator = iter;
                    break;
                }
            }
            if (containingIterator == null) {
                NdInstantiationElement containingEl = currentIterator.getInstantiationElement();
                while (containingEl != null) {
                    if (containingEl.getTemplate() == currentTemplate) {
                        break;
                    }
                    containingEl = containingEl.getParent();
                }
                if (containingEl != null) {
                    // Create the containing instantiation element iterator
                    containingIterator = containingEl.createNodeIterator();
                }
            }
            if (containingIterator == null) {
                throw new NdTemplateException(
                        NdStrings.format1("IllegalInstantiationModel", currentIterator.getPath()));
            }
            return containingIterator.lookup(ref);
        }
        return currentIterator.lookup(ref);
    }

    /**
     * Visitor method for visiting a NdForeach node.
     */
    public void visit(NdForeach node)
        throws NdTemplateException
    {
        String ref = node.getReference();
        String objectName;
        String paramName;
        // Only the first dot splits the reference. For "a.b.c" the object is "a" and "b.c" becomes
        // the relative reference of each generated foreach, which splits again.
        int idx = ref.indexOf('.');
        if (idx != -1) {
            objectName = ref.substring(0, idx);
            paramName = ref.substring(idx+1);
        } else {
            objectName = ref;
            paramName = null;
        }
        NdInstantiationNodeIterator iterator = lookupIterator(objectName,
                                (NdInstantiationNodeIterator)iteratorStack.peek(),
                                node.isRelative());
        // An unresolved loop reference silently removes the node. The index stays, so the next
        // element shifts into this position.
        if (iterator == null) {
            // Remove this node from the container and return
            ((NdContentContainer)containerStack.peek()).removeElementAt(((Integer)indexStack.peek()).intValue());
            return;
        }

        if (iterator.isList()) {
            // Attempt to find a nearest recursive iterator
            for (int i = loopIteratorStack.size() - 1; i >= 0; i -= 1) {
                NdInstantiationNodeIterator testIterator = (NdInstantiationNodeIterator)loopIteratorStack.elementAt(i);
                if (iterator.matchesLoop(testIterator)) {
                    // Use a pinned copy of the matching loop iterator so that
                    // iteration remains at its current position
                    iterator = (NdInstantiationNodeIterator)testIterator.clone();
                    iterator.pin();
                    break;
                }
            }
        }
        if (paramName == null) {
            // This is an ordinary loop
            iteratorStack.push(currentIteratorStack.peek());
            NdContentElement[] elements = new NdContentElement[0];
            boolean loopInstanceProcessed = false;
            final int INDEXvalue = ((Integer)indexStack.peek()).intValue();
            try {
                NdContentContainer prefix = node.getPrefix();
                if (prefix != null) {
                    NdContentContainer copy = annotate ? 
                                              (NdContentContainer)prefix.createAnnotatedCopy() :
                                              (NdContentContainer)prefix.clone();
                    try {
                        copy.accept(this);
                    }
                    catch (Exception e) {
                        recordError(e, copy);
                    }
                    finally {
                        // The copy is not an element of the enclosing container, so the index
                        // advance made by visiting it is undone here.
                        setIndex(INDEXvalue);
                    }
                    elements = appendElements(elements, copy);
                }
                SignificantContentChecker contentChecker = new SignificantContentChecker(whitespaceSignificant);
                // Nested list references find this iterator through matchesLoop and use a pinned
                // clone of it, so they see the current child of this loop.
                loopIteratorStack.push(iterator);
                try {
                    while (iterator.hasMoreChildren()) {
                        NdContentContainer container = node.getBody();
                        if (container != null) {
                            container = annotate ? 
                                        (NdContentContainer)container.createAnnotatedCopy() :
                                        (NdContentContainer)container.clone();
                            try {
                                container.accept(this);
                            }
                            catch (Exception e) {
                                recordError(e, container);
                            }
                            finally {
                                // Visiting a container copy goes through
                                // visit(NdContentContainer), which advances the index of the
                                // enclosing container even though the copy is not in it. Resetting
                                // to INDEXvalue keeps the index on this foreach node.
                                setIndex(INDEXvalue);
                            }
                            // Add the processed body elements to the result
                            // if they contain significant content
                            if (contentChecker.hasSignificantContent(container)) {
                                // An infix goes only between two instances with significant
                                // content. Example: children 1 and 3 significant and 2 empty gives
                                // prefix, body1, infix, body3, postfix.
                                if (loopInstanceProcessed) {
                                    NdContentContainer infix = node.getInfix();
                                    if (infix != null) {
                                        infix = annotate ? 
                                                (NdContentContainer)infix.createAnnotatedCopy() :
                                                (NdContentContainer)infix.clone();
                                        try {
                                            infix.accept(this);
                                        }
                                        catch (Exception e) {
                                            recordError(e, infix);
                                        }
                                        finally {
                                            setIndex(INDEXvalue);
                                        }
                                        elements = appendElements(elements, infix);
                                    }
                                }
                                elements = appendElements(elements, container);
                                loopInstanceProcessed = true;
                            }
                        }
                        iterator.nextChild();
                    }
                } finally {
                    loopIteratorStack.pop();
                }
                NdContentContainer postfix = node.getPostfix();
                if (postfix != null) {
                    postfix = annotate ? 
                              (NdContentContainer)postfix.createAnnotatedCopy() :
                              (NdContentContainer)postfix.clone();
                    try {
                        postfix.accept(this);
                    }
                    catch (Exception e) {
                        recordError(e, postfix);
                    }
                    finally {
                        setIndex(INDEXvalue);
                    }
                    elements = appendElements(elements, postfix);
                }
            } finally {
                iteratorStack.pop();
            }
            // If no instance had significant content, the prefix and postfix are dropped too. In
            // annotated mode a DynamicText marker takes the node's place; otherwise the node is
            // removed.
            if (loopInstanceProcessed) {
                // Replace this node and advance the index by the number
                // of resulting elements.
                replaceWithElements(elements);
            }
            else if (annotate) {
                NdContentContainer container = ((NdContentContainer)containerStack.peek());
                int index = ((Integer)indexStack.peek()).intValue();
                container.setElementAt(new DynamicText(node, iterator.getInstantiationElement()), index);
                advanceIndex();
            }
            else {
                // Remove this node from the container
                ((NdContentContainer)containerStack.peek()).removeElementAt(
                        ((Integer)indexStack.peek()).intValue());
            }
        } else {
            // The original node is removed. For each child a relative foreach on the parameter is
            // inserted at the current index and visited at once; its own visit replaces or removes
            // it and moves the index.
            NdContentContainer container = ((NdContentContainer)containerStack.peek());
            container.removeElementAt(((Integer)indexStack.peek()).intValue());
            loopIteratorStack.push(iterator);
            iteratorStack.push(iterator);
            try {
                while (iterator.hasMoreChildren()) {
                    // Create a fragment containing the parameterized content
                    // to be processed, i.e. use a different reference to that
                    // in the current for-each element. The fragment is then
                    // inserted into the current container and processed.
                    NdForeach foreach = new NdForeach(paramName, true);
                    foreach.setBody(annotate ?
                                    (NdContentContainer)node.getBody().createAnnotatedCopy() :
                                    (NdContentContainer)node.getBody().clone());
                    NdContentContainer prefix = node.getPrefix();
                    if (prefix != null) {
                        foreach.setPrefix(annotate ?
                                          (NdContentContainer)prefix.createAnnotatedCopy() :
                                          (NdContentContainer)prefix.clone());
                    }
                    NdContentContainer infix = node.getInfix();
                    if (infix != null) {
                        foreach.setInfix(annotate ?
                                         (NdContentContainer)infix.createAnnotatedCopy() :
                                         (NdContentContainer)infix.clone());
                    }
                    NdContentContainer postfix = node.getPostfix();
                    if (postfix != null) {
                        foreach.setPostfix(annotate ?
                                           (NdContentContainer)postfix.createAnnotatedCopy() :
                                           (NdContentContainer)postfix.clone());
                    }
                    int index = ((Integer)indexStack.peek()).intValue();
                    container.insertElementAt(foreach, index);
                    try {
                        // Visit this node immediately
                        foreach.accept(this);
                    }
                    catch (NdTemplateUnsatisfiedReferenceException e) {
                        // If the iterator's template is a valued template reference
                        // and the parameter was not found, drop the element;
                        // otherwise record the error
                        NdTemplate iteratortemplate = iterator.getTemplate();
                        // A parameter that a valued template reference does not define drops the
                        // generated element without an error.
                        if (iteratortemplate.isValued() &&
                            iteratortemplate.valueIsTemplateReference() &&
                            e.isParameterNotFound()) {
                            // Remove the element and keep going.
                            container.removeElementAt(index);
                        }
                        else {
                            recordError(e, foreach);
                            advanceIndex();
                        }
                    }
                    catch (NdTemplateException e) {
                        recordError(e, foreach);
                        advanceIndex();
                    }
                    iterator.nextChild();
                }
            } finally {
                loopIteratorStack.pop();
                iteratorStack.pop();
            }
        }
    }

    /**
     * Visitor method for visiting a NdList node.
     */
    public void visit(NdList node)
    {
        NdContentElement[] elements = new NdContentElement[0];
        boolean loopInstanceProcessed = false;
        // Lists follow the same protocol as ordinary foreach loops, but the items are fixed by the
        // node rather than by an iterator.
        final int INDEXvalue = ((Integer)indexStack.peek()).intValue();
        NdContentContainer prefix = node.getPrefix();
        if (prefix != null) {
            prefix = annotate ? 
                     (NdContentContainer)prefix.createAnnotatedCopy() :
                     (NdContentContainer)prefix.clone();
            try {
                prefix.accept(this);
            }
            catch (Exception e) {
                recordError(e, prefix);
            }
            finally {
                setIndex(INDEXvalue);
            }
            elements = appendElements(elements, prefix);
        }
        NdContentContainer[] itemArray = node.getItems();
        SignificantContentChecker contentChecker = new SignificantContentChecker(whitespaceSignificant);
        for (int i = 0; i < itemArray.length; i++) {
            NdContentContainer container = itemArray[i];
            container = annotate ? 
                        (NdContentContainer)container.createAnnotatedCopy() :
                        (NdContentContainer)container.clone();
            try {
                container.accept(this);
            }
            catch (Exception e) {
                recordError(e, container);
            } 
            finally {
                setIndex(INDEXvalue);
            }
            // Add the processed body elements to the result
            // if they contain significant content
            if (contentChecker.hasSignificantContent(container)) {
                if (loopInstanceProcessed) {
                    NdContentContainer infix = node.getInfix();
                    if (infix != null) {
                        infix = annotate ? 
                                (NdContentContainer)infix.createAnnotatedCopy() :
                                (NdContentContainer)infix.clone();
                        try {
                            infix.accept(this);
                        }
                        catch (Exception e) {
                            recordError(e, infix);
                        }
                        finally {
                            setIndex(INDEXvalue);
                        }
                        elements = appendElements(elements, infix);
                    }
                }
                elements = appendElements(elements, container);
                loopInstanceProcessed = true;
            }
        }
        NdContentContainer postfix = node.getPostfix();
        if (postfix != null) {
            postfix = annotate ? 
                      (NdContentContainer)postfix.createAnnotatedCopy() :
                      (NdContentContainer)postfix.clone();
            try {
                postfix.accept(this);
            }
            catch (Exception e) {
                recordError(e, postfix);
            }
            finally {
                setIndex(INDEXvalue);
            }
            elements = appendElements(elements, postfix);
        }
        if (loopInstanceProcessed) {
            // Replace this node and advance the index by the number
            // of resulting elements.
            replaceWithElements(elements);
        } else if (annotate) {
            NdContentContainer container = ((NdContentContainer)containerStack.peek());
            int index = ((Integer)indexStack.peek()).intValue();
            container.setElementAt(new DynamicText(node, null), index);
            advanceIndex();
        } else {
            // Remove this node from the container
            ((NdContentContainer)containerStack.peek()).removeElementAt(
                    ((Integer)indexStack.peek()).intValue());
        }
    }
    
    public void visit(NdPlaceholder node) throws NdTemplateException
    {
        String ref = node.getReference();
        String objectName;
        String paramName;
        int idx = ref.indexOf('.');
        if (idx != -1) {
            objectName = ref.substring(0, idx);
            paramName = ref.substring(idx+1);
        } else {
            objectName = ref;
            paramName = null;
        }

        NdInstantiationNodeIterator iterator = null;

        // An empty object name, as in a reference starting with a dot, leaves the iterator null
        // and is reported as an unsatisfied reference.
        if (objectName != null && objectName.length() > 0)
            iterator = lookupIterator(objectName, (NdInstantiationNodeIterator)iteratorStack.peek(), node.isRelative());

        if (iterator == null)
            throw new NdTemplateUnsatisfiedReferenceException(
                node, 
                ((NdInstantiationNodeIterator)iteratorStack.peek()).getInstantiationElement(),
                true, 
                sectionName, 
                NdStrings.format2("UnableToResolvePlaceholderRef", 
                                  objectName, 
                                  ((NdInstantiationNodeIterator)iteratorStack.peek()).getPath()));

        if (iterator.isList()) {
            // Attempt to find a nearest recursive iterator
            for (int i = loopIteratorStack.size() - 1; i >= 0; i -= 1) {
                NdInstantiationNodeIterator testIterator = (NdInstantiationNodeIterator)loopIteratorStack.elementAt(i);
                if (iterator.matchesLoop(testIterator)) {
                    // Use a pinned copy of the matching loop iterator so that
                    // iteration remains at its current position
                    iterator = (NdInstantiationNodeIterator)testIterator.clone();
                    iterator.pin();
                    break;
                }
            }
        }

        if (paramName == null) {
            // This is an ordinary placeholder
            final int INDEXvalue = ((Integer)indexStack.peek()).intValue();
            int index;
            NdContentContainer container = ((NdContentContainer)containerStack.peek());
            // Remove the @PLACEHOLDER placeholder
            container.removeElementAt(INDEXvalue);
            currentIteratorStack.push(iterator);
            iteratorStack.push(iterator);
            loopIteratorStack.push(iterator);
            try {
                while (iterator.hasMoreChildren()) {
                    NdTemplate iteratorTemplate = iterator.getTemplate();
                    // A child without a template cannot generate content. The exception is raised
                    // outside the per-child try, so it ends the whole placeholder.
                    if (iteratorTemplate == null) {
                        throw new NdTemplateUnsatisfiedReferenceException(
                                node, 
                                iterator.getInstantiationElement(), 
                                false, 
                                sectionName);
                    }
                    index = ((Integer)indexStack.peek()).intValue();
                    try {
                        NdContentElement[] content;
                        content = generatePlaceholderContent(iterator, node);
                        container.insertSpace(content.length, index);
                        // Distance from the block start to the container end, taken right after
                        // the space is reserved. It stays valid because later changes happen only
                        // inside the block.
                        int localContainerEndIndex = container.getElementCount() - index;
                        for (int j = 0; j < content.length; j++) {
                            int localIndex = ((Integer)indexStack.peek()).intValue();
                            try {
                                container.setElementAt(content[j], localIndex);
                                content[j].accept(this);
                            }
                            catch (Exception e) {
                                try {
                                    recordError(e, content[j]);
                                }
                                catch (ErrorLimitExceeded err) {
                                    // Remove contents that have been set to null.
                                    for (int i = index + content.length -1; i >= index; i -= 1) {
                                        if (container.getElementAt(i) == null) {
                                            container.removeElementAt(i);
                                        }
                                    }
                                    throw err;
                                }
                                // Nested visits may have grown or shrunk the inserted block. The
                                // tail after the block keeps its length, so count minus
                                // localContainerEndIndex gives the block start shifted by that
                                // growth. Example: count 10 after reserving 3 slots at index 4
                                // gives end distance 6. Item 0 expands to 2 elements (count 11)
                                // and item 1 throws; the index becomes 11 - 6 + 1 + 1 = 7, just
                                // past item 1.
                                setIndex(container.getElementCount() - localContainerEndIndex + j + 1);
                            }
                        }
                    }
                    catch (NdTemplateException e) {
                        // With continueOnError, a copy of the placeholder is put back where this
                        // child's content would start and the error is recorded. Otherwise the
                        // exception propagates.
                        if (continueOnError) {
                            // Re-add the placeholder with the same reference
                            NdPlaceholder placeholder = (NdPlaceholder)node.clone();
                            container.insertElementAt(placeholder, index);
                            advanceIndex();
                            recordError(e, placeholder);
                        }
                        else {
                            throw e;
                        }
                    }
                    iterator.nextChild();
                }
                // If no child produced any element, the index has not moved, and in annotated mode
                // a DynamicText marker records the placeholder.
                if (annotate && ((Integer)indexStack.peek()).intValue() == INDEXvalue) {
                    container.insertElementAt(new DynamicText(node, iterator.getInstantiationElement()), INDEXvalue);
                    advanceIndex();
                }
            } finally {
                currentIteratorStack.pop();
                iteratorStack.pop();
                loopIteratorStack.pop();
            }
        } else {
            NdContentContainer container = ((NdContentContainer)containerStack.peek());
            // Remove the current @PLACEHOLDER placeholder
            container.removeElementAt(((Integer)indexStack.peek()).intValue());
            loopIteratorStack.push(iterator);
            iteratorStack.push(iterator);
            try {
                while (iterator.hasMoreChildren()) {
                    // Create a fragment containing the parameterized content
                    // to be processed, i.e. use a different reference to that
                    // in the current placeholder element. The fragment is then
                    // inserted into the current container and processed.
                    NdPlaceholder placeholder = new NdPlaceholder(paramName, true);
                    int index = ((Integer)indexStack.peek()).intValue();
                    container.insertElementAt(placeholder, index);
                    try {
                        // Visit this node immediately
                        placeholder.accept(this);
                    }
                    catch (NdTemplateUnsatisfiedReferenceException e) {
                        // If the iterator's template is a valued template reference
                        // and the parameter was not found, remove the @PLACEHOLDER
                        // without error, otherwise flag an error.
                        NdTemplate iteratortemplate = iterator.getTemplate();
                        if (iteratortemplate.isValued() &&
                            iteratortemplate.valueIsTemplateReference() &&
                            e.isParameterNotFound()) {
                            // Remove the element and keep going.
                            container.removeElementAt(index);
                        }
                        else {
                            recordError(e, placeholder);
                            advanceIndex();
                        }
                    }
                    catch (NdTemplateException e) {
                        // Record the exception and keep going with the next element
                        recordError(e, placeholder);
                        advanceIndex();
                    }
                    iterator.nextChild();
                }
            } finally {
                loopIteratorStack.pop();
                iteratorStack.pop();
            }
        }
    }
    /**
     * Visitor method for visiting an NdStaticPlaceholder node.
     *
     * @param  node     the NdStaticPlaceholder node to visit
     */
    public void visit(NdStaticPlaceholder node) throws NdTemplateException {
        try {
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)node.getTemplateReference()
                .lookupTemplate(template.getManager());
            // Merge cloned copies of the override arguments
            NdProviderArg[] overrideArgs = node.getOverrideArgumentsDirect();
            // The override arguments are cloned, so the merge does not work on the node's own
            // argument objects.
            NdProviderStaticArg[] staticArgs = new NdProviderStaticArg[overrideArgs.length];
            for (int i = 0; i < overrideArgs.length; i++) {
                staticArgs[i] = (NdProviderStaticArg)overrideArgs[i].clone();
            }
            staticArgs = valuedTemplate.mergeArgs(staticArgs, null);
            NdTemplateContentValueProvider provider = null;
            NdProviderContext context = template.getManager().getProviderContext();
            // The pushes are paired with the pops in finally; the provider is released only if one
            // was obtained.
            context.pushCurrentElement(null);
            context.pushValuedTemplate(valuedTemplate);
            try {
                // Get the appropriate content value provider and set the args
                provider = (NdTemplateContentValueProvider)
                        valuedTemplate.getProvider(false);
                ProviderInvocations.safeSetArgs(provider, context, staticArgs);
                String value = ProviderInvocations.safeGetContentValue(provider, context);
                NdText text;
                if (annotate) {
                    text = new DynamicText(value, node, null);
                }
                else {
                    text = new MarkedText(value);
                }
                ((NdContentContainer)containerStack.peek()).setElementAt(text, 
                    ((Integer)indexStack.peek()).intValue());
            }
            finally {
                context.popCurrentElement();
                context.popValuedTemplate();
                if (provider != null) {
                    valuedTemplate.releaseProvider();
                }
            }
        }
        catch (Exception e) {
            recordError(e, node);
        }
        finally {
            // The index moves past the node whether it was replaced or left in place after an
            // error.
            advanceIndex();
        }
    }

    public void visit(NdIf node) throws NdTemplateException
    {
        NdContentContainer testContent = node.getTest();
        int index = ((Integer)indexStack.peek()).intValue();
        int oldErrorCount = errors.size();
        // Placeholders in the test are resolved in place. If that recorded any error, the whole if
        // node is left in place and skipped.
        testContent.accept(this);
        if (oldErrorCount != errors.size()) {
            setIndex(index + 1);
            return;
        }
        // Visiting the test container advanced this index, so it is reset before the node is
        // replaced.
        setIndex(index);
        String source = expressionGenerator.generate(testContent, null);
        boolean value;
        NdTemplateException exception = null;
        try {
            value = conditionEvaluator.evaluate(source);
        }
        catch (NdTemplateException e) {
            exception = e;
            // An evaluation failure is treated as false. The exception is rethrown only after the
            // node has been replaced or removed.
            value = false;
        }
        NdContentContainer expressionResult = null;
        NdContentContainer container = (NdContentContainer)containerStack.peek();
        if (value) {
            expressionResult = node.getThen();
            // The node's own then-container is resolved and put in the node's place, not a copy.
            expressionResult.accept(this);
            container.setElementAt(expressionResult, index);
            setIndex(index + 1);
        }
        else if (annotate) {
            expressionResult = new DynamicContentContainer(node, null, true);
            container.setElementAt(expressionResult, index);
            advanceIndex();
        }
        else {
            container.removeElementAt(index);
        }
        if (exception != null) {
            // The node is reattached to the container before rethrowing.
            node.assignParent(container, true);
            throw exception;
        }
    }
    
    private NdContentElement[] generatePlaceholderContent(NdInstantiationNodeIterator iterator, NdPlaceholder placeholder)
        throws NdTemplateException
    {
        NdContentElement[] sectionContent = iterator.generateContent(sectionName, placeholder, annotate);
        // A backup section is tried only inside named content, and only for a template that is not
        // valued and belongs to the "Code Template" family.
        if (sectionContent.length == 0 && inNamedContent) {
            // Check for backup sections when a named content section is specified but does
            // not have content.
            String backupSection = NdContentSection.getBackupSectionName(sectionName);
            if (backupSection != null) {
                NdTemplate iteratorTemplate = iterator.getTemplate();
                if (iteratorTemplate != null && 
                    !iteratorTemplate.isValued() && 
                    ((NdStructuredTemplate)iteratorTemplate).getFamily().equals("Code Template")) {
                    sectionContent = iterator.generateContent(backupSection, placeholder, annotate);
                }
            }
        }
        if (annotate && sectionContent.length > 0) {
            // In annotated mode, content that starts with named content is wrapped in one
            // DynamicContentContainer tied to the placeholder.
            if (sectionContent[0].isNamedContent()) {
                // Wrap the content in a DynamicContentContainer
                NdContentContainer container = new DynamicContentContainer(placeholder,
                                                              iterator.getInstantiationElementForGeneration(),
                                                              false);
                container.addElements(sectionContent);
                sectionContent = new NdContentElement[] { container };
            }
        }
        return postProcessElements(sectionContent, iterator.getTemplate(), placeholder);
    }

    /**
     * This is a hook for defining subclasses which intercept generated content and
     * perform operations on it.
     */
    protected NdContentElement[] postProcessElements(
            NdContentElement[] elements, NdTemplate template, NdPlaceholder placeholder) {
        return elements;
    }

    /**
     * All instances of the same class are equal; hashCode agrees by hashing the class.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return this.getClass() == obj.getClass();
    }

    public int hashCode() {
        return this.getClass().hashCode();
    }

    /**
     * Example: index 5 and three elements give positions 5 to 7, and the index moves to 8. Callers
     * pass at least one element.
     */
    private void replaceWithElements(NdContentElement[] elements) {
        NdContentContainer container = (NdContentContainer)containerStack.peek();
        int index = ((Integer)indexStack.peek()).intValue();
        container.removeElementAt(index);
        container.insertSpace(elements.length, index);
        for (int i = 0;i < elements.length; i++) {
            container.setElementAt(elements[i], index++);
        }
        setIndex(index);
    }

    /**
     * Returns a new array each call; neither input is modified.
     */
    private static NdContentElement[] appendElements(NdContentElement[] elements, NdContentContainer container) {
        NdContentElement[] moreElements = container.getElements();
        NdContentElement[] newElements = new NdContentElement[elements.length + moreElements.length];
        System.arraycopy(elements, 0, newElements, 0, elements.length);
        System.arraycopy(moreElements, 0, newElements, elements.length, moreElements.length);
        return newElements;
    }

}
