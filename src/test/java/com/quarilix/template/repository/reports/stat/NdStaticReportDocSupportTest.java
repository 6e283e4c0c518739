package com.quarilix.template.repository.reports.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.objects.doc.NdDocCommentParser;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.reports.NdReportConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Doc-comment rendering of a static report: a see reference whose target the project lacks.
 */
public class NdStaticReportDocSupportTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void seeReferenceToAMissingTargetIsShownAndWarned() throws Exception
    {
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(folder.getRoot(), "u1");
        final NdRomConnectionContext context = manager.getConnectionContext();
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
        NdStaticReportDetails details = new NdStaticContentReportDetails(project, config);
        NdEntityAdapter adapter = new NdEntityAdapter(null, details)
        {
            protected NdDocComment getDocCommentFromEntity() { return new NdDocCommentParser().parse("Text.\n@see Missing", true); }
            public String getDisplayName(boolean encodeHtml) { return "entity"; }
            public String getFullDisplayName(boolean encodeHtml) { return "entity"; }
            public String getType() { return "function"; }
            public String getName() { return "entity"; }
        };
        assertEquals("Missing", details.getDocSupport().getDocContentsForDocType(adapter, "@see"));
        assertEquals(1, details.getWarningMessages().length);
        assertTrue(details.getWarningMessages()[0], details.getWarningMessages()[0].contains("Missing"));
        manager.disconnect();
    }
}
