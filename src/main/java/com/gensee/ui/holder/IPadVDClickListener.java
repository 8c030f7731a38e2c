/*
 * Adds nothing to IVDClickListener; it gives the same callbacks a separate type.
 */
package com.gensee.ui.holder;

public interface IPadVDClickListener extends IVDClickListener {
}
