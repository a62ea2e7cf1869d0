// Stand-in for Chartboost's errors (not rebuilt).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { INTERNET_UNAVAILABLE, NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }
}
