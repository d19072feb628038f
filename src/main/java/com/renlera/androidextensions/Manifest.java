/*
 * Empty final class with no members, state or behavior.
 */
package com.renlera.androidextensions;

public final class Manifest
{
}
