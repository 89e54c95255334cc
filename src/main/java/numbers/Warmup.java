/*
 * Declares an empty package-private subclass of unnamed.a, created once by the Texts static
 * initializer.
 */
package numbers;

final class Warmup extends unnamed.a {
}
