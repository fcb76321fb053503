/*
 * An empty public class that declares no fields, methods or constructors.
 */
package com.aldaro.pbx.cc.server.manager;

public class CCUtils {
}
