/*
 * Holds a named list of setting keys together with the content URI they are read from and written
 * to.
 */
package com.talletia.backup.database;

import java.util.ArrayList;

final class SettingGroup {
    public String name = null;
    public String uri = null;
    public ArrayList keys = null;

    public SettingGroup(String name, String uri, ArrayList keys) {
        this.name = name;
        this.uri = uri;
        this.keys = keys;
    } 
}
