/*
 * Holds the result of a device root check, a rooted flag and an optional description, and converts
 * it to and from JSON through JsonParser.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalse;

public class RootStatus
{
	public TrueFalse rooted;
	public String description;

	/**
	 * Defaults mean not rooted and no description; headersToRootStatus returns this when no header
	 * matches.
	 */
	public RootStatus()
	{
		rooted = TrueFalse.FALSE;
		description = null;
	}

	public static RootStatus parseJson(byte[] jsonData) throws JsonParserException
	{
		return new JsonParser().parse(jsonData, RootStatus.class);
	}

	public String toJson() throws JsonParserException
	{
		return new JsonParser().toJson(this);
	}
}
