/*
 * Checks how CommandUrl splits a phxidpush link into a command and its parameters, and the exact
 * message of each CommandUrlException it throws.
 */
package com.fenletix.onetouch.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandUrlTest {
    /**
     * A percent-encoded URL with its own query. Each parameter must come back decoded in full, so
     * "s=1&t=2" stays inside that one value.
     */
    private static final String SERVER = "http%3A%2F%2F127.0.0.1%3A8080%2Fenroll%3Fs%3D1%26t%3D2";

    @Test
    public void readsEachCommand() throws Exception {
        CommandUrl fetch = new CommandUrl("phxidpush://fetch?url=" + SERVER);
        assertTrue(fetch.isFetchCommand());
        assertEquals("http://127.0.0.1:8080/enroll?s=1&t=2", fetch.url);

        // An upper-case command is still accepted. The scheme is not, as the PHXIDPUSH case below
        // shows.
        CommandUrl verify = new CommandUrl("phxidpush://VERIFY?url=" + SERVER);
        assertTrue(verify.isVerifyCommand());
        assertEquals("http://127.0.0.1:8080/enroll?s=1&t=2", verify.url);

        CommandUrl assignment = new CommandUrl("phxidpush://assignment?id=a%2F1&issuer=Acme%20Bank&return_url=" + SERVER);
        assertTrue(assignment.isAssignmentCommand());
        assertEquals("a/1", assignment.id);
        assertEquals("Acme Bank", assignment.issuer);
        assertEquals("http://127.0.0.1:8080/enroll?s=1&t=2", assignment.return_url);

        CommandUrl start = new CommandUrl("phxidpush://start?origin_url=" + SERVER);
        assertTrue(start.isStartCommand());
        assertEquals("http://127.0.0.1:8080/enroll?s=1&t=2", start.origin_url);
        // A start link without return_url gives null rather than an error.
        assertNull(start.return_url);
    }

    @Test
    public void refusesWrongSchemeUnknownCommandOrMissingParameter() {
        // Each row pairs a link with the exact message it must give. A link with no scheme reports
        // "null".
        String[][] invalid = {
                {"https://fetch?url=" + SERVER, "Unsupported scheme https"},
                {"PHXIDPUSH://fetch?url=" + SERVER, "Unsupported scheme PHXIDPUSH"},
                {"fetch?url=" + SERVER, "Unsupported scheme null"},
                {"phxidpush://delete?url=" + SERVER, "Unsupported command delete"},
                {"phxidpush://fetch", "url is missing"},
                {"phxidpush://assignment?issuer=Acme", "id is missing"},
                {"phxidpush://assignment?id=1", "issuer is missing"}};
        for (final String[] c : invalid) {
            // The link is the assertion message, so a failing row names itself.
            assertEquals(c[1], assertThrows(c[0], CommandUrlException.class, () -> new CommandUrl(c[0])).getMessage());
        }
    }
}
