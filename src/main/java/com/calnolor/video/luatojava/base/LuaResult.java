package com.calnolor.video.luatojava.base;

import org.json.JSONObject;

/**
 * Result of a Lua feature call: a status and an optional message (text or JSON object).
 */
public class LuaResult {
	public enum Status {
		OK, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final Object message;

	public LuaResult(Status status) {
		// The cast selects the private constructor; a bare null would be ambiguous between the
		// String and JSONObject overloads.
		this(status, (Object) null);
	}

	public LuaResult(Status status, String message) {
		// Without the cast this call would resolve back to this same constructor.
		this(status, (Object) message);
	}

	public LuaResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private LuaResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	/** The message as text: the string, the JSON text, or "" when there is none. */
	public String getMessage() {
		return message == null ? "" : message.toString();
	}
}
