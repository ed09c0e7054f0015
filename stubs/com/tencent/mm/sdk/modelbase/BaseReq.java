package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a request
 * sent to WeChat. Only the members the project uses.
 */
public abstract class BaseReq {
	/** Caller's id for the request, echoed in the response. */
	public String transaction;
}
