/*
 * Stand-in for the cn.shrek.base NetworkAvailableException: raised by ZWAsyncTask when the device has
 * no connected network.
 */
package cn.shrek.base.exception;

public class NetworkAvailableException extends Exception {
    public NetworkAvailableException(String message) {
        super(message);
    }
}
