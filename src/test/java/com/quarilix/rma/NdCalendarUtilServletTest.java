/*
 * Starts an embedded Jetty server for each test with the calendar servlet mounted under /rma, then
 * posts form-encoded bodies to it over HttpURLConnection and checks status codes and response
 * text. start must run before any post because it fills url with the port Jetty actually bound.
 * stop shuts the server after each test, so no port or session carries over.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The date servlet of the RMA pages, served by Jetty on a free port. Converting a date needs the
 * session's current project, which cannot be opened in this build (licence check), so these
 * requests stop at the checks made before the project is read.
 */
public class NdCalendarUtilServletTest
{
    private Server server;

    private String url;

    @Before
    public void start() throws Exception
    {
        // Port 0 asks for any free port; the real port is read back from the first connector once
        // the server has started.
        server = new Server(0);
        // SESSIONS gives requests an HTTP session, which the servlet reads its per-session state
        // from.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/rma");
        context.addServlet(NdCalendarUtilServlet.class, "/NdCalendarUtilServlet");
        server.setHandler(context);
        server.start();
        // getLocalPort only holds the bound port after server.start(), which is why this line
        // comes last.
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rma/NdCalendarUtilServlet";
    }

    @After
    public void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void postWithoutAConversionAnswersAnEmptyLine() throws Exception
    {
        // The body carries only nodeId and no conversion parameter, so the servlet answers 200
        // with blank output; trim drops the line ending.
        HttpURLConnection connection = post("nodeId=n1");
        assertEquals(200, connection.getResponseCode());
        assertEquals("", read(connection.getInputStream()).trim());
    }

    @Test
    public void monthThatIsNoNumberIsAnError() throws Exception
    {
        // The month is not numeric, so the request fails at the parameter checks and comes back as
        // status 500.
        assertEquals(500, post("yearMonthDayToDisplayDate=2024&month=May&day=3&nodeId=n1&viewId=viewA").getResponseCode());
    }

    private HttpURLConnection post(String body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, or the connection will not write a body;
        // getResponseCode later sends the request and waits for the answer.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The loop runs until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0;)
            bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
