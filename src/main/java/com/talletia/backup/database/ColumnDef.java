package com.talletia.backup.database;

/**
 * One column of a backup table: its name and SQLite type.
 */
final class ColumnDef {
    final String name;
    final String type;

    /** The third argument (always 0) is not used by the table builder. */
    ColumnDef(String name, String type, int flags) {
        this.name = name;
        this.type = type;
    }
}
