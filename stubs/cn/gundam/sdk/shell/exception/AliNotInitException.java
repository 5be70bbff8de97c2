/* Stand-in for the UC game SDK's exception: a call before init. */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
