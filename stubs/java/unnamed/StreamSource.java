// Stand-in for RxJava's ObservableSource (obfuscated name).
package unnamed;

import io.reactivex.ObservableSource;

public interface StreamSource<T> extends ObservableSource<T> {
}
