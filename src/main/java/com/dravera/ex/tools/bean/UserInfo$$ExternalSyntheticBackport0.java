/*
 * Declares an empty final class in the bean package, with no fields or methods.
 */
package com.dravera.ex.tools.bean;

public final class UserInfo$$ExternalSyntheticBackport0
{
}
