/*
 * Unchecked exception that ApiRequester's error handler reports as code 20008.
 */
package com.zaltatro.sdk.protocol;

public class ApiException extends RuntimeException{
}
