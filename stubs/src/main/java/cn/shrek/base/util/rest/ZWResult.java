/*
 * Stand-in for the cn.shrek.base ZWResult: the parsed response body of a ZWAsyncTask request.
 */
package cn.shrek.base.util.rest;

public class ZWResult<T> {
    public T bodyObj;
}
