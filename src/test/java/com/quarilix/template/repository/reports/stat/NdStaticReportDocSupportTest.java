/*
 * Checks how the @see tag of a documentation comment is rendered for a static content report.
 * Setup connects a file repository in a temporary folder and builds a project proxy that serves
 * that connection context. Each test wraps an entity in an adapter whose comment is parsed from a
 * given string. It then asks the report's doc support for the @see contents and compares them with
 * plain text or an inner link, and the missing-target test also reads the report's warnings.
 */
package com.quarilix.template.repository.reports.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.objects.doc.NdDocCommentParser;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.reports.NdReportUtility;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Doc-comment rendering of a static report: see references to a target the project lacks and to
 * members of the documented ruleset itself.
 */
public class NdStaticReportDocSupportTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NdRomConnectionManager manager;
    private NdStaticReportDetails details;

    @Before
    public void setUp() throws Exception
    {
        manager = NdRomFileRepositoryTestSupport.connect(folder.getRoot(), "u1");
        final NdRomConnectionContext context = manager.getConnectionContext();
        // Only the connection context, the system project (the proxy itself) and identity-based
        // equals and hashCode are answered. Any other method declared to return an array gets a
        // zero-length array of its component type, for example new String[0] for String[]. All
        // other methods get null.
        NdPromProject project = (NdPromProject) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {NdPromProject.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getRomConnectionContext": return context;
                    case "getSystemProject": return proxy;
                    case "hashCode": return 1;
                    case "equals": return proxy == args[0];
                    default: return method.getReturnType().isArray() ? Array.newInstance(method.getReturnType().getComponentType(), 0) : null;
                }
            });
        NdReportConfig config = new NdReportConfig();
        config.setProperty("prefix", "Report");
        details = new NdStaticContentReportDetails(project, config);
    }

    @After
    public void tearDown() throws Exception
    {
        // Closes the connection that setUp opened on the temporary repository.
        manager.disconnect();
    }

    /**
     * Proxy of the given interface that answers getName with name and getSrlRulesetItems with the
     * items array; every other method returns null.
     */
    private static Object named(Class<?> type, String name, NdPromSrlRulesetItem... items)
    {
        return Proxy.newProxyInstance(NdStaticReportDocSupportTest.class.getClassLoader(), new Class[] {type},
            (proxy, method, args) -> method.getName().equals("getName") ? name
                : method.getName().equals("getSrlRulesetItems") ? items : null);
    }

    private String seeText(final String type, Object entity, final String comment)
    {
        // Every entity reads as "Pricing" of the given type, and the entity itself may be null, as
        // in the missing-target test. The comment string is parsed again each time the doc comment
        // is asked for.
        NdEntityAdapter adapter = new NdEntityAdapter(entity, details)
        {
            protected NdDocComment getDocCommentFromEntity() { return new NdDocCommentParser().parse(comment, true); }
            public String getDisplayName(boolean encodeHtml) { return "Pricing"; }
            public String getFullDisplayName(boolean encodeHtml) { return "Pricing"; }
            public String getType() { return type; }
            public String getName() { return "Pricing"; }
        };
        return details.getDocSupport().getDocContentsForDocType(adapter, "@see");
    }

    @Test
    public void seeReferenceToAMissingTargetIsShownAndWarned()
    {
        // The project proxy can supply no target named Missing, so the bare reference text comes
        // back and exactly one warning naming it is recorded.
        assertEquals("Missing", seeText("function", null, "Text.\n@see Missing"));
        assertEquals(1, details.getWarningMessages().length);
        assertTrue(details.getWarningMessages()[0], details.getWarningMessages()[0].contains("Missing"));
    }

    @Test
    public void seeReferenceToARuleOfTheSamePageIsLinked()
    {
        // The ruleset proxy holds one rule named r1, so #r1 is expected to resolve to the inner
        // link that the report utility builds for rule r1 on the Pricing ruleset page.
        Object ruleset = named(NdPromSrlRuleset.class, "Pricing", (NdPromSrlRule) named(NdPromSrlRule.class, "r1"));
        assertEquals(NdReportUtility.createComplexEntityPageInnerLink(details, "#r1", "ruleset", "Pricing", "rule", "r1"),
            seeText("ruleset", ruleset, "Text.\n@see #r1"));
    }

    @Test
    public void seeReferenceToAVariableOfTheSamePageIsShownAsText()
    {
        // A ruleset variable named rate is not linked: the reference comes back as its text, hash
        // included.
        Object ruleset = named(NdPromSrlRuleset.class, "Pricing", (NdPromSrlVariable) named(NdPromSrlVariable.class, "rate"));
        assertEquals("#rate", seeText("ruleset", ruleset, "Text.\n@see #rate"));
    }
}
