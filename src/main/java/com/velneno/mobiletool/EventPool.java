/*
 * Provides a small observer mechanism. OperateManager keeps a set of listeners, and fireOperate
 * wraps one payload in an OperateEvent and passes it to each listener's Operate.
 * OperateEventListener is a do-nothing base that callers subclass anonymously. Every type except
 * the interface is an inner class, so it needs an enclosing instance, as in new EventPool().new
 * OperateManager().
 */
package com.velneno.mobiletool;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

public class EventPool {
	public class OperateEvent extends EventObject {
		private Object para;

		public OperateEvent(Object source, Object para) {
			super(source);
			this.para = para;
		}

		public void setPara(String para) {
			this.para = para;
		}

		public Object getPara() {
			return para;
		}

	}

	public class OperateEventListener implements OperateListener {
		public void Operate(OperateEvent Event) {
		}
	}

	public interface OperateListener extends EventListener {
		void Operate(OperateEvent Event);
	}

	public class OperateManager {
		/**
		 * Created on the first add; being a HashSet, a listener added twice is held once and the
		 * call order is unspecified.
		 */
		private Collection<OperateListener> listeners;

		public void addOperateListener(OperateListener listener) {
			if (listeners == null) {
				listeners = new HashSet<>();
			}
			listeners.add(listener);
		}

		public void removeOperateListener(OperateListener listener) {
			if (listeners != null)
				listeners.remove(listener);
		}

		public void fireOperate(Object para) {
			// If no listener was ever added, nothing is built or called.
			if (listeners != null) {
				OperateEvent Event = new OperateEvent(this, para);
				notifyListeners(Event);
			}
		}

		private void notifyListeners(OperateEvent Event) {
			OperateListener listener;

			for (Iterator<OperateListener> iter = listeners.iterator(); iter
					.hasNext();) {
				listener = iter.next();
				// A null listener can sit in the HashSet, so it is skipped here.
				if (listener != null) {
					listener.Operate(Event);
				}
			}
		}

	}
}
