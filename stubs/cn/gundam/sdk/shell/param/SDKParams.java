/* Stand-in for the UC game SDK's parameters: named values. */
package cn.gundam.sdk.shell.param;

import java.util.TreeMap;

public class SDKParams extends TreeMap<String, Object> {
}
