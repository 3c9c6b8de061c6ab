/*
 * Turns raw JSON bytes into the matching typed enrollment message. The bytes are parsed twice:
 * first into a MessageType just to read the "type" field, then into the class whose MESSAGE_TYPE
 * equals that value. Unknown types and JSON errors both reach the caller as
 * MessageParserException.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParserException;

/**
 * Message parser.
 */
public class MessageParser {

    /**
     * Parse enrollment message.
     *
     * @param data Data to parse.
     *
     * @return Parsed enrollment message.
     *
     * @throws MessageParserException
     */
    public static Message parseJson(final byte[] data)
            throws MessageParserException {

        // A JsonParserException from either parse pass is wrapped at the end, so callers handle
        // only one checked exception.
        try {

            // Determine which kind it is.
            final MessageType mt = MessageType.parseJson(data);
            // The constant is the receiver of equals, so a missing or null type is not a
            // NullPointerException; it falls through to the unsupported-type branch.
            if (ChainedEnrollMessage.MESSAGE_TYPE.equals(mt.type)) {
                // The full byte array is parsed again into the concrete class, since the first
                // pass kept only the type.
                return ChainedEnrollMessage.parseJson(data);
            } else if (NextMessage.MESSAGE_TYPE.equals(mt.type)) {
                return NextMessage.parseJson(data);
            } else if (ErrorMessage.MESSAGE_TYPE.equals(mt.type)) {
                return ErrorMessage.parseJson(data);
            } else if (BusyMessage.MESSAGE_TYPE.equals(mt.type)) {
                return BusyMessage.parseJson(data);
            } else if (ContinueMessage.MESSAGE_TYPE.equals(mt.type)) {
                return ContinueMessage.parseJson(data);
            } else if (DoneMessage.MESSAGE_TYPE.equals(mt.type)) {
                return DoneMessage.parseJson(data);
            } else if (DeviceEnrollMessage.MESSAGE_TYPE.equals(mt.type)) {
                return DeviceEnrollMessage.parseJson(data);
            } else if (PushEnrollMessage.MESSAGE_TYPE.equals(mt.type)) {
                return PushEnrollMessage.parseJson(data);
            } else if (PKIEnrollMessage.MESSAGE_TYPE
                    .equals(mt.type)) {
                return PKIEnrollMessage.parseJson(data);
            } else if (PKIMultiEnrollMessage.MESSAGE_TYPE
                    .equals(mt.type)) {
                return PKIMultiEnrollMessage.parseJson(data);
            } else if (OATHEnrollMessage.MESSAGE_TYPE
                    .equals(mt.type)) {
                return OATHEnrollMessage.parseJson(data);
            } else {
                // For example, {"type":"x"} ends here with the message "Unsupported message type
                // x".
                throw new MessageParserException(new StringBuilder(64)
                        .append("Unsupported message type ")
                        .append(mt.type).toString());
            }

        } catch (final JsonParserException ex) {
            // The original parser exception is kept as the cause.
            throw new MessageParserException("Error parsing message:", ex);
        }

    }

}
