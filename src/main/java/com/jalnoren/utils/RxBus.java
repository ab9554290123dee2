/*
 * Event bus built on one PublishSubject wrapped in a SerializedSubject, so posts from several
 * threads are delivered one at a time. Each post is a {tag, content} pair. toObservable keeps the
 * pairs whose tag matches and emits only the content. A publish subject delivers only the posts
 * made after a subscriber subscribes.
 */
package com.jalnoren.utils;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：按标签发送消息，订阅者按标签接收
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object[], Object[]> bus = new SerializedSubject<>(PublishSubject.<Object[]>create());

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(String tag, Object content) {
        bus.onNext(new Object[]{tag, content});
    }

    /** 标签为 tag 的消息 */
    public Observable<Object> toObservable(final String tag) {
        return bus.filter(new Func1<Object[], Boolean>() {
            @Override
            public Boolean call(Object[] event) {
                return tag.equals(event[0]);
            }
        }).map(new Func1<Object[], Object>() {
            @Override
            public Object call(Object[] event) {
                return event[1];
            }
        });
    }
}
