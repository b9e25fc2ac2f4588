/*
 * Empty marker interface; PlayerController keeps a private field of this type.
 */
package com.mivorio.dev184849.app277480;

public interface StateListener {
}
