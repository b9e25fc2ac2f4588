/*
 * Holds one shared PrivateConstructorTag, created when this holder first loads.
 */
package com.mivorio.dev184849.app277480;

final class ConstructorTagHolder
{
    public static final PrivateConstructorTag INSTANCE = new PrivateConstructorTag((byte) 0);
}
