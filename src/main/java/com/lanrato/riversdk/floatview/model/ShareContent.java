/*
 * Read-only share payload with a title, link, thumb and description, each read from the JSON with
 * optString. A missing key therefore gives "", and no setters exist.
 */
package com.lanrato.riversdk.floatview.model;

import org.json.JSONObject;

public class ShareContent
{
    private String title;
    private String link;
    private String thumb;
    private String description;

    public ShareContent(JSONObject object)
    {
        title=object.optString("TITLE");
        link=object.optString("LINK");
        thumb=object.optString("THUMB");
        description=object.optString("DESCRIPTION");
    }

    public String getDescription()
    {
        return description;
    }

    public String getLink()
    {
        return link;
    }

    public String getThumb()
    {
        return thumb;
    }

    public String getTitle()
    {
        return title;
    }
}
