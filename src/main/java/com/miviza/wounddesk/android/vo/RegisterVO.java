/*
 * Serializable holder for registration details (name, id, domain, key and secret). All of them are
 * null until the five-argument constructor or direct assignment sets them, and null again after
 * clear.
 */
package com.miviza.wounddesk.android.vo;

import java.io.Serializable;

public class RegisterVO implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	public String				registerName		= null;
	public String				registerID			= null;
	public String				registerKey			= null;
	public String				registerSecret		= null;
	public String				registerDomain		= null;
	
	public RegisterVO()
	{
		
	}
	
	/**
	 * The parameter order (name, id, domain, key, secret) differs from the field declaration
	 * order, so positional callers must follow this list.
	 */
	public RegisterVO(String name, String id, String domain, String key,
			String secret)
	{
		this.registerName = name;
		this.registerID = id;
		this.registerDomain = domain;
		this.registerKey = key;
		this.registerSecret = secret;
	}
	
	public void clear()
	{
		this.registerName = null;
		this.registerID = null;
		this.registerDomain = null;
		this.registerKey = null;
		this.registerSecret = null;
	}
	
	@Override
	public String toString()
	{
		return "registerName: " + registerName + "\nregisterID: "
				+ registerID + "\nregisterDomain: " + registerDomain
				+ "\nregisterKey: " + registerKey + "\nregisterSecret: "
				+ registerSecret + "\n";
	}
	
}
