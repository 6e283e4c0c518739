/*
 * Starts Jetty on a copy of the web application and posts form-encoded HMI calls to the metaphor
 * servlets and the Excel add-in servlet, with or without the session cookie from the application's
 * page. start copies the webapp folder, sets up JSP support and records the chosen port, and stop
 * shuts the server down after every test. The last two tests call NdHmiServer's invocation handler
 * and NdHmiSerializer directly, without the server.
 */
package com.quarilix.template.metaphor.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import com.quarilix.template.metaphor.dectable.NdDecTableHmiServerModel;
import com.quarilix.util.hmi.NdHmiSerializer;
import com.quarilix.util.hmi.NdHmiServer;

import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Serves the web application (its web.xml) in Jetty on a free port and posts HMI calls to the
 * metaphor editor servlets and the Excel add-in servlet under the paths rma.NdAppletInfo gives
 * the applets. A user session comes from the application's own page; no project is opened in it
 * (opening one goes through the template manager, whose licence check refuses in this build).
 */
public class NdMetaphorServletsTest
{
    /**
     * Each editor servlet in this list must give the same answer to the same call in the loop
     * tests.
     */
    private static final String[] SERVLETS = {"DecTableServlet", "DecTreeServlet", "ScoreModelServlet", "CodeEditorServlet",
        "RuleflowServlet", "DecGraphServlet"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    private int port;

    @Before
    public void start() throws Exception
    {
        // The source path is relative, so the tests must run from the directory that holds
        // 002_quarilix.
        Path source = new File("002_quarilix/src/main/webapp").toPath();
        Path target = folder.newFolder("webapp").toPath();
        try (Stream<Path> paths = Files.walk(source))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Path copy = target.resolve(source.relativize(path).toString());
                // Files.walk visits a directory before its contents, so each folder exists before
                // files are copied into it.
                if (Files.isDirectory(path))
                    Files.createDirectories(copy);
                else
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 lets the system pick a free port, and the real port is read from the connector
        // after start.
        server = new Server(0);
        WebAppContext context = new WebAppContext();
        context.setContextPath("/app");
        context.setResourceBase(target.toString());
        // The context's temporary directory sits in the test folder, so it is removed along with
        // it.
        context.setAttribute("javax.servlet.context.tempdir", folder.newFolder("scratch"));
        // Jasper is set up through its container initializer and a simple instance manager, so
        // index.jsp can be compiled and served.
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Classes come from the test's class path first, so the servlets share the classes the
        // tests themselves load.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stop() throws Exception
    {
        server.stop();
    }

    /**
     * Opens the application's page, which starts the user's session, and returns its cookie.
     */
    private String session() throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/app/index.jsp").openConnection();
        // Reading the status sends the request, and the Set-Cookie header is there only if the
        // page started a session.
        connection.getResponseCode();
        String cookie = connection.getHeaderField("Set-Cookie");
        assertNotNull("the page starts a session", cookie);
        // Only name=value before the first ';' is kept for the Cookie header, and a cookie with no
        // ';' would make substring throw.
        return cookie.substring(0, cookie.indexOf(';'));
    }

    private String post(String servlet, String body, String cookie) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/app/servlet/" + servlet)
            .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null)
            connection.setRequestProperty("Cookie", cookie);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Every answer, failures included, must arrive with status 200; the HMI outcome is in the
        // body, trimmed of surrounding whitespace.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static String call(String method, String args) throws Exception
    {
        // Only the args value is URL-encoded, since it holds ':' and '/'; the method names used
        // are plain letters.
        return "method=" + method + "&args=" + URLEncoder.encode(args, "UTF-8");
    }

    @Test
    public void callWithoutSessionIsAnsweredExpired() throws Exception
    {
        // Without a cookie, each servlet must answer that the session expired.
        for (String servlet : SERVLETS)
            assertEquals(servlet, "__HMI_HTTP_SESSION_EXPIRED", post(servlet, call("setAppletId", "/cases:view1"), null));
    }

    @Test
    public void callInSessionWithoutProjectFails() throws Exception
    {
        String cookie = session();
        // In a session with no project open, clientStarted must fail in every servlet.
        for (String servlet : SERVLETS)
            assertEquals(servlet, "__HMI_F", post(servlet, call("clientStarted", "/cases:view1"), cookie));
    }

    @Test
    public void excelExportWithoutRmaSessionAnswersFailureInJson() throws Exception
    {
        String cookie = session();
        // The add-in servlet answers in JSON, with ResultFlag false and a status handler reporting
        // that the session expired.
        JSONObject answer = new JSONObject(post("DecTableExcelAddInSupportServlet",
            "op=export&decisionTableLocation=" + URLEncoder.encode("/rules/table1", "UTF-8"), cookie));
        assertFalse(answer.getBoolean("ResultFlag"));
        assertTrue(answer.toString(), answer.getJSONObject("StatusHandler").toString().contains("Session Expired."));
    }

    /**
     * The servers' invocation handler calls the model method of the name that takes as many
     * arguments as the call gives: a void method answers "__HMI_S", a value its serialized form,
     * and a call no method takes answers "__HMI_E" with the exception.
     */
    @Test
    public void callsReachTheModelMethodByNameAndArgumentCount()
    {
        NdHmiServer.DefaultInvocationHandler handler = new NdHmiServer.DefaultInvocationHandler();
        NdDecTableHmiServerModel model = new NdDecTableHmiServerModel();
        assertEquals("__HMI_S", handler.invoke(model, "setAppletId", "/rules/pricing:view1", null));
        // The empty string gives one argument, and the method's value comes back serialized as
        // "-1".
        assertEquals("-1", handler.invoke(model, "getDecTableNameDiffType", "", null));
        // __ND_HMI_ARG__ splits the string into two arguments, and no setAppletId taking two is
        // found.
        String answer = handler.invoke(model, "setAppletId", "/rules/pricing:view1__ND_HMI_ARG__extra", null);
        assertTrue(answer, answer.startsWith("__HMI_E") && answer.contains("setAppletId taking 2 argument"));
    }

    @Test
    public void vectorWithEmptyFirstItemKeepsItsItems()
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        Vector items = new Vector(Arrays.asList("", "b"));
        // An empty first item must survive serializing and deserializing, so the vector comes back
        // equal with both items.
        assertEquals(items, serializer.deserializeVector(serializer.serializeVector(items), String.class));
    }
}
