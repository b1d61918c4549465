/*
 * One-method contract that ToastUtil accepts as the source of a short message.
 */
package com.my.ggjmly.util;

/** Something that can show a short message to the user (a screen, a dialog, a synthesizer). */
public interface ToastHost {
    void toast(CharSequence content);
}
