/*
 * An immutable holder of one PlayerController reference, set at construction.
 */
package com.mivorio.dev184849.app277480;

public final class PlayerRef {

    final PlayerController controller;

    public PlayerRef(PlayerController controller) {
        this.controller = controller;
    }
}
