/*
 * A bounded FIFO over a ConcurrentLinkedDeque. Adds append at the tail and then drop items from
 * the head until the size is within capacity. Readers peek or iterate without taking the lock.
 */
package com.didichuxing.omega.sdk.common.utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps the newest capacity items; iteration is safe while other threads add.
 */
public class BoundedLinkedQueue<E> implements Iterable<E> {
    private final int capacity;
    private final ConcurrentLinkedDeque<E> items = new ConcurrentLinkedDeque<E>();

    public BoundedLinkedQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Synchronized so two adds cannot trim at once. Note that size() walks the whole deque, so
     * each add costs time in proportion to capacity.
     */
    public synchronized void add(E e) {
        items.addLast(e);
        while (items.size() > capacity) {
            items.pollFirst();
        }
    }

    public E getLast() {
        return items.peekLast();
    }

    public Iterator<E> descendingIterator() {
        return items.descendingIterator();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }
}
