package com.zaldania.aeryonconnect.datasources;

import java.util.Objects;

public class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair, may be null.
     * @param second the second object in the Pair, may be null.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     *
     * @param o the {@link Pair} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered
     * equals()
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. Type arguments are erased, so two pairs with equal
        // elements are equal whatever their declared types.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair t = (Pair) o;
        // Objects.equals lets an element be null, as long as it is null in both pairs.
        return Objects.equals(t.first, this.first) &&
                Objects.equals(t.second, this.second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     *
     * @return a hashcode of the Pair
     */
    @Override
    public int hashCode() {
        // The hash is the XOR of both element hashes, with null counting as 0. So Pair(a, b) and
        // Pair(b, a) hash the same, and Pair(x, x) hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    /**
     * Convenience method for creating an appropriately typed Pair.
     *
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @param <A> the type of the first object in the Pair
     * @param <B> the type of the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<>(a, b);
    }
}
