/*
 * Declares an empty final class with no fields or methods.
 */
package se.lanledor.utils;

public final class R$id {}
