/*
 * Parses a command URL into its scheme, command and query parameters, and throws
 * CommandUrlException when something required is wrong. The constructor works in a fixed order. It
 * checks the scheme first, then reads the URL host as the command, and the command decides which
 * parameters are read and which must be present. Results land in public fields that callers read
 * after construction, alongside the is...Command predicates. A parameter that is absent stays
 * null, and one that is present is decoded with URLCoder.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;

public class CommandUrl {

    public static final String SCHEME_SEPARATOR = "://";

    public static final String SCHEME_ONETOUCH = "phxidpush";

    public static final String PARAMETER_URL = "url";

    public static final String PARAMETER_RETURN_URL = "return_url";

    public static final String PARAMETER_ORIGIN_URL = "origin_url";

    public static final String PARAMETER_ID = "id";

    public static final String PARAMETER_ISSUER = "issuer";

    /**
     * Commands are matched against the URL host case-insensitively, so "FETCH" and "fetch" both
     * give FETCH.
     */
    enum Command {

        START,
        FETCH,
        VERIFY,
        ASSIGNMENT;

        private static final String COMMAND_START = "start";
        private static final String COMMAND_FETCH = "fetch";
        private static final String COMMAND_VERIFY = "verify";
        private static final String COMMAND_ASSIGNMENT = "assignment";

        /**
         * A null command fails every comparison, because equalsIgnoreCase(null) is false, and ends
         * with the message "Unsupported command null".
         */
        public static Command parseString(String command) throws CommandUrlException {

            if (COMMAND_START.equalsIgnoreCase(command)) {
                return START;
            } else if (COMMAND_FETCH.equalsIgnoreCase(command)) {
                return FETCH;
            } else if (COMMAND_VERIFY.equalsIgnoreCase(command)) {
                return VERIFY;
            } else if (COMMAND_ASSIGNMENT.equalsIgnoreCase(command)) {
                return ASSIGNMENT;
            } else {
                throw new CommandUrlException("Unsupported command " + command);
            }
        }
    }

    /**
     * Only the fields that the parsed command reads get filled; the others stay null, for example
     * url after a START command.
     */
    public String scheme;

    public Command command;

    public String url;

    public String return_url;

    public String origin_url;

    public String id;

    public String issuer;

    /**
     * The raw string is kept so that each parse step can read it again and toString can return it
     * unchanged.
     */
    private final String input;

    public CommandUrl(String input) throws CommandUrlException {

        this.input = input;

        // The scheme is checked before the host is read as a command, so input with a foreign
        // scheme is rejected before any command lookup.
        parseScheme();
        parseCommand();

        // FETCH requires a url. VERIFY reads url but leaves the emptiness check to the caller.
        // ASSIGNMENT requires id and issuer, with return_url optional. START, the only value left
        // for default, reads the optional return_url and origin_url.
        switch (command) {
            case FETCH:
                parseUrl();
                checkUrlExists();
                break;
            case VERIFY:
                parseUrl();
                break;
            case ASSIGNMENT:
                parseId();
                parseIssuer();
                parseReturnUrl();
                checkIdExists();
                checkIssuerExists();
                break;
            default:
                parseReturnUrl();
                parseOriginUrl();
                break;
        }
    }

    private void parseScheme() throws CommandUrlException {

        scheme = URLUtil.getScheme(input);
        if (!isSchemeValid()) {
            throw new CommandUrlException("Unsupported scheme " + scheme);
        }
    }

    private boolean isSchemeValid() {
        // This is an exact, case-sensitive comparison, unlike the command match.
        return SCHEME_ONETOUCH.equals(scheme);
    }

    private void parseCommand() throws CommandUrlException {
        command = Command.parseString(URLUtil.getHost(input));
    }

    private void parseUrl() {
        url = URLUtil.getParameter(input, PARAMETER_URL);
        if (url != null) {
            url = URLCoder.decode(url);
        }
    }

    private void parseReturnUrl() {
        return_url = URLUtil.getParameter(input, PARAMETER_RETURN_URL);
        if (return_url != null) {
            return_url = URLCoder.decode(return_url);
        }
    }

    private void parseOriginUrl() {
        origin_url = URLUtil.getParameter(input, PARAMETER_ORIGIN_URL);
        if (origin_url != null) {
            origin_url = URLCoder.decode(origin_url);
        }
    }

    private void parseId() {
        id = URLUtil.getParameter(input, PARAMETER_ID);
        if (id != null) {
            id = URLCoder.decode(id);
        }
    }

    private void parseIssuer() {
        issuer = URLUtil.getParameter(input, PARAMETER_ISSUER);
        if (issuer != null) {
            issuer = URLCoder.decode(issuer);
        }
    }

    /**
     * An empty string counts as missing, the same as null.
     */
    private void checkIdExists() throws CommandUrlException {
        if (StringUtils.isEmptyOrNull(id)) {
            throw new CommandUrlException("id is missing");
        }
    }

    private void checkIssuerExists() throws CommandUrlException {
        if (StringUtils.isEmptyOrNull(issuer)) {
            throw new CommandUrlException("issuer is missing");
        }
    }

    private void checkUrlExists() throws CommandUrlException {
        if (StringUtils.isEmptyOrNull(url)) {
            throw new CommandUrlException("url is missing");
        }
    }

    public boolean isStartCommand() {
        return Command.START == command;
    }

    public boolean isFetchCommand() {
        return Command.FETCH == command;
    }

    public boolean isVerifyCommand() {
        return Command.VERIFY == command;
    }

    public boolean isAssignmentCommand() {
        return Command.ASSIGNMENT == command;
    }

    public static String replaceScheme(String input, String replace) {
        if (input == null) {
            return null;
        }
        int index = input.indexOf(SCHEME_SEPARATOR);
        if (index > -1) {
            return replace + input.substring(index);
        }
        return input;
    }

    @Override
    public String toString() {
        return input;
    }
}
