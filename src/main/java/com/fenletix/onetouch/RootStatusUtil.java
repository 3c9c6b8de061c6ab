/*
 * Packs a RootStatus into one header name-value pair whose value is its JSON in Base64, and reads
 * it back from a flat array of alternating keys and values.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;

public class RootStatusUtil
{
	final static String ROOT_STATUS_HEADER = "X-PhxID-Root-Detection-Status";

	/**
	 * Returns a two-element array holding the fixed header name and then the Base64 of the status
	 * JSON.
	 */
	public static String[] rootStatusToHeaders(RootStatus rootStatus)
	{
		String rootStatusJson = rootStatus.toJson();
		String rootStatusBase64 = Base64.encode(rootStatusJson.getBytes());

		return new String[]{ROOT_STATUS_HEADER, rootStatusBase64};
	}

	/**
	 * With [k1, v1, k2, v2] it checks k1 and then k2, ignoring case, and decodes the value of the
	 * first match.
	 */
	public static RootStatus headersToRootStatus(String[] headers)
	{
		// Headers length should be even number because it includes both key and value
		if (!isEven(headers.length))
		{
			throw new RuntimeException("Headers length should be even");
		}

		for (int i = 0; i < headers.length; i = i + 2)
		{
			String key = headers[i];
			String value = headers[i + 1];

			if (StringUtils.equalsIgnoreCase(ROOT_STATUS_HEADER, key))
			{
				return RootStatus.parseJson(Base64.decode(value));
			}
		}

		// When no key matches, the default not-rooted status is returned.
		return new RootStatus();
	}

	private static boolean isEven(int number)
	{
		return number % 2 == 0;
	}
}
