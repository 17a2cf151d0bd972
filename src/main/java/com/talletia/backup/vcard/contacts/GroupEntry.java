package com.talletia.backup.vcard.contacts;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one group's name and id in a map; the getters throw if either was stored as null.
 */
public final class GroupEntry
{
    final ContactGroups owner;
    Map values;

    public GroupEntry(ContactGroups owner, String name, String id)
    {
        this.owner = owner;
        values = new HashMap();
        values.put("name", name);
        values.put("id", id);
    }

    /**
     * 获取分组名称。
     *
     * @return 当前分组名称。
     */

    public final String getName()
    {
        return values.get("name").toString();
    }

    /**
     * 获取分组ID。
     *
     * @return 当前分组ID。
     */
    public final String getId()
    {
        return values.get("id").toString();
    }

}
