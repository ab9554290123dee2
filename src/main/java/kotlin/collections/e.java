/*
 * Exposes Arrays.asList, a fixed-size List view that writes through to the array.
 */
package kotlin.collections;

import java.util.Arrays;
import java.util.List;

class e {

    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
