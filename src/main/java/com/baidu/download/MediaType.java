/*
 * Kinds of media a stored file is classed as, unknown included.
 */
package com.baidu.download;

public enum MediaType {
    Media_Unknown, Media_Image, Media_Audio, Media_Video
}
