// Stands in for the player SDK's engine-install listener: start, progress and the final status
// (0 = installed).
package com.baidu.cyberplayer.sdk;

public interface c {
    boolean a();

    int a(int total, int current);

    void a(int status);
}
