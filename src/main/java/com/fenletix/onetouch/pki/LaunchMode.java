/*
 * Launch mode kept as three singleton instances compared by identity. It is read from JSON through
 * parse and written through LaunchModeSerializer.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.StringUtils;

@JsonSerialize(using=LaunchModeSerializer.class)
public class LaunchMode 
{
	public final static LaunchMode OTHER = new LaunchMode();
	public final static LaunchMode LINK = new LaunchMode();
	public final static LaunchMode QR = new LaunchMode();
	
	private final static String LINK_VALUE = "link";
	private final static String QR_VALUE = "qr";
	private final static String OTHER_VALUE = "other";
	
	public LaunchMode()
	{
	}
	
	@JsonCreator
	public static LaunchMode parse(String value)
	{
		// Matching ignores case, so "QR" and "qr" both give QR. Any other text gives OTHER.
		if (StringUtils.equalsIgnoreCase(LINK_VALUE, value))
			return LINK;
		else if (StringUtils.equalsIgnoreCase(QR_VALUE, value))
			return QR;
		else
			return OTHER;
	}

	public String toString()
	{
		if (LINK == this)
			return LINK_VALUE;
		else if (QR == this)
			return QR_VALUE;
		else
			return OTHER_VALUE;
	}
}
