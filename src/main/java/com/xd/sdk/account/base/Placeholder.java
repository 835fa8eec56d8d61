package com.xd.sdk.account.base;

/**
 * Empty final class with no members or behaviour.
 */
public final class Placeholder {}
