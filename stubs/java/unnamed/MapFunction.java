// Stand-in for RxJava's Function (obfuscated name).
package unnamed;

import io.reactivex.functions.Function;

public interface MapFunction<T, R> extends Function<T, R> {
}
