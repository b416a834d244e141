package org.lorvotec.geowerks.eqis.app;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

/**
 * Knows the project folder: the one project under the user's home, created on first use.
 */
public class ProjectManager {

	private String projectPath;

	public synchronized String getActiveProjectPath() {
		if (projectPath == null) {
			// Always the folder EQIS/Default under the home folder.
			File dir = new File(SystemUtils.USER_HOME + SystemUtils.FILE_SEPARATOR + "EQIS"
					+ SystemUtils.FILE_SEPARATOR + "Default");
			dir.mkdirs();
			// The path is kept and returned whether or not mkdirs created the folder.
			projectPath = dir.getPath();
		}
		return projectPath;
	}
}
