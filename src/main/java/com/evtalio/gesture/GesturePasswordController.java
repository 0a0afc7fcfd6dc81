/*
 * Empty class that declares no members or behaviour.
 */
package com.evtalio.gesture;

public class GesturePasswordController {
}
