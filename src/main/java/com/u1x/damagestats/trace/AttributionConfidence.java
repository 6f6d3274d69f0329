/*
 * Levels of certainty for an attribution: exact, inferred or unknown.
 */
package com.u1x.damagestats.trace;

public enum AttributionConfidence {
    EXACT,
    INFERRED,
    UNKNOWN
}
