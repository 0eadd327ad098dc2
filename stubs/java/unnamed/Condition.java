// Stand-in for RxJava's Predicate (obfuscated name).
package unnamed;

import io.reactivex.functions.Predicate;

public interface Condition<T> extends Predicate<T> {
}
