/*
 * Empty interface with no methods; it only tags the types that implement it.
 */
package com.jalvilio;

public abstract interface Marker
{
}
