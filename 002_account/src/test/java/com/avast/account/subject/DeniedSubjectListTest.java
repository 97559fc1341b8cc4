/*
 * Exercises the denied subject list against the denied_persons.txt test resource. It covers
 * loading from the filesystem, the classpath and a local HTTP server, and falling back from a
 * failing online reader to the filesystem reader. It also covers rejecting paths that are not
 * files, matching names and addresses whatever their case and surrounding spaces, and publishing
 * meters and histograms over the platform JMX server. The JMX test builds a second list so that
 * the newest list's metrics take the place of those registered earlier in the same JVM.
 */
package com.avast.account.subject;

import com.avast.account.subject.reader.DeniedSubjectListReaderWithFallbackDecorator;
import com.avast.account.subject.reader.FilesystemCSVDeniedSubjectListReader;
import com.avast.account.subject.reader.OnlineCSVDeniedSubjectListReader;
import com.sun.net.httpserver.HttpServer;

import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DeniedSubjectListTest {

    private static final String LIST = "denied_persons.txt";

    /**
     * Turns the resource URL into a Path through its URI, which works only while the resource sits
     * in a directory rather than inside a jar.
     */
    static Path listPath() throws Exception {
        return Paths.get(DeniedSubjectListTest.class.getClassLoader().getResource(LIST).toURI());
    }

    private static Address address(String street, String city) {
        return Address.address().street(street).city(city).get();
    }

    @Test
    public void loadsFromFilesystemLeavingOutRowsWithoutNameOrExpired() throws Exception {
        DeniedSubjectList list = DeniedSubjectList.filesystem(listPath());

        // Two ACME CORP rows (no and future expiration), JOHN, SMITH and SMITH, JANE; not the nameless or OLD CORP.
        assertEquals(4, list.numberOfSubjects());
        assertFalse(list.isSubjectDenied(Subject.company("old corp")));
        // Loading by resource name gives the same four subjects, while classpath() with no name
        // yields an empty list here.
        assertEquals(4, DeniedSubjectList.classpath(LIST).numberOfSubjects());
        assertEquals(0, DeniedSubjectList.classpath().numberOfSubjects());
    }

    /** Serves every path on 127.0.0.1 with this status and body. */
    private static HttpServer serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body length is sent as a fixed Content-Length, so the whole body is written
            // before close() ends the exchange.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void loadsOnlineFromUrl() throws Exception {
        HttpServer server = serve(200, Files.readAllBytes(listPath()));
        try {
            // The file name is arbitrary because the handler is bound to the root context, which
            // matches every path.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dpl.txt";
            assertEquals(4, DeniedSubjectList.online(url).numberOfSubjects());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fallsBackWhenOnlineFailsAndKeepsFirstFailureWhenFallbackFailsToo() throws Exception {
        // Binding port 0 and closing the socket again gives a port where nothing is expected to
        // listen, so a connection there is refused.
        String unreachable;
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/dpl.txt";
        }
        // The online reader cannot connect, so the decorator returns what the filesystem reader
        // reads: the same four subjects.
        assertEquals(4, new DeniedSubjectListReaderWithFallbackDecorator(new OnlineCSVDeniedSubjectListReader(unreachable),
                new FilesystemCSVDeniedSubjectListReader(listPath())).read().numberOfSubjects());

        // An HTTP error status counts as a failed online read just like a refused connection, so
        // the fallback is used again.
        HttpServer server = serve(404, "Not Found".getBytes());
        try {
            String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/dpl.txt";
            assertEquals(4, new DeniedSubjectListReaderWithFallbackDecorator(new OnlineCSVDeniedSubjectListReader(missing),
                    new FilesystemCSVDeniedSubjectListReader(listPath())).read().numberOfSubjects());
        } finally {
            server.stop(0);
        }

        // With the fallback pointed at a file that does not exist, both readers fail; one failure
        // is thrown and the other is attached as its single suppressed exception.
        try {
            new DeniedSubjectListReaderWithFallbackDecorator(new OnlineCSVDeniedSubjectListReader(unreachable),
                    new FilesystemCSVDeniedSubjectListReader(listPath().resolveSibling("missing.txt"))).read();
            fail("both readers failed");
        } catch (DeniedSubjectListException exc) {
            assertEquals(1, exc.getSuppressed().length);
        }
    }

    @Test
    public void refusesPathThatIsNotAFile() throws Exception {
        // A directory and a path to no file are both rejected with IllegalArgumentException, by
        // filesystem() as well as by onlineOrFilesystem().
        for (Path path : new Path[] {listPath().getParent(), listPath().resolveSibling("missing.txt")}) {
            try {
                DeniedSubjectList.filesystem(path);
                fail(path + " is not a file");
            } catch (IllegalArgumentException expected) {
                // expected
            }
            try {
                DeniedSubjectList.onlineOrFilesystem(path);
                fail(path + " is not a file");
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
    }

    @Test
    public void checksCompaniesAndPersonsWhateverCaseAndSpaces() throws Exception {
        DeniedSubjectList list = DeniedSubjectList.filesystem(listPath());

        // Names are upper-cased and trimmed before matching, so " acme Corp " matches the ACME
        // CORP rows.
        assertTrue(list.isSubjectDenied(Subject.company(" acme Corp ")));
        assertTrue(list.isSubjectDenied(Subject.person(" john", "Smith ")));
        // First and last name keep their roles, so swapping them does not match.
        assertFalse(list.isSubjectDenied(Subject.person("smith", "john")));
        assertFalse(list.isSubjectDenied(Subject.company("nobody")));

        // Street and city are upper-cased and trimmed too, so " 9 side st" in "DOVER " matches;
        // the same street in another city does not.
        assertTrue(list.isSubjectDenied(Subject.company("acme corp"), address(" 9 side st", "DOVER ")));
        assertFalse(list.isSubjectDenied(Subject.company("acme corp"), address("9 Side St", "Springfield")));
        assertFalse(list.isSubjectDenied(Subject.company("nobody"), address("1 Main St", "Springfield")));

        // A listed subject built without any address is denied at whatever address is given.
        DeniedSubjectList wildcard = new CachedDeniedSubjectList(Collections.singletonList(DeniedSubject.deniedSubject().name("ACME CORP").get()));
        assertTrue(wildcard.isSubjectDenied(Subject.company("acme corp"), address("1 Main St", "Springfield")));
    }

    @Test
    public void publishesMetersAndHistogramsOfTheLatestListOverJmx() throws Exception {
        // The second list's metrics take the place of the first's, so the values below come only
        // from the three checks on the second list.
        DeniedSubjectList.filesystem(listPath());
        DeniedSubjectList list = DeniedSubjectList.filesystem(listPath());
        list.isSubjectDenied(Subject.company("acme corp"));
        list.isSubjectDenied(Subject.company("nobody"));
        list.isSubjectDenied(Subject.company("acme corp"), address("1 Main St", "Springfield"));

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        String prefix = "com.avast.account:type=DeniedSubjectList,name=";
        // Two checks without an address give two request marks; acme corp is the only one of them
        // denied.
        assertEquals(2L, server.getAttribute(new ObjectName(prefix + "deniedSubjectRequestCount"), "Count"));
        assertEquals(1L, server.getAttribute(new ObjectName(prefix + "deniedSubjectCount"), "Count"));
        assertEquals(1L, server.getAttribute(new ObjectName(prefix + "deniedSubjectWithAddressRequestCount"), "Count"));
        assertEquals(1L, server.getAttribute(new ObjectName(prefix + "deniedSubjectWithAddressCount"), "Count"));
        // The histograms record one duration per request: two without an address and one with.
        assertEquals(2L, server.getAttribute(new ObjectName(prefix + "deniedSubjectRequestHistogram"), "Count"));
        assertEquals(1L, server.getAttribute(new ObjectName(prefix + "deniedSubjectWithAddressHistogram"), "Count"));
    }
}
