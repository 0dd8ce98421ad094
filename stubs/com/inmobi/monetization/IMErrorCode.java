// Stand-in for the InMobi SDK error codes (com.inmobi.monetization.IMErrorCode).
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL,
	INTERNAL_ERROR
}
