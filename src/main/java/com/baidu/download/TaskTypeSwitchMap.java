package com.baidu.download;

/**
 * Maps enum ordinals to fixed case numbers, so switches on TaskFilter and TaskState keep working
 * if the enum order changes.
 */
final class TaskTypeSwitchMap
{
	static final int[] $SwitchMap$com$baidu$download$TaskFilter = new int[TaskFilter.values().length];
	static final int[] $SwitchMap$com$baidu$download$TaskState;

	static
	{
			// Each entry sits in its own try block, so a constant that is missing at run time
			// leaves only its own slot at 0 and the other entries still load.
			try {
				$SwitchMap$com$baidu$download$TaskFilter[TaskFilter.ALL.ordinal()] = 1;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$TaskFilter[TaskFilter.DOWNLOAD.ordinal()] = 2;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$TaskFilter[TaskFilter.UPLOAD.ordinal()] = 3;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			// Sized from TaskState.values(), so every ordinal of that enum has a slot.
			$SwitchMap$com$baidu$download$TaskState = new int[TaskState.values().length];
			try {
				$SwitchMap$com$baidu$download$TaskState[TaskState.ALL.ordinal()] = 1;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$TaskState[TaskState.DOWNLOAD.ordinal()] = 2;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$TaskState[TaskState.UPLOAD.ordinal()] = 3;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
	}
}
