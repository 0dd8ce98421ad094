// Stand-in for the Chartboost SDK errors (com.chartboost.sdk.Model.CBError): the error kinds
// passed to the delegate.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBClickError {
		URI_INVALID,
		INTERNAL
	}

	public enum CBImpressionError {
		NO_AD_FOUND,
		INTERNAL
	}
}
