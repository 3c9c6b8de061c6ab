/*
 * Fetches one enrollment message with an HTTP GET and parses the JSON body into the Message
 * subtype that MessageParser picks. A non-OK answer becomes a GetMessageException built from the
 * text supplied by Messages. Any other failure is wrapped with the URL in its message.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.enrollment.messages.Message;
import com.fenletix.onetouch.enrollment.messages.MessageParser;

public class GetMessage {

	private final Logger logger;

	public GetMessage(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Headers are passed as a flat name/value array. GetMessageException is rethrown unchanged so
	 * the status error keeps its own message instead of being rewrapped by the generic catch.
	 */
	public Message getMessage(ConnectionFactory connectionFactory, String url) throws GetMessageException {
		try {
			String[] requestHeaders = new String[] {
				"Content-Type", "application/json"
			};

			logger.info("GetMessage from url: " + url);
			ConnectionResult connectionResult = connectionFactory.getConnection().get(
				url,
				null,
				requestHeaders);

			if (connectionResult.getStatusCode() != StatusCode.OK)
				throw new GetMessageException(Messages.errorMessageInvalidResponseCode(connectionResult.getStatusCode()));

			Message message = MessageParser.parseJson(connectionResult.getData());

			logger.info("GetMessage OK - " + message.getClass().getSimpleName());
			return message;
		} catch (GetMessageException e) {
			throw e;
		} catch (Exception e) {
			throw new GetMessageException("Unable to get message for url: " + url, e);
		}
	}
}
