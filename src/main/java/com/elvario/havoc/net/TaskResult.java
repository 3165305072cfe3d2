/*
 * Pairs a value with a TaskResultCode; the code starts as UN_KNOWN and the value as null until a
 * caller such as TryCatchWrapRunner sets them.
 */
package com.elvario.havoc.net;

public class TaskResult<T> {

	private T value = null;
	private TaskResultCode retCode = TaskResultCode.UN_KNOWN;
	
	public TaskResult(){
		
	}
	
	public TaskResult(TaskResultCode result){
		this.retCode = result;
	}
	
	public TaskResultCode getRetCode() {
		return retCode;
	}

	public T getValue() {
		return value;
	}

	public void setRetCode(TaskResultCode retCode) {
		this.retCode = retCode;
	}

	public void setValue(T value) {
		this.value = value;
	}
	
}
