package unnamed;

/**
 * Base class of numbers.Warmup; it has no members of its own.
 */
public class a {

    public a() {
    }
}
