/*
 * Outcome kinds for a task, carried by TaskResult and NetworkException.
 */
package com.elvario.havoc.net;

public enum TaskResultCode {
	OK, NO_CONNECTION, TIME_OUT, HTTP_ERROR, DATA_ERROR, PARSE_ERROR, UN_KNOWN
}
