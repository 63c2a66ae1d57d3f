/*
 * Stand-in for the native game libmxddz (C++, not part of this repository): the Robolectric shadows of the
 * native methods of AndroidApi, AndroidApiSdk and AndroidApiMX hand each call here. Every call is recorded
 * with its arguments; a method that returns a value answers what was set with answer(), else the default a
 * missing native gives (null).
 */
package com.pelranor.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeGame {

	private static final List<Object[]> calls = new ArrayList<>();
	private static final Map<String, String> answers = new ConcurrentHashMap<>();

	private NativeGame() {
	}

	static String call(String name, Object... args) {
		synchronized (calls) {
			Object[] call = new Object[args.length + 1];
			call[0] = name;
			System.arraycopy(args, 0, call, 1, args.length);
			calls.add(call);
			calls.notifyAll();
		}
		return answers.get(name);
	}

	/** The answer the game gives to the next calls of a native method that returns a String. */
	public static void answer(String name, String value) {
		if (value == null)
			answers.remove(name);
		else
			answers.put(name, value);
	}

	/** The arguments of each call of that native method, oldest first. */
	public static List<List<Object>> calls(String name) {
		List<List<Object>> result = new ArrayList<>();
		synchronized (calls) {
			for (Object[] call : calls)
				if (call[0].equals(name))
					result.add(Arrays.asList(call).subList(1, call.length));
		}
		return result;
	}

	/** Waits up to timeoutMs for a call of that native method from another thread; returns its arguments or null. */
	public static List<Object> awaitCall(String name, long timeoutMs) throws InterruptedException {
		long end = System.nanoTime() + timeoutMs * 1000000L;
		synchronized (calls) {
			while (true) {
				List<List<Object>> found = calls(name);
				if (!found.isEmpty())
					return found.get(found.size() - 1);
				long left = (end - System.nanoTime()) / 1000000L;
				if (left <= 0)
					return null;
				calls.wait(left);
			}
		}
	}

	public static List<String> log() {
		List<String> result = new ArrayList<>();
		synchronized (calls) {
			for (Object[] call : calls)
				result.add(call[0] + Arrays.asList(call).subList(1, call.length).toString());
		}
		return result;
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
		answers.clear();
	}
}
