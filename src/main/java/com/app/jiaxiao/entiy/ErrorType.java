package com.app.jiaxiao.entiy;

/** Why a task gave no result: a code and a message for the user. */
public class ErrorType {
	public final int code;
	public final String message;

	public ErrorType(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
