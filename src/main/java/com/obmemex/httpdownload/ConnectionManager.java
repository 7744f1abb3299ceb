/*
 * One shared instance comes from getInstance(); push() and didComplete() lock it, so the active
 * list is changed by one thread at a time.
 */
package com.obmemex.httpdownload;

import java.util.ArrayList;

/**
 * Runs each pushed HttpConnection on a worker thread of its own and keeps the running ones until
 * they report completion.
 */
public class ConnectionManager {

	private static ConnectionManager instance;

	private ArrayList<HttpConnection> active = new ArrayList<HttpConnection>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(HttpConnection connection) {
		active.add(connection);
		new Thread(connection).start();
	}

	public synchronized void didComplete(HttpConnection connection) {
		// Each connection must call this when done; otherwise it stays in the list.
		active.remove(connection);
	}
}
