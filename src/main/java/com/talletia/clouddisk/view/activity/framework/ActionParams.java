/*
 * Holds the intent action and the file name prefix and suffix for one capture request, plus the
 * owning menu fragment.
 */
package com.talletia.clouddisk.view.activity.framework;

final class ActionParams {

	public String action;

	public String prefix;

	public String suffix;

	final LeftMenuFragment fragment;

	public ActionParams(LeftMenuFragment fragment, String action,
			String prefix, String suffix) {

		this.fragment = fragment;
		this.action = action;
		this.prefix = prefix;
		this.suffix = suffix;
	}
}
