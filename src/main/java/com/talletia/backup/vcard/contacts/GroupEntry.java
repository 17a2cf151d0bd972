package com.talletia.backup.vcard.contacts;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one group's name and id in a map; the name may be null, the id getter throws if it was
 * stored as null.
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
        return (String) values.get("name");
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
