// Stand-in for RxJava's Disposable (obfuscated name).
package unnamed;

import io.reactivex.disposables.Disposable;

public interface Subscription extends Disposable {
}
