package app.resources;

import java.util.Arrays;

/**
 * Appends an element to a partly filled array, growing it (doubling, at least to 8) when it is full.
 * The array returned may be a new one, so callers keep using the returned array.
 */
final class ArrayInsertion {

    private static int grownSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }

    static int[] appendInt(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            array = Arrays.copyOf(array, grownSize(currentSize));
        }
        array[currentSize] = element;
        return array;
    }

    static <T> T[] appendArray(T[] array, int currentSize, T element) {
        if (currentSize + 1 > array.length) {
            array = Arrays.copyOf(array, grownSize(currentSize));
        }
        array[currentSize] = element;
        return array;
    }
}
