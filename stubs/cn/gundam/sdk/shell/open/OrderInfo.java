/* Stand-in for the UC game SDK's order info, handed to the pay events. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
