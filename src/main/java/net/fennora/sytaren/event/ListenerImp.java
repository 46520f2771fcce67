package net.fennora.sytaren.event;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class ListenerImp<T> implements IListener<T> {

   @NonNull
   public final Set<T> listeners = new HashSet<>();

   @NonNull
   public final Object lock = new Object();

   @Override
   public void addListener(T listener) {
      synchronized (lock) {
         listeners.add(listener);
      }
   }

   @Override
   public void removeListener(T listener) {
      synchronized (lock) {
         listeners.remove(listener);
      }
   }

   public void notifyAll(Publisher<T> publisher) {
      synchronized (lock) {
         for (Object listener : listeners.toArray()) {
            publisher.publish((T) listener);
         }
      }
   }

}
