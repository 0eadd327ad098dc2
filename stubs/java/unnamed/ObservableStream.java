// Stand-in for RxJava's Observable (obfuscated name): an Observable over a source, with the overloads taking the renamed types.
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

public class ObservableStream<T> extends Observable<T> implements StreamSource<T> {
  final ObservableSource<T> source;

  public ObservableStream(ObservableSource<T> source) {
    this.source = source;
  }

  @Override
  protected void subscribeActual(Observer<? super T> observer) {
    source.subscribe(observer);
  }

  public static ObservableStream<Long> timer(long delay, TimeUnit unit) {
    return new ObservableStream<>(Observable.timer(delay, unit));
  }

  public final ObservableStream<T> filter(Condition<? super T> condition) {
    return new ObservableStream<>(super.filter(condition));
  }

  public final ObservableStream<T> takeWhile(Condition<? super T> condition) {
    return new ObservableStream<>(super.takeWhile(condition));
  }

  public final <R> ObservableStream<R> flatMap(MapFunction<? super T, ? extends StreamSource<? extends R>> mapper) {
    return new ObservableStream<>(super.flatMap(mapper));
  }

  public final ObservableStream<T> retryWhen(
      MapFunction<? super ObservableStream<Throwable>, ? extends StreamSource<?>> handler) {
    return new ObservableStream<>(super.retryWhen(errors -> handler.apply(new ObservableStream<>(errors))));
  }
}
