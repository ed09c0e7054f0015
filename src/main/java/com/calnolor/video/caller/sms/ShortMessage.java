package com.calnolor.video.caller.sms;

import com.calnolor.video.caller.Employee;

/**
 * 短信: one received short message with its sender and receive time (ms).
 */
public class ShortMessage {
	private Employee employee;
	private String message;
	private Long time;

	/**
	 * time is a boxed Long and may be null, so callers that unbox it must check first.
	 */
	public ShortMessage(Employee employee, String message, Long time) {
		this.employee = employee;
		this.message = message;
		this.time = time;
	}

	public Employee getEmployee() {
		return employee;
	}

	public String getMessage() {
		return message;
	}

	public Long getTime() {
		return time;
	}
}
