/*
 * Checks that OperateManager hands a fired value to every added listener and, after a listener is
 * removed, only to the rest.
 */
package com.velneno.mobiletool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EventPoolTest {
	@Test
	public void fireOperateReachesAddedListenersOnly() {
		final List<String> heard = new ArrayList<>();
		EventPool pool = new EventPool();
		// OperateManager is an inner class, so it needs a pool instance.
		EventPool.OperateManager manager = pool.new OperateManager();
		EventPool.OperateListener first = event -> heard.add("first " + event.getPara());
		EventPool.OperateListener second = event -> heard.add("second " + event.getPara());
		manager.addOperateListener(first);
		manager.addOperateListener(second);

		manager.fireOperate(42);
		// Compared as a set, so call order goes unchecked.
		assertEquals(Set.of("first 42", "second 42"), new HashSet<>(heard));

		manager.removeOperateListener(first);
		heard.clear();
		manager.fireOperate(7);
		assertEquals(List.of("second 7"), heard);
	}
}
