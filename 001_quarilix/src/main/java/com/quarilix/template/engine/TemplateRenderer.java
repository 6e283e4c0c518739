/*
 * Renders content containers and elements to text and holds the settings the rendering steps read
 * back from it. Two RuleSourceGenerator instances are kept: the string-returning methods use an
 * inner generator built with false, while the process, render and inline methods write into the
 * generator passed in and return it. Each NdTemplateException from a generator is rethrown as a
 * TemplateRenderException. An optional deployer receives alias notifications for template keys.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.template.metaphor.Marker;
import com.quarilix.template.repository.deploy.RepositoryContentLocator;

/**
 * Converter of containers and their elements into strings.
 */
public class TemplateRenderer implements Marker {
    private final RuleSourceGenerator generator;
    private final RuleSourceGenerator innerGenerator;
    private RepositoryContentLocator deployer; /* could be null */
    private final int maxInlineDepth;
    private final NdExecutionModeOptions executionModeOptions;
    private final boolean strict;
    private final NdRuleAgent ruleAgent;

    public TemplateRenderer(final NdProjectAttributes attributes, final RuleSourceGenerator generator,
                            final RepositoryContentLocator deployer, final boolean strict) {
        this.generator = generator;
        this.deployer = deployer; // possibly null
        this.innerGenerator = new RuleSourceGenerator(false); // for generating content from sub-elements
        // Depth limit and execution options are read from the attributes once, here, and the
        // renderer keeps these values rather than consulting the attributes later.
        maxInlineDepth = attributes.getMaxInlineDepth();
        executionModeOptions = attributes.getExecutionModeOptions();
        this.strict = strict;
        // Each renderer creates its own rule agent, exposed through getRuleAgent.
        ruleAgent = new NdRuleAgent();
    }

    /**
     * Secondary constructor passes null deployer.
     */
    public TemplateRenderer(final NdProjectAttributes attributes, final RuleSourceGenerator generator, final boolean strict) {
        this(attributes, generator, null, strict);
    }

    public NdRuleAgent getRuleAgent() {
        return ruleAgent;
    }

    /**
     * This is the same object that processContainer, renderContainer and inlineContainer write to
     * and return.
     */
    public TextWriter getGenerator() {
        return generator;
    }

    /**
     * Renders a content container into a new string.
     */
    public String generate(final NdContentContainer container)
            throws TemplateRenderException {
        try {
            // Goes through innerGenerator rather than the caller-supplied generator, so the result
            // comes back as a new string instead of being written to generator.
            return innerGenerator.generate(container, null);
        } catch (final NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    /**
     * Renders a sequence of content elements into a new string.
     */
    public String generateElements(final NdContentElement[] elements)
            throws TemplateRenderException {
        try {
            return innerGenerator.generateElements(elements, null);
        } catch (final NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    public TextWriter processContainer(final NdContentContainer container)
            throws TemplateRenderException {
        try {
            // The renderer passes itself to the generator, and the generator itself is returned,
            // so successive calls all write to one object.
            generator.writeIfThenElse(this, container);
        } catch (final NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
        return generator;
    }

    public TextWriter renderContainer(final NdContentContainer container)
            throws TemplateRenderException {
        try {
            generator.writeContainerElements(this, container);
        } catch (final NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
        return generator;
    }

    public TextWriter inlineContainer(final NdContentContainer container)
            throws TemplateRenderException {
        try {
            generator.writeRuleContainer(this, container);
        } catch (final NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
        return generator;
    }

    /**
     * Returns true if the renderer has a deployer.
     */
    public boolean hasDeployer() {
        return deployer != null;
    }

    /**
     * Tells the deployer, if any, to alias the first template key with the second.
     */
    public void notifyDeployment(final TemplateKey sourceKey, final TemplateKey deployedKey) {
        // With no deployer the notification is dropped silently, which is always the case after
        // the three-argument constructor.
        if (deployer != null) {
            deployer.putAlias(sourceKey, deployedKey);
        }
    }

    /**
     * Returns null when no deployer was given, the same condition in which hasDeployer reports
     * false.
     */
    public PositionIndex getDeployer() {
        return deployer;
    }

    public int getMaxInlineDepth() {
        return maxInlineDepth;
    }

    public NdExecutionModeOptions getExecutionModeOptions() {
        return executionModeOptions;
    }

    public boolean isStrict() {
        return strict;
    }

    public ContentWalker getContentCursor(final NdContentContainer container) {
        // The cursor comes from the shared generator's cursor factory, not from innerGenerator.
        return generator.getCursorFactory().createWrapper(container);
    }

    public String renderNamedContent(final NdNamedContent element)
            throws NdTemplateException {
        // A static call that is passed neither this renderer nor either of its generators.
        return RuleSourceGenerator.renderContent(element, false, true, null);
    }
}
