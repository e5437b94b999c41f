/*
 * A Parse-backed record of one step for a site, read from the siteUid, sequence, command, target,
 * value and comment keys. toString prints each of these except comment on its own line, after the
 * objectId.
 */
package com.dradelix.app.vault.password.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("WebStep")
public class WebStep extends ParseObject {
    public WebStep() {
        super();
    }

    public String getSiteUid() {
        return getString("siteUid");
    }

    /**
     * Parse's getInt returns 0 when the key is absent, so a missing sequence cannot be told apart
     * from an explicit zero.
     */
    public int getSequence() {
        return getInt("sequence");
    }

    public String getCommand() {
        return getString("command");
    }

    public String getTarget() {
        return getString("target");
    }

    public String getValue() {
        return getString("value");
    }

    public String getComment() {
        return getString("comment");
    }


    @Override
    public String toString() {
        return "objectId = " + getObjectId() + "\n"
               + "SiteUid = " + getSiteUid() + "\n"
               + "Sequence = " + getSequence() + "\n"
               + "Target = " + getTarget() + "\n"
               + "Command = " + getCommand() + "\n"
               + "Value = " + getValue();
    }
}
