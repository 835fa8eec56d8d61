/*
 * Declares Action, a class with no fields or methods.
 */
package com.xd.sdk.common.model;

public class Action {
}
