package com.baidu.download;

/**
 * Maps enum ordinals to fixed case numbers, so switches on TaskFilter and PauseType keep working
 * if the enum order changes.
 */
final class TaskTypeSwitchMap
{
	static final int[] $SwitchMap$com$baidu$download$TaskFilter = new int[TaskFilter.values().length];
	static final int[] $SwitchMap$com$baidu$download$PauseType;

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
			// Sized from PauseType.values(), so every ordinal of that enum has a slot.
			$SwitchMap$com$baidu$download$PauseType = new int[PauseType.values().length];
			try {
				$SwitchMap$com$baidu$download$PauseType[PauseType.ALL.ordinal()] = 1;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$PauseType[PauseType.DOWNLOAD.ordinal()] = 2;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
			try {
				$SwitchMap$com$baidu$download$PauseType[PauseType.UPLOAD.ordinal()] = 3;
			}
			catch (NoSuchFieldError localNoSuchFieldError) {
			}
	}
}
