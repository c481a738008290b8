/*
 * Callback that receives a key's text for insertion.
 */
package com.pelreno.keyboard;

public interface OnCharacterEnteredListener {
    void characterEntered(String sCharacter);
}
