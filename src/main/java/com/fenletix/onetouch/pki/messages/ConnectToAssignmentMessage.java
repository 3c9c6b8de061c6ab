/*
 * Message of type "connect-to-assignment" that carries an assignment id and a launch mode, with
 * JSON conversion in both directions.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.pki.LaunchMode;

public class ConnectToAssignmentMessage {

	public static final String MESSAGE_TYPE = "connect-to-assignment";
	public String type = MESSAGE_TYPE;
	public Data data = new Data();
	
	/**
	 * Defaults to an empty id and LaunchMode.OTHER when nothing is set.
	 */
	public class Data {
		public String id = "";
		public LaunchMode launch_mode = LaunchMode.OTHER;
	}
	
	public static ConnectToAssignmentMessage parseJson(byte[] bytes) throws JsonParserException {
		return new JsonParser().parse(bytes, ConnectToAssignmentMessage.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}
}
