/*
 * Adds only getKey to what h_2 declares.
 */
package y1;

/**
 * Element of a context, itself a context; {@code getKey} is the key it is found under.
 */
public interface f_2 extends h_2 {
    g_2 getKey();
}
