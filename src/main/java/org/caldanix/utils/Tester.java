package org.caldanix.utils;

/**
 * A single-method predicate: test reports whether the given object passes.
 */
public interface Tester {
    public boolean test(Object obj);
}
