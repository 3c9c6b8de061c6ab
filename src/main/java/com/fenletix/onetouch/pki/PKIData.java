/*
 * Holds a certificate and key pair as strings, read from and written to JSON. It derives expiry
 * from the certificate's not-after time and builds an RSAKeyPair from the two keys.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class PKIData 
{
	public String certificate;
	public String private_key;
	public String public_key;
	
	public static PKIData parseJson(byte [] json) throws JsonParserException
	{
		return (new JsonParser()).parse(json, PKIData.class);
	}
	
	public String toJson() throws JsonParserException
	{
		return (new JsonParser()).toJson(this);
	}
	
	public RSAKeyPair toRSAKeyPair()
	{
		return new RSAKeyPair(private_key, public_key);
	}

	/**
	 * JsonIgnore keeps these derived values out of the JSON written by toJson.
	 */
	@JsonIgnore 
	public boolean hasExpired(long nowTimeMillis)
	{
		return nowTimeMillis > expireTime();
	}
	
	@JsonIgnore 
	public long expireTime()
	{
		try
		{
			return (new Certificate(certificate)).getNotAfterMillis();
		}
		catch (Exception e)
		{
		}
		// Any failure reading the certificate gives 0, which lies in the past, so hasExpired and
		// the polling worker treat the data as expired.
		return 0;
	}
}
