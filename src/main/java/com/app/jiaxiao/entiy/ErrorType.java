package com.app.jiaxiao.entiy;

/** Set on a task that gave no result; nothing reads its code or message. */
public class ErrorType {
	/**
	 * BaseTask only checks whether one was set.
	 */
	public ErrorType(int code, String message) {
	}
}
