package net.jokubasdargis.rxbus;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Stand-in for the rxbus library's Android bus (not served by the registry): one RxJava 1
 * subject per queue; subscribers get the values published after they subscribed, on the main
 * thread unless a scheduler is given. Written from the SDK's callers; only the members they use.
 */
public final class AndroidRxBus {

    private final Map<Queue<?>, Subject<Object, Object>> subjects = new HashMap<>();

    private AndroidRxBus() {
    }

    public static AndroidRxBus create() {
        return new AndroidRxBus();
    }

    public <T> void publish(Queue<T> queue, T value) {
        subject(queue).onNext(value);
    }

    public <T> Subscription subscribe(Queue<T> queue, Observer<T> observer) {
        return subscribe(queue, observer, AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public <T> Subscription subscribe(Queue<T> queue, Observer<T> observer, Scheduler scheduler) {
        return subject(queue).observeOn(scheduler).subscribe((Observer<Object>) observer);
    }

    private synchronized Subject<Object, Object> subject(Queue<?> queue) {
        Subject<Object, Object> subject = subjects.get(queue);
        if (subject == null) {
            subject = new SerializedSubject<>(PublishSubject.create());
            subjects.put(queue, subject);
        }
        return subject;
    }
}
