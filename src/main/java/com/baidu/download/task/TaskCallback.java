/*
 * Gathers TaskStateListener's two callbacks under a public interface name and adds no methods of
 * its own.
 */
package com.baidu.download.task;

public interface TaskCallback extends TaskStateListener{

}
