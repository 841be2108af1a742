package galdelia;

/**
 * Declares an empty class with no members.
 */
public class Static {
}
