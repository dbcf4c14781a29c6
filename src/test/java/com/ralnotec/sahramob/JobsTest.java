package com.ralnotec.sahramob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The jobs of the app against the school service's stand-in, each begun at Login and followed through the
 *  Intents that the screens start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Set only by serve and cleared in backToTheStandIn; while it is non-null, the proxy port
     * points at this server.
     */
    private static HttpServer ownServer;
    private static String standInPort;

    /**
     * Runs once before these tests; the service and the proxy properties it sets stay in force for
     * all of them.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        Start.startStandIn();
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndNothingIsSent() throws Exception {
        // Each row holds username, password, service code, then the error expected on the one
        // empty field. fields holds that field's id at the same index.
        String[][] cases = {{"", "pass123", "SCH01", "Please Fill In Username"},
                {"adebayo", "", "SCH01", "Please Fill In Password"},
                {"adebayo", "pass123", "", "Please Fill In Service Code"}};
        int[] fields = {R.id.username, R.id.pwd, R.id.svc};
        for (int i = 0; i < cases.length; i++) {
            Activity login = signIn(cases[i][0], cases[i][1], cases[i][2]);
            assertTrue(login instanceof Login);
            assertEquals(login.getTitle(), ((Toolbar) login.findViewById(R.id.toolbar)).getTitle());
            assertEquals(cases[i][3], ((EditText) login.findViewById(fields[i])).getError());
            // Besides the field error, no dialog may appear and no activity may start, so the
            // login went no further.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void signInOpensTheChildrenScreen() throws Exception {
        assertTrue(childrenScreen() instanceof GetWards);
    }

    @Test
    public void aWrongPasswordFailsTheLogin() throws Exception {
        Activity login = signIn("adebayo", "wrong", "SCH01");
        awaitThat(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login Failed!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aReplyThatComesAfterLoginIsClosedIsStillHandled() throws Exception {
        // The handler waits on this latch, so its reply is held back until the activity has been
        // destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        serve(exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Same shape as a login match from SchoolService: a response array holding the
            // guardian and school ids.
            byte[] body = "{\"response\":[{\"guardian_id\":\"11\",\"school_id\":\"SCH01\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        signIn(login.get(), "adebayo", "pass123", "SCH01");
        // Login is paused, stopped and destroyed while its request still waits; only then is the
        // reply released.
        login.pause().stop().destroy();
        closed.countDown();
        assertTrue(next(login.get()) instanceof GetWards);
    }

    @Test
    public void theChildrenAreListed() throws Exception {
        ListView children = filledList(childrenScreen());
        assertEquals(2, children.getCount());
        // row joins the text of each TextView with a newline, so the name and class TextViews give
        // this two-line string.
        assertEquals("Tolu Adebayo\nClass: JSS 2\n", row(children, 0));
        assertEquals("Femi Adebayo\nClass: Primary 5\n", row(children, 1));
    }

    @Test
    public void aChildsResultsAreListed() throws Exception {
        Activity results = open(filledList(childrenScreen()), 0);
        assertTrue(results instanceof GenResults);
        assertEquals("List Of Available Results For: \nTolu Adebayo",
                ((TextView) results.findViewById(R.id.student)).getText().toString());
        ListView terms = filledList(results);
        assertEquals(2, terms.getCount());
        assertEquals("Term: Second Term\nSession: 2025/2026\nClass: JSS 2\nCGPA: 3.8\nAverage: 74.0\nPOSITION: 3\n",
                row(terms, 1));
    }

    @Test
    public void aChildWithoutResultsShowsNoRecords() throws Exception {
        Activity results = open(filledList(childrenScreen()), 1);
        awaitThat(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Records Found!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) results.findViewById(R.id.list)).getCount());
    }

    @Test
    public void aTermsSubjectsAreListed() throws Exception {
        Activity subjects = open(filledList(open(filledList(childrenScreen()), 0)), 1);
        assertTrue(subjects instanceof IndiResults);
        ListView rows = filledList(subjects);
        assertEquals(3, rows.getCount());
        assertEquals("Mathematics\nScore: 84\nGrade: A\nOut Of: 100\nRemark: Excellent\nLowest Score: 35\n"
                + "Highest Score: 97\nAverage: 66.0\nPOSITION: 2\n", row(rows, 0));
    }

    @Test
    public void anEmptyReplyIsAskedAgainAFewTimesOnly() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        serve(exchange -> {
            asked.incrementAndGet();
            // A length of -1 makes HttpServer send no body at all, so every reply is empty.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        Robolectric.buildActivity(IndiResults.class).setup();
        awaitThat(() -> ShadowToast.getLatestToast() != null);
        // The count is read as soon as the toast appears: four requests in all, the first and
        // three more.
        assertEquals(4, asked.get());
    }

    @Test
    public void logoutFromEachListScreenReturnsToLogin() throws Exception {
        Activity children = childrenScreen();
        Activity results = open(filledList(children), 0);
        Activity subjects = open(filledList(results), 0);
        for (Activity screen : new Activity[] {children, results, subjects}) {
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            // The toolbar menu may only be filled once the looper runs, so the test waits for the
            // item before using it.
            awaitThat(() -> toolbar.getMenu().findItem(R.id.logout) != null);
            MenuItem logout = toolbar.getMenu().findItem(R.id.logout);
            assertEquals("Logout", logout.getTitle());
            toolbar.getMenu().performIdentifierAction(R.id.logout, 0);
            assertTrue(next(screen) instanceof Login);
            // Logout must both start Login and finish the screen it was chosen from.
            assertTrue(screen.isFinishing());
        }
    }

    private static Activity signIn(String username, String password, String serviceCode) throws Exception {
        return signIn(Start.launch(), username, password, serviceCode);
    }

    private static Activity signIn(Activity login, String username, String password, String serviceCode) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        ((EditText) login.findViewById(R.id.svc)).setText(serviceCode);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The children screen that a sign-in with the sample guardian opens. */
    private static Activity childrenScreen() throws Exception {
        return next(signIn("adebayo", "pass123", "SCH01"));
    }

    /** The screen that `from` starts, once it has. */
    private static Activity next(Activity from) throws Exception {
        // One-element array so the lambda can store the Intent. getNextStartedActivity removes the
        // Intent it returns, so the Intent must be kept from the call that found it.
        Intent[] started = new Intent[1];
        awaitThat(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Start.open builds the activity the Intent names and hands the Intent to it, so its
        // extras reach the new screen.
        return Start.open(started[0]);
    }

    /** Taps a row of a list, as a user does, and opens the screen that this starts. */
    private static Activity open(ListView list, int position) throws Exception {
        // The clicked view is a fresh row from the adapter, and position also serves as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Assumes the list's context is the activity that holds it, whose started Intent is then
        // awaited.
        return next((Activity) list.getContext());
    }

    private static ListView filledList(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        awaitThat(() -> list.getCount() > 0);
        return list;
    }

    /** Sends the app's requests, until the test ends, to a server of the test's own that answers them so. */
    private static void serve(HttpHandler answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        ownServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ownServer.createContext("/", answer);
        ownServer.start();
        // Kept before being overwritten so that backToTheStandIn can put it back. Start set
        // http.keepAlive to false, so each new request picks up this port.
        standInPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(ownServer.getAddress().getPort()));
    }

    @After
    public void backToTheStandIn() {
        if (ownServer == null) return;
        ownServer.stop(0);
        ownServer = null;
        // Restored after this server stops, so later tests reach the shared service again.
        System.setProperty("http.proxyPort", standInPort);
    }

    /** The lines that a row of a list shows. */
    private static String row(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder lines = new StringBuilder();
        // Casts every direct child to TextView, so a row with any other kind of child would throw
        // ClassCastException.
        for (int i = 0; i < row.getChildCount(); i++) lines.append(((TextView) row.getChildAt(i)).getText()).append('\n');
        return lines.toString();
    }

    /** Lets the screens handle the stand-in's replies until the condition holds, for at most ten seconds. */
    private static void awaitThat(BooleanSupplier condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once. Otherwise
        // each round asserts the deadline, idles the main looper, sleeps 50 ms and checks again.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
