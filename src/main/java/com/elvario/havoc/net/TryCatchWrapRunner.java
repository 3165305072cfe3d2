/*
 * Runs the subclass's run and turns its outcome into a TaskResult. Success gives the value with
 * OK, and a ParseException gives PARSE_ERROR. A NetworkException gives the exception's own code.
 */
package com.elvario.havoc.net;

import java.text.ParseException;

public abstract class TryCatchWrapRunner<T> {

	public TaskResult<T> excute() {
		TaskResult<T> result = new TaskResult<T>();
		try {
			T t = run();
			result.setValue(t);
			result.setRetCode(TaskResultCode.OK);
		} catch (ParseException e) {

			result.setRetCode(TaskResultCode.PARSE_ERROR);

		} catch (NetworkException e) {

			if (e.getErrorCode() == TaskResultCode.NO_CONNECTION) {
				result.setRetCode(e.getErrorCode());
			} else {
				result.setRetCode(e.getErrorCode());
			}
		}

		return result;
	}

	public abstract T run() throws ParseException, NetworkException;
}
