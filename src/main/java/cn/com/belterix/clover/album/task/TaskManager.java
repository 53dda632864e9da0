package cn.com.belterix.clover.album.task;

import java.util.Observable;

/**
 * Tasks added as observers are all cancelled by cancelAll.
 */
public class TaskManager extends Observable {

	private static final TaskManager instance = new TaskManager();

	public static TaskManager getInstance() {
		return instance;
	}

	public synchronized void cancelAll() {
		setChanged();
		notifyObservers();
		deleteObservers();
	}
}
