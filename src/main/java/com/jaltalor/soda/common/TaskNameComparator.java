package com.jaltalor.soda.common;

/**
 * Orders tasks by the name the task list shows, ignoring case: the task's name, or its project's
 * name when the task has none.
 */
public class TaskNameComparator implements GeneralUtils.Comparator {

	public int compare(Object a, Object b) {
		return displayName((Task) a).compareTo(displayName((Task) b));
	}

	private static String displayName(Task task) {
		String name = task.getName();
		if (name.length() == 0)
			name = task.getProject().getProjectName();
		return name.toLowerCase();
	}
}
