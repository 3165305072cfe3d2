/*
 * Checked exception for request failures that can carry a TaskResultCode naming the kind of
 * failure; TryCatchWrapRunner copies that code into its result.
 */
package com.elvario.havoc.net;

import java.io.Serializable;

public class NetworkException extends Exception implements Serializable {
	private static final long serialVersionUID = -519638538214334215L;
	
	/**
	 * Null when built with the message-only constructor.
	 */
	private TaskResultCode errorCode = null;

	public NetworkException(String detailMsg) {
		super(detailMsg);
	}

	public NetworkException(TaskResultCode errorCode, String detailMsg) {
		super(detailMsg);
		this.errorCode = errorCode;
	}

	public NetworkException(TaskResultCode errorCode, String detailMsg,
			Throwable throwable) {
		super(detailMsg, throwable);
		this.errorCode = errorCode;
	}

	public TaskResultCode getErrorCode() {
		return this.errorCode;
	}
}
