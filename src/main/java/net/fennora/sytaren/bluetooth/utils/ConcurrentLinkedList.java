/*
 * A LinkedList whose add, addFirst, isEmpty and poll each run under one public ReentrantLock, so
 * threads using those four calls do not interleave inside the list. Other inherited methods are
 * not overridden and take no lock; because the lock is reentrant, a caller can hold mLock across
 * several of these calls.
 */
package net.fennora.sytaren.bluetooth.utils;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConcurrentLinkedList<E> extends LinkedList<E> {
    public Lock mLock = new ReentrantLock();

    @Override
    public boolean add(E object) {
        try {
            mLock.lock();
            return  super.add(object);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void addFirst(E object) {
        try {
            mLock.lock();
            super.addFirst(object);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        try {
            mLock.lock();
            return super.isEmpty();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public E poll() {
        try {
            mLock.lock();
            return super.poll();
        } finally {
            mLock.unlock();
        }
    }
}
