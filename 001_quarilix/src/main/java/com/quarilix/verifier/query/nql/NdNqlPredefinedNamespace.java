/*
 * Fixed table of names a query can use for kinds of model items. Each entry has a singular and a
 * plural spelling plus one to three integer constants. ALL_PAIRS collects fifteen of the entries
 * in one array; DECISION_DAG and DECISION_DAG_NODE are defined but not listed there. The interface
 * is package-private, so only this package sees the table.
 */
package com.quarilix.verifier.query.nql;

interface NdNqlPredefinedNamespace
{
    /**
     * Pairs a singular and a plural spelling with an int array. The three constructors differ only
     * in how many ints they place in that array.
     */
    static class NameValue
    {
        private final String   singular;
        private final String   plural;
        /**
         * Holds one, two or three values depending on the constructor, and is never empty.
         * getValues returns this field itself, not a copy, so every caller shares the same array.
         */
        private final int []   values;

        public NameValue(String s, String p, int v)
        {
            this.singular = s;
            this.plural  = p;
            this.values  = new int [] {v};
        }

        public NameValue(String s, String p, int v1, int v2)
        {
            this.singular = s;
            this.plural  = p;
            this.values  = new int [] {v1,v2};
        }

        public NameValue(String s, String p, int v1, int v2, int v3)
        {
            this.singular = s;
            this.plural  = p;
            this.values  = new int [] {v1,v2,v3};
        }

        /**
         * Gets the singular form
         */
        public String getSingular() { return this.singular; }

        /**
         * Gets the plural form
         */
        public String getPlural() { return this.plural; }

        /**
         * Gets the array of integer constants corresponding to this item
         */
        public int [] getValues() { return this.values; }
    }

    //
    //  Classes
    //

    static final NameValue CLASS =
        new NameValue("class",
                      "classes",
                      13);

    static final NameValue RULE =
        new NameValue("rule",
                      "rules",
                      23);

    static final NameValue EVENT_RULE =
        new NameValue("eventrule",
                      "eventrules",
                      18);

    static final NameValue PATTERN =
        new NameValue("pattern",
                      "patterns",
                      20);


    //
    //	Member
    //

    static final NameValue VARIABLE =
        new NameValue("variable",
                      "variables",
                      9,
                      24,
                      79);

    static final NameValue FORMAL_PARAMETER =
        new NameValue("parameter",
                      "parameters",
                      8);

    /**
     * MEMBER_PROPERTY and PROPERTY carry identical spellings and the same value 41, yet they are
     * separate objects. Both appear in ALL_PAIRS, so a scan of that array meets "property" twice.
     */
    static final NameValue MEMBER_PROPERTY =
        new NameValue("property",
                      "properties",
                      41);

    /**
     * OBJECT maps to two values and VARIABLE above maps to three, so code that reads getValues
     * must handle arrays longer than one.
     */
    static final NameValue OBJECT =
        new NameValue("object",
                      "objects",
                      19,
                      72);

    static final NameValue PROPERTY =
        new NameValue("property",
                      "properties",
                      41);

    static final NameValue FUNCTION =
        new NameValue("function",
                      "functions",
                      16);

    static final NameValue RULESET =
        new NameValue("ruleset",
                      "rulesets",
                      17);

    /**
     * The decision entries use spellings such as "dectree" and "decgraph" that differ from their
     * field names, so matching must go through getSingular or getPlural.
     */
    static final NameValue DECISION_TREE =
        new NameValue("dectree",
                      "dectrees",
                      98);

    static final NameValue DECISION_TREE_NODE =
        new NameValue("dectreenode",
                      "dectreenodes",
                      99);

    static final NameValue DECISION_DAG =
        new NameValue("decgraph",
                      "decgraphs",
                      96);

    static final NameValue DECISION_DAG_NODE =
        new NameValue("decgraphnode",
                      "decgraphnodes",
                      97);

    static final NameValue DECISION_TABLE =
        new NameValue("dectable",
                      "dectables",
                      100);

    static final NameValue SCORE_CARD =
        new NameValue("scorecard",
                      "scorecards",
                      101);

    /**
     * A table of NameValues.
     */

    static final NameValue[]    ALL_PAIRS =
        new NameValue []
    {
        CLASS,
        OBJECT,
        MEMBER_PROPERTY,
        FUNCTION,
        FORMAL_PARAMETER,
        RULE,
        EVENT_RULE,
        PATTERN,
        PROPERTY,
        RULESET,
        VARIABLE,
        DECISION_TREE,
        DECISION_TREE_NODE,
        DECISION_TABLE,
        SCORE_CARD
    };

}
