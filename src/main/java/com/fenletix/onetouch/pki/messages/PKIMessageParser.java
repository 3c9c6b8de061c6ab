/*
 * Chooses the message class for incoming bytes from their type field. "profile-not-found" gives
 * ProfileNotFoundMessage, and any other non-empty type is rejected. A missing or empty type means
 * the bytes are read as an AssignmentList.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.messages.MessageType;
import com.fenletix.onetouch.pki.AssignmentList;

public class PKIMessageParser {

	public static PKIMessage parseJson(byte[] bytes)
			throws PKIMessageParserException {
		try {
            MessageType messageType = MessageType.parseJson(bytes);

            if (ProfileNotFoundMessage.MESSAGE_TYPE.equals(messageType.type)) {
            	return ProfileNotFoundMessage.parseJson(bytes);
            } else if (!StringUtils.isEmptyOrNull(messageType.type)) {
            	throw new PKIMessageParserException("Unsupported message type "+messageType.type);
            } else {
            	return AssignmentList.parseJson(bytes);
            }
		} catch (Exception e) {
			throw new PKIMessageParserException("Unable to parse message", e);
		}
	}
}
