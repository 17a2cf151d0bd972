/*
 * Moves remote files by running the shared FileOperation request with the method set to move.
 */
package com.baidu.download;

import java.util.List;

/**
 * <p>Move a file</p>
 *
 */
final class MoveFile extends FileOperation {

    MoveFile()
    {
        super("move");
    }
    
    protected final FileOpResult move(List files) {
        return super.execute(files);
    }
}
