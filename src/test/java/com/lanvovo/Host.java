/*
 * Stands in for what a device supplies to the game in tests. GL is a dynamic proxy over GL10, and
 * waitFor polls a condition while draining the main looper. touch sends a tap, while find and
 * field reach into view trees and private fields for assertions.
 */
package com.lanvovo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the host does for the tests: a GL10 that draws nothing (Robolectric makes no GL surface),
 * waiting on other threads while the main looper runs, touches, and lookups in view trees.
 */
public class Host {
	/**
	 * Every GL10 call is answered without drawing. Boolean, int and float returns get false, 0 and
	 * 0f, and any other return type gets null, which covers void methods and object results.
	 */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
		Class<?> type = method.getReturnType();
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		return null;
	});

	/**
	 * The condition is checked right after each idle, so work posted to the main thread from other
	 * threads counts. The loop polls every 20 ms and gives up with an AssertionError after 15
	 * seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	public static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant and at 10, 10 in view coordinates make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		// Searches depth first, root before children and children in index order; the first match
		// wins, and null means there is none.
		if (type.isInstance(root) && test.test((T) root)) return (T) root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws ReflectiveOperationException {
		// Walks from the runtime class up through its superclasses, so private fields declared in
		// a parent are found, and a field redeclared in a subclass hides the parent's. The cast is
		// unchecked, so a wrong T fails at the caller.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
