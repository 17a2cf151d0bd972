/*
 * Reuses MoveTask's work for a rename and supplies only rename-specific title and error string
 * resources through the two overridden hooks.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;

import com.talletia.clouddisk.app.R;

import java.util.List;

/**
 * Task for renaming file
 */
public final class RenameTask extends MoveTask
{
    public RenameTask(List list, Activity context)
    {
        super(list, context);
    }

    @Override
    protected int getTitleRes()
    {
        return R.string.rename_ing;
    }

    @Override
    protected int getErrorRes()
    {
        return R.string.rename_error;
    }
}
