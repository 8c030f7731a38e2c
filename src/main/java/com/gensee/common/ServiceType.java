/*
 * Names two service kinds, WEBCAST and TRAINING, with ordinals 0 and 1.
 */
package com.gensee.common;

public enum ServiceType {
    WEBCAST, TRAINING
}
