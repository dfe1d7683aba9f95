/*
 * Declares a public final class with no members.
 */
package io.nats.client;

public final class Predicate$$ExternalSyntheticBackport0 {
}
