/*
 * Runs NQL text end to end through parsing, building, clause translation and the interpreter, then
 * checks the answers, the reported messages and the rerun paths. build gives each query a fresh
 * callback and interpreter, loads three system libraries and calls finish, and only then parses.
 * answers then translates the goal, adds its rule clauses and runs it, collecting answer terms as
 * sorted text. The messages and reruns lists are filled by the listener and the session stub, and
 * each test asserts on them after its queries. The remaining tests call the configurator, the
 * constant evaluator, quantified arrays and pattern binding directly.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.config.NdComponentRegistry;
import com.quarilix.verifier.config.VerifierConfigurator;
import com.quarilix.verifier.dfa.NdAbstractAnalyzer;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.NdQuantifiedArray;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.nql.NdNqlParser;
import com.quarilix.verifier.query.nql.NdNqlQueryBuilder;
import com.quarilix.verifier.query.nql.NdNqlQueryUnitNode;
import com.quarilix.verifier.query.ql.NdQlQuantityLiteralNode;
import com.quarilix.verifier.query.ql.NdQlQueryBuilder;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The NQL pipeline behind a verification or a logic query: parser, query builder, normal forms,
 * clause translation, the backward-chaining interpreter, the system libraries and the configurator
 * scripts. The verification context is a fixture that gives only the built-in types (a rules
 * project is opened through a licence-checked template manager, which this build refuses).
 */
public class NdNqlQueryPipelineTest {

    /**
     * Text of every anomaly reported to a callback wired through callback(); tests expect it empty
     * or equal to an exact list.
     */
    private final List messages = new ArrayList();

    /**
     * Each interface call is forwarded by reflection to the static context's method with the same
     * name and parameter types. A call with no such method answers false when the return type is
     * boolean and null otherwise.
     */
    private static NdVerificationContext builtInTypesOnly() {
        final Object types = NdVerificationStaticContextImpl.getInstance();
        return (NdVerificationContext) Proxy.newProxyInstance(NdVerificationContext.class.getClassLoader(),
            new Class[] {NdVerificationContext.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // getMethod searches the runtime class's public methods, inherited ones
                        // included, so only public methods of the static context can match.
                        return types.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(types, args);
                    } catch (NoSuchMethodException e) {
                        // A null here for a primitive boolean result would fail on unboxing, so
                        // false is returned instead.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }
            });
    }

    /**
     * Gives the callback a project container and a listener that records anomaly texts into
     * messages. It returns the same callback, so it can wrap a constructor call.
     */
    private NdStaticVerifierCallback callback(NdStaticVerifierCallback callback) {
        callback.setContainer(new NdPromAstNode(95, "Project", "Project"), "Project");
        callback.addListener(new NdStaticVerifierListener() {
            public boolean statusUpdated(NdVerificationStatusMessage status) {
                return true;
            }

            public void anomalyDetected(NdVerificationMessage message) {
                messages.add(message.getText());
            }

            // Entries of a block are recorded one by one, in block order.
            public void anomalyBlockDetected(NdVerificationMessage[] block) {
                for (int i = 0; i < block.length; i++) {
                    anomalyDetected(block[i]);
                }
            }
        });
        return callback;
    }

    /**
     * Set by build and read by answers, so answers only works after build has run for the same
     * query.
     */
    private NdStaticVerifierCallback callback;
    /**
     * Paths received by the stubbed session's rerun handler, in call order.
     */
    private final List reruns = new ArrayList();
    private QueryInterpreter2 interpreter;

    /** The query built over the system libraries, or null when it does not build. */
    private NdQueryFormula build(String query) {
        callback = callback(new NdStaticVerifierCallback());
        interpreter = new QueryInterpreter2(builtInTypesOnly(), callback) {
            public QuerySession getSession() {
                // The session yields a handler that only records the path it is given and reruns
                // nothing.
                return () -> (context, path, reset) -> reruns.add(path);
            }
        };
        NdNqlQueryBuilder builder = new NdNqlQueryBuilder(interpreter, callback);
        // All three libraries go into the same interpreter through the same builder. finish is
        // called once, after the last of them and before the query is parsed.
        NdStaticVerifierImpl.loadLibrary(interpreter, builder, "NdSystemLibrary.nql", callback);
        NdStaticVerifierImpl.loadLibrary(interpreter, builder, "NdSystemDecisionTreeLibrary.nql", callback);
        NdStaticVerifierImpl.loadLibrary(interpreter, builder, "NdSystemDependencyGraphLibrary.nql", callback);
        interpreter.finish();
        NdNqlQueryUnitNode unit = (NdNqlQueryUnitNode) new NdNqlParser(new StringReader(query)).parse(callback);
        // A parse that yields no unit gives a null formula, and answers passes that null on.
        return unit == null ? null : builder.buildQuery(unit);
    }

    /** Answers of the query over the system libraries, as text, or null when it does not build. */
    private Set answers(String query) {
        NdQueryFormula formula = build(query);
        if (formula == null) {
            return null;
        }
        // The translated list holds rule clauses first and the goal last, so the loop below stops
        // one short of the arity.
        ClauseList clauses = new ClauseTranslator(interpreter).translateGoal(formula);
        for (int i = 0; i < clauses.arity() - 1; i++) {
            Rule clause = (Rule) clauses.getArg(i);
            // A clause the interpreter already holds is skipped, so it is not added twice.
            if (!interpreter.hasClause(clause)) {
                interpreter.addClause(clause);
            }
        }
        // Runs with no starting facts; every answer comes from the libraries and the clauses just
        // added.
        NdFact[] facts = new QueryInterpreter(interpreter).runQuery(clauses, new NdFact[0], callback);
        // A TreeSet sorts the answers as strings and merges duplicates, so the expected texts are
        // in string order, for example "10" before "20".
        Set result = new TreeSet();
        for (int i = 0; i < facts.length; i++) {
            result.add(((TermFact) facts[i]).getTerm().toString());
        }
        return result;
    }

    @Test
    public void queryAnswersFromTheSystemLibrary() {
        // Traced: x ranges over 1 to 4 and only 3 and 4 pass x > 2.
        assertEquals("[3, 4]", answers("find all x such that x in [1, 2, 3, 4] and x > 2.").toString());
        assertEquals("[1, 3]", answers("find all x such that x in [1, 2, 3] and not x = 2.").toString());
        // y is never in the list itself; it comes only from x * 10, giving 10 and 20.
        assertEquals("[10, 20]", answers("find all y such that x in [1, 2] and y = x * 10.").toString());
        // Either way the and/or is grouped, x = 1 is the only value that satisfies it, and find
        // first keeps a single answer.
        assertEquals("[1]", answers("find first x such that x in [1, 2, 3] and x < 2 or x = 1.").toString());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void listAnswersAndVariablesOnTheRight() {
        // Answer lists print without a space after the comma, unlike the enclosing set's own text.
        assertEquals("[[1,2], [3,4]]", answers("find all p such that p in [[1, 2], [3, 4]].").toString());
        assertEquals("[[1,3]]", answers("find all l such that l = [1, 3] and 3 in l.").toString());
        // The list stands on the left and the variable on the right, the reverse of the in form.
        assertEquals("[2, 3]", answers("find all x such that [2, 3] contains x.").toString());
        assertTrue(messages.toString(), messages.isEmpty());
    }

    @Test
    public void rerunGetsTheRuleSetPathOfTheGoal() {
        // Besides giving the answer, the rerun goal hands its path to the session handler.
        assertEquals("[1]", answers("find all x such that x in [1] and rerun(\"rules/main\").").toString());
        assertEquals("[rules/main]", reruns.toString());
    }

    @Test
    public void ruleWithSeveralPropertiesOfOneSubjectBuilds() {
        // A rule with two properties of one subject and a query share one text; the single answer
        // shows that both were built and run.
        assertEquals("[1]", answers("rule[it hasName 1, it hasPrio 2] if x in [1]. find all x such that x in [1].").toString());
    }

    @Test
    public void existsKeepsEveryParameter() {
        String query = build("find all x such that x in [1] and exists ruleset, rule.").toString();
        // Both isa terms must appear in the built query's text.
        assertTrue(query, query.contains("isa(17)") && query.contains("isa(23)"));
    }

    @Test
    public void unknownPredicateIsReportedAndGivesNoQuery() {
        // The query does not build, so answers returns null and the unknown name is reported once
        // as an anomaly.
        assertNull(answers("find all x such that undefinedRelation(x, 1)."));
        assertEquals("[Unknown predicate undefinedRelation]", messages.toString());
    }

    @Test
    public void verifierConfigurationScriptNamesTheAnalyzersAndTheirVerifiers() {
        VerifierConfigurator configurator = new VerifierConfigurator();
        // The configurator's own callback is wired through callback() so its anomalies land in
        // messages.
        callback(configurator.getCallback());
        List anomalies = NdComponentRegistry.getInstance().getAnomalyTypes();
        configurator.configure(builtInTypesOnly(),
                               (NdVerifierComponent[]) anomalies.toArray(new NdVerifierComponent[anomalies.size()]));
        assertTrue(messages.toString(), messages.isEmpty());

        List names = new ArrayList();
        List analyzers = configurator.getAnalyzers();
        for (int i = 0; i < analyzers.size(); i++) {
            Object analyzer = analyzers.get(i);
            // Each entry is the simple class name. For a flow analyzer it is followed by the
            // strategy component name and its verifiers' simple names in parentheses, for example
            // NdForwardAnalyzer(ReachingDefinitionsStrategy NdReachingDefinitionsVerifier).
            StringBuffer name = new StringBuffer(analyzer.getClass().getSimpleName());
            if (analyzer instanceof NdAbstractAnalyzer) {
                NdAbstractAnalyzer flowAnalyzer = (NdAbstractAnalyzer) analyzer;
                name.append('(').append(flowAnalyzer.getStrategy().getComponentName());
                for (int j = 0; j < flowAnalyzer.getVerifiers().length; j++) {
                    name.append(' ').append(flowAnalyzer.getVerifiers()[j].getClass().getSimpleName());
                }
                name.append(')');
            }
            names.add(name.toString());
        }
        // Compared as one string, so both the order of the analyzers and the order of each
        // analyzer's verifiers are checked.
        assertEquals("[NdModelAstPromRulesProjectTraverser, "
            + "NdForwardAnalyzer(ReachingDefinitionsStrategy NdReachingDefinitionsVerifier), "
            + "NdBackwardAnalyzer(LiveVariablesStrategy NdLiveVariablesVerifier), "
            + "NdSplitConsistencyAnalyzer(SplitConsistencyStrategy NdSplitConsistencyVerifier NdRulesetSemanticVerifier NdSplitCoverageVerifier), "
            + "NdSplitConsistencyAnalyzer(MonotonicityPropagationStrategy NdLoopConsistencyVerifier NdRulesetDependencyPathVerifier)]",
            names.toString());
    }

    @Test
    public void divisionByZeroIsAnEvaluationError() throws Exception {
        // Inside a query, 7 / 0 gives no answers rather than ending the run, while a direct divInt
        // call must throw NdFormulaException.
        assertEquals("[]", answers("find all x such that x = 7 / 0.").toString());
        try {
            NdVerificationStaticContextImpl.getInstance().getConstantFormulaEvaluator()
                .divInt(new NdConstantInteger(7), new NdConstantInteger(0));
            fail("7 div 0 gave a value");
        } catch (NdFormulaException e) {
            // a formula error, reported like other evaluation errors
        }
    }

    @Test
    public void fractionalDurationIsNotCutToAWholeOne() {
        NdStaticVerifierCallback cb = callback(new NdStaticVerifierCallback());
        NdQlQueryBuilder builder = new NdQlQueryBuilder(new QueryInterpreter2(builtInTypesOnly(), cb), cb);
        // A 2.5 days literal builds to null rather than to a whole number of days.
        assertNull(builder.visitPost(new NdQlQuantityLiteralNode(2.5, "days", null), null));
    }

    @Test
    public void constantsCompareAndCombineByValue() throws Exception {
        assertTrue(new NdConstantInteger(1).compareTo(new NdConstantInteger(2)) < 0);
        NdFormulaEvaluator evaluator = NdVerificationStaticContextImpl.getInstance().getConstantFormulaEvaluator();
        // Unavailable or false gives the unavailable constant itself, checked by identity.
        assertSame(NdConstantLogical.unavailableValue,
                   evaluator.or(NdConstantLogical.unavailableValue, NdConstantLogical.falseValue));
    }

    @Test
    public void anOpenUpperBoundIsUnbounded() {
        // A quantified array with an UNBOUNDED upper bound must report itself as unbounded.
        assertTrue(new NdQuantifiedArray(new NdScopedTerm("x"), 1, NdQuantifiedArray.UNBOUNDED).isUnbounded());
    }

    @Test
    public void patternBindsItsSubjectInItsPredicates() throws Exception {
        NdVerificationContext context = builtInTypesOnly();
        NdScopedTerm y = new NdScopedTerm("y", new int[] {-1}, context.getIntegerType());
        NdScopedTerm x = new NdScopedTerm("x", new int[] {-1}, context.getIntegerType());
        NdPredicateFormula p = new NdPredicateFormula(context, "p", y, new NdConstantInteger(1), false);
        NdNamingScope scope = (NdNamingScope) Proxy.newProxyInstance(NdNamingScope.class.getClassLoader(),
            new Class[] {NdNamingScope.class}, (proxy, method, args) -> null);
        // Binding x under the name "y" replaces the pattern subject in p, so p's first term
        // becomes the very instance x.
        new NdStructPatternNaryFormula(context, y, null, new NdFormula[] {p}, true).bindVariable(scope, x, "y");
        assertSame(x, p.getFirstTerm());
    }

    @Test
    public void patternBindsTheRootOfAMemberPathInACopy() throws Exception {
        NdVerificationContext context = builtInTypesOnly();
        NdScopedTerm y = new NdScopedTerm("y", new int[] {-1}, context.getIntegerType());
        // Builds the member path y.b.c by nesting two member terms on y.
        NdScopedTerm member = new NdScopedTerm(new NdScopedTerm(y, "b", new int[] {-1}, null), "c", new int[] {-1}, null);
        NdPredicateFormula p = new NdPredicateFormula(context, "p", y, member, false);
        NdNamingScope scope = (NdNamingScope) Proxy.newProxyInstance(NdNamingScope.class.getClassLoader(),
            new Class[] {NdNamingScope.class}, (proxy, method, args) -> null);
        new NdStructPatternNaryFormula(context, y, null, new NdFormula[] {p}, true)
            .bindVariable(scope, new NdScopedTerm("x", new int[] {-1}, context.getIntegerType()), "y");
        // p now prints with x as the path root, while the original member still reads y.b.c, so
        // the binding changed a copy and left the term passed in unchanged.
        assertEquals("x->p(x.b.c)", p.toString());
        assertEquals("y.b.c", member.getQualifiedName());
    }
}
