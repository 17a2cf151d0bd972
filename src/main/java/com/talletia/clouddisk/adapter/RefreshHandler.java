/*
 * Redraws a LocalFileAdapter on the thread whose Looper it was created with, when it receives a
 * message whose what is 1.
 */
package com.talletia.clouddisk.adapter;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final LocalFileAdapter adapter;

    RefreshHandler(LocalFileAdapter localFileAdapter) {
        this.adapter = localFileAdapter;
    }

    @Override
    public final void handleMessage(Message message) {
        // Any what value other than 1 is ignored.
        switch (message.what) {
        case 1:
            this.adapter.notifyDataSetChanged();
            break;
        }
    }
}
