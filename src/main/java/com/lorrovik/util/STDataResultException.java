/*
 * Wraps an STDataResult in a checked exception; a null result is replaced by a new err() result.
 */
package com.lorrovik.util;

public class STDataResultException extends Exception{
	
	STDataResult result;
	
	public STDataResultException(STDataResult result) {
		setResult(result);
	}
	
	public STDataResult getResult() {return result;}
	public STDataResultException setResult(STDataResult result) {this.result = null==result?STDataResult.err():result;return this;}
	
}
