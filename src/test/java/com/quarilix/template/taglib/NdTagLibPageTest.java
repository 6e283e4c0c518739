/*
 * Serves a copy of the web application from a temporary folder in an embedded Jetty server with
 * JSP support, on a port the system picks, and requests its pages over HTTP. Each test copies the
 * application, may write its own JSP into the copy, then starts the server and checks the status
 * code and body text. The server field is shared with the after-method, which stops the server
 * only if a test got as far as creating it.
 */
package com.quarilix.template.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Serves the web application with its web.xml and taglib.tld in Jetty on a free port and asks
 * for its pages. The instance page connects to a repository first; that goes through the template
 * manager, whose licence check refuses in this build, so the page ends on its error page with
 * the refusal.
 */
public class NdTagLibPageTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stop() throws Exception
    {
        if (server != null)
            server.stop();
    }

    private File webApplication() throws Exception
    {
        // A relative path, resolved against the working directory of the test run. Copying the
        // tree lets tests add pages without touching the source.
        Path source = new File("002_quarilix/src/main/webapp").toPath();
        Path target = folder.newFolder("webapp").toPath();
        try (Stream<Path> paths = Files.walk(source))
        {
            // Files.walk yields the source itself first and every directory before its contents,
            // so each directory exists before files are copied into it.
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                // Relativizing and resolving by string maps each path into the target; for
                // example, source/WEB-INF/web.xml becomes target/WEB-INF/web.xml.
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(copy);
                else
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target.toFile();
    }

    private int start(File webApplication) throws Exception
    {
        // Port zero binds the connector to any free port; the real port is read back after start.
        server = new Server(0);
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(webApplication.getPath());
        context.setAttribute("javax.servlet.context.tempdir", folder.newFolder("scratch"));
        // Registers the Jasper initializer with a starter bean that runs it when the context
        // starts, and puts the instance manager where Jasper looks it up, under its class name.
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Classes on the test class path are found before any inside the web application.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Returns the status code as text and the body decoded as UTF-8. From status 400 on, the body
     * is read from the error stream, because getInputStream throws for error responses.
     */
    private static String[] get(int port, String page) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/" + page).openConnection();
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
        {
            return new String[] { Integer.toString(status), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
        }
    }

    @Test
    public void instancePageStopsAtTheLicenceCheck() throws Exception
    {
        int port = start(webApplication());
        String[] response = get(port, "index.jsp");
        assertEquals("500", response[0]);
        assertTrue(response[1], response[1].contains("The page could not be shown"));
        assertTrue(response[1], response[1].contains("No licence for feature"));
    }

    @Test
    public void tagWithoutItsRequiredAttributeIsRejected() throws Exception
    {
        File webApplication = webApplication();
        // The setRoot tag is used with no attributes, and the 500 page is expected to name the
        // missing attribute instanceRoot.
        Files.write(new File(webApplication, "missing.jsp").toPath(),
            ("<%@ taglib uri=\"http://www.quarilix.com/taglib\" prefix=\"nd\" %>\n<nd:setRoot/>\n")
            .getBytes(StandardCharsets.UTF_8));
        int port = start(webApplication);
        String[] response = get(port, "missing.jsp");
        assertEquals("500", response[0]);
        assertTrue(response[1], response[1].contains("instanceRoot"));
    }

    @Test
    public void eventTagTakesEachRequestsParameters() throws Exception
    {
        // No instance can be loaded here, so the action itself fails; the page prints the node
        // the action was aimed at.
        File webApplication = webApplication();
        // Any failure of the action is swallowed, so the page still prints the changedNode page
        // attribute between square brackets.
        Files.write(new File(webApplication, "event.jsp").toPath(),
            ("<%@ taglib uri=\"http://www.quarilix.com/taglib\" prefix=\"nd\" %>\n"
            + "<% try { %><nd:onEvent event=\"Delete\"/><% } catch (Throwable e) { } %>"
            + "[<%= pageContext.getAttribute(\"com.quarilix.page.changedNode\") %>]\n")
            .getBytes(StandardCharsets.UTF_8));
        int port = start(webApplication);
        // another event: the tag does nothing and is kept for the next request
        get(port, "event.jsp?EVENT=Other&TYPE=Delete&PATH=orders");
        // Both requests go to one server, so the printed value must come from this request's PATH,
        // name, and not from the orders of the earlier one.
        String[] response = get(port, "event.jsp?EVENT=Delete&TYPE=Delete&PATH=name");
        assertTrue(response[1], response[1].contains("[name]"));
    }

    @Test
    public void eventAndSubmitTagsKeepAnUnderscoreInAListPath() throws Exception
    {
        // The root records what the tag does to it; it knows the list USER_GROUPS only.
        File webApplication = webApplication();
        for (String tag : new String[] {"onEvent", "onSubmit"}) {
            // Each page puts a root instance into the session. Its lookup finds only USER_GROUPS,
            // and its removeElement and setFromDisplayValue append to a string that the page
            // prints.
            Files.write(new File(webApplication, tag + ".jsp").toPath(),
                ("<%@ taglib uri=\"http://www.quarilix.com/taglib\" prefix=\"nd\" %>\n"
                + "<%@ page import=\"com.quarilix.template.engine.*\" %>\n"
                + "<% final StringBuilder calls = new StringBuilder();\n"
                + "session.setAttribute(\"com.quarilix.session.rootInstance\", new NdInstantiation(\"root\", null) {\n"
                + "  public NdInstantiationElement lookup(String p) { return \"USER_GROUPS\".equals(p) ? this : null; }\n"
                + "  public boolean removeElement(String p) { calls.append(\" remove \" + p); return true; }\n"
                + "  public void setFromDisplayValue(String p, String v) { calls.append(\" set \" + p + \"=\" + v); } });\n"
                + "try { %><nd:" + tag + "/><% } catch (Throwable e) { } %>[<%= calls %>]\n")
                .getBytes(StandardCharsets.UTF_8));
        }
        int port = start(webApplication);
        for (String tag : new String[] {"onEvent", "onSubmit"}) {
            // Two values for one list parameter: the list is removed, then each value is set at
            // its own index, 0 and 1. In the next request, the trailing _GroupId becomes a field
            // of element 0, while the underscore inside USER_GROUPS stays part of the list name.
            String[] response = get(port, tag + ".jsp?_Nl_USER_GROUPS=a&_Nl_USER_GROUPS=b");
            assertTrue(tag + response[1], response[1].contains("[ remove USER_GROUPS set USER_GROUPS[0]=a set USER_GROUPS[1]=b]"));
            response = get(port, tag + ".jsp?_Nl_USER_GROUPS_GroupId=a");
            assertTrue(tag + response[1], response[1].contains("[ remove USER_GROUPS set USER_GROUPS[0].GroupId=a]"));
        }
    }
}
