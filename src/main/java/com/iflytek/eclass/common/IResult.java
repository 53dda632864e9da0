/*
 * Shared int result codes: 0 means success and -1 means failure.
 */
package com.iflytek.eclass.common;

public interface IResult {
	
	static final int RESULT_OKAY = 0;
	
	static final int RESULT_FAIL = -1;
	
}
