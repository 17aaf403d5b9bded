package com.welmelio.read.qukan.api;

/**
 * How a request failed: no connection, an HTTP status other than 200, or a body that won't parse.
 */
public enum ErrorCode {
	NetworkError, ServerError, DataError
}
