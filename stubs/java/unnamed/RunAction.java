// Stand-in for RxJava's Action (obfuscated name).
package unnamed;

import io.reactivex.functions.Action;

public interface RunAction extends Action {
}
