package com.zaldania.aeryonconnect.datasources;

import java.util.Objects;

public class Tuple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    /**
     * Constructor for a Tuple.
     *
     * Note that convenience method create(Object,Object,Object) allows for
     * elegant type-safe construction of a Tuple.
     *
     * @param first  the first object in the Tuple, may be null.
     * @param second the second object in the Tuple, may be null.
     * @param third  the third object in the Tuple, may be null.
     * @see #create(Object, Object, Object)
     */
    public Tuple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Checks the three objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     *
     * @param o the {@link Tuple} to which this one is to be checked for equality
     * @return true if the underlying objects of the Tuple are all considered
     * equals()
     */
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and any Pair. Type arguments are erased, so only the three
        // elements decide equality.
        if (!(o instanceof Tuple)) {
            return false;
        }
        Tuple t = (Tuple) o;
        // Objects.equals lets each element be null, as long as it is null in both tuples.
        return Objects.equals(t.first, this.first) &&
                Objects.equals(t.second, this.second) &&
                Objects.equals(t.third, this.third);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     *
     * @return a hashcode of the Tuple
     */
    @Override
    public int hashCode() {
        // XOR of all three hashes, with null counting as 0. Element order does not change the
        // result, and equal elements cancel out. For example, Tuple(x, x, y) hashes the same as y
        // alone.
        int result = (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
        return result ^ (third == null ? 0 : third.hashCode());
    }

    /**
     * Convenience method for creating an appropriately typed Tuple.
     *
     * @param a the first object in the Tuple
     * @param b the second object in the Tuple
     * @param c the third object in the Tuple
     * @param <A> the type of the first object in the Tuple
     * @param <B> the type of the second object in the Tuple
     * @param <C> the type of the third object in the Tuple
     * @return a Tuple that is templatized with the types of a, b, and c
     */
    public static <A, B, C> Tuple<A, B, C> create(A a, B b, C c) {
        return new Tuple<>(a, b, c);
    }
}
