package com.jalvilio;

/**
 * 协议版本基类(协议名、主版本号、次版本号)：即 org.apache.http.ProtocolVersion
 */
public class VersionInfo extends org.apache.http.ProtocolVersion {

	private static final long serialVersionUID = 3295736209826545213L;

	public VersionInfo(String protocol, int major, int minor) {
		super(protocol, major, minor);
	}
}
