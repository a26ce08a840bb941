/*
 * Interface with a single method for asking the platform layer to refresh ads.
 */
package com.syvevia.minesweeper;

public interface IAdHandler {
    public void updateAds();
}
