/*
 * Gives a rule-language editor its token coloring, error markers, completions and call hints.
 * Every feature starts from the token chain built by ProjectExpressionParser, in which each token
 * links to its neighbours and a token of type -2 ends the chain. The project, the edited entity
 * and the context kind shape every answer: the kind picks which compiler entry point checks the
 * text and what an empty input is offered. Completion starts from the last token before the caret,
 * infers the type of the expression there, and then lists operators, members, named project
 * entities or statement templates. The rule base used for error checks and the list of callable
 * built-ins are built once and kept in fields, so an instance carries state between calls.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdFileRuleBaseResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.engines.rules.NdSourcePosition;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.MessageTable;
import com.quarilix.engines.rules.parser.ParseToken;
import com.quarilix.engines.rules.parser.TokenTypes;
import com.quarilix.engines.rules.parser.RuleCompiler;
import com.quarilix.engines.rules.parser.TypedParseToken;
import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxElement;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxHint;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalConstructor;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.engine.provider.NdAndOrProvider;
import com.quarilix.template.engine.provider.NdStringOperatorsProvider;
import com.quarilix.template.engine.provider.NdTypeOperatorsProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromMethod;
import com.quarilix.template.repository.provider.NdPromSrlEntityTypeProvider;
import com.quarilix.template.repository.provider.NdPromSrlTypeOperatorsProvider;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueriable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdWrappedRuntimeException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class RuleSyntaxSupport implements NdCodeSyntaxSupport, NdRomSchemaConstants,
		NdInnovatorConstants {
	public static final String AUTOMATIC_KIND = "automatic";

	public static final String BODY_KIND = "body";

	public static final String RULE_CONDITION_KIND = "rule-condition";

	public static final String RULE_ACTION_THEN_KIND = "rule-action-then";

	public static final String COLLECTION_KIND = "collection";

	public static final String CONSTRAINT_KIND = "constraint";

	public static final String INITIALIZER_KIND = "initializer";

	public static final String STATEMENT_KIND = "statement";

	public static final String STATEMENT_LIST_KIND = "statement-list";

	public static final String EXPRESSION_KIND = "expression";

	/**
	 * Pairs each context kind with a localized label. EXPRESSION_KIND and AUTOMATIC_KIND have no
	 * entry, so a lookup by kind can miss.
	 */
	public static final String[][] KIND_DISPLAY_NAMES = {
			{ BODY_KIND, NdStrings.get("Body") },
			{ RULE_CONDITION_KIND, NdStrings.get("RuleCondition") },
			{ RULE_ACTION_THEN_KIND, NdStrings.get("RuleAction") },
			{ COLLECTION_KIND, NdStrings.get("Collection") },
			{ CONSTRAINT_KIND, NdStrings.get("Constraint") },
			{ INITIALIZER_KIND, NdStrings.get("Initializer") },
			{ STATEMENT_KIND, NdStrings.get("Statement") },
			{ STATEMENT_LIST_KIND, NdStrings.get("StatementList") } };

	/**
	 * These two texts come from the message table; suggestOperators appends them as extra
	 * operators whenever the inferred type is string.
	 */
	private static final String STRING_OPERATOR_FIRST = MessageTable
			.getMessage(264);

	private static final String STRING_OPERATOR_SECOND = MessageTable
			.getMessage(265);

	private NdPromRulesProject project;

	private NdPromEntity entity;

	/**
	 * Null is a valid value. getSyntaxErrors then checks a rule entity as a rule body and any
	 * other entity as a plain body, and collectCompletions treats a null kind on a rule like a
	 * rule condition.
	 */
	private String contextKind;

	/**
	 * Created on the first compileSource call and reused afterwards; later calls only replace its
	 * source text.
	 */
	private BooleanInitRule ruleBase;

	/**
	 * Null, or an option that does not sort, leaves completions in the order they were collected.
	 */
	private NdItemSortOption sortOption = NdItemSortOption.SORT_CASE_INSENSITIVE;

	/**
	 * Inside a rule condition, methods, functionals and callable built-ins are offered only when
	 * this is true. Outside a condition it has no effect.
	 */
	private boolean allowCallables;

	/**
	 * When true, suggestObjectMembers also lists the static members of a value's type.
	 */
	private boolean includeStaticMembers;

	/**
	 * Identity of the callable built-ins interface the cache below was built from. A different
	 * instance from the BOM forces a rebuild.
	 */
	private NdPromClass cachedCallableClass;

	private NdPromNamed[] cachedCallables;

	/**
	 * Recomputed near the start of every collectCompletions call and read by the member and
	 * candidate filters that run during that call. Those helpers therefore see whatever the last
	 * completion request left here.
	 */
	private boolean inRuleCondition;

	/**
	 * Any argument may be null. The project is still required before parsing or lookups, because
	 * BOM, query and template access all go through it.
	 */
	public RuleSyntaxSupport(NdPromRulesProject project, NdPromEntity entity,
			String contextKind) {
		this.project = project;
		this.entity = entity;
		this.contextKind = contextKind;
	}

	/**
	 * Leaves every field at its default. Set at least the project, and usually the entity and
	 * kind, before calling anything else.
	 */
	public RuleSyntaxSupport() {
	}

	public void setProject(NdPromRulesProject project) {
		this.project = project;
	}

	public NdPromRulesProject getProject() {
		return project;
	}

	public void setContextKind(String contextKind) {
		this.contextKind = contextKind;
	}

	public String getContextKind() {
		return contextKind;
	}

	public void setEntity(NdPromEntity entity) {
		this.entity = entity;
	}

	public NdPromEntity getEntity() {
		return entity;
	}

	/**
	 * Passing null turns sorting off in getSyntaxCompletions.
	 */
	public void setSortOption(NdItemSortOption option) {
		this.sortOption = option;
	}

	public NdItemSortOption getSortOption() {
		return sortOption;
	}

	public void setAllowCallables(boolean allowCall) {
		this.allowCallables = allowCall;
	}

	public boolean isAllowCallables() {
		return allowCallables;
	}

	public void setIncludeStaticMembers(boolean includeStatic) {
		this.includeStaticMembers = includeStatic;
	}

	public boolean isIncludeStaticMembers() {
		return includeStaticMembers;
	}

	/**
	 * Returns one element per token, covering the token's begin and end index and labeled with the
	 * name of its token type. Text edited under either temporal constraint kind gets no elements
	 * at all.
	 */
	public NdCodeSyntaxElement[] getSyntaxElements(String text) {
		if (contextKind != null) {
			if (contextKind.equals("temporal-from-constraint")
					|| contextKind.equals("temporal-to-constraint")) {
				return new NdCodeSyntaxElement[0];
			}
		}
		ParseToken tok = parseTokens(text);
		Vector elements = new Vector();
		// The -2 token only ends the chain and is not reported as an element.
		while (tok.getType() != -2) {
			String kind = TokenTypes.getTypeName(tok.getType());
			elements.addElement(new NdCodeSyntaxElement(tok.getBegIndex(), tok
					.getEndIndex(), kind));
			tok = tok.getNext();
		}
		NdCodeSyntaxElement[] result = new NdCodeSyntaxElement[elements.size()];
		elements.copyInto(result);
		return result;
	}

	/**
	 * Uses a fresh parser on each call and returns the first token of a doubly linked chain.
	 * Callers walk that chain with getNext and getPrevious.
	 */
	private ParseToken parseTokens(String text) {
		ProjectExpressionParser parser = new ProjectExpressionParser(project,
				text);
		return parser.parse(null, null);
	}

	/**
	 * Compiles the text with the entry point that fits the context kind. Returns null when
	 * compilation succeeds, and otherwise one error per rule-base message, placed at that
	 * message's source span. A kind that matches no branch, such as either temporal constraint
	 * kind, compiles nothing and also returns null.
	 */
	public NdCodeSyntaxError[] getSyntaxErrors(String text) {
		try {
			// With no kind set, a rule is checked as a whole rule body and any other entity as a
			// statement body.
			if (contextKind == null) {
				if (entity instanceof NdPromSrlRule) {
					compileSource(text).compileRuleBody();
				} else {
					compileSource(text).compileBody();
				}
			} else if (contextKind.equals("condition")
					|| contextKind.equals("rule-condition")) {
				compileSource(text).compileCondition();
			} else if (contextKind.equals("constraint")) {
				compileSource(text).compileConstraint();
			} else if (contextKind.equals("collection")) {
				compileSource(text).compileCollection();
			} else if (contextKind.equals("value")
					|| contextKind.equals("statement")
					|| contextKind.equals("rule-action-then")
					|| contextKind.equals("rule-action-else")
					|| (contextKind.equals("initializer") && entity instanceof NdPromSrlVariable)) {
				// Values, statements and both rule-action branches compile as initializers. The
				// initializer kind does so only for a variable entity; for any other entity it
				// falls through to the body branch below.
				compileSource(text).compileInitializer();
			} else if (contextKind.equals("body")
					&& entity instanceof NdPromSrlRule) {
				// This test has to come before the general body branch, which would otherwise
				// compile a rule's body as a plain body.
				compileSource(text).compileRuleBody();
			} else if (contextKind.equals("abort")
					|| contextKind.equals("body")
					|| contextKind.equals("statement-list")
					|| contextKind.equals("initializer")) {
				compileSource(text).compileBody();
			}
			return null;
		} catch (NdCompilationException nce) {
			NdCompilationMessage[] messages = nce.getMessages();
			Vector errors = new Vector();
			for (int i = 0; i < messages.length; i++) {
				NdCompilationMessage message = messages[i];
				// Only rule-base messages become errors and all others are dropped. The returned
				// array can therefore be empty even though compilation failed.
				if (message instanceof NdRulebaseCompilationMessage) {
					NdRulebaseCompilationMessage rbMessage = (NdRulebaseCompilationMessage) message;
					NdSourcePosition position = rbMessage.getSourcePosition();
					errors.addElement(new NdCodeSyntaxError(position
							.getBegIndex(), position.getEndIndex(), rbMessage
							.getText()));
				}
			}
			NdCodeSyntaxError[] result = new NdCodeSyntaxError[errors.size()];
			errors.copyInto(result);
			return result;
		}
	}

	/**
	 * On first use, builds one rule base on a file resource located at temp.rb, under an agent set
	 * to the builder execution environment. On every call it then sets the given source and wraps
	 * the rule base in a new compiler. Resource failures are rethrown as unchecked
	 * NdWrappedRuntimeException, so getSyntaxErrors catches only compilation failures.
	 */
	private RuleCompiler compileSource(String source) {
		try {
			if (ruleBase == null) {
				NdRuleAgent agent = new NdRuleAgent(
						new NdFileProjectResource());

				agent.setExecutionEnvironmentDescriptor("nd.advisor.builder");

				try {
					NdFileRuleBaseResource resource = new NdFileRuleBaseResource();

					resource.setLocation("temp.rb");
					ruleBase = new BooleanInitRule(agent, resource);
					// The rule base starts with empty source; the text actually checked is set
					// just below on every call.
					ruleBase.setSource("");
				} catch (NdResourceException resException) {
					throw new NdWrappedRuntimeException(resException);
				}
			}
			ruleBase.setSource(source);

			return new RuleCompiler(ruleBase);
		} catch (NdResourceException nde) {
			throw new NdWrappedRuntimeException(nde);
		}
	}

	/**
	 * Only the text before the caret is parsed, so tokens after offset never affect the
	 * suggestions; offset must lie within the text, or substring throws. Completion then starts
	 * from the last of those tokens. For example, offset 4 in "age > 3" sees only "age ".
	 */
	public NdCodeSyntaxCompletion[] getSyntaxCompletions(String text, int offset) {
		NdCodeSyntaxCompletion[] completions = this
				.collectCompletions(findLastToken(parseTokens(text.substring(0,
						offset))), offset);
		// Sorting is skipped when completion returned null, or when the option is null or does not
		// sort. Labels are compared, ignoring case when the option asks for it.
		if (completions != null && sortOption != null && sortOption.isSorting()) {
			NdItemSorter sorter = new NdItemSorter() {
				public int compare(Object o1, Object o2) {
					return super.compare(((NdCodeSyntaxCompletion) o1)
							.getLabel(), ((NdCodeSyntaxCompletion) o2)
							.getLabel());
				}
			};
			sorter.sort(completions, sortOption.isCaseInsensitive());
			// The sorted items are copied back into the same array, so callers receive that array
			// in the new order with its length unchanged.
			System.arraycopy(sorter.getSortedItems(), 0, completions, 0,
					completions.length);
		}
		return completions;
	}

	/**
	 * Returns the token just before the -2 end marker. When the chain holds nothing else, the
	 * marker itself is returned, which is why callers also handle type -2.
	 */
	private ParseToken findLastToken(ParseToken token) {
		ParseToken result = token;
		while (token.getType() != -2) {
			result = token;
			token = token.getNext();
		}
		return result;
	}

	/**
	 * Chooses suggestions from the type of the last token before the caret, after first
	 * recomputing inRuleCondition. A name still being typed is treated as a prefix: the method
	 * recurses on the token before the name and keeps only the candidates that start with the
	 * typed text. Returns null wherever nothing fits.
	 */
	private NdCodeSyntaxCompletion[] collectCompletions(ParseToken token,
			int offset) {
		int type = token.getType();
		int category = TokenTypes.getCategory(type);
		// a word typed right up to the caret is completed like a name
		if (token.getEndIndex() == offset
				&& category == 1
				&& isJavaIdentifier(token.toString())) {
			// Type and category both become 5, so the switch below takes the name case instead of
			// the keyword default.
			type = 5;
			category = type;
		}

		// A rule that is edited as a whole, as its condition or as its body starts out inside a
		// condition. The backward scan then clears the flag once it meets any type 28 token with
		// subtype 123 before the caret.
		if (entity instanceof NdPromSrlRule
				&& (contextKind == null
						|| contextKind.equals(RULE_CONDITION_KIND) || contextKind
						.equals(BODY_KIND))) {
			inRuleCondition = true;
			// Walks back to the start of the chain; either a null previous link or the -2 marker
			// stops it.
			for (ParseToken tok = token; tok != null; tok = tok.getPrevious()) {
				int tokType = tok.getType();
				if (tokType == -2) {
					break;
				}
				if (tokType == 28) {
					if (((TypedParseToken) tok).getSubType() == 123) {
						inRuleCondition = false;
					}
				}
			}
		} else {
			inRuleCondition = false;
		}
		NdCodeSyntaxCompletion[] result = null;

		switch (type) {
		// Nothing has been typed yet, so the context kind alone decides what is offered: rule-body
		// templates, statements, expressions expected to have a pattern's type, or the current
		// date or time for the temporal constraint kinds.
		case -2:
			if (contextKind == null) {
				result = suggestExpressions(null);
			} else if (entity instanceof NdPromSrlRule
					&& contextKind.equals(BODY_KIND)) {
				result = suggestRuleBodies((NdPromSrlRule) entity);
			} else if (contextKind.equals(STATEMENT_KIND)
					|| contextKind.equals(STATEMENT_LIST_KIND)
					|| contextKind.equals(RULE_ACTION_THEN_KIND)
					|| (entity instanceof NdPromSrlFunction && contextKind
							.equals(BODY_KIND))
					|| (entity instanceof NdPromSrlVariable && contextKind
							.equals(INITIALIZER_KIND))
					|| (entity instanceof NdPromSrlNamedObject && contextKind
							.equals(INITIALIZER_KIND))) {
				result = suggestStatements();
			} else if (entity instanceof NdPromSrlPattern
					&& contextKind.equals(CONSTRAINT_KIND)) {
				NdPromSrlGenericType type2 = ((NdPromSrlPattern) entity)
						.getSrlGenericType();
				String typeName2 = NdPromSrlGenericTypeContentUtil
						.convertToString(type2);
				result = suggestExpressions(typeName2);
			} else if (entity instanceof NdPromSrlRule
					&& (contextKind.equals("temporal-from-constraint") || contextKind
							.equals("temporal-to-constraint"))) {
				// The current moment is formatted in the project's locale: only the time when the
				// constraint holds every day, otherwise only the date. Either way it becomes a
				// single completion whose kind is the context kind.
				NdPromSrlTemporalConstraints tc = ((NdPromSrlRule) entity)
						.getSrlTemporalConstraints();
				Locale locale = NdDefProjectResource.getLocale(project
						.getProjectAttributes());
				Date d = new Date();
				if (tc != null && tc.getEveryday()) {
					DateFormat df = DateFormat.getTimeInstance(
							DateFormat.MEDIUM, locale);
					String value = df.format(d);
					result = new NdCodeSyntaxCompletion[] { new NdCodeSyntaxCompletion(
							contextKind, value) };
				} else {
					DateFormat df = DateFormat.getDateInstance(
							DateFormat.MEDIUM, locale);
					String value = df.format(d);
					result = new NdCodeSyntaxCompletion[] { new NdCodeSyntaxCompletion(
							contextKind, value) };
				}
			} else {
				result = suggestExpressions(null);
			}
			break;

		case 5: {
			String text = token.toString();
			// When the name ends exactly at the caret, it narrows the candidates that fit before
			// it. For example, typing "ag" keeps "age" and "agent" but drops "total".
			if (token.getEndIndex() == offset) {
				// still typing the name: narrow what fits before it
				NdCodeSyntaxCompletion[] candidates = collectCompletions(
						token.getPrevious(), offset);
				// Null from the recursion means there is no list to narrow, so nothing is offered.
				if (candidates == null) {
					return null;
				}
				result = filterByPrefix(text, candidates);
			} else {
				// A finished name with the caret past it gets the operators of its inferred type.
				// When no type can be inferred, suggestOperators returns null.
				result = suggestOperators(inferType(token));
			}
			break;
		}

		case 6: {
			String text = token.toString();
			// a line comment that is already ended allows a new statement
			int lastIndexOf = text.lastIndexOf("//");
			// For example, "// note" followed by a newline has already ended, so statements are
			// offered. Without the newline the comment is still being typed and nothing is
			// offered.
			if (lastIndexOf >= 0 && text.indexOf('\n', lastIndexOf) >= 0) {
				result = suggestStatements();
			} else {
				result = null;
			}
			break;
		}

		case 19:
		case 36: {
			// member
			String text = token.toString();
			if (text == null) {
				return null;
			}
			// A semicolon starts a new statement and a leading comma a new expression. A dot the
			// caret has already moved past is also treated as the end of a statement.
			if (text.equals(";")) {
				result = suggestStatements();
			} else if (text.startsWith(",")) {
				result = suggestExpressions(null);
			} else if (text.startsWith(".") && token.getEndIndex() < offset) {
				result = suggestStatements();
			} else {
				// Otherwise the token before this one owns the member. A class name gets its
				// static members, and any other inferred type gets the members of that type.
				ParseToken ownerToken = token.getPrevious();
				String type2 = inferType(ownerToken);
				if (type2 == null) {
					return null;
				} else if (type2.equals("a class")) {
					result = suggestTypeMembers(ownerToken.toString());
				} else {
					result = suggestObjectMembers(type2);
				}
			}
			break;
		}

		case 33:
			result = suggestStatements();
			break;

		case 34: {
			String text = token.toString();
			if (text.equals("(")) {
				// After an opening parenthesis, a preceding if, and, or or not asks for boolean
				// expressions. Any other word, or none, gets untyped expressions.
				ParseToken previous = token.getPrevious();
				String word = previous.toString();
				if (word == null) {
					result = suggestExpressions(null);
				} else if (word.equals("if") || word.equals("and")
						|| word.equals("or") || word.equals("not")) {
					result = suggestExpressions("boolean");
				} else {
					result = suggestExpressions(null);
				}
			} else if (text.equals(")") && token.getEndIndex() < offset) {
				// A closing parenthesis the caret has moved past closes a value, so the operators
				// for that value's type follow.
				String type2 = inferType(token);
				result = suggestOperators(type2);
			} else {
				result = null;
			}
			break;
		}

		case 35:
			// Only an opening bracket expects an expression; a closing one offers nothing.
			if (token.toString().equals("[")) {
				result = suggestExpressions(null);
			} else {
				result = null;
			}
			break;

		default:
			// Categories 1 and 2 go to suggestAfterKeyword, which casts the token to
			// TypedParseToken. Every other category falls back to untyped expressions.
			if (category != 2 && category != 1) {
				result = suggestExpressions(null);
			} else {
				result = suggestAfterKeyword((TypedParseToken) token);
			}
			break;
		}
		return result;
	}

	/**
	 * Matching is case-sensitive and tests the completion text, not its label; the order of the
	 * input is kept. For example, prefix "to" keeps "total" and drops "Total".
	 */
	private NdCodeSyntaxCompletion[] filterByPrefix(String prefix,
			NdCodeSyntaxCompletion[] completions) {
		Vector result = new Vector();
		for (int i = 0; i < completions.length; i++) {
			NdCodeSyntaxCompletion completion = completions[i];
			if (completion.getText().startsWith(prefix)) {
				result.addElement(completion);
			}
		}
		return toCompletionArray(result);
	}

	/**
	 * Maps the keyword's subtype to a suggestion set. Six subtypes ask for boolean expressions,
	 * six for type names, three for statements and four for members of the inferred expression
	 * type. Every other subtype gets untyped expressions.
	 */
	private NdCodeSyntaxCompletion[] suggestAfterKeyword(TypedParseToken token) {
		NdCodeSyntaxCompletion[] result;
		switch (token.getSubType()) {
		case 10:
		case 11:
		case 12:
		case 122:
		case 214:
		case 215:
			result = suggestExpressions("boolean");
			break;

		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 212:
			result = suggestTypes();
			break;

		case 123:
		case 124:
		case 209:
			result = suggestStatements();
			break;

		case 164:
		case 165:
		case 166:
		case 167:
			// member
			String memberType = inferExpressionType(token);
			// When no type can be inferred there are no members to list, so null is returned.
			result = memberType != null ? suggestObjectMembers(memberType) : null;
			break;

		default:
			result = suggestExpressions(null);
			break;
		}
		return result;
	}

	/**
	 * The rule argument is not consulted, so every rule body gets the same two if templates.
	 */
	protected NdCodeSyntaxCompletion[] suggestRuleBodies(NdPromSrlRule rule) {
		Vector result = new Vector();
		result.addElement(IF_TEMPLATE);
		result.addElement(IF_ELSE_TEMPLATE);
		return toCompletionArray(result);
	}

	/**
	 * Named candidates come first, converted one by one, followed by the fifteen fixed statement
	 * templates in the order listed. For example, four candidates give a nineteen-entry array with
	 * the templates at indices 4 to 18.
	 */
	protected NdCodeSyntaxCompletion[] suggestStatements() {
		NdPromNamed[] items = collectNamedCandidates(null);
		NdCodeSyntaxCompletion[] templates = { DELETE_TEMPLATE,
				RETURN_TEMPLATE, FOR_EACH_TEMPLATE, FOR_EACH_SUCH_THAT_TEMPLATE,
				FOR_EACH_IN_TEMPLATE, FOR_EACH_IN_SUCH_THAT_TEMPLATE,
				IF_TEMPLATE, IF_ELSE_TEMPLATE, SELECT_TEMPLATE,
				SELECT_OTHERWISE_TEMPLATE, UNTIL_TEMPLATE, WHILE_TEMPLATE,
				TRY_CATCH_TEMPLATE, TRY_CATCH_FINALLY_TEMPLATE,
				THROW_TEMPLATE, };
		NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length
				+ templates.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = toCompletion(items[i]);
		}
		System.arraycopy(templates, 0, result, items.length, templates.length);
		return result;
	}

	/**
	 * The expected type narrows the candidates only for sibling rules, inside
	 * collectNamedCandidates. A boolean expectation also appends true and false, so three
	 * candidates yield five entries.
	 */
	protected NdCodeSyntaxCompletion[] suggestExpressions(String type) {
		NdPromNamed[] items = collectNamedCandidates(type);
		NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = toCompletion(items[i]);
		}
		if ("boolean".equals(type)) {
			NdCodeSyntaxCompletion[] newResult = new NdCodeSyntaxCompletion[result.length + 2];
			System.arraycopy(result, 0, newResult, 0, result.length);
			newResult[result.length] = TRUE_COMPLETION;
			newResult[result.length + 1] = FALSE_COMPLETION;
			result = newResult;
		}
		return result;
	}

	/**
	 * Lists every user-visible project class with a non-empty name, whether or not it has static
	 * members.
	 */
	protected NdCodeSyntaxCompletion[] suggestTypes() {
		Vector items = new Vector();
		addNamedItems(getProjectClasses(), items);
		NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items
				.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = toCompletion((NdPromNamed) items.elementAt(i));
		}
		return result;
	}

	/**
	 * Used when the owner token names a class. Only static, non-hidden members are kept, and
	 * methods are also dropped inside a rule condition unless callables are allowed. Returns null
	 * when the name is a built-in scalar type name or is not a BOM class.
	 */
	protected NdCodeSyntaxCompletion[] suggestTypeMembers(String typeName) {
		NdExternalMember[] allProperties = getMembersOf(typeName);
		if (allProperties == null) {
			return null;
		}
		Vector result = new Vector();
		for (int i = 0; i < allProperties.length; i++) {
			NdExternalMember member = allProperties[i];
			if (!member.isHidden() && member.isStatic()
					&& !(member instanceof NdExternalMethod && inRuleCondition && !allowCallables)) {
				result.addElement(memberToCompletion(member));
			}
		}
		return toCompletionArray(result);
	}

	/**
	 * Same filter as suggestTypeMembers but for values: instance members are always kept, and
	 * static ones only when includeStaticMembers is set.
	 */
	protected NdCodeSyntaxCompletion[] suggestObjectMembers(String typeName) {
		NdExternalMember[] allProperties = getMembersOf(typeName);
		if (allProperties == null) {
			return null;
		}
		Vector result = new Vector();
		for (int i = 0; i < allProperties.length; i++) {
			NdExternalMember member = allProperties[i];
			if (!member.isHidden()
					&& (!member.isStatic() || includeStaticMembers)
					&& !(member instanceof NdExternalMethod && inRuleCondition && !allowCallables)) {
				result.addElement(memberToCompletion(member));
			}
		}
		return toCompletionArray(result);
	}

	/**
	 * Asks the type-operators provider for the operators allowed on the type, with a null template
	 * and a null element pushed onto the shared provider context. The finally block pops both
	 * again even on failure. Booleans also get and/or operators, and strings get the two
	 * message-table operators. A template error stops collecting but still returns what was
	 * gathered; a null type returns null.
	 */
	protected NdCodeSyntaxCompletion[] suggestOperators(String type) {
		if (type == null) {
			return null;
		}
		Vector result = new Vector();
		NdProviderContext ctx = project.getTemplateManager()
				.getProviderContext();
		try {
			ctx.pushValuedTemplate(null);
			ctx.pushCurrentElement(null);
			NdPromSrlTypeOperatorsProvider top = new NdPromSrlTypeOperatorsProvider();
			ProviderInvocations.safeSetArgs(top, ctx, new NdProviderStaticArg[] { new NdProviderStaticSingleArg(
					"type", type) });
			addOperatorCompletions(top, ctx, result);
			if (type.equals("boolean")) {
				NdAndOrProvider bottom = new NdAndOrProvider();
				ProviderInvocations.safeSetArgs(bottom, ctx,
						new NdProviderStaticArg[0]);
				addOperatorCompletions(bottom, ctx, result);
			} else if (type.equals("string")) {
				result.addElement(new NdCodeSyntaxCompletion("operator",
						STRING_OPERATOR_FIRST));
				result.addElement(new NdCodeSyntaxCompletion("operator",
						STRING_OPERATOR_SECOND));
			}
		} catch (NdTemplateException nte) {
		} finally {
			ctx.popCurrentElement();
			ctx.popValuedTemplate();
		}
		return toCompletionArray(result);
	}

	/**
	 * Turns each allowed value into an operator completion. Its text is the content value plus a
	 * trailing space, and its label is the display value at the same index, so the two lists must
	 * line up. When the provider's current value provider is the string one, codes containing
	 * larger or smaller are dropped.
	 */
	private void addOperatorCompletions(NdConstrainedListProvider provider,
			NdProviderContext ctx, Vector completions)
			throws NdTemplateException {
		boolean isString = provider instanceof NdTypeOperatorsProvider
				&& ProviderInvocations
						.safeGetCurrentValueProvider(
								(NdTypeOperatorsProvider) provider, ctx) instanceof NdStringOperatorsProvider;
		String[] values = ProviderInvocations.safeGetAllowedInstantiationValues(
				provider, ctx);
		Object[] displays = ProviderInvocations.safeGetAllowedDisplayValues(
				provider, ctx);
		for (int i = 0; i < values.length; i++) {
			String code = ProviderInvocations.safeConvertToContentValue(
					provider, ctx, values[i]);

			if (!isString || code.indexOf("larger") < 0
					&& code.indexOf("smaller") < 0) {
				completions.addElement(new NdCodeSyntaxCompletion("operator",
						new StringBuffer().append(code).append(" ").toString(),
						null, null, (String) displays[i]));
			}
		}
	}

	/**
	 * Rulesets are included here; loadFunctionals(false) leaves them out.
	 */
	public NdPromSrlFunctional[] getAllFunctionals()
			throws NdRomQueryException {
		return loadFunctionals(true);
	}

	/**
	 * Queries entities of kinds 12, 16 and 35, which entityKind names function, ruleset and
	 * ruleflowFunctional, and joins them in that order. For example, 2 functions, 1 ruleset and 3
	 * ruleflows fill indices 0-1, 2 and 3-5. When includeRulesets is false, the ruleset query is
	 * skipped.
	 */
	private NdPromSrlFunctional[] loadFunctionals(boolean includeRulesets)
			throws NdRomQueryException {
		NdRomQueryManager manager = project.getRomConnectionContext()
				.getQueryManager();
		NdPromDefaultQueryContext queryContext = new NdPromDefaultQueryContext(
				manager, null, project);
		NdPromQueriable[] functions = queryContext.getEntities(12);
		NdPromQueriable[] rulesets = includeRulesets ? queryContext
				.getEntities(16) : new NdPromQueriable[0];
		NdPromQueriable[] ruleflows = queryContext.getEntities(35);
		NdPromSrlFunctional[] result = new NdPromSrlFunctional[functions.length
				+ rulesets.length + ruleflows.length];
		System.arraycopy(functions, 0, result, 0, functions.length);
		System.arraycopy(rulesets, 0, result, functions.length, rulesets.length);
		System.arraycopy(ruleflows, 0, result, functions.length
				+ rulesets.length, ruleflows.length);
		return result;
	}

	/**
	 * Builds the name-completion list in a fixed order. Project entities of schema types 14, 13
	 * and 17 come first, then the parameters and items of the containing ruleset or the parameters
	 * of a function, then classes with static members, then functionals and built-ins. An
	 * NdRomException keeps what was gathered before it. The type argument matters only for
	 * offering sibling rules.
	 */
	protected NdPromNamed[] collectNamedCandidates(String type) {
		NdBaseObject.use(type);
		Vector items = new Vector();
		try {
			NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(project
					.getRomConnectionContext().getSchemaManager());
			NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(
					schemaSupport) {
				// Does nothing with resolution exceptions, so none is rethrown from here.
				protected void processResolvedEntityException(
						NdPromResolvedEntityException exc, NdPromItem item)
						throws NdPromResolvedEntityException {
				}
			};
			// The same extractor is reused with a new filter for each schema type, so the three
			// passes append their results in the order 14, 13, 17.
			extractor.setFilter(new NdPromSchemaTypeFilter(14, null));

			addNamedItems(extractor.extract(project), items);

			extractor.setFilter(new NdPromSchemaTypeFilter(13, null));
			addNamedItems(extractor.extract(project), items);
			extractor.setFilter(new NdPromSchemaTypeFilter(17, null));
			addNamedItems(extractor.extract(project), items);

			// Inside a ruleset, its parameters and its named patterns, objects and variables are
			// offered. Other rules are offered only while a rule's condition is edited, only when
			// a boolean is expected, and never the rule being edited.
			if (entity instanceof NdPromSrlRulesetItem) {
				NdPromSrlRuleset srlRuleset = ((NdPromSrlRulesetItem) entity)
						.getContainingSrlRuleset();
				if (srlRuleset != null) {
					addNamedItems(srlRuleset.getSrlParameters(), items);
					NdPromSrlRulesetItem[] rulesetItems = getRulesetItems(srlRuleset);
					for (int i = 0; i < rulesetItems.length; i++) {
						NdPromSrlRulesetItem rsItem = rulesetItems[i];
						// exclude the unnamed items from the auto
						// complete list
						if (!(rsItem instanceof NdPromNamed)
								|| ((NdPromNamed) rsItem).getName().length() != 0) {

							if (rsItem instanceof NdPromSrlPattern
									|| rsItem instanceof NdPromSrlNamedObject
									|| rsItem instanceof NdPromSrlVariable) {
								items.addElement(rsItem);
							} else if ((rsItem instanceof NdPromSrlRule)
									&& (inRuleCondition)
									&& (entity instanceof NdPromSrlRule)
									&& (entity != rsItem) && "boolean".equals(type)) {
								items.addElement(rsItem);
							}
						}
					}
				}
			} else if (entity instanceof NdPromSrlFunction) {
				addNamedItems(((NdPromSrlFunction) entity).getSrlParameters(),
						items);
			}

			// Passing false keeps only classes that own a static property or method, so a class is
			// listed here only when something can be reached through its name.
			NdPromClass[] classes = loadClasses(false);
			addNamedItems(classes, items);

			// Inside a rule condition, functionals and built-ins need allowCallables and rulesets
			// are left out. Elsewhere both are offered unconditionally, rulesets included.
			if (inRuleCondition) {
				if (allowCallables) {
					NdPromSrlFunctional[] functionals = loadFunctionals(false);
					addNamedItems(functionals, items);
					NdPromNamed[] callables = getCallableBuiltIns();
					addNamedItems(callables, items);
				}
			} else {
				NdPromSrlFunctional[] functionals = loadFunctionals(true);
				addNamedItems(functionals, items);
				NdPromNamed[] callables = getCallableBuiltIns();
				addNamedItems(callables, items);
			}
		} catch (NdRomException nre) {
		}
		NdPromNamed[] result = new NdPromNamed[items.size()];
		items.copyInto(result);
		return result;
	}

	/**
	 * Every source element must be an NdPromNamed or the cast fails. Items whose name is null or
	 * empty are skipped.
	 */
	private void addNamedItems(Object[] source, Vector dest) {
		for (int i = 0; i < source.length; i++) {		
			NdPromNamed item = (NdPromNamed) source[i];
			String name = item.getName();
			if (name != null && name.length() != 0) {
				dest.addElement(item);
			}
		}
	}

	/**
	 * When the ruleset's item has content type 2, the items are read from the content view and
	 * only ruleset items are kept. Otherwise, including when there is no item, the ruleset's own
	 * item list is returned.
	 */
	private NdPromSrlRulesetItem[] getRulesetItems(NdPromSrlRuleset srlRuleset) {
		NdPromItem rsetItem = srlRuleset.getItem();
		if (rsetItem == null
				|| NdPromProjectUtil.getContentType(rsetItem) != 2) {
			return srlRuleset.getSrlRulesetItems();
		}

		NdPromSrlRulesetContent rsetContent = (NdPromSrlRulesetContent) srlRuleset;
		NdPromSrlRulesetItemContent[] rulesetItems = rsetContent
				.getSrlRulesetItemContents();
		Vector collector = new Vector();
		for (int i = 0; i < rulesetItems.length; i++) {
			NdPromSrlRulesetItemContent current = rulesetItems[i];
			if (current instanceof NdPromSrlRulesetItem) {
				collector.addElement(current);
			}
		}
		NdPromSrlRulesetItem[] result = new NdPromSrlRulesetItem[collector
				.size()];
		collector.copyInto(result);
		return result;
	}

	/**
	 * Lists the non-hidden methods of the BOM's callable built-ins interface, leaving out
	 * constructors and methods whose declaring class implements DESC_OBJECT. The list is cached
	 * and rebuilt only when a different interface instance is returned. A signature error caches
	 * whatever was collected before it.
	 */
	public NdPromNamed[] getCallableBuiltIns() {
		NdPromClass callableClass = project.getBomSupport()
				.getCallableBuiltInsInterface();
		if (cachedCallables == null || cachedCallableClass != callableClass) {
			Vector collector = new Vector();
			try {
				NdExternalMethod[] methods = NdExternalClassBase
						.getAllAccessibleMethods(callableClass);
				for (int i = 0; i < methods.length; i++) {
					NdExternalMethod method = methods[i];
					if (!method.isHidden()
							&& !method
									.getDeclaringClass()
									.getImplementationClass()
									.equals(
											NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)
							&& !(method instanceof NdExternalConstructor)) {
						collector.addElement(method);
					}
				}
			} catch (NdInconsistentMethodSignatureException ex) {
			}
			cachedCallables = new NdPromNamed[collector.size()];
			collector.copyInto(cachedCallables);
			cachedCallableClass = callableClass;
		}
		return cachedCallables;
	}

	protected NdPromClass[] getProjectClasses() {
		return loadClasses(true);
	}

	/**
	 * In both modes a class must be user-visible. With all false it must also own at least one
	 * static property or static method.
	 */
	protected NdPromClass[] loadClasses(boolean all) {
		Vector items = new Vector();
		NdPromBom bom = project.getBomSupport().getProjectBom();
		NdPromClass[] classes = bom.getClasses();
		for (int i = 0; i < classes.length; i++) {
			NdPromClass npc = classes[i];
			if ((all || hasStaticMembers(npc)) && isUserVisibleClass(bom, npc)) {
				items.addElement(npc);
			}
		}
		NdPromClass[] result = new NdPromClass[items.size()];
		items.copyInto(result);
		return result;
	}

	/**
	 * Static properties are checked first, then the accessible methods are scanned for a static
	 * one. Either signature error counts as having none.
	 */
	private boolean hasStaticMembers(NdPromClass npc) {
		try {
			NdExternalProperty[] staticProps = NdExternalClassBase
					.getAllAccessibleStaticProperties(npc);
			if (staticProps.length > 0) {
				return true;
			}
			NdExternalMethod[] allMethods = NdExternalClassBase
					.getAllAccessibleMethods(npc);
			for (int j = 0; j < allMethods.length; j++) {
				NdExternalMethod method = allMethods[j];
				if (method.isStatic()) {
					return true;
				}
			}
			return false;
		} catch (NdInconsistentMethodSignatureException ex) {
			return false;
		} catch (NdInconsistentPropertySignatureException ex2) {
			return false;
		}
	}

	/**
	 * An explicit class is always visible. Any other class must be neither hidden nor a system,
	 * expert, built-in or support class.
	 */
	private boolean isUserVisibleClass(NdPromBom bom, NdPromClass npc) {
		return bom.isExplicit(npc)
				|| (!npc.isHidden() && !bom.isSystemClass(npc)
						&& !bom.isExpertClass(npc) && !bom.isBuiltinClass(npc) && !bom
						.isSupportClass(npc));
	}

	/**
	 * Joins the accessible properties, the static properties and the methods, in that order. For
	 * example, 3 properties, 1 static property and 2 methods give six entries, with the methods at
	 * indices 4 and 5. Returns null for a built-in scalar or unknown type name and on either
	 * signature error.
	 */
	protected NdExternalMember[] getMembersOf(String typeName) {
		NdPromClass npc = findClass(typeName);
		if (npc == null) {
			return null;
		}
		NdExternalProperty[] allProperties;
		NdExternalProperty[] allStatic;
		NdExternalMethod[] allMethods;
		try {
			allProperties = NdExternalClassBase
					.getAllAccessibleProperties(npc);
			allStatic = NdExternalClassBase
					.getAllAccessibleStaticProperties(npc);
			allMethods = NdExternalClassBase.getAllAccessibleMethods(npc);
		} catch (NdInconsistentMethodSignatureException ex) {
			return null;
		} catch (NdInconsistentPropertySignatureException ex2) {
			return null;
		}

		int propertyCount = allProperties.length + allStatic.length;
		int methodCount = allMethods.length;
		NdExternalMember[] ret = new NdExternalMember[propertyCount
				+ methodCount];
		System.arraycopy(allProperties, 0, ret, 0, allProperties.length);
		System.arraycopy(allStatic, 0, ret, allProperties.length, allStatic.length);
		System.arraycopy(allMethods, 0, ret, propertyCount, methodCount);
		return ret;
	}

	/**
	 * Chooses the completion kind from the item's class, testing typed entities, functionals,
	 * rules, parameters, classes and BOM methods in that order, so an item matching several tests
	 * takes the first. Functionals show their signature instead of their bare name. An item
	 * matching none of the tests is labeled unknown.
	 */
	protected NdCodeSyntaxCompletion toCompletion(NdPromNamed item) {
		String name = item.getName();
		NdCodeSyntaxCompletion result = null;
		if (item instanceof NdPromSrlTypedEntity) {
			NdPromSrlTypedEntity typedEntity = (NdPromSrlTypedEntity) item;
			String kind = entityKind(typedEntity);
			String typeName = NdPromSrlGenericTypeContentUtil
					.convertToString(typedEntity.getSrlGenericType());
			result = new NdCodeSyntaxCompletion(kind, name, typeName);
		} else if (item instanceof NdPromSrlFunctional) {
			NdPromSrlFunctional functional = (NdPromSrlFunctional) item;
			String kind = entityKind(functional);
			String signature = functionalSignature(functional);
			NdPromSrlGenericType type = functional.getSrlGenericType();
			String typeName = type != null ? NdPromSrlGenericTypeContentUtil
					.convertToString(type) : null;
			result = new NdCodeSyntaxCompletion(kind, signature, typeName);
		} else if (item instanceof NdPromSrlRule) {
			result = new NdCodeSyntaxCompletion("rule", name);
		} else if (item instanceof NdPromSrlParameter) {
			String typeName = NdPromSrlGenericTypeContentUtil
					.convertToString(((NdPromSrlParameter) item)
							.getSrlGenericType());
			result = new NdCodeSyntaxCompletion("parameter", name, typeName);
		} else if (item instanceof NdPromClass) {
			NdPromClass npc = (NdPromClass) item;
			// Interfaces are tested before enumerations, so an interface is never labeled an
			// enumeration.
			if (npc.isInterface()) {
				result = new NdCodeSyntaxCompletion("interface", name);
			} else if (npc instanceof NdPromEnumeration) {
				result = new NdCodeSyntaxCompletion("enumeration", name);
			} else {
				result = new NdCodeSyntaxCompletion("class", name);
			}
		} else if (item instanceof NdPromMethod) {
			NdPromMethod method = (NdPromMethod) item;
			String methodName = methodSignature(method);
			String returnType = typeName(method.getReturnType());
			result = new NdCodeSyntaxCompletion("function", methodName,
					returnType);
		} else {
			result = new NdCodeSyntaxCompletion("unknown", name);
		}
		return result;
	}

	/**
	 * Methods show their signature and return type, properties their name and type, and each is
	 * marked static or not. Any other member kind gives null.
	 */
	protected NdCodeSyntaxCompletion memberToCompletion(NdExternalMember member) {
		NdCodeSyntaxCompletion completion = null;
		if (member instanceof NdExternalMethod) {
			NdExternalMethod method = (NdExternalMethod) member;
			String methodName = methodSignature(method);
			String returnType = typeName(method.getReturnType());
			String kind = method.isStatic() ? "staticMethod" : "method";
			completion = new NdCodeSyntaxCompletion(kind, methodName,
					returnType);
		} else if (member instanceof NdExternalProperty) {
			NdExternalProperty prop = (NdExternalProperty) member;
			String returnType = typeName(prop.getPropertyType());
			String kind = prop.isStatic() ? "staticProperty"
					: "property";
			completion = new NdCodeSyntaxCompletion(kind, prop.getName(),
					returnType);
		}
		return completion;
	}

	private NdCodeSyntaxCompletion[] toCompletionArray(Vector collector) {
		NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[collector
				.size()];
		collector.copyInto(result);
		return result;
	}

	/**
	 * Maps the entity's type code to a kind label. Codes outside the eight listed give null.
	 */
	private String entityKind(NdPromSrlEntity entity) {
		String result = null;
		switch (entity.getType()) {
		case 11:
			result = "event-rule";
			break;

		case 12:
			result = "function";
			break;

		case 13:
			result = "object";
			break;

		case 14:
			result = "pattern";
			break;

		case 15:
			result = "rule";
			break;

		case 16:
			result = "ruleset";
			break;

		case 17:
			result = "variable";
			break;
		
		case 35:
			result = "ruleflowFunctional";
			break;
		}
		return result;
	}

	/**
	 * Builds name(p1, p2) from the parameter names, falling back to the type name for a parameter
	 * whose name is null or empty. For example, add with two unnamed integer parameters gives
	 * add(integer, integer).
	 */
	private String methodSignature(NdExternalMethod method) {
		StringBuffer buf = new StringBuffer();
		buf.append(method.getName());
		buf.append('(');
		NdExternalParameter[] params = method.getParameters();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			String paramName = params[i].getName();
			if (paramName == null || paramName.length() == 0) {
				paramName = typeName(params[i].getType());
			}
			buf.append(paramName);
		}
		buf.append(')');
		return buf.toString();
	}

	/**
	 * Writes each parameter as name: type, or as the type alone when the name is null or blank
	 * after trimming. For example, f with x of integer and an unnamed string parameter gives f(x:
	 * integer, string).
	 */
	private String functionalSignature(NdPromSrlFunctional functional) {
		StringBuffer buf = new StringBuffer();
		buf.append(functional.getName());
		buf.append('(');
		NdPromSrlParameter[] params = functional.getSrlParameters();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			NdPromSrlGenericType paramType = params[i].getSrlGenericType();
			String paramTypeName = NdPromSrlGenericTypeContentUtil
					.convertToString(paramType);
			String paramName = params[i].getName();
			if (paramName != null && paramName.trim().length() > 0) {
				buf.append(paramName);
				buf.append(": ");
			}
			buf.append(paramTypeName);
		}
		buf.append(')');
		return buf.toString();
	}

	/**
	 * Returns null when the BOM cannot name the descriptor.
	 */
	private String typeName(NdExternalTypeDescriptor descr) {
		try {
			return project.getBomSupport().getTypeName(descr);
		} catch (NdRomException ex) {
			return null;
		}
	}

	/**
	 * Applies the Java identifier rules one character at a time. Null is rejected, while an empty
	 * string passes because the loop never runs.
	 */
	private boolean isJavaIdentifier(String str) {
		if (str == null) {
			return false;
		}
		boolean result = true;
		for (int i = 0; i < str.length(); i++) {
			if (i == 0 && !Character.isJavaIdentifierStart(str.charAt(i))) {
				result = false;
				break;
			}
			if (i > 0 && !Character.isJavaIdentifierPart(str.charAt(i))) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * The nine built-in scalar type names never reach the BOM lookup and give null. String is not
	 * among them and is looked up like any class. The name must not be null.
	 */
	protected NdPromClass findClass(String className) {
		if (className.equals("boolean") || className.equals("integer")
				|| className.equals("real") || className.equals("date")
				|| className.equals("time") || className.equals("timestamp")
				|| className.equals("duration") || className.equals("money")
				|| className.equals("void")) {
			return null;
		}
		return project.getBomSupport().getBomClass(className);
	}

	/**
	 * Infers a type name for the token that ends an expression. Types 7, 8, 10, 11 and 12 map
	 * straight to fixed names, names are resolved, and closing groups give an element type or a
	 * call type. The value "a class" marks a token that names a class rather than a value.
	 * Unlisted token types give null.
	 */
	private String inferType(ParseToken token) {
		String result = null;
		switch (token.getType()) {
		case 5:
			result = inferNameType(token);
			break;

		case 7:
			result = "boolean";
			break;

		case 8:
			result = "string";
			break;

		case 10:
			result = "real";
			break;

		case 11:
			result = "date";
			break;

		case 12:
			result = "time";
			break;

		// Only subtypes 160, 162 and 163 are inferred from the surrounding expression; any other
		// type 20 token gives null.
		case 20: {
			int subType = ((TypedParseToken) token).getSubType();
			if (subType == 160 || subType == 162 || subType == 163) {
				result = inferExpressionType(token);
			}
			break;
		}

		case 33:
		case 35:
			// element type of the collection before the group
			result = inferElementType(token);
			break;

		case 34:
			result = inferCallType(token);
			break;
		}
		return result;
	}

	/**
	 * Infers the type of the token just before the group's matching opener. When that type is a
	 * container, its element type is returned: association types through TypeSignatureUtil, others
	 * through the child of the parsed type spec. Non-container types, a spec without a child and
	 * type parsing errors give null.
	 */
	private String inferElementType(ParseToken javaOpener) {
		String type = inferType(tokenAfterGroup(javaOpener));
		if (TypeSignatureUtil.isContainerTypeName(type)) {
			try {
				if (TypeSignatureUtil.isAssociationType(type)) {
					return TypeSignatureUtil.getElementTypeName(type);
				} else {
					NdNamedContent tspec = ContentTypeSpecs
							.getTypeChild(ContentTypeSpecs
									.parseTypeSpec(type));
					if (tspec == null) {
						return null;
					}
					return ContentTypeSpecs.formatSpec(tspec);
				}
			} catch (NdTypeParsingException ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * After a type 19 token, the name is a member of the token before that. Its property type is
	 * looked up statically on a class owner, or on the owner's inferred type otherwise. A
	 * standalone name is a class when findClass knows it, and otherwise an entity whose type
	 * inferEntityType determines.
	 */
	private String inferNameType(ParseToken javaNameToken) {
		String name = javaNameToken.toString();
		ParseToken previous = javaNameToken.getPrevious();
		if (previous.getType() == 19) {
			ParseToken owner = previous.getPrevious();
			String type = inferType(owner);
			if (type == null) {
				return null;
			}
			NdExternalProperty prop;
			if (type.equals("a class")) {
				NdExternalClass npc = (NdExternalClass) findClass(owner
						.toString());
				if (npc == null) {
					return null;
				}
				prop = npc.lookupStaticProperty(name);
			} else {
				NdExternalClass npc = (NdExternalClass) findClass(type);
				if (npc == null) {
					return null;
				}
				prop = npc.lookupProperty(name);
			}
			return prop != null ? typeName(prop.getPropertyType()) : null;
		} else {
			if (findClass(name) != null) {
				return "a class";
			} else {
				return inferEntityType(name);
			}
		}
	}

	/**
	 * Only a closing parenthesis gets a type; any other token gives null. When a type 5 name
	 * precedes the matching opener, the return type of the called operation is looked up; when the
	 * group starts with a type 21 token, the words inside become the type. For example, a type 21
	 * token followed by "big number" before ")" gives "big number".
	 */
	private String inferCallType(ParseToken openBracket) {
		String text = openBracket.toString();
		String type = null;
		if (!text.equals("(") && text.equals(")")) {
			ParseToken openParen = findMatchingBracket(openBracket);
			if (openParen == null) {
				return null;
			}
			ParseToken callFromParen = openParen.getPrevious();
			if (callFromParen != null
					&& callFromParen.getType() == 5) {
				String operationName = callFromParen.toString();
				ParseToken arrowOrOta = callFromParen.getPrevious();
				if (arrowOrOta.getType() == 19) {
					ParseToken owner = arrowOrOta.getPrevious();
					String ownerType = inferType(owner);
					if (ownerType == null) {
						return null;
					} else if (ownerType.equals("a class")) {
						NdPromClass npc = findClass(owner.toString());
						if (npc == null) {
							return null;
						}
						NdExternalMethod[] methods = getAccessibleMethods(npc);
						// Overloads are not told apart: the first static method with this name
						// decides the type.
						for (int i = 0; i < methods.length; i++) {
							NdExternalMethod method = methods[i];
							if (method.isStatic()
									&& method.getName().equals(operationName)) {
								return typeName(method.getReturnType());
							}
						}
					} else {
						NdPromClass npc = findClass(ownerType);
						if (npc == null) {
							return null;
						}
						NdExternalMethod[] methods = getAccessibleMethods(npc);
						for (int i = 0; i < methods.length; i++) {
							NdExternalMethod method = methods[i];
							if (method.getName().equals(operationName)) {
								return typeName(method.getReturnType());
							}
						}
					}
				} else {
					// Without an owner, non-hidden built-ins are searched first. After them come
					// all functionals, where the first one with this name and a declared type
					// wins.
					NdExternalMethod[] methods = getAccessibleMethods(project
							.getBomSupport().getCallableBuiltInsInterface());
					for (int i = 0; i < methods.length; i++) {
						NdExternalMethod method = methods[i];
						if (!method.isHidden()
								&& method.getName().equals(operationName)) {
							return typeName(method.getReturnType());
						}
					}
					try {
						NdPromSrlFunctional[] functionals = getAllFunctionals();
						for (int i = 0; i < functionals.length; i++) {
							NdPromSrlFunctional functional = functionals[i];
							if (functional.getName().equals(operationName)) {
								NdPromSrlGenericType gt = functional
										.getSrlGenericType();
								if (gt != null) {
									return NdPromSrlGenericTypeContentUtil
											.convertToString(gt);
								}
							}
						}
					} catch (NdRomQueryException ex2) {
						return null;
					}
				}
			} else if (openParen.getNext().getType() == 21) {
				// the words after the reserved word form the type name
				ParseToken startt = openParen.getNext().getNext();
				type = startt.toString();
				for (ParseToken t = startt.getNext(); t != openBracket; t = t
						.getNext()) {
					type = new StringBuffer().append(type).append(" ").append(
							t.toString()).toString();
				}
			}
		}
		return type;
	}

	/**
	 * Returns null on a method signature error.
	 */
	private NdExternalMethod[] getAccessibleMethods(NdExternalClass npc) {
		try {
			return NdExternalClassBase.getAllAccessibleMethods(npc);
		} catch (NdInconsistentMethodSignatureException ex) {
			return null;
		}
	}

	/**
	 * Resolves a bare name's type. Inside a rule, a sibling rule of that name is boolean; inside a
	 * functional, a matching parameter gives its declared type. Otherwise the entity-type provider
	 * is asked, scoped to the ruleset when one is known. Any template error gives null.
	 */
	private String inferEntityType(String name) {
		NdProviderContext ctx = project.getTemplateManager()
				.getProviderContext();
		boolean popped = false;
		try {
			NdPromSrlEntityTypeProvider provider;
			NdProviderStaticArg[] args;
			if (entity instanceof NdPromSrlRule) {
				NdPromSrlRuleset srlRuleset = ((NdPromSrlRulesetItem) entity)
						.getContainingSrlRuleset();
				if (srlRuleset != null) {
					NdPromSrlRulesetItem[] rulesetItems = getRulesetItems(srlRuleset);
					for (int i = 0; i < rulesetItems.length; i++) {
						NdPromSrlRulesetItem current = rulesetItems[i];
						if (current instanceof NdPromSrlRule) {
							String currentName = ((NdPromSrlRule) current)
									.getName();
							if (currentName.equals(name)) {
								return "boolean";
							}
						}
					}
				}
			}
			provider = new NdPromSrlEntityTypeProvider();
			if (entity instanceof NdPromSrlRuleset) {
				String rulesetName = ((NdPromSrlRuleset) entity).getName();
				args = new NdProviderStaticArg[] {
						new NdProviderStaticSingleArg("ruleset", rulesetName),
						new NdProviderStaticSingleArg("entity", name) };
			} else if (entity instanceof NdPromSrlRulesetItem) {
				NdPromSrlRuleset srlRuleset = ((NdPromSrlRulesetItem) entity)
						.getContainingSrlRuleset();
				if (srlRuleset != null) {
					String rulesetName = srlRuleset.getName();
					args = new NdProviderStaticArg[] {
							new NdProviderStaticSingleArg("ruleset",
									rulesetName),
							new NdProviderStaticSingleArg("entity", name) };
				} else {
					args = new NdProviderStaticArg[] { new NdProviderStaticSingleArg(
							"entity", name) };
				}
			} else if (entity instanceof NdPromSrlFunctional) {
				// A parameter of the edited functional takes precedence over any entity with the
				// same name.
				NdPromSrlParameter[] params = ((NdPromSrlFunctional) entity)
						.getSrlParameters();
				for (int i = 0; i < params.length; i++) {
					NdPromSrlParameter param = params[i];
					if (param.getName().equals(name)) {
						return NdPromSrlGenericTypeContentUtil
								.convertToString(param.getSrlGenericType());
					}
				}
				args = new NdProviderStaticArg[] { new NdProviderStaticSingleArg(
						"entity", name) };
			} else {
				args = new NdProviderStaticArg[] { new NdProviderStaticSingleArg(
						"entity", name) };
			}

			ctx.pushValuedTemplate(null);
			ctx.pushCurrentElement(null);
			// Set right after both pushes, so the finally block pops only when something was
			// pushed; the early returns above skip the pops.
			popped = true;

			ProviderInvocations.safeSetArgs(provider, ctx, args);

			return ProviderInvocations.safeGetInstantiationValue(provider, ctx);
		} catch (NdTemplateException nte) {
			return null;
		} finally {
			if (popped) {
				ctx.popCurrentElement();
				ctx.popValuedTemplate();
			}
		}
	}

	/**
	 * Returns the token just before the opener that matches the given closing bracket, or null
	 * when no opener matches.
	 */
	private ParseToken tokenAfterGroup(ParseToken openBracket) {
		ParseToken closeBracket = findMatchingBracket(openBracket);
		return closeBracket != null ? closeBracket.getPrevious() : null;
	}

	/**
	 * Walks backward from a closing bracket, counting depth until the matching opener. For
	 * example, from the last ")" in "f(a(b))" the depth goes to 2 at the inner ")", to 1 at the
	 * inner "(" and to 0 at the outer "(", which is returned. A start token other than ")" or "]"
	 * is searched as a brace pair. Returns null when the chain runs out first.
	 */
	private ParseToken findMatchingBracket(ParseToken openBracket) {
		ParseToken tok;
		String openText = openBracket.toString();
		String closeText = openText.equals(")") ? "(" : (openText.equals("]") ? "["
				: "{");
		int depth = 1;
		for (tok = openBracket.getPrevious(); tok != null; tok = tok
				.getPrevious()) {
			String tokText = tok.toString();
			if (tokText == null) {
				continue;
			} else if (tokText.equals(closeText)) {
				depth--;
			} else if (tokText.equals(openText)) {
				depth++;
			}
			if (depth == 0) {
				break;
			}
		}
		return tok;
	}

	/**
	 * Finds the nearest primary token before this one and derives a type from its subtype. For
	 * four subtypes the next token's text is the type, and for two the previous token's. Subtypes
	 * 209 and 213 look further back, and any other subtype recurses on the token before the
	 * primary. Returns null when no primary token is found.
	 */
	private String inferExpressionType(ParseToken token) {
		TypedParseToken toProcess = findPrimaryToken(token);
		if (toProcess == null) {
			return null;
		}
		String result;
		switch (toProcess.getSubType()) {
		case 63:
		case 65:
		case 150:
		case 212:
			result = toProcess.getNext().toString();
			break;

		case 82:
		case 83:
			result = toProcess.getPrevious().toString();
			break;

		case 209: {
			// Looks at the primary token before this one: subtype 213 continues before it, 212
			// takes the text of its next token, and anything else recurses on it.
			TypedParseToken primaryClassEx = findPrimaryToken(token.getPrevious());
			int expressionCategory = primaryClassEx.getSubType();
			if (expressionCategory == 213) {
				result = inferExpressionType(primaryClassEx.getPrevious());
			} else if (expressionCategory == 212) {
				result = primaryClassEx.getNext().toString();
			} else {
				result = inferExpressionType(primaryClassEx);
			}
			break;
		}

		case 213: {
			ParseToken classEx = toProcess.getPrevious();
			// When the name follows "for each", inference continues from the token before "for".
			if (classEx.getType() == 5
					&& isTokenText(classEx.getPrevious(), "each")
					&& isTokenText(classEx.getPrevious().getPrevious(), "for")) {
				result = inferExpressionType(classEx.getPrevious()
						.getPrevious().getPrevious());
			} else {
				result = inferExpressionType(toProcess.getPrevious());
			}
			break;
		}

		default:
			result = inferExpressionType(toProcess.getPrevious());
			break;
		}
		return result;
	}

	/**
	 * A null token or a token without text never matches.
	 */
	private boolean isTokenText(ParseToken tok, String text) {
		if (tok == null) {
			return false;
		}
		String tokenText = tok.toString();
		if (tokenText == null) {
			return false;
		}
		return tokenText.equals(text);
	}

	/**
	 * Walks backward to the nearest token of type 18, 28 or 30. An opening bracket only steps past
	 * itself, while a closing one skips its whole group. Returns null at the -2 marker or when the
	 * chain runs out.
	 */
	private TypedParseToken findPrimaryToken(ParseToken token) {
		TypedParseToken primaryToken = null;
		switch (token.getType()) {
		case -2:
			break;

		case 18:
		case 28:
		case 30:
			primaryToken = (TypedParseToken) token;
			break;

		case 33:
		case 34:
		case 35: {
			String tokenText = token.toString();
			ParseToken previousToProcess;
			// A closing bracket continues from the token before its matching opener.
			if (tokenText.equals("{") || tokenText.equals("[")
					|| tokenText.equals("(")) {
				previousToProcess = token.getPrevious();
			} else {
				previousToProcess = tokenAfterGroup(token);
			}
			if (previousToProcess != null) {
				primaryToken = findPrimaryToken(previousToProcess);
			}
			break;
		}

		default: {
			ParseToken previousToProcess = token.getPrevious();
			if (previousToProcess != null) {
				primaryToken = findPrimaryToken(previousToProcess);
			}
			break;
		}
		}
		return primaryToken;
	}

	/**
	 * Infers the type of the text's final token; a trailing closing parenthesis, for example,
	 * yields a call's return type.
	 */
	public String inferTypeOfText(String text) {
		ParseToken tok = parseTokens(text);
		ParseToken lastTok = findLastToken(tok);
		return inferType(lastTok);
	}

	/**
	 * True only when the last token of the text is of type 5.
	 */
	public boolean isCallExpression(String text) {
		ParseToken tok = parseTokens(text);
		ParseToken prevTok = findLastToken(tok);
		return prevTok.getType() == 5;
	}

	public String[] getAutomaticSyntaxCompletionTriggers() {
		return new String[] { ".", "'s ", "' " };
	}

	// ********************* Calltip interface ********************

	public NdCodeSyntaxHint[] getSyntaxHints(String text, int offset) {
		// Finds the innermost unclosed parenthesis before the caret and counts the commas at its
		// level to get the argument index. A hint is then built for each callable of the preceding
		// name, with that argument in bold. For example, in "f(a, g(b), " the parenthesis after f
		// is unclosed and has two commas at its level, so argument 2 is bolded. Returns null when
		// there is no such parenthesis or no type 5 name before it.
		ParseToken tok = parseTokens(text.substring(0, offset));
		ParseToken prevTok = findLastToken(tok);
		int argumentIndex = 0;
		// matching bracket:
		int depth = 1;
		while (prevTok != null) {
			String token = prevTok.toString();
			if (token == null) {
				prevTok = prevTok.getPrevious();
				continue;
			} else if (token.equals("(")) {
				depth--;
			} else if (token.equals(")")) {
				depth++;
			} else if (depth == 1 && token.equals(",")) {
				argumentIndex++;
			}
			if (depth == 0) {
				break;
			}
			prevTok = prevTok.getPrevious();
		}
		if (prevTok == null) {
			return null;
		}
		// Every hint is anchored at the end of the opening parenthesis, with an empty span.
		int dispPosition = prevTok.getEndIndex();
		ParseToken beforeBracket = prevTok.getPrevious();
		if (beforeBracket.getType() != 5) {
			return null;
		}
		String methodName = beforeBracket.toString();
		NdPromNamed[] callables;
		// With a member owner, only the methods of the owner's inferred type are candidates.
		// Otherwise the candidates are the built-ins followed by all functionals, rulesets
		// included.
		if (beforeBracket.getPrevious().getType() == 19) {
			beforeBracket = beforeBracket.getPrevious();
			String objectType = inferType(beforeBracket.getPrevious());
			if (objectType == null) {
				return null;
			} else {
				NdPromClass npc = findClass(objectType);
				if (npc == null) {
					return null;
				}
				NdExternalMethod[] methods = getAccessibleMethods(npc);
				callables = new NdPromNamed[methods.length];
				System.arraycopy(methods, 0, callables, 0, methods.length);
			}
		} else {
			try {
				NdPromNamed[] callables1 = getCallableBuiltIns();
				NdPromSrlFunctional[] callables2 = getAllFunctionals();
				callables = new NdPromNamed[callables1.length
						+ callables2.length];
				System.arraycopy(callables1, 0, callables, 0, callables1.length);
				System
						.arraycopy(callables2, 0, callables, callables1.length,
								callables2.length);
			} catch (NdRomQueryException ex) {
				return null;
			}
		}
		Vector result = new Vector();
		for (int i = 0; i < callables.length; i++) {
			NdPromNamed item = callables[i];
			// Each callable with the matching name gets its own hint, so overloads each show a
			// line.
			if (item.getName().equals(methodName)) {
				StringBuffer label = new StringBuffer();
				label.append("<html><body>");
				label.append('(');
				String[] params = parameterTexts(item);
				for (int j = 0; j < params.length; j++) {
					String p = params[j];
					if (j > 0) {
						label.append(", ");
					}
					if (j == argumentIndex) {
						label.append("<b>");
						label.append(p);
						label.append("</b>");
					} else {
						label.append(p);
					}
				}
				// A call without parameters shows "( )".
				if (params.length == 0) {
					label.append(' ');
				}
				label.append(')');
				label.append("</body></html>");
				String desc = label.toString();
				result.addElement(new NdCodeSyntaxHint(dispPosition,
						dispPosition, desc));
			}
		}
		NdCodeSyntaxHint[] ret = new NdCodeSyntaxHint[result.size()];
		result.copyInto(ret);
		return ret;
	}

	/**
	 * Formats each parameter as its type followed by its name when it has one. Only methods and
	 * functionals are accepted; any other item raises an API error.
	 */
	private String[] parameterTexts(NdPromNamed item) {
		String[] params;
		if (item instanceof NdExternalMethod) {
			NdExternalParameter[] extParams = ((NdExternalMethod) item)
					.getParameters();
			params = new String[extParams.length];
			for (int j = 0; j < extParams.length; j++) {
				NdExternalParameter param = extParams[j];
				String paramName = param.getName();
				String paramType = typeName(param.getType());
				if (paramName != null && paramName.length() > 0) {
					paramType = new StringBuffer().append(paramType).append(
							" ").append(paramName).toString();
				}
				params[j] = paramType;
			}
		} else if (item instanceof NdPromSrlFunctional) {
			NdPromSrlParameter[] srlParams = ((NdPromSrlFunctional) item)
					.getSrlParameters();
			params = new String[srlParams.length];
			for (int j = 0; j < params.length; j++) {
				NdPromSrlParameter param = srlParams[j];
				String paramName = param.getName();
				String paramType = NdPromSrlGenericTypeContentUtil
						.convertToString(param.getSrlGenericType());
				if (paramName != null && paramName.length() > 0) {
					paramType = new StringBuffer().append(paramType).append(
							" ").append(paramName).toString();
				}
				params[j] = paramType;
			}
		} else {
			throw NdBaseObject.apiError(new StringBuffer().append(
					"Unexpected entity in signature: ").append(item)
					.toString());
		}
		return params;
	}

	public String[] getAutomaticSyntaxHintTriggers() {
		return new String[] { "(", ",", ")" };
	}

	/**
	 * In each statement template, the label shows the statement's shape and the text is the
	 * completion text, with placeholder words such as condition and action.
	 */
	private static final NdCodeSyntaxCompletion DELETE_TEMPLATE = keywordCompletion(
			"delete ...", "delete expression.\n");

	private static final NdCodeSyntaxCompletion RETURN_TEMPLATE = keywordCompletion(
			"return ...", "return expression.\n");

	private static final NdCodeSyntaxCompletion FOR_EACH_TEMPLATE = keywordCompletion(
			"for each ... do ...", "for each class_or_interface\n"
					+ "do action.\n");

	private static final NdCodeSyntaxCompletion FOR_EACH_SUCH_THAT_TEMPLATE = keywordCompletion(
			"for each ... such that ... do ...",
			"for each class_or_interface such that condition\n"
					+ "do action.\n");

	private static final NdCodeSyntaxCompletion FOR_EACH_IN_TEMPLATE = keywordCompletion(
			"for each ... in ... do ...", "for each class_or_interface in "
					+ "collection\n" + "do action.\n");

	private static final NdCodeSyntaxCompletion FOR_EACH_IN_SUCH_THAT_TEMPLATE = keywordCompletion(
			"for each ... in ... such that ... do ...",
			"for each class_or_interface in collection "
					+ "such that condition\n" + "do action.\n");

	private static final NdCodeSyntaxCompletion IF_TEMPLATE = keywordCompletion(
			"if ... then ...", "if condition\n" + "then action.\n");

	private static final NdCodeSyntaxCompletion IF_ELSE_TEMPLATE = keywordCompletion(
			"if ... then ... else ...", "if condition\n" + "then action.\n"
					+ "else alternateAction.\n");

	private static final NdCodeSyntaxCompletion SELECT_TEMPLATE = keywordCompletion(
			"select ... case ...", "select expression\n"
					+ "case case1: action1.\n"
					+ "case case2: action2.\n");
			
	private static final NdCodeSyntaxCompletion SELECT_OTHERWISE_TEMPLATE = keywordCompletion(
			"select ... case ... otherwise ...", "select expression\n"
					+ "case case1: action1.\n"
					+ "case case2: action2.\n"
					+ "otherwise: defaultAction.\n");			

	private static final NdCodeSyntaxCompletion UNTIL_TEMPLATE = keywordCompletion(
			"until ... do ...", "until condition" + "\n" + "do action.\n");

	private static final NdCodeSyntaxCompletion WHILE_TEMPLATE = keywordCompletion(
			"while ... do ...", "while condition" + "\n" + "do action.\n");

	private static final NdCodeSyntaxCompletion TRY_CATCH_TEMPLATE = keywordCompletion(
			"try ... catch ... with ...", "try statement" + "\n"
					+ "catch an exceptionClass with exceptionAction.\n");

	private static final NdCodeSyntaxCompletion TRY_CATCH_FINALLY_TEMPLATE = keywordCompletion(
			"try ... catch ... with ... finally ...", "try statement"
					+ "\n"
					+ "catch an exceptionClass with exceptionAction.\n"
					+ "finally finalAction.\n");

	private static final NdCodeSyntaxCompletion THROW_TEMPLATE = keywordCompletion(
			"throw ...", "throw exceptionClass."
					+ "newInstance(\"errorMessage\").\n");

	/**
	 * Appended by suggestExpressions only when a boolean is expected.
	 */
	private static final NdCodeSyntaxCompletion TRUE_COMPLETION = keywordCompletion(
			"true", "true");

	private static final NdCodeSyntaxCompletion FALSE_COMPLETION = keywordCompletion(
			"false", "false");

	/**
	 * Every template and literal shares the keyword kind. The label passed here is what
	 * getSyntaxCompletions sorts by.
	 */
	private static NdCodeSyntaxCompletion keywordCompletion(String label,
			String text) {
		return new NdCodeSyntaxCompletion("keyword", text, null, label);
	}	
}
