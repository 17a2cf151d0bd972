/*
 * Copies the listed files by running the shared FileOperation request under the operation name
 * copy.
 */
package com.baidu.download;

import java.util.List;

final class CopyOperation extends FileOperation
{
	CopyOperation()
	{
		super("copy");
	}

	protected final FileOpResult copy(List fileList) {
		return super.execute(fileList);
	}
}
