/*
 * Two states that tell an annotation callback whether an annotation was added or deleted.
 */
package com.gensee.doc;

public enum OnAnnoDataStatus {
    ADD, DEL
}
