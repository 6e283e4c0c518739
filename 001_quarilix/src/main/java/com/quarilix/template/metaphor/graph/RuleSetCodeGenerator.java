/*
 * Turns a rule-set template instance, modelled as a DAG of condition and action nodes, into
 * generated code text, or checks that the DAG matches the declared rules. `generate` picks the
 * path: in non-strict sequential mode, when the subclass asks for it, `generateSequentialCode`
 * builds a `MetaphorGraph` with `buildRuleSet`. It then collects instance variables and formal
 * parameters and drives a `DagVisitor` over the DAG, writing into the engine's `TextWriter`. In
 * any other non-strict case `walkDag` only validates the nodes against the rules. The
 * `executionMode` field is set by `generate` and read back by `getOutputName`.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.parser.LiteralNode;
import com.quarilix.engines.rules.parser.RuleCompiler;
import com.quarilix.engines.rules.parser.UnaryOperatorNode;
import com.quarilix.engines.rules.parser.ParseNode;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.ContentWalker;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.StringPairKey;
import com.quarilix.template.engine.SingleStringKey;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.engine.PairKeyList;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.ContentGenerator;
import com.quarilix.template.metaphor.dectable.NdDecTableInstanceModel;
import com.quarilix.template.metaphor.dectable.DecTableNode;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.objects.rules.TypeSignatureUtil;
import com.quarilix.test.NdAssert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the DAG model for a dynamic node and decide whether sequential-mode
 * optimization is wanted; everything else in the generation path is fixed here.
 */
public abstract class RuleSetCodeGenerator implements ContentGenerator
{

	protected final static boolean TRACE_ENABLED = false;

	/**
	 * A rule gathered from the ruleset body. A user rule is handed to the visitor's `emitRule` as
	 * a whole, while a non-user rule carries only its body. Priority decides where the rule falls
	 * once the rule list is sorted.
	 */
	public final static class Rule implements Comparable
	{
		private final String name;
		private final NdContentContainer contentContainer;
		private final boolean userRule;
		/**
		 * `compareTo` unboxes this value on both sides, so every rule taking part in a sort needs
		 * a non-null priority.
		 */
		private final Long priority;

		Rule(String name, NdContentContainer complex, boolean userRule,
				Long priority)
		{
			this.name = name;
			this.contentContainer = complex;
			this.userRule = userRule;
			this.priority = priority;
		}

		public String getName()
		{
			return name;
		}

		public NdContentContainer getContentContainer()
		{
			return this.contentContainer;
		}

		public boolean isUserRule()
		{
			return userRule;
		}

		public String toString()
		{
			return name;
		}

		/**
		 * Higher priority sorts first. Equal priorities return 0, so rules with the same priority
		 * keep their relative order in the sort.
		 */
		public int compareTo(Object o)
		{
			if (o == null)
			{
				return 1;
			}
			Rule other = (Rule) o;
			// For example, priorities 5 and 2 give -1 here, so after `Collections.sort` the rule
			// with 5 comes before the one with 2.
			if (priority.longValue() > other.priority.longValue())
			{
				return -1;
			}
			else if (priority.longValue() < other.priority.longValue())
			{
				return 1;
			}
			return 0;
		}
	}

	/**
	 * One field of the generated code, built from a variable declaration, a named object
	 * declaration or a user pattern. Each constructor fixes the two kind flags: `namedObject` is
	 * set only by the named-object constructor and `pattern` only by the pattern constructor.
	 */
	public final static class InstanceVariable
	{

		final String name;
		final String typeName;
		final String declarationLabel;
		/**
		 * True when `TypeSignatureUtil` knows the formatted type name; the pattern constructor
		 * sets it to false without checking.
		 */
		final boolean primitive;
		final NdNamedContent content;
		final boolean namedObject;
		final boolean pattern;

		/**
		 * The name and declaration label are rendered from the declaration itself, and the type
		 * name comes from formatting the container of its generic type content.
		 */
		InstanceVariable(TemplateRenderer engine,
				NdPromSrlVariableContent v) throws NdRomException, NdTemplateException {
			name = v.getNameContent().generate();
			typeName = ContentTypeSpecs.formatSpec(
					(NdNamedContent) ((AbstractPromEntity) v.getSrlGenericTypeContent()).getContentContainer());
			declarationLabel = v.generate();
			primitive = TypeSignatureUtil.isKnownType(typeName);
			this.content = (NdNamedContent) v.getContentContainer();
			namedObject = false;
			pattern = false;
		}

		InstanceVariable(TemplateRenderer engine,
				NdPromSrlNamedObjectContent v) throws NdRomException, NdTemplateException {
			name = v.getNameContent().generate();
			typeName = ContentTypeSpecs.formatSpec(
					(NdNamedContent) ((AbstractPromEntity) v.getSrlGenericTypeContent()).getContentContainer());
			declarationLabel = v.generate();
			primitive = TypeSignatureUtil.isKnownType(typeName);
			this.content = (NdNamedContent) v.getContentContainer();
			namedObject = true;
			pattern = false;
		}

		/**
		 * A pattern must have both "name" and "type" children, because `extractText` reads their
		 * elements directly. The declaration label is the whole pattern rendered by the engine.
		 */
		InstanceVariable(TemplateRenderer engine,
				NdContentContainer pattern) throws NdRomException, NdTemplateException {
			final NdNamedContent nameCC = pattern.getChildByName("name");
			final NdNamedContent typCC = pattern.getChildByName("type");
			name = extractText(engine, nameCC);
			typeName = extractText(engine, typCC);
			declarationLabel = engine.generate(pattern);
			primitive = false;
			namedObject = false;
			content = (NdNamedContent)pattern;
			this.pattern = true;
		}

        /**
         * Returns the declarationLabel.
         *
         * @return String
         */
        public String getDeclarationLabel()
        {
            return declarationLabel;
        }


		/**
		 * Returns the content.
		 *
		 * @return NdNamedContent
		 */
		public NdNamedContent getContent()
		{
			return content;
		}

        public boolean isNamedObject()
        {
            return namedObject;
        }

        public boolean isPattern()
        {
			return pattern;
        }

		public boolean isPrimitive()
		{
			return primitive;
		}

		public String getName()
		{
			return name;
		}

		public String getTypeName()
		{
			return typeName;
		}

		/**
		 * Concatenates the elements in order: text elements are copied verbatim, nested containers
		 * are rendered by the engine, and other element kinds add nothing. For example, text
		 * "List<", a container rendering "Foo", and text ">" yield "List<Foo>".
		 */
		private String extractText(TemplateRenderer engine, NdNamedContent content) throws NdTemplateException{
			final NdContentElement[] el = content.getElements();
			final StringBuffer buf = new StringBuffer();
			for (int i = 0; i < el.length; ++i){
				if (el[i].isText()){
					buf.append(((NdText) el[i]).getText());
				}
				else if (el[i].isContentContainer()){
					buf.append(engine.generate((NdContentContainer) el[i]));
				}
			}
			return buf.toString();
		}

	}

	/**
	 * Name and formatted type of one parameter of the generated method, which the visitor uses to
	 * build signatures and declarations.
	 */
	public final static class FormalParameter
	{

		String name;
		String typeName;

		FormalParameter(TemplateRenderer engine,
				NdPromSrlParameterContent p) throws NdRomException, NdTemplateException {
			name = p.getNameContent().generate();
			typeName = ContentTypeSpecs.formatSpec(
					(NdNamedContent) ((AbstractPromEntity) p.getSrlGenericTypeContent()).getContentContainer());
		}

		public String getName()
		{
			return name;
		}

		public String getTypeName()
		{
			return typeName;
		}

	}

	/**
	 * Mutable int box, so a count can be updated through a shared reference.
	 */
	class IntHolder{

		int value;

		IntHolder(int value){
			this.value = value;
		}
	}

	/**
	 * Passed to every `MetaphorGraph` built by `buildRuleSet`; nothing in this class changes it
	 * from true.
	 */
	private boolean useUserRules = true;
	/**
	 * Mode name chosen by the last `generate` call on an annotated node, then passed down the
	 * generation path.
	 */
	private String executionMode;

	/**
	 * Maps a return type to 0 for void, 1 for any other type with a primitive descriptor, and 2
	 * when no descriptor exists, so a class type name gives 2. The result travels as `returnT`
	 * into the recursive emitters.
	 */
	private int classifyReturnType(String returnT){
		/* checks if return type is any of the primitive ones */
		NdAdvisorPrimitiveJavaTypeDescriptor d = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(returnT);
		if (d == NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID){
			return 0;
		}
		else if (d != null){
			return 1;
		}
		/* it was not any of the primitive ones then it must be an object */
		return 2;
	}

	public abstract NdGraphMetaphorModel getDAGModel(DynamicNode container);

    public abstract boolean isSequentialModeOptimizationRequested(NdExecutionModeOptions options);

    /**
     * Only annotated dynamic nodes produce anything. A strict engine skips both paths and gets
     * null, and so does the validation path, which returns no text. The mode is compared with `==`
     * against the `NdRuleSet` constants, so the name returned by `getExecutionModeName` must be
     * those very instances.
     */
    public final String generate(TemplateRenderer engine, NdContentContainer main, NdNamedContent guard) throws TemplateRenderException{
		/* walks through the dag and prints it */
		String dumpOutput = null;
		if (main.isAnnotatedDynamicNode()){
			DynamicNode dci = (DynamicNode)main;
			NdGraphMetaphorModel model = getDAGModel(dci);
			/* determines the execution mode of the contained DAG and then uses its corresponding visitor */
			this.executionMode = NdRuleSet.getExecutionModeName(model.getEffectiveExecutionMode(engine.getExecutionModeOptions()));
			// Code is generated only when the engine is not strict, the mode is one of the two
			// sequential names, and the subclass opts in; every other case falls through to
			// validation.
			if (!engine.isStrict() && (NdRuleSet.SEQUENTIAL_MODE == executionMode || NdRuleSet.SEQUENTIAL_MODE_VARIANT == executionMode)){
				if (isSequentialModeOptimizationRequested(engine.getExecutionModeOptions())){
					dumpOutput = generateSequentialCode(engine, main, model, this.executionMode);
					return dumpOutput;
				}
			}
			if (!engine.isStrict()){
				walkDag(engine, main, model, this.executionMode);
			}
		}
		return dumpOutput;
	}

	/**
	 * Holds the mode set by the last generate call on an annotated node, and is null before that.
	 */
	public String getOutputName(){
		return executionMode;
	}

	/**
	 * Keeps one canonical instance per equal key: the first key stored maps to itself, and later
	 * equal keys return that first object. For example, two separate `StringPairKey(R, "Acond")`
	 * values both come back as the first one created.
	 */
	private static StringPairKey internName(Map augment, StringPairKey key){
		if (augment.containsKey(key)){
			return (StringPairKey) augment.get(key);
		}
		else{
			augment.put(key, key);
			return key;
		}
	}

	/**
	 * Checks the subtree depth first. A decision-table node is looked up by its base name, and a
	 * synthetic node needs no rule, though its successors are still checked. There is no visited
	 * set, so a node reachable from several parents is checked once per path.
	 */
	private void validateNode(MetaphorGraph codeGenDataModel, DagView dag, NdDAGNode node) throws TemplateRenderException{
		String name;
		if (node instanceof DecTableNode){
			name = ((DecTableNode) node).getBaseName();
		}
		else{
			name = node.getName();
		}

		if (!node.isSynthetic()){
			if ((null == codeGenDataModel.getContainer(name))){
				throw new TemplateRenderException(NdStrings.formatThree("RuleExpected", name,
						codeGenDataModel.getLabel(), codeGenDataModel.getMetaphorName()));
			}
		}
		List children = dag.getNodeSuccessors(node);
		for(int i = 0, max = children.size(); i < max; ++i){
			validateNode(codeGenDataModel, dag, (NdDAGNode) children.get(i));
		}
	}

	/**
	 * Priority used when a rule has no "priority" child, when its expression fails to parse, or
	 * when it is neither a literal nor a unary operator.
	 */
	private static Long DEFAULT_PRIORITY = new Long(0L);

	/**
	 * Renders the "priority" child and parses it as an expression with the rule compiler. A
	 * literal gives its value, and a unary operator applied to a literal gives the literal, with
	 * the sign reversed for the operators checked below. Any other shape, or a parse or resource
	 * error, yields 0.
	 */
	private long parsePriority(TemplateRenderer engine, NdNamedContent content) throws TemplateRenderException{
		/* resolves possible priority value */
		final NdNamedContent specs = content.getChildByName("priority");
		final NdRuleAgent agent = engine.getRuleAgent();

		Long priority = DEFAULT_PRIORITY;
		if (specs != null) {
			try{
				final String priorityExp = engine.generate(specs);
				// Drops the leading "at priority" words, so the text "at priority 5" is parsed as
				// " 5", which yields 5.
				final NdStringRuleBaseResource res = new NdStringRuleBaseResource(priorityExp.startsWith("at priority") ? priorityExp.substring("at priority".length()) : priorityExp);
				final RuleCompiler compiler = new RuleCompiler(new BooleanInitRule(agent, res), true);
				final ParseNode parsed = compiler.parseExpression(true);
				// priority value is a literal or a unary operator applied to a literal
				if (parsed instanceof LiteralNode){
					priority = (Long) ((LiteralNode)parsed).getValue();
				}
				else if (parsed instanceof UnaryOperatorNode){
					final UnaryOperatorNode expr = (UnaryOperatorNode) parsed;
					// The operand is cast to `LiteralNode` and its value to `Long`, so the operand
					// must be a long literal.
					priority = (Long) ((LiteralNode)expr.getOperand()).getValue();
					/* operator codes 31 and 541 negate the value, so reverse the sign */
					if (31 == expr.getOperator() || 541  == expr.getOperator()){
						priority = new Long(-priority.longValue());
					}
				}
			} catch (NdResourceException x) {
				priority = DEFAULT_PRIORITY;
			} catch (NdCompilationException y) {
				priority = DEFAULT_PRIORITY;
			}
		}
		return priority.longValue();
	}

	/**
	 * Reads the "ruleset" declaration, its "name" child (which becomes the graph label) and its
	 * "ruleset-body". A missing declaration or name is reported as `RulesetExpected` or
	 * `RulesetNameExpected`. Priorities of the named user-defined rules are collected first,
	 * because the classification of each body rule depends on them.
	 */
	private MetaphorGraph buildRuleSet(TemplateRenderer engine, NdContentContainer main, NdGraphMetaphorModel model, String executionMode) throws TemplateRenderException{
		/* collects the rules of the ruleset instance into the code generation model */
		final MetaphorGraph graph = new MetaphorGraph(engine, model, executionMode, useUserRules);

		final ContentWalker picker = engine.getContentCursor(main);

		// find the ruleset instance declaration
		final String metaphorName = model.getMetaphorName();
		try {
			final NdNamedContent decl = picker.findNamedContent("ruleset");
			if (decl == null){
				throw new NdTemplateException(NdStrings.formatOne("RulesetExpected",metaphorName));
			}

			final NdNamedContent nameContent = engine.getContentCursor(decl).findNamedContent("name");
			if (nameContent == null){
				throw new NdTemplateException(NdStrings.formatOne("RulesetNameExpected",metaphorName));
			}

			final String rulesetName = engine.renderNamedContent(nameContent);
			graph.setLabel(rulesetName);

			final NdNamedContent body = engine.getContentCursor(decl).findNamedContent("ruleset-body");

			// assign numbered names to the anonymous rules starting at 0
			int i = 0;
			NdNamedContent nextInstruction = null;
			final NdContentContainer[] rules = model.getUserDefinedRules(engine);

			// priorities of the named user defined rules
			final HashMap priorities = new HashMap();
			for (int m = 0; m < rules.length; ++m){
				NdNamedContent nc = engine.getContentCursor(rules[m]).findNamedContent("name");
				if (nc != null){
					priorities.put(engine.renderNamedContent(nc), new Long(parsePriority(engine,(NdNamedContent) rules[m])));
				}
			}

			ContentWalker ruleSetWalker = engine.getContentCursor(body);
			while ((nextInstruction = ruleSetWalker.findNamedContent("rule")) != null){
				ContentWalker ruleWalker = engine.getContentCursor(nextInstruction);

				NdNamedContent nameC = ruleWalker.findNamedContent("name");
				String ruleName = null;
				boolean userRule = false;
				if (nameC != null){
					ruleName = engine.renderNamedContent(nameC);
					if (priorities.containsKey(ruleName)){
						userRule = true;
					}
				}
				else{
					// Anonymous rules are always treated as user rules, and their priority is
					// looked up under the internal name.
					ruleName = NdMetaphorInstanceModel.makeInternalRuleName(i);
					userRule = true;
				}

				if (userRule){
					graph.addRule(ruleName, nextInstruction, true, (Long) priorities.get(ruleName));
				}
				else{
					// Moves the walker back to the start of the rule, so the search for "body"
					// does not depend on where the earlier "name" lookup left the cursor.
					ruleWalker.reset(nextInstruction);
					final NdNamedContent ruleBody = ruleWalker.findNamedContent("body");

					if (ruleBody == null){
						// A non-user rule without a "body" child cannot be generated, so it fails
						// with `RuleBodyExpected`, naming the rule, ruleset and metaphor.
						throw new NdTemplateException(NdStrings.formatThree("RuleBodyExpected",ruleName,rulesetName,metaphorName));
					}
					graph.addRule(ruleName, ruleBody, false);
				}
				++i;
			}
		}
		catch (NdTemplateException x){
			// Template lookup errors leave this method only as `TemplateRenderException`, the one
			// checked exception `generate` declares.
			throw new TemplateRenderException(x);
		}
		return graph;
	}

	/**
	 * Builds the rule model and checks every node below the connected root, while the root itself
	 * needs no rule. Nothing is written, so `generate` returns null on this path.
	 */
	private void walkDag(TemplateRenderer engine, NdContentContainer main, NdGraphMetaphorModel model, String executionMode) throws TemplateRenderException{
		/* checks that every node of the dag has a matching rule */
		MetaphorGraph codeGenDataModel = buildRuleSet(engine, main, model, executionMode);
		DagView dag = model.getDAG(engine);
		NdDAGNode top = dag.getConnectedRootNode();
		List children = dag.getNodeSuccessors(top);
		/* traverses the tree; any node found should have a corresponding rule in the ruleset */
		for(int i = 0, max = children.size(); i < max; ++i){
			validateNode(codeGenDataModel, dag, (NdDAGNode) children.get(i));
		}
	}

	/**
	 * Writes the whole generated class in a fixed order. It first checks the ruleset, builds the
	 * rule model, and collects instance variables, pattern instructions, formal parameters and the
	 * return type. The visitor then builds the code fragments, declares the method, writes the
	 * user rules and the evaluation skeleton in priority order, emits the body branch by branch,
	 * writes any deferred user rules and closes the class. The accumulated text is returned.
	 */
	private String generateSequentialCode(TemplateRenderer engine, NdContentContainer main, NdGraphMetaphorModel model, String executionMode) throws TemplateRenderException{
		/* walks through the dag and prints it */
		final TextWriter engineer = engine.getGenerator();
		// The visitor writes into this buffer throughout, so it must exist before anything is
		// emitted.
		NdAssert.assertTrue(engineer.getBuffer() != null);

		final String metaphorName = model.getMetaphorName();
		final NdPromSrlVariableContent[] spots = model.getLocalVariableDeclarations(engine);
		final NdPromSrlNamedObjectContent[] solids = model.getLocalObjectDeclarations(engine);
		final NdContentContainer[] patterns = model.getUserDefinedPatterns(engine);
		final ContentWalker picker = engine.getContentCursor(main);
		try {
			// Fails early with `RulesetExpected` when no ruleset declaration exists, before any
			// variables are parsed.
			if (null == picker.findNamedContent("ruleset")){
				throw new NdTemplateException(NdStrings.formatOne("RulesetExpected",metaphorName));
			}
		} catch (NdTemplateException e1) {
			throw new TemplateRenderException(e1);
		}
		MetaphorGraph codeGenDataModel = buildRuleSet(engine, main, model, executionMode);
		// `j` runs on across all three loops, so the array holds the variables, then the objects,
		// then the patterns. For example, 2 variables, 1 object and 2 patterns put the patterns at
		// 3 and 4.
		InstanceVariable[] instanceVars = new InstanceVariable[spots.length + solids.length + patterns.length];

		// collect all instance variables
		int j=0;
		try{
			for (int i=0; i < spots.length; ++i, ++j){
				instanceVars[j] = new InstanceVariable(engine, spots[i]);
			}
		}
		catch(NdRomException ee){
			// Local variable failures report `VariableParseError`, while object, pattern and
			// parameter failures below report `FormalParameterParseError`.
			throw new TemplateRenderException(NdStrings.formatTwo("VariableParseError",metaphorName, ee.getMessage()));
		}
		catch (NdTemplateException e1) {
			throw new TemplateRenderException(NdStrings.formatTwo("VariableParseError",metaphorName, e1.getMessage()));
		}

		try{
			for(int i=0; i < solids.length; ++i, ++j){
				instanceVars[j] = new InstanceVariable(engine, solids[i]);
			}
		}
		catch(NdRomException ee){
			throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, ee.getMessage()));
		}
		catch (NdTemplateException e1) {
			throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, e1.getMessage()));
		}

		final String[] instructions = new String[patterns.length];
		for(int i=0; i < patterns.length; ++i, ++j){
			try{
				instanceVars[j] = new InstanceVariable(engine, patterns[i]);
			}
			catch(NdRomException ee){
				throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, ee.getMessage()));
			}
			catch (NdTemplateException e1) {
				throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, e1.getMessage()));
			}
			// Each pattern gets a statement in the same slot as its index, so a pattern named "p"
			// yields "ignore(p);".
			instructions[i] = new String("ignore(" + instanceVars[j].name + ");");
		}

		NdPromSrlParameterContent[] curParams = model.getFormalParameterDeclarations(engine);
		FormalParameter[] formalParams = new FormalParameter[curParams.length];

		for(int i=0; i < curParams.length; ++i){
			try{
				formalParams[i] = new FormalParameter(engine, curParams[i]);
			}
			catch(NdRomException ee){
				throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, ee.getMessage()));
			}
			catch (NdTemplateException e1) {
				throw new TemplateRenderException(NdStrings.formatTwo("FormalParameterParseError",metaphorName, e1.getMessage()));
			}
		}

		// find the method's return type
		final String rawReturnType = model.getReturnTypeName();

		if (rawReturnType == null){
			// The generated method needs a return type, so a model without one stops generation
			// with `ReturnTypeExpected`.
			throw new TemplateRenderException(NdStrings.formatOne("ReturnTypeExpected",metaphorName));
		}

		int returnT = classifyReturnType(rawReturnType);

		DagVisitor visitor = getGeneratorStrategy(codeGenDataModel);
		// The five fragment arrays are built before any method text is written, and they reach the
		// visitor bundled in `guts`.
		StringBuffer[] accessorDeclarations = visitor.buildFields(codeGenDataModel, instanceVars);
		StringBuffer[] accessorInitializations = visitor.buildInitializers(codeGenDataModel, instanceVars);
		StringBuffer[] accessorImpls = visitor.buildAccessors(codeGenDataModel, instanceVars);
		StringBuffer[] argumentList = visitor.buildSignatures(codeGenDataModel, instanceVars, formalParams);
		StringBuffer[] pullBackResultStubs = visitor.buildDeclarations(codeGenDataModel, instanceVars, formalParams);

		final String ruleset = codeGenDataModel.getLabel();
		// continue with the dag walking
		final DagView dag = model.getDAG(engine);
		visitor.declareMethod(codeGenDataModel, dag, executionMode, formalParams, instanceVars, engineer);
		// A tail is emitted only when the DAG has a disconnected root.
		if (dag.getDisconnectedRootNode() != null){
			visitor.emitTail(codeGenDataModel, engineer);
		}

		final NdDAGNode top = dag.getConnectedRootNode();
		final Set seen = new HashSet();
		// interns the key pairs created during the DAG walk
		final Map mergers = new HashMap();
		final List rulez = codeGenDataModel.getRules();

		/* sorts the rules by descending priority */
		Collections.sort(rulez);

		// user rules found after the skeleton was generated, emitted last when the visitor is ready
		final List userDefined = new ArrayList();

		boolean generatedRuleset = false;
		final List children = dag.getNodeSuccessors(top);
		// Bundles the rule model, return type and fragments that every later visitor call reads.
		final ActionSrlParts guts = new ActionSrlParts(codeGenDataModel, rawReturnType, argumentList, pullBackResultStubs, accessorDeclarations, accessorInitializations, accessorImpls, instructions);

		// 1. first print all user declared rules
		for (int i=0;i < rulez.size();++i){
			final Rule r = (Rule) rulez.get(i);
			if (r.isUserRule()){
				if (!generatedRuleset || !visitor.isReady()){
					visitor.emitRule(codeGenDataModel, r, engineer);
				}
				else{
					userDefined.add(r);
				}
			}
			else if (!generatedRuleset){
				// 2. next print the evaluation skeleton
				generatedRuleset = true;
				visitor.finishNode(guts, top, engineer);
				// descend always into the tree's generation trunk
				if (dag.getNodeSuccessorsCount(top) > 0){
					for(int k = 0; k < children.size(); ++k){
						final NdDAGNode generation = (NdDAGNode) children.get(k);
						// Root children are marked seen here, so the recursive emitters never
						// visit them again from a deeper parent.
						seen.add(generation);

						// Each root child's condition key and node key are reported to the engine
						// as mapping to themselves. The same keys are then interned into
						// `mergers`.
						final StringPairKey condDeployment = new StringPairKey(ruleset,generation.getName() + "cond");
						engine.notifyDeployment(condDeployment, condDeployment);
						final StringPairKey nodeDeployment = new StringPairKey(ruleset,generation.getName());
						engine.notifyDeployment(nodeDeployment, nodeDeployment);

						final List predecessors = new ArrayList();
						final List deployment = new ArrayList();
						predecessors.add(deployment);
						deployment.add(internName(mergers, new StringPairKey(ruleset,generation.getName() +  "cond")));
						deployment.add(internName(mergers, new StringPairKey(ruleset,generation.getName())));

						// checks if this is a terminal node so that descendants are not visited anymore
						final int subCount = dag.getNodeSuccessorsCount(generation);
						// An action child is linked, indexed and bound at depth 0. An inner child
						// is linked and bound, and is joined only when it has successors.
						if (generation.isAction()){
							visitor.linkNodes(guts, top, generation, k, 0, engineer);
							visitor.attachIndex(guts, generation, k, engineer);
							visitor.bindEdge(guts, top, generation, 0, engineer);
						}
						else{
							visitor.linkNodes(guts, top, generation, k, 0, engineer);
							if (subCount > 0){
								visitor.joinNodes(guts, top, generation, engineer);
							}
							visitor.bindEdge(guts, top, generation, 0, engineer);
						}
					}
				}
			}
		}

		visitor.emitNode(codeGenDataModel, top, engineer);
		// 3. finally print the body by recursing into each branch
		for(int i=0; i < children.size(); ++i){
			NdDAGNode generation = (NdDAGNode)children.get(i);
			if (dag.getNodeSuccessorsCount(generation) > 0){
				if (!visitor.isReady()){
					emitSubtree(guts, visitor, executionMode, dag, seen, metaphorName, ruleset, returnT, generation, i, children.size() - 1, 1, mergers);
				}
				else{
					emitNode(guts, visitor, executionMode, dag, seen, metaphorName, ruleset, returnT, top, generation, i, children.size() - 1, 1, mergers);
				}
			}
		}

		// Deferred user rules follow the body in their sorted priority order.
		for (int i=0; i < userDefined.size();++i){
			visitor.emitRule(codeGenDataModel, (Rule) userDefined.get(i), engineer);
		}

		// `emitClass` closes the generated class, after which `readText` returns everything
		// written to the buffer.
		visitor.emitClass(codeGenDataModel, dag, engineer);
		return engineer.readText();
	}

	/**
	 * Maps each character on its own: a newline becomes "<EOL>", '%' and '|' become '_', a double
	 * quote is escaped with a backslash, and a no-break space becomes a plain space. For example,
	 * a|b followed by a newline becomes a_b<EOL>.
	 */
	private final String escapeText(String s){
		char[] text = s.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i < text.length; ++i){
			if (text[i] == '\n'){
				buffer.append("<EOL>");
			}
			else if (text[i] == '%'){
				buffer.append("_");
			}
			else if (text[i] == '|'){
				buffer.append("_");
			}
			else if (text[i] == '"'){
				buffer.append("\\\"");
			}
			else if (text[i] == '\240'){
				buffer.append(" ");
			}
			else{
				buffer.append(text[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * Emits one level at a time. For each child it first reports deployment keys, then writes
	 * action children in full or a join range for inner ones, and connects the level. Only after
	 * that does it recurse into unseen children that have successors, at depth + 1. Children are
	 * marked seen even when they are leaves.
	 */
	private TextWriter emitSubtree(ActionSrlParts guts, DagVisitor visitor, String executionMode, DagView dag, Set seen, String metaphorName, String ruleset, int returnT, NdDAGNode top, int topExitIds, int topLastChild, int depth, Map mergers) throws TemplateRenderException{

		final TemplateRenderer engine = guts.getProcedure();
		final TextWriter engineer = guts.getEngine();
		final NdGraphMetaphorModel model = guts.getGraphModel();

		if (dag.getNodeSuccessorsCount(top) > 0){
			visitor.markSpan(guts, top, topExitIds, depth, engineer);
			final List children = dag.getNodeSuccessors(top);
			for (int i=0; i < children.size();++i){
				final NdDAGNode generation = (NdDAGNode) children.get(i);

				// check if this is the model optimizing a decision table
				if(model instanceof NdDecTableInstanceModel){
					if (generation.isAction()){
						DecTableNode dNode = (DecTableNode) generation;
						Iterator actions = dNode.getBranchEntries().iterator();
						while(actions.hasNext()){
							Map.Entry action = (Map.Entry) actions.next();
							String s = (String) action.getKey();
							DecTableNode[] actionSet = (DecTableNode[]) action.getValue();
							StringPairKey[] memory = new StringPairKey[actionSet.length];
							for (int m = 0; m < memory.length; ++m){
								if (m == 0){
									memory[m] = internName(mergers, new StringPairKey(ruleset,actionSet[m].getName()));
								}
								else{
									memory[m] = internName(mergers, new StringPairKey("__ND_" + ruleset + actionSet[m - 1].getName(),actionSet[m].getName()));
								}
							}
							engine.notifyDeployment(new StringPairKey(ruleset,s), new PairKeyList(memory));
						}
					}
				}
				else{
					// Outside decision tables, keys are reported only when the engine has a
					// deployer and the node is not synthetic. An action's condition and node keys
					// are scoped under the parent's "__ND_" name. An inner node's condition key
					// maps to the parent-scoped node name, and its node key maps to a single key
					// of its own.
					if (engine.hasDeployer() && !generation.isSynthetic()){
						if (generation.isAction()){
							engine.notifyDeployment(new StringPairKey(ruleset,generation.getName() + "cond"),new StringPairKey("__ND_" + ruleset + top.getName(),generation.getName() + "cond"));
							engine.notifyDeployment(new StringPairKey(ruleset,generation.getName()),new StringPairKey("__ND_" + ruleset + top.getName(),generation.getName()));
						}
						else{
							engine.notifyDeployment(new StringPairKey(ruleset,generation.getName() + "cond"),new StringPairKey("__ND_" + ruleset + top.getName(), generation.getName()));
							engine.notifyDeployment(new StringPairKey(ruleset,generation.getName()),new SingleStringKey("__ND_" + ruleset + generation.getName()));
						}
					}
				}

				// checks if this is a terminal node so that descendents are not visited anymore
				if (generation.isAction()){
					visitor.linkNodes(guts, top, generation, i, 0, engineer);
					visitor.enterNode(guts, generation, engineer);
					visitor.attachIndex(guts, generation, i, engineer);
					visitor.exitNode(guts, generation, engineer);
					visitor.bindEdge(guts, top, generation, depth, engineer);
				}
				else{
					visitor.joinRange(guts, top, generation, topExitIds, depth, engineer);
				}
			}

			// connects all that should go into this next region of code
			visitor.connectAll(guts, children, topExitIds, topLastChild, depth, engineer);

			for (int r = 0; r < children.size(); ++r){
				NdDAGNode generation = (NdDAGNode) children.get(r);
				if (!seen.contains(generation)){
					seen.add(generation);
					if (dag.getNodeSuccessorsCount(generation) > 0){
						emitSubtree(guts, visitor, executionMode, dag, seen, metaphorName, ruleset, returnT, generation, r, children.size() - 1, depth + 1, mergers);
					}
				}
			}
		}
		return engineer;
	}

	/**
	 * Emits depth first. An action node must have a rule container unless it is synthetic, and it
	 * is written in full, with itself as both ends of its bound edge. An inner node is linked, its
	 * unseen successors are emitted recursively, and only afterwards is its joining point written:
	 * an edge bound to the parent and a connection over its successors. A node reached again
	 * through a second parent is skipped because it is already seen.
	 */
	private TextWriter emitNode(ActionSrlParts guts, DagVisitor visitor, String executionMode, DagView dag, Set seen, String metaphorName, String ruleset, int returnT, NdDAGNode top, NdDAGNode generation, int topExitIds, int topLastChild, int depth, Map mergers) throws TemplateRenderException{

		final TextWriter engineer = guts.getEngine();
		visitor.markSpan(guts, generation, topExitIds, depth, engineer);

		// checks if this is a terminal node so that descendents are not visited anymore
		if (generation.isAction()){
			final NdContentContainer consequent = guts.getContext().getContainer(generation.getName());
			if (!generation.isSynthetic() && consequent == null){
				throw new TemplateRenderException(NdStrings.formatThree("RuleExpected", generation.getName(),ruleset,metaphorName));
			}
			visitor.linkNodes(guts, top, generation, topExitIds, depth, engineer);
			visitor.enterNode(guts, generation, engineer);
			// In this path the attached index is always 0, unlike `emitSubtree`, which passes the
			// child's position.
			visitor.attachIndex(guts, generation, 0, engineer);
			visitor.exitNode(guts, generation, engineer);
			visitor.bindEdge(guts, generation, generation, depth, engineer);
		}
		else{
			visitor.linkNodes(guts, top, generation, topExitIds, depth, engineer);
		}

		if (dag.getNodeSuccessorsCount(generation) > 0){
			final List children = dag.getNodeSuccessors(generation);
			for (int i=0; i < children.size();++i){
				NdDAGNode next = (NdDAGNode) children.get(i);
				if (!seen.contains(next)){
					seen.add(next);
					emitNode(guts, visitor, executionMode, dag, seen, metaphorName, ruleset, returnT, generation, next, i, children.size() - 1, depth + 1, mergers);
				}
			}
		}

		// print the joining point
		if (!generation.isAction()){
			visitor.bindEdge(guts, top, generation, depth, engineer);
			final List generations = dag.getNodeSuccessors(generation);
			visitor.connectAll(guts, generations, topExitIds, topLastChild, depth, engineer);
		}
		return engineer;
	}

}
