package y1;

/**
 * Key of a context element: a context holds at most one element for each key.
 */
public interface g_2 {
}
